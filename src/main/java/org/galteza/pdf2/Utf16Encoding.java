/*
 * Writes PDF text strings as single PDFDocEncoding bytes when every char allows it. Otherwise it
 * writes big-endian UTF-16 after an FE FF byte order mark, and it decodes by the same rule.
 * writeBuffer and writeEncoded both end in writeChars.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;

final class Utf16Encoding extends FontEncoding {

    void writeBuffer(StringBuffer buffer, OutputStream out) {
        writeEncoded(buffer.toString(), out);
    }

    void writeEncoded(String string, OutputStream out) {
        writeChars(string.toCharArray(), 0, string.length(), out);
    }

    // Writes single bytes if every char can be encoded that way,
    // otherwise big-endian UTF-16 after a byte order mark
    void writeChars(char chars[], int from, int len, OutputStream out) {
        // The whole range is checked before anything is written, so one call never mixes the two
        // forms.
        boolean pdfEncOnly = true;
        for (int i=from; i<from+len; i++) {
            if (!TextEncoding.PDFDOC.canEncode(chars[i])) { pdfEncOnly=false; break; }
        }
        try {
            if (pdfEncOnly) {
                for (int i=0; i<len; i++) {
                    TextEncoding.PDFDOC.writeChar(chars[from+i], out);
                }
            }
            else {
                out.write(0xFE);
                out.write(0xFF);
                for (int i=0; i<len; i++) {
                    out.write((chars[from+i] >> 8) & 0xff);
                    out.write(chars[from+i] & 0xff);
                }
            }
        }
        catch(IOException e) {}
    }

    void writeChar(char c, OutputStream out) {
        // Single chars are not supported here, so callers use writeChars, writeEncoded or
        // writeBuffer instead.
        throw new NoSuchMethodError();
    }

    String decodeBytes(byte[] bytes, int pos, int len) {
        // Only an even length starting with FE FF is read as UTF-16. For example, FE FF 00 41 has
        // len 4 and gives one char, 'A'. Anything else is decoded as PDFDocEncoding.
        if (len >= 2 && (len%2)==0 && bytes[pos]==(byte)0xFE && bytes[pos+1]==(byte)0xFF) {
            char chars[] = new char[(len>>1)-1];
            int index = 0;
            int end = pos+len;
            pos+=2;
            while (pos < end) {
                chars[index++] = (char)(((bytes[pos++]&0xFF)<<8)+(bytes[pos++]&0xFF));
            }
            return new String(chars, 0, chars.length);
        }
        else {
            return TextEncoding.PDFDOC.decodeBytes(bytes, pos, len);
        }
    }

    boolean isMultiByte() {
        return false;
    }
}
