package org.galteza.pdf2;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Reads X.509 certificates from encoded data - a DER or PEM encoded certificate,
 * or a PKCS#7 certificate chain - and gives access to the fields of their names.
 */
final class CertificateParser {

    private final X509Certificate[] certificates;

    /**
     * Parse the certificates contained in the supplied data.
     * @throws CertificateException if the data cannot be parsed
     */
    CertificateParser(byte[] data) throws CertificateException {
        // generateCertificates, unlike generateCertificate, returns every certificate in the data,
        // which a PKCS#7 chain needs.
        Collection c = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data));
        certificates = (X509Certificate[])c.toArray(new X509Certificate[0]);
    }

    /**
     * Return the certificates read from the data.
     */
    X509Certificate[] getCertificates() {
        // The array itself is returned, so changes made by a caller are seen by later calls.
        return certificates;
    }

    /**
     * Return a field from the certificate's issuer.
     */
    static String getIssuerField(X509Certificate cert, String field) throws CertificateException {
        // Both name lookups go through PKCS7Signature, so certificates read here and in signatures
        // give the same field values.
        return PKCS7Signature.getIssuerField(cert, field);
    }

    /**
     * Return a field from the certificate's subject.
     */
    static String getSubjectField(X509Certificate cert, String field) throws CertificateException {
        return PKCS7Signature.getSubjectField(cert, field);
    }
}
