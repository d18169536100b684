/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A time-stamp authority reached over HTTP (RFC 3161 section 3.4).
 */
public class TimeStampServerHTTP
{
    private final String url;

    public TimeStampServerHTTP(String url)
    {
        this.url = url;
    }

    /**
     * Post a DER request to the TSA and return the time-stamp token from its response.
     * @param request the encoded TimeStampReq
     * @param timeout the connect and read timeout in milliseconds
     * @return the encoded TimeStampToken (a CMS ContentInfo), without the response around it
     */
    public byte[] submitRequest(byte[] request, int timeout) throws IOException, TTIException
    {
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        try
        {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/timestamp-query");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("time-stamp server answered HTTP " + code + " " + conn.getResponseMessage());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) >= 0)
                buf.write(b, 0, n);
            in.close();
            return TimeStampToken.fromResponse(request, buf.toByteArray());
        }
        finally
        {
            conn.disconnect();
        }
    }
}
