/*
 * Maps character codes to characters, read from or written to a PDF stream. One constructor takes
 * a ready code-to-character map; the other tokenizes a copy of a stream, fills forward and inverse
 * maps from its pair and range sections, and keeps the stream itself. toStream turns the map into
 * stream text, merging runs of consecutive codes into ranges, and caches the result in stream.
 * lookupName reads a static name table that is loaded from a resource bundle once and shared by
 * all instances.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.galteza.util.ByteBuffer;
import org.galteza.util.ClosableBinaryHeap;
import org.galteza.util.LongMap;
import org.galteza.util.SeekableByteArrayOutputStream;
import org.galteza.util.SparseArray;

final class CrossReferenceTable2  {

    /**
     * Keys are codes and values are Character objects, though lookupChar also accepts a String and
     * uses its first char.
     */
    LongMap codeToChar;
    /**
     * Inverse of codeToChar; when several codes map to the same char, the last one put wins.
     */
    LongMap charToCode;
    /**
     * Selects four hex digits per code instead of two when writing.
     */
    boolean twoByte;
    /**
     * Cached serialized form; null until toStream builds it, unless the stream constructor set it.
     */
    private PDFStream stream;
    /**
     * Volatile so the double-checked lazy load in lookupName publishes a fully built table.
     */
    static volatile LongMap glyphNames;
    static Class resourceClass;

    /**
     * Sixteen strings built once at class load; members pick them by index as keywords, headers
     * and message prefixes.
     */
    private static String[] strings = new String[] {decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars("")),
        decryptString(decryptChars(""))};

    /**
     * Needs at least one key, because an empty map makes a.length-1 negative. Sorting puts the
     * largest code last, so twoByte is set when any code exceeds 255; charToCode stays null until
     * getCharToCode builds it.
     */
    CrossReferenceTable2(LongMap codeToChar) {
        this.codeToChar = codeToChar;
        long[] a = codeToChar.keyArray();
        Arrays.sort(a);
        twoByte = a[a.length-1] > 255;
        stream = null;
    }

    // Reads the mappings from a copy of the stream, then keeps and finishes the original
    CrossReferenceTable2(PDFStream ref) {
        PDFStream copy = (PDFStream)ref.duplicate();
        PushbackSource t;
        try {
            InputStream in = copy.openInputStream();
            t = new PushbackSource(in);
            in.close();
        }
        catch (IOException e) {
            throw new IllegalArgumentException(strings[12] + e);
        }
        ByteBuffer prev, token;
        prev = null;
        codeToChar = new SparseArray();
        charToCode = new SparseArray();
        try {
            token = t.nextToken();
            while (token!=null) {
                if (token.equals(strings[15])) {
                    parseHex(t.nextToken());
                    // Only the second token of this section counts: an upper bound above 255
                    // switches to two-byte codes, and the first token's value is dropped.
                    twoByte = parseHex(t.nextToken()) > 255;
                }
                else if (token.equals(strings[11])) {
                    // A section's entry count is the token read just before its keyword, which is
                    // why prev trails token through the loop.
                    int count = Integer.parseInt(prev.toString());
                    for (int i=0; i<count; i++) {
                        int code = parseHex(t.nextToken());
                        int ch = parseHex(t.nextToken());
                        codeToChar.put(code, new Character( (char)ch ));
                        charToCode.put(ch, new Integer(code));
                    }
                }
                else if (token.equals(strings[13])) {
                    int count = Integer.parseInt(prev.toString());
                    for (int i=0; i<count; i++) {
                        int myfrom = parseHex(t.nextToken());
                        int myto = parseHex(t.nextToken());
                        ByteBuffer next = t.nextToken();
                        // When the third token equals this literal, the tokens that follow up to
                        // the next equal one are a list of characters assigned to codes myfrom,
                        // myfrom+1 and so on.
                        if (next.equals("")) {
                            int code = myfrom;
                            ByteBuffer b = t.nextToken();
                            while(!b.equals("")) {
                                int ch = parseHex(b);
                                codeToChar.put(code, new Character( (char)ch ));
                                charToCode.put(ch, new Integer(code));
                                b = t.nextToken();
                                code++;
                            }
                        }
                        else {
                            int ch = parseHex(next);
                            // The range end is capped at 0xffff. For example, myfrom 0x20, myto
                            // 0x22 and ch 0x41 map 0x20, 0x21 and 0x22 to 'A', 'B' and 'C'.
                            int last = myfrom < 0 ? -1 : Math.min(myto, 0xffff);
                            for (int j=myfrom;j<=last;j++) {
                                codeToChar.put(j, new Character( (char)ch ));
                                charToCode.put(ch, new Integer(j));
                                ch++;
                            }
                        }
                    }
                }
                prev = token;
                token = t.nextToken();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(strings[14] + e.getMessage());
        }
        stream = ref ;
        stream.finish();
    }

    LongMap getCodeToChar() {
        return codeToChar;
    }

    /**
     * Builds the inverse lazily from codeToChar, in keyArray order, when the map-based constructor
     * left it null.
     */
    LongMap getCharToCode() {
        if (charToCode==null) {
            charToCode = new SparseArray();
            long[] codes = codeToChar.keyArray();
            for (int i=0; i<codes.length; i++) {
                charToCode.put(lookupChar(codes[i]), new Integer((int)codes[i]));
            }
        }
        return charToCode;
    }

    // Builds the stream from codeToChar, merging consecutive codes into ranges
    PDFStream toStream(PDF parent) {
        // The stream is built only once, so codeToChar changes made after the first call do not
        // show in the result.
        if (stream == null) {
            SeekableByteArrayOutputStream out = new SeekableByteArrayOutputStream();
            out.write(PDFObject.stringToBytes(strings[4]));
            writeHexCode(out, 0, twoByte);
            out.write((int)' ');
            writeHexCode(out, 0xffff, twoByte);
            out.write(PDFObject.stringToBytes(strings[7]));
            // Remembers where the range count goes; strings[3] holds that spot until the real
            // count is written over it at the end.
            int ofs = out.tell();
            out.write(PDFObject.stringToBytes(strings[3]));
            long[] codes = codeToChar.keyArray();
            Arrays.sort(codes);
            short merge[] = new short[codes.length];
            for (int i=0; i<codes.length; i++) {
                char ch = (char)codes[i];
                // merge[i] grows along a run, and merge[i-merge[i]] counts the extra members at
                // the run's start. With three consecutive codes, merge becomes {2,1,2} and code 0
                // starts a range of three. Both names must be one char long, consecutive, and
                // share the high byte, so a range never crosses a 256-code block.
                if (i>0 && lookupName(lookupChar(codes[i])).length()==1 && lookupName(lookupChar(codes[i-1])).length()==1 && lookupName(lookupChar(codes[i])).charAt(0)==lookupName(lookupChar(codes[i-1])).charAt(0)+1 && (codes[i]&0xff00)==(codes[i-1]&0xff00)) {
                    merge[i] = (short)(merge[i-1] + 1);
                    merge[i-merge[i]]++;
                }
            }
            int ranges = 0;
            ArrayList rest = new ArrayList();
            // A run start writes a single range line and skips its members. Other codes go into
            // rest for single-pair output, except those whose char is 0 (a missing entry), which
            // are dropped.
            for (int i=0; i<codes.length;) {
                if (merge[i] > 0) {
                    writeHexCode(out, (int)codes[i], twoByte);
                    out.write((int)' ');
                    writeHexCode(out, (int)codes[i+merge[i]], twoByte);
                    out.write((int)' ');
                    writeHexString(out, lookupName(lookupChar(codes[i])), true);
                    i += merge[i]+1;
                    ranges++;
                    out.write((int)'\n');
                }
                else if (lookupChar(codes[i]) > (char)0)
                    rest.add(new Integer((int)codes[i++]));
                else
                    i++;
            }
            out.write(PDFObject.stringToBytes(strings[8] + rest.size() + strings[6]));
            for (Iterator i=rest.iterator(); i.hasNext();) {
                int code = ((Integer)i.next()).intValue();
                writeHexCode(out, code, twoByte);
                out.write((int)' ');
                writeHexString(out, lookupName(lookupChar(code)), true);
                out.write((int)'\n');
            }
            out.write(PDFObject.stringToBytes(strings[5]));
            // Overwrite mode replaces the placeholder bytes at ofs instead of inserting, so the
            // text written before and after stays in place.
            out.seek(ofs);
            out.setOverwriteMode();
            out.write(PDFObject.stringToBytes(""+ranges));
            stream = new PDFStream();
            stream.setDocument(parent);
            try {
                out.writeTo(stream.getOutputStream());
            }
            catch (IOException e) {
                // A write failure into the new stream is turned into an Error, because toStream
                // declares no checked exception.
                throw new Error(strings[9]);
            }
            stream.finish();
        }
        return stream;
    }

    /**
     * Pads the hex form with strings[2], then keeps its last four or two characters, so codes
     * wider than that lose their high digits.
     */
    private static final void writeHexCode(SeekableByteArrayOutputStream out, int code, boolean twoByte) {
        out.write((int)'<');
        String s = strings[2]+Integer.toHexString(code);
        out.write(PDFObject.stringToBytes(s.substring( s.length() - (twoByte ? 4 : 2))));
        out.write((int)'>');
    }

    /**
     * Writes each char of s as fixed-width hex inside angle brackets; the callers here always pass
     * true, giving four digits per char.
     */
    private static final void writeHexString(SeekableByteArrayOutputStream out, String s, boolean twoByte) {
        out.write((int)'<');
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            String ss = strings[2]+Integer.toHexString(c);
            out.write(PDFObject.stringToBytes(ss.substring( ss.length() - (twoByte ? 4 : 2))));
        }
        out.write((int)'>');
    }

    /**
     * Skips a leading '<', stops at '>', and accepts either case, so "<00A1>" gives 161. Any other
     * character throws IllegalArgumentException.
     */
    private static final int parseHex(ByteBuffer t) {
        int code = 0;
        for (int i=t.charAt(0) == '<' ? 1 : 0; i<t.length(); i++) {
            int ch = t.charAt(i);
            if (ch=='>')
                break;
            else if (ch>='a' && ch <= 'f')
                ch = 10+ch - 'a';
            else if (ch>='A' && ch <= 'F')
                ch = 10+ch - 'A';
            else if (ch>='0' && ch <= '9')
                ch = ch - '0';
            else
                throw new IllegalArgumentException(strings[10]+ t + "");
            code = (code << 4) + ch;
        }
        return code;
    }

    /**
     * Returns 0 for a code with no entry, which toStream treats as unmapped.
     */
    private char lookupChar(long code) {
        Object obj =  codeToChar.get(code);
        if (obj==null)
            return 0;
        if (obj instanceof Character)
            return ((Character)obj).charValue();
        return ((String)obj).charAt(0);
    }

    /**
     * Falls back to the char itself as a one-char string when the table has no name, which lets
     * such chars still form ranges in toStream.
     */
    private String lookupName(char code) {
        if (glyphNames==null) {
            Class cls;
            if (resourceClass==null) {
                cls = CrossReferenceTable2.loadClass(strings[0]);                
                resourceClass=cls;
            }
            else {
                cls=resourceClass;
            }
            // The lock is the class loaded from strings[0], and the second null check means only
            // one thread fills the table.
            synchronized(cls) {
                if (glyphNames == null) {
                    ResourceBundle res = ResourceBundle.getBundle(strings[1]);
                    ClosableBinaryHeap names = new ClosableBinaryHeap();
                    Enumeration en = res.getKeys();
                    while(en.hasMoreElements()) {
                        String st = (String)en.nextElement();
                        String na = res.getString(st);
                        // Each bundle key is reduced to its first char; keys sharing a first char
                        // go through put on the same key.
                        names.put(st.charAt(0), na);
                    }
                    glyphNames = names.getClosedClone();
                }
            }
        }
        String st = (String)glyphNames.get(code);
        return (st==null) ? ""+code : st;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers do not need to handle a checked
     * exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new  NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * A one-character input has that char XORed with 51; longer or empty inputs are returned
     * unchanged.
     */
    private static char[] decryptChars(String in) {
        char[] c = in.toCharArray();
        if (c.length == 1)
            c[0] = (char)((int)c[0] ^ (int)51);
        return c;
    }

    /**
     * XORs each char with one of five fixed values chosen by its position mod 5, then interns the
     * result.
     */
    private static final String decryptString(char[] c) {
        for (int i=0,l=c.length; i<l; i++) {
            switch (i % 5) {
                case 0: c[i]=(char)(c[i] ^ 32);
                        break;
                case 1: c[i]=(char)(c[i] ^ 51);
                        break;
                case 2: c[i]=(char)(c[i] ^ 90);
                        break;
                case 3: c[i]=(char)(c[i] ^ 83);
                        break;
                default: c[i]=(char)(c[i] ^ 51);
                         break;
            }
        }
        return new String(c).intern();
    }
    
}
