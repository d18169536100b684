/*
 * Holds a PDF boolean as one of two shared instances, TRUE and FALSE, since the constructor is
 * private, and writes it as one of two byte arrays prepared when the class loads. Those arrays and
 * the toString() texts are produced at class initialisation by running decode() over built-in
 * character data. As a result, output, equals() and hashCode() all depend only on the single value
 * field.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;

/*
 * Represents a boolean value
 */
final class PDFBoolean extends PDFObject {
    private static final byte[] trueBytes, falseBytes;
    private boolean value;
    
    private PDFBoolean(boolean v) {
        value = v;
    }
    
    boolean isTrue() {
        return value;
    }

    boolean booleanValue() { return value; }
    boolean getValue() { return value; }

    /**
     * Writes the whole prepared byte array for the current value; the cross-reference table and
     * encryption handler play no part.
     */
    void writeTo(CrossReferenceTable xref, OutputStream out, EncryptionHandler enc) throws IOException {
        if (value) {
            out.write(trueBytes, 0, trueBytes.length);
        } else {
            out.write(falseBytes, 0, falseBytes.length);
        }
    }
        
    /**
     * Boolean.hashCode() gives 1231 for true and 1237 for false, which keeps it consistent with
     * equals(), since that compares only the value.
     */
    public int hashCode() {
        return new Boolean(value).hashCode();
    }
    
    public boolean equals(Object o) {
        return (o instanceof PDFBoolean) && value == ((PDFBoolean)o).value;
    }

    public String toString() {
        return value ? strings[1] : strings[0];
    }

    /**
     * A one-character input is XORed with 0x18 here and then again by decode(), so that character
     * gets two masks in a row.
     */
    private static char[] toChars(String v) {
        char[] c = v.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x18;
        }
        return c;
    }
    /**
     * Each char is XORed with a key chosen by its index modulo 5; for example index 6 gives 6 % 5
     * == 1 and so key 66. The result is interned, so equal texts share one instance.
     */
    private static String decode(char[] c) {
        for (int x = 0; x < c.length; x++) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 24;
                    break;
            }
            c[x] ^= (char)key;
        }
        return new String(c).intern();
    }
    static {
        trueBytes = stringToBytes(decode(toChars("")));
        falseBytes = stringToBytes(decode(toChars("")));
    }
    /**
     * toString() reads index 0 for false and index 1 for true.
     */
    private static String[] strings = {
    	/* 0 */ decode(toChars("")),
    	/* 1 */ decode(toChars("")),
    };

    static final PDFBoolean TRUE = new PDFBoolean(true);
    static final PDFBoolean FALSE = new PDFBoolean(false);
}
