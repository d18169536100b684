/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

/**
 * The TSA policy a request asks for (reqPolicy of RFC 3161), named by the arcs of its
 * object identifier. A null value asks for no particular policy.
 */
public class PolicyIdentifier
{
    /**
     * The TSA's own service class. No policy identifier of its own is known here, so a
     * request made with it names none (reqPolicy is optional) and the TSA applies its
     * default policy.
     */
    public static final int[] serviceClass = null;

    private final int[] value;

    public PolicyIdentifier(int[] value)
    {
        this.value = value;
    }

    int[] getValue()
    {
        return value;
    }
}
