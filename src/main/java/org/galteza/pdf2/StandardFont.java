package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * One of the 14 standard Type 1 fonts, which every PDF viewer supplies.
 * They come in families of four (regular, bold, italic, bold italic):
 * 0-3 Times, 4-7 Helvetica, 8-11 Courier, then 12 Symbol and 13 ZapfDingbats.
 * Index 4, Helvetica, is the default text font.
 */
public final class StandardFont extends PDFFont {

    /**
     * The order is the font index. versionBold and versionItalic use index|1 and index|2, so each
     * family must stay regular, bold, italic, bold italic.
     */
    private static final String[] NAMES = {
        "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic",
        "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
        "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique",
        "Symbol", "ZapfDingbats"
    };
    private static final String AFM_PATH = "/org/apache/pdfbox/resources/afm/";

    /**
     * Shared by all instances and filled in lazily by loadMetrics, which is synchronized.
     */
    private static final Type1Font[] metrics = new Type1Font[14];
    // For Symbol and ZapfDingbats: the character of the font's metrics for each Unicode character
    private static final HashMap[] remaps = new HashMap[14];

    private final int index;
    private final Type1Font base;
    private final HashMap remap;

    /**
     * Create one of the standard fonts.
     * @param index the number of the font, 0 to 13
     */
    public StandardFont(int index) {
        // Rejected before any table is indexed, so a bad index cannot cause an array error.
        if (index<0 || index>=NAMES.length) {
            throw new IllegalArgumentException(String.valueOf(index));
        }
        this.index = index;
        // Must come before remaps is read, as loadMetrics fills remaps for 12 and 13.
        this.base = loadMetrics(index);
        this.remap = remaps[index];
        base.putNames(this);
        // Symbol and ZapfDingbats have their own encodings; the other twelve use WinAnsi.
        setFontData(index==12 ? TextEncoding.SYMBOL : index==13 ? TextEncoding.ZAPFDINGBATS : TextEncoding.WINANSI);
    }

    // Read the metrics of a font from its AFM file, once
    private static synchronized Type1Font loadMetrics(int index) {
        // Loaded once per index, and later calls return the same object.
        if (metrics[index]==null) {
            String path = AFM_PATH+NAMES[index]+".afm";
            InputStream in = StandardFont.class.getResourceAsStream(path);
            if (in==null) {
                throw new IllegalStateException(path);
            }
            try {
                metrics[index] = new Type1Font(in, null, index==13 ? EncodingTables.altGlyphMap : null);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException(path+" "+e);
            }
            // Only Symbol and ZapfDingbats get a remap. For the rest, remap stays null and map
            // returns codes unchanged.
            if (index>=12) {
                TextEncoding enc = index==12 ? TextEncoding.SYMBOL : TextEncoding.ZAPFDINGBATS;
                char[] fontChars = ((EncodingTables)metrics[index].getFontData()).getCharacters(false);
                HashMap remap = new HashMap();
                for (int i=0; i<256; i++) {
                    // Codes where either table has 0 are left out, so map turns those characters
                    // into 0.
                    if (enc.getChar(i)!=0 && fontChars[i]!=0) {
                        remap.put(new Integer(enc.getChar(i)), new Integer(fontChars[i]));
                    }
                }
                remaps[index] = remap;
            }
        }
        return metrics[index];
    }

    /**
     * Return the standard font with the given name, or null if the name is not one of them.
     */
    public static StandardFont forName(String name) {
        // Returns a new instance on each call, but the metrics behind it are shared.
        for (int i=0; i<NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return new StandardFont(i);
            }
        }
        return null;
    }

    static StandardFont fromName(String name) {
        return forName(name);
    }

    /** Return the number of this font, 0 to 13 */
    public int getIndex() {
        return index;
    }

    int getFontIndex() {
        return index;
    }

    /** Return the bold version of this font; Symbol and ZapfDingbats return themselves */
    public PDFFont versionBold() {
        // Sets the bold bit, e.g. Times-Italic 2 gives 3, Times-BoldItalic. A bold font returns
        // its own index.
        return index<12 ? new StandardFont(index|1) : this;
    }

    /** Return the italic version of this font; Symbol and ZapfDingbats return themselves */
    public PDFFont versionItalic() {
        // Sets the italic bit, e.g. Courier 8 gives 10, Courier-Oblique.
        return index<12 ? new StandardFont(index|2) : this;
    }

    private int map(int c) {
        if (remap==null) {
            return c;
        }
        Integer m = (Integer)remap.get(new Integer(c));
        // A character with no entry in the remap is measured as character 0.
        return m==null ? 0 : m.intValue();
    }

    protected int getLeft(int c) { return base.getLeft(map(c)); }
    protected int getRight(int c) { return base.getRight(map(c)); }
    protected int getTop(int c) { return base.getTop(map(c)); }
    protected int getBottom(int c) { return base.getBottom(map(c)); }
    /**
     * Both characters are mapped before the kerning lookup, so pairs use the metrics' own codes.
     */
    public int getKerning(int left, int right) { return base.getKerning(map(left), map(right)); }

    public float getAscender() { return base.getAscender(); }
    public float getDescender() { return base.getDescender(); }
    public float getDefaultLeading() { return base.getDefaultLeading(); }
    public float getUnderlineThickness() { return base.getUnderlineThickness(); }
    public float getUnderlinePosition() { return base.getUnderlinePosition(); }
    public float getStrikeoutThickness() { return base.getStrikeoutThickness(); }
    public float getStrikeoutPosition() { return base.getStrikeoutPosition(); }
    public float getSubscriptSize() { return base.getSubscriptSize(); }
    public float getSuperscriptPosition() { return base.getSuperscriptPosition(); }
    public float getSubscriptPosition() { return base.getSubscriptPosition(); }
    public boolean isMonospace() { return base.isMonospace(); }

    String getTypeName() {
        return base.getTypeName();
    }

    PDFFont getBaseFont() {
        return this;
    }

    boolean hasEmbeddedFlag() {
        // The standard fonts are never embedded.
        return false;
    }
}
