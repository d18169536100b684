package org.galteza.pdf2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.galteza.util.CMYKColorSpace;

/**
 * <p>The styles used by a <a href="PDFCanvas.html">PDFCanvas</a> to draw content.
 * It includes details of the colors and gradients to use when filling or
 * stroking areas of the page, as well as text style information such as fonts
 * and alignment.</p>
 */
public final class PDFStyle implements Cloneable {

    /**
     * A convenience link style, which underlines text
     */
    public static final PDFStyle LINKSTYLE = new PDFStyle();
    static {
        LINKSTYLE.setTextUnderline(true);
    }

    /**
     * Align text along the left side of a text area
     */
    public static final int TEXTALIGN_LEFT = 0x01;
    /** Align text along the right side of a text area */
    public static final int TEXTALIGN_RIGHT = 0x02;
    /** Align text along the center of a text area */
    public static final int TEXTALIGN_CENTER = 0x04;
    /**
     * Stretch text out to fill the whole width of a text area
     */
    public static final int TEXTALIGN_JUSTIFY = 0x08;
    /**
     * Like TEXTALIGN_JUSTIFY, but also justify the last line of text
     */
    public static final int TEXTALIGN_JUSTIFY_ALL = 0x80;

    /** Align text along the baseline of a line of text. */
    public static final int TEXTALIGN_BASELINE = 0x00;
    /** Align text along the top of the text area */
    public static final int TEXTALIGN_TOP = 0x10;
    /**
     * Align text along the vertical centre of the text area
     */
    public static final int TEXTALIGN_MIDDLE = 0x20;
    /** Align text along the bottom of the text area */
    public static final int TEXTALIGN_BOTTOM = 0x40;

    /** 
     * A line cap style used in the PDF Commands.
     * @see PDFStyle#setLineCap
     */
    public static final int LINECAP_BUTT = 0;
    /** 
     * A line cap style used in the PDF Commands.
     * @see PDFStyle#setLineCap
     */
    public static final int LINECAP_ROUND = 1;
    /** 
     * A line cap style used in the PDF Commands.
     * @see PDFStyle#setLineCap
     */
    public static final int LINECAP_SQUARE = 2;
    /** 
     * A line join style used in the PDF Commands.
     * @see PDFStyle#setLineJoin
     */
    public static final int LINEJOIN_MITER = 0;
    /**
     * A line join style used in the PDF Commands.
     * @see PDFStyle#setLineJoin
     */
    public static final int LINEJOIN_ROUND = 1;
    /**
     * A line join style used in the PDF Commands.
     * @see PDFStyle#setLineJoin
     */
    public static final int LINEJOIN_BEVEL = 2;

    /**
     * A text style used by the <code>showText</code> method. Fill the text (the default)
     */
    public static final int FONTSTYLE_FILLED = 0x00;
    /** A text style used by the <code>showText</code> method. Outline the text. */
    public static final int FONTSTYLE_OUTLINE = 0x01;
    /** A text style used by the <code>showText</code> method. Fill and outline the text. */
    public static final int FONTSTYLE_FILLEDOUTLINE = 0x02;
    /** A text style used by the <code>showText</code> method. Don't draw the text. */
    public static final int FONTSTYLE_INVISIBLE = 0x03;

    /** A Paint method used by the <code>setPaintMethod</code> method. Use the
        "non-zero winding count" rule to determine how to paint a filled or
        stroked area with overlapping segments */
    public static final int PAINTMETHOD_NONZEROWINDING = 0;
    /** A Paint method used by the <code>setPaintMethod</code> method. Use the
        "even-odd" rule to determine how to paint a filled or stroked area
        with overlapping segments */
    public static final int PAINTMETHOD_EVENODD = 1;

    /** A Form field widget border style */
    public static final int FORMSTYLE_SOLID=0;
    /** A Form field widget border style */
    public static final int FORMSTYLE_INSET=1;
    /** A Form field widget border style */
    public static final int FORMSTYLE_BEVEL=2;
    /** A Form field widget border style */
    public static final int FORMSTYLE_UNDERLINE=3;
    /** A Form field widget border style */
    public static final int FORMSTYLE_INVERT=4;
    /** A Form field widget border style */
    public static final int FORMSTYLE_OUTLINE=5;

    /** A character style of a radio button in an Acroform. */
    public static final char FORMRADIOBUTTONSTYLE_CHECK = 0x2714;
    /** A character style of a radio button in an Acroform. */
    public static final char FORMRADIOBUTTONSTYLE_CIRCLE = 0x25cf;
    /** A character style of a radio button in an Acroform. */
    public static final char FORMRADIOBUTTONSTYLE_CROSS = 0x2718;
    /** A character style of a radio button in an Acroform. */
    public static final char FORMRADIOBUTTONSTYLE_SQUARE = 0x25a0;
    /** A character style of a radio button in an Acroform. */
    public static final char FORMRADIOBUTTONSTYLE_DIAMOND = 0x25c6;
    /** A character style of a radio button in an Acroform. */
    public static final char FORMRADIOBUTTONSTYLE_STAR = 0x2605;

    private char paintMethod;
    private Paint fillPaint;
    private Paint linePaint;
    private int textAlign;
    private int fontStyle;
    private int lineCap;
    private int lineJoin;
    private int rotation;
    private byte formStyle;
    private float trackKerning, textIndent, textJustificationRatio, textRise, textLineSpacing, fontSize, lineWeighting, lineDashPhase, lineDashOn, lineDashOff, textStretch;
    private boolean textUnderline, textStrikeOut;
    private ArrayList backupFonts;
    private PDFFont font;

    private char formRadioButtonStyle;
    private char formCheckboxStyle;

    public PDFStyle() {
        textLineSpacing=1;
        textStretch=1;
        textJustificationRatio=0.5f;
        lineWeighting=1;
        paintMethod=' ';
        formRadioButtonStyle=FORMRADIOBUTTONSTYLE_CIRCLE;
        formCheckboxStyle=FORMRADIOBUTTONSTYLE_CHECK;
    }

    /**
     * Create a new PDFStyle by cloning an existing one
     * @param style the style to copy from
     */
    public PDFStyle(PDFStyle style) {
        this.paintMethod=style.paintMethod;
        this.fillPaint=style.fillPaint;
        this.linePaint=style.linePaint;
        this.textAlign=style.textAlign;
        this.fontStyle=style.fontStyle;
        this.lineCap=style.lineCap;
        this.lineJoin=style.lineJoin;
        this.rotation=style.rotation;
        this.formStyle=style.formStyle;
        this.trackKerning=style.trackKerning;
        this.textIndent=style.textIndent;
        this.textJustificationRatio=style.textJustificationRatio;
        this.textRise=style.textRise;
        this.textLineSpacing=style.textLineSpacing;
        this.fontSize=style.fontSize;
        this.lineWeighting=style.lineWeighting;
        this.lineDashPhase=style.lineDashPhase;
        this.lineDashOn=style.lineDashOn;
        this.lineDashOff=style.lineDashOff;
        this.textStretch=style.textStretch;
        this.textUnderline=style.textUnderline;
        this.textStrikeOut=style.textStrikeOut;
        this.backupFonts=style.backupFonts==null ? null : new ArrayList(style.backupFonts);
        this.font=style.font;
        this.formRadioButtonStyle=style.formRadioButtonStyle;
        this.formCheckboxStyle=style.formCheckboxStyle;
    }

    // The alignment names are interned, so they are compared by identity
    void setTextAlignByName(String align) {
        boolean right = align==strings[70] || align==strings[76] || align==strings[71] || align==strings[73] || align==strings[72] || align==strings[74];
        boolean left = align==strings[77] || align==strings[69] || align==strings[75];
        setTextAlign(right ? PDFStyle.TEXTALIGN_RIGHT : left ? PDFStyle.TEXTALIGN_LEFT : PDFStyle.TEXTALIGN_JUSTIFY);
    }

    /**
     * Set the default paint color to use when filling areas. If set to <code>null</code>,
     * a null fill color is used and areas are not filled
     * @param color a <code>Paint</code>, currently only <code>Color</code>, 
     * <code>GradientPaint</code> and <code>PDFPattern</code> are supported.
     * A fully transparent <code>Color</code> clears the fill color.
     * By default, the fill color is cleared.
     */
    public void setFillColor(Paint color) {
        if (color == null) {
            this.fillPaint=color;
        } else if (color instanceof Color) {
            this.fillPaint = ((Color)color).getAlpha()==0 ? null : color;
        } else if (color instanceof GradientPaint || color instanceof PDFPattern) {
            this.fillPaint=color;
        } else {
            throw new IllegalArgumentException(strings[78]);
        }
    }

    /**
     * Set the default paint color to use when stroking lines. If set to <code>null</code>,
     * a null stroke color is used and paths are not stroked
     * @param color a <code>Paint</code>, currently only <code>Color</code>, 
     * <code>GradientPaint</code> and <code>PDFPattern</code> are supported.
     * A fully transparent <code>Color</code> clears the line color.
     */
    public void setLineColor(Paint color)  {
        if (color == null) {
            this.linePaint=color;
        } else if (color instanceof Color) {
            this.linePaint = ((Color)color).getAlpha()==0 ? null : color;
        } else if (color instanceof GradientPaint || color instanceof PDFPattern) {
            this.linePaint=color;
        } else {
            throw new IllegalArgumentException(strings[93]);
        }
    }

    /**
     * Set the default line width. The default line width is 1 (that is, 1 document unit)
     * @param weighting the line weighting
     */
    public void setLineWeighting(float weighting) {
        this.lineWeighting=weighting;
    }

    /**
     * Set a dash pattern to use when stroking areas
     *
     * @param on the number of points the line will be "on" for. A setting
     * of 0 turns off any dash pattern.
     *
     * @param off the number of points the line will be "off" for
     *
     * @param phase the starting point in the dash pattern (if the phase is 20 the
     *              start point will be 20 beyond the start of the on segment)
     */
    public void setLineDash(float on, float off, float phase) {
        if (on<=0 || off<=0) {
            this.lineDashPhase=this.lineDashOff=this.lineDashOn=0;
        } else {
            this.lineDashOn = on;
            this.lineDashOff = off;
            this.lineDashPhase = phase<0 ? 0 : phase % (on+off);
        }
    }

    /**
     * Set the font size and type for text. By default no font is set and the
     * font size is 0.
     * <p>
     * A style may have a font but a null or 0 size, in which case the font may be
     * used for rendering text to calculate text boxes etc. but not actually drawn.
     *
     * @param font the font to use when writing text
     * @param size a point size that is a number above 0
     */
    public void setFont(PDFFont font, float size) {
        this.font=font;
        this.fontSize=size;
    }

    /**
     * Set the text alignment.
     *
     * @param align an OR'd combination of <code>TEXTALIGN_LEFT</code>, 
     * <code>TEXTALIGN_RIGHT</code>, <code>TEXTALIGN_CENTER</code> or 
     * <code>TEXTALIGN_JUSTIFY</code>, plus one of<code>TEXTALIGN_TOP</code>, 
     * <code>TEXTALIGN_MIDDLE</code>, <code>TEXTALIGN_BOTTOM</code> or 
     * <code>TEXTALIGN_BASELINE</code>
     */
    public void setTextAlign(int align) {
        textAlign=align;
    }

    /**
     * Set the text line spacing ratio, used for calculating the height
     * of a line of text. The default is 1.
     * @param spacing the line spacing ratio
     */
    public void setTextLineSpacing(float spacing) {
        textLineSpacing = spacing;
    }

    /**
     * Set the indent used for the first line of a text block. By default no indenting is done.
     * @param indent the indent in document units. If negative, then the number will represent a negative indent.
     */
    public void setTextIndent(float indent) {
        textIndent = indent;
    }

    /**
     * Set the justification ratio. By default, a sliding scale between the method used for left-aligned
     * text (0) and the method used for fully-justified text (1) is used (0.5)
     * @param ratio a number between 0 and 1, describing where on that scale the
     * spacing of text should lie
     */
    public void setTextJustificationRatio(float ratio) {
        if (ratio < 0)
            ratio = 0;
        if (ratio > 1)
            ratio = 1;
        textJustificationRatio=ratio;
    }

    /**
     * Set the text style. By default, text is just <code>filled</code> - with this method,
     * you can also switch to <code>outlined</code>, <code>filled-outlined</code>, or
     * <code>invisible</code>
     * @param style one of <code>FONTSTYLE_FILLED</code>, <code>FONTSTYLE_OUTLINE</code>,
     * <code>FONTSTYLE_FILLEDOUTLINE</code> or <code>FONTSTYLE_INVISIBLE</code>
     */
    public void setFontStyle(int style) {
        if (style<FONTSTYLE_FILLED || style > FONTSTYLE_INVISIBLE) style=FONTSTYLE_FILLED;
        fontStyle=style;
    }

    /**
     * Set whether text should be underlined or not
     * @param underline true if this text should be underlined
     */
    public void setTextUnderline(boolean underline) {
        textUnderline=underline;
    }

    /**
     * Set whether text should be struck out or not
     * @param strikeout true if this text should be struck out
     */
    public void setTextStrikeOut(boolean strikeout) {
        textStrikeOut=strikeout;
    }

    /**
     * Set the character track kerning, in terms of points per thousand
     * This is an evenly applied offset that reduces or increases the
     * distance between letters in a word. The default is 0.
     * @param trackKerning track spacing, in points per thousand
     */
    public void setTrackKerning(float trackKerning) {
        this.trackKerning = trackKerning;
    }

    /**
     * Set the text rise for displayed text.
     * @param rise the rise of text, in terms of ems
     */
    public void setTextRise(float rise) {
        this.textRise = rise;
    }

    /**
     * Add a backup font, which will be used if the primary font doesn't have a glyph
     * for a character, but if this backup font does.
     *
     * @param backupFont the new backup font. If the supplied parameter is <code>null</code>,
     * a NullPointerException is thrown.
     */
    public void addBackupFont(PDFFont backupFont) {
        if (backupFonts == null) {
            backupFonts = new ArrayList(5);
        }
        if (backupFont == null) {
            throw new NullPointerException(strings[90]);
        }
        backupFonts.add(backupFont);
    }

    void setBackupFont(int dex, PDFFont backupFont) {
        backupFonts.set(dex,backupFont);
    }


    /** 
     * Set the border style of a Form.
     * @param formStyle One of <code>FORMSTYLE_SOLID</code>, <code>FORMSTYLE_BEVEL</code>, <code>FORMSTYLE_INSET</code>,
     * <code>FORMSTYLE_UNDERLINE</code> or <code>FORMSTYLE_INVERT</code>
     */
    public void setFormStyle(int formStyle) {
        this.formStyle=(byte)formStyle;
    }

    /** 
     * Set the character style of a radio button in an Acroform. Ignored for forms that
     * aren't generated from radio buttons.
     * @param style One of <code>FORMRADIOBUTTONSTYLE_CHECK</code>, <code>FORMRADIOBUTTONSTYLE_CIRCLE</code>, <code>FORMRADIOBUTTONSTYLE_CROSS</code>,
     * <code>FORMRADIOBUTTONSTYLE_DIAMOND</code>, <code>FORMRADIOBUTTONSTYLE_SQUARE</code> or <code>FORMRADIOBUTTONSTYLE_STAR</code>, 
     * or another Unicode character.
     */
    public void setFormRadioButtonStyle(char style) {
        this.formRadioButtonStyle = style;
    }

    /** 
     * Set the character style of a checkbox in an Acroform. Ignored for forms that
     * aren't generated from checkboxes.
     * @param style One of <code>FORMRADIOBUTTONSTYLE_CHECK</code>, <code>FORMRADIOBUTTONSTYLE_CIRCLE</code>, <code>FORMRADIOBUTTONSTYLE_CROSS</code>,
     * <code>FORMRADIOBUTTONSTYLE_DIAMOND</code>, <code>FORMRADIOBUTTONSTYLE_SQUARE</code> or <code>FORMRADIOBUTTONSTYLE_STAR</code>, 
     * or another Unicode character.
     */
    public void setFormCheckboxStyle(char style) {
        this.formCheckboxStyle = style;
    }

    /**
     * Set the method used to determine which areas of a shape are
     * "inside". This parameter can be one of <code>PAINTMETHOD_NONZEROWINDING</code> or
     * <code>PAINTMETHOD_EVENODD</code>. By default, it is <code>PAINTMETHOD_NONZEROWINDING</code>
     */
    public void setPaintMethod(int method) {
        this.paintMethod = (method == PAINTMETHOD_NONZEROWINDING) ? ' ' : '*';
    }

    /**
     * Set the line cap style
     * @param lineCap one of <code>LINECAP_BUTT</code> <code>LINECAP_ROUND</code>, or
     * <code>LINECAP_SQUARE</code>
     */
    public void setLineCap(int lineCap) {
        this.lineCap=lineCap;
    }

    /**
     * Set the line join style
     * @param lineJoin one of <code>LINEJOIN_MITER</code> <code>LINEJOIN_ROUND</code>, or
     * <code>LINEJOIN_BEVEL</code>
     */
    public void setLineJoin(int lineJoin) {
        this.lineJoin=lineJoin;
    }

    private int fillAlpha() {
        return fillPaint==null || !(fillPaint instanceof Color) ? 255 : ((Color)fillPaint).getAlpha();
    }

    private int lineAlpha() {
        return linePaint==null || !(linePaint instanceof Color) ? 255 : ((Color)linePaint).getAlpha();
    }

    /**
     * Get the line cap style
     * @return one of <code>LINECAP_BUTT</code> <code>LINECAP_ROUND</code>, or
     * <code>LINECAP_SQUARE</code>
     */
    public int getLineCap() {
        return lineCap;
    }

    /**
     * Retrieve the line join style
     * @return one of <code>LINEJOIN_MITER</code> <code>LINEJOIN_ROUND</code>, or
     * <code>LINEJOIN_BEVEL</code>
     */
    public int getLineJoin() {
        return lineJoin;
    }

    /**
     * Get the Paint to use when stroking areas
     * @return a Paint, or <code>null</code> if areas will not be stroked
     */
    public Paint getLineColor() {
        return linePaint;
    }

    /**
     * Get the Paint to use when filling areas
     * @return a Paint, or <code>null</code> if areas will not be filled
     */
    public Paint getFillColor() {
        return fillPaint;
    }

    char getPaintMethod() {
        return paintMethod;
    }

    /**
     * Get the size of the font to use when writing text.
     * @return the point size
     * @see org.galteza.pdf2.PDFStyle#setFont(org.galteza.pdf2.PDFFont, float)
     */
    public float getFontSize() {
        return fontSize;
    }

    /**
     * @return if text underlining should be used
     */
    boolean isTextUnderline() {
        return textUnderline;
    }

    /**
     * @return if text should be struck out
     */
    boolean isTextStrikeOut() {
        return textStrikeOut;
    }

    /**
     * @return the text line spacing ratio, used for calculating
     * the height of a line of text.
     */
    public float getTextLineSpacing() {
        return textLineSpacing;
    }

    /**
     * Return the current line weighting
     * @return the line weighting
     * @see PDFStyle#setLineWeighting(float)
     */
    public float getLineWeighting() {
        return lineWeighting;
    }

    /**
     * Get the character track kerning, in points per thousand
     * @return the character track kerning
     */
    float getTrackKerning() {
        return trackKerning;
    }

    /**
     * Get the text alignment
     * @return the text alignment. This is an OR'd combination of <code>TEXTALIGN_LEFT</code>,
     *         <code>TEXTALIGN_RIGHT</code>, <code>TEXTALIGN_CENTER</code> or 
     *         <code>TEXTALIGN_JUSTIFY</code>, OR'd with one of <code>TEXTALIGN_TOP</code>, 
     *         <code>TEXTALIGN_MIDDLE</code>, <code>TEXTALIGN_BOTTOM</code> or 
     *         <code>TEXTALIGN_BASELINE</code>
     */
    int getTextAlign() {
        return textAlign;
    }

    /**
     * Returns the indent used for the first line of a text block. By default no indenting is done.
     * @return the text indent
     */
    public float getTextIndent() {
        return textIndent;
    }

    /**
     * @return the default text leading, based on the current font, font size, and
     * line spacing. Returns 0 if the current font is <code>null</code>
     * @see PDFStyle#setFont(org.galteza.pdf2.PDFFont,float)
     * @see PDFStyle#setTextLineSpacing(float)
     */
    public float getFontLeading() {
        return getFont()==null ? 0 : getFont().getDefaultLeading() * fontSize * getTextLineSpacing();
    }

    /**
     * @return the style of text used by the <code>showText</code> method, be one of
     *         <code>FONTSTYLE_FILLED</code>, <code>FONTSTYLE_OUTLINE</code>,
     *         <code>FONTSTYLE_FILLEDOUTLINE</code> or <code>FONTSTYLE_INVISIBLE</code>
     */
    public int getFontStyle() {
       return fontStyle;
    }

    /**
     * Return the text rise of text.
     * @return the text rise
     */
    float getTextRise() {
        return textRise;
    }

    /**
     * Sets the horizontal text stretch, where the text will appear to get narrower or
     * wider as required. The calculations necessary to work this out are done in
     * <code>PDFStyle.getTextLength</code>. By default, the stretch is 1 (that is, no stretch).
     * @param stretch the horizontal text stretch
     * @throws IllegalArgumentException if <code>stretch</code> is 0 or less
     */
    public void setTextStretch(float stretch) {
        if (stretch<=0) throw new IllegalArgumentException(strings[8]);
        this.textStretch=stretch;
    }

    /**
     * Return the horizontal text stretch
     * @return the stretch
     */
    float getTextStretch() {
        return textStretch;
    }

    /**
     * Retrieve the length of the line on (when the line is a dash pattern)
     * @return the length of the line on
     * @see PDFStyle#setLineDash(float,float,float)
     */
    public float getLineDashOn() {
        return lineDashOn;
    }

    /**
     * Retrieve the length of the line off (when the line is a dash pattern)
     * @return the length of the line off
     * @see PDFStyle#setLineDash(float,float,float)
     */
    public float getLineDashOff() {
        return lineDashOff;
    }

    /**
     * Retrieve the phase offset of the line (when the line is a dash pattern)
     * @return the phase of the line
     * @see PDFStyle#setLineDash(float,float,float)
     */
    public float getLineDashPhase() {
        return lineDashPhase;
    }

    /**
     * Return the current font.
     * @return the current font or <code>null</code> if there is no current font
     */
    public PDFFont getFont() {
        return font;
    }

    /**
     * Return the nth backup font. If <code>i</code> is out of range,
     * this method returns <code>null</code>
     *
     * @param i the number of the backup font, where 0 is the first backup font
     * @return the backup font, or <code>null</code> if there wasn't one
     */
    public PDFFont getBackupFont(int i) {
        if (backupFonts==null || i<0 || i>=backupFonts.size()) return null;
        return (PDFFont)backupFonts.get(i);
    }

    /**
     * @return the justification ratio
     */
    float getTextJustificationRatio() {
        return textJustificationRatio;
    }

    /** 
     * Get the current form style. The default is <code>FORMSTYLE_SOLID</code>
     * @return the current form style
     */
    public int getFormStyle() {
        return (int)formStyle;
    }

    /** 
     * Get the current character style for radio buttons in an Acroform. Defaults to
     * <code>FORMRADIOBUTTONSTYLE_CIRCLE</code>
     * @return the current radio button character style
     */
    public char getFormRadioButtonStyle() {
        return formRadioButtonStyle;
    }

    /** 
     * Get the current character style for checkboxes in an Acroform. Defaults to
     * <code>FORMRADIOBUTTONSTYLE_CHECK</code>
     * @return the current checkbox character style
     */
    public char getFormCheckboxStyle() {
        return formCheckboxStyle;
    }

    /**
     * Return the current rotation.
     *
     * @return the current rotation, in degrees
     */
    int getRotation() {
        return rotation;
    }

    /**
     * Set the current rotation if the supplied figure is multiple of 90 (that is,
     * 0, 90,... 360, 450, -90 etc.). If not, the figure is ignored and the rotation
     * is unchanged
     */
    void setRotation(int rotation) {
        rotation = (rotation+3600)%360;
        if (rotation==0 || rotation==90 || rotation==180 || rotation==270) {
            this.rotation = rotation;
        }
    }

    /**
     * Calculates the length of the specified String in the current font and
     * character size, after applying the font's ligatures.
     *
     * @param s the String to measure
     * @return the length of the string
     */
    public float getTextLength(String s) {
        char[] chars = s.toCharArray();
        int n = getFont().ligaturize(chars,0,chars.length,null);
        return getTextLength(chars,0,n);
    }

    /**
     * Returns the distance from the start of the text block to the left of
     * the ink. This implementation always returns 0.
     *
     * @param text the String to measure
     * @return the length the ink is offset
     */
    public float getTextLeft(String text) {
	return 0;
    }

    /**
     * Returns the distance from the start of the text block to the right of
     * the ink, which is the length of the text.
     *
     * @param text the String to measure
     * @return the length the ink is offset
     */
    public float getTextRight(String text) {
	return getTextLength(text);
    }

    /**
     * Get the top of the ink for the supplied text in the current font,
     * scaled by the font size.
     * @see PDFFont#getTop
     */
    public float getTextTop(String text) {
        return getFont().getTop(text) * fontSize;
    }

    /**
     * Get the bottom of the ink for the supplied text in the current font,
     * scaled by the font size.
     * @see PDFFont#getBottom
     */
    public float getTextBottom(String text) {
        return getFont().getBottom(text) * fontSize;
    }

    /**
     * Get the width of a character taking into account the current font size and font stretch.
     */
    float getCharWidthScaled(int unicode) {
        return getFont().getCharWidth(unicode) * textStretch * fontSize / 1000;
    }

    /**
     * Measure a specified sequence of chars in the current style starting from
     * <code>offset</code> and going for <code>n</code> characters, and optionally
     * populating an array with the widths for exact rendering. Backup fonts and
     * track kerning are taken into account
     */
    float measureChars(char[] chars, int offset, int n, float[] widths, float[] offsets) {
        int len=0;
        PDFFont bfont = getFont();
        float w = 0;
        float scale = fontSize * textStretch / 1000;
        for (int i=offset,j=offset+n;i<j;i++) {
            int ch = (int)chars[i];
            if (ch>=0xd800 && ch <= 0xdbff) {
                ch = PDFFont.fromSurrogates(ch,chars[++i]);
            }
            PDFFont font = bfont;
            float width;
            float offs = 0;
            if (PDFFont.isIgnorable(PDFFont.normalizeChar(ch))) {
                width=0;
            } else {
                width = font.getCharWidth(ch) * scale;
                for (int k=0;width==0 && !font.isDefined(ch);) {
                    font = getBackupFont(k++);
                    if (font==null) {
                        font=bfont; // Couldn't find anything
                        break;
                    }
                    width=font.getCharWidth(ch) * scale;
                }
                if (i<j-1) {
                    int nch = chars[i+1];
                    if (nch>=0xd800 && nch <= 0xdbff) {
                        nch = PDFFont.fromSurrogates(nch,chars[i+2]);
                    }
                    offs = font.adjustedKerning(ch,nch,0,trackKerning) * scale;
                }
            }
            w += (width+offs);
            if (widths!=null) {
                widths[len] = width;
                offsets[len] = offs;
                if (ch>0xffff) {
                    len++;
                }
                len++;
            }
        }
        return w;
    }

    /**
     * Measure a specified sequence of chars in the current style
     */
    public float getTextLength(char[] chars, int offset, int n) {
        if (getFont()==null) return 0;
        if (!getFont().isHorizontal())
            throw new RuntimeException(strings[79]);

        float width;
        if (backupFonts!=null) {
            return measureChars(chars,offset,n,null,null);
        } else {
            width = (
                getFont().measure(chars,offset,n)+
                trackKerning * (n-1) / 1000) * fontSize * textStretch;
        }
        return width<0 ? -width : width;
    }

    /**
     * Returns a clone of this style object.
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        PDFStyle newStyle = null;
        try {
            newStyle = (PDFStyle) super.clone();
            newStyle.backupFonts = backupFonts==null ? null : new ArrayList(newStyle.backupFonts);
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            // Never happens
        }
        return newStyle;
    }

    /** 
     * Convenience method. Clones the style with the font-size multiplied
     * by PDFFont.getSubscriptSize() and the text rise set to 
     * PDFFont.getSuperscriptPosition(), so will be suitable for rendering
     * superscripts. If the current font is null, just returns a clone.
     * @return a superscript clone of this style
     */
    public PDFStyle superscriptClone() {
        PDFStyle clone = new PDFStyle(this);
        if (font!=null) {
            clone.fontSize *= font.getSubscriptSize();
            clone.textRise = font.getSuperscriptPosition();
        }
        return clone;
    }
    /** 
     * Convenience method. Clones the style with the font-size multiplied
     * by PDFFont.getSubscriptSize() and the text rise set to
     * PDFFont.getSubscriptPosition(), so will be suitable for rendering
     * subscripts. If the current font is null, just returns a clone.
     * @return a subscript clone of this style
     */
    public PDFStyle subscriptClone() {
        PDFStyle clone = new PDFStyle(this);
        if (font!=null) {
            clone.fontSize *= font.getSubscriptSize();
            clone.textRise = font.getSubscriptPosition();
        }
        return clone;
    }


  /**
   * @return true if something was output
   */
    private boolean writePaintChange(PDFCanvas page, Paint paint, Paint paint2, boolean fill) {
        boolean out = !paint.equals(paint2);
        if (!out && paint instanceof Color) {
            // They're equals() but they still might be in different color spaces.
            out = ((Color)paint).getColorSpace()!=((Color)paint2).getColorSpace();
        }

        if (out) {
            if (paint instanceof java.awt.Color) {
                writeColor(page, (Color)paint, paint2 instanceof Color ? (Color)paint2 : null, fill);
            } else if (paint instanceof GradientPaint) {
                PDFShadingPattern shp = PDFShadingPattern.fromGradientPaint((GradientPaint)paint);
                page.write(strings[91]);
                page.write(shp);
                page.write(strings[92]);
            } else if (paint instanceof PDFPattern) {
                PDFCanvas pcanvas = ((PDFPattern)paint).getCanvas();
                page.write(strings[91]);
                page.write(pcanvas);
                page.write(strings[92]);
            }
            return true;
        }
        return false;
    }

    // Canonicalise for writing
    private void writeColor(PDFCanvas canvas, Color color, Color color2, boolean fill) {
        PDFColorSpaceType cs = PDFColorSpaceType.forColorSpace(color.getColorSpace());
        if (cs == PDFColorSpaceType.RGB) {
            canvas.getProfile().mark(12); // FIXME: magic number!!!
            canvas.writeNumber(color.getRed()/255f);
            canvas.writeSpace();
            canvas.writeNumber(color.getGreen()/255f);
            canvas.writeSpace();
            canvas.writeNumber(color.getBlue()/255f);
            canvas.write(fill?strings[16]:strings[9]);
            canvas.setCurrentColorSpace(PDFColorSpaceType.DEVICE_RGB);
        } else if (cs == PDFColorSpaceType.GRAY) {
            canvas.getProfile().mark(10); // FIXME: magic number!!!
            canvas.writeNumber(color.getRed()/255f);
            canvas.write(fill?strings[18]:strings[12]);
        } else if (cs == PDFColorSpaceType.CMYK) {
            canvas.getProfile().mark(13); // FIXME: magic number!!!
            float[] comp = new float[4];
            color.getColorComponents(comp);
            if (comp[0]!=0 || comp[1]!=0 || comp[2]!=0) {
                canvas.writeNumber(comp[0]);
                canvas.writeSpace();
                canvas.writeNumber(comp[1]);
                canvas.writeSpace();
                canvas.writeNumber(comp[2]);
                canvas.writeSpace();
                canvas.writeNumber(comp[3]);
                canvas.write(fill?strings[13]:strings[14]);
            } else {
                canvas.writeNumber(1-comp[3]);
                canvas.write(fill?strings[18]:strings[12]);
            }
        } else {
            Object cs2 = color2==null ? null : color2.getColorSpace();
            boolean fullinit = !color.getColorSpace().equals(cs2);
            if (fullinit) {
                canvas.write(cs);
                canvas.write(fill?strings[11]:strings[10]);
            }
            float[] comp = color.getColorComponents(null);
            for (int i=0;i<comp.length;i++) {
                canvas.writeNumber(comp[i]);
                canvas.writeSpace();
            }
            canvas.write(fill?strings[15]:strings[17]);
        }
    }

    /**
     * Return a <code>PDFDictionary</code> object representing a graphics state
     * with the line and fill alphas set to <code>lineAlpha</code> and <code>fillAlpha</code>.
     * @param lineAlpha The alpha when stroking lines (0 = fully transparent, 255 = fully opaque, other values in between)
     * @param fillAlpha The alpha when filling areas
     */
    static final PDFDictionary createAlphaGradient(int lineAlpha, int fillAlpha) {
        if (lineAlpha < 0) lineAlpha = 0;
        if (lineAlpha > 255) lineAlpha = 255;
        if (fillAlpha < 0) fillAlpha = 0;
        if (fillAlpha > 255) fillAlpha = 255;
        PDFDictionary graphicsState = new PDFDictionary(strings[1]);
        graphicsState.putValue(strings[3], new PDFNumber(lineAlpha / 255f));
        graphicsState.putValue(strings[0], new PDFNumber(fillAlpha / 255f));
        graphicsState.putValue(strings[2],PDFBoolean.TRUE);
        return graphicsState;
    }

    /**
     * Write the changes required to convert one style into the other to the specified canvas
     */
    void writeChanges(PDFStyle style, PDFCanvas page) {
        if (style==this) return;

        boolean didstuff = false;
        if (lineAlpha() != style.lineAlpha() || fillAlpha() != style.fillAlpha()) {
            page.write(createAlphaGradient(lineAlpha(),fillAlpha()));
            page.write(strings[66]);
            didstuff=true;
        }
        if (getFillColor() != null && writePaintChange(page, getFillColor(), style.getFillColor(), true)) {
            didstuff=true;
            style.setFillColor(getFillColor());
        }
        if (getLineColor() != null && writePaintChange(page, getLineColor(), style.getLineColor(), false))  {
            didstuff=true;
            style.setLineColor(getLineColor());
        }

        if (font != null) {
            if (font != style.getFont() || fontSize!=style.fontSize) {
                page.write(font);
                page.writeNumber(fontSize);
                page.write(strings[7]);
                didstuff=true;
                style.setFont(font, fontSize);
            }
            if (textStretch!=style.textStretch) {
                page.writeNumber(textStretch * 100);
                page.write(strings[63]);
                didstuff=true;
                style.textStretch = textStretch;
            }
            if (textRise != style.textRise) {
                page.writeNumber(textRise * fontSize);
                page.write(strings[64]);
                didstuff=true;
                style.textRise = textRise;
            }

            if (fontStyle != style.fontStyle) {
                page.writeNumber(fontStyle);
                page.write(strings[62]);
                didstuff=true;
                style.fontStyle = fontStyle;
            }
        }

        if (lineDashPhase!=style.lineDashPhase || lineDashOn!=style.lineDashOn || lineDashOff!=style.lineDashOff) {
            PDFArray array = new PDFArray(2);
            if (lineDashOn!=0 && lineDashOff!=0) {
               array.add(new PDFNumber(lineDashOn));
               array.add(new PDFNumber(lineDashOff));
            }
            page.write(array);
            page.writeNumber(lineDashPhase);
            page.write(strings[68]);
            didstuff = true;
            style.lineDashOn=lineDashOn;
            style.lineDashOff=lineDashOff;
            style.lineDashPhase=lineDashPhase;
        }

        if (lineCap!=style.lineCap) {
            page.writeNumber(lineCap);
            page.write(strings[61]);
            didstuff = true;
            style.lineCap = lineCap;
        }
        if (lineJoin!=style.lineJoin) {
            page.writeNumber(lineJoin);
            page.write(strings[65]);
            didstuff = true;
            style.lineJoin = lineJoin;
        }
        if (lineWeighting!=style.lineWeighting) {
            page.writeNumber(lineWeighting);
            page.write(strings[67]);
            didstuff = true;
            style.lineWeighting = lineWeighting;
        }
        if (didstuff) page.write("\n");
    }

    /**
     * Return a string representation of this object, not necessarily
     * a representation of every setting but an indication that some
     * settings are involved, useful for debugging
     */
    public String toString() {
        String[] aligns = { strings[40], strings[25], strings[27], "", strings[42], "", "", "", strings[26] };
        String[] valigns = { 
            "", strings[35], strings[50], "", strings[38]
        };
        String[] caps = { 
            "", strings[34], strings[52]
        };
        String[] joins = { 
            "", strings[34], strings[22]
        };
        String[] fonts = { 
            "", strings[45], strings[19], strings[53]
        };             
        String[] forms = { 
            strings[46], strings[37], strings[36], strings[57], strings[29], strings[43], strings[45]
        };

        String out = new StringBuffer().append(strings[51]).append(Integer.toHexString(System.identityHashCode(this))).append(" ").toString();
        if (linePaint != null) {
            out = new StringBuffer().append(out).append(strings[54]).append(colorToHex(linePaint)).append(" ").toString();
        }
        if (fillPaint != null) {
            out = new StringBuffer().append(out).append(strings[33]).append(colorToHex(fillPaint)).append(" ").toString();
        }
        if (font != null) {
            out = new StringBuffer().append(out).append(strings[31]).append(font).append(" ").toString();
        }
        if ((textAlign & 0x8f) != 0 && font!=null) {
            int align = textAlign & 0x8f;
            if (align == 0x80) align=0;
            out = new StringBuffer().append(out).append(strings[21]).append(aligns[align]).append(" ").toString();
        }
        if ((textAlign & 0x70) != 0 && font!=null) {
            out = new StringBuffer().append(out).append(strings[32]).append(valigns[(textAlign&0x70)>>4]).append(" ").toString();
        }
        if (textLineSpacing != 1) {
            out = new StringBuffer().append(out).append(strings[47]).append(textLineSpacing).append(" ").toString();
        }
        if (textJustificationRatio != 0.5) {
            out = new StringBuffer().append(out).append(strings[56]).append(textJustificationRatio).append(" ").toString();
        }
        if (lineCap != 0) {
            out = new StringBuffer().append(out).append(strings[59]).append(caps[lineCap]).append(" ").toString();
        }
        if (lineJoin != 0) {
            out = new StringBuffer().append(out).append(strings[30]).append(joins[lineJoin]).append(" ").toString();
        }
        if (fontStyle != 0) {
            out = new StringBuffer().append(out).append(strings[20]).append(fonts[fontStyle]).append(" ").toString();
        }
        if (textUnderline) out = new StringBuffer().append(out).append(strings[58]).toString();
        if (textStrikeOut) out = new StringBuffer().append(out).append(strings[24]).toString();
        if (textRise != 0) out = new StringBuffer().append(out).append(strings[49]).append(textRise).append(" ").toString();
        if (textStretch != 1f) out = new StringBuffer().append(out).append(strings[41]).append(textStretch).append(" ").toString();
        if (formRadioButtonStyle != FORMRADIOBUTTONSTYLE_CIRCLE) out = new StringBuffer().append(out).append(strings[23]).append(Integer.toHexString(formRadioButtonStyle)).append(" ").toString();
        if (formCheckboxStyle != FORMRADIOBUTTONSTYLE_CHECK) out = new StringBuffer().append(out).append(strings[44]).append(Integer.toHexString(formCheckboxStyle)).append(" ").toString();
        if (formStyle != FORMSTYLE_SOLID) out = new StringBuffer().append(out).append(strings[55]).append(forms[formStyle]).append(" ").toString();
        if (lineWeighting != 1) {
            out = new StringBuffer().append(out).append(strings[28]).append(lineWeighting).append(" ").toString();
        }
        if (lineDashOn != 0 && lineDashOn != 0) {
            out = new StringBuffer().append(out).append(strings[60]).append(lineDashOn).append(" ").append(lineDashOff).append(strings[48]).append(lineDashPhase).append(strings[39]).toString();
        }
        return new StringBuffer().append(out.substring(0,out.length()-1)).append("").toString();
    }


    private static final String colorToHex(Paint paint) {
        char[] hex = new char[]{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        return !(paint instanceof Color) ? paint.toString() : paint==null ? strings[89] :
            new StringBuffer().append("").append(hex[((Color)paint).getRed()>>4]).append(hex[((Color)paint).getRed()&15]).append(hex[((Color)paint).getGreen()>>4]).append(hex[((Color)paint).getGreen()&15]).append(hex[((Color)paint).getBlue()>>4]).append(hex[((Color)paint).getBlue()&15]).toString();
    }

    static PDFStyle fromFieldDictionary(PDFDictionary field) {
        PDFStyle style = null;
        PDFString defaultString = field.getIndirect(strings[4]);
        if (defaultString==null && field instanceof FormFieldBase) { // Look up hierarchy for inherited values
            PDFDictionary ff = field.getDictionary(strings[88]);
            while (ff!=null && !ff.hasKey(strings[4])) {
                ff = ff.getDictionary(strings[88]);
            }
            defaultString = ff==null ? (new PDFString(strings[84], TextEncoding.DEFAULT)) : ff.getIndirect(strings[4]);
        }
        if (defaultString!=null) {
            float size = 0;
            Color color = CMYKColorSpace.BLACK;
            style = new PDFStyle();
            String[] bits = null;
            String fontname = null;
            ArrayList tokens = new ArrayList();
            StringTokenizer t = new StringTokenizer(defaultString.getValue(TextEncoding.DEFAULT)," ");
            while (t.hasMoreTokens()) tokens.add(t.nextToken());
            bits = (String[])tokens.toArray(new String[0]);

            for (int i=0;i<bits.length;i++) {
                if (bits[i].equals(strings[82])) {
                    size = Float.parseFloat(bits[i-1]);
                    fontname = PDFName.parse(bits[i-2]);
                } else if (bits[i].equals("")) {
                    float f = Float.parseFloat(bits[i-1]);
                    if (f == 0) {
                        color = CMYKColorSpace.BLACK;
                    } else {
                        color = CMYKColorSpace.getColor(0f, 0f, 0f, 1-f);
                    }
                } else if (bits[i].equals(strings[85])) {
                    float red = Float.parseFloat(bits[i-3]);
                    float grn = Float.parseFloat(bits[i-2]);
                    float blu = Float.parseFloat(bits[i-1]);
                    if (red+grn+blu == 0) {
                        color = Color.black;
                    } else {
                        color = new Color(red, grn, blu);
                    }
                }
            }
            if (field instanceof FormFieldBase) {
                fontname = strings[81];
            }
            PDFDictionary fontDict = (PDFDictionary)field.findInForm(strings[87], fontname);
            PDFFont font = PDFFontLookup.load(fontDict, field.getDocument().getFontCache(), true);
            if (font==null) {
                PDFFont font2 = StandardFont.fromName(fontname);
                if (font2 == null) {
                    font2 = StandardCJKFont.fromName(fontname);
                    if (font2 == null) {
                        PDF.logMessage(strings[80], new StringBuffer().append(strings[86]).append(fontname).append(strings[83]).toString());
                        font2 = new StandardFont(4);
                    }
                }
                font = org.galteza.pdf2.Form.cachedFont(font2);
            }
            field.getDocument().getFontCache().put(fontDict, font);
            style.setFillColor(color);
            style.setFont(font, size);

            // Text alignment of text fields
            if (field instanceof FormText || (field instanceof WidgetAnnotation && ((WidgetAnnotation)field).getField() instanceof FormText)) {
                if (field.getInheritedNumber("") != null) {
                    int dd =field.getInheritedNumber("").intValue();
                    style.setTextAlign(dd==2 ? TEXTALIGN_RIGHT : dd==1 ? TEXTALIGN_CENTER : TEXTALIGN_LEFT);
                }
            }
        }
        return style;
    }

    static void storeInFieldDictionary(PDFDictionary field, PDFStyle style) {
        if (style != null) {
            Color color = (Color)style.getFillColor();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(30); // FIXME: magic number!!!
            try {
                PDFName.writeName(style.getFont().getName(), bos);
                bos.write(32);
                PDFNumber.write(style.getFontSize(),bos);
                PDFObject.writeRaw(strings[7],bos);
                if (color.getColorSpace().getNumComponents()==1) {
                    PDFNumber.write(color.getColorComponents(null)[0],bos);
                    PDFObject.writeRaw(strings[6],bos);
                } else {
                    PDFNumber.write(color.getRed()/255f,bos);
                    bos.write(32);
                    PDFNumber.write(color.getGreen()/255f,bos);
                    bos.write(32);
                    PDFNumber.write(color.getBlue()/255f,bos);
                    PDFObject.writeRaw(strings[5],bos);
                }
            } catch (IOException e) {}
            field.putValue(strings[4], new PDFString(bos.toByteArray()));
            field.removeEntry("");
            if (field instanceof FormText || (field instanceof WidgetAnnotation && ((WidgetAnnotation)field).getField() instanceof FormText)) {
                int align = style.getTextAlign() & 0x8f;
                if (align == TEXTALIGN_RIGHT) {
                    field.putValue("",new PDFNumber(2));
                } else if (align == TEXTALIGN_CENTER) {
                    field.putValue("",new PDFNumber(1));
                }
            }
        }
    }


    static final boolean isColor(Paint paint) {
        return paint instanceof Color;
    }

    private static char[] toXorChars(String str) {
        char[] out = str.toCharArray();
        if (out.length==1) out[0] ^= 'E';
        return out;
    }

    private static String xorDecode(char[] chars) {
        for (int i=0,j=chars.length;i<j;i++) {
            chars[i] ^= new char[]{'A','h','V','k','E'}[i%5];
        }
        return new String(chars).intern();
    }

    private static String[] strings = new String[]{
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

}
