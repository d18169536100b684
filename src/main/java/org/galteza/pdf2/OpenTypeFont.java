/*
 * Reads font data from a stream and presents it as a PDF font dictionary, in one of two layouts: a
 * simple font (type 1) whose encoding is built from glyph names, or a composite font (type 2) with
 * a nested dictionary and a FontCMap encoding. The constructor copies the whole stream into memory
 * and builds an OpenTypeFontDescriptor from it. That descriptor is shared by every later step:
 * subsetting, embedding, width lookup and writing the font file. prepare writes the font file; for
 * type 2 it first attaches a widths array built by buildCmapTable. Metric queries go to the
 * descriptor and return 0 for code points above 0xFFFF.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.galteza.util.IdentityMap;
import org.galteza.util.LongMap;
import org.galteza.util.SeekableByteArrayOutputStream;
import org.galteza.util.SparseArray;

/**
 * A TrueType or OpenType font object.
 */

public final class OpenTypeFont extends PDFFont {

	private OpenTypeFontDescriptor tables;
	private int fontType;

	private static String[] strings;
	
	static {
		initStrings();
	}
	
	/**
	 * Create a new OpenTypeFont from data read from the supplied InputStream
	 */
	public OpenTypeFont(InputStream in, int type) throws IOException, IllegalArgumentException {
		this.fontType = type;
		// Only -1, 1 and 2 are accepted, and the check runs before the stream is read.
		if (fontType!=-1 && fontType!=1 && fontType!=2) {
			throw new IllegalArgumentException(strings[18]);
		}
		SeekableByteArrayOutputStream baos = new SeekableByteArrayOutputStream();
		PDFObject.copyStream(in, baos, new byte[1024]);
		tables = new OpenTypeFontDescriptor(baos.getUnderlyingByteArray());
		// Type 2 always takes the composite path. Type 1 also takes it when the descriptor uses
		// the default char map and is not CFF. Type -1, and type 1 otherwise, take the simple
		// path. So -1 always ends as 1, and a type-1 request can end as 2.
		if (fontType!=2 && (fontType!=1 || tables.getCharToGlyphName()!=EncodingTables.DEFAULT_CHARMAP || tables.isCff())) {
			fontType = 1;
			initTrueType();
		} else {
			fontType = 2;
			initCff();
		}
		// These calls must come after fontType is settled, because both read it. Subsetting gives
		// level 2 for type 1 and level 1 for type 2, and type 2 is embedded whatever is passed.
		setSubset(true);
		setEmbed(true);
	}
	
	boolean isCff() {
		return fontType==2;
	}

	PDFObject copy(IdentityMap map) {
		OpenTypeFont c = (OpenTypeFont)super.copy(map);
		// The copy's tables field is set from its own dictionary entry, so it refers to the
		// descriptor stored in the copy rather than the source's field.
		c.tables = (OpenTypeFontDescriptor)c.resolve(strings[2]);
		return c;
	}

	private void initTrueType() {
		if (tables.isCff()) {
			put(strings[6],new PDFName(strings[20]));
		} else {
			put(strings[6],new PDFName(strings[19]));
		}
		put(strings[2],tables);

		// The encoding comes from the descriptor's character-to-glyph-name mapping and its
		// glyph-name array.
		EncodingTables encobj = new EncodingTables(tables.getCharToGlyphName(),tables.getGlyphNames());
		setFontEncoding(encobj);
	}
	
	private void initCff() {
		PDFDictionary de = new PDFDictionary();
		de.updateEncryptable();
		de.put(strings[12],new PDFName(strings[10]));
		de.put(strings[16],new PDFNumber(0));

		PDFDictionary si = new PDFDictionary();
		si.put(strings[15],new PDFString(strings[7],TextEncoding.STANDARD));
		si.put(strings[17],new PDFString(strings[5],TextEncoding.STANDARD));
		si.put(strings[14],new PDFNumber(0));
		de.put(strings[3],si);

		de.put(strings[2],tables);

		de.put(strings[0],new PDFName(tables.getFontName()));
		if (tables.isCff()) {
			de.put(strings[6],new PDFName(strings[11]));
		} else {
			de.put(strings[6],new PDFName(strings[9]));
		}

		// The nested dictionary goes into a one-element array; prepare later reaches it through
		// getArray(strings[8]).getDictionary(0) to add the widths.
		PDFArray desc = new PDFArray(1);
		desc.add(de);
		put(strings[6],new PDFName(strings[13]));
		put(strings[0],tables.getString(strings[1]));
		put(strings[8],desc);
		// prepare casts the encoding to FontCMap for every non-type-1 font, so this path must set
		// a FontCMap.
		setFontEncoding(new FontCMap(tables.getCharToGlyph(),tables.getCmap(),strings[4]));
	}
	
	public void setSubset(boolean subset) {
		// false gives level 0; true gives level 2 for type 1 and level 1 for any other type.
		setSubsetLevel(subset 
			? (fontType == 1 ? 2 : 1)
			: 0); 
	}
	
	void setSubsetLevel(int level) {
		tables.setSubsetMode(level);
	}
	
	boolean isCompact() {
		return tables.isSubset();
	}
	
	/**
	 * Controls whether the font is embedded or not. Fonts of type 2
	 * are always embedded.
	 * @param embed a value of true embeds the font
	 */ 
	
	public void setEmbed(boolean embed ) {
		tables.setEmbedded(embed || fontType==2);
	}
	
	boolean hasEmbeddedFlag() {
		return tables.isEmbedded();
	}

	public String getBaseName() {
		tables.getFontName();
		// The name entry is rewritten from the descriptor on each call, so super.getBaseName reads
		// the descriptor's current name.
		put(strings[0],tables.getString(strings[1]));
		return super.getBaseName();
	}
	
	void prepare() {
		// The glyph index of each encoded character is recorded, using only the compact character
		// set when subsetting, and the font file is written for those glyphs.
		if (fontType == 1) {
			getBaseName();
			LongMap cids = new SparseArray();
			char[] ca = getFontEncoding() instanceof EncodingTables ? ((EncodingTables)getFontEncoding()).getCharacters(isCompact()) : ((TextEncoding)getFontEncoding()).getEncodedChars();
			for (int i=0;i<ca.length;i++){
				cids.put(tables.glyphIndex(ca[i]),PDFObject.MARKER);
			}		  
			tables.writeFontFile(cids,false);
		} else {
			FontCMap fcmap = (FontCMap)getFontEncoding();
			// When subsetting, only the used characters are listed; otherwise every code is
			// listed. The same map sizes the widths array and selects what the font file contains.
			LongMap map = tables.isSubset() ? fcmap.getUsedChars() : fcmap.getCodeToChar();
			getArray(strings[8]).getDictionary(0).put("",buildCmapTable(map,0));
			tables.writeFontFile(map, true);
		}
		super.prepare();
	}
	
	/**
	 * Output alternates two forms: a run "first last width", or "start [w1 w2 ...]". Widths equal
	 * to defval are left out. A null map means every glyph id from 0 to count-1.
	 */
	private PDFArray buildCmapTable(LongMap map, int defval) {
		PDFArray table = new PDFArray(20);
		long[] keys;
		if (map!=null) {
			keys = map.keyArray();
			Arrays.sort(keys);
		} else {
			keys = new long[tables.getGlyphCount()];
			for (int i=0;i<keys.length;i++) {
				keys[i] = i;
			}
		}
		// The arrays span 0 to the largest key. Gaps before a key take that key's width: for keys
		// 3 and 5, index 4 gets key 5's width. Indices below the first key stay 0.
		short[] widths = new short[keys.length==0 ? 0 : (int)keys[keys.length-1]+1];
		short[] cnt = new short[widths.length];
		for (int i=0;i<keys.length;i++) {
			short w = (short)tables.getGlyphWidth((int)keys[i]);
			if (w==0) {
				w = (short)defval;
			}
			int startsAt = (int)(i==0 ? keys[i] : keys[i-1]+1);
			for (int x=startsAt;x<=(int)keys[i];x++) {
				widths[x] = w;
				if (x>0 && widths[x]==widths[x-1]) {
					// cnt counts the repeats after the start of each run. For widths 500,500,500
					// at 0..2, x=1 sets cnt[1]=1 and cnt[0]=1; x=2 sets cnt[2]=2 and cnt[0]=2. The
					// run then emits 0 2 500.
					cnt[x] = (short)(cnt[x-1]+1);
					cnt[x-cnt[x]]++;
				}
			}
		}			  
		int x = 0;
		while (x<cnt.length) {
			if (cnt[x]>0) { // a run of equal widths
				if (widths[x]!=defval) {
					table.add(new PDFNumber(x));
					table.add(new PDFNumber(x+cnt[x]));
					table.add(new PDFNumber(widths[x]));
				}
				// Skipping cnt[x]+1 entries jumps past the run's inner entries, whose own cnt
				// values are also non-zero.
				x+=cnt[x]+1;
			} else {
				PDFArray garray = new PDFArray(5);
				int y = x;
				while (x<cnt.length && cnt[x]==0) {
					garray.add(new PDFNumber(widths[x++]));
				}
				// Only trailing defval widths are trimmed; the start index y still fits the widths
				// that remain.
				while (garray.size()>0 && garray.getNumber(garray.size()-1).intValue()==defval) {
					garray.remove(garray.size()-1);
				}
				if (garray.size()>0) {
					table.add(new PDFNumber(y));
					table.add(garray);
				}
			}
		}
		return table;
	}

	/**
	 * Characters above 0xFFFF are never defined.
	 */
	 public boolean isDefined(int c) {
		 // The char cast would drop the upper bits of larger code points, so those are reported as
		 // undefined.
		 return c > 65535 ? false : tables.containsChar( (char) c);
	}
	
	/**
	 * Get the kerning adjustment required to display the
	 * two characters supplied immediately following one another, or 0 
	 * if either is above 0xFFFF
	 */
	public int getKerning(int left, int right) {
		return (left > 65535 || right > 65535) ?
			0 : tables.getKerning( (char) left,  (char) right);
	}
	
	protected int getLeft( int char_code) {
		return char_code > 65535 ? 0 :
			tables.getCharAdvance( (char) char_code);
	}
	
	protected int getRight( int char_code) {
		return char_code > 65535 ? 0 :
			tables.getCharWidth( (char) char_code);
	}

	protected int getTop( int char_code) {
		return char_code > 65535 ? 0 :
			tables.getAscent( (char) char_code);
	}

	protected int getBottom( int char_code) {
		return char_code>65535 ? 0 :
			tables.getDescent( (char) char_code);
	}

    /**
	 * Returns the recommended default leading for this font
     */
    public float getDefaultLeading() {
		return tables.getLeading();
	}
	
	public float getDescender() {
		return tables.getTypoDescender();
	}
	
	public float getAscender() {
		return tables.getTypoAscender();
	}
	
	public float getUnderlinePosition() {
		return tables.getUnderlinePosition();
	}
	
	public float getUnderlineThickness() {
		return tables.getUnderlineThickness();
	}
	
	public float getStrikeoutPosition() {
		return tables.getStrikeoutPosition();
	}
	
	public float getStrikeoutThickness() {
		return tables.getStrikeoutSize();
	}
	
	public float getSuperscriptPosition() {
		return tables.getSuperscriptOffset();
	}
	
	public float getSubscriptPosition() {
		return tables.getSubscriptOffset();
	}

	public float getSubscriptSize() {
		return tables.getSuperscriptScale();
	}

	public boolean isMonospace() {
		return tables.isFixedPitch();
	}
	
	String getTypeName() {
		return getString(strings[6]).getName();
	}

	PDFFont getBaseFont() {
  		// In this case the font itself is returned, with subsetting switched off and embedding on.
  		if (fontType==2 || getFontEncoding() instanceof TextEncoding) {
  			setSubset(false);
  			setEmbed(true);
  			return this;
  		}
		String[] glyphNames = tables.getGlyphNames();
		OpenTypeFont base = (OpenTypeFont)copy(new IdentityMap());  // copy constructor
		// The encoding is picked by comparing the shared glyph-name arrays by reference, not by
		// content.
		if (glyphNames==EncodingTables.GLYPHS_PRIMARY) {
			base.setFontEncoding(TextEncoding.PRIMARY);
		} else if (glyphNames==EncodingTables.GLYPHS_SECONDARY) {
			base.setFontEncoding(TextEncoding.SECONDARY);
		} else {
			base.setFontEncoding(TextEncoding.FALLBACK);
		}
		base.setSubset(false);
  		base.setEmbed(true);
		return base;
	}

    /**
     * First step of decoding an entry of the string table.
     */
    private static char[] toChars(String d) {
        char[] dc = d.toCharArray();
        if (dc.length == 1) {
            dc[0] ^= 0x36;
        }
        return dc;
    }

    /**
     * Second step of decoding an entry of the string table.
     */
    private static String decode(char[] c) {
        final int l = c.length;
        for (int x=0;l>x;x++){
            c[x] ^= new int[] {0b10010,0b11100,0b100111,0b1011101,0b110110
                }[x%5];
        }
        return new String(c).intern();
    }
    private static void initStrings() {strings = new String[]{
      decode(toChars("")),
      /*1*/decode(toChars("")),
      /*2*/decode(toChars("")),
      /*3*/decode(toChars("")),
      /*4*/decode(toChars("")),

      /*5*/decode(toChars("")),
      /*6*/decode(toChars("")),
      /*7*/decode(toChars("")),
      /*8*/decode(toChars("")),
      /*9*/decode(toChars("")),

      /*10*/decode(toChars("")),
      /*11*/decode(toChars("")),
      /*12*/decode(toChars("")),
      /*13*/decode(toChars("")),
      /*14*/decode(toChars("")),

      /*15*/decode(toChars("")),
      /*16*/decode(toChars("")),
      /*17*/decode(toChars("")),
      /*18*/decode(toChars("")),
      /*19*/decode(toChars("")),

      /*20*/decode(toChars("")),
    };}
}
