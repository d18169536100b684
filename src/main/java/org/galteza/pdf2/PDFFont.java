package org.galteza.pdf2;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * A Font that can be placed in a PDF. Applications will normally use a subclass.
 * Measurements are returned either in font units or, for Strings, divided by 1000.
 */

public abstract class PDFFont extends PDFDictionary {

    static private final byte[] terminator;
    static {
        terminator = toBytes(charsToString(stringToChars("")));
    }

    private String baseName;
    
    PDFFont() {
        super(strings[25]);
        updateEncryptable();
    }

    /**
     * Return the left measurement of a String. This always returns 0.
     */
    public float getLeft(String str) {
      return 0;
    }
    
    float measure(char[] chrs,int pos,int len) {
        int w = 0;
        int prev = 0;
        for (int i=pos;i<pos+len;i++) {
          int c = chrs[i]; 
          if (c>=55296 && c<=56319) { // D800-DBFF (hi-surrogate)
            c = fromSurrogates(c, chrs[++i]);
          }
          if (!isIgnorable(c)) {
              c = normalizeChar(c);
              w += getRight(c);
              if (prev!=0) {
                  w += getKerning(prev,c);
              }
              prev = c;
          } else if (c==8204) { // zero-width non-joiner
              prev = c;
          }
        }
        return (float)w/1000;
    }

    /** Obtain the maximum top of a particular string in the font, checking each
     * character that is not ignorable.
     */
    public float getTop(String str) {
        int top = 0;
        int l = str.length();
        for (int i=0;i<l;i++) {
            int ch = str.charAt(i);
            if (ch>=55296 && ch<=56319) { // D800-DBFF (hi-surrogate)
                ch = fromSurrogates(ch, str.charAt(++i));
            }
            if (!isIgnorable(ch)) {
                int t = getTop(normalizeChar(ch));
                if (t>top) {
                    top = t;
                }
            }
        }
        return (float)top/1000;
    }

    /** Obtain the lowest bottom of a particular string in the font, checking each
     * character that is not ignorable. Values below the baseline are negative.
     * Any string with length 0 has a bottom of 10000 font units.
     */
    public float getBottom(String str) {
        int bottom = 0;
        int l = str.length();
        if (l==0) {
            bottom = 10000;
        }
        for (int i=0;i<l;i++) {
            int ch = str.charAt(i);
            if (ch>=55296 && ch<=56319) { // D800-DBFF (hi-surrogate)
                ch = fromSurrogates(ch, str.charAt(++i));
            }
            if (!isIgnorable(ch)) {
                int b = getBottom(normalizeChar(ch));
                if (b<bottom) {
                    bottom = b;
                }
            }
        }
        return (float)bottom / (float)1000;
    }

    /** Obtain the left measurement of a particular character in the font, in font units. */
    protected abstract int getLeft(int code);

    /** Obtain the right measurement of a particular character in the font, in font units. */
    protected abstract int getRight(int code);

    /** Obtain the top measurement of a particular character in the font, in font units. */
    protected abstract int getTop(int code); 

    /** Obtain the bottom measurement of a particular character in the font, in font units.
     * Values below the baseline are negative. */
    protected abstract int getBottom(int code);
    
    /** return true if this PDFFont has a glyph defined for the given Unicode character */
    public final boolean isDefined(char code) {
        return getRight(code)!=0;
    }
    
    /** return true if this PDFFont has a glyph defined for the given Unicode character */
    public boolean isDefined(int code) {
        return getRight(code)!=0;
    }
    
    /** return the width of a given character, which is the distance from its left
     * measurement to its right measurement */
    public final int getCharWidth(char code) {
        return getRight(code)-getLeft(code);
    }
    
    /** return the width of a given character, which is the distance from its left
     * measurement to its right measurement */
    public final int getCharWidth(int code) {
        return getRight(code)-getLeft(code);
    }

    /**
     * Obtain the advance of a particular String, including kerning.
     *
     * @param str The text to measure
     * @return the advance of the string in font units divided by 1000
     */
    public float getRight(String str) {
        char[] chrs = str.toCharArray();
        return measure(chrs,0,chrs.length);
    }

    
    /** Get the font ascender */
    public abstract float getAscender();

    /** Get the font descender */
    public abstract float getDescender();

    /** Get the default leading for the font */
    public abstract float getDefaultLeading();

    /** Get the underline thickness */
    public abstract float getUnderlineThickness();

    /** Get the underline position. */
    public abstract float getUnderlinePosition();

    /** Get the strikeout thickness */
    public abstract float getStrikeoutThickness();

    /** Get the strikeout position. */
    public abstract float getStrikeoutPosition();

    /** Get the point size of subscripted characters relative to normal characters */
    public abstract float getSubscriptSize();

    /** Get the position of superscripted characters */
    public abstract float getSuperscriptPosition();

    /** Get the position of subscripted characters */
    public abstract float getSubscriptPosition();

    FontEncoding getFontData() {
        return (FontEncoding)resolve(strings[20]);
    }
    
    void setFontData(FontEncoding fontData) {
        PDFObject o = putValue(strings[20], fontData);
        if (o!=null && getDocument()!=null) {
            getDocument().getRevisions().replaceObject(o, fontData);
        }
    }

    void setEncoding(FontEncoding fontData) { setFontData(fontData); }

    void setFontEncoding(FontEncoding fontData) { setFontData(fontData); }

    FontEncoding getFontEncoding() { return getFontData(); }

    /** Return the type of the font, the name of its Subtype */
    abstract String getTypeName();

    void prepare() {
        FontEncoding fontData = getFontData();
        CrossReferenceTable2 streamSource = fontData.getEncoding();
        if (streamSource!=null) {
            PDFStream stream = streamSource.toStream(getDocument());
            getDocument().getRevisions().replaceObject(putValue(strings[22], stream), stream);
        }
        
        if (this instanceof OpenTypeFont && !((OpenTypeFont)this).isCff() || this instanceof Type1Font) {
            char[] chrs = null; 
            if (fontData instanceof EncodingTables) {
                boolean compact = (this instanceof OpenTypeFont) && ((OpenTypeFont)this).isCompact();
                chrs = ((EncodingTables)fontData).getCharacters(compact); 
            } else {
                chrs = ((TextEncoding)fontData).getEncodedChars();
            }
            int first = 0;
            int last = 255;
            while (first<255 && chrs[first]==0) {
                first++;
            }
            while (last>first && chrs[last]==0) {
                last--;
            }
            putValue(strings[24], new PDFNumber(first));
            putValue(strings[23], new PDFNumber(last));
            PDFArray widths = new PDFArray(last-first+1);
            for (int i=first;i<=last;i++) {
                widths.add(new PDFNumber(getCharWidth(chrs[i])));
            }
            putValue(strings[21], widths);
        } 
        super.prepare();
    }

    final void writeKerned(char[] str,int offset,int length,float charSpacing,float wordSpacing,OutputStream out) throws IOException {
        FilterOutputStream escaped = PDFString.wrapStream(out);
        FontEncoding fontData = getFontData();
        StringBuffer buf = new StringBuffer(length);
        length += offset;
        if (!(fontData instanceof FontCMap)) {
            wordSpacing = 0;
        }
        int c = str[offset++];
        if (c>=55296 && c<=56319) { // D800-DBFF (hi-surrogate)
            c = fromSurrogates(c, str[offset++]);
        }
        c = normalizeChar(c);
        if (!isIgnorable(c)) {
            if (c>65535) {
	            c = toUtf16(c);
                buf.append((char)(0xffff&(c>>16)));
                buf.append((char)(c&0xffff));
            } else {
                buf.append((char)c);
            }
        }
        int prev = c;
        out.write('[');
        for (int i=offset;i<length;i++) {
            c = str[i];
            if (c>=55296 && c<=56319) { // D800-DBFF (hi-surrogate)
                c = fromSurrogates(c, str[++i]);
            }
            c = normalizeChar(c);
            if (!isIgnorable(c)) {
                if (!isDefined(c)) {
                    PDF.logMessage(strings[17], strings[19]+(char)c+strings[18]+Integer.toHexString(c)+"");
                    continue;
                }
                float delta = adjustedKerning(prev, c, wordSpacing, charSpacing);
                if (delta!=0) {
                    out.write('(');
                    fontData.writeBuffer(buf, escaped);
                    out.write(')');
                    try {
                        PDFNumber.writeInt((int)-delta,out);
                    } catch (IOException e) {
                    }
                    buf.setLength(0);
                }
                if (c>65535) {
		    		c = toUtf16(c);
                    buf.append((char)(0xffff&(c>>16)));
                    buf.append((char)(c&0xffff));
                } else {
                    buf.append((char)c);
                }
                prev = c;
            } else if (c==8204) { // zero-width non-joiner
                prev = c;
            }
        }
        out.write('(');
        fontData.writeBuffer(buf, escaped);
        out.write(terminator);
    }

    /**
     * Return true - vertical writing is not supported
     */
    public final boolean isHorizontal() {
        return true;
    }

    /**
     * Return true if this PDFFont is a monospaced font
     */
    public abstract boolean isMonospace();


    abstract PDFFont getBaseFont();

    /**
     * Return the base name of the font
     */
    public String getBaseName() {
        if (this.baseName==null) {
            this.baseName = getString(strings[16]).getName();
        }
        return this.baseName;
    }

    static final int normalizeChar(int c) {
        // Hyphen and Non-breaking Hyphen => Hyphen-Minus
        // Non-breaking Space => Space
        return (c==8209 || c==8208 ? 0x2D : c==160 ? 32 : c);
    }
    
    static final boolean isIgnorable(int c) {
        return (c==173 || c==65279 || (c>=8203 && c<=8207));
    }

    final float adjustedKerning(int prev, int c, float wordSpacing, float charSpacing) {
        return getKerning(prev, c)+charSpacing+(c==32?wordSpacing:0);
    }
    
    /** Obtain the kerning value between two consecutive Unicode characters in the font,
     * in font units.
     */
    public final int getKerning(char left, char right) 
    {
        return getKerning((int)left, (int)right);
    }
    
    /** Obtain the kerning value between two consecutive Unicode characters in the font,
     * in font units.
     */
    public abstract int getKerning(int left, int right);

    abstract boolean hasEmbeddedFlag();
    
    String getName() {
        return getBaseName();
    }

    /**
     * Apply ligature substitution to the characters, depending on which scripts they
     * contain. Line and paragraph separators are replaced with newlines.
     *
     * @param chars The characters of the String to be substituted.
     * @param pos The index of the first character in <code>chars</code> to be substituted.
     * @param len The number of characters to be substituted. Use <code>chars.length</code> to
     * substitute the entire array.
     * @param locale The locale of the text
     * @return the length of the array to use
     */
    public int ligaturize(char[] chars, int pos, int len, Locale locale) {
        boolean hasLatn = false, hasArmn = false, hasHebr = false, hasArab = false;
        for (int i=pos;i<pos+len;i++) {
            char c = chars[i];
            if (c=='\u2028' || c=='\u2029') {
                chars[i] = '\n';
            } else if (c<0x80) {
                hasLatn = true;
            } else if (c>=0x530 && c<0x590) {
                hasArmn = true;
            } else if (c>=0x590 && c<0x600) {
                hasHebr = true;
            } else if (c>=0x600 && c<0x700) {
                hasArab = true;
            }
        }
        if (!isMonospace() && hasLatn) {
            len = TextSubstitutions.applyLigatures(chars, pos, len, this, locale);
        }
        if (hasHebr) {
            len = HebrewLigatures.apply(chars, pos, len, this, locale);
        }
        if (hasArmn) {
            len = Substitutions.substitute(chars, pos, len, this, locale);
        }
        if (hasArab) {
            len = ArabicLigatures.apply(chars, pos, len, this, locale);
        }
        return len;
    }
    
    /**
     * Replace simple quotes ' and " with open and close quotes for the language of the
     * locale, where the font defines them.
     * @param chars The characters of the String to be substituted.
     * @param pos The index of the first character in <code>chars</code> to be substituted.
     * @param len The number of characters to be substituted. Use <code>chars.length</code> to
     * substitute the entire array.
     * @param locale The locale of the text
     * @return true if any changes were made
     */
    public boolean requote(char[] chars, int pos, int len, Locale locale) {
        int prev=-1,openDouble=34,closeDouble=34,openSingle=39,closeSingle=39;
        boolean mod = false;
        String lang = locale.getLanguage().intern();
        if (lang==strings[5] || lang==strings[2] || lang==strings[10] || lang==strings[14] || lang==strings[13] || lang==strings[6] || lang==strings[9]) {
            openDouble = 0x201c;
            closeDouble = 0x201d;
            openSingle = 0x2018;
            closeSingle = 0x2019;
        } else if (lang==strings[7] || lang==strings[1] || lang==strings[15]) {
            openDouble = 0x201e;
            closeDouble = 0x201c;
            openSingle = 0x201a;
            closeSingle = 0x2018;
        } else if (lang==strings[0] || lang==strings[4] || lang==strings[12] || lang==strings[8]) {
            openDouble = 0x201d;
            closeDouble = 0x201d;
            openSingle = 0x201a;
            closeSingle = 0x2019; 
        } else if (lang==strings[3] || lang==strings[11]) {
            openDouble = 0x201e;
            closeDouble = 0x201d;
            openSingle = 0x201a;
            closeSingle = 0x2019;
        }
        /* Don't apply Unicode quotes if the font doesn't actually define them. */
        if (!isDefined((char)openDouble) || !isDefined((char)closeDouble)) {
            openDouble = closeDouble = '"';
        }
        if (!isDefined((char)openSingle) || !isDefined((char)closeSingle)) {
            openSingle = closeSingle = '\'';
        }
        for (int i=0;i<len;i++) {
            if (chars[pos+i]=='"') {
                char prev2 = i==0 ? ' ' : chars[pos+i-1];
                if (prev2==' ' || Character.isWhitespace(prev2) || Character.getType(prev2)==Character.START_PUNCTUATION) { 
                    chars[pos+i] = (char)openDouble;
                    mod = true;
                } else {
                    char next2 = i==len-1 ? ' ' : chars[pos+i+1];
                    if (next2==' ' || Character.isWhitespace(next2)) {
                        chars[pos+i] = (char)closeDouble;
                        mod = true;
                    } else {
                        int nextType2 = Character.getType(next2);
                        if ((nextType2==Character.END_PUNCTUATION || nextType2==Character.OTHER_PUNCTUATION) && (next2!=closeDouble && next2!=openDouble && next2!='"')) {
                            // Put closing quotes in
                            chars[pos+i] = (char)closeDouble;
                            mod = true;
                        }
                    }
                }
            } else if (chars[pos+i]=='\'') {
                if (i>0 && i<len-1 && Character.isLetter(chars[pos+i-1]) && Character.isLetter(chars[pos+i+1])) {
                    chars[pos+i] = (char)0x2019; // Apostrophe between letters
                    mod = true;
                } else {
                    char prev2 = i==0 ? ' ' : chars[pos+i-1];
                    if (prev2==' ' || Character.isWhitespace(prev2) || Character.getType(prev2)==Character.START_PUNCTUATION) { 
                        chars[pos+i] = (char)openSingle;
                        mod = true;
                    } else {
                        char next2 = i==len-1 ? ' ' : chars[pos+i+1];
                        if (next2==' ' || Character.isWhitespace(next2)) {
                            chars[pos+i] = (char)closeSingle;
                            mod = true;
                        } else {
                            int nextType2 = Character.getType(next2);
                            if ((nextType2==Character.END_PUNCTUATION || nextType2==Character.OTHER_PUNCTUATION) && (next2!=closeSingle && next2!=openSingle && next2!='\'')) {
                                chars[pos+i] = (char)closeSingle;
                                mod = true;
                            }
                        }
                    }
                }
            }
        }
        return mod;
    }
    
    /**
     * Replace simple quotes with the appropriate open and close quotes for the
     * language of the given Locale.
     *
     * @param str the String to requote
     * @param locale the locale of the text
     * @return the requoted String
     */
    public String requote(String str, Locale locale) {
        char[] chrs = str.toCharArray();
        if (requote(chrs,0,chrs.length,locale)) {
            str = new String(chrs,0,chrs.length);
        }
        return str;
    }
    
    /**
     * return a String after ligatures have been substituted
     * @see #ligaturize(char[], int, int, Locale)
     */
    public String ligaturize(String str, Locale locale) {
        char[] chrs = str.toCharArray();
        return new String(chrs,0,ligaturize(chrs, 0, chrs.length,locale));
    }

    /**
     * Convert a UCS codepoint into a hi/lo surrogate pair in UTF16, with the high
     * surrogate in the upper 16 bits. Values from 0 to 0xFFFF are unchanged.
     */
    static final int toUtf16(int codepoint) {
        return (codepoint<0 || codepoint>=0x10000)? ((codepoint<<6)&0x7FF0000 | (codepoint&0x3FF)) - 675226624: codepoint; 
    }        

    /**
     * Convert a UCS hi/lo surrogate pair into a codepoint (0000-10FFFF) 
     */
    static final int fromSurrogates(int hi, int lo) {
        return (hi - 55232) << 10 | (lo & 0x3FF);
    }

    /**
     * Convert a value that is either a codepoint below 0x10000 or a hi/lo surrogate pair
     * with the high surrogate in the upper 16 bits into a codepoint.
     */
    static final int fromCodePoint(long codepoint) {
        int code = -1;
        if (codepoint<65536) {
            code = (int)codepoint;
        } else {
            code = fromSurrogates((int)((codepoint>>16)&0xFFFF), (int)(codepoint&0xFFFF));
        }
        return code;
    }

    static private String[] strings = {
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars(""))
    };

    private static char[] stringToChars(String str) {
        char[] chrs = str.toCharArray();
        if (chrs.length==1) {
            chrs[0] = (char)(chrs[0]^0x7b);
        }
        return chrs;
    }

    private static String charsToString(char[] chrs) {
        for (int i=0;i<chrs.length;i++) {
            chrs[i] = (char)(chrs[i]^(i%5==0?67:i%5==1?61:i%5==2?102:i%5==3?79:123));
        }
        return new String(chrs).intern();
    }

}
