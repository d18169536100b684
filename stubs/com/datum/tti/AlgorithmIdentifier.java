/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

/**
 * A hash algorithm, named by the arcs of its object identifier.
 */
public class AlgorithmIdentifier
{
    /** SHA-1, 1.3.14.3.2.26 */
    public static final int[] sha_1 = { 1, 3, 14, 3, 2, 26 };

    /** MD5, 1.2.840.113549.2.5 */
    public static final int[] md5 = { 1, 2, 840, 113549, 2, 5 };

    private final int[] value;

    public AlgorithmIdentifier(int[] value)
    {
        this.value = value;
    }

    public int[] getValue()
    {
        return value;
    }

    /** The object identifier in dotted form, e.g. 1.3.14.3.2.26 */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++)
        {
            if (i > 0)
                sb.append('.');
            sb.append(value[i]);
        }
        return sb.toString();
    }

    static AlgorithmIdentifier fromOID(String oid)
    {
        String[] parts = oid.split("\\.");
        int[] arcs = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            arcs[i] = Integer.parseInt(parts[i]);
        return new AlgorithmIdentifier(arcs);
    }
}
