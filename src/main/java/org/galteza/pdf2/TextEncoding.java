/*
 * Builds fixed single-byte tables that map the codes 0..255 to Unicode characters for the standard
 * font encodings, PDFDocEncoding, raw bytes and ASCII, and the reverse map from character to code
 * that encoding needs. The static initializer derives most tables from one shared Latin base,
 * overwriting ranges with fill, and cloning the base wherever a table must not see later changes.
 * builtIn and named attach the PDF object an encoding is written as, a dictionary or a name.
 * writeChar encodes through the reverse map and fails on unknown characters, while decodeBytes
 * reads the table and never fails.
 */
package org.galteza.pdf2;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * A predefined single-byte encoding: a table from the codes 0..255 to
 * Unicode characters (0 where a code is undefined). Holds the standard
 * font encodings of the PDF specification (Appendix D) and the encodings
 * used for PDF strings.
 */
class TextEncoding extends FontEncoding {

    /**
     * Indexed by code; 0 marks an undefined code. The constructor keeps the array it is given, so
     * a caller must not change it after construction or it will disagree with codes.
     */
    private final char[] chars;
    /**
     * Reverse of chars, filled once by the constructor and used by canEncode and writeChar.
     */
    private final HashMap codes = new HashMap();

    // Codes 0x80..0xFF of the tables; the lower half is given per encoding
    private static final int[] STANDARD_HIGH = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0x00A1, 0x00A2, 0x00A3, 0x2044, 0x00A5, 0x0192, 0x00A7, 0x00A4, 0x0027, 0x201C, 0x00AB, 0x2039, 0x203A, 0xFB01, 0xFB02,
        0, 0x2013, 0x2020, 0x2021, 0x00B7, 0, 0x00B6, 0x2022, 0x201A, 0x201E, 0x201D, 0x00BB, 0x2026, 0x2030, 0, 0x00BF,
        0, 0x0060, 0x00B4, 0x02C6, 0x02DC, 0x00AF, 0x02D8, 0x02D9, 0x00A8, 0, 0x02DA, 0x00B8, 0, 0x02DD, 0x02DB, 0x02C7,
        0x2014, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0x00C6, 0, 0x00AA, 0, 0, 0, 0, 0x0141, 0x00D8, 0x0152, 0x00BA, 0, 0, 0, 0,
        0, 0x00E6, 0, 0, 0, 0x0131, 0, 0, 0x0142, 0x00F8, 0x0153, 0x00DF, 0, 0, 0, 0
    };
    /**
     * Only 32 entries, covering 0x80..0x9F; codes 0xA0..0xFF come from the Latin base.
     */
    private static final int[] WINANSI_HIGH = {
        0x20AC, 0, 0x201A, 0x0192, 0x201E, 0x2026, 0x2020, 0x2021, 0x02C6, 0x2030, 0x0160, 0x2039, 0x0152, 0, 0x017D, 0,
        0, 0x2018, 0x2019, 0x201C, 0x201D, 0x2022, 0x2013, 0x2014, 0x02DC, 0x2122, 0x0161, 0x203A, 0x0153, 0, 0x017E, 0x0178
    };
    /**
     * 128 entries, replacing the whole upper half 0x80..0xFF.
     */
    private static final int[] MACROMAN_HIGH = {
        0x00C4, 0x00C5, 0x00C7, 0x00C9, 0x00D1, 0x00D6, 0x00DC, 0x00E1, 0x00E0, 0x00E2, 0x00E4, 0x00E3, 0x00E5, 0x00E7, 0x00E9, 0x00E8,
        0x00EA, 0x00EB, 0x00ED, 0x00EC, 0x00EE, 0x00EF, 0x00F1, 0x00F3, 0x00F2, 0x00F4, 0x00F6, 0x00F5, 0x00FA, 0x00F9, 0x00FB, 0x00FC,
        0x2020, 0x00B0, 0x00A2, 0x00A3, 0x00A7, 0x2022, 0x00B6, 0x00DF, 0x00AE, 0x00A9, 0x2122, 0x00B4, 0x00A8, 0, 0x00C6, 0x00D8,
        0, 0x00B1, 0, 0, 0x00A5, 0x00B5, 0, 0, 0, 0, 0, 0x00AA, 0x00BA, 0, 0x00E6, 0x00F8,
        0x00BF, 0x00A1, 0x00AC, 0, 0x0192, 0, 0, 0x00AB, 0x00BB, 0x2026, 0x00A0, 0x00C0, 0x00C3, 0x00D5, 0x0152, 0x0153,
        0x2013, 0x2014, 0x201C, 0x201D, 0x2018, 0x2019, 0x00F7, 0, 0x00FF, 0x0178, 0x2044, 0x00A4, 0x2039, 0x203A, 0xFB01, 0xFB02,
        0x2021, 0x00B7, 0x201A, 0x201E, 0x2030, 0x00C2, 0x00CA, 0x00C1, 0x00CB, 0x00C8, 0x00CD, 0x00CE, 0x00CF, 0x00CC, 0x00D3, 0x00D4,
        0, 0x00D2, 0x00DA, 0x00DB, 0x00D9, 0x0131, 0x02C6, 0x02DC, 0x00AF, 0x02D8, 0x02D9, 0x02DA, 0x00B8, 0x02DD, 0x02DB, 0x02C7
    };
    // PDFDocEncoding: 0x18..0x1F and 0x80..0xA0
    private static final int[] PDFDOC_LOW = {
        0x02D8, 0x02C7, 0x02C6, 0x02D9, 0x02DD, 0x02DB, 0x02DA, 0x02DC
    };
    /**
     * 33 entries, covering 0x80..0xA0; its 0 entry leaves code 0x9F undefined.
     */
    private static final int[] PDFDOC_HIGH = {
        0x2022, 0x2020, 0x2021, 0x2026, 0x2014, 0x2013, 0x0192, 0x2044, 0x2039, 0x203A, 0x2212, 0x2030, 0x201E, 0x201C, 0x201D, 0x2018,
        0x2019, 0x201A, 0x2122, 0xFB01, 0xFB02, 0x0141, 0x0152, 0x0160, 0x0178, 0x017D, 0x0131, 0x0142, 0x0153, 0x0161, 0x017E, 0,
        0x20AC
    };
    // The built-in encoding of the Symbol font, codes 0x20..0xFF
    private static final int[] SYMBOL_TABLE = {
        0x0020, 0x0021, 0x2200, 0x0023, 0x2203, 0x0025, 0x0026, 0x220B, 0x0028, 0x0029, 0x2217, 0x002B, 0x002C, 0x2212, 0x002E, 0x002F,
        0x0030, 0x0031, 0x0032, 0x0033, 0x0034, 0x0035, 0x0036, 0x0037, 0x0038, 0x0039, 0x003A, 0x003B, 0x003C, 0x003D, 0x003E, 0x003F,
        0x2245, 0x0391, 0x0392, 0x03A7, 0x2206, 0x0395, 0x03A6, 0x0393, 0x0397, 0x0399, 0x03D1, 0x039A, 0x039B, 0x039C, 0x039D, 0x039F,
        0x03A0, 0x0398, 0x03A1, 0x03A3, 0x03A4, 0x03A5, 0x03C2, 0x2126, 0x039E, 0x03A8, 0x0396, 0x005B, 0x2234, 0x005D, 0x22A5, 0x005F,
        0xF8E5, 0x03B1, 0x03B2, 0x03C7, 0x03B4, 0x03B5, 0x03C6, 0x03B3, 0x03B7, 0x03B9, 0x03D5, 0x03BA, 0x03BB, 0x03BC, 0x03BD, 0x03BF,
        0x03C0, 0x03B8, 0x03C1, 0x03C3, 0x03C4, 0x03C5, 0x03D6, 0x03C9, 0x03BE, 0x03C8, 0x03B6, 0x007B, 0x007C, 0x007D, 0x223C, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0x20AC, 0x03D2, 0x2032, 0x2264, 0x2044, 0x221E, 0x0192, 0x2663, 0x2666, 0x2665, 0x2660, 0x2194, 0x2190, 0x2191, 0x2192, 0x2193,
        0x00B0, 0x00B1, 0x2033, 0x2265, 0x00D7, 0x221D, 0x2202, 0x2022, 0x00F7, 0x2260, 0x2261, 0x2248, 0x2026, 0xF8E6, 0xF8E7, 0x21B5,
        0x2135, 0x2111, 0x211C, 0x2118, 0x2297, 0x2295, 0x2205, 0x2229, 0x222A, 0x2283, 0x2287, 0x2284, 0x2282, 0x2286, 0x2208, 0x2209,
        0x2220, 0x2207, 0xF6DA, 0xF6D9, 0xF6DB, 0x220F, 0x221A, 0x22C5, 0x00AC, 0x2227, 0x2228, 0x21D4, 0x21D0, 0x21D1, 0x21D2, 0x21D3,
        0x25CA, 0x2329, 0xF8E8, 0xF8E9, 0xF8EA, 0x2211, 0xF8EB, 0xF8EC, 0xF8ED, 0xF8EE, 0xF8EF, 0xF8F0, 0xF8F1, 0xF8F2, 0xF8F3, 0xF8F4,
        0, 0x232A, 0x222B, 0x2320, 0xF8F5, 0x2321, 0xF8F6, 0xF8F7, 0xF8F8, 0xF8F9, 0xF8FA, 0xF8FB, 0xF8FC, 0xF8FD, 0xF8FE, 0
    };

    /** StandardEncoding, the built-in encoding of the Latin standard fonts */
    static final TextEncoding STANDARD;
    /** MacRomanEncoding */
    static final TextEncoding MACROMAN;
    /** WinAnsiEncoding */
    static final TextEncoding WINANSI;
    /** The font's own encoding, for the Latin standard fonts StandardEncoding */
    static final TextEncoding BUILTIN;
    /** The built-in encoding of the Symbol font */
    static final TextEncoding SYMBOL;
    /** The built-in encoding of the ZapfDingbats font */
    static final TextEncoding ZAPFDINGBATS;
    /** The first 256 Unicode characters, written as WinAnsiEncoding */
    static final TextEncoding UNICODE;
    /** PDFDocEncoding, used for text strings */
    static final TextEncoding PDFDOC;
    /** Raw bytes: code n is character n */
    static final TextEncoding BYTE_STRING;
    /** 7-bit ASCII */
    static final TextEncoding ASCII;
    /** Base encodings of a TrueType font read through its (3,1), its (1,0) or its (3,0) cmap */
    static final TextEncoding PRIMARY, SECONDARY, FALLBACK;

    /** Text strings: PDFDocEncoding where possible, else UTF-16BE */
    static final FontEncoding DEFAULT = new Utf16Encoding();
    /**
     * Every text-string constant is the same Utf16Encoding instance.
     */
    static final FontEncoding TEXT = DEFAULT, TEXT_STRING = DEFAULT, TEXTSTRING = DEFAULT, STRING = DEFAULT,
        FIELD_NAME = DEFAULT, KEY = DEFAULT, DATE = DEFAULT, FILENAME = DEFAULT;

    static {
        // Latin base: at this point only 0x20..0x7E map to themselves and every other code is 0.
        char[] latin = new char[256];
        for (int i=0x20; i<0x7F; i++) {
            latin[i] = (char)i;
        }
        // STANDARD and BUILTIN change two codes of the lower half, so they work on a clone of the
        // base.
        char[] t = latin.clone();
        t[0x27] = 0x2019;
        t[0x60] = 0x2018;
        // The base has no 0xA0..0xFF entries yet, so STANDARD's upper half comes only from
        // STANDARD_HIGH.
        STANDARD = builtIn(fill(t, 0x80, STANDARD_HIGH));
        // fill wrote into t itself, so BUILTIN is built from the same array as STANDARD, upper
        // half included.
        BUILTIN = builtIn(t);
        // Cloned before the base gains 0xA0..0xFF, though MACROMAN_HIGH overwrites that whole
        // range anyway.
        MACROMAN = named(fill(latin.clone(), 0x80, MACROMAN_HIGH), "MacRomanEncoding");
        // From here the base also maps 0xA0..0xFF to themselves; UNICODE, WINANSI and PDFDOC all
        // start from this.
        for (int i=0xA0; i<0x100; i++) {
            latin[i] = (char)i;
        }
        // UNICODE leaves 0x7F..0x9F undefined but is written under the same name as WINANSI.
        UNICODE = named(latin.clone(), "WinAnsiEncoding");
        // Overwrites 0x80..0x9F; zero entries in WINANSI_HIGH leave those codes undefined.
        t = fill(latin.clone(), 0x80, WINANSI_HIGH);
        WINANSI = named(t, "WinAnsiEncoding");
        // Chained fills: 8 codes from 0x18 and 33 codes from 0x80, then three control codes map to
        // themselves and code 0xAD is cleared.
        t = fill(fill(latin.clone(), 0x18, PDFDOC_LOW), 0x80, PDFDOC_HIGH);
        t[0x09] = 0x09;
        t[0x0A] = 0x0A;
        t[0x0D] = 0x0D;
        t[0xAD] = 0;
        // The plain constructor attaches no PDF object, unlike builtIn and named.
        PDFDOC = new TextEncoding(t);
        t = new char[256];
        for (int i=0; i<256; i++) {
            t[i] = (char)i;
        }
        // Code 0 maps to character 0, which counts as undefined, so it is left out of the reverse
        // map.
        BYTE_STRING = new TextEncoding(t);
        t = new char[256];
        for (int i=0; i<128; i++) {
            t[i] = (char)i;
        }
        ASCII = new TextEncoding(t);
        // SYMBOL_TABLE has 224 entries, filling 0x20 through 0xFF exactly.
        SYMBOL = builtIn(fill(new char[256], 0x20, SYMBOL_TABLE));
        ZAPFDINGBATS = builtIn(zapfDingbats());
        // A TrueType cmap choice maps onto one of the existing tables, not a new one.
        PRIMARY = WINANSI;
        SECONDARY = MACROMAN;
        FALLBACK = SYMBOL;
    }

    /**
     * Writes in place and returns the same array so calls can chain; a zero value makes its code
     * undefined, and from plus length past 256 throws ArrayIndexOutOfBoundsException.
     */
    private static char[] fill(char[] t, int from, int[] values) {
        for (int i=0; i<values.length; i++) {
            t[from+i] = (char)values[i];
        }
        return t;
    }

    // The ZapfDingbats codes follow the Unicode Dingbats block, except where
    // a glyph was already encoded elsewhere in Unicode
    private static char[] zapfDingbats() {
        // Every code left unset stays 0, such as 0x7F, 0x8E..0xA0, 0xF0 and 0xFF.
        char[] t = new char[256];
        t[0x20] = 0x20;
        // Base rule for 0x21..0x7E: code i gives 0x2700+i-0x20, e.g. 0x21 gives 0x2701; the fills
        // below then replace single codes.
        for (int i=0x21; i<0x7F; i++) {
            t[i] = (char)(0x2700+i-0x20);
        }
        fill(t, 0x25, new int[] {0x260E});
        fill(t, 0x2A, new int[] {0x261B, 0x261E});
        fill(t, 0x48, new int[] {0x2605});
        fill(t, 0x6C, new int[] {0x25CF});
        fill(t, 0x6E, new int[] {0x25A0});
        fill(t, 0x73, new int[] {0x25B2, 0x25BC, 0x25C6});
        fill(t, 0x77, new int[] {0x25D7});
        // 0x80..0x8D give 0x2768..0x2775.
        for (int i=0x80; i<0x8E; i++) {
            t[i] = (char)(0x2768+i-0x80);
        }
        // 0xA1..0xA7 give 0x2761..0x2767.
        for (int i=0xA1; i<0xA8; i++) {
            t[i] = (char)(0x2760+i-0xA0);
        }
        fill(t, 0xA8, new int[] {0x2663, 0x2666, 0x2665, 0x2660});
        // 0xAC..0xB5 give 0x2460..0x2469.
        for (int i=0xAC; i<0xB6; i++) {
            t[i] = (char)(0x2460+i-0xAC);
        }
        // 0xB6..0xD4 give 0x2776..0x2794.
        for (int i=0xB6; i<0xD5; i++) {
            t[i] = (char)(0x2776+i-0xB6);
        }
        fill(t, 0xD5, new int[] {0x2192, 0x2194, 0x2195});
        // 0xD8..0xEF give 0x2798..0x27AF; the next loop gives 0xF1..0xFE the values
        // 0x27B1..0x27BE.
        for (int i=0xD8; i<0xF0; i++) {
            t[i] = (char)(0x2798+i-0xD8);
        }
        for (int i=0xF1; i<0xFF; i++) {
            t[i] = (char)(0x27B1+i-0xF1);
        }
        return t;
    }

    // A font's own encoding: written as an encoding dictionary without a base encoding
    private static TextEncoding builtIn(char[] t) {
        // The empty dictionary is the PDF object this encoding is written as.
        TextEncoding e = new TextEncoding(t);
        e.setWrapped(new PDFDictionary());
        e.release();
        return e;
    }

    private static TextEncoding named(char[] t, String name) {
        // Written as the given name; UNICODE and WINANSI share one name.
        TextEncoding e = new TextEncoding(t);
        e.setWrapped(new PDFName(name));
        e.release();
        return e;
    }

    /**
     * The array needs at least 256 entries.
     */
    TextEncoding(char[] chars) {
        this.chars = chars;
        // Walking down from 255 means a later put overwrites an earlier one, so a character found
        // at two codes, say 0x41 and 0xC1, is encoded as the lower code 0x41.
        for (int i=255; i>=0; i--) {
            if (chars[i]!=0) {
                codes.put(new Character(chars[i]), new Integer(i));
            }
        }
    }

    /** Return the Unicode character for a code, or 0 if it is undefined */
    char getChar(int code) {
        // The mask folds any int into range, so a negative byte value -1 reads code 255 and 256
        // reads code 0.
        return chars[code&0xFF];
    }

    /** Return the table from codes to Unicode characters */
    char[] getEncodedChars() {
        // Returns the internal array itself, not a copy.
        return chars;
    }

    boolean canEncode(char c) {
        // Character 0 is never in the map, so it is never encodable.
        return codes.containsKey(new Character(c));
    }

    boolean isMultiByte() {
        return false;
    }

    void writeChar(char c, OutputStream out) throws CharConversionException, IOException {
        // Each character becomes exactly one byte.
        Integer code = (Integer)codes.get(new Character(c));
        if (code==null) {
            // The message is the character's value in hex.
            throw new CharConversionException(Integer.toHexString(c));
        }
        out.write(code.intValue());
    }

    /**
     * offset and len must lie within bytes, or indexing throws.
     */
    String decodeBytes(byte[] bytes, int offset, int len) {
        char[] out = new char[len];
        for (int i=0; i<len; i++) {
            int b = bytes[offset+i]&0xFF;
            // An undefined code falls back to its byte value, so decoding never fails: in ASCII,
            // byte 0xE9 decodes to character 0xE9.
            out[i] = chars[b]!=0 ? chars[b] : (char)b;
        }
        return new String(out);
    }
}
