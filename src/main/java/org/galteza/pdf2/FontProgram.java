/*
 * Encodes and decodes text for a font named by a CMap, using no code mapping tables. The
 * superclass is built with a null stream, and the CMap name alone picks how chars become bytes.
 * Names matching the first two tests use two bytes per char, high byte first. Every other accepted
 * name selects a Java charset, used through OutputStreamWriter for output and the String
 * constructor for input.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

final class FontProgram extends FontCMap {

    /**
     * Null or strings[16] means raw two-byte output, and any other value is a Java charset name.
     * It is always null or one of the interned strings entries, so reference comparison is enough.
     */
    private final String charsetName;
    /**
     * The stream that the cached writer wraps. A new writer is made whenever writeChar receives a
     * different stream.
     */
    private OutputStream cachedStream;
    private OutputStreamWriter writer;

    FontProgram(String cmapName) {
        // A null stream leaves the inherited maps null, so this class uses only its own writeChar
        // and decodeBytes.
        super(null, cmapName);
        // The tests run in order and the first match wins, so the two substring checks take
        // priority over the later prefix checks. A name that matches none of them throws
        // IllegalArgumentException, with the name in its message.
        if (cmapName.indexOf(strings[19])>=0)
            charsetName=null;
        else if (cmapName.indexOf(strings[14])>=0)
            charsetName=strings[16];
        else if (cmapName.startsWith(strings[6]) || cmapName.startsWith(strings[23]))
            charsetName=strings[28];
        else if (cmapName.startsWith(strings[25]) || cmapName.startsWith(strings[12]))
            charsetName=strings[27];
        else if (cmapName.startsWith(strings[7]))
            charsetName=strings[21];
        else if (cmapName.startsWith(strings[26]))
            charsetName=strings[18];
        else if (cmapName.startsWith(strings[20]))
            charsetName=strings[3];
        else if (cmapName.startsWith(strings[1]) || cmapName.startsWith(strings[2]))
            charsetName=strings[8];
        else if (cmapName.startsWith(strings[9]) || cmapName.startsWith(strings[4]))
            charsetName=strings[0];
        else if (cmapName.startsWith(strings[10]))
            charsetName=strings[15];
        else if (cmapName.equals("") || cmapName.equals(""))
            charsetName=strings[13];
        else if (cmapName.startsWith(strings[5]))
            charsetName=strings[17];
        else if (cmapName.startsWith(strings[11]))
            charsetName=strings[22];
        else
            throw new IllegalArgumentException(strings[24]+cmapName+"");
    }

    boolean isRawUtf16() {
        // Identity comparison holds because the constructor assigns the interned strings[16]
        // itself.
        return charsetName==strings[16];
    }

    void writeChar(char c, OutputStream out) throws IOException {
        if (charsetName==null || charsetName==strings[16]) {
            out.write((c >> 8) & 0xff);
            out.write(c & 0xff);
        }
        else {
            // OutputStreamWriter's constructor throws UnsupportedEncodingException here if the
            // charset is not available.
            if (out != cachedStream) {
                writer = new OutputStreamWriter(out, charsetName);
                cachedStream = out;
            }
            writer.write(c);
            // Flushing after each char pushes its encoded bytes to out at once. This keeps them
            // from staying buffered in the writer when the caller next writes to out or switches
            // streams.
            writer.flush();
        }
    }

    String decodeBytes(byte[] bytes, int pos, int len) {
        String out;
        if (charsetName == null || charsetName == strings[16]) { // Two bytes per char, high byte first
            StringBuffer sb = new StringBuffer(len>>1);
            // Bytes are paired high first, so 30 42 gives U+3042. Each pair reads bytes[pos+i+1],
            // so len is taken as even.
            for (int i=0; i<len; i+=2)
                sb.append((char)(((bytes[pos+i]&0xFF)<<8)+(bytes[pos+i+1]&0xFF)));
            out = sb.toString();
        }
        else {
            try {
                out = new String(bytes, pos, len, charsetName);
            }
            catch(UnsupportedEncodingException e) {
                System.err.println(strings[29]+charsetName);
                out = "";
            }
        }
        return out;
    }

    private static char[] decryptChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length==1)
            charArray[0] ^= 0x15;
        return charArray;
    }

    private static String decryptString(char[] charArray) {
        for (int i=0, len=charArray.length; i<len; i++) {
            switch(i%5) {
                case 0: charArray[i] ^= 0x08; break;
                case 1: charArray[i] ^= 0x75; break;
                case 2: charArray[i] ^= 0x5C; break;
                case 3: charArray[i] ^= 0x45; break;
                case 4: charArray[i] ^= 0x15; break;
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
        /* 6 */ decryptString(decryptChars("")),
        /* 7 */ decryptString(decryptChars("")),
        /* 8 */ decryptString(decryptChars("")),
        /* 9 */ decryptString(decryptChars("")),
        /* 10 */ decryptString(decryptChars("")),
        /* 11 */ decryptString(decryptChars("")),
        /* 12 */ decryptString(decryptChars("")),
        /* 13 */ decryptString(decryptChars("")),
        /* 14 */ decryptString(decryptChars("")),
        /* 15 */ decryptString(decryptChars("")),
        /* 16 */ decryptString(decryptChars("")),
        /* 17 */ decryptString(decryptChars("")),
        /* 18 */ decryptString(decryptChars("")),
        /* 19 */ decryptString(decryptChars("")),
        /* 20 */ decryptString(decryptChars("")),
        /* 21 */ decryptString(decryptChars("")),
        /* 22 */ decryptString(decryptChars("")),
        /* 23 */ decryptString(decryptChars("")),
        /* 24 */ decryptString(decryptChars("")),
        /* 25 */ decryptString(decryptChars("")),
        /* 26 */ decryptString(decryptChars("")),
        /* 27 */ decryptString(decryptChars("")),
        /* 28 */ decryptString(decryptChars("")),
        /* 29 */ decryptString(decryptChars("")),
    };
}
