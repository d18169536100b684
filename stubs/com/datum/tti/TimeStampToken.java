/*
 * Stand-in for the outside time-stamp client library (com.datum.tti), which no registry
 * serves. Written from what org.galteza.pdf2.DSE200Handler calls; the work is done by
 * BouncyCastle's time-stamp package (bctsp).
 */
package com.datum.tti;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampResponse;

/**
 * An RFC 3161 time-stamp token: a CMS signed-data structure whose content is the TSTInfo.
 */
public class TimeStampToken
{
    private static final String PROVIDER = "BC";

    static
    {
        if (Security.getProvider(PROVIDER) == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    private final org.bouncycastle.tsp.TimeStampToken token;
    private final byte[] encoded;
    private final TSTInfo tstInfo;

    /**
     * Parse a token. Bytes after the token (such as the zero padding of a signature's
     * Contents) are ignored.
     */
    public TimeStampToken(byte[] data) throws IOException, DecodingException
    {
        try
        {
            token = new org.bouncycastle.tsp.TimeStampToken(new CMSSignedData(data));
        }
        catch (CMSException e)
        {
            throw new DecodingException("not a CMS signed-data structure: " + e.getMessage(), e);
        }
        catch (TSPException e)
        {
            throw new DecodingException("not a time-stamp token: " + e.getMessage(), e);
        }
        catch (IllegalStateException e)
        {
            throw new DecodingException("malformed token: " + e, e);
        }
        encoded = token.getEncoded();
        tstInfo = new TSTInfo(token.getTimeStampInfo());
    }

    public TSTInfo getTSTInfo()
    {
        return tstInfo;
    }

    /** The token alone, encoded. */
    public byte[] getEncodedTST()
    {
        return encoded.clone();
    }

    /** The TSA's certificate, carried in the token. */
    public X509Certificate getSignerCertificate() throws GeneralSecurityException, TTIException
    {
        Collection<? extends Certificate> certs;
        try
        {
            CertStore store = token.getCertificatesAndCRLs("Collection", PROVIDER);
            certs = store.getCertificates(token.getSID());
        }
        catch (CMSException e)
        {
            throw new TTIException("cannot read the token's certificates: " + e.getMessage(), e);
        }
        if (certs.isEmpty())
            throw new TTIException("the token does not hold its signer's certificate");
        return (X509Certificate)certs.iterator().next();
    }

    /**
     * Check the token's signature against the certificate it holds: the certificate must be
     * the one the token names, a time-stamping certificate valid at the token's time, and
     * its key must verify the signature.
     * @return whether the signature holds
     */
    public boolean verifySignature() throws TTIException
    {
        X509Certificate cert;
        try
        {
            cert = getSignerCertificate();
        }
        catch (GeneralSecurityException e)
        {
            throw new TTIException("cannot read the token's certificates: " + e, e);
        }
        try
        {
            token.validate(cert, PROVIDER);
            return true;
        }
        catch (TSPValidationException e)
        {
            return false;
        }
        catch (CertificateExpiredException e)
        {
            return false;
        }
        catch (CertificateNotYetValidException e)
        {
            return false;
        }
        catch (TSPException e)
        {
            // a bare CMSException is a signature that does not hold (content digest differs...)
            if (e.getCause() instanceof CMSException)
                return false;
            throw new TTIException("cannot verify the token: " + e.getMessage(), e);
        }
        catch (NoSuchProviderException e)
        {
            throw new TTIException("cannot verify the token: " + e.getMessage(), e);
        }
    }

    /**
     * Check a TSA's response against the request it answers and take the token out of it.
     */
    static byte[] fromResponse(byte[] request, byte[] response) throws IOException, TTIException
    {
        try
        {
            TimeStampResponse resp = new TimeStampResponse(response);
            int status = resp.getStatus();
            if (status != 0 && status != 1)     // granted, grantedWithMods
                throw new TTIException("time-stamp request refused, status " + status
                    + (resp.getStatusString() == null ? "" : ": " + resp.getStatusString())
                    + (resp.getFailInfo() == null ? "" : ", failure " + resp.getFailInfo().intValue()));
            resp.validate(new org.bouncycastle.tsp.TimeStampRequest(request));
            return resp.getTimeStampToken().getEncoded();
        }
        catch (TSPException e)
        {
            throw new TTIException("bad time-stamp response: " + e.getMessage(), e);
        }
    }
}
