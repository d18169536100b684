/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

/**
 * The bytes given are not a time-stamp token.
 */
public class DecodingException extends TTIException
{
    public DecodingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
