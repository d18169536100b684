package org.galteza.pdf2;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The single-byte encoding of one font, given by glyph names: a table from
 * codes to glyph names, and a map between characters and glyph names that
 * turns those names into Unicode characters.
 */
class EncodingTables extends FontEncoding {

    /** The Adobe Glyph List, as a map from Character to glyph name */
    static final Map standardCharNames;
    static final Map standardGlyphMap;
    /** The glyph names of a font that has none of its own */
    static final Map DEFAULT_CHARMAP, DEFAULT_CHAR_NAMES;
    /** Characters to the glyph names of the ZapfDingbats font */
    static final Map altGlyphMap;

    /** Codes to glyph names of the standard encodings */
    static final String[] standardNames, winAnsiNames, macRomanNames, symbolNames, zapfDingbatsNames, pdfDocNames;
    static final String[] WINDOWS_GLYPH_NAMES, GLYPHS_PRIMARY, MAC_GLYPH_NAMES, GLYPHS_SECONDARY, SYMBOL_GLYPH_NAMES;

    // The ZapfDingbats glyph names are "a" and a number: these numbers, for codes 0x21..0xFE
    private static final int[] ZAPF_NUMBERS = {
        1, 2, 202, 3, 4, 5, 119, 118, 117, 11, 12, 13, 14, 15, 16,
        105, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 6, 7, 8,
        9, 10, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42,
        43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,
        59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
        203, 75, 204, 76, 77, 78, 79, 81, 82, 83, 84, 97, 98, 99, 100, 0,
        89, 90, 93, 94, 91, 92, 205, 85, 206, 86, 87, 88, 95, 96, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 101, 102, 103, 104, 106, 107, 108, 112, 111, 110, 109, 120, 121, 122, 123,
        124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 138, 139,
        140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155,
        156, 157, 158, 159, 160, 161, 163, 164, 196, 165, 192, 166, 167, 168, 169, 170,
        171, 172, 173, 162, 174, 175, 176, 177, 178, 179, 193, 180, 199, 181, 200, 182,
        0, 201, 183, 184, 197, 185, 194, 198, 186, 195, 187, 188, 189, 190, 191
    };

    static {
        HashMap agl = new HashMap();
        // A character may have several names; the first met wins, and HashMap iteration order is
        // not defined, so which name that is can vary.
        for (Iterator i = OpenTypeFontDescriptor.nameToCharMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry)i.next();
            if (!agl.containsKey(e.getValue())) {
                agl.put(e.getValue(), e.getKey());
            }
        }
        // All four names refer to one map, so a change through any of them is seen through the
        // others.
        standardCharNames = agl;
        standardGlyphMap = agl;
        DEFAULT_CHARMAP = agl;
        DEFAULT_CHAR_NAMES = agl;

        standardNames = names(TextEncoding.STANDARD, agl);
        winAnsiNames = names(TextEncoding.WINANSI, agl);
        macRomanNames = names(TextEncoding.MACROMAN, agl);
        symbolNames = names(TextEncoding.SYMBOL, agl);
        pdfDocNames = names(TextEncoding.PDFDOC, agl);
        // These arrays are the same objects, and EncodingTables and OpenTypeFontDescriptor compare
        // them by identity with ==.
        WINDOWS_GLYPH_NAMES = GLYPHS_PRIMARY = winAnsiNames;
        MAC_GLYPH_NAMES = GLYPHS_SECONDARY = macRomanNames;
        SYMBOL_GLYPH_NAMES = symbolNames;

        HashMap alt = new HashMap();
        zapfDingbatsNames = new String[256];
        // Code 0x20 takes the ordinary space name rather than an "a" number.
        zapfDingbatsNames[0x20] = (String)agl.get(new Character(' '));
        alt.put(new Character(' '), zapfDingbatsNames[0x20]);
        // ZAPF_NUMBERS[i] belongs to code 0x21+i and a zero leaves the code unnamed; for example
        // i=0 gives code 0x21 the name "a1".
        for (int i=0; i<ZAPF_NUMBERS.length; i++) {
            if (ZAPF_NUMBERS[i]!=0) {
                zapfDingbatsNames[0x21+i] = "a"+ZAPF_NUMBERS[i];
                // Keyed by the character TextEncoding.ZAPFDINGBATS gives for the code, not by the
                // code itself.
                alt.put(new Character(TextEncoding.ZAPFDINGBATS.getChar(0x21+i)), zapfDingbatsNames[0x21+i]);
            }
        }
        altGlyphMap = alt;
    }

    private static String[] names(TextEncoding enc, Map charToName) {
        String[] names = new String[256];
        for (int i=0; i<256; i++) {
            // Codes the encoding leaves at 0 stay null, and so does a character with no glyph name
            // in the map.
            if (enc.getChar(i)!=0) {
                names[i] = (String)charToName.get(new Character(enc.getChar(i)));
            }
        }
        return names;
    }

    private final Map nameToChar;
    private final String[] glyphNames;
    private final char[] chars = new char[256];
    private final boolean[] used = new boolean[256];
    private final HashMap codes = new HashMap();

    /**
     * @param charToGlyphName a map from Character to glyph name, or null for the Adobe Glyph List
     * @param glyphNames the glyph names of the codes 0..255
     */
    EncodingTables(Map charToGlyphName, String[] glyphNames) {
        // The identity check lets the shared table be used as it is instead of being inverted
        // again.
        if (charToGlyphName==null || charToGlyphName==standardCharNames) {
            nameToChar = OpenTypeFontDescriptor.nameToCharMap;
        } else {
            nameToChar = new HashMap();
            for (Iterator i = charToGlyphName.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                // When several characters share a name, the first one met in the map's iteration
                // order becomes its character.
                if (!nameToChar.containsKey(e.getValue())) {
                    nameToChar.put(e.getValue(), e.getKey());
                }
            }
        }
        // Cloned because setCode and applyOverrides write into it, and the standard arrays passed
        // in are shared.
        this.glyphNames = glyphNames.clone();
        // Going down from 255 makes the lowest code win in codes when two codes give the same
        // character, since each put replaces the one before.
        for (int i=255; i>=0; i--) {
            setCode(i, this.glyphNames[i]);
        }
        // Identity comparison: only the shared standard arrays get a wrapped encoding; an equal
        // copy gets an empty dictionary.
        if (glyphNames==winAnsiNames) {
            setWrapped(TextEncoding.WINANSI.getWrapped());
        } else if (glyphNames==macRomanNames) {
            setWrapped(TextEncoding.MACROMAN.getWrapped());
        } else {
            setWrapped(new PDFDictionary());
        }
    }

    private void setCode(int code, String name) {
        glyphNames[code] = name;
        // A name unknown to nameToChar gives 0, and 0 is never put in codes, so that code can't be
        // written by writeChar.
        chars[code] = name==null ? 0 : nameToChar(name);
        if (chars[code]!=0) {
            codes.put(new Character(chars[code]), new Integer(code));
        }
    }

    /**
     * Return the character for a glyph name of this font, or 0
     */
    char nameToChar(String name) {
        Character c = (Character)nameToChar.get(name);
        return c==null ? 0 : c.charValue();
    }

    /**
     * Return the table from codes to characters.
     * @param compact if true, only the codes written so far are filled in
     */
    char[] getCharacters(boolean compact) {
        // Not a copy: the caller gets the live array, which applyOverrides can still change.
        if (!compact) {
            return chars;
        }
        // The compact table leaves 0 at every code writeChar hasn't emitted yet.
        char[] ret = new char[256];
        for (int i=0; i<256; i++) {
            if (used[i]) {
                ret[i] = chars[i];
            }
        }
        return ret;
    }

    /**
     * Apply a Differences array: a code followed by the names of that code
     * and the ones after it, any number of times.
     */
    void applyOverrides(PDFArray differences) {
        if (differences==null) {
            return;
        }
        // Names before any number go to code 0.
        int code = 0;
        for (int i=0; i<differences.size(); i++) {
            PDFObject o = differences.get(i);
            if (o instanceof PDFNumber) {
                // A number moves the position and each following name takes the next code; for
                // example [32 /a /b] sets codes 32 and 33.
                code = ((PDFNumber)o).intValue();
            } else if (o instanceof PDFName && code>=0 && code<256) {
                // The old character's mapping is removed only if it points at this code, so
                // another code giving the same character keeps it.
                if (chars[code]!=0 && new Integer(code).equals(codes.get(new Character(chars[code])))) {
                    codes.remove(new Character(chars[code]));
                }
                setCode(code++, ((PDFName)o).getName());
            }
        }
    }

    boolean isMultiByte() {
        return false;
    }

    void writeChar(char c, OutputStream out) throws CharConversionException, IOException {
        // A character with no code throws CharConversionException carrying its hex value, and
        // nothing is written.
        Integer code = (Integer)codes.get(new Character(c));
        if (code==null) {
            throw new CharConversionException(Integer.toHexString(c));
        }
        // Marks the code as written so that getCharacters(true) reports it.
        used[code.intValue()] = true;
        out.write(code.intValue());
    }

    String decodeBytes(byte[] bytes, int offset, int len) {
        char[] out = new char[len];
        for (int i=0; i<len; i++) {
            // &0xFF turns the signed byte into a code 0..255; a code with no character decodes to
            // U+0000.
            out[i] = chars[bytes[offset+i]&0xFF];
        }
        return new String(out);
    }
}
