/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

/**
 * A time-stamp request, response or token could not be made, sent or checked.
 */
public class TTIException extends Exception
{
    public TTIException(String message)
    {
        super(message);
    }

    public TTIException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
