/*
 * Builds, parses, signs and verifies PKCS#7/CMS SignedData structures with Bouncy Castle and the
 * JCA. One constructor parses an encoded signature, one wraps a raw signature with a certificate
 * chain, and one prepares signing from a keystore entry. initSignature must run before update, and
 * then sign or verify is called. writeTo encodes the result. In embedded mode, the data is first
 * digested, and that digest becomes the content that is actually signed or checked.
 */
package org.galteza.pdf2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERInputStream;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

/* package */ final class PKCS7Signature {

	private X509Certificate certificate;
	private byte[] signature;
	private Signature signatureEngine;
	/**
	 * A non-null key makes initSignature set up signing instead of verification.
	 */
	private PrivateKey privateKey; // only present if signing
	private MessageDigest messageDigest; // only present if content embedded
	/**
	 * After parsing, this holds the embedded octets. After sign() in embedded mode, it holds the
	 * digest that was signed.
	 */
	private byte[] content; // Embedded content
	private DERObjectIdentifier digestOid;
	private DERObjectIdentifier signatureOid;
	private ASN1Set digestAlgorithms;
	private Collection certificates;
	private Collection crls;
	private final boolean contentEmbedded;

	/* package */ PKCS7Signature(byte[] signature) throws GeneralSecurityException, IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(signature);
		// Parses the outer ContentInfo and treats its content as SignedData.
		SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(new ASN1InputStream(in).readObject()).getContent());

		digestAlgorithms = signedData.getDigestAlgorithms();

// Get the embedded content if it exists

		boolean embedded = false;
		// If the encapsulated content is missing or is not an octet string, the exception is
		// swallowed and the signature counts as not embedded.
		try {
			content = ((DEROctetString)signedData.getEncapContentInfo().getContent()).getOctets();
			embedded = true;
		} catch (Exception e) {}
		contentEmbedded = embedded;

		// Only the first SignerInfo is used. Its issuer and serial number pick the signer
		// certificate below.
		SignerInfo sinfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
		IssuerAndSerialNumber isn = IssuerAndSerialNumber.getInstance(sinfo.getSID().getId());
		BigInteger sn = isn.getSerialNumber().getValue();
		X509Name issuer = isn.getName();

		CertificateFactory cf = CertificateFactory.getInstance(strings[37]);

		// The same encoded bytes are read again by the certificate factory to pull out the
		// certificates and CRLs they carry.
		certificates = cf.generateCertificates(new ByteArrayInputStream(signature));
		crls = cf.generateCRLs(new ByteArrayInputStream(signature));
		for (Iterator i = certificates.iterator(); i.hasNext();) {
			X509Certificate cert = (X509Certificate)i.next();
			TBSCertificateStructure tbsCert = TBSCertificateStructure.getInstance(new ASN1InputStream(new ByteArrayInputStream(cert.getTBSCertificate())).readObject());
			isn = new IssuerAndSerialNumber(tbsCert.getIssuer(), tbsCert.getSerialNumber().getValue());
			BigInteger certsn = isn.getSerialNumber().getValue();
			X509Name certissuer = isn.getName();
			// Matches on both serial number and issuer name, because serial numbers are only
			// unique per issuer.
			if (sn.equals(certsn) && issuer.equals(certissuer)) {
				this.certificate = cert;
				break;
			}
		}
		if (this.certificate == null)
			throw new IOException(strings[38]+sn);
		this.signature = sinfo.getEncryptedDigest().getOctets();

		digestOid = sinfo.getDigestAlgorithm().getObjectId();
		signatureOid = sinfo.getDigestEncryptionAlgorithm().getObjectId();
	}

	/* package */ PKCS7Signature(X509Certificate[] certs, byte[] signature) throws NoSuchAlgorithmException, InvalidKeyException {
		// The first certificate is the signer. The digest and signature algorithms are fixed to
		// SHA-1 and RSA rather than read from the input.
		this.certificate = certs[0];
		this.digestOid = X509ObjectIdentifiers.id_SHA1;
		this.signatureOid = PKCSObjectIdentifiers.rsaEncryption;
		this.certificates = new ArrayList();
		this.crls = new HashSet();
		this.contentEmbedded = false;
		this.digestAlgorithms = new DERSet(digestOid);

		for (int i=0;i<certs.length;i++) {
			certificates.add(certs[i]);
		}
		try {
			// The raw signature is expected to be a DER OCTET STRING. A read failure is turned
			// into an Error.
			this.signature = ((DEROctetString)new DERInputStream(new ByteArrayInputStream(signature)).readObject()).getOctets();
		} catch (IOException e) {
			throw new Error(strings[21]+e);
		}
	}

	/* package */ PKCS7Signature(KeyStore keystore, String alias, char[] password, String fdigestAlgorithm, boolean contentEmbedded) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, KeyStoreException, UnrecoverableKeyException, CertificateException {
		// Maps the requested digest name to an OID. In embedded mode, the SHA-1 case stores the
		// sha1WithRSAEncryption OID in digestOid. Unknown names throw NoSuchAlgorithmException.
		if (fdigestAlgorithm.equals(strings[17])) {
			this.digestOid = PKCSObjectIdentifiers.md5;
		} else if (fdigestAlgorithm.equals(strings[20])) {
			this.digestOid = PKCSObjectIdentifiers.md2;
		} else if (fdigestAlgorithm.equals(strings[34]) || fdigestAlgorithm.equals(strings[13])) {
			if (contentEmbedded) {
				this.digestOid = PKCSObjectIdentifiers.sha1WithRSAEncryption;
			} else {
				this.digestOid = X509ObjectIdentifiers.id_SHA1;
			}
		} else
			throw new NoSuchAlgorithmException(strings[32]+fdigestAlgorithm);
    
		this.privateKey = (PrivateKey)keystore.getKey(alias, password);
		if (privateKey == null)
			throw new UnrecoverableKeyException(strings[29]+alias+strings[36]);
		this.contentEmbedded = contentEmbedded;

		this.certificates = new ArrayList();
		this.crls = new HashSet();
		// Each digest algorithm entry is an OID followed by NULL parameters.
		DEREncodableVector v = new DEREncodableVector();
		v.add(digestOid);
		v.add(new DERNull());
		digestAlgorithms = new DERSet(new DERSequence(v));

		Certificate[] chain = keystore.getCertificateChain(alias);
		this.certificate = (X509Certificate)chain[0];
		for (int i = 0; i < chain.length; i++)
			certificates.add(chain[i]);

		boolean[] keyusage = certificate.getKeyUsage();
		// Bit 0 of key usage is digitalSignature. A certificate that lists key usages without it
		// is rejected, while one with no key-usage extension is accepted.
		if (keyusage != null && !keyusage[0])
			throw new CertificateException(strings[35]);

		// Extends the chain from the keystore's trusted-certificate entries. Each pass adds the
		// first such certificate whose subject matches the issuer of any certificate already
		// collected and that is not yet present. The enumeration then restarts, and it ends after
		// a pass that adds nothing.
		boolean found = false;
		do {
			found = false;
			for (Enumeration e = keystore.aliases();e.hasMoreElements();) {
				String a = (String)e.nextElement();
				if (keystore.isCertificateEntry(a)) {
					X509Certificate cert = (X509Certificate)keystore.getCertificate(a);
					Principal subjectDN = cert.getSubjectDN();
					for (Iterator i = certificates.iterator(); !found && i.hasNext();) {
						X509Certificate cert2 = (X509Certificate)i.next();
						if (subjectDN.equals(cert2.getIssuerDN())) {
							if (!certificates.contains(cert)) {
								found = true;
							}
						}
					}
					if (found) {
						certificates.add(cert);
						break;
					}
				}
			}
		} while (found);

		String algorithm = privateKey.getAlgorithm();

		// The signature OID follows the private key's algorithm name. Any other key type throws.
		if (algorithm.equals(strings[31])) {
			this.signatureOid = PKCSObjectIdentifiers.rsaEncryption;
		} else if (algorithm.equals(strings[30])) {
			this.signatureOid = new DERObjectIdentifier(strings[23]);
		} else
			throw new NoSuchAlgorithmException(strings[33]+algorithm);
	}

	/* package */ String getDigestAlgorithmName() {
		// The OID is interned so that it can be compared with == against the interned table
		// strings. An unrecognised OID is returned in dotted form.
		String alg = digestOid.getId().intern();
		if (alg == md5OidString || alg == md5AltOidString)
			alg = strings[17];
		else if (alg == md2OidString || alg == md2AltOidString)
			alg = strings[20];
		else if (alg == sha1OidString || alg == sha1AltOidString)
			alg = strings[13];
		return alg;
	}

	/* package */ String getEncryptionAlgorithmName() {
		// Same interned comparison as above. Unknown OIDs come back as their dotted form.
		String alg = signatureOid.getId().intern();
		if (alg == rsaOidString)
			alg = strings[31];
		else if (alg == altEncryptionOidString)
			alg = strings[30];
		return alg;
	}

	/* package */ void initSignature() throws NoSuchAlgorithmException, InvalidKeyException {
		if (contentEmbedded) {
			// The digest engine exists only in embedded mode. update, sign and verify rely on
			// initSignature having run, because signatureEngine is null until then.
			this.messageDigest = MessageDigest.getInstance(getDigestAlgorithmName());
		}
		// The JCA signature name is the digest name, a separator taken from the table, and the
		// encryption name.
		this.signatureEngine = Signature.getInstance(getDigestAlgorithmName()+strings[25]+getEncryptionAlgorithmName());
		if (privateKey == null) {
			signatureEngine.initVerify(certificate.getPublicKey());
		} else {
			signatureEngine.initSign(privateKey);
		}
	}

	/* package */ X509Certificate[] getCertificates() {
		return (X509Certificate[])certificates.toArray(new X509Certificate[0]);
	}

	/* package */ void update(byte[] buf, int start, int len) throws SignatureException {
		// In embedded mode, the data only feeds the digest. The signature engine is fed the digest
		// later, in sign or verify.
		if (contentEmbedded) {
			messageDigest.update(buf, start,len);
		} else
			signatureEngine.update(buf, start,len);
	}

	/* package */ boolean verify() throws SignatureException {
		if (contentEmbedded) {
			// The fresh digest must equal the embedded content before the signature over that
			// content is checked.
			if (!Arrays.equals(messageDigest.digest(), content))
				return false;
			signatureEngine.update(content);
		}
		return signatureEngine.verify(signature);
	}

	/* package */ void sign() throws SignatureException {
		if (contentEmbedded) {
			// The digest of all updated data becomes the embedded content, and the signature is
			// computed over it.
			content = messageDigest.digest();
			signatureEngine.update(content);
		}
		signature = signatureEngine.sign();
	}

	/* package */ byte[] getSignature() {
		return signature;
	}

	/* package */ static String getIssuerField(X509Certificate cert, String var) throws CertificateException {
		return getNameComponent(cert, false, var);
	}
	/* package */ static String getSubjectField(X509Certificate cert, String var) throws CertificateException {
		return getNameComponent(cert, true, var);
	}

	/**
	 * Walks the name's RDNs and reads only the first attribute of each. Known attribute OIDs are
	 * mapped to fixed keys from the table, some of them to an empty key, while others keep their
	 * dotted OID. It returns the string value of the first attribute whose key equals var, or null
	 * if none does.
	 */
	private static String getNameComponent(X509Certificate cert, boolean subject, String var) throws CertificateException {
		try {
			TBSCertificateStructure tbsCert = TBSCertificateStructure.getInstance(new ASN1InputStream(new ByteArrayInputStream(cert.getTBSCertificate())).readObject());
			X509Name name = subject ? tbsCert.getSubject() : tbsCert.getIssuer();
			ASN1Sequence seq = (ASN1Sequence)name.getDERObject();
			for (int i=0;i<seq.size();i++) {
				ASN1Sequence entry = (ASN1Sequence)(((ASN1Set)seq.getObjectAt(i)).getObjectAt(0));
				String key = ((DERObjectIdentifier)entry.getObjectAt(0)).getId();
				if (key.equals(strings[3]))
					key = "";
				else if (key.equals(strings[5]))
					key = "";
				else if (key.equals(strings[11]))
					key = strings[6];
				else if (key.equals(strings[1]))
					key = strings[9];
				else if (key.equals(strings[0]))
					key = "";
				else if (key.equals(strings[7]))
					key = strings[8];
				else if (key.equals(strings[2]))
					key = strings[4];
				if (var.equals(key))
					return ((DERString)entry.getObjectAt(1)).getString();
			}
			return null;
		} catch (IOException e) {
			throw new Error(strings[10]+e);
		}
	}

	/* package */ void writeTo(OutputStream out) throws IOException, CertificateEncodingException, CRLException {
		// Each certificate and CRL is re-parsed from its encoding into an ASN.1 object so it can
		// go into the SignedData sets.
		DEREncodableVector v = new DEREncodableVector();
		for (Iterator i = certificates.iterator(); i.hasNext();) {
			X509Certificate cert = (X509Certificate)i.next();
			v.add(new ASN1InputStream(new ByteArrayInputStream(cert.getEncoded())).readObject());
		}
		DEREncodableVector v2 = new DEREncodableVector();
		for (Iterator i = crls.iterator(); i.hasNext();) {
			X509CRL crl = (X509CRL)i.next();
			v2.add(new ASN1InputStream(new ByteArrayInputStream(crl.getEncoded())).readObject());
		}
		// The content type is always id-data, and the octets are included only in embedded mode.
		ContentInfo encap = new ContentInfo(PKCSObjectIdentifiers.data, contentEmbedded ? new DEROctetString(content) : null);

		TBSCertificateStructure tbsCert = TBSCertificateStructure.getInstance(new ASN1InputStream(new ByteArrayInputStream(certificate.getTBSCertificate())).readObject());

		SignerIdentifier id = new SignerIdentifier(
			new IssuerAndSerialNumber(tbsCert.getIssuer(), tbsCert.getSerialNumber().getValue())
		);

		// No signed or unsigned attributes are written, so the signature covers the content
		// directly.
		SignerInfo info = new SignerInfo(id,
			AlgorithmIdentifier.getInstance(digestOid), null, 
			AlgorithmIdentifier.getInstance(signatureOid),
			new DEROctetString(signature), null);

		SignedData signedData = new SignedData(
			digestAlgorithms, encap,
			new DERSet(v), v2.size() == 0?null:new DERSet(v2), new DERSet(info));
		ContentInfo signed = new ContentInfo(
			PKCSObjectIdentifiers.signedData, signedData
		);

		DEROutputStream dos = new DEROutputStream(out);
		dos.writeObject(signed);
		// Closing the DER stream also closes out, so nothing can be written to it afterwards.
		dos.close();
	}

	/**
	 * These are matched against interned OID strings by reference, which works because decodeChars
	 * interns every table entry.
	 */
	private final String md5OidString = strings[16];
	private final String md2OidString = strings[15];
	private final String sha1OidString = strings[19];
	private final String rsaOidString = strings[22];
	private final String md2AltOidString = strings[14];
	private final String md5AltOidString = strings[18];
	private final String sha1AltOidString = strings[12];
	private final String altEncryptionOidString = strings[23];

	/**
	 * Each byte is masked with 0xFF so negative bytes do not sign-extend. A leading "0" is added
	 * and the last two characters kept, so 0x0A gives "0a" and 0xFF gives "ff". Null input gives a
	 * fixed table entry.
	 */
	private static final String toHex(byte[] data) {
		if (data == null)
			return strings[40];
		String s = strings[39];
		for (int i=0;i<data.length;i++) {
			String s2 = "0"+Integer.toHexString(data[i] & 0xFF);
			s += s2.substring(s2.length()-2);
		}
		return s;
	}

	public String toString() {
		// Summarises the algorithms, the signer's serial number in hex, and the signature and
		// content bytes in hex.
		return strings[28]+getDigestAlgorithmName()+strings[25]+getEncryptionAlgorithmName()+strings[27]+certificate.getSerialNumber().toString(16)+strings[24]+toHex(signature)+strings[26]+toHex(content)+"\n";
	}

	private static char[] toXorChars(String str) {
		char[] arr = str.toCharArray();
		// Single-character entries get an extra XOR before the general decoding step.
		if (arr.length == 1) {
			arr[0] ^= 69;
		}
		return arr;
	}

	private static String[] strings = {
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
		decodeChars(toXorChars(""))
	};

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, then interns the
	 * result. The interning is what the == comparisons in the algorithm-name lookups depend on.
	 */
	private static String decodeChars(char[] arr) {
		for (int i = 0,l=arr.length;i<l;i++) {
			arr[i] ^= (i%5==0)?124:(i%5==1)?23:(i%5==2)?53:(i%5==3)?61:69;
		}
		return new String(arr).intern();
	}

}
