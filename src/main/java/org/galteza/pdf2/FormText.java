package org.galteza.pdf2;

import java.util.List;
import java.util.StringTokenizer;

/**
 * A text form field.
 */
public final class FormText extends FormElement {

    public static final int TYPE_NORMAL = 0x0000;
    public static final int TYPE_MULTILINE = 0x1000;
    public static final int TYPE_PASSWORD = 0x2000;
    public static final int TYPE_FILESELECT = 0x100000;

    private static String[] strings3;

    static {
        initStrings();
    }

    public FormText() {
        put(strings3[16],new PDFName(strings3[15]));
        setFlag(23, true);
    }

    public FormText(PDFPage page, float l, float t, float r, float b) {
        this();
        addAnnotation(page, l, t, r, b);
    }
    
    /**
     * Add a WidgetAnnotation of the specified size to this FormText
     */
    public WidgetAnnotation addAnnotation(PDFPage page, float l, float t, float r, float b) {
        WidgetAnnotation annot = new WidgetAnnotation();
        annot.setField(this);
        annot.setRectangle(l,t,r,b);
        annot.setPage(page);
        getAnnotations().add(annot);
        return annot;
    }
    
    /**
     * Set the type of field - one of {@link #TYPE_NORMAL}, {@link #TYPE_PASSWORD},
     * {@link #TYPE_MULTILINE} or {@link #TYPE_FILESELECT}. A type other than
     * {@link #TYPE_NORMAL} can only be set if the field has no combs.
     */
    public void setType(int type) {
        if (type!=TYPE_NORMAL && getNumberOfCombs()>0) {
            throw new IllegalStateException(strings3[4]);
        }
        // 0x103000 covers the multiline, password and fileselect bits
        put(strings3[3],new PDFNumber(getNumber(strings3[3]).intValue()&~0x103000|type));
    }

    public int getType() {
        return getNumber(strings3[3]).intValue()&0x103000;
    }

    private void setFieldValue(String name, String value) {
        if ( (value == null) || (value.length()==0) ) {
            remove(name);
        } else {
            if (getType()==TYPE_PASSWORD) {
                throw new IllegalStateException(strings3[11]);
            }
            if (value.indexOf('\n') >= 0 && getType()!=TYPE_MULTILINE) {
                throw new IllegalArgumentException(strings3[10]);
            }
            value = value.replace('\n','\r'); // Replace LF with CR
            if (getMaxLength()!=0 && value.length() > getMaxLength()) {
                throw new IllegalArgumentException(strings3[12]+getMaxLength()+strings3[13]+value.length());
            }
            PDFString strval = new PDFString(value,getEncoding());
            put(name,strval);
        }
    }
    
    /**
     * Set the value of the field. The value may only contain newline characters
     * if the field is of type {@link #TYPE_MULTILINE}; they are stored as CRs.
     * Password fields can't be given a value.
     * Passing null or a zero-length string will clear the field value.
     */ 
    public void setValue(String value) {
        setFieldValue("",value);
    }

    /**
     * Set the default value of the field. See {@link
     * #setValue} for more info about values.
     */ 
    public void setDefaultValue(String value) {
        setFieldValue(strings3[0],value);
    }

    /**
     * Get the current value of the field.
     * If no value is set, returns null
     */ 
    public String getValue() {
        return hasKey("") ? getIndirect("").getText(getEncoding()).replace('\r','\n') : null;
    }
    
    /**
     * Get the default value of the field
     * If no default value is set, returns null
     */ 
    public String getDefaultValue() {
        return hasKey(strings3[0]) ? getIndirect(strings3[0]).getText(getEncoding()).replace('\r','\n') : null;
    }
    
    /**
     * Set whether users can scroll the field content, when the field has
     * more text than will fit in the box.
     */
    public void setScrollable(boolean scrollable) {
        setFlag(24, !scrollable);
    }

    public boolean isScrollable() {
        return !isFlag(24);
    }

    /**
     * Turn the field from a regular text field into a set of comb fields, one
     * character per comb. Requires a maxLength to have been set, and the field
     * to be of type "normal". Zero turns combs off again.
     */

    public void setNumberOfCombs(int comb) {
        if (comb < 0) {
            throw new IllegalArgumentException(strings3[2]);
        }
        if (comb > 0) {
            if ((getMaxLength() == 0) || (getType() != TYPE_NORMAL)) {
                throw new IllegalStateException(strings3[1]);
            }
            setMaxLength(comb);
            setFlag(25, true);
        } else {
            setFlag(25, false);
            setMaxLength(0);
        }
    }

    public int getNumberOfCombs() {
        return isFlag(25) ?
            getNumber(strings3[9]).intValue() : 0;
    }

    /**
     * Sets the maximum number of characters in this field, or removes the limit
     * if not positive. Can't be called while the field has combs.
     */ 
    public void setMaxLength(int maxLength) {
        if (getNumberOfCombs()>0) {
            throw new IllegalStateException(strings3[17]);
        } else
        if (maxLength > 0) {
            put(strings3[9],new PDFNumber(maxLength));
        } else {
            remove(strings3[9]);
        }
    }

    public int getMaxLength() {
        PDFNumber n = getNumber(strings3[9]);
        return (n==null || isFlag(25)) ? 0 : n.intValue();
    }

    /**
     * Always false for this field.
     */ 
    boolean isOpenType() {
        return false;
    }
    
    private String getEncodedValue() {
        return hasKey(strings3[8]) ? getIndirect(strings3[8]).getText(getEncoding()).replace('\r','\n') : null;
    }

    PDFArray getPdfOptions() {
        return getArray(strings3[14]);
    }

    void validateAnnotations() {
        super.validateAnnotations();
        if (isOpenType()) {
            put(strings3[14],new PDFArray(2));
        }
        List annotations = getAnnotations();
        for (int i=0;i<annotations.size();i++) {
            WidgetAnnotation a = (WidgetAnnotation)annotations.get(i);
            float[] drawBounds = a.getInnerRectangle();
            PDFCanvas canvas = a.createAppearance("",null);
            drawText(
                canvas,
                new PDFStyle(a.getTextStyle()),
                drawBounds,
                isOpenType() ? getEncodedValue() : getValue(),
                a.getBackgroundStyle().getFillColor()!=null || a.getBackgroundStyle().getLineColor()!=null
            );
            canvas.flush();
        }
        possibleMerge();
    }

    private void drawText(PDFCanvas canvas, PDFStyle style, float[] bounds, String fldtext, boolean clip) {
        float fldw = bounds[2]-bounds[0];
        float fldh = bounds[3]-bounds[1];

        if (fldtext!=null) {
            if (style.getFontSize() == 0 && !isOpenType()) {
                if (getType() == TYPE_MULTILINE) {
                    style.setFont(style.getFont(), 1f); // How big is it?
                    LayoutBox box = new LayoutBox(fldw / fldh);
                    StringTokenizer st = new StringTokenizer(fldtext, strings3[7], true);
                    while (st.hasMoreTokens()) {
                        String w = st.nextToken();
                        if (w.equals("\r") || w.equals("\n")) {
                            box.addLineBreak(style);
                        } else {
                            box.addText(w.toCharArray(), 0, w.length(), style, null);
                        }
                    }
                    box.flush();

                    // Scale the font so the text fits the field height, between 4 and 12
                    float fontscale = ((fldh - 1) / (box.getHeight() + .75f));
                    if (fontscale > 12f) {
                        fontscale = 12f;
                    }
                    if (fontscale < 4f) {
                        fontscale = 4f;
                    }
                    style.setFont(style.getFont(),fontscale);
                } else {
                    style.setFont(style.getFont(),fldh*.865f);
                    float w = style.getTextLength(fldtext);
                    if (w > fldw) { // Compress width
                        style.setFont(style.getFont(),style.getFontSize()*(fldw/w));
                    }
                }
            }

            canvas.markContent(strings3[5]);
            if (clip) {
                canvas.save();
                canvas.clipRectangle(bounds[0],bounds[1],bounds[2],bounds[3]);
            }
            canvas.setStyle(style);

            if (getNumberOfCombs()==0) { // its not combed
                LayoutBox box = new LayoutBox(fldw);
                if (isOpenType()) {
                    new XfdfParser.TextLayouter().parseString(fldtext,box,style,getPdfOptions());
                } else {
                    if (getType() == TYPE_MULTILINE) {
                        StringTokenizer st = new StringTokenizer(fldtext, strings3[7], true);
                        while (st.hasMoreTokens()) {
                            String w = st.nextToken();
                            if (w.equals("\r") || w.equals("\n")) {
                                box.addLineBreak(style);
                            } else {
                                box.addText(w.toCharArray(), 0, w.length(), style, null);
                            }
                        }
                    } else {
                        box.addTextNoBreak(fldtext.toCharArray(),0,fldtext.length(),style,null);
                    }
                }
                box.flush();
                float ypos = bounds[3];
                if (getType() == TYPE_MULTILINE ) {
                    ypos = ypos - (style.getFontSize() / 3);  // top align it plus a little bit
                } else {
                    ypos = ypos - (fldh - box.getHeight()) / 2; // centre vertically
                }
                canvas.drawLayoutBox(
                    box,
                    style.getTextAlign() == 2 ? 0
                                              : bounds[0] * 2,
                    ypos - 1);
            } else { // make the "combed" text field
                for (int i = 0; i < Math.min(getNumberOfCombs(), fldtext.length()); i++) {
                    // one character per comb, centred in it
                    char[] c = fldtext.toCharArray();
                    LayoutBox box = new LayoutBox(fldw / getNumberOfCombs());
                    style.setTextAlign(4);
                    box.addTextNoBreak(c,i,1,style,null);
                    box.flush();
                    float ypos = bounds[3] - (fldh - box.getHeight()) / 2;
                    canvas.drawLayoutBox(
                        box, 
                        bounds[0] + i * (fldw / getNumberOfCombs()), 
                        ypos - 2
                    );
                }
            }

            if (clip) {
                canvas.restore();
            }

            canvas.markContent(strings3[6]);
        }
    }
    
    /**
     * First step of decoding an entry of the string table.
     */
    private static char[] toChars(String d) {
        char[] dc = d.toCharArray();
        if (dc.length==1) {
                dc[0]^=0x7b;
        }
            return dc;
           
    }

    /**
     * Second step of decoding an entry of the string table.
     */
    private static String decode(char[] c) {
        final int l = c.length;
        for (int x=0;l>x;x++){
            c[x] ^= new int[] {0b1010011,0b1101001,0b10010,0b101000,0b1111011
                }[x%5];
        }
        return new String(c).intern();
    }
    private static void initStrings() {strings3 = new String[]{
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
    };}
}
