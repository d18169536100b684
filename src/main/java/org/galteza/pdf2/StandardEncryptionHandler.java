package org.galteza.pdf2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.galteza.util.ARC4OutputStream;
import org.galteza.util.MD5;

/**
 * An encryption handler which implements the Standard Security Handler described
 * in the PDF specification, using RC4 encryption.
 */

public final class StandardEncryptionHandler extends EncryptionHandler {

    private static final byte[] padding = {
        (byte)0x28, (byte)0xBF, (byte)0x4E, (byte)0x5E, (byte)0x4E, (byte)0x75, (byte)0x8A, (byte)0x41,
        (byte)0x64, (byte)0x00, (byte)0x4E, (byte)0x56, (byte)0xFF, (byte)0xFA, (byte)0x01, (byte)0x08,
        (byte)0x2E, (byte)0x2E, (byte)0x00, (byte)0xB6, (byte)0xD0, (byte)0x68, (byte)0x3E, (byte)0x80,
        (byte)0x2F, (byte)0x0C, (byte)0xA9, (byte)0xFE, (byte)0x64, (byte)0x53, (byte)0x69, (byte)0x7A
    };
    private String ownerPassword=null, userPassword="";
    private int permissions, keyLength, version, revision;
    private byte[] encryptionKey;
    private byte[] ownerKey, userKey;
    private byte[] objectKey;
    private ARC4OutputStream cipher = new ARC4OutputStream(null,null);
    private boolean metadataUnencrypted;

    /**
     * Indicates the user may not print the document.
     */
    public static final int PRINT_NONE    = 0<<2;
    /**
     * Indicates the user may print the document at a low resolution
     */
    public static final int PRINT_LOWRES = 1<<2;
    /**
     * Indicates the user may print the document at a high resolution
     */
    public static final int PRINT_HIGHRES = (1<<11)|(1<<2);
    /**
     * Indicate the user may not extract the document
     */
    public static final int EXTRACT_NONE = 0<<8;
    /**
     * Indicates the user may extract the document for use with other accessibility
     * technologies such as screen readers, but not any other purpose
     */
    public static final int EXTRACT_ACCESSIBILITY = 1<<9;
    /**
     * Indicates the user may extract the document for whatever purpose he or she
     * chooses. Note this means the document is effectively public to the user.
     */
    public static final int EXTRACT_ALL = (1<<4)|(1<<9);
    
    /**
     * Indicates the user may not modify the document content
     */
    public static final int CHANGE_NONE = 0;
    
    /**
     * Indicates the user may change the document layout - for example reordering,
     * inserting or deleting pages
     */
    public static final int CHANGE_LAYOUT = 1<<10;
    
    /**
     * Indicates the user may change the document form content - for example
     * working with form field data, or signing the document
     */
    public static final int CHANGE_FORMS = 1<<8;
    
    /**
     * Indicate the user may change the document annotations (including form
     * field data) and sign the document, but no other content
     */
    public static final int CHANGE_ANNOTATIONS = (1<<5)|(1<<8);
    
    /**
     * Indicates the user may modify the document content for any purpose
     */
    public static final int CHANGE_ALL = (1<<3)|CHANGE_LAYOUT|CHANGE_ANNOTATIONS;
    
    /**
     * Instantiate an instance of a StandardEncryptionHandler. The default settings
     * use Acrobat 3 encryption level with all permissions enabled.
     */
    public StandardEncryptionHandler() {
        setAcrobat3Level(true,true,true,true);
    }
    
    /**
     * Instantiate an instance of a StandardEncryptionHandler with the specified 
     * user (non-owner) password. This calls
     * <b>setAcrobat3Level(true,true,true,true)</b>, and then <b>setUserPassword</b>.
     * See documentation for these two methods for details
     */
    StandardEncryptionHandler(String userPassword) {
        this();
        setUserPassword(userPassword);
    }

    /**
     * Set the ownerPassword for the PDF using standard encryption. This password
     * can be used to change security settings.
     * 
     * @see #setUserPassword
     */
    public void setOwnerPassword(String ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    /**
     * Set the userPassword for the PDF using standard encryption. This password
     * can be used to open the file, but not to change settings unless an
     * ownerPassword is not set. If no userPassword is set, the document can be
     * opened without prompting for a password.
     * 
     * @see #setOwnerPassword
     */
    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
    
    /**
     * Use Acrobat 3 (40-bit RC4 encryption) for the PDF
     */
    public void setAcrobat3Level(boolean print, boolean annotate, boolean copy, boolean modify) {
        this.version = 1;
        this.revision = 2;
        this.permissions  = (print?1<<2:0) + (modify?1<<3:0) + (copy?1<<4:0) + (annotate?1<<5:0);
    }
    
    /**
     * Use Acrobat 5 (128-bit RC4 encryption) for the PDF
     */
    public void setAcrobat5Level(int print, int extract, int change) {
        this.version = 2;
        this.revision = 3;
        this.permissions = (print&0xF3C) | (extract&0xF3C) | (change&0xF3C);
    }

    /**
     * Use Acrobat 6 level encryption for the PDF. If the metadata is not to be
     * encrypted, version and revision 4 of the standard security handler are used.
     */
    public void setAcrobat6Level(int print, int extract, int change, boolean encryptMetadata) {
        setAcrobat5Level(print, extract, change);
        if (!encryptMetadata) {
            this.version = 4;
            this.revision = 4;
            metadataUnencrypted = true;
        }
    }

    public int getVersion() {
        return version;
    }

    public int getChange() {
        return permissions & 0x528;
    }

    public int getExtract() {
        return permissions & 0x210;
    }

    public int getPrint() {
        return permissions & 0x804;
    }

    boolean isMetadataEncrypted() {
        return !metadataUnencrypted;
    }

    public String getFilterName() {
        return strings[0];
    }

    public String getSubFilterName() {
        return null;
    }

    /**
     * {@inheritDoc}
     * Standard encryption is required if any permission is withheld, or
     * if either the user or owner password is not empty.
     */
    public boolean isRequired() {
        int all = (version==1) ? 0x03c : 0xF3c;
        return ((permissions&all)!=all) ||
                (ownerPassword!=null && ownerPassword.length()!=0) ||
                (userPassword.length()!=0);
    }

    /* ------------------------ Encrypt/Decrypt ---------------------- */

    public void setObject(int objectNumber, int generation) {
        byte[] buf = new byte[5];
        buf[0] = (byte) (objectNumber&255);
        buf[1] = (byte) ((objectNumber>>8)&255);
        buf[2] = (byte) ((objectNumber>>16)&255);
        buf[3] = (byte) (generation&255);
        buf[4] = (byte) ((generation>>8)&255);
        MD5 md = new MD5();
        md.update(encryptionKey);
        md.update(buf);
        buf = md.getValue();
        objectKey = new byte[Math.min(16, keyLength+5)];
        System.arraycopy(buf,0,objectKey,0,objectKey.length);
    }

    public OutputStream getEncryptionStream(OutputStream baseStream) {
        cipher.reset(baseStream, objectKey);
        return cipher;
    }

    public OutputStream getDecryptionStream(OutputStream baseStream) {
        return getEncryptionStream(baseStream);
    }

    /**
     * {@inheritDoc}
     * Decrypt using the standard R2-R4 algorithm.
     */
    public void prepareToDecrypt() throws IOException {
        userKey = getStringValue("");
        ownerKey = getStringValue("");
        permissions = (int) getNumericValue("");
        version = (int) getNumericValue("");
        revision = (int) getNumericValue("");
        keyLength = ((Float.isNaN(getNumericValue(strings[2]))) ? 40 : (int) getNumericValue(strings[2]))/8;
        if (revision == 4 && containsKey(strings[3])) {
            if (!getBooleanValue(strings[3])) {
                metadataUnencrypted = true;
            }
        }

        // First, try to authenticate as the user with the password they 
        // gave us. If that fails, treat it as the owner password, recover
        // the user password from the owner key and try again. Finally, if
        // the owner password isn't empty, try an empty user password.

        byte[] cmp;
        if (revision==2) {
            cmp = computeUserKeyRevision2(userPassword);
        } else {
            cmp = computeUserKeyRevision3(userPassword);
        }

        boolean ok = true;
        for (int i=0;i<(revision==2 ? 32 : 16);i++) {
            if (userKey[i]!=cmp[i]) {
                ok = false;
            }
        }
        if (ok) {
            encryptionKey = computeKey(userPassword);
            return;
        }

        ownerPassword = userPassword;
        userPassword = null;

        byte[] key = hashPassword(ownerPassword);
        if (revision==2) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ARC4OutputStream arc4 = new ARC4OutputStream(out, key);
            try {
                arc4.write(ownerKey);
                arc4.close();
            }
            catch (Exception e) { }
            userPassword = PDFObject.bytesToString(out.toByteArray());
        } else {
            byte[] buffer = new byte[key.length];
            byte[] prev = ownerKey;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int count=19;count>=0;count--) {
                out.reset();
                for (int i=0;i<buffer.length;i++) {
                    buffer[i] = (byte) (key[i]^(byte) count);
                }
                ARC4OutputStream arc4 = new ARC4OutputStream(out,buffer);
                arc4.write(prev);
                arc4.close();
                prev = out.toByteArray();
            }
            userPassword = PDFObject.bytesToString(prev);
        }

        if (revision==2) {
            cmp = computeUserKeyRevision2(userPassword);
        } else {
            cmp = computeUserKeyRevision3(userPassword);
        }

        ok = true;
        for (int i=0;i<(revision==2 ? 32 : 16);i++) {
            if (userKey[i]!=cmp[i]) {
                ok = false;
            }
        }
        if (ok) {
            encryptionKey = computeKey(userPassword);
            return;
        }

        if (ownerPassword.length()!=0) {
            userPassword = "";
            if (revision==2) {
                cmp = computeUserKeyRevision2(userPassword);
            } else {
                cmp = computeUserKeyRevision3(userPassword);
            }
            ok = true;
            for (int i=0;i<(revision==2 ? 32 : 16);i++) {
                if (userKey[i]!=cmp[i]) {
                    ok = false;
                }
            }
            if (ok) {
                encryptionKey = computeKey(userPassword);
                return;
            }
        }
        throw new IOException(strings[14]);
    }

    /**
     * {@inheritDoc}
     * Compute the owner key, user key and encryption key, and store them
     * with the other encryption settings.
     */
    public void prepareToEncrypt() throws IOException {
        int pa0 = permissions;
        pa0 &= (version==1) ? 0x03c : 0xF3c;
        pa0 |= (version==1) ? 0xFFFFFFC0 : 0xFFFFF0C0;
        permissions = pa0;

        // 40-bit key for version 1, 128-bit key otherwise
        keyLength = (version==1) ? 5 : 16;
        ownerKey = computeOwnerKey((ownerPassword==null) ? userPassword : ownerPassword, userPassword);
        if (revision==2) {
            userKey = computeUserKeyRevision2(userPassword);
        } else {
            userKey = computeUserKeyRevision3(userPassword);
        }
        encryptionKey = computeKey(userPassword);

        putNameValue(strings[7], getFilterName());
        putNumericValue(strings[2], keyLength*8);
        putNumericValue("", version);
        putNumericValue("", revision);
        putStringValue("", userKey);
        putStringValue("", ownerKey);
        putNumericValue("", permissions);

        if (revision == 4) {
            putNameValue(strings[5], strings[10]);
            putNameValue(strings[8], strings[10]);
            putDictionaryValue(strings[13]);
            putDictionaryValue(strings[6]);
            putNumericValue(strings[9], 16.0F);
            putNameValue(strings[4], strings[12]);
            putNameValue(strings[11], strings[1]);
            if (metadataUnencrypted) {
                putBooleanValue(strings[3], false);
            }
        }
    }

    public void finishedEncrypt() {
    }

    public void finishedDecrypt() {
    }

    /**
     * Compute the encryption key using the password supplied. The encryption key
     * is just an MD5 hash of the password, plus options like permissions and ID
     */
    private byte[] computeKey(String password) {
        byte[] pwd = padPassword(password);
        MD5 md = new MD5();
        md.update(pwd);
        md.update(ownerKey);
        for (int i=0;i<4;i++) {
            byte[] b = new byte[1];
            b[0] = (byte) ((permissions >> (i*8) & 0xFF));
            md.update(b);
        }
        md.update(getFileId());
        if (revision > 3 && metadataUnencrypted) {
            md.update(0xFF);
            md.update(0xFF);
            md.update(0xFF);
            md.update(0xFF);
        }
        if (revision > 2) {
            byte[] prev;
            for (int i=0;i<50;i++) {
                prev = md.getValue();
                md.reset();
                md.update(prev);
            }
        }
        byte[] out = md.getValue();
        byte[] key = new byte[keyLength];
        System.arraycopy(out,0,key,0,key.length);
        return key;
    }

    /**
     * Turn the specified String password into a 32-byte array, by
     * padding it with the PDF-specified bytes. Any bytes beyond the specified
     * 32-byte length are ignored.
     */
    private byte[] padPassword(String password) {
        byte[] pwd = new byte[32];
        int ct;
        for (ct=0;ct<password.length() && ct<32;ct++) {
            pwd[ct] = (byte) password.charAt(ct);
        }
        for (;ct<32;ct++) {
            pwd[ct] = padding[ct-password.length()];
        }
        return pwd;
    }

    /**
     * Compute the ownerKey using the passwords supplied
     */
    private byte[] computeOwnerKey(String ownerPassword, String userPassword) throws IOException {
        return rc4Password(hashPassword(ownerPassword), userPassword);
    }

    /**
     * Turn the supplied password into a key using the MD5 hashing algorithm 
     * specified in the PDF specification for owner passwords.
     */
    private byte[] hashPassword(String password) throws IOException {
        byte[] pwd = padPassword(password);
        MD5 md = new MD5();
        md.update(pwd);
        byte[] prev;

        if (revision > 2) {
            for (int i=0;i<50;i++) {
                prev = md.getValue();
                md.reset();
                md.update(prev);
            }
        }
        prev = md.getValue();
        byte[] key = new byte[keyLength];
        System.arraycopy(prev,0,key,0,key.length);
        return key;
    }

    /**
     * Turn the supplied password into an RC4 encrypted String using the
     * specific algorithm specified in the PDF specification for user and 
     * owner passwords. i.e. Encrypt the password with the supplied key, 
     * then if R>2, encrypt it 19 times more, in each case encoding the 
     * key by XORing it with the iteration number.
     */
    private byte[] rc4Password(byte[] key, String password) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ARC4OutputStream arc4 = new ARC4OutputStream(out,key);
        arc4.write(padPassword(password));
        arc4.close();

        if (revision > 2) {
            byte[] buffer = new byte[key.length];
            for (int count=1;count<20;count++) {
                byte[] prev = out.toByteArray();
                out.reset();
                for (int i=0;i<buffer.length;i++) {
                    buffer[i] = (byte) (key[i]^(byte) count);
                }
                arc4 = new ARC4OutputStream(out,buffer);
                arc4.write(prev);
                arc4.close();
            }
        }
        return out.toByteArray();
    }

    /**
     * Compute the userKey using the passwords supplied 
     * where R=2 - simply RC4-encrypt the padding
     * string with the computed key.
     */
    private byte[] computeUserKeyRevision2(String password) throws IOException {
        byte[] key = computeKey(password);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ARC4OutputStream arc4 = new ARC4OutputStream(out,key);
        arc4.write(padding);
        arc4.close();
        return out.toByteArray();
    }

    /**
     * Compute the userKey using the passwords supplied 
     * where R>2. This is similar to R=2 encryption, with the following
     * differences:
     * <ol>
     * <li>We RC4 encrypt the MD5 hash of the padding bytes concatenated
     *     with the fileId, not just the padding string.</li>
     * <li>This is done 20 times, encoding the key each time as in
     *     rc4Password</li>
     * <li>Only the first 16 bytes of the string are saved, the rest
     *     are zero.</li>
     * </ol>
     */
    private byte[] computeUserKeyRevision3(String password) throws IOException {
        byte[] key = computeKey(password);
        MD5 md = new MD5();
        md.update(padding);
        md.update(getFileId());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ARC4OutputStream arc4 = new ARC4OutputStream(out,key);
        arc4.write(md.getValue());
        arc4.close();

        byte[] buffer = new byte[key.length];
        for (int count=1;count<20;count++) {
            byte[] prev = out.toByteArray();
            out.reset();
            for (int i=0;i<buffer.length;i++) {
                buffer[i] = (byte) (key[i]^(byte) count);
            }
            arc4 = new ARC4OutputStream(out, buffer);
            arc4.write(prev);
            arc4.close();
        }

        byte[] out2 = new byte[32];
        System.arraycopy(out.toByteArray(),0,out2,0,16);
        return out2;
    }

    private final static char[] xorChars(String arg) {
        char[] chars = arg.toCharArray();
        if (chars.length==1) { chars[0] ^= 70; }
        return chars;
    }

    private final static String xorString(char chars[]) {
        for (int i=0,l=chars.length;i<l;i++) {
            int xor;
            switch (i % 5) {
                case 0: xor=60;break;
                case 1: xor=20;break;
                case 2: xor=124;break;
                case 3: xor=53;break;
                default: xor=70;break;
            }
            chars[i] ^= xor;
        }
        return new String(chars).intern();
    }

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
        xorString(xorChars(""))
    };
}
