/*
 * Builds the PDF font dictionary for one of seven standard CJK fonts that are not embedded, and
 * answers metric and width queries from data loaded from a per-font resource bundle. The
 * constructor calls init, and init calls loadMetrics first, because every later step reads the
 * shared static tables for that font index. loadMetrics fills those tables once per index under
 * the class lock, so all instances of the same font share one metrics map, wide-glyph set and
 * width table. The dictionary built by init holds a one-element array with a descendant
 * dictionary, and that holds a system-info dictionary and a font descriptor. getRight can later
 * change the encoding and one system-info entry when a wide character is measured.
 */
package org.galteza.pdf2;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.galteza.util.ClosableBinaryHeap;
import org.galteza.util.LongMap;

public final class StandardCJKFont extends PDFFont {

	// The standard Chinese, Japanese and Korean fonts, which are used
	// without being embedded in the document.
	
	private final static String[] fontNames;
	/**
	 * Parallel to fontNames and indexed by the same font constants; fromName accepts an exact
	 * match here and getName returns the entry.
	 */
	private final static String[] cmapNames;
	
	/**
	 * Specifies the standard simplified Chinese font (Song typeface)
	 */
	public final static int STSONG = 0;

	/**
	 * Specifies the standard traditional Chinese font (Sung typeface)
	 */
	public final static int MSUNG = 1;

	/**
	 * Specifies the standard traditional Chinese font (Hei typeface)
	 */
	public final static int MHEI = 2;

	/**
	 * Specifies the standard Japanese font (Min typeface)
	 */
	public final static int HEISEIMIN = 3;
	
	/**
	 * Specifies the standard Japanese font (Kaku Gothic typeface)
	 */
	public final static int HEISEIKAKUGO = 4;

	/**
	 * Specifies the standard Korean font (Gothic typeface)
	 */
	public final static int HYGOTHIC = 5;

	/**
	 * Specifies the standard Korean font (Myeongjo typeface)
	 */
	public final static int HYSMYEONGJO = 6;
	
	/**
	 * Constant specifying a regular font variation
	 */
	public final static int REGULAR = 0;
	
	/**
	 * Constant specifying that a bold variation of the font should be used
	 */
	public final static int BOLD = 1;
	
	/**
	 * Constant specifying that an italic variation of the font should be used
	 */
	public final static int ITALIC = 2;
	
	/**
	 * One map per font index, null until loadMetrics runs for it; values are PDFNumber, PDFString,
	 * RawData or plain String depending on the resource key.
	 */
	private static Map[] fontMetrics;
	/**
	 * A bit is set only for characters from W-prefixed keys with four hex digits, or single W keys
	 * whose value is at most 65535.
	 */
	private static BitSet[] wideGlyphSet; // Characters that need the alternate CMap
	/**
	 * Filled through a ClosableBinaryHeap while loading, then replaced by its closed clone once
	 * every key has been read.
	 */
	private static LongMap[] glyphWidths; // Always a Short
	private int fontIndex;
	private int styleFlags;
	private boolean horizontal;

	/**
	 * Construct a new StandardCJKFont object.
	 * @param fontType one of the font constants defined in this class
	 * @param style a combination of {@link #BOLD} and {@link #ITALIC}, or {@link #REGULAR}
	 */
	public StandardCJKFont(int fontType, int style) {
		// A font index outside the constant range makes loadMetrics throw IllegalArgumentException
		// before any field is set.
		init(fontType, style);
	}

	/**
	 * Construct a new Standard CJK font object from a name. The name
	 * may be the CMap name of one of the known fonts, or the font name
	 * followed by the CMap from its metrics. If the name cannot be
	 * mapped on to a known font, null is returned.
	 */
	static StandardCJKFont fromName(String name) {
		// The first index whose CMap name equals the argument wins; otherwise a font name prefix
		// match still builds a font, which loads that index's metrics, before the full name is
		// checked.
		for (int i=0;i<fontNames.length;i++) {
			if (cmapNames[i].equals(name))
				return new StandardCJKFont(i, REGULAR);
			if (name.startsWith(fontNames[i])) {
				StandardCJKFont font = new StandardCJKFont(i, REGULAR);
				// The full name must be the font name followed by the encoding string stored in
				// the metrics, otherwise the search goes on to the next index.
				if (name.equals(fontNames[i]+""+fontMetrics[i].get(strings[43])))
					return font;
			}
		}
		// Reached when no index matched; the font style of any returned font is always REGULAR.
		return null;
	}

	/**
	 * Builds the whole dictionary tree, so it must run after loadMetrics has filled fontMetrics
	 * for fontType.
	 */
	private void init(int fontType, int flags) {
		loadMetrics(fontType);
		fontIndex = fontType;
		styleFlags = flags;
		horizontal = ((flags & 0) == 0);

		// The base name gets a bold suffix and then an italic suffix; for example flags 3
		// (BOLD|ITALIC) appends both, bold first, and flags 0 appends neither.
		String europeName = fontNames[fontType]+(flags==0 ? "" : "") + ((flags & BOLD)==BOLD ? strings[44] : "") + ((flags & ITALIC)==ITALIC ?strings[33] : "");
		updateEncryptable();
		put(strings[17], new PDFName(strings[40]));
		put(strings[12], new PDFName(europeName));
		
		// The starting encoding comes from one stored metric string; getRight may later replace it
		// with the alternate one.
		setEncoding(new FontProgram((String)fontMetrics[fontIndex].get(strings[43])));
		
		PDFDictionary descendant = new PDFDictionary(strings[29]);
		descendant.updateEncryptable();
		descendant.put(strings[17], new PDFName(strings[37]));
		descendant.put(strings[12], new PDFName(europeName));
		descendant.put(strings[42], (PDFObject)fontMetrics[fontIndex].get(strings[10]));
		descendant.put("", (PDFObject)fontMetrics[fontIndex].get(strings[31]));
		// The third entry of this dictionary is the one getRight overwrites when the alternate
		// encoding is chosen.
		PDFDictionary cidinfo = new PDFDictionary();
		cidinfo.put(strings[38], new PDFString(strings[30], TextEncoding.DEFAULT));
		cidinfo.put(strings[28], (PDFObject)fontMetrics[fontIndex].get(strings[24]));
		cidinfo.put(strings[0], (PDFObject)fontMetrics[fontIndex].get(strings[16]));
		descendant.put(strings[1], cidinfo);
		PDFDictionary fontdesc = new PDFDictionary(strings[35]);
		fontdesc.updateEncryptable();
		fontdesc.put(strings[22], new PDFName(europeName));
		fontdesc.put(strings[26], (PDFObject)fontMetrics[fontIndex].get(strings[18]));
		fontdesc.put(strings[25], (PDFObject)fontMetrics[fontIndex].get(strings[5]));
		fontdesc.put(strings[45], (PDFObject)fontMetrics[fontIndex].get(strings[6]));
		fontdesc.put(strings[14], new PDFNumber(4));
		fontdesc.put(strings[19], (PDFObject)fontMetrics[fontIndex].get(strings[15]));
		fontdesc.put(strings[34], (PDFObject)fontMetrics[fontIndex].get(strings[36]));
		fontdesc.put(strings[9], (PDFObject)fontMetrics[fontIndex].get(strings[13]));
		// The four-element array is filled from four metrics in a fixed order, so the order of the
		// adds below defines its layout.
		fontdesc.put(strings[39], new PDFArray(4));
		fontdesc.getArray(strings[39]).add((PDFObject)fontMetrics[fontIndex].get(strings[27]));
		fontdesc.getArray(strings[39]).add((PDFObject)fontMetrics[fontIndex].get(strings[20]));
		fontdesc.getArray(strings[39]).add((PDFObject)fontMetrics[fontIndex].get(strings[23]));
		fontdesc.getArray(strings[39]).add((PDFObject)fontMetrics[fontIndex].get(strings[21]));
		// A nested dictionary that holds the hex-flagged string read from the resources.
		PDFDictionary style = new PDFDictionary();
		style.put(strings[11], (PDFObject)fontMetrics[fontIndex].get(strings[41]));
		fontdesc.put(strings[32], style);
		descendant.put(strings[35], fontdesc);
		
		// getRight reaches the descendant as element 0 of this array, so it must stay first.
		put(strings[2], new PDFArray(1));
		getArray(strings[2]).add(descendant);
	}

	/**
	 * Every glyph starts at the origin, so the left bearing is always 0.
	 */
	protected int getLeft(int charValue) {
		return 0;
	}

	/**
	 * The width comes from the shared table; a character with no entry gets width 0. If the
	 * encoding is not raw UTF-16 and the character is above 0xFFFF or flagged wide (for example
	 * 0x10000), the encoding is swapped before returning, and this repeats on each such call.
	 */
	protected int getRight(int charValue) {
		Short s = (Short)glyphWidths[fontIndex].get(charValue);
		if (!((FontProgram)getFontEncoding()).isRawUtf16() && (charValue > 0xffff || wideGlyphSet[fontIndex].get(charValue))) {
			// A wide character needs the alternate CMap, so switch to it
			setEncoding(new FontProgram((String)fontMetrics[fontIndex].get(strings[4])));
			// Path is the array element 0 (descendant), then its system-info dictionary.
			PDFDictionary dict = getArray(strings[2]).getDictionary(0).getDictionary(strings[1]);
			dict.put(strings[0], (PDFObject)fontMetrics[fontIndex].get(strings[3]));
		}
		return s == null ? 0 : s.intValue();
	}

	/**
	 * Metrics are stored in thousandths and getAscender divides by 1000, so this scales back with
	 * truncation; for example 880 becomes 0.88 and then 880.
	 */
	protected int getTop(int charValue) {
		return (int)(getAscender()*1000);
	}

	protected int getBottom(int charValue) {
		return (int)(getDescender()*1000);
	}

	boolean isRegular() {
		return styleFlags == 0;
	}
	
	/**
	 * Static and synchronized so that concurrent constructors load each font index only once; a
	 * second call for the same index returns at the null check.
	 */
	private static synchronized void loadMetrics(int fontType) {
		if (fontType < 0 || fontType >= fontNames.length || fontNames[fontType] == null) {
			throw new IllegalArgumentException(strings[49]);
		}
		if (fontMetrics[fontType]!=null) {
			return;
		}
		fontMetrics[fontType] = new HashMap<>();
		wideGlyphSet[fontType] = new BitSet(65536);
		glyphWidths[fontType] = new ClosableBinaryHeap();
		String europeName = fontNames[fontType];
		int n = europeName.indexOf("");
		if (n>0) europeName = europeName.substring(0,n) + europeName.substring(n+1);
		try {
			// The bundle name is a fixed prefix plus the font name; a missing bundle or key
			// surfaces as an Error.
			ResourceBundle res = ResourceBundle.getBundle(strings[48]+europeName);
			// A required key must exist and parse as a short, or loading fails.
			Short.parseShort(res.getString(strings[10]));
			for (Enumeration e=res.getKeys();e.hasMoreElements();) {
				String key = (String)e.nextElement();
				// Keys of the form w + 4 hex + '-' + w + 4 hex give one width to an inclusive
				// range; for example w0020-w007e sets widths for 0x20 through 0x7E. Because the
				// same key can be read later in the loop, keys must be in one of the shapes below
				// or parsing throws.
				if (key.length()==11 && key.charAt(0)=='w' && key.charAt(6)=='w' && key.charAt(5)=='-') {
					int startc = Integer.parseInt(key.substring(1,5), 16);
					int endc = Integer.parseInt(key.substring(7), 16);
					short w = Short.parseShort(res.getString(key));
					for (int c=startc;c<=endc;c++)
						glyphWidths[fontType].put(c, new Short(w));
				}
				else if (key.charAt(0)=='w') {
					int c = Integer.parseInt(key.substring(1), 16);
					short w = Short.parseShort(res.getString(key));
					glyphWidths[fontType].put(c, new Short(w));
				}
				else if (key.length()==11 && key.charAt(0)=='W' && key.charAt(6)=='W' && key.charAt(5)=='-') {
					int startc = Integer.parseInt(key.substring(1,5), 16);
					int endc = Integer.parseInt(key.substring(7), 16);
					short w = Short.parseShort(res.getString(key));
					for (int c=startc;c<=endc;c++) {
						glyphWidths[fontType].put(c, new Short(w));
						wideGlyphSet[fontType].set(c);
					}
				}
				else if (key.length()==19 && key.charAt(0)=='W' && key.charAt(10)=='W' && key.charAt(9)=='-') {
					int startc = PDFFont.fromCodePoint(Long.parseLong(key.substring(1,9), 16));
					int endc = PDFFont.fromCodePoint(Long.parseLong(key.substring(11), 16));
					short w = Short.parseShort(res.getString(key));
					for (int c=startc;c<=endc;c++)
						glyphWidths[fontType].put(c, new Short(w));
				}
				else if (key.charAt(0)=='W') {
					int unicodeValue = PDFFont.fromCodePoint(Long.parseLong(key.substring(1), 16));
					short w = Short.parseShort(res.getString(key));
					glyphWidths[fontType].put(unicodeValue, new Short(w));
					if (unicodeValue<=65535)
						wideGlyphSet[fontType].set(unicodeValue);
				}
				else if (key.equals(strings[50]) || key.equals(strings[24])) {
					fontMetrics[fontType].put(key, new PDFString(res.getString(key), TextEncoding.DEFAULT));
				}
				else if (key.equals(strings[41])) {
					PDFString str = new PDFString(res.getString(key), TextEncoding.DEFAULT);
					str.setHex(true);
					fontMetrics[fontType].put(key, str);
				}
				else if (key.equals(strings[31])) {
					fontMetrics[fontType].put(key, new RawData(res.getString(key)));
				}
				else if (key.equals(strings[43]) || key.equals(strings[4])) {
					fontMetrics[fontType].put(key, res.getString(key));
				}
				else {
					fontMetrics[fontType].put(key, new PDFNumber(Float.parseFloat(res.getString(key))));
				}
			}
		}
		catch (MissingResourceException e) {
			throw new Error(strings[51]+e.toString());
		}
		// Swaps the builder for its closed clone only after all widths are in.
		glyphWidths[fontType] = ((ClosableBinaryHeap)glyphWidths[fontType]).getClosedClone();
	}

	/**
	 * Returned as stored, not divided by 1000 like the metrics below.
	 */
	public float getDefaultLeading() {
		return ((PDFNumber)fontMetrics[fontIndex].get(strings[47])).floatValue();
	}

	/**
	 * Stored values are in thousandths of the em size; dividing by 1000 gives a fraction of the
	 * font size.
	 */
	public float getDescender() {
		return ((PDFNumber)fontMetrics[fontIndex].get(strings[6])).floatValue()/1000f;
	}

	public float getAscender() {
		return ((PDFNumber)fontMetrics[fontIndex].get(strings[5])).floatValue()/1000f;
	}

	public float getUnderlinePosition() {
		return ((PDFNumber)fontMetrics[fontIndex].get(strings[46])).floatValue()/1000f;
	}
	
	public float getUnderlineThickness() {
		return ((PDFNumber)fontMetrics[fontIndex].get(strings[7])).floatValue()/1000f;
	}

	public float getStrikeoutPosition() {
		return ((PDFNumber)fontMetrics[fontIndex].get(strings[8])).floatValue()/1000f;
	}

	public float getStrikeoutThickness() {
		return ((PDFNumber)fontMetrics[fontIndex].get(strings[52])).floatValue()/1000f;
	}

	/**
	 * These fonts carry no kerning data, so every pair gives 0.
	 */
	public int getKerning(int charValueA, int charValueB) {
		return 0;
	}
	
	/**
	 * Fixed fractions of the font size instead of values read from the metrics.
	 */
	public float getSuperscriptPosition() {
		return 0.5f;
	}

	public float getSubscriptPosition() {
		return 0f;
	}

	public float getSubscriptSize() {
		return 0.5f;
	}
	
	/**
	 * Always returns true
	 */
	public boolean isMonospace() {
		return true;
	}
	
	String getName() {
		return cmapNames[fontIndex];
	}

	/**
	 * Reads back the type name entry put on the top-level dictionary by init.
	 */
	String getTypeName() {
		return getString(strings[17]).getName();
	}

	PDFFont getBaseFont() {
		return this;
	}
	
	boolean hasEmbeddedFlag() {
		return false;
	}
	
	boolean isItalic() {
		return (styleFlags & ITALIC)==ITALIC;
	}
	
	boolean isBold() {
		return (styleFlags & BOLD)==BOLD;
	}
	
	PDFFont getBoldVariant() {
		// An already bold font is returned as is; otherwise a new instance adds the flag, and the
		// metrics for its index are already loaded.
		return isBold() ? this : new StandardCJKFont(fontIndex, styleFlags | BOLD);
	}

	PDFFont getItalicVariant() {
		return isItalic() ? this : new StandardCJKFont(fontIndex, styleFlags | ITALIC);
	}

	/**
	 * Built during class initialization, before the static block below; each literal goes through
	 * stringToChars and then charsToString, and code elsewhere refers to entries only by index.
	 */
	private final static String[] strings = new String[] {
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")),
	};
	
	static {
		fontNames = new String[] {	// Must be in order listed in constants above
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
		};

		cmapNames = new String[] {
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
		};
		
		// Sized by the number of font names, with every slot null until loadMetrics fills it.
		fontMetrics = new HashMap[fontNames.length];
		wideGlyphSet = new BitSet[fontNames.length];
		glyphWidths = new LongMap[fontNames.length];
	}
	
	/**
	 * Only a one-character literal has bit 0x10 flipped; longer ones pass through unchanged to
	 * charsToString.
	 */
	private static char[] stringToChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length==1) chars[0] ^= 0x10;
		return chars;
	}
	
	// Decodes a string constant with a repeating five character key
	private static String charsToString(char[] chars) {
		// Each character is XORed in place with a key chosen by its position mod 5 (49, 28, 108,
		// 20, 16), so positions 0 and 5 both use 49.
		for (int i=0, l=chars.length; i<l; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 49; break;
				case 1: key = 28; break;
				case 2: key = 108; break;
				case 3: key = 20; break;
				default: key = 16; break;
			}
			chars[i] ^= key;
		}
		// Interning makes equal results share one instance.
		return new String(chars).intern();
	}
}
