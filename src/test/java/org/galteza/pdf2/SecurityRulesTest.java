package org.galteza.pdf2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardSecurityHandler;
import org.junit.jupiter.api.Test;

/**
 * The standard security handler's rules (ISO 32000-1 7.6.3) against PDFBox's StandardSecurityHandler. prepareToEncrypt
 * computes every value, then stops on the empty hidden name of its first entry (EncryptionHandler.putObject); the
 * values are read from the handler after that. Decryption reads its entries under hidden names and cannot run.
 */
class SecurityRulesTest {

    static Object field(StandardEncryptionHandler h, String name) throws Exception {
        Field f = StandardEncryptionHandler.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(h);
    }

    static void prepare(StandardEncryptionHandler h) throws Exception {
        try {
            h.prepareToEncrypt();
        } catch (IllegalArgumentException e) {
            // the empty hidden entry name, after the keys are computed
        }
    }

    static byte[] latin1(String s) throws Exception {
        return s.getBytes("ISO-8859-1");
    }

    /**
     * Algorithms 2, 3, 4 and 5: the owner value O, the user value U (its first 16 bytes from revision 3 on) and the file
     * key, for revision 2 (40 bits), 3 (128 bits) and 4 with the metadata left clear, with empty, long (cut at 32) and
     * Latin-1 passwords, and the user password standing in for a missing owner password.
     */
    @Test
    void keysMatchPdfBox() throws Exception {
        String[][] passwords = {{"owner", "user"}, {null, ""}, {null, "secret"}, {"", "u"},
            {"\u00C4\u00D6\u00DC owner password longer than thirty-two", "\u00DF"}, {"o", "0123456789abcdef0123456789ABCDEF"}};
        StandardSecurityHandler ref = new StandardSecurityHandler();
        Random r = new Random(7);
        for (int level=0; level<3; level++) {
            for (String[] pw : passwords) {
                StandardEncryptionHandler h = new StandardEncryptionHandler();
                if (level==1) {
                    h.setAcrobat5Level(StandardEncryptionHandler.PRINT_HIGHRES, StandardEncryptionHandler.EXTRACT_NONE,
                        StandardEncryptionHandler.CHANGE_FORMS);
                } else if (level==2) {
                    h.setAcrobat6Level(StandardEncryptionHandler.PRINT_LOWRES, StandardEncryptionHandler.EXTRACT_ALL,
                        StandardEncryptionHandler.CHANGE_ALL, false);
                }
                h.setOwnerPassword(pw[0]);
                h.setUserPassword(pw[1]);
                byte[] id = new byte[16];
                r.nextBytes(id);
                h.setFileId(id);
                prepare(h);
                int revision = ((Integer)field(h, "revision")).intValue(), len = level==0 ? 5 : 16;
                int p = ((Integer)field(h, "permissions")).intValue();
                byte[] o = (byte[])field(h, "ownerKey"), u = (byte[])field(h, "userKey");
                byte[] owner = latin1(pw[0]==null ? pw[1] : pw[0]), user = latin1(pw[1]);
                String what = "revision "+revision+" "+pw[0]+"/"+pw[1];
                assertEquals(level+2, revision);
                assertArrayEquals(ref.computeOwnerPassword(owner, user, revision, len), o, what+" O");
                byte[] refU = ref.computeUserPassword(user, o, p, id, revision, len, level!=2);
                int checked = revision==2 ? 32 : 16;
                assertArrayEquals(Arrays.copyOf(refU, checked), Arrays.copyOf(u, checked), what+" U");
                assertArrayEquals(ref.computeEncryptedKey(user, o, u, null, null, p, id, revision, len, level!=2, false),
                    (byte[])field(h, "encryptionKey"), what+" key");
            }
        }
    }

    /** Algorithm 1: each string or stream is RC4 with its object's key (file key, object and generation numbers) */
    @Test
    void objectsEncryptAsPdfBox() throws Exception {
        Random r = new Random(1);
        for (int level=0; level<2; level++) {
            StandardEncryptionHandler h = new StandardEncryptionHandler("user");
            if (level==1) {
                h.setAcrobat5Level(StandardEncryptionHandler.PRINT_HIGHRES, StandardEncryptionHandler.EXTRACT_ALL,
                    StandardEncryptionHandler.CHANGE_ALL);
            }
            byte[] id = new byte[16];
            r.nextBytes(id);
            h.setFileId(id);
            prepare(h);
            StandardSecurityHandler ref = new StandardSecurityHandler();
            ref.setEncryptionKey((byte[])field(h, "encryptionKey"));
            int[][] objects = {{1, 0}, {70000, 3}, {0xABCDEF, 0x1234}, {12, 65535}, {1, 0}};
            for (int[] obj : objects) {
                byte[] data = new byte[1+r.nextInt(300)];
                r.nextBytes(data);
                h.setObject(obj[0], obj[1]);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                OutputStream enc = h.getEncryptionStream(out);
                enc.write(data);
                enc.flush();
                COSString expected = new COSString(data);
                ref.encryptString(expected, obj[0], obj[1]);
                assertArrayEquals(expected.getBytes(), out.toByteArray(), "level "+level+" object "+obj[0]+" "+obj[1]);
            }
        }
    }

    /**
     * Table 22: the print, extract and change choices set the P bits PDFBox's AccessPermission reads, the reserved
     * bits are 1 (bits 1-2 are 0) in P, and each choice comes back out of P. Without passwords, encryption is only
     * required when a permission is withheld.
     */
    @Test
    void permissionsFollowTable22() throws Exception {
        int[] prints = {StandardEncryptionHandler.PRINT_NONE, StandardEncryptionHandler.PRINT_LOWRES,
            StandardEncryptionHandler.PRINT_HIGHRES};
        int[] extracts = {StandardEncryptionHandler.EXTRACT_NONE, StandardEncryptionHandler.EXTRACT_ACCESSIBILITY,
            StandardEncryptionHandler.EXTRACT_ALL};
        int[] changes = {StandardEncryptionHandler.CHANGE_NONE, StandardEncryptionHandler.CHANGE_LAYOUT,
            StandardEncryptionHandler.CHANGE_FORMS, StandardEncryptionHandler.CHANGE_ANNOTATIONS,
            StandardEncryptionHandler.CHANGE_ALL};
        for (int pi=0; pi<prints.length; pi++) {
            for (int ei=0; ei<extracts.length; ei++) {
                for (int ci=0; ci<changes.length; ci++) {
                    StandardEncryptionHandler h = new StandardEncryptionHandler();
                    h.setAcrobat5Level(prints[pi], extracts[ei], changes[ci]);
                    h.setFileId(new byte[16]);
                    prepare(h);
                    int p = ((Integer)field(h, "permissions")).intValue();
                    String what = "print "+pi+" extract "+ei+" change "+ci+" P "+Integer.toHexString(p);
                    assertEquals(0xFFFFF0C0, p&0xFFFFF0C3, what);
                    AccessPermission ap = new AccessPermission(p);
                    assertEquals(pi>0, ap.canPrint(), what);
                    assertEquals(pi==2, ap.canPrintFaithful(), what);
                    assertEquals(ei>0, ap.canExtractForAccessibility(), what);
                    assertEquals(ei==2, ap.canExtractContent(), what);
                    assertEquals(ci==1 || ci==4, ap.canAssembleDocument(), what);
                    assertEquals(ci>=2, ap.canFillInForm(), what);
                    assertEquals(ci>=3, ap.canModifyAnnotations(), what);
                    assertEquals(ci==4, ap.canModify(), what);
                    assertEquals(prints[pi], h.getPrint(), what);
                    assertEquals(extracts[ei], h.getExtract(), what);
                    assertEquals(changes[ci], h.getChange(), what);
                    assertEquals(pi<2 || ei<2 || ci<4, h.isRequired(), what);
                }
            }
        }
        for (int bits=0; bits<16; bits++) {
            StandardEncryptionHandler h = new StandardEncryptionHandler();
            h.setAcrobat3Level((bits&1)!=0, (bits&2)!=0, (bits&4)!=0, (bits&8)!=0);
            h.setFileId(new byte[16]);
            prepare(h);
            int p = ((Integer)field(h, "permissions")).intValue();
            AccessPermission ap = new AccessPermission(p);
            assertEquals(0xFFFFFFC0, p&0xFFFFFFC3, "revision 2 P "+Integer.toHexString(p));
            assertEquals((bits&1)!=0, ap.canPrint());
            assertEquals((bits&2)!=0, ap.canModifyAnnotations());
            assertEquals((bits&4)!=0, ap.canExtractContent());
            assertEquals((bits&8)!=0, ap.canModify());
            assertEquals(bits!=15, h.isRequired());
        }
    }

    /** A cloned handler keeps its parameters apart from the handler it was cloned from */
    @Test
    void clonedHandlersKeepTheirOwnParameters() {
        StandardEncryptionHandler h = new StandardEncryptionHandler();
        EncryptionHandler c = (EncryptionHandler)h.clone();
        c.getRoot().putValue("V", PDFNumber.of(4));
        assertFalse(h.getRoot().hasKey("V"));
    }

    /**
     * What a handler doesn't hold: a public-key handler made for decrypting has no recipients to require, and the
     * handler of a signature dictionary without a date (M is optional) has no date.
     */
    @Test
    void handlersAnswerForMissingEntries() throws Exception {
        assertFalse(new PublicKeyEncryptionHandler(null, null, null).isRequired());
        Constructor k = Class.forName(FormSignature.class.getName()+"$UnknownSignatureHandler")
            .getDeclaredConstructor(String.class);
        k.setAccessible(true);
        SignatureHandler h = (SignatureHandler)k.newInstance("x");
        h.setSignatureDictionary(new PDFDictionary());
        assertNull(h.getSignatureDate());
    }
}
