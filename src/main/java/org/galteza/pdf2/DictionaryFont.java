/*
 * Builds a font from the entries of a PDF font dictionary that the constructor merges into this
 * object, and answers metric queries from a width table it fills. Both loadFont and createFont
 * start a fresh widths map and then branch on the subtype name. One branch reads code ranges
 * through a FontCMap; the others map single-byte codes through an encoding, or hand back a
 * standard, CJK or embedded font instead of this object. getRight reads the shared widths map and
 * falls back to defaultWidth, while the other metrics are fixed constants. Since widths is created
 * only in loadFont or createFont, one of them must run before getRight is called.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;

import org.galteza.util.LongMap;
import org.galteza.util.SparseArray;

/**
 * A PDFFont loaded from a PDF Font Dictionary.
 */
final class DictionaryFont extends PDFFont {
	
	/**
	 * Keyed by the char an encoding assigns to a code, or by the char a CMap maps a code to, with
	 * the advance width stored as a Short.
	 */
	private LongMap widths;
	/**
	 * Returned by getRight for any key with no entry in widths; it stays 0 unless loadType0 reads
	 * a value from the descendant dictionary.
	 */
	private int defaultWidth;

    /**
     * Key and name constants, decoded once at class load; because charsToString interns each one,
     * the code can test names with == against the names getName returns.
     */
    private static String[] strings = {
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars(""))
    };

    /* package */ DictionaryFont(PDFDictionary nativeDictionary) {
        // Copies the dictionary's entries into this font, so getString, getArray and hasKey below
        // read them directly.
        merge(nativeDictionary);
    }

    /**
     * Reads the widths and encoding from the dictionary and returns the
     * font to use for it.
     */
    PDFFont loadFont() {
        // A new map on each call, so a second load discards the widths of an earlier one.
        widths = new SparseArray();
        // The == test relies on both sides being interned: PDFName interns its name and
        // charsToString interns the constant.
        if (getString(strings[14]).getName() == strings[15]) {
            return loadType0();
        } else {
            return loadStandard();
        }
    }

    /**
     * A null entry gives STANDARD, as does an entry that is neither a name nor a dictionary. For a
     * dictionary, the name under strings[12] of the strings[2] dictionary is used instead. Two
     * names map to MACROMAN and WINANSI, and any other name throws.
     */
    private TextEncoding resolveEncoding(PDFObject enc) {
        if (enc != null) {
            if (enc instanceof PDFDictionary) {
                enc = getDictionary(strings[2]).getString(strings[12]);
            }
            if (enc instanceof PDFName) {
                // PDFName.equals accepts a String and compares characters, so interning does not
                // matter here.
                if (enc.equals(strings[11])) {
                    return TextEncoding.MACROMAN;
                } else if (enc.equals(strings[13])) {
                    return TextEncoding.WINANSI;
                } else {
                    throw new IllegalArgumentException(strings[10]+enc+strings[9]);
                }
            }
        }
        return TextEncoding.STANDARD;
    }

    private PDFFont loadStandard() {
        // A name that StandardFont recognises yields that font object; otherwise this dictionary
        // font is configured and returned itself.
        PDFFont font = StandardFont.forName(getString(strings[7]).getName());
        if (font == null) {
            font = this;
            TextEncoding encoding = resolveEncoding(resolve(strings[2]));

            font.setEncoding(encoding);
            // The table is filled only when a strings[8] array exists; without it every char falls
            // back to defaultWidth.
            if (hasKey(strings[8])) {
                PDFArray arr;
                // Without explicit bounds the range covers codes 0 through 255.
                int first = 0;
                int last = 255;
 
                defaultWidth = 0;
                if (hasKey(strings[6])) {
                    first = getNumber(strings[6]).intValue();
                }
                if (hasKey(strings[5])) {
                    last = getNumber(strings[5]).intValue();
                }

                arr = getArray(strings[8]);
                // Element i-first holds the width of code i. For example, with first 32, code 65
                // reads element 33 and is stored under the char the encoding gives code 65.
                for (int i = first; i <= last; i++) {
                    widths.put(encoding.getChar(i), new Short((short)(arr.number(i-first).intValue())));
                }
            }
        } else {
            // The last two standard fonts, Symbol and ZapfDingbats, have their
            // own encodings; the others use the encoding from the dictionary.
            font.merge(this);
            if (((StandardFont)font).getFontIndex() == 13) {
                font.setEncoding(TextEncoding.ZAPFDINGBATS);
            } else if (((StandardFont)font).getFontIndex() == 12) {
                font.setEncoding(TextEncoding.SYMBOL);
            } else {
                TextEncoding encoding = resolveEncoding(resolve(strings[2]));
                // resolveEncoding reports STANDARD when no usable name was found. That case
                // becomes BUILTIN, so the standard font keeps its own encoding.
                if (encoding==TextEncoding.STANDARD) {
                    encoding = TextEncoding.BUILTIN;
                }
                font.setEncoding(encoding);
            }
        }
        return font;
    }

    private PDFFont loadType0() {
        // Only the first entry of the descendant array is read.
        PDFDictionary descendants = getArray(strings[3]).dictionary(0);
        descendants.getDictionary(strings[1]);
        LongMap codeMap;
        PDFFont font;
        PDFArray arr;
        int n;

        // The FontCMap is built from the stream under strings[0] and the encoding name; it is both
        // this font's encoding and the source of the code-to-char map used for width keys.
        FontCMap cmap = new FontCMap(getStream(strings[0]), getString(strings[2]).getName());
        font = this;
        font.setEncoding(cmap);
        codeMap = cmap.getCodeToChar();

        arr = descendants.getArray("");
        // The descendant's strings[4] value gives the fallback width, or 0 when it is absent.
        defaultWidth = descendants.hasKey(strings[4])?descendants.getNumber(strings[4]).intValue():0;
        // Entries are either "first [w1 w2 ...]" or "first last width"
        for (n=0;n<arr.size();) {
            int i = arr.number(n++).intValue();
            // Array form: for example "5 [600 700]" gives code 5 width 600 and code 6 width 700.
            if (arr.get(n) instanceof PDFArray) {
                PDFArray w = arr.array(n++);
                for (int j=0;j<w.size();j++) {
                    int k = i+j;
                    // Without a code map the code itself is the key. With one, the mapped char is
                    // the key, and every unmapped code collapses onto key 0, so the last width
                    // written there wins.
                    if (codeMap != null) {
                        Character ch = (Character)codeMap.get(i+j);
                        k = ch==null?0:(int)ch.charValue();
                    }
                    // The cast to short keeps only the low 16 bits of the width.
                    widths.put(k, new Short((short)(w.number(j).intValue())));
                }
            } else {
                // Range form: for example "10 12 500" gives codes 10, 11 and 12 width 500 each.
                int last = arr.number(n++).intValue();
                int w = arr.number(n++).intValue();
                for (int j=i;j<=last;j++) {
                    int k = j;
                    if (codeMap != null) {
                        Character ch = (Character)codeMap.get(j);
                        k = ch==null?0:(int)ch.charValue();
                    }
                    widths.put(k, new Short((short)w));
                }
            }
        }

        return font;
    }

    /**
     * Creates the font described by the dictionary, using a built-in or
     * embedded font program where there is one.
     */
    PDFFont createFont() {
        PDFFont font = null;
        // Both names are interned, which is what lets the == tests below work.
        String basename = getString(strings[7]).getName();
        String subtype = getString(strings[14]).getName();

        widths = new SparseArray();
        if (subtype == strings[15]) {
            int style;
            // Each branch strips a fixed count of characters (5, 7 or 11), so changing a suffix
            // constant means changing its count as well. Style 1, 2 or 3 records which suffix
            // matched, and 0 means none did.
            if (basename.endsWith(strings[23])) {
                // Interned again so the shortened name still passes the == tests that follow.
                basename = basename.substring(0,basename.length()-5).intern();
                style = 1;
            } else if (basename.endsWith(strings[40])) {
                basename = basename.substring(0,basename.length()-7).intern();
                style = 2;
            } else if (basename.endsWith(strings[35])) {
                basename = basename.substring(0,basename.length()-11).intern();
                style = 3;
            } else {
                style = 0;
            }
            // Seven base names select a StandardCJKFont by index 0 through 6, combined with the
            // style found above.
            if (basename == strings[36]) {
                font = new StandardCJKFont(0,style);
            } else if (basename == strings[16]) {
                font = new StandardCJKFont(5,style);
            } else if (basename == strings[34]) {
                font = new StandardCJKFont(6,style);
            } else if (basename == strings[32]) {
                font = new StandardCJKFont(4,style);
            } else if (basename == strings[17]) {
                font = new StandardCJKFont(3,style);
            } else if (basename == strings[20]) {
                font = new StandardCJKFont(2,style);
            } else if (basename == strings[24]) {
                font = new StandardCJKFont(1,style);
            }

            if (font != null) {
                String encname = getString(strings[2]).getName();
                // On a CJK match the encoding is a FontProgram built from the encoding name, and
                // this dictionary's widths are not used.
                font.setEncoding(new FontProgram(encname));
                return font;
            } else {
                PDFArray arr = getArray(strings[3]);
                // More than one descendant is rejected.
                if (arr.size() > 1) {
                    throw new UnsupportedOperationException(strings[38]);
                }
                PDFDictionary descendants = arr.dictionary(0);

                // Only a descendant whose subtype matches strings[39] is handled. Its font program
                // stream, from the descriptor under strings[1], is parsed as an OpenTypeFont with
                // argument 2 and paired with a FontCMap built as in loadType0.
                if (descendants.getString(strings[14]).getName() == strings[39]) {
                    OpenTypeFont ot;
                    FontCMap cmap;
                    InputStream in = descendants.getDictionary(strings[1]).getStream(strings[25]).getInputStream();
                    try {
                        ot = new OpenTypeFont(in, 2);
                        in.close();
                    } catch (IOException e) {
                        // The IOException is rethrown unchecked, with its text appended to the
                        // message.
                        throw new RuntimeException(strings[18]+e);
                    }

                    cmap = new FontCMap(getStream(strings[0]), getString(strings[2]).getName());
                    ot.setEncoding(cmap);
                    return ot;
                }
            }
            // Reached when the descendant has any other subtype.
            throw new UnsupportedOperationException(strings[29]);
        } else if (subtype == strings[37]) {

            String encnames;
            // The default encoding name comes from the base name. strings[19] gives strings[41],
            // strings[30] keeps its own name, any other standard font gives strings[28], and
            // anything else is unsupported.
            if (basename == strings[19]) {
                encnames = strings[41];
            } else if (basename == strings[30]) {
                encnames = strings[30];
            } else if (StandardFont.forName(basename) != null) {
                encnames = strings[28];
            } else {
                throw new UnsupportedOperationException(strings[21]);
            }
            // An encoding name in the dictionary, or the strings[12] name inside an encoding
            // dictionary, replaces that default.
            if ((resolve(strings[2]) instanceof PDFName)) {
                encnames = getString(strings[2]).getName();
            } else if ((resolve(strings[2]) instanceof PDFDictionary) && getDictionary(strings[2]).hasKey(strings[12])) {
                encnames = getDictionary(strings[2]).getString(strings[12]).getName();
            }
            EncodingTables encoding;
            // Each accepted name pairs a glyph map with a names table; any other name throws.
            if (encnames == strings[41]) {
                encoding = new EncodingTables(EncodingTables.altGlyphMap, EncodingTables.zapfDingbatsNames);
            } else if (encnames == strings[30]) {
                encoding = new EncodingTables(EncodingTables.standardGlyphMap, EncodingTables.pdfDocNames);
            } else if (encnames == strings[28]) {
                encoding = new EncodingTables(EncodingTables.standardGlyphMap, EncodingTables.standardNames);
            } else if (encnames == strings[13]) {
                encoding = new EncodingTables(EncodingTables.standardGlyphMap, EncodingTables.winAnsiNames);
            } else if (encnames == strings[11]) {
                encoding = new EncodingTables(EncodingTables.standardGlyphMap, EncodingTables.macRomanNames);
            } else if (encnames == strings[27]) {
                encoding = new EncodingTables(EncodingTables.standardGlyphMap, EncodingTables.symbolNames);
            } else {
                throw new IllegalArgumentException(strings[31]+encnames);
            }
            // Overrides from the strings[22] array apply only when the encoding entry is a
            // dictionary, after the base table is chosen.
            if (resolve(strings[2]) instanceof PDFDictionary) {
                encoding.applyOverrides(getDictionary(strings[2]).getArray(strings[22]));
            }
            setEncoding(encoding);

            PDFArray w = null;
            if (hasKey(strings[8])) {
                int first = 0;
                int last = 255;
                if (hasKey(strings[6])) {
                    first = getNumber(strings[6]).intValue();
                }
                if (hasKey(strings[5])) {
                    last = getNumber(strings[5]).intValue();
                }

                w = getArray(strings[8]);
                // table[i] is the char for code i, and 0 marks a code with no char.
                char[] table = encoding.getCharacters(false);
                for (int i=0;i<256;i++) {
                    // Unassigned codes and codes outside first..last get no entry and fall back to
                    // defaultWidth. For example, with first 32, code 65 reads w element 33.
                    if (table[i] != (char)0 && (i >= first && i <= last)) {
                        widths.put(table[i], new Short((short)(w.number(i-first).intValue())));
                    }
                }
            } else {
                // Without a widths array, the standard font named by basename supplies the width
                // of each assigned char.
                StandardFont baseFont = StandardFont.forName(basename);
                char[] table = encoding.getCharacters(false);
                for (int i=0;i<256;i++) {
                    if (table[i] != (char)0) {
                        widths.put(table[i], new Short((short)(baseFont.getRight(table[i]))));
                    }
                }
            }
            return this;
        } else if (subtype == strings[33]) {
            // For this subtype the embedded program is parsed with argument 1. Its own encoding is
            // cast to EncodingTables and patched in place with the dictionary's overrides.
            InputStream in = getDictionary(strings[1]).getStream(strings[25]).getInputStream();
            OpenTypeFont ot;
            try {
                ot = new OpenTypeFont(in, 1);
                in.close();
                font = ot;
                EncodingTables encoding = (EncodingTables)font.getFontEncoding();
                if (resolve(strings[2]) instanceof PDFDictionary) {
                    encoding.applyOverrides(getDictionary(strings[2]).getArray(strings[22]));
                }
                return font;
            } catch (IOException e) {
                throw new RuntimeException(strings[18]+e);
            }
        }
        // Any other subtype throws, with the subtype name in the message.
        throw new UnsupportedOperationException(subtype+strings[26]);
    }

    @Override
	protected int getLeft(int ch) {
        return 0;
    }

    @Override
	protected int getRight(int ch) {
        // For example, an entry of 600 returns 600, and a char with no entry returns defaultWidth.
        Object o = widths.get(ch);
        if (o == null) {
            return defaultWidth;
        } else {
            int i = ((Short)o).shortValue();
            return i;
        }
    }

    @Override
	protected int getTop(int ch) {
        // Fixed values; with getBottom they match getAscender 0.8 and getDescender -0.2 scaled by
        // 1000.
        return 800;
    }

    @Override
	protected int getBottom(int ch) {
        return -200;
    }

    public float getDefaultLeading() {
        return 1.2f;
    }

    @Override
	public float getStrikeoutThickness() {
        return 0.05f;
    }

    @Override
	public float getStrikeoutPosition() {
        return 0.26f;
    }

    @Override
	public float getSubscriptSize() {
        return 0.7f;
    }

    @Override
	public float getSuperscriptPosition() {
        return 0.7f;
    }

    @Override
	public float getSubscriptPosition() {
        return -0.22f;
    }

    @Override
	public float getUnderlineThickness() {
        return 0.05f;
    }

    @Override
	public float getUnderlinePosition() {
        return -0.1f;
    }

    @Override
	public float getAscender() {
        return 0.8f;
    }

    @Override
	public float getDescender() {
        return -0.2f;
    }

    @Override
	public int getKerning(int ch1, int ch2) {
        return 0;
    }

    @Override
	public boolean isMonospace() {
        return false;
    }

    @Override
	String getName() {
        // The name comes from strings[42] when that key exists, else from strings[7].
        return getString(hasKey(strings[42])?strings[42]:strings[7]).getName();
    }

    @Override
	boolean hasEmbeddedFlag() {
        return false;
    }

	String getTypeName() {
		return getString(strings[14]).getName();
	}

    @Override
	PDFFont getBaseFont() {
        return this;
    }
    
    // Decoding of the string constants above
    private static char[] stringToChars(String str) {
    	// A one-character string has its char XORed with 0xd before charsToString runs.
    	char[] chars = str.toCharArray();
    	if (chars.length == 1) {
    		chars[0] ^= 0xd;
    	}
    	return chars;
    }
    
    private static String charsToString(char[] chars) {
		for (int i=0,length=chars.length;i<length;i++) {
			// Position i is XORed with key character i%5, so the key repeats every five chars, and
			// the result is interned so == comparisons hold.
			chars[i] ^= ("WbNY\r".charAt(i%5));
		}
		return new String(chars).intern();
    }
    
}
