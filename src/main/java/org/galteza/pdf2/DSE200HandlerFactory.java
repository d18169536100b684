package org.galteza.pdf2;

/** 
 * Factory creating signature handlers that sign documents with a
 * timestamp token requested from a DSE200 timestamp server.
 */
public class DSE200HandlerFactory implements SignatureHandlerFactory
{
	/**
     * Value for serverType parameter indicating an HTTP connection.
	 */
    public static final int HTTP = 0;

    /**
     * Value for serverType parameter indicating a TCP/IP connection.
     */
    public static final int TSP = 1;

    private final String serverUrl;
    private final int serverType;
	private int timeout = 5000;

    /**
     * Create a new SignatureHandlerFactory that creates DSE200 handlers
     * which connect to the server at the given URL. The serverType parameter
     * indicates what kind of connection needs to be made - it should
     * be one of <tt>HTTP</tt> or <tt>TSP</tt>.
	 * @param serverUrl the address of the server to make requests to.
	 * @param serverType the type of server to connect to. Allowable values
	 * are <tt>HTTP</tt> or <tt>TSP</tt>
	 */
    public DSE200HandlerFactory(String serverUrl, int serverType) 
    {
    	this.serverUrl = serverUrl;
    	this.serverType = serverType;
    }

	/**
	 * Set the maximum length of time a handler should wait for a response from the 
	 * signing server, in milliseconds.
	 * @param timeout the timeout in milliseconds
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
    
    public SignatureHandler getHandler()
    {
    	return new DSE200Handler(serverUrl, serverType, timeout);
    }
}
