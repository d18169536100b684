/*
 * Parses a TrueType or OpenType font held in a byte array and turns it into PDF font descriptor
 * entries plus an embeddable font stream. The constructor first maps each table tag to its
 * location, then readFontMetrics reads the metrics, names, character map, glyph names, widths,
 * bounds and kerning, in that order. The results are cached in fields and dictionary entries that
 * the metric getters read later. setEmbedded and setSubsetMode must be called before the first
 * getFontName or writeFontFile call, because the font name is computed once and stored in the
 * dictionary. writeFontFile then emits either one table's byte range for CFF-based fonts, the
 * whole file, or a copy in which unused glyph outlines are zeroed. Every raw read goes through
 * checkRange, so offsets outside the data raise IllegalArgumentException.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.galteza.util.ClosableBinaryHeap;
import org.galteza.util.LongMap;
import org.galteza.util.SeekableByteArrayOutputStream;
import org.galteza.util.SparseArray;

/**
 * A TrueType or OpenType font read from its raw bytes, which can be embedded
 * in full or as a subset of the glyphs that are actually used.
 */
final class OpenTypeFontDescriptor extends PDFDictionary {

    // Permanent variables
    private byte[] fontData;
    /**
     * embedded decides whether writeFontFile writes any stream and whether getFontName uses
     * postScriptName or familyName. cff is set in readFontMetrics when table strings[21] is
     * present; it forces subsetMode to zero in setSubsetMode and makes readFontMetrics use
     * defaultBounds instead of reading glyph headers.
     */
    private boolean embedded, cff;
    /**
     * Zero embeds the whole file, and any positive value makes isSubset true and routes
     * writeFontFile through writeSubsetFont. Only the value 2 also adds the random six-letter
     * prefix in getFontName.
     */
    private int subsetMode;
    /**
     * Maps a four-character tag string to int[]{offset, length} copied from the table directory.
     * tableOffset reads index 0, and the CFF branch of writeFontFile reads both entries to bound
     * the stream.
     */
    private HashMap tables;
    
    // Cached permanent things which would be expensive to recalculate
    private short[] glyphWidths;
    /**
     * One short[4] per glyph holding {xMin, yMin, xMax, yMax} scaled to 1000 units per em.
     * readFontMetrics allocates numGlyphs null slots and only readBounds fills them, so for CFF
     * fonts, or after readBounds returns early, they stay null. getAscent and getDescent then use
     * 800 and -200. The array length is also the glyph-count limit checked by readCmap and
     * glyphIndex.
     */
    private short[][] glyphBoxes;
    /**
     * Derived in readFontMetrics from bits 1 to 3 of the value at offset 8 of table strings[15];
     * writeFontFile only uses it to decide whether to log a message for embedded fonts.
     */
    private boolean standardEncoding;

    // Font properties
    private boolean bold, italic, fixedPitch, serif;
    /**
     * Selects four-byte entries versus two-byte entries that hold half the offset in
     * getLocaOffset. It must be set before readBounds and writeSubsetFont call that method.
     */
    private boolean longLocaFormat; // else shortLocaFormat
    /**
     * Keyed by (left glyph << 16) + right glyph, holding Integer adjustments already scaled to
     * 1000 units per em by readKerning; getKerning builds the same key.
     */
    private LongMap kerning;
    /**
     * Character code to Integer glyph index, filled by readCmap and then pruned by buildCharNames.
     * containsChar, glyphIndex and every per-character getter depend on its final contents.
     */
    private LongMap charToGlyph;
    /**
     * Holds the readCmap result: glyph index to a string that concatenates every character code
     * mapped to that glyph, in the order the subtable lists them.
     */
    private LongMap cmap;
    /**
     * These metrics are stored as fractions of the em (font units divided by units per em), unlike
     * the dictionary values and widths, which are scaled to 1000.
     */
    private float underlineThickness, underlinePosition, typoAscender, typoDescender;
    /**
     * leading is one plus a font value divided by units per em, so a font whose value is zero gets
     * a leading of exactly 1.0.
     */
    private float strikeoutSize, strikeoutPosition, leading;
    private float superscriptScale, superscriptOffset, subscriptOffset; // relative to size
    /**
     * Filled by readNames, which falls back from one to the other and finally to strings[42], so
     * neither is null once construction succeeds.
     */
    private String postScriptName, familyName;    
    /**
     * Maps Character to glyph name String as built by buildCharNames, or refers to the shared
     * EncodingTables.DEFAULT_CHAR_NAMES map when the version of table strings[11] is not handled.
     */
    private Map charToGlyphName;
    
    // Glyph names, if they're available
    private String[] glyphNames;
    /**
     * Indexed by the glyph name index stored in table strings[11]; buildCharNames treats indexes
     * below 258 as positions in this array, and its first three entries are null.
     */
    private static final String[] standardGlyphNames;
    /**
     * Maps a glyph name to the Character it stands for. It is package-visible, and buildCharNames
     * uses it to tell whether a font's custom glyph name claims a character other than those the
     * glyph is mapped to.
     */
    static final HashMap nameToCharMap;
        
    private static final char[][] substitutions=new char[][]{};

    /**
     * Every dictionary key, table tag and message fragment in this class is looked up by a fixed
     * index into this array. Inserting or removing an entry therefore shifts the meaning of every
     * later index. Each entry passes through toChars and then decode once, during class
     * initialization.
     */
    private static String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};
    
    /**
     * Construction order matters: the maps must exist before readFontMetrics writes into them, and
     * the table directory must be read before any table lookup. The flags value is a sum of the
     * PDF descriptor bits 1 for fixed pitch, 2 for serif, 4 for symbolic or 32 for non-symbolic,
     * and 64 for italic. For example, a proportional italic serif font read through a non-symbol
     * cmap gets 2+32+64 = 98. Malformed data surfaces as IllegalArgumentException from the
     * readers.
     */
    OpenTypeFontDescriptor(byte[] fontData) throws IllegalArgumentException {
        super(strings[32]);
        updateEncryptable();
        // readCmap puts into charToGlyph and readKerning puts into kerning, both from inside
        // readFontMetrics, so these two maps have to be created before it runs.
        charToGlyph=new SparseArray();
        kerning=new ClosableBinaryHeap();
        this.fontData=fontData;
        // Every table-relative read resolves its table name through the tables map, so the
        // directory must be read before readFontMetrics.
        readTableDirectory();
        readFontMetrics();
        // readFontMetrics sets strings[33] only when table strings[2] exists. Otherwise the top of
        // the glyph box of 'x' is used, which is 800 for CFF fonts because their glyph boxes stay
        // null.
        if (!hasKey(strings[33]) && containsChar('x')) {
            putValue(strings[33], new PDFNumber(getAscent('x')));
        }
        // Flags
        putValue(strings[31], new PDFNumber((isFixedPitch()?1:0)+(isSerif()?2:0)+(glyphNames==EncodingTables.SYMBOL_GLYPH_NAMES?4:32)+(isItalic()?64:0)));
    }
    
    /**
     * getFontName caches its result on first call, so the embedded flag must be set before that
     * call for the right name source and subset prefix to be used.
     */
    void setEmbedded(boolean embedded) { this.embedded=embedded; }
    boolean isCff() { return cff; }
    boolean isSubset() { return subsetMode > 0; }
    boolean isEmbedded() { return embedded; }
    
    /**
     * cff is known from construction, so this override applies whenever the method is called. For
     * CFF fonts any requested mode becomes 0 and isSubset stays false.
     */
    void setSubsetMode(int subsetMode) {
        if (isCff()) subsetMode=0; // disable subset for CFF fonts
        this.subsetMode=subsetMode;
    }
    
    /**
     * Return the "font name" to be written into the PDF file when this font is referenced.
     */
    String getFontName() {
        // The name is computed once and stored under strings[55]; later changes to embedded or
        // subsetMode do not alter it.
        if (!hasKey(strings[55])) {
            // Embedded fonts are named by postScriptName and non-embedded ones by familyName. Both
            // are non-null after readNames because of its fallbacks.
            String name=embedded ? postScriptName : familyName;
            // The six-letter prefix is added only when the font is embedded and subsetMode is
            // exactly 2, not for other positive modes.
            if (embedded && subsetMode==2) {
                char[] buf=new char[7];
                buf[6]='+';
                for (int i=0; i<6; i++) {
                    // Math.random() is below 1, so 65 plus under 26 truncates to 65..90, the ASCII
                    // capitals; a draw of 0.5 gives 65+13 = 78, the letter N.
                    buf[i]=(char)(65+Math.random()*26);
                }
                // The result is six capitals, a plus sign and the base name, for example QXTRMB+
                // followed by postScriptName.
                name=new String(buf)+name;
            }
            putValue(strings[55], new PDFName(name));
        }
        // The value is read back from the dictionary rather than from the local, so every call
        // returns the same random prefix chosen the first time.
        return getString(strings[55]).stringValue();
    }
    
    void writeFontFile(LongMap subsetChars, boolean forceNoEmbedding) {
        // Fixes the name, including any random prefix, before the stream is written, so the name
        // in the descriptor matches the embedded font for the whole document.
        getFontName();
        // The log call only reports; it changes nothing in the output.
        if (!standardEncoding && embedded) {
            PDF.logMessage(strings[26], strings[30]+getFontName()+strings[24]);
        }
        // When the font is not embedded nothing is written, and subsetChars and forceNoEmbedding
        // are ignored.
        if (embedded) {
            PDFStream dict=new PDFStream();
            if (cff) {
                // For CFF OpenType fonts we can just emit the CFF stream
                int[] loc=(int[])tables.get(strings[21]);
                dict.setDataRange(fontData, loc[0], loc[1]);
                // forceNoEmbedding only chooses which name value goes under strings[22] in the CFF
                // branch; the TrueType branch below never reads it.
                if (forceNoEmbedding) {
                    dict.getDictionary().put(strings[22], new PDFName(strings[29]));
                } else {
                    dict.getDictionary().put(strings[22], new PDFName(strings[25]));
                }
                // The recorded length is the table length from the directory, matching the byte
                // range handed to setDataRange.
                dict.getDictionary().put(strings[28], new PDFNumber(loc[1]));
                getDocument().getRevisions().replaceObject(putValue(strings[27], dict), dict);
            } else {
                int length;
                // With no subsetting the whole fontData array is embedded. That array includes any
                // glyph names buildCharNames rewrote in place.
                if (subsetMode==0) {
                    length=fontData.length;
                    dict.setData(fontData);
                } else {
                    // writeSubsetFont adds entries to the caller's subsetChars map (substitution
                    // partners and compound components) before it zeroes unused glyphs.
                    length=writeSubsetFont(dict, subsetChars);
                }
                // length is the number of bytes actually placed in the stream, either the full
                // file size or the subset size returned by writeSubsetFont.
                dict.getDictionary().put(strings[28], new PDFNumber(length));
                getDocument().getRevisions().replaceObject(putValue(strings[23], dict), dict);
            }
        }
    }

    /**
     * glyphWidths was sized from the glyph count in table strings[13], so this is that count, not
     * the number of mapped characters.
     */
    int getGlyphCount() { return glyphWidths.length; }
    int getGlyphWidth(int glyphNum) { return glyphWidths[glyphNum]; }

    /**
     * Returns the glyph's yMax in 1000 units. An unmapped character resolves to glyph 0, which
     * readBounds leaves as an all-zero box for TrueType fonts, giving 0. A null box (CFF fonts or
     * an early return in readBounds) gives 800.
     */
    int getAscent(char c) {
        short[] box=glyphBoxes[glyphIndex(c)];
        return box==null ? 800 : box[3];
    }
    
    /**
     * Mirrors getAscent with yMin: 0 for glyph 0 of a fully read TrueType font, and -200 when the
     * box is null.
     */
    int getDescent(char c) {
        short[] box=glyphBoxes[glyphIndex(c)];
        return box==null ? -200 : box[1];
    }

    /**
     * True only for codes that survived both readCmap and the pruning in buildCharNames; glyph 0
     * is never stored, so a code whose glyph is 0 is absent.
     */
    boolean containsChar(char c) { return charToGlyph.get(c)!=null; }
    
    /**
     * The width is in 1000 units per em. Unmapped characters fall back to glyph 0, whose width
     * readWidths forces to 0.
     */
    int getCharWidth(char c) { return glyphWidths[glyphIndex(c)]; }
    
    int getCharAdvance(char c) { return 0; }
    
    /**
     * The key packs both glyph indexes as in readKerning; glyphs 36 and 57 give 36*65536+57 =
     * 2359353. A pair with no entry, or involving an unmapped character (glyph 0), yields 0 unless
     * the font kerns glyph 0.
     */
    int getKerning(char c1, char c2) {
        Integer kern=(Integer)kerning.get((glyphIndex(c1)<<16)+glyphIndex(c2));
        return kern==null ? 0 : kern.intValue();
    }
    
    float getLeading() { return leading; }
    float getSubscriptOffset() { return subscriptOffset; }
    float getSuperscriptOffset() { return superscriptOffset; }
    float getSuperscriptScale() { return superscriptScale; }
    float getStrikeoutPosition() { return strikeoutPosition; }
    float getStrikeoutSize() { return strikeoutSize; }
    float getUnderlinePosition() { return underlinePosition; }
    float getUnderlineThickness() { return underlineThickness; }
    float getTypoAscender() { return typoAscender; }
    float getTypoDescender() { return typoDescender; }
    boolean isFixedPitch() { return fixedPitch; }
    boolean isItalic() { return italic; }
    boolean isSerif() { return serif; }
    Map getCharToGlyphName() { return charToGlyphName; }
    String[] getGlyphNames() { return glyphNames; }
    LongMap getCharToGlyph() { return charToGlyph; }
    LongMap getCmap() { return cmap; }
    
    /**
     * Returns 0 for unmapped characters and for any stored index that is negative or not below the
     * glyph count, so callers can index glyphWidths and glyphBoxes without their own check. Format
     * 0 and format 6 cmaps store glyph ids without comparing them to the glyph count, and this
     * check covers those ids.
     */
    int glyphIndex(char c) {
        Integer glyph=(Integer)charToGlyph.get(c);
        return (glyph==null || glyph.intValue()<0 || glyph.intValue()>=glyphBoxes.length) ? 0 : (int)glyph;
    }
    
    // Read the table directory and build the hashmap.
    private void readTableDirectory() {
        // Replaces any previous map, so the directory is rebuilt from fontData each time this
        // runs.
        tables=new HashMap();
        // Registers a zero-offset entry under the key that the header and directory reads below
        // pass as their table name, so those positions count from the start of the file.
        tables.put("", new int[] { 0, 0 } );
        readUInt32(fontData, "", 0);
        // The table count sits at offset 4 of the header, after the four-byte version.
        int numTables=readUInt16(fontData, "", 4);
        for (int i=0; i<numTables; i++) {
            // Directory entries are 16 bytes starting at offset 12: tag, checksum, offset, length.
            // For entry 2 the tag is at 44, the offset at 52 and the length at 56, which is what
            // i*16+4+16 and i*16+8+16 give.
            String tag=bytesToString(fontData, i*16+12, 4);
            int[] loc=new int[] { readUInt32(fontData, "", i*16+4+16), readUInt32(fontData, "", i*16+8+16) };
            // If a tag appears twice, the later entry replaces the earlier one in the HashMap.
            tables.put(tag,loc);
        }
    }
    
    /**
     * A result of -1 marks an absent table; callers that treat a table as optional compare against
     * -1 or test for a positive offset before reading it.
     */
    private int tableOffset(String name) { 
        int[] data = (int[])tables.get(name);
        return data==null ? -1 : data[0];
    }
    
    // Read four or two bytes, resp, as an int or an unsigned short from the
    // table 'name', at position pos within it.
    private int readUInt32(byte[] ttf, String name, int pos) {
        // The position is the table offset plus pos. The result is a Java int, so a value with the
        // top bit set comes back negative; bytes 00 01 00 00 give 65536.
        int n=checkRange(ttf, pos+tableOffset(name), 4);
        return ((ttf[n]&0xff)<<24)+((ttf[n+1]&0xff)<<16)+((ttf[n+2]&0xff)<<8)+(ttf[n+3]&0xff);
    }
    
    private int readUInt16(byte[] ttf, String name, int pos) {
        int n=checkRange(ttf, pos+tableOffset(name), 2);
        // The result is always 0..65535 because each byte is masked to 0..255 before shifting.
        return ((ttf[n]&0xff)<<8)+(ttf[n+1]&0xff);
    }
    
    private int readUInt8(byte[] ttf, String name, int pos) {
        // Unlike readInt16, no sign extension: the byte comes back as 0..255.
        return ttf[checkRange(ttf, tableOffset(name)+pos, 1)]&0xff;
    }
        
    private String readString(byte[] ttf, String name, int pos, int count) {
        // Checks that all count bytes fit before converting them, so a length running past the end
        // of the data throws rather than returning a short string.
        return bytesToString(ttf, checkRange(ttf, tableOffset(name)+pos, count), count);
    }

    // Ensure that count bytes starting at offset n lie within the font data
    private int checkRange(byte[] ttf, int n, int count) {
        // The test is written as n > length-count rather than n+count > length so that a large n
        // cannot overflow. With 100 bytes, n=96 and count=4 passes (bytes 96..99), while n=97
        // throws.
        if (n<0 || count<0 || n>ttf.length-count) {
            throw new IllegalArgumentException("Font data truncated or corrupt at offset "+n);
        }
        return n;
    }
        
    private int readInt16(byte[] ttf, String name, int pos) {
        int n=checkRange(ttf, pos+tableOffset(name), 2);
        int val=((ttf[n]&0xff)<<8)+(ttf[n+1]&0xff);
        // Sign-extends a 16-bit value: 0xFF38 is 65336 unsigned, bit 15 is set, and OR-ing the top
        // 16 bits gives -200.
        if ((val&0x8000)!=0) {
            val|=0xffff0000;
        }
        return val;
    }
        
    // See docs for table 'loca', as opposed to table 'glyf'. This function returns the
    // offset of the actual data for glyph n.
    private int getLocaOffset(int n) {
        // In the short format each two-byte entry holds half the offset: an entry of 0x0123 (291)
        // means byte 582. In the long format entry n sits at n*4 and is used as read.
        return longLocaFormat ? readUInt32(fontData, strings[12], n*4) : readUInt16(fontData, strings[12], n*2)*2;
    }
        
    private void readFontMetrics() throws IllegalArgumentException {
        // The presence of table strings[21] alone marks the font as CFF-based, which later
        // disables subsetting and glyph-box reading.
        cff=tableOffset(strings[21]) !=-1;
        // Every metric below is divided by this value; if it is zero, the integer division on the
        // next dictionary line throws ArithmeticException rather than IllegalArgumentException.
        int upem=readUInt16(fontData, strings[9], 18); // units per em
        int llx=readInt16(fontData, strings[6], 4);
        int lly=readInt16(fontData, strings[6], 6);
        int urx=readInt16(fontData, strings[11], 4);
        // Integer division truncates toward zero, so llx = -200 with 2048 units per em gives
        // -200000/2048 = -97, not -98.
        putValue(strings[38], new PDFNumber(llx*1000/upem));
        putValue(strings[34], new PDFNumber(lly*1000/upem));
        putValue(strings[36], new PDFNumber(urx));
        putValue(strings[41], new PDFNumber(0));
        // For example, 1638 font units at 2048 units per em give 0.8.
        typoAscender=(float)readUInt16(fontData, strings[15], 68)/(float)upem;
        typoDescender=(float)readInt16(fontData, strings[15], 70)/(float)upem;
        // A value of 410 at 2048 units per em gives 410/2048+1 ≈ 1.2.
        leading=(float)readUInt16(fontData, strings[15], 72)/(float)upem+1f;
        superscriptScale=(float)readInt16(fontData, strings[15], 20)/(float)upem;
        // A zero value from table strings[15] is treated as absent, and the two int16 values at
        // offsets 4 and 6 of table strings[6] are used instead.
        if (typoAscender==0) typoAscender=(float)readInt16(fontData, strings[6], 4)/(float)upem;
        if (typoDescender==0) typoDescender=(float)readInt16(fontData, strings[6], 6)/(float)upem;
        // The zero check comes before the two divisions below; without it a zero scale would make
        // both offsets infinite or NaN.
        if (superscriptScale==0) superscriptScale=0.5f;
        // Offsets are divided by the scale so they are relative to the scaled glyph size. A value
        // of 1331 gives scale 0.65, and an offset value of 977 gives 977/2048/0.65 ≈ 0.73.
        superscriptOffset=(float)readInt16(fontData, strings[15], 24)/(float)upem/superscriptScale;
        // Dividing by -upem flips the sign, so a stored 293 becomes 293/-2048/0.65 ≈ -0.22, a
        // downward shift.
        subscriptOffset=(float)readInt16(fontData, strings[15], 16)/(float)-upem/superscriptScale;
        // A zero result is replaced by a default, which also catches fonts that store zero at
        // these positions.
        if (superscriptOffset==0) superscriptOffset=0.5f;
        if (subscriptOffset==0) subscriptOffset=-0.1f;
        // These values are fractions of the em like the typo metrics, not the 1000-unit scale used
        // in the dictionary.
        underlinePosition=(float)readInt16(fontData, strings[11], 8)/(float)upem;
        underlineThickness=(float)readInt16(fontData, strings[11], 10)/(float)upem;
        strikeoutSize=(float)readInt16(fontData, strings[15], 26)/(float)upem;
        strikeoutPosition=(float)readInt16(fontData, strings[15], 28)/(float)upem;

        // Bit 0 of the int16 at offset 44 of table strings[9] sets bold and bit 1 sets italic;
        // italic feeds the flags value in the constructor.
        bold=(readInt16(fontData, strings[9], 44)&1) !=0;
        italic=(readInt16(fontData, strings[9], 44)&2) !=0;
        // Any nonzero 32-bit value counts as fixed pitch.
        fixedPitch=readUInt32(fontData, strings[11], 12) !=0;
        // Only byte values above 1 count as serif, so 0 and 1 both leave serif false.
        serif=readUInt8(fontData, strings[15], 33)>1;
        // Only the value 1 selects four-byte offsets; every other value falls back to the short
        // format.
        longLocaFormat=readUInt16(fontData, strings[9], 50)==1; // else shortLocaFormat (index to location is offset / 2)
        // Bits 1 to 3 of the value are compared with 2: a value of 0 or 8 leaves standardEncoding
        // true, while 2 or 3 makes it false.
        standardEncoding=(readInt16(fontData, strings[15], 8)&0xe)!=2;
        // Table strings[2] is optional. When present it supplies strings[33] and strings[37]; when
        // absent, strings[37] copies the value already stored under strings[38] and strings[33] is
        // left to the constructor's fallback.
        if (tableOffset(strings[2])>0) {
            putValue(strings[33], new PDFNumber(readUInt16(fontData, strings[2], 8)*1000/upem));
            putValue(strings[37], new PDFNumber(readUInt16(fontData, strings[2], 14)*1000/upem));
        } else {
            putValue(strings[37], resolve(strings[38]));
        }
        int numGlyphs=readUInt16(fontData, strings[13], 4);
        // Must be allocated before readCmap, which rejects format 4 glyph ids not below this
        // length, and before glyphIndex is used by readWidths.
        glyphBoxes=new short[numGlyphs][];
        
        // readNames runs during construction, before setEmbedded can be called.
        readNames(fontData);
        // Subtables are tried in a fixed order: platform 3 encoding 1, then platform 1 encoding 0,
        // then platform 3 encoding 0. The first one found decides the glyph name table, and only
        // the last one makes the font count as symbolic in the flags.
        cmap=readCmap(fontData, 3, 1);
        if (cmap!=null) {
            glyphNames=EncodingTables.WINDOWS_GLYPH_NAMES;
        } else {
            cmap=readCmap(fontData, 1, 0);
            if (cmap!=null) {
                glyphNames=EncodingTables.MAC_GLYPH_NAMES;
            } else {
                cmap=readCmap(fontData, 3, 0);
                // A font with none of the three subtables cannot be used and is rejected with
                // message strings[40].
                if (cmap==null) {
                    throw new IllegalArgumentException(strings[40]);
                } else {
                    glyphNames=EncodingTables.SYMBOL_GLYPH_NAMES;
                }
            }
        }
        // Must run after readCmap and before readWidths. It may remove characters from charToGlyph
        // and rewrite glyph names inside fontData, and readWidths looks up glyphs through the
        // pruned map.
        charToGlyphName=buildCharNames(fontData, cmap);
        glyphWidths=new short[numGlyphs];
        readWidths(fontData, upem, glyphWidths);
        // TrueType fonts get bounds from every glyph header, which also fills glyphBoxes. CFF
        // fonts get a fixed box and keep null boxes.
        if (!cff) {
            putValue(strings[39], readBounds(fontData, upem));
        } else {
            putValue(strings[39], defaultBounds(fontData, upem));
        }
        // The kerning table is optional; without it the map stays empty and getKerning returns 0
        // for every pair.
        if (tableOffset(strings[35])>0) {
            readKerning(fontData, upem, kerning);
        }
        // The map filled during reading is replaced by the result of getClosedClone, and all later
        // getKerning lookups use that replacement.
        kerning=((ClosableBinaryHeap)kerning).getClosedClone();
    }

    private LongMap readCmap(byte[] ttf, int plat, int enc) throws IllegalArgumentException {
        int i;
        LongMap codeToName = null;

        // The encoding record count sits at offset 2. Records are 8 bytes from offset 4: platform
        // id, encoding id, and a 32-bit subtable offset relative to the table start.
        int numtabcm=readUInt16(ttf, strings[1], 2);
        for (i=0; i<numtabcm; i++) {
            int pid=readUInt16(ttf, strings[1], 4+i*8);
            int pentry=readUInt16(ttf, strings[1], 6+i*8);
            int offs=readUInt32(ttf, strings[1], 8+i*8);
            // Only the first record matching both ids is parsed, because of the break at the end
            // of the loop body. If none matches, charToGlyph is untouched and null is returned.
            if (pid!=plat || pentry!=enc) {
                continue;
            }
            // codeToName gathers, per glyph index, every character code mapped to it;
            // buildCharNames later walks it to assign names to characters.
            codeToName=new SparseArray();
            int format=readUInt16(ttf, strings[1], offs);
            // In format 0 each of the 256 byte codes has one glyph byte. Code 0 is skipped, and
            // glyph 0 means unmapped, so it is not stored.
            if (format==0) { // Type 0 - byte encoding table
                for (int code=1; code<256; code++) {
                    // A 16-bit read one byte early, masked with 0xff, keeps only its low byte,
                    // which is the byte at offs+6+code; for code 65 that is offs+71.
                    int namenum=readUInt16(ttf, strings[1], offs+6-1+code)&0xff;
                    if (namenum==0) continue;
                    charToGlyph.put(code, new Integer(namenum));
                    String key=(String)codeToName.get(namenum);
                    // Several codes can share one glyph; the string grows by one char per code, so
                    // codes 0x41 and 0xC0 on glyph 36 leave a two-char entry for 36.
                    if (key==null) key="";
                    codeToName.put(namenum, key+(char)code);
                }
            } else if (format==4) { // Type 4 - segment mapping to delta values
                // The header stores twice the segment count at offset 6, hence the halving.
                int segCount=readUInt16(ttf, strings[1], offs+6)/2;
                int len=readUInt16(ttf, strings[1], offs+2);
                int[] endCode=new int[segCount];
                int[] startCode=new int[segCount];
                int[] idDelta=new int[segCount]; // mod 65536
                int[] idRangeOffset=new int[segCount]; // divide by 2, subtract seg and id, and add i to calculate index into glyphIdArray
                // Four arrays of segCount entries follow the 14-byte header, with two padding
                // bytes after endCode. For segCount 4 they start at 14, 24, 32 and 40, and the
                // glyph id array starts at 48.
                for (int j=0; j<segCount; j++) {
                    endCode[j]=readUInt16(ttf, strings[1], offs+14+j*2);
                    startCode[j]=readUInt16(ttf, strings[1], offs+2+14+segCount*2+j*2);
                    idDelta[j]=readUInt16(ttf, strings[1], offs+2+14+segCount*4+j*2);
                    idRangeOffset[j]=readUInt16(ttf, strings[1], offs+2+14+segCount*6+j*2);
                }
                // The glyph id array fills whatever the declared length leaves after the 16 bytes
                // and the four segment arrays: len 100 with 4 segments gives (100-32-16)/2 = 26
                // entries. A short len is clamped to 0.
                int[] glyphIdArray=new int[Math.max(0, (len-(segCount*8)-16)/2)]; // 16 is length of header, 8 is size of each element of the seg arrays above
                for (int j=0; j<glyphIdArray.length; j++) {
                    glyphIdArray[j]=readUInt16(ttf, strings[1], offs+16+segCount*8+j*2);
                }
                for (int j=0; j<endCode.length; j++) {
                    // Codes run from startCode to endCode inclusive but stop at 0xFFFE, so code
                    // 0xFFFF is never mapped. A segment whose start is above its end contributes
                    // nothing.
                    for (int k=startCode[j]; k<=Math.min(0xfffe, endCode[j]); k++) {
                        int namenum;
                        if (idRangeOffset[j] !=0) {
                            try {
                                // The index is idRangeOffset/2 + (code - start) - (segCount - j),
                                // which is the entry addressed relative to the idRangeOffset slot
                                // itself. With segCount 4, j=1, idRangeOffset 8, start 0x20 and
                                // code 0x22, that is 4+2-3 = 3.
                                namenum=glyphIdArray[idRangeOffset[j]/2+k-startCode[j]-segCount+j];
                            } catch (ArrayIndexOutOfBoundsException e) {
                                // Any index outside the array, negative or too large, becomes
                                // IllegalArgumentException carrying the code, segment and its
                                // fields.
                                throw new IllegalArgumentException(strings[54]+Integer.toHexString(k)+strings[49]+j+strings[52]+startCode[j]+strings[51]+endCode[j]+strings[50]+idRangeOffset[j]+strings[48]+idDelta[j]);
                            }
                        } else {
                            // With no range offset the glyph is the code plus idDelta.
                            namenum=k;
                        }
                        if (namenum != 0) {
                            // idDelta is stored unsigned, so a delta of -29 reads as 65507; code
                            // 65 gives (65+65507) % 65536 = 36. A zero from the glyph id array
                            // stays zero, meaning unmapped.
                            namenum=(namenum+idDelta[j])%65536; // idDelta arithmetic is modulo 65536
                        }
                        // This check relies on glyphBoxes already being sized to the glyph count;
                        // any id at or beyond it rejects the whole font.
                        if (namenum>=glyphBoxes.length) {
                            throw new IllegalArgumentException(strings[46]+Integer.toHexString(k)+strings[45]+namenum+strings[44]+j+strings[52]+startCode[j]+strings[51]+endCode[j]+strings[50]+idRangeOffset[j]+strings[48]+idDelta[j]);
                        }
                        // Glyph 0 is never recorded, so codes that map to it count as absent.
                        if (namenum != 0) {
                            charToGlyph.put(k, new Integer(namenum));
                            String key=(String)codeToName.get(namenum);
                            if (key==null) key="";
                            codeToName.put(namenum, key+(char)k);
                        }
                    }
                }
            } else if (format==6) { // Type 6 - easy type of single segmented
                // Format 6 has its length at offset 2, the first code at 6, the entry count at 8
                // and the entries from offset 10.
                int len   =readUInt16(ttf, strings[1], offs+2);
                int fc    =readUInt16(ttf, strings[1], offs+6);
                int numEnt=readUInt16(ttf, strings[1], offs+8);
                for (int k=0; k<numEnt; k++) {
                    // Each entry must lie inside the declared length: with len 20, entries k=0..4
                    // pass (10+2*4+2 = 20) and k=5 throws.
                    if (10+2*k+2 > len) {
                        throw new IllegalArgumentException(strings[47]+fc+""+k+strings[43]+len);
                    }
                    int namenum=readUInt16(ttf, strings[1], offs+10+k*2);
                    if (namenum==0) continue;
                    charToGlyph.put(k+fc,new Integer(namenum));
                    String key=(String)codeToName.get(namenum);
                    if (key==null) key="";
                    codeToName.put(namenum,key+(char)(k+fc));
                }
            } else {
                // Only formats 0, 4 and 6 are handled; a matching record in any other format
                // aborts construction.
                throw new IllegalArgumentException(strings[53]+format);
            }
            // Stops after the first matching record whatever its format, so a later record with
            // the same ids is never read.
            break;
        }
        // Null means no record matched; the caller then tries the next platform and encoding pair.
        return codeToName;
    }

    private Map buildCharNames(byte[] otf, LongMap codeToName) throws IllegalArgumentException {
        HashMap charToName=new HashMap();
        // The 32-bit version is read as a signed major part times 1000 plus the unsigned minor
        // part. 0x00010000 gives 1000, 0x00020000 gives 2000, and 0x00028000 gives 2000+32768 =
        // 34768.
        int version=readInt16(fontData, strings[11], 0)*1000+readUInt16(fontData, strings[11], 2); // 4 bytes, signed.
        // Each glyph index below the standard table's length takes the name at the same position;
        // glyphs beyond the table get no name.
        if (version == 1000) {
            for (int i=0; i<standardGlyphNames.length; i++) {
                String cids=(String)codeToName.get(i);
                if (cids != null) {
                    for (int j=0; j<cids.length(); j++) {
                        charToName.put(new Character(cids.charAt(j)), standardGlyphNames[i]);
                    }
                }
            }
        } else if (version==2000) {
            // The glyph count and the array of per-glyph name indexes start at offsets 32 and 34
            // of table strings[11].
            int numGlyphs=readUInt16(fontData, strings[11], 32);
            int custGlyphCount=0;
            for (int i=0; i<numGlyphs; i++) {
                int glyphNameIndex=readUInt16(fontData, strings[11], 34+i*2);
                // custGlyphCount ends as the largest name index, not a count of names.
                if (glyphNameIndex>custGlyphCount) {
                    custGlyphCount=glyphNameIndex;
                }
            }
            String[] customGlyphNames=new String[custGlyphCount];
            int[] customGlyphNamePos=new int[custGlyphCount];
            // The length-prefixed custom names follow the two-byte index array directly.
            int p=34+numGlyphs*2;
            // Custom names start at index 258, so a largest index of 260 means 260-257 = 3 names
            // are read, into slots 0..2.
            for (int i=0; i<custGlyphCount-257; i++) {
                // Each name is one length byte followed by that many bytes, and p then advances
                // past both.
                customGlyphNames[i]=readString(fontData, strings[11], p+1, readUInt8(fontData, strings[11], p));
                // Records the absolute position of the name's first character in fontData so that
                // the name can be overwritten in place further down.
                customGlyphNamePos[i]=p+1+tableOffset(strings[11]);
                p+=readUInt8(fontData, strings[11], p)+1;
            }
            for (int i=0; i<numGlyphs; i++) {
                int glyphNameIndex=readUInt16(fontData, strings[11], 34+i*2);
                // Indexes below 258 name a standard glyph; higher ones index the custom names at
                // index-258.
                String name=glyphNameIndex < 258 ? standardGlyphNames[glyphNameIndex] : customGlyphNames[glyphNameIndex-258];
                String cids=(String)codeToName.get(i);
                if (cids != null) {
                    boolean unique=false;
                    Character ch=(Character)nameToCharMap.get(name);
                    // Only custom names with more than one character that also appear in
                    // nameToCharMap are checked against the glyph's own characters.
                    if (glyphNameIndex>=258 && ch!=null && name.length()>1) {
                        char lead=ch.charValue();
                        // The name is kept when at least one character mapped to this glyph is the
                        // one the name stands for.
                        for (int j=0; !unique && j<cids.length(); j++) {
                            unique=cids.charAt(j)==lead;
                        }
                        if (!unique) {
                            // The glyph name stands for a character this glyph isn't mapped to,
                            // so replace it in the font data with a random unused name.
                            byte[] buf;
                            String str;
                            boolean found;
                            // Draws same-length names until one is neither a known glyph name nor
                            // an existing custom name of this font.
                            do {
                                buf=new byte[name.length()];
                                for (int j=0; j<buf.length; j++) {
                                    // Math.round of random*25 gives 0..25, so each byte is 65..90,
                                    // an ASCII capital.
                                    buf[j]=(byte)(65+Math.round(Math.random()*25));
                                }
                                str=bytesToString(buf);
                                found=nameToCharMap.containsKey(str);
                                for (int j=0; !found && j<customGlyphNames.length; j++) {
                                    if (str.equals(customGlyphNames[j])) {
                                        found=true;
                                    }
                                }
                            } while (found);
                            name=str;
                            // The new name has the same length as the old, so the table's size and
                            // layout stay unchanged. Because fontData is the array passed to the
                            // constructor, the caller's bytes change as well, and any embedded
                            // copy carries the new name.
                            System.arraycopy(buf, 0, fontData, customGlyphNamePos[glyphNameIndex-258], buf.length);
                        }
                    }
                    // Every character mapped to the glyph gets the same name, whether it was kept
                    // or replaced.
                    for (int j=0; j<cids.length(); j++) {
                        charToName.put(new Character(cids.charAt(j)), name);
                    }
                }
            }
        } else if (version == 2000+0x8000) { // 2.5 is 0x00028000
            // This branch takes the glyph count from table strings[13], not from table
            // strings[11].
            int numGlyphs=readUInt16(fontData, strings[13], 4);
            for (int i=0; i<numGlyphs; i++) {
                // Each glyph has one byte at offset 34+i read as a signed offset; glyph 10 with
                // byte 0xFE gives offset -2 and standard name index 8.
                byte offs=(byte)readUInt8(fontData, strings[11], 34+i);
                String cids=(String)codeToName.get(i);
                if (cids != null) {
                    for (int j=0; j<cids.length(); j++) {
                        try {
                            charToName.put(new Character(cids.charAt(j)), standardGlyphNames[i+offs]);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // A sum outside the standard table becomes IllegalArgumentException
                            // naming the offset and the glyph.
                            throw new IllegalArgumentException(strings[18]+offs+strings[20]+i);
                        }
                    }
                }
            }
        } else {
            // Other versions return the shared default map, and charToGlyph is not pruned.
            return EncodingTables.DEFAULT_CHAR_NAMES;
        }
        // Pruning runs only when the two maps differ in size. Each character in charToGlyph whose
        // name lookup gives null is logged and removed, so later lookups treat it as unmapped.
        if (charToName.size() != charToGlyph.size()) {
            // Drop characters that ended up without a glyph name
            long[] charcodes=charToGlyph.keyArray();
            for (int i=0; i<charcodes.length; i++) {
                char c=(char)charcodes[i];
                charToGlyph.get(c);
                if (charToName.get(new Character(c))==null) {
                    PDF.logMessage(strings[19], strings[16]+Integer.toHexString(c)+strings[17]);
                    charToGlyph.remove(c);
                }
            }
        }
        return charToName;
    }

    private void readNames(byte[] ttf) {
        // The record count is at offset 2 and the string storage offset at 4; records of 12 bytes
        // start at 6, and each string is located at the storage offset plus its own offset.
        int count=readUInt16(fontData, strings[5], 2);
        int strOffset=readUInt16(fontData, strings[5], 4);
        familyName=null;
        postScriptName=null;
        for (int i=0; i<count; i++) {
            int platformId=readUInt16(fontData, strings[5], 6+i*12);
            int specificId=readUInt16(fontData, strings[5], 8+i*12); // encoding
            int languageId=readUInt16(fontData, strings[5], 10+i*12);
            int nameId=readUInt16(fontData, strings[5], 12+i*12);
            int stringLength=readUInt16(fontData, strings[5], 14+i*12);
            int stringOffset=readUInt16(fontData, strings[5], 16+i*12);
            String name=readString(fontData, strings[5], strOffset+stringOffset, stringLength);
            int keepFlags=embedded ? 4 : 6;
            // Only platform 1 encoding 0 language 0 records, and platform 3 encoding 1 records
            // whose language low byte is 0x09, are considered; all others are skipped.
            if (!((platformId==1 && specificId==0 && languageId==0) || (platformId==3 && specificId==1 && (languageId&0xff)==0x09))) {
                continue;
            }
            if (platformId==3 && specificId==1) { // UTF-16 big-endian, least significant byte of language is 0x09
                StringBuffer buf=new StringBuffer(name.length()/2);
                // Pairs of chars are combined as high byte then low byte, treating each char of
                // the raw string as one byte. An odd final byte is dropped, so 5 bytes give 2
                // chars.
                for (int j=0; j<name.length()-1; j+=2) {
                    buf.append((char)((name.charAt(j)<<8)+name.charAt(j+1)));
                }
                name=buf.toString();
            }
            // The first accepted record with each id wins. Later records, including the other
            // platform's, do not replace it.
            if (nameId==4 && postScriptName==null) postScriptName=name;
            if (nameId==6 && familyName==null) familyName=name;
        }
        if (postScriptName != null) {
            // Removes every character outside '!'..'~' and the characters #, (, ) and /, so a name
            // such as My Font(1) becomes MyFont1.
            for (int i=0; i<postScriptName.length(); i++) {
                char c=postScriptName.charAt(i);
                if (c < '!' || c > '~' || c=='#' || c=='(' || c==')' || c=='/') {
                    postScriptName=postScriptName.substring(0,i)+postScriptName.substring(i+1);
                    // Steps the index back so the character that moved into position i is examined
                    // too.
                    i--;
                }
            }
        }
        // familyName may be filled from the cleaned postScriptName, but postScriptName filled from
        // familyName is not cleaned, since that copy happens after the loop.
        if (postScriptName==null && familyName !=null) postScriptName=familyName;
        if (postScriptName !=null && familyName==null) familyName=postScriptName;
        if (postScriptName==null && familyName==null) {
            // With neither name present both get strings[42], so later code never sees null names.
            postScriptName=familyName=strings[42];
        }
    }
    
    private void readWidths(byte[] ttf, int upem, short[] glyphWidthsToFill) {
        // The count of full metric entries is read from offset 34 of table strings[6]; entries
        // past it repeat the last width.
        int numberOfHMetrics=readUInt16(fontData, strings[6], 34);
        // At least one entry is needed because the fill loop copies entry numberOfHMetrics-1. At
        // most the glyph count is allowed, so the width array is never overrun.
        if (numberOfHMetrics<1 || numberOfHMetrics>glyphWidthsToFill.length) {
            throw new IllegalArgumentException("Invalid number of horizontal metrics "+numberOfHMetrics);
        }
        for (int i=0; i< numberOfHMetrics; i++) {
            // Entries are four bytes each and only the first two, the advance width, are read;
            // 1229 units at 2048 per em give 600. The cast to short keeps the low 16 bits.
            glyphWidthsToFill[i]=(short)(readInt16(fontData, strings[4], i*2*2)*1000/upem);
        }
        for (int i=numberOfHMetrics; i<glyphWidthsToFill.length; i++) {
            // With 5 glyphs and 3 entries, glyphs 3 and 4 both get the width of glyph 2.
            glyphWidthsToFill[i]=glyphWidthsToFill[numberOfHMetrics-1]; // just use the last one
        }
        // Each character of strings[56] that maps to a real glyph gets width zero; unmapped ones
        // resolve to glyph 0 and are skipped here.
        for (int i=0; i<strings[56].length(); i++) {
            int index=glyphIndex(strings[56].charAt(i));
            if (index != 0) glyphWidthsToFill[index]=0;
        }
        // Glyph zero (missing character) always gets zero width
        glyphWidthsToFill[0]=0;
    }

    private void readKerning(byte[] ttf, int emSize, LongMap htable) {
        // The subtable count sits at offset 2 and the first subtable header at offset 4; each
        // subtable is reached by adding the previous one's length.
        int ntables=readUInt16(fontData, strings[35], 2);
        int curOffset=4;
        for (int i=0; i<ntables; i++) {
            // Within a subtable header the length is at +2 and the coverage word at +4.
            int length=readUInt16(fontData, strings[35], curOffset+2);
            int coverage=readUInt16(fontData, strings[35], curOffset+4);
            // Only subtables whose coverage high byte (the format) is zero are read; the low flag
            // bits are not examined.
            if ((coverage>>8)==0) {
                int nPairs=readUInt16(fontData, strings[35], curOffset+6);
                for (int j=0; j<nPairs; j++) {
                    // Pairs are 6 bytes from +14 (left glyph, right glyph, signed value), so pair
                    // j=2 is read at +26, +28 and +30.
                    int k1=readUInt16(fontData, strings[35], curOffset+14+j*6);
                    int k2=readUInt16(fontData, strings[35], curOffset+16+j*6);
                    int kern=readInt16(fontData, strings[35], curOffset+18+j*6);
                    // The value is scaled to 1000 units: -150 at 2048 units per em gives
                    // -150000/2048 = -73. The key layout must match getKerning.
                    htable.put((k1<<16)+k2, new Integer(kern*1000/emSize));
                }
            }
            curOffset+=length;
        }
    }
        
    private PDFArray readBounds(byte[] ttf, int upem) {
        int llx=0, lly=0, urx=0, ury=0;
        // Glyph offsets from getLocaOffset are relative to the start of table strings[14].
        int glyfStart=tableOffset(strings[14]);
        for (int i=0; i<glyphBoxes.length; i++) {
            int p=getLocaOffset(i);
            // A glyph offset that lands exactly at the end of the data makes the whole method
            // return zero bounds, and the boxes of this glyph and all later ones stay null.
            if (p+glyfStart==ttf.length) {
                // Glyph data runs to the end of the file; return empty bounds
                return new PDFArray(0.0f, 0.0f, 0.0f, 0.0f);
            }
            // Each glyph header is the contour count at +0 followed by xMin, yMin, xMax and yMax
            // at +2, +4, +6 and +8 in font units.
            int xmin=readInt16(fontData, strings[14], p+2);
            int ymin=readInt16(fontData, strings[14], p+4);
            int xmax=readInt16(fontData, strings[14], p+6);
            int ymax=readInt16(fontData, strings[14], p+8);
            // The union starts at 0,0,0,0, so the font box always contains the origin. Boxes
            // (-50,-200,600,750) and (10,0,900,700) give (-50,-200,900,750).
            llx=Math.min(llx, xmin);
            lly=Math.min(lly, ymin);
            urx=Math.max(urx, xmax);
            ury=Math.max(ury, ymax);
            glyphBoxes[i]=new short[4];
            // Glyph 0 gets an array of zeros, which makes getAscent and getDescent return 0 for
            // unmapped characters. Its header still widens the font box above.
            if (i>0) { // glyph zero (missing character) keeps an empty box
                glyphBoxes[i][0]=(short)(xmin*1000/upem);
                glyphBoxes[i][1]=(short)(ymin*1000/upem);
                glyphBoxes[i][2]=(short)(xmax*1000/upem);
                glyphBoxes[i][3]=(short)(ymax*1000/upem);
            }
        }
        // The union is scaled only at the end, so every glyph contributes its exact font units
        // before truncation.
        return new PDFArray(llx*1000/upem, lly*1000/upem, urx*1000/upem, ury*1000/upem);
    }
    
    private PDFArray defaultBounds(byte[] ttf, int upem) {
        // The same box is returned whatever the font; the arguments are not read.
        return new PDFArray(0.0f,-200.0f,1000.0f,800.0f);
    }

    private int writeSubsetFont(PDFStream stream, LongMap subsetChars) {
        // Only tables whose tags appear in this list are copied into the subset; every other table
        // is dropped.
        String[] name=new String[] { strings[11], strings[15], strings[6], strings[13], strings[12], strings[14], strings[1], strings[5], strings[9], strings[4], strings[8], strings[2], strings[10], strings[7] };
        String[] names=new String[name.length];
        int[] offsets=new int[name.length];
        int[] lengths=new int[name.length];
        int[] checkSums=new int[name.length];
        int numTables=0;
        int numTablesInDir=0;
             
        SeekableByteArrayOutputStream data=new SeekableByteArrayOutputStream();
        // Header and directory reads here use the zero-offset table key, so their positions are
        // absolute.
        int numTablesOfInterest=readUInt16(fontData,"", 4);
        for (int i= 0; i<numTablesOfInterest; i++) {
            String id=bytesToString(fontData,i*16+12,4);
            for (int j=0; j<name.length; j++) { // check if this table should be included
                // The first pass only counts kept tables, so the directory space can be reserved
                // before any table data is written.
                if (name[j].equals(id)) {
                    ++numTablesInDir;
                    j=name.length; // continue
                }
            }
        }
        // The header keeps the original version and the three search fields, while the table count
        // is replaced by the kept count.
        data.write(fontData, 0, 4); // version
        writeInt16(data, numTablesInDir);
        data.write(fontData, 6, 6); // searchRange, entrySelector, rangeShift
        // Writes numTablesInDir blocks of 16 placeholder bytes; their content does not matter
        // because the directory is rewritten after the tables are copied.
        for (int i=0; i<numTablesInDir; i++) data.write(fontData,0,16); // Write empty directory
        // Pads to a four-byte boundary: a size of 215 gives (4-3)%4 = 1 extra byte, and a size of
        // 188 gives (4-0)%4 = 0.
        data.setLength(data.size()+(4-data.size()%4)%4);
        // The second pass copies kept tables in their original directory order and records each
        // one's new offset, so offsets[i] and names[i] stay aligned.
        for (int i=0; i<numTablesOfInterest; i++) {
            String id=PDFObject.readName(fontData,i*16+12,4);
            for (int j=0; j< name.length; j++) { // check if this table should be included
                if (name[j].equals(id)) {
                    names[numTables]=id;
                    // The checksum is copied unchanged; only the glyph table's checksum is
                    // recomputed after its contents are altered.
                    checkSums[numTables]=readUInt32(fontData,"",i*16+4+12);
                    lengths[numTables]=readUInt32(fontData,"",i*16+12+12);
                    offsets[numTables]=data.tell();
                    int offset=readUInt32(fontData,"",i*16+8+12);
                    // Confirms the whole source range lies in fontData before copying, so a bad
                    // directory length throws IllegalArgumentException.
                    checkRange(fontData, offset, lengths[numTables]);
                    data.write(fontData,offset,lengths[numTables]);
                    // Each table is padded to four bytes so the next table starts aligned.
                    data.setLength(data.size()+(4-data.size()%4)%4);
                    ++numTables;
                    j=name.length; // continue
                }
            }
        }
        
        int numGlyphs=readUInt16(fontData, strings[13], 4);
        // We'll be going back and fixing up the directory, so disable 'append to end' mode
        int boxTab=0,boxOffset=0,boxLength=0;
        // The directory starts right after the 12-byte header. Overwrite mode makes the following
        // writes replace the placeholder bytes instead of appending.
        data.seek(12);
        data.setOverwriteMode();
        for (int i=0; i<numTables; i++) {
            // Remembers where the glyph table landed, its length and the position of its directory
            // entry, for the zeroing and the checksum update below.
            if (names[i].equals(strings[14])) {
                boxOffset=offsets[i];
                boxLength=lengths[i];
                boxTab=data.tell();
            }
            data.write(PDFObject.stringToBytes(names[i]));
            writeInt32(data,checkSums[i]);
            writeInt32(data,offsets[i]);
            writeInt32(data,lengths[i]);
        }        
        // A copied table always starts after the header, so an offset still at 0 means the glyph
        // table was not among the kept tables; the subset is then rejected with message
        // strings[3].
        if (boxOffset==0) {
            throw new IllegalArgumentException(strings[3]);
        }

        // Keep both glyphs of each substitution pair
        for (int i=0; i<substitutions.length; i++) {
            // Each substitution pair is kept together: if either glyph is already in the subset,
            // the other one is added as well.
            if (subsetChars.get(glyphIndex(substitutions[i][0]))!=null) {
                subsetChars.put(glyphIndex(substitutions[i][1]), PDFObject.MARKER);
            } else if (subsetChars.get(glyphIndex(substitutions[i][1])) !=null) {
                subsetChars.put(glyphIndex(substitutions[i][0]), PDFObject.MARKER);
            }
        }
                
        // Add the components of compound glyphs
        long[] keys=subsetChars.keyArray();
        // For each requested glyph whose header has a negative contour count, the glyph indexes of
        // its components are added so that the referenced outlines are not zeroed.
        for (int i=0; i<keys.length; i++) {
            int p=getLocaOffset((int)keys[i]);
            // p first points at the contour count; components begin after the 10-byte glyph
            // header.
            int numContours=readInt16(fontData, strings[14], p+0);
            p+=5*2; // skip header data
            if (numContours<0) { // compound glyph
                int flags;
                do {
                    flags=readUInt16(fontData, strings[14], p);
                    int gi=readUInt16(fontData, strings[14], p+2);
                    subsetChars.put(gi, PDFObject.MARKER);
                    // Each component has 4 bytes of flags and index plus arguments of 4 bytes
                    // (words) or 2. Flags 0x0021 advance 8 and continue, while flags 0x0008
                    // advance 2+4+2 = 8 and end the list.
                    p+=(((flags&1)!=0)?4:2)+4; // ARG_1_AND_2_ARE_WORDS
                    if ((flags&8)!=0) {
                        p+=2; // WE_HAVE_A_SCALE
                    } else if ((flags&64)!=0) {
                        p+=4; // WE_HAVE_AN_X_AND_Y_SCALE
                    } else if ((flags&128)!=0) {
                        p+=8; // WE_HAVE_A_TWO_BY_TWO
                    }
                } while ((flags&0x20)!=0); // MORE_COMPONENTS
            }
        }

        // Zero out the data of glyphs that aren't needed
        for (int i= 0; i<numGlyphs; i++) {
            // Glyphs outside the set have their bytes in the copied glyph table overwritten with
            // zeros. The index-to-location data is left as it was, so every offset stays valid and
            // the file size does not change.
            if (subsetChars.get(i)==null) {
                int p=getLocaOffset(i);
                int length=getLocaOffset(i+1)-p;
                data.seek(boxOffset+p);
                // A negative span, where the next glyph's offset is smaller, is clamped to an
                // empty write.
                byte[] buf=new byte[Math.max(0, length)];
                Arrays.fill(buf, (byte)0);
                data.write(buf);
            }
        }
        // The checksum field follows the four-byte tag in the directory entry, hence boxTab+4.
        data.seek(boxTab+4);
        writeInt32(data, tableChecksum(data, boxOffset, boxLength));
        
        try {
            // An IOException while copying into the stream is turned into an Error whose message
            // starts with strings[0].
            data.writeTo(stream.getOutputStream());
        } catch (IOException e) {
            throw new Error(strings[0]+e);
        }
        // The returned size is the full subset length, padding included, and writeFontFile records
        // it as the stream length.
        return data.size();
    }

    private void writeInt32(SeekableByteArrayOutputStream pdf, int x) {
        // Big-endian order, most significant byte first: 0x01020304 writes 01, 02, 03, 04.
        pdf.write((x>>24)&0xff);
        pdf.write((x>>16)&0xff);
        pdf.write((x>>8)&0xff);
        pdf.write((x&0xff));
    }
    
    private void writeInt16(SeekableByteArrayOutputStream pdf, int x) {
        // Writes the low 16 bits high byte first; higher bits of x are discarded.
        pdf.write((x>>8)&0xff);
        pdf.write((x&0xff));
    }
    
    private int tableChecksum(SeekableByteArrayOutputStream stream, int offset, int size) {
        long sum=0L;
        // The length is rounded up to a multiple of four: 27 becomes 28, so the padding byte after
        // the table is included as zero.
        size=(size+3)&~3;
        for (int p=offset; p<offset+size; p+=4) {
            // Each four bytes starting at p are added as one big-endian word into a long
            // accumulator.
            sum+=((long)stream.read(p)<<24)+(stream.read(p+1)<<16)+(stream.read(p+2)<<8)+stream.read(p+3);
        }
        // Casting the long to int keeps the low 32 bits, which is the sum modulo 2^32.
        return (int)sum;
    }

    private static char[] toChars(String str) {
        // Only one-character inputs are changed here, XOR-ed with 5 before decode applies its own
        // key; longer inputs pass through as they are.
        char[] chars=str.toCharArray();
        if (chars.length == 1) {
            chars[0]^=5;
        }
        return chars;
    }

    // Undoes the XOR scrambling of a string table entry
    private static String decode(char[] chars) {
        // Changes the given array in place and then builds the string from it.
        int length=chars.length;
        for (int i=0; length > i; i++) {
            char c=chars[i];
            int key;
            // The key cycles through five values by position: positions 0, 5, 10 use 62, positions
            // 1, 6 use 103, and so on, with 5 for every position of the form 5n+4.
            switch (i % 5) {
                case 0:
                    key=62;
                    break;
                case 1:
                    key=103;
                    break;
                case 2:
                    key=69;
                    break;
                case 3:
                    key=100;
                    break;
                default:
                    key=5;
                    break;
            }
            chars[i]=(char)(c ^ key);
        }
        // intern returns the canonical instance, so equal results across the table share one
        // String object.
        return new String(chars).intern();
    }
    
    static {
        // Built once at class initialization, after the strings array, because static initializers
        // run in textual order. The first three slots are null, and buildCharNames reads this
        // array by the name indexes stored in the font.
        standardGlyphNames=new String[] {null, null, null, decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars("")), decode(toChars(""))};
        // Maps glyph names to characters for the renaming check in buildCharNames; it is filled
        // once here and only read afterwards.
        nameToCharMap=new HashMap();
        // Because this is a HashMap, a later put with an equal key replaces the earlier value, so
        // for a repeated key the last put in this block wins.
        nameToCharMap.put("",new Character((char)0x0041));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01fc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0102));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6c9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7b4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0391));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0386));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0100));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0104));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01fa));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf761));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e3));
        nameToCharMap.put("",new Character((char)0x0042));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0392));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf762));
        nameToCharMap.put("",new Character((char)0x0043));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0106));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6ca));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x010c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0108));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x010a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7b8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03a7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf763));
        nameToCharMap.put("",new Character((char)0x0044));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x010e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0110));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6cb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6cc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6cd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7a8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf764));
        nameToCharMap.put("",new Character((char)0x0045));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0114));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x011a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ca));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7ea));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00cb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7eb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0116));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00c8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7e8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0112));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x014a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0118));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0395));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0388));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf765));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0397));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0389));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7f0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x20ac));
        nameToCharMap.put("",new Character((char)0x0046));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf766));
        nameToCharMap.put("",new Character((char)0x0047));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0393));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x011e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01e6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x011c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0122));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0120));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6ce));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf760));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf767));
        nameToCharMap.put("",new Character((char)0x0048));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25cf));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25aa));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25ab));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25a1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0126));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0124));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf768));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6cf));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f8));
        nameToCharMap.put("",new Character((char)0x0049));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0132));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00cd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7ed));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x012c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ce));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7ee));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00cf));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7ef));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0130));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2111));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00cc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7ec));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x012a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x012e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0399));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03aa));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x038a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf769));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0128));
        nameToCharMap.put("",new Character((char)0x004a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0134));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf76a));
        nameToCharMap.put("",new Character((char)0x004b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x039a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0136));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf76b));
        nameToCharMap.put("",new Character((char)0x004c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6bf));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0139));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x039b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x013d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x013b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x013f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0141));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf76c));
        nameToCharMap.put("",new Character((char)0x004d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7af));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf76d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x039c));
        nameToCharMap.put("",new Character((char)0x004e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0143));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0147));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0145));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf76e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7f1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x039d));
        nameToCharMap.put("",new Character((char)0x004f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0152));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6fa));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7f3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x014e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7f4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7f6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6fb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7f2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01a0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0150));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x014c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x038f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x039f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x038c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01fe));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7f8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf76f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7f5));
        nameToCharMap.put("",new Character((char)0x0050));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03a6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03a0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03a8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf770));
        nameToCharMap.put("",new Character((char)0x0051));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf771));
        nameToCharMap.put("",new Character((char)0x0052));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0154));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0158));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0156));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x211c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03a1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6fc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf772));
        nameToCharMap.put("",new Character((char)0x0053));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x250c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2514));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2510));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2518));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x253c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x252c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2534));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x251c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2524));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2500));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2502));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2561));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2562));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2556));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2555));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2563));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2551));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2557));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x255d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x255c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x255b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x255e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x255f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x255a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2554));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2569));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2566));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2560));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2550));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x256c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2567));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2568));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2564));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2565));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2559));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2558));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2552));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2553));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x256b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x256a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x015a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0160));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6fd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x015c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0218));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03a3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf773));
        nameToCharMap.put("",new Character((char)0x0054));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03a4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0166));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0164));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0398));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00de));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7fe));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6fe));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf774));
        nameToCharMap.put("",new Character((char)0x0055));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00da));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7fa));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x016c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00db));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7fb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00dc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7fc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7f9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01af));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0170));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x016a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0172));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03a5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03d2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03ab));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x038e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x016e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf775));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0168));
        nameToCharMap.put("",new Character((char)0x0056));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf776));
        nameToCharMap.put("",new Character((char)0x0057));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x1e82));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0174));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x1e84));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x1e80));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf777));
        nameToCharMap.put("",new Character((char)0x0058));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x039e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf778));
        nameToCharMap.put("",new Character((char)0x0059));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00dd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7fd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0176));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0178));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7ff));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x1ef2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf779));
        nameToCharMap.put("",new Character((char)0x005a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0179));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x017d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6ff));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x017b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0396));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf77a));
        nameToCharMap.put("",new Character((char)0x0061));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0103));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00b4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0301));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01fd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2015));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0410));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0411));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0412));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0413));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0414));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0415));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0401));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0416));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0417));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0418));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0419));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x041a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x041b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x041c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x041d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x041e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x041f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0420));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0421));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0422));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0423));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0424));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0425));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0426));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0427));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0428));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0429));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x042a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x042b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x042c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x042d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x042e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x042f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0490));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0402));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0403));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0404));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0405));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0406));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0407));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0408));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0409));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x040a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x040b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x040c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x040e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6c4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6c5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0430));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0431));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0432));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0433));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0434));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0435));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0451));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0436));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0437));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0438));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0439));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x043a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x043b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x043c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x043d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x043e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x043f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0440));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0441));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0442));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0443));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0444));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0445));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0446));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0447));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0448));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0449));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x044a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x044b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x044c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x044d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x044e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x044f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0491));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0452));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0453));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0454));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0455));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0456));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0457));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0458));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0459));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x045a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x045b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x045c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x045e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x040f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0462));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0472));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0474));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6c6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x045f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0463));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0473));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0475));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6c7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6c8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x04d9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x200e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x200f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x200d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x066a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x060c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0660));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0661));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0662));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0663));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0664));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0665));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0666));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0667));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0668));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0669));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x061b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x061f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0621));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0622));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0623));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0624));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0625));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0626));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0627));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0628));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0629));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x062a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x062b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x062c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x062d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x062e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x062f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0630));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0631));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0632));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0633));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0634));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0635));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0636));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0637));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0638));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0639));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x063a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0640));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0641));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0642));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0643));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0644));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0645));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0646));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0648));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0649));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x064a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x064b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x064c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x064d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x064e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x064f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0650));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0651));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0652));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0647));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x06a4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x067e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0686));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0698));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x06af));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0679));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0688));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0691));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x06ba));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x06d2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x06d5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x20aa));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05be));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05c3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05d9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05da));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05db));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05dc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05dd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05de));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05df));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05e9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05ea));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb2a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb2b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb4b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb1f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05f0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05f1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05f2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb35));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05bb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05c2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05c1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05b9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05bc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05bd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05bf));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x05c0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02bc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2105));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2113));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2116));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x202c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x202d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x202e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x200c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x066d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02bd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2135));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03ac));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0101));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0026));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf726));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2220));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2329));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x232a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0387));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0105));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2248));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01fb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2194));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x21d4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x21d3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x21d0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x21d2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x21d1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2193));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8e7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2190));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2192));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2191));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2195));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x21a8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8e6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x005e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x007e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x002a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2217));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0040));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e3));
        nameToCharMap.put("",new Character((char)0x0062));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x005c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x007c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2588));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x007b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x007d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8fe));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8fd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8fc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x005b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8ef));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8ee));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x005d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8fb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8fa));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02d8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00a6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6ea));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2022));
        nameToCharMap.put("",new Character((char)0x0063));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0107));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02c7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x21b5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x010d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0109));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x010b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00b8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00a2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6df));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7a2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25cb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2297));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2295));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02c6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2663));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x003a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x20a1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x002c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6c3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2245));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00a9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8e9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00a4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d5));
        nameToCharMap.put("",new Character((char)0x0064));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2020));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2021));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x010f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0111));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00b0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2666));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00a8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6d8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0385));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2593));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2584));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0024));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf724));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x20ab));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02d9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0323));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0131));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6be));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x22c5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6eb));
        nameToCharMap.put("",new Character((char)0x0065));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0115));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x011b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ea));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00eb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0117));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00e8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0038));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2088));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf738));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2078));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2208));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2026));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0113));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2014));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2205));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2013));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x014b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0119));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03ad));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x003d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2261));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x212e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6ec));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03ae));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0021));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x203c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00a1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7a1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf721));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2203));
        nameToCharMap.put("",new Character((char)0x0066));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2640));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb00));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb03));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb04));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb01));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2012));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25a0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25ac));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0035));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x215d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2085));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf735));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2075));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xfb02));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0192));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0034));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2084));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf734));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2074));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x20a3));
        nameToCharMap.put("",new Character((char)0x0067));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x011f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01e7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x011d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0123));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0121));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00df));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2207));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0060));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0300));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x003e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2265));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ab));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00bb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2039));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x203a));
        nameToCharMap.put("",new Character((char)0x0068));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0127));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0125));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2665));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0309));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2302));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02dd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e6));
        nameToCharMap.put("",new Character((char)0x0069));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ed));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x012d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ee));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ef));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ec));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0133));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x012b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x221e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x222b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2321));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2320));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2229));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25d8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25d9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x263b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x012f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03ca));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0390));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03af));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6ed));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0129));
        nameToCharMap.put("",new Character((char)0x006a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0135));
        nameToCharMap.put("",new Character((char)0x006b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03ba));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0137));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0138));
        nameToCharMap.put("",new Character((char)0x006c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x013a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03bb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x013e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x013c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0140));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x003c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2264));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x258c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x20a4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6c0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2227));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ac));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2228));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x017f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25ca));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0142));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6ee));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2591));
        nameToCharMap.put("",new Character((char)0x006d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2642));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2212));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2032));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6ef));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00d7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x266a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x266b));
        nameToCharMap.put("",new Character((char)0x006e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0144));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0149));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0148));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0146));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0039));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2089));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf739));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2079));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2209));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2260));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2284));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x207f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03bd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0023));
        nameToCharMap.put("",new Character((char)0x006f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x014f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0153));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02db));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01a1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0151));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x014d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03d6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03ce));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03bf));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03cc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0031));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2024));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x215b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6dc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00bd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2081));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf731));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00bc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00b9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2153));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25e6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00aa));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ba));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x221f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01ff));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f5));
        nameToCharMap.put("",new Character((char)0x0070));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00b6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0028));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8ed));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8ec));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x208d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x207d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8eb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0029));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x208e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x207e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8f6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2202));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0025));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x002e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6e8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x22a5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2030));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x20a7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c6));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03d5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x002b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00b1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x211e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x220f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2282));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2283));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x221d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c8));
        nameToCharMap.put("",new Character((char)0x0071));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x003f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00bf));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf7bf));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf73f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0022));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x201e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x201c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x201d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2018));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x201b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2019));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x201a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0027));
        nameToCharMap.put("",new Character((char)0x0072));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0155));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x221a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8e5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0159));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0157));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2286));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2287));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ae));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8e8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6da));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2310));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02da));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2590));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6dd));
        nameToCharMap.put("",new Character((char)0x0073));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x015b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0161));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x015d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0219));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2033));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00a7));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x003b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0037));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x215e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2087));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf737));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2077));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2592));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x223c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0036));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2086));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf736));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2076));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x002f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x263a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2660));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00a3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x220b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2211));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x263c));
        nameToCharMap.put("",new Character((char)0x0074));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0167));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0165));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2234));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b8));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03d1));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00fe));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0033));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x215c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2083));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf733));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00be));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6de));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00b3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x02dc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0303));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0384));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2122));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf8ea));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6db));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25bc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25c4));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25ba));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x25b2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf6f3));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0032));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2025));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2082));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf732));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00b2));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2154));
        nameToCharMap.put("",new Character((char)0x0075));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00fa));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x016d));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00fb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00fc));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00f9));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x01b0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0171));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x016b));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x005f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2017));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x222a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2200));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0173));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2580));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03c5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03cb));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b0));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03cd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x016f));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0169));
        nameToCharMap.put("",new Character((char)0x0076));
        nameToCharMap.put("",new Character((char)0x0077));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x1e83));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0175));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x1e85));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2118));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x1e81));
        nameToCharMap.put("",new Character((char)0x0078));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03be));
        nameToCharMap.put("",new Character((char)0x0079));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00fd));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0177));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00ff));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x00a5));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x1ef3));
        nameToCharMap.put("",new Character((char)0x007a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x017a));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x017e));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x017c));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x0030));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2080));
        nameToCharMap.put(decode(toChars("")),new Character((char)0xf730));
        nameToCharMap.put(decode(toChars("")),new Character((char)0x2070));
        // This is the last entry added; the map is complete once class initialization finishes,
        // before any constructor can call buildCharNames.
        nameToCharMap.put(decode(toChars("")),new Character((char)0x03b6));
        }
}
