/*
 * Maps Unicode chars to two-byte font codes and back through a pair of LongMaps. The maps are
 * either supplied directly or taken from a CrossReferenceTable2 built from a CMap stream.
 * writeChar translates a char, records the code-to-char pair in usedChars and writes the code high
 * byte first. decodeBytes reads big-endian byte pairs and maps them back. When the object is built
 * with a null stream, every map is null and chars pass through as their own 16-bit values.
 */
package org.galteza.pdf2;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;

import org.galteza.util.LongMap;
import org.galteza.util.SparseArray;

class FontCMap extends FontEncoding {

    private CrossReferenceTable2 cmapTable;
    /**
     * Holds the code-to-char pairs recorded by writeChar, so a caller can learn which codes were
     * actually emitted. It is null when the stream constructor is given null.
     */
    private final LongMap usedChars;
    private final LongMap charToCode;
    private final LongMap codeToChar;

    FontCMap(LongMap ucs2toCmap, LongMap cmapToUcs2, String cmapName) {
        setWrapped(new PDFName(cmapName));
        if (ucs2toCmap==null)
            throw new NullPointerException(strings[4]);
        if (cmapToUcs2==null)
            throw new NullPointerException(strings[5]);
        charToCode = ucs2toCmap;
        codeToChar = cmapToUcs2;
        usedChars = new SparseArray();
        cmapTable = new CrossReferenceTable2(cmapToUcs2);
    }

    FontCMap(PDFStream stream, String cmapName) {
        setWrapped(new PDFName(cmapName));
        if (stream!=null) {
            cmapTable = new CrossReferenceTable2(stream);
            codeToChar = cmapTable.getCodeToChar();
            charToCode = cmapTable.getCharToCode();
            usedChars = new SparseArray();
        }
        else {
            // With no stream, writeChar and decodeBytes skip the lookup and treat each char as its
            // own code.
            charToCode = codeToChar = null;
            usedChars = null;
        }
    }

    boolean isMultiByte() {
        return false;
    }

    void writeChar(char c, OutputStream out) throws IOException {
        int charCode = c;
        if (charToCode!=null) {
            // An unmapped char throws rather than emitting a wrong code, and the message carries
            // the char in hex.
            Integer pdfCode = (Integer)charToCode.get(c);
            if (pdfCode==null)
                throw new CharConversionException(strings[0]+Integer.toHexString(c));
            charCode = pdfCode.intValue();
            usedChars.put(charCode, new Character(c));
        }
        // The code is written big-endian, so 0x4E2D gives the bytes 4E then 2D. Only the low 16
        // bits are kept.
        out.write(((charCode >> 8) & 0xff));
        out.write((charCode & 0xff));
    }

    String decodeBytes(byte[] bytes, int pos, int length) {
        // Odd lengths are rejected because codes are read two bytes at a time.
        if ((length & 1) != 0)
            throw new IllegalArgumentException(strings[2]);
        StringBuffer buffer = new StringBuffer(length>>1);
        for (int i=0; i<length; i++) {
            // The inner i++ consumes the high byte and the loop's i++ consumes the low byte, so
            // bytes 01 2C form code 300.
            int code = ((bytes[pos+(i++)]&0xFF)<<8)+(bytes[pos+(i)]&0xFF);
            if (codeToChar != null) {
                Object obj = codeToChar.get(code);
                // An unmapped code is logged and decodes to U+0000 instead of failing. A String
                // mapping contributes only its first char, and any other value type leaves the raw
                // code unchanged.
                if (obj == null) {
                    PDF.logMessage(strings[1], strings[3]+Integer.toHexString(code));
                    code = 0;
                }
                else if (obj instanceof Character) {
                    code = ((Character)obj).charValue();
                }
                else if (obj instanceof String) {
                    code = ((String)obj).charAt(0);
                }
            }
            buffer.append((char)code);
        }
        return buffer.toString();
    }

    /*
     * @return the CrossReferenceTable2 built for this FontCMap, or null
     * if it was constructed without a CMap stream
     */
    CrossReferenceTable2 getEncoding() {
        return cmapTable;
    }

    LongMap getUsedChars() {
        return usedChars;
    }

    LongMap getCodeToChar() {
        return codeToChar;
    }

    private static char[] decryptChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length==1)
            charArray[0] ^= 0x7A;
        return charArray;
    }

    private static String decryptString(char[] charArray) {
        for (int i=0, len=charArray.length; i<len; i++) {
            switch(i % 5) {
                case 0: charArray[i] ^= 0x1C; break;
                case 1: charArray[i] ^= 0x2B; break;
                case 2: charArray[i] ^= 0x70; break;
                case 3: charArray[i] ^= 0x25; break;
                case 4: charArray[i] ^= 0x7A; break;
            }
        }
        return (new String(charArray)).intern();
    }

    private static String strings[] = {
        /* 0 */ decryptString(decryptChars("")),
        /* 1 */ decryptString(decryptChars("")),
        /* 2 */ decryptString(decryptChars("")),
        /* 3 */ decryptString(decryptChars("")),
        /* 4 */ decryptString(decryptChars("")),
        /* 5 */ decryptString(decryptChars("")),
    };
}
