/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

import java.util.Date;

import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.tsp.TimeStampTokenInfo;

/**
 * The content of a time-stamp token: what was stamped, when and by whom.
 */
public class TSTInfo
{
    private final TimeStampTokenInfo info;

    TSTInfo(TimeStampTokenInfo info)
    {
        this.info = info;
    }

    /** The time of the stamp (genTime). */
    public Date getDate()
    {
        return info.getGenTime();
    }

    /**
     * The TSA's name: for a directory name its RDNs as in "CN=...,O=...,C=...".
     */
    public String getTsaName() throws TTIException
    {
        GeneralName tsa = info.getTsa();
        if (tsa == null)
            throw new TTIException("the token does not name its TSA");
        if (tsa.getTagNo() == GeneralName.directoryName)
            return X509Name.getInstance(tsa.getName()).toString();
        if (tsa.getName() instanceof DERString)
            return ((DERString)tsa.getName()).getString();
        throw new TTIException("TSA name of unsupported kind " + tsa.getTagNo());
    }

    public DataImprint getDataImprint()
    {
        DataImprint imprint = new DataImprint();
        imprint.setHashAlgorithm(AlgorithmIdentifier.fromOID(info.getMessageImprintAlgOID()));
        imprint.setHashedData(info.getMessageImprintDigest());
        return imprint;
    }
}
