/*
 * Encrypts and decrypts PDF content with RC4 keys derived from a shared secret, which is sent to
 * each recipient inside a CMS enveloped-data structure tied to their X.509 certificate. When
 * encrypting, prepareToEncrypt draws a random 20-byte seed and adds four permission bytes. It
 * envelopes that block once per recipient certificate, stores the encoded envelopes as an array in
 * the encryption dictionary, and hashes the seed plus every envelope with SHA-1 into baseKey. When
 * decrypting, prepareToDecrypt tries each stored envelope against the keystore until one gives
 * back the seed, then rebuilds the same hash. After either step, setObject derives objectKey for
 * each object, and the stream getters reset the single shared cipher stream to that key.
 */
package org.galteza.pdf2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.galteza.util.ARC4OutputStream;
import org.galteza.util.MD5;
import org.galteza.util.SHA1;

/**
 * Class that implements public-key/X509 Encryption for PDF. For decryption the
 * user provides a {@link KeyStore}, an optional alias and the password if required.
 */
public final class PublicKeyEncryptionHandler extends EncryptionHandler {

   /**
    * Keystore, alias and password are set only by the decrypting constructor and are read when the
    * recipient envelopes are opened.
    */
   private KeyStore keyStore;
   private String alias;
   private transient char[] password;
   /**
    * Each entry is an Object[] holding an X509Certificate and an Integer permission mask, as added
    * by addRecipient. This is null when decrypting, so isRequired then returns false.
    */
   private List recipients;
   private int recipientPermissions;
   /**
    * Key length in bytes, not bits. The encrypting constructor sets 16, and prepareToDecrypt
    * divides the stored bit length by 8. It must not exceed 20, because baseKey is cut from a
    * 20-byte SHA-1 digest.
    */
   private int keyLength;
   /**
    * Holds the requested version minus 3 when encrypting (5 becomes 2). When decrypting it holds
    * the value read from the dictionary.
    */
   private int version;
   private int permissions;
   /**
    * Document-wide key built by prepareToEncrypt or prepareToDecrypt. setObject hashes it, so it
    * must be set before any object key is derived.
    */
   private byte[] baseKey;
   /**
    * Per-object key from the last setObject call. Both stream getters use whichever object was set
    * most recently.
    */
   private byte[] objectKey;
   /**
    * One stream instance reused for every object. Each getter call retargets it, so a stream
    * handed out earlier is redirected as well.
    */
   private ARC4OutputStream cipherStream = new ARC4OutputStream(null,null);
   private final boolean decrypting;

   // The ciphers are looked up by their OIDs, which only BouncyCastle knows
   static {
      Security.addProvider(new BouncyCastleProvider());
   }

   /**
    * Create a PublicKeyEncryptionHandler for decrypting files
    * @param keyStore the {@link KeyStore} where the recipient <i>might</i> find
    *        their key.
    * @param alias the alias within the {@link KeyStore} of the desired key, or
    *        null to try all possible keys in the store
    * @param password the password for this KeyStore.
    */
   public PublicKeyEncryptionHandler(KeyStore keyStore, String alias, char[] password) {
      decrypting = true;
      this.keyStore = keyStore;
      this.alias = alias;
      this.password = password;
   }

   /**
    * Create a PublicKeyEncryptionHandler for encrypting files. The only
    * accepted encryption version is 5.
    */
   public PublicKeyEncryptionHandler(int version) {
      if (version != 5) {
         // Any version other than 5 is rejected here, so a handler built by this constructor
         // always ends up with internal version 2.
         throw new IllegalArgumentException(strings[15]);
      }
      this.version = version - 3;
      decrypting = false;
      // Default permission value written into the dictionary by prepareToEncrypt. addRecipient
      // does not change it.
      permissions = 131095;
      keyLength = 128 / 8;
      recipients = new ArrayList(1);
   }


   /**
    * Add a recipient to the document.
    * @param cert the X509 certificate of the recipient
    */
   public void addRecipient(X509Certificate cert, int canEncrypt, int canDecrypt, int canSign) {
      if (decrypting)
         throw new IllegalStateException(strings[12]);
      // The message adds 3 back so that it shows the version as the caller gave it.
      if (version != 2)
         throw new IllegalStateException(strings[11] + (version + 3));
      // Each of the three values is masked with 0xf3c and the results are ORed together, so only
      // the union of the bits survives. For example, canEncrypt 0x4 and canDecrypt 0x8 store 0xc.
      recipients.add(new Object[]{ cert, Integer.valueOf( (canEncrypt & 0x00f3c) | (canDecrypt & 0x0f3c) | (canSign & 0xf3c)) });
   }

   public String getFilterName() {
      return strings[14];
   }

   public String getSubFilterName() {
      // While encrypting with internal version 2, the suffix is 4. A decrypting handler reports no
      // sub-filter.
      return decrypting?null:strings[16] + (version + 2);
   }

   public boolean isRequired() {
      return recipients!=null && recipients.size()>0;
   }

  /**
   * Compute the RC4 key for an object based on the object/generation rules set out in the standard
   * @param objNum the object number
   * @param objGen the object generation
   */
   public void setObject(int objNum, int objGen) {
      // Object number and generation are packed low byte first, using three bytes of the number
      // and two of the generation. Higher bits are dropped, so object 0x1000001 packs the same as
      // object 1.
      byte[] vals = new byte[5];
      vals[0] = (byte)(objNum & 0xff);
      vals[1] = (byte)((objNum >> 8) & 0xff);
      vals[2] = (byte)((objNum >> 16) & 0xff);
      vals[3] = (byte)(objGen & 0xff);
      vals[4] = (byte)((objGen >> 8) & 0xff);

      MD5 md = new MD5();
      md.update(baseKey);
      md.update(vals);
      byte[] d = md.getValue();

      // The key grows by five bytes but is capped at the 16-byte MD5 length. A 5-byte base key
      // gives a 10-byte object key, and a 16-byte base key gives 16.
      objectKey = new byte[Math.min(16, keyLength + 5)];
      System.arraycopy(d, 0, objectKey, 0, objectKey.length);
   }

   /**
    * Get the cipher to use for the current object. This will in fact always be the
    * same object, but reset to the OutputStream being asked for. OutputStreams to
    * different objects within the same PDF can't be kept open at the same time.
    * @return a cipher to encrypt a stream
    */
   public OutputStream getEncryptionStream(OutputStream os) {
      if (decrypting)
         throw new IllegalStateException(strings[13]);
      // Uses objectKey as it stands, so setObject must come first. Otherwise the stream is keyed
      // with null or with the previous object's key.
      cipherStream.reset(os, objectKey);
      return cipherStream;
   }

  /**
   * Get the cipher to use for the current object. This will in fact always be the
   * same object, but reset to the OutputStream being asked for. OutputStreams to
   * different objects within the same PDF can't be kept open at the same time.
   * @return a cipher to decrypt a stream
   */
   public OutputStream getDecryptionStream(OutputStream os) {
      if (!decrypting)
         throw new IllegalStateException(strings[20]);
      cipherStream.reset(os, objectKey);
      return cipherStream;
   }

  /**
   * Initialize the decryption for all objects.
   */
   public void prepareToDecrypt() throws IOException {
      // Version and permissions are read back from the encryption dictionary. Versions above 3 are
      // rejected just below.
      version = (int)getNumericValue("");
      permissions = (int)getNumericValue("");

      float flen = !Float.isNaN(getNumericValue(strings[10]))?getNumericValue(strings[10]):40f;
      // The cast applies before the division, so a stored 128 gives 16 bytes, and a missing length
      // falls back to 40 bits, giving 5 bytes.
      keyLength =(int)flen / 8;
      String subFilter = containsKey(strings[9]) ? getNameValue(strings[9]) : null;

      if (version > 3) {
         throw new IllegalStateException(strings[7]);
      }

      // Run through each recipient until we find a key that matches the passed-in one
      PDFArray recipientHashes = getRoot().getArray(strings[8]);
      byte[] input = null;
      // Tries each stored envelope in order. The first one that the keystore can open supplies the
      // 24-byte block, and the later ones are only hashed. An exception from any entry aborts the
      // whole search.
      for (int i = 0; i < recipientHashes.size(); i++) {
         byte[] hash = recipientHashes.string(i).getBytes();
         try {
            input = decryptRecipientKey(keyStore, alias, password, new ByteArrayInputStream(hash));
         }
         catch (GeneralSecurityException e) {
            throw new IOException(strings[5] + e);
         }
         if (input != null) {
            // Bytes 20 to 23 of the block hold the permission word, little-endian, as written by
            // prepareToEncrypt. For example, cc f0 ff ff reads as 0xfffff0cc.
            recipientPermissions = 
               (input[20] & 0xff) +
               ((input[21]& 0xff) << 8) + 
               ((input[22]& 0xff) << 16) + 
               ((input[23]& 0xff) << 24);
            break;
         }
      }

      if (input == null) {
         throw new IOException(strings[6]);
      }

      // Hashes the 20 seed bytes and then every envelope in array order, matching the encryption
      // side exactly. Because every recipient's envelope carries the same seed, any matching
      // recipient derives the same baseKey.
      SHA1 sha = new SHA1();
      sha.update(input, 0, 20);
      for (int i = 0; i < recipientHashes.size(); i++) {
         sha.update(recipientHashes.string(i).getBytes());
      }
      byte[] digest = sha.getValue();
      baseKey = new byte[keyLength];
      System.arraycopy(digest, 0, baseKey, 0, baseKey.length);
   }

   /**
    * Writes the encryption entries and the enveloped key for each recipient.
    */
   public void prepareToEncrypt() throws IOException {
      // Writes filter, sub-filter, length in bits, version and permissions into the encryption
      // dictionary before the recipient array is built.
      putNameValue(strings[18],getFilterName());
      putNameValue(strings[9], getSubFilterName());
      putNumericValue(strings[10], keyLength * 8);
      putNumericValue("", version);
      putNumericValue("", permissions);

      SHA1 sha = new SHA1();
      SecureRandom random = new SecureRandom();
      byte[] seed = new byte[20];
      // One random seed is shared by all recipients. That shared seed is what lets each of them
      // rebuild the same hash.
      random.nextBytes(seed);
      sha.update(seed);

      PDFArray recipientHashes = new PDFArray(recipients.size());
      for (int i=0;i<recipients.size();i++) {
         X509Certificate cert = (X509Certificate)((Object[])recipients.get(i))[0];
         // Bits outside 0xf3f of the stored mask are dropped, and the fixed high bits are forced
         // on. For example, a mask of 0xc becomes 0xfffff0cc, which is stored as bytes cc f0 ff
         // ff.
         int canDo = 0xfffff0c0 | (((Integer)((Object[])recipients.get(i))[1]).intValue() & 0xf3f);
         byte[] input = new byte[24];
         System.arraycopy(seed, 0, input, 0, seed.length);
         input[20] = (byte)(canDo & 0xff);
         input[21] = (byte)((canDo >> 8) & 0xff);
         input[22] = (byte)((canDo >> 16) & 0xff);
         input[23] = (byte)((canDo >> 24) & 0xff);
         try {
            DERObject object = buildEnvelopedData(input, cert);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ASN1OutputStream dos = new ASN1OutputStream(baos);
            dos.writeObject(object);
            byte[] buf = baos.toByteArray();
            // The same encoded bytes go into the dictionary array and into the hash, in the same
            // order, which prepareToDecrypt relies on. With no recipients, the hash covers only
            // the seed.
            recipientHashes.add(new PDFString(buf));
            sha.update(buf);
         }
         catch (GeneralSecurityException e) {
            e.printStackTrace();
            throw new IOException(strings[17] + e);
         }
      }
      getRoot().put(strings[8],recipientHashes);
      byte[] digest = sha.getValue();
      baseKey = new byte[keyLength];
      System.arraycopy(digest, 0, baseKey, 0, baseKey.length);
   }

   public void finishedEncrypt() {
   }

   public void finishedDecrypt() {
      // Drops the handler's reference to the keystore password once decryption has been set up.
      password = null;
   }

  /**
   * Get the key to encrypt/decrypt the document with
   */
  private byte[] decryptRecipientKey(KeyStore keyStore, String ksName, char[] password, InputStream source) throws GeneralSecurityException, IOException {
     ASN1InputStream aIn = new ASN1InputStream(source);
     ContentInfo info = new ContentInfo((ASN1Sequence)aIn.readObject());
     EnvelopedData evData = EnvelopedData.getInstance(info.getContent());

     // Find the right RecipientInfo in the document
     Object[] recipient = findRecipient(evData.getRecipientInfos(), keyStore, ksName);
     // A null return means that no keystore entry matches this envelope, which lets
     // prepareToDecrypt move on to the next one.
     if (recipient == null) {
        return null;
     }
     KeyTransRecipientInfo recipientInfo = (KeyTransRecipientInfo)recipient[0];
     ksName = (String)recipient[1];

     if (recipientInfo != null) {
        // The private key comes from the alias that findRecipient matched, not necessarily the
        // alias the caller passed in.
        Key key = keyStore.getKey(ksName, password);
        EncryptedContentInfo encryptedInfo = evData.getEncryptedContentInfo();
        return decryptContent(key, encryptedInfo, recipientInfo);
     }
     else {
        return null;
     }
  }

   /**
    * Work out which keystore alias this recipient matches
    */
   private Object[] findRecipient(ASN1Set recipients, KeyStore keyStore, String ksName) throws IOException, GeneralSecurityException {
      String[] aliases;
      // With no alias given, every key entry in the store becomes a candidate. Certificate-only
      // entries are skipped because they carry no private key.
      if (ksName == null) {
         List l = new ArrayList();
         for (Enumeration e = keyStore.aliases(); e.hasMoreElements(); ) {
            ksName = (String)e.nextElement();
            if (keyStore.isKeyEntry(ksName)) {
               l.add(ksName);
            }
         }
         aliases = (String[])l.toArray(new String[0]);
      }
      else {
         aliases = new String[]{ ksName };
      }

      // Each recipient identifier is read as issuer and serial number. A match needs both the
      // certificate serial and the issuer name to be equal. The first match is returned, searching
      // recipients first and then aliases.
      for (int k=0;k<recipients.size();k++) {
         KeyTransRecipientInfo recipient = KeyTransRecipientInfo.getInstance(recipients.getObjectAt(k));
         IssuerAndSerialNumber iAndS = (IssuerAndSerialNumber)recipient.getRecipientIdentifier().getId();
         X509Name name = iAndS.getName();
         BigInteger serial = iAndS.getSerialNumber().getValue();

         for (int i=0;i<aliases.length;i++) {
            X509Certificate x509Certificate = (X509Certificate)keyStore.getCertificate(aliases[i]);
            if (x509Certificate!=null) {
               X509Name xName = new X509Name(ASN1Sequence.getInstance(getIssuer(x509Certificate.getTBSCertificate())));
               BigInteger xSerial = x509Certificate.getSerialNumber();
               if (xSerial.equals(serial) && xName.equals(name)) {
                  return new Object[]{ recipient, aliases[i] };
               }
            }
         }
         /*
          * if we get here then none of the certificates matched the recipient
          */
       }
       return null;
    }

   private DERObject getIssuer(byte[] bytes) {
      try {
         ASN1InputStream is = new ASN1InputStream(new ByteArrayInputStream(bytes));
         DERSequence seq = (DERSequence)is.readObject();
         // In the X.509 TBSCertificate sequence, an explicitly tagged version comes first when
         // present. For example, a v3 certificate holds version, serial and signature algorithm
         // before the issuer at index 3, and without the tag the issuer sits at index 2.
         int index = seq.getObjectAt(0) instanceof DERTaggedObject ? 3 : 2;
         return (DERObject)seq.getObjectAt(index);
      }
      catch(IOException e) {
         throw new Error(strings[4] + e);
      }
   }

   /**
    * Extract key and decrypt the content of the document
    **/
   private byte[] decryptContent(Key privateKey, EncryptedContentInfo encryptedInfo, KeyTransRecipientInfo recipientInfo) throws IOException, GeneralSecurityException {
      AlgorithmIdentifier encryptionAlgID = encryptedInfo.getContentEncryptionAlgorithm();
      DEREncodable params = encryptionAlgID.getParameters();
      byte[] params2 = null;
      // Parameters that are absent or encoded as ASN.1 NULL leave params2 null, which sends
      // unwrapAndDecrypt down its non-parameter branches.
      if (params!=null && !params.equals(new DERNull())) {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         (new ASN1OutputStream(baos)).writeObject(encryptionAlgID.getParameters());
         params2 = baos.toByteArray();
      }
      return unwrapAndDecrypt(privateKey, encryptedInfo.getEncryptedContent().getOctets(), encryptedInfo.getContentEncryptionAlgorithm().getObjectId().getId(), params2, recipientInfo.getEncryptedKey().getOctets(), AlgorithmIdentifier.getInstance(recipientInfo.getKeyEncryptionAlgorithm()).getObjectId().getId());
   }

   private byte[] unwrapAndDecrypt(Key privateKey, byte[] contentData, String contentEncAlgID, byte[] encodedParams, byte[] encryptedKey, String wrapAlgID) throws IOException, GeneralSecurityException {
      Cipher keyCipher = Cipher.getInstance(wrapAlgID);
      keyCipher.init(Cipher.DECRYPT_MODE, privateKey);
      // The recovered symmetric key is used as raw bytes under the content algorithm's identifier.
      byte[] secret = keyCipher.doFinal(encryptedKey);
      SecretKeySpec sKey = new SecretKeySpec(secret, contentEncAlgID);
      Cipher c = Cipher.getInstance(contentEncAlgID);
      if (encodedParams != null) {
         AlgorithmParameters params = AlgorithmParameters.getInstance(contentEncAlgID);
         params.init(encodedParams, strings[2]);
         c.init(Cipher.DECRYPT_MODE, sKey, params);
      } else if (contentEncAlgID.equals(strings[1]) ||
                 contentEncAlgID.equals(strings[0]) ||
                 contentEncAlgID.equals(strings[3])) {
         // For these algorithm identifiers, when no parameters were sent, the cipher is
         // initialised with an IV of eight zero bytes.
         c.init(Cipher.DECRYPT_MODE, sKey, new IvParameterSpec(new byte[8]));
      } else {
         c.init(Cipher.DECRYPT_MODE, sKey);
      }
      return c.doFinal(contentData);
   }


   /**
    * Create an enveloped data object with the given symmetric alg type and
    * the key data to encrypt.
    */
   private DERObject buildEnvelopedData(byte[] keyData, X509Certificate cert) throws GeneralSecurityException, IOException {
      String symmetricAlgID = strings[19];
      // Parameters are generated fresh for every envelope. Their encoded form is stored in the
      // algorithm identifier so that unwrapAndDecrypt can rebuild them.
      AlgorithmParameters params = AlgorithmParameterGenerator.getInstance(symmetricAlgID).generateParameters();
      ByteArrayInputStream bIn = new ByteArrayInputStream(params.getEncoded(strings[2]));
      ASN1InputStream aIn = new ASN1InputStream(bIn);
      DERObject sParams = aIn.readObject();

      KeyGenerator generator = KeyGenerator.getInstance(symmetricAlgID);
      // A fresh 128-bit content key is made for each recipient and used to encrypt the 24-byte
      // seed-and-permission block.
      generator.init(128);
      SecretKey key = generator.generateKey();
      Cipher c = Cipher.getInstance(symmetricAlgID);
      c.init(Cipher.ENCRYPT_MODE, key, params);
      byte[] encryptedData = c.doFinal(keyData);
      DEROctetString encryptedContent = new DEROctetString(encryptedData);

      KeyTransRecipientInfo keyTrans = createKeyTransInfo(cert,key.getEncoded());
      DERSet recipientInfo = new DERSet(new RecipientInfo(keyTrans));
      AlgorithmIdentifier encAlg = new AlgorithmIdentifier(new DERObjectIdentifier(symmetricAlgID), sParams);
      EncryptedContentInfo encInfo = new EncryptedContentInfo(PKCSObjectIdentifiers.data, encAlg, encryptedContent);
      // The envelope has one recipient, and no originator info or unprotected attributes. It is
      // wrapped in a ContentInfo tagged as enveloped data, which is the form decryptRecipientKey
      // parses.
      EnvelopedData ped = new EnvelopedData(null, recipientInfo, encInfo, null);
      ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.envelopedData, ped);
      return contentInfo.getDERObject();
   }
   
   private KeyTransRecipientInfo createKeyTransInfo(X509Certificate cert, byte[] keyData) throws GeneralSecurityException, IOException {
      ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(cert.getTBSCertificate()));
      TBSCertificateStructure tbs = TBSCertificateStructure.getInstance(aIn.readObject());
      AlgorithmIdentifier algID = tbs.getSubjectPublicKeyInfo().getAlgorithmId();
      // Identifies the recipient by issuer and serial number, the pair findRecipient compares
      // against keystore certificates.
      IssuerAndSerialNumber iAnds = new IssuerAndSerialNumber(tbs.getIssuer(), tbs.getSerialNumber().getValue());

      // The cipher is looked up by the certificate's public-key algorithm identifier, so the
      // wrapping algorithm follows the certificate's key type.
      Cipher keyCipher = Cipher.getInstance(algID.getObjectId().getId());
      keyCipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
      byte[] encryptedKey = keyCipher.doFinal(keyData);
      DEROctetString octetString = new DEROctetString(encryptedKey);
      return new KeyTransRecipientInfo(new RecipientIdentifier(iAnds), algID, octetString);
   }

   private static char[] xorChars(String s) {
      char[] chars = s.toCharArray();
      // Only a one-character string has its character XORed with 0x1b. Any other length is
      // returned unchanged.
      if (chars.length==1) {
         chars[0]^=0x1b;
      }
      return chars;
   }

   private static String xorString(char[] s) {
      // XORs each character in place with one of five constants, chosen by the index modulo 5, so
      // the pattern repeats every five characters. The result is interned.
      for (int i=0,l=s.length;i<l;i++) s[i] ^= 
         i%5==0?0x56:
         i%5==1?0x18:
         i%5==2?0x41:
         i%5==3?0x39:
         0x1b;
      return new String(s).intern();
   }

   /**
    * Table of messages, dictionary keys and algorithm names that the methods above reach by index.
    */
   private static String[] strings = {
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
   };

}
