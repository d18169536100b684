/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * A time-stamp authority reached over a TCP socket (RFC 3161 section 3.3): each message
 * is a 4-byte big-endian length, a 1-byte flag and the message, the length counting the
 * flag and the message.
 */
public class TimeStampServerTCP
{
    private static final int TSA_MSG = 0;
    private static final int FINAL_MSG_REP = 5;
    private static final int ERROR_MSG_REP = 6;
    private static final int DEFAULT_PORT = 318;

    private final String url;

    /**
     * @param url the TSA's address, as tcp://host:port or host:port (port 318 when none)
     */
    public TimeStampServerTCP(String url)
    {
        this.url = url;
    }

    /**
     * Send a DER request to the TSA and return the time-stamp token from its response.
     * @param request the encoded TimeStampReq
     * @param timeout the connect and read timeout in milliseconds
     * @return the encoded TimeStampToken (a CMS ContentInfo), without the response around it
     */
    public byte[] submitRequest(byte[] request, int timeout) throws IOException, TTIException
    {
        URI uri;
        try
        {
            uri = new URI(url.indexOf("://") < 0 ? "tcp://" + url : url);
        }
        catch (URISyntaxException e)
        {
            throw new IOException("bad time-stamp server address " + url, e);
        }
        if (uri.getHost() == null)
            throw new IOException("bad time-stamp server address " + url);
        int port = uri.getPort() < 0 ? DEFAULT_PORT : uri.getPort();
        Socket socket = new Socket();
        try
        {
            socket.connect(new InetSocketAddress(uri.getHost(), port), timeout);
            socket.setSoTimeout(timeout);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(request.length + 1);
            out.writeByte(TSA_MSG);
            out.write(request);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readInt();
            int flag = in.readUnsignedByte();
            if (length < 1)
                throw new IOException("bad message length " + length + " from time-stamp server");
            byte[] response = new byte[length - 1];
            in.readFully(response);
            if (flag == ERROR_MSG_REP)
                throw new TTIException("time-stamp server sent an error message");
            if (flag != FINAL_MSG_REP)
                throw new TTIException("unsupported message type " + flag + " from time-stamp server");
            return TimeStampToken.fromResponse(request, response);
        }
        finally
        {
            socket.close();
        }
    }
}
