/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.tsp.TimeStampRequestGenerator;

/**
 * An RFC 3161 time-stamp request (TimeStampReq).
 */
public class TimeStampRequest
{
    private DataImprint dataImprint;
    private BigInteger nonce;
    private boolean certReq;
    private PolicyIdentifier reqPolicy;

    public TimeStampRequest()
    {
    }

    public void setDataImprint(DataImprint dataImprint)
    {
        this.dataImprint = dataImprint;
    }

    public void setNonce(BigInteger nonce)
    {
        this.nonce = nonce;
    }

    /** Whether the TSA is to put its certificate in the token. */
    public void setCertReq(boolean certReq)
    {
        this.certReq = certReq;
    }

    public void setReqPolicy(PolicyIdentifier reqPolicy)
    {
        this.reqPolicy = reqPolicy;
    }

    /** The request in DER, as sent to the TSA. */
    public byte[] encodeRequest() throws IOException, TTIException
    {
        if (dataImprint == null)
            throw new TTIException("request has no data imprint");
        TimeStampRequestGenerator gen = new TimeStampRequestGenerator();
        gen.setCertReq(certReq);
        if (reqPolicy != null && reqPolicy.getValue() != null)
            gen.setReqPolicy(new AlgorithmIdentifier(reqPolicy.getValue()).toString());
        try
        {
            return gen.generate(dataImprint.getHashAlgorithm().toString(), dataImprint.getHashedData(), nonce).getEncoded();
        }
        catch (IllegalArgumentException e)
        {
            throw new TTIException("cannot make request: " + e.getMessage(), e);
        }
    }
}
