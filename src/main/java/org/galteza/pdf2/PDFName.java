/*
 * Represents a PDF name as an interned string, written with # escapes and parsed back by unescape.
 * equals matches either a String or another PDFName by characters, and hashCode is the string's
 * own hash. Several accessors and static helpers (getValue, stringValue, getBytes, writeName,
 * parse) forward to the same string or methods.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;

import org.galteza.util.ByteBuffer;

final class PDFName extends PDFObject implements Comparable {

    private String name;

    PDFName(String name) {
    	// Interning lets other classes compare names with == against interned constants.
    	this.name = name.intern();
    }

    void writeTo(CrossReferenceTable xref, OutputStream out, EncryptionHandler eh) throws IOException {
        writeEscaped(name,out);
    }

    static void writeEscaped(final String cname, OutputStream out) throws IOException {
        int len = cname.length();
        out.write('/');
        for (int i=0;i<len;i++) {
            char ch = cname.charAt(i);
            // Any char outside '!'..'~', plus each listed delimiter, '#' and '%', becomes '#' and
            // two hex digits. For example, a space becomes #20. Only bits 0 through 7 are written,
            // so a char above 0xff loses its high byte.
            if (ch<'!' || ch >'~' || ch == '#' || ch=='%' || ch=='(' || ch==')' || ch=='/' || ch=='<' || ch=='>' || ch=='[' || ch==']' || ch=='{' || ch=='}') {
                out.write('#');
                out.write(HEX_DIGITS[(ch&0xf0)>>4]);
                out.write(HEX_DIGITS[ch&0x0f]);
            } else {
                // Printable ASCII is written as a single byte.
                out.write(ch&0xff);
            }
        }
    }

    public int hashCode() {
        return name.hashCode();
    }

    public boolean equals(Object o) {
    	if (o instanceof String) {
    		return name.equals((String)o);
    	} else if (o instanceof PDFName) {
    		return name.equals(((PDFName)o).name);
    	}
        return false;
    }

    public int compareTo(Object o) {
        return compareTo((PDFName)o);
    }

    public int compareTo(PDFName o) {
        return name.compareTo(o.name);
    }

    String getName() {
      return name;
    }

    String getValue() { return name; }
    String stringValue() { return name; }
    String getBytes() { return name; }
    static void writeName(String n, OutputStream out) throws IOException { writeEscaped(n, out); }
    static String parse(String n) { return unescape(n); }

    static final String unescape(final String name) {
      int i;
      final int len = name.length();
      final StringBuffer b = new StringBuffer(len);
      // A leading '/' is skipped, and each #XY pair becomes one char. For example, "/A#20B" yields
      // "A B".
      for (i=(name.charAt(0)=='/')?1:0;i<len;i++) {
        char ch = name.charAt(i);
        if (ch == '#') {
          final char ch1 = (char)((PDFReader.hexDigitValue(name.charAt(++i)) << 4) +
                         PDFReader.hexDigitValue(name.charAt(++i)));
          ch = ch1;
        }
        b.append(ch);
      }
      // When nothing was dropped or decoded the input is returned as is; otherwise the result is a
      // new, uninterned string.
      return(b.length()==len) ? name : b.toString();
    }

    static final String unescapeBuffer(final ByteBuffer buffer) {
      int i;
      final int len = buffer.length();
      final StringBuffer b = new StringBuffer(len);
      for (i=(buffer.charAt(0)=='/')?1:0;i<len;i++) {
        char ch = buffer.charAt(i);
        if (ch == '#') {
          final char ch1 = (char)((PDFReader.hexDigitValue(buffer.charAt(++i)) << 4) +
                         PDFReader.hexDigitValue(buffer.charAt(++i)));
          ch = ch1;
        }
        b.append(ch);
      }
      // Unlike unescape, the result is interned, so names read from a buffer can be compared with
      // ==.
      return b.toString().intern();
    }
    
    public String toString() {
		return new StringBuffer().append("/").append(getName()).toString();
    }
}
