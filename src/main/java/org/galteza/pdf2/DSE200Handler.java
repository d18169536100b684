/*
 * Produces and checks signatures that consist of a timestamp token. sign hashes the document bytes
 * with SHA-1, sends a timestamp request over HTTP or TCP, checks the returned token's signature
 * and keeps the token and its TSTInfo in fields. getVariable reads those fields to fill the
 * entries that getVariables declares, so it needs sign to run first. On the checking side,
 * loadToken parses the stored token once and caches it in the same field, and verify,
 * getSignerCertificate, getSignatureDate and getTimeStampToken all read through it.
 */
package org.galteza.pdf2;

import com.datum.tti.AlgorithmIdentifier;
import com.datum.tti.DataImprint;
import com.datum.tti.DecodingException;
import com.datum.tti.PolicyIdentifier;
import com.datum.tti.TSTInfo;
import com.datum.tti.TTIException;
import com.datum.tti.TimeStampRequest;
import com.datum.tti.TimeStampServerHTTP;
import com.datum.tti.TimeStampServerTCP;
import com.datum.tti.TimeStampToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.galteza.util.MD5;
import org.galteza.util.MetaString;
import org.galteza.util.OrderedMap;
import org.galteza.util.SHA1;

/**
 * Signature handler that signs documents with a timestamp token
 * requested from a DSE200 timestamp server.
 */
public class DSE200Handler extends SignatureHandler
{
    private String serverUrl;
    private int timeout;
    /**
     * Compared only with DSE200HandlerFactory.HTTP in sign; any other value selects the TCP
     * client.
     */
    private int serverType;
    /**
     * Shared by the signing and checking paths: sign assigns it, and loadToken fills it only while
     * it is still null.
     */
    private TimeStampToken token;
    /**
     * Assigned only in sign, so getVariable depends on a prior successful call to sign.
     */
    private TSTInfo tstInfo;
    /**
     * Built once at class load by running each entry through toXorChars then decodeChars; methods
     * refer to entries only by index.
     */
    private static String[] strings = new String[] {
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars("")),
	decodeChars(toXorChars(""))
    };
    
    /**
     * Package-private, so handlers are obtained through DSE200HandlerFactory.getHandler, which
     * passes its timeout (5000 ms by default).
     */
    DSE200Handler(String serverUrl, int serverType, int timeout) 
    {
	this.serverUrl = serverUrl;
	this.timeout = timeout;
	this.serverType = serverType;
    }
    
    public String getFilter()
    {
	return strings[20];
    }
    
    public String getSubFilter()
    {
	return strings[11];
    }
    
    /**
     * Returns placeholder values keyed in insertion order. The strings[3] key is the same one
     * loadToken later reads the encoded token from, and it gets a 6146-byte zeroed array.
     */
    public Map getVariables() throws GeneralSecurityException
    {
	Map m = new OrderedMap();
	m.put(strings[10], new byte[31]);
	m.put("", new byte[25]);
	m.put(strings[3], new byte[6146]);
	return m;
    }

    /**
     * Wraps the bytes for the requested key as a PDF literal string in parentheses. The empty key
     * gives the token date shifted by MetaString.moveTimeZone; the strings[10] key gives a token
     * from the TSA name.
     */
    public byte[] getVariable(String key) throws GeneralSecurityException
    {
	try
	{
	    byte[] val = null;
	    if (key.equals(""))
	    {
		Calendar cal = Calendar.getInstance();
		cal.setTime(tstInfo.getDate());
		Calendar caltz = MetaString.moveTimeZone(cal, null);
		val = new PDFString(caltz).copyBytes();
	    }
	    else if (key.equals(strings[10]))
	    {
		String tsaName = tstInfo.getTsaName();
		StringTokenizer st = new StringTokenizer(tsaName, "", false);
		while (st.hasMoreTokens())
		{
		    String o = st.nextToken();
		    // The loop does not stop at a match, so when several tokens start with strings[24],
		    // the last one wins.
		    if (o.startsWith(strings[24]))
			val = new PDFString(o.substring(3), TextEncoding.TEXT_STRING).copyBytes();
		}
	    }
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    out.write('(');
	    // Only the value passes through the escaping stream; the parentheses are written straight
	    // to out so they stay unescaped.
	    OutputStream out2 = PDFString.escapingStream(out);
	    out2.write(val);
	    out.write(')');
	    return out.toByteArray();
	}
	catch(IOException e)
	{
	    return null;
	}
	catch(TTIException e)
	{ 
	    e.printStackTrace();
	    throw new GeneralSecurityException(strings[18] + e);
	}
    }

    protected void prepareToSign(KeyStore keystore, String alias, char[] password) throws GeneralSecurityException
    {
	// Fails before any superclass work when no server address was supplied.
	if (serverUrl == null)
	    throw new IllegalStateException(strings[1]);
	super.prepareToSign(keystore, alias, password);
	putNameValue(strings[0], getSubFilter());
    }

    public byte[] sign(InputStream in) throws GeneralSecurityException
    {
	try
        {
	    SHA1 sha = new SHA1();
	    int ch;
	    while ((ch = in.read()) >= 0)
		sha.update((byte)ch);
            byte digest[] = sha.getValue();
            DataImprint imprint = new DataImprint();
            imprint.setHashAlgorithm(new AlgorithmIdentifier(AlgorithmIdentifier.sha_1));
            imprint.setHashedData(digest);
            TimeStampRequest request = new TimeStampRequest();
            request.setDataImprint(imprint);
            // The nonce comes from a Random seeded with the current time in milliseconds. The
            // certificate is requested so the token carries the signer certificate.
            request.setNonce(BigInteger.valueOf((new Random(new Date().getTime())).nextLong()));
            request.setCertReq(true);
            request.setReqPolicy(new PolicyIdentifier(PolicyIdentifier.serviceClass));
	    byte[] encodedTST;
	    if (serverType == DSE200HandlerFactory.HTTP)
    		encodedTST = (new TimeStampServerHTTP(serverUrl)).submitRequest(request.encodeRequest(), timeout);
	    else
    		encodedTST = (new TimeStampServerTCP(serverUrl)).submitRequest(request.encodeRequest(), timeout);
	    // Both fields are set before verifySignature, so they stay populated even when that check
	    // fails and an exception is thrown.
	    token = new TimeStampToken(encodedTST);
	    tstInfo = token.getTSTInfo();
	    if (!token.verifySignature())
		throw new GeneralSecurityException(strings[17]);
	    // The raw encoded token bytes are returned as the signature value.
	    return encodedTST;
	}
	catch(TTIException e)
        {
	    e.printStackTrace();
	    throw new GeneralSecurityException(strings[18] + e);
        }
	catch(IOException e)
        {
            throw new RuntimeException(strings[19] + e);
        }
    }

    public boolean verify(InputStream in) throws GeneralSecurityException
    {
	TimeStampToken token = loadToken();
	DataImprint di = token.getTSTInfo().getDataImprint();
	AlgorithmIdentifier algo = di.getHashAlgorithm();
	byte[] checksum = null;
	try
	{
	    // The digest algorithm is chosen by the token's own data imprint; only SHA-1 and MD5 are
	    // accepted, and anything else raises GeneralSecurityException.
	    if (Arrays.equals(algo.getValue(), AlgorithmIdentifier.sha_1))
	    {
	    	SHA1 sha = new SHA1();
	    	int b;
	    	while ((b = in.read()) >= 0)
		    sha.update((byte)b);
	    	checksum = sha.getValue();
	    }
	    else if (Arrays.equals(algo.getValue(), AlgorithmIdentifier.md5))
	    {
	    	MD5 sha = new MD5();
	    	int b;
	    	while ((b = in.read()) >= 0)
		    sha.update((byte)b);
	    	checksum = sha.getValue();
	    }
	    else
	    	throw new GeneralSecurityException(strings[22] + algo);
	}
	catch(IOException e)
	{
	    throw new RuntimeException(strings[23] + e);
	}
	if (!Arrays.equals(checksum, di.getHashedData()))
	    return false;

	// The signature date must match the timestamp date truncated to whole seconds

	long sigMillis = super.getSignatureDate().getTime().getTime();
	long tsMillis = token.getTSTInfo().getDate().getTime();
	// Uses super.getSignatureDate, not the override below, which would just return the token date.
	// For example, tsMillis 5123456 must match a sigMillis of 5123000.
	if (sigMillis != tsMillis - (tsMillis % 1000))
	    return false;
        try 
	{
	    return token.verifySignature();
	}
	catch(TTIException e)
	{
	    throw new IllegalArgumentException(strings[21] + e);
	}
    }

    /**
     * Parses the token from the strings[3] value only on first use. After sign, it returns the
     * token sign stored instead.
     */
    private TimeStampToken loadToken()
    {
        try
        {
	    if (token == null)
		token = new TimeStampToken(getStringValue(strings[3]));
	    return token;
	}
	catch(IOException e)
	{
	    throw new IllegalArgumentException(strings[2] + e);
	}
	catch(DecodingException e)
	{
	    throw new IllegalArgumentException(strings[2] + e);
	}
    }

    public X509Certificate getSignerCertificate()
    {
	try
	{
	    return loadToken().getSignerCertificate();
	}
	catch(GeneralSecurityException e)
	{
	    throw new IllegalArgumentException(strings[4] + e);
	}
	catch(TTIException e)
	{
	    throw new IllegalArgumentException(strings[4] + e);
	}
    }

    /**
     * Keeps the Calendar from the superclass, including its time zone, and replaces only its
     * instant with the token date.
     */
    public Calendar getSignatureDate()
    {
	Calendar cal = super.getSignatureDate();
	cal.setTime(loadToken().getTSTInfo().getDate());
	return cal;
    }

    public byte [] getTimeStampToken()
    {
	return loadToken().getEncodedTST();
    }

    public String[] getLayerNames()
    {
    	return new String[] {
    		strings[8],
    		strings[9],
    		strings[5],
    		strings[7],
    		strings[6]
    	};
    }

    /**
     * Each known layer name gets its own canvas. strings[9] and strings[6] use the
     * string-and-scale constructor instead of a fixed 100 by 100 canvas.
     */
    public PDFCanvas getLayerAppearance(String layerName, PDFStyle style)
    {
        PDFCanvas canvas = null;
        if (layerName.equals(strings[8]))
        {
            canvas = new PDFCanvas(100f, 100f);
        }
        else if (layerName.equals(strings[9]))
        {
            canvas = new PDFCanvas(strings[15], 1f);
        }
        else if (layerName.equals(strings[5]))
        {
            canvas = new PDFCanvas(100f, 100f);
            // The font size starts at 10 and drops 0.5 per pass. If 10 gives a height of 46 and
            // 9.5 gives 39, the loop stops and draws the 9.5 layout.
            float fontSize = 10f; 
            LayoutBox box;
            // Shrink the font until the text fits the available height
            do {
                box = new LayoutBox(79f);
                style.setFont(new StandardFont(4), fontSize);
                box.addText(strings[13], style, null);
                box.addText(strings[12] + getLocation() + "\n", style, null);
                box.flush();
                // The size is lowered after the layout, so the box that ends the loop was built at
                // the last size tried.
                fontSize -= 0.5;
            } while (box.getHeight() > 40f);
            canvas.drawLayoutBox(box, 20f, 99f);
        }
        else if (layerName.equals(strings[7]))
        {
            canvas = new PDFCanvas(100f, 100f);
            LayoutBox box = new LayoutBox(98f);
            style.setFont(new StandardFont(4), 10f);
            box.addText(strings[14], style, null);
            canvas.drawLayoutBox(box, 1f, 50f);
        }
        else if (layerName.equals(strings[6]))
        {
            canvas = new PDFCanvas(strings[16], 1f);
        }
        canvas.flush();
        return canvas;
    }
    
        // Decoded strings
    private static char[] toXorChars(String s) 
    { 
	// Only one-character strings are XORed here, with 'z'; longer strings pass through to
	// decodeChars unchanged.
	char[] data = s.toCharArray();
	if (data.length == 1)
	    data[0] ^= 'z';
	return data;
    }
    
    /**
     * XORs each character in place with one of five key values chosen by its index mod 5. The
     * result is interned, so equal results share one instance.
     */
    private static String decodeChars(char[] data)
    {
	for (int i=0, n=data.length; i<n; i++)
	    data[i] ^= ((i%5)==0) ? 25 : (((i%5)==1) ? 'b' : (((i%5)==2) ? 'Y' : (((i%5)==3) ? '<' : 'z'))); 
	return new String(data).intern();
    }
}
