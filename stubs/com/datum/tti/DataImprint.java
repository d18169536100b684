/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

/**
 * The hash of the data to be time-stamped and the algorithm that made it
 * (the messageImprint of RFC 3161).
 */
public class DataImprint
{
    private AlgorithmIdentifier hashAlgorithm;
    private byte[] hashedData;

    public DataImprint()
    {
    }

    public void setHashAlgorithm(AlgorithmIdentifier hashAlgorithm)
    {
        this.hashAlgorithm = hashAlgorithm;
    }

    public AlgorithmIdentifier getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public void setHashedData(byte[] hashedData)
    {
        this.hashedData = hashedData;
    }

    public byte[] getHashedData()
    {
        return hashedData;
    }
}
