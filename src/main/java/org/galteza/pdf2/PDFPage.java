package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.galteza.util.CMYKColorSpace;
import org.galteza.util.IdentityMap;
import org.galteza.util.Queue;

/**
 * A single page within a PDF document.
 */
public final class PDFPage extends PDFDictionary {

    /** A constant, units of 72 to the inch */
    public static final float UNITS_INCHES    = 72.0f;
    /** A constant, units of ~28.3 to the centimetre */
    public static final float UNITS_CM        = 28.346457f;
    /** A constant, units of ~2.83 to the millimetre */
    public static final float UNITS_MM        = 2.8346457f;
    /** A constant, units of 12 points to the Pica */
    public static final float UNITS_PICAS     = 12.0f;
    /** A constant, units of one percent of the page size */
    public static final float UNITS_PERCENT   = 0.0f;
    /** A constant, units of 1 to the PostScript Point (1/72th of an inch) */
    public static final float UNITS_POINTS    = 1.0f;

    /** Constant for {@link #setUnits} **/
    public static final int ORIGIN_PAGEBOTTOM = 0;
    /** Constant for {@link #setUnits} **/
    public static final int ORIGIN_PAGETOP    = 1;
    /** Constant for {@link #setUnits} **/
    public static final int ORIGIN_PAGELEFT   = 0;
    /** Constant for {@link #setUnits} **/
    public static final int ORIGIN_PAGERIGHT  = 2;

    private float scaleX=1f, scaleY=1f;
    private float offsetX, offsetY;

    private boolean atStart, contentDirty;
    private List annotationList;

    private LayoutBox textBox;
    private PDFAction textLink;
    private PDFStyle savedStyle;
    private float textWidth, textHeight, textX, textY;
    private HashMap linkAnnotations;
    private Queue deferredText;

    private static String[] strings = {decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))};

    PDFPage() {
        super(strings[59]);
        updateEncryptable();
    }

    /**
     * Create a new blank page of the specified size, using
     * PDF points as units.
     */
    public PDFPage(int width, int height) {
        this();
        PDFArray mediabox = new PDFArray(0f,0f,width,height);
        putValue(strings[0], mediabox);
        PDFDictionary resources = new PDFDictionary();
        this.putValue(strings[1], resources);
        PDFArray contents = new PDFArray(1);
        contents.add(new PDFCanvas(width, height, resources, false));
        this.putValue(strings[6], contents);
    }

    /**
     * Create a new blank page with a page size specified as a
     * String. The size is either a named size or two dimensions
     * separated by an 'x', optionally followed by a unit suffix.
     * The name is case-insensitive.
     *
     * @throws IllegalArgumentException if the size cannot be parsed
     */
    public PDFPage(String size) {
        this();
        double sx, sy;
        size = size.toLowerCase().intern();
        try {
            double sc = 1;
            size = normalizeSize(size);
            if (size.endsWith(strings[10])) {
                sc = 2.8346457;
                size = size.substring(0, size.length()-2);
            }
            if (size.endsWith(strings[7])) {
                sc = 72.0;
                size = size.substring(0, size.length()-2);
            }
            if (size.endsWith(strings[8])) {
                sc = 28.346457;
                size = size.substring(0, size.length()-2);
            }
            int sep = size.indexOf('x');
            sx = Double.parseDouble(size.substring(0, sep)) * sc;
            sy = Double.parseDouble(size.substring(sep+1)) * sc;
            // Sizes given with a unit are rounded to whole points
            if (sc != 1) {
                sx = Math.round(sx);
                sy = Math.round(sy);
            }
        }
        catch(Exception e) {
            throw new IllegalArgumentException(strings[9]+size+"");
        }
        PDFArray mediabox = new PDFArray(0f,0f,(float)sx,(float)sy);
        this.putValue(strings[0], mediabox);
        PDFDictionary resources = new PDFDictionary();
        this.putValue(strings[1], resources);
        PDFArray contents = new PDFArray(1);
        contents.add(new PDFCanvas((float)sx,(float)sy,resources,false));
        this.putValue(strings[6], contents);
    }

    private static final String normalizeSize(String size) {
        size = size.toLowerCase().intern();
        boolean reversed = false;
        if (size.length()>3 && Character.isDigit(size.charAt(0)) && size.charAt(size.length()-1) != 'e') {
            // Already given as dimensions
            return size;
        }
        if (size.endsWith(strings[98]) || size.endsWith(strings[111]) || size.endsWith(strings[154])) {
            size = size.substring(0,size.length()-10).intern();
            reversed=true;
        }
        if (size == strings[90])
            size = strings[107];
        else if (size == strings[215])
            size = strings[176];
        else if (size == strings[167])
            size = strings[161];
        else if (size == strings[217])
            size = strings[138];
        else if (size == strings[185])
            size = strings[137];
        else if (size == strings[77])
            size = strings[139];
        else if (size == strings[143])
            size = strings[100];
        else if (size == strings[171])
            size = strings[87];
        else if (size == strings[146])
            size = strings[147];
        else if (size == strings[165])
            size = strings[163];
        else if (size == strings[159])
            size = strings[112];
        else if (size == strings[78])
            size = strings[118];
        else if (size == strings[169])
            size = strings[212];
        else if (size == strings[180])
            size = strings[150];
        else if (size == strings[74])
            size = strings[106];
        else if (size == strings[80])
            size = strings[95];
        else if (size == strings[127])
            size = strings[157];
        else if (size == strings[108])
            size = strings[181];
        else if (size == strings[130])
            size = strings[199];
        else if (size == strings[184])
            size = strings[85];
        else if (size == strings[216])
            size = strings[214];
        else if (size == strings[117])
            size = strings[112];
        else if (size == strings[86])
            size = strings[81];
        else if (size == strings[93])
            size = strings[175];
        else if (size == strings[102])
            size = strings[182];
        else if (size == strings[172])
            size = strings[132];
        else if (size == strings[144])
            size = strings[105];
        else if (size == strings[153])
            size = strings[89];
        else if (size == strings[141])
            size = strings[213];
        else if (size == strings[119])
            size = strings[194];
        else if (size == strings[198])
            size = strings[121];
        else if (size == strings[145])
            size = strings[187];
        else if (size == strings[82])
            size = strings[196];
        else if (size == strings[168])
            size = strings[79];
        else if (size == strings[75])
            size = strings[115];
        else if (size == strings[162])
            size = strings[84];
        else if (size == strings[140])
            size = strings[133];
        else if (size == strings[197])
            size = strings[210];
        else if (size == strings[222])
            size = strings[164];
        else if (size == strings[101])
            size = strings[174];
        else if (size == strings[120])
            size = strings[135];
        else if (size == strings[97])
            size = strings[91];
        else if (size == strings[209])
            size = strings[152];
        else if (size == strings[149])
            size = strings[76];
        else if (size == strings[207])
            size = strings[122];
        else if (size == strings[218])
            size = strings[219];
        else if (size == strings[155])
            size = strings[193];
        else if (size == strings[170])
            size = strings[156];
        else if (size == strings[205])
            size = strings[191];
        else if (size == strings[179])
            size = strings[103];
        else if (size == strings[134])
            size = strings[223];
        else if (size == strings[158])
            size = strings[129];
        else if (size == strings[125])
            size = strings[116];
        else if (size == strings[201])
            size = strings[151];
        else if (size == strings[73])
            size = strings[142];
        else if (size == strings[148])
            size = strings[183];
        else if (size == strings[96])
            size = strings[211];
        else if (size == strings[220])
            size = strings[202];
        else if (size == strings[166])
            size = strings[131];
        else if (size == strings[178])
            size = strings[109];
        else if (size == strings[221])
            size = strings[173];
        else if (size == strings[92])
            size = strings[173];
        else if (size == strings[104])
            size = strings[123];
        else if (size == strings[188])
            size = strings[126];
        else if (size == strings[177])
            size = strings[195];
        else if (size == strings[114])
            size = strings[208];
        else if (size == strings[128])
            size = strings[186];
        else if (size == strings[136])
            size = strings[204];
        else if (size == strings[190])
            size = strings[189];
        else if (size == strings[113])
            size = strings[160];
        else if (size == strings[136])
            size = strings[204];
        else if (size == strings[94])
            size = strings[200];
        else if (size == strings[83])
            size = strings[88];
        else if (size == strings[110])
            size = strings[124];
        else if (size == strings[206])
            size = strings[192];
        else if (size == strings[203])
            size = strings[99];
        if (reversed) {
            try {
                String unit = size.substring(size.length()-2);
                if (unit.equals(strings[10]) || unit.equals(strings[7])) {
                    String width = size.substring(0,size.indexOf(""));
                    String height = size.substring(size.indexOf("")+1, size.length()-2);
                    size = height + "" + width + unit;
                }
                else {
                    throw new Exception();
                }
            }
            catch(Exception e) {
                size = size + strings[98];
            }
        }
        return size;
    }

    public PDFPage(PDFPage origPage) {
        this();
        origPage.flush();
        merge(origPage);
        scaleX = origPage.scaleX;
        scaleY = origPage.scaleY;
        offsetX = origPage.offsetX;
        offsetY = origPage.offsetY;
        contentDirty = origPage.contentDirty;
        /*
         * Every object of the original page is copied, except the objects
         * in this map, which are referenced as they are: the other pages of
         * the document and the form elements.
         */
        IdentityMap noCopies = new IdentityMap();
        noCopies.put(origPage, this);
        if (hasKey(strings[5])) {
            noCopies.put(getDictionary(strings[5]), getDictionary(strings[5]));
        }
        if (origPage.getDocument() != null) {
            for (int i=0;i<origPage.getDocument().getPages().size();i++) {
                PDFPage p = origPage.getDocument().getPage(i);
                if (p != origPage) {
                    noCopies.put(p, p);
                }
            }
            if (PDF.isFullyLicensed()) {
                for (Iterator iter = origPage.getDocument().getForm().getElements().values().iterator();iter.hasNext();) {
                    FormElement fe = (FormElement)iter.next();
                    noCopies.put(fe, fe);
                }
            }
        }
        
        HashMap copy = new HashMap();
        for (Iterator iter = entrySetView().iterator();iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            PDFObject value = (PDFObject)entry.getValue();
            copy.put(entry.getKey(), value.copy(noCopies));
        }
        for (Iterator iter = copy.entrySet().iterator();iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            putValue((String)entry.getKey(), (PDFObject)entry.getValue());
        }
        
        // Register the copied widget annotations with their fields
        List annotList = getAnnotations();
        for (int i=0;i<annotList.size();i++) {
            PDFAnnotation annot = (PDFAnnotation)annotList.get(i);
            if (annot instanceof WidgetAnnotation) {
                ((WidgetAnnotation)annot).getField().getAnnotations().add(annot);
            }
        }
    }

    /*
     * Flush all content
     */
    public void flush() {
        if (textBox != null)
            throw new IllegalStateException(strings[226]);
        try {
            PDFArray array = getArray(strings[6]);
            for (int i=0;i<array.size();i++) {
                PDFObject val = array.getAt(i);
                if (val instanceof PDFCanvas) {
                    ((PDFCanvas)val).flush();
                }
            }
        }
        catch (ClassCastException e) {
        }
    }

    /*
     * Resolve the inherited page attributes and finish the content streams.
     */
    void prepare() {
        PDFDictionary dict = this;
        while (dict.getDictionary(strings[5]) != null) {
            dict.putValue(strings[3], dict.getDictionary(strings[5]));
            dict = dict.getDictionary(strings[5]);
        }
        PDFArray mediabox = getInheritedArray(strings[0]);
        this.putValue(strings[0], mediabox);
        PDFArray cropbox = getInheritedArray(strings[4]);
        if (cropbox == null)
            cropbox = getInheritedArray(strings[0]);

        final int rotation = (((getInheritedNumber(strings[2]) != null)?
                 getInheritedNumber(strings[2]).intValue() :
                 0)+3600)%360;
        if (rotation != 0) {
            this.putValue(strings[2], new PDFNumber(rotation));
        }
        
        PDFDictionary resources = getInheritedDictionary(strings[1]);
        if (resources == null)
            resources = new PDFDictionary();
        this.putValue(strings[1], resources);

        try {
            PDFStream stream = getStream(strings[6]);
            if (stream != null) {
                stream.finish();
            }
        }
        catch (ClassCastException e) {
            PDFArray array = getArray(strings[6]);
            for (int i=0;i<array.size();i++) {
                PDFStream stream = array.getStreamAt(i);
                stream.finish();
            }
        }
        dict = this;
        while (dict != null) {
            dict = (PDFDictionary)dict.removeEntry(strings[3]);
        }
        removeEntry(strings[5]);
        contentDirty = true;
    }

    PDFCanvas getCanvas() {
        prepareContent(true);
        PDFCanvas stream;
        PDFArray contents = getArray(strings[6]);
        if (atStart) {
            stream = (PDFCanvas) contents.getStreamAt(0);
        } else {
            stream = (PDFCanvas)contents.getStreamAt(contents.size()-1);
            if (!stream.isEmpty() && !stream.isWritable()) {
                // Start a new content stream, carrying over the current style
                PDFStyle style = stream.getCurrentStyle();
                stream = new PDFCanvas(stream.getWidth(),stream.getHeight(),getDictionary(strings[1]),false);
                stream.setStyle(style);
                contents.add(stream);
            }
        }
        return stream;
    }

    private void prepareContent(final boolean forOutput) {
        if (!this.contentDirty) {
            return;
        }
        this.contentDirty = false;
        if (!this.hasKey(strings[6]) || (this.resolve(strings[6]) instanceof PDFArray && this.getArray(strings[6]).size() == 0)) {
            // Original page was empty. Create this new content stream and bail
            float[] mediabox = this.getBoxValues(strings[0]);
            final PDFArray contents = new PDFArray(1);
            contents.add(new PDFCanvas(mediabox[2]-mediabox[0],mediabox[3]-mediabox[1],getDictionary(strings[1]),false));
            this.putValue(strings[6], contents);
            this.removeEntry(strings[2]);
            return;
        }

        /*
         * Otherwise first of all, make sure that the contents are a PDFArray. If
         * they're not, wrap them in one.
         */
        if (this.resolve(strings[6]) instanceof PDFStream) {
            final PDFArray contents = new PDFArray(3);
            contents.add(this.getStream(strings[6]));
            this.putValue(strings[6], contents);
        }
        
        final PDFArray contents = this.getArray(strings[6]);

        final PDFArray mediabox = this.getArray(strings[0]);
        final float[] box = this.getBoxValues(strings[0]);
        float w = box[2]-box[0];
        float h = box[3]-box[1];
        final int rotation = (this.getNumber(strings[2]) != null)?
                 this.getNumber(strings[2]).intValue() :
                 0;

        if (rotation == 90 || rotation == 270) {
            // rotate width, height
            final float tmp = w;
            w = h;
            h = tmp;
        }

        /*
         * Prepend a stream that undoes the page rotation, so the new
         * content can be drawn in unrotated coordinates.
         */
        final PDFStream rotateTranslate = new PDFStream(40);

        rotateTranslate.getStreamDictionary().putValue(strings[22], new PDFName(strings[16]));
        if (rotation == 0) {
            rotateTranslate.write(strings[20]);
        }
        else if (rotation==90) {
            rotateTranslate.write(strings[12]+(-mediabox.getNumberAt(1).floatValue())+" "+(mediabox.getNumberAt(2))+strings[17]);
        }
        else if (rotation==180) {
            rotateTranslate.write(strings[14]+(mediabox.getNumberAt(2))+" "+(mediabox.getNumberAt(3))+strings[17]);
        }
        else if (rotation==270) {
            rotateTranslate.write(strings[13]+(mediabox.getNumberAt(3))+" "+(-mediabox.getNumberAt(0).floatValue())+strings[17]);
        }
        rotateTranslate.finish();
        contents.insert(0, rotateTranslate);

        if (!forOutput) {
            final PDFStream contentMarker = new PDFStream(1);
            contentMarker.write("");
            contentMarker.finish();
            contents.add(contentMarker);
        }
        final PDFCanvas contentStream = new PDFCanvas(w,h,this.getDictionary(strings[1]),false);
        if (forOutput) {
            contentStream.write(strings[21]);
        }
        contents.add(contentStream);

        /*
         * If the page was rotated, the annotation rectangles and the
         * page boxes have to be adjusted to the unrotated page.
         */
        if (rotation != 0) {
            final List annots = this.getAnnotations();
            for (int i=0;i<annots.size();i++) {
                final PDFAnnotation annot = (PDFAnnotation)annots.get(i);
                final float[] rect = annot.getRectangle();
                if (rotation == 180) {
                    annot.setRectangle(w-rect[2],h-rect[3],w-rect[0],h-rect[1]);
                }
                else if (rotation == 90) {
                    annot.setRectangle(rect[1],h-rect[2],rect[3],h-rect[0]);
                }
                else if (rotation == 270) {
                    annot.setRectangle(w-rect[1],rect[0],w-rect[3],rect[2]);
                }
                if (annot instanceof WidgetAnnotation) {
                    int angle = ((WidgetAnnotation)annot).getRotation();
                    ((WidgetAnnotation)annot).getBackgroundStyle().setRotation(angle-rotation);
                }
            }
            offsetY = 0;
            offsetX = 0;
            final String[] boxes = new String[] {strings[4],strings[19],strings[18],strings[15],strings[0]};
            for (int i=0;i<boxes.length;i++) {
                final PDFArray current = this.getArray(boxes[i]);
                if (current != null) {
                    final PDFArray rotated = new PDFArray(4);
                    if (rotation == 270) {
                        rotated.add(new PDFNumber(w-current.getNumberAt(3).floatValue()));
                        rotated.add(new PDFNumber(current.getNumberAt(0).floatValue()-mediabox.getNumberAt(0).floatValue()));
                        rotated.add(new PDFNumber(rotated.getNumberAt(0).floatValue()+(current.getNumberAt(3).floatValue()-current.getNumberAt(1).floatValue())));
                        rotated.add(new PDFNumber(rotated.getNumberAt(1).floatValue()+(current.getNumberAt(2).floatValue()-current.getNumberAt(0).floatValue())));
                    }
                    else if (rotation == 90) {
                        rotated.add(new PDFNumber(current.getNumberAt(1).floatValue()-mediabox.getNumberAt(1).floatValue()));
                        rotated.add(new PDFNumber(h-current.getNumberAt(2).floatValue()));
                        rotated.add(new PDFNumber(rotated.getNumberAt(0).floatValue()+(current.getNumberAt(3).floatValue()-current.getNumberAt(1).floatValue())));
                        rotated.add(new PDFNumber(rotated.getNumberAt(1).floatValue()+(current.getNumberAt(2).floatValue()-current.getNumberAt(0).floatValue())));
                    }
                    else if (rotation == 180) {
                        rotated.add(new PDFNumber(w-current.getNumberAt(2).floatValue()));
                        rotated.add(new PDFNumber(h-current.getNumberAt(3).floatValue()));
                        rotated.add(new PDFNumber(rotated.getNumberAt(0).floatValue()+(current.getNumberAt(2).floatValue()-current.getNumberAt(0).floatValue())));
                        rotated.add(new PDFNumber(rotated.getNumberAt(1).floatValue()+(current.getNumberAt(3).floatValue()-current.getNumberAt(1).floatValue())));
                    }
                    this.putValue(boxes[i], rotated);
                    if (i == 0) {
                        offsetX = rotated.getNumberAt(0).floatValue();
                        offsetY = rotated.getNumberAt(1).floatValue();
                    }
                }
            }
            this.putValue(strings[2], new PDFNumber(0));
        }
    }

    /*
     * Start inserting content at the very beginning of the page.
     */
    public void seekStart() {
    	prepareContent(true);
        final PDFArray contents = this.getArray(strings[6]);
        PDFStream st = new PDFStream(1);
        st.getStreamDictionary().putValue(strings[22], new PDFName(strings[16]));
        st.writeByte((byte)'Q');
        st.finish();
        contents.insert(0, st);
        st = new PDFCanvas(this.getWidth(), this.getHeight(), this.getDictionary(strings[1]), false);
        st.write(strings[20]);
        contents.insert(0, st);
        atStart = true;
    }

    /*
     * Go back to adding content at the end of the page.
     */
    public void seekEnd() {
        atStart = false;
    }

    /*
     * Get an InputStream of all the content streams of this page.
     */
    InputStream getContentStream() {
    	prepareContent(false);
        if (resolve(strings[6]) instanceof PDFStream) {
            return getStream(strings[6]).getInputStream();
        }
        else {
            final PDFArray contents = getArray(strings[6]);
            Vector streams = new Vector();
            for (int i=0;i<contents.size();i++) {
                if (i>0) {
                    streams.add(new InputStream() {
                      private boolean done;
                      public int read() {
                            int c = done?-1:0x0a; // Insert a linefeed between streams
                            done=true;
                            return c;
                        }
                    });
                }
                streams.add(contents.getStreamAt(i).getInputStream());
            }
            return new SequenceInputStream(streams.elements());
        }
    }

    /*
     * Clean up - removes any empty content streams, links the page back into
     * the document and removes widget annotations whose fields are not part
     * of the document's form.
     */
    void cleanup() {
        try {
            final PDFArray contents = getArray(strings[6]);
            if (contents != null) {
                for (int i=0;i<contents.size();i++) {
                    if (contents.getStreamAt(i).isEmpty()) {
                        if (PDF.debugIndent != 0) {
                            PDF.logDebug(strings[65], strings[69]+this);
                        }
                        contents.removeAt(i--);
                    }
                }
                if (contents.size() == 0) {
                    contents.add(new PDFStream());
                }
            }
        }
        catch (ClassCastException e) {
            // Do nothing, already a PDFStream
        }

        putValue(strings[5], this.getDocument().getDictionary(strings[61]).getDictionary(strings[64]));

        final List annots = getAnnotations();
        if (annots.size() > 0) {
            final Collection elements;
            if (PDF.isFullyLicensed()) {
                elements = getDocument().getForm().getElements().values();
            }
            else {
                elements = Collections.EMPTY_SET;
            }
            
            for (int i=0;i<annots.size();i++) {
                final Object item = annots.get(i);
                if (item instanceof PDFAnnotation) {
                    final PDFAnnotation annot = (PDFAnnotation) item;
                    boolean rem = false;
                    if (annot instanceof WidgetAnnotation) {
                        final FormElement fe = ((WidgetAnnotation)annot).getField();
                        if (!elements.contains(fe)) {
                            // True orphan
                            if (fe.getForm() != this.getDocument().getForm()) {
                                PDF.logMessage(strings[63],
                                         strings[67]+(i+1)+""+annots.size()+strings[66]+this.getPageNumber()+strings[62]);
                            }
                            rem = true;
                        }
                    }
                    else {
                        final PDFAnnotation target = (PDFAnnotation)annot.getDictionary(strings[68]);
                        if (target != null && target instanceof PDFInternalAnnotation) {
                            annots.add(target);
                        }
                    }
                    if (rem) {
                        annots.remove(i--);
                    }
                }
            }
        }
        else {
            removeEntry(strings[11]);
            this.annotationList = null;
        }
    }

    /*
     * Remove internal annotations whose parent annotation is also on this page.
     */
    void removeInternalAnnotations() {
        List annots = getAnnotations();
        for (int i=0;annots != null && i<annots.size();i++) {
            if (annots.get(i) instanceof PDFAnnotation) {
                PDFAnnotation annot = (PDFAnnotation)annots.get(i);
                if (annot instanceof PDFInternalAnnotation && annots.contains(annot.getDictionary(strings[5]))) {
                    annots.remove(i--);
                }
            }
        }
    }

    void markUnlicensed(PDFFont f) {
        drawFontSample(f);
    }

    /*
     * Draw a sample text in the given font across the middle of the page.
     */
    void drawFontSample(PDFFont f) {
        seekEnd();
        PDFStyle ps = new PDFStyle();
        ps.setLineColor(CMYKColorSpace.getColor(0,1,1,0));
        ps.setFontStyle(1);
        ps.setTextAlign(4);
        save();
        float[] box = getBox(strings[4]);
        if (box == null) {
            box = getBox(strings[0]);
        }
        float w = box[2]-box[0];
        ps.setFont(f, Math.min((box[3]-box[1])/4, w/8));
        final LayoutBox layout = new LayoutBox(w);
        layout.addText(new StringBuffer(strings[53]).reverse().toString(), ps, null);
        getCanvas().drawLayoutBox(layout, box[0], (box[1]+box[3]+ps.getFontSize())/2);
        restore();
    }

    // ------------------------------ Methods to manipulate measurements ------------------------------
    /**
     * Set one of the page boxes. Setting all four coordinates to zero
     * removes the box, which is not allowed for the media box.
     *
     * @param box the name of the box
     * @param llX X offset of the lower-left corner of the box
     * @param llY Y offset of the lower-left corner of the box
     * @param urX X offset of the top-right corner of the box
     * @param urY Y offset of the top-right corner of the box
     * @throws IllegalArgumentException if the box name is not valid,
     *       or if the media box is removed
     */
    public void setBox(String box, float llX, float llY, float urX, float urY) {
        prepareContent(true);
        if (!box.endsWith(strings[39])) {
            box = box+strings[39];
        }
        if (box.equals(strings[0]) ||
            box.equals(strings[4]) ||
            box.equals(strings[18]) ||
            box.equals(strings[19]) ||
            box.equals(strings[15])) {
            if (llX == 0 && urX == 0 && llY == 0 && urY == 0) {
                if (box.equals(strings[0])) {
                    throw new IllegalArgumentException(strings[224]);
                }
                else {
                    removeEntry(box);
                }
            }
            else {
            	getCanvas();
                // Make sure top-right is greater than bottom-left, if not, flip them
                if (llX > urX) {
                    float tmp = urX;
                    urX = llX;
                    llX = tmp;
                }
                if (llY > urY) {
                    float tmp = urY;
                    urY = llY;
                    llY = tmp;
                }
                putValue(box, new PDFArray(llX,llY,urX,urY));
            }
        }
        else {
            throw new IllegalArgumentException(strings[225]);
        }
    }

    /**
     * Return a page box, in the form of an array of four numbers
     * giving the lower-left X, lower-left Y, upper-right X and upper-right Y
     * coordinates of the box. If there is no such box then null is returned.
     *
     * @param box the name of the box
     */
    public float[] getBox(String box) {
        prepareContent(true);
        return getBoxValues(box);
    }

    private float[] getBoxValues(String box) {
        if (!box.endsWith(strings[39])) {
            box = box+strings[39];
        }
        PDFArray arr = getInheritedArray(box);
        if (arr == null) {
            return null;
        }
        float[] ret = new float[4];
        ret[0] = arr.getNumberAt(0).floatValue();
        ret[1] = arr.getNumberAt(1).floatValue();
        ret[2] = arr.getNumberAt(2).floatValue();
        ret[3] = arr.getNumberAt(3).floatValue();
        return ret;
    }

    /**
     * Return the number of this page in its document, starting at 1,
     * or 0 if the page is not part of a document.
     */
    public int getPageNumber() {
        if (getDocument() == null) {
            return 0;
        }
        List pages = getDocument().getPages();
        for (int i=0;i<pages.size();i++) {
            if (pages.get(i) == this) {
                return i+1;
            }
        }
        return 0;
    }

    /**
     * Specify the measurement units and the origin for this page. The
     * scale is one of the UNITS_ constants (or any other number of points
     * per unit), and the origin is a combination of the ORIGIN_ constants.
     *
     * @param scale The scale factor, or zero to indicate percent.
     * @param origin The origin
     */
    public void setUnits(float scale, int origin) {
        getCanvas();
        offsetX = 0;
        offsetY = 0;
        if (scale == UNITS_PERCENT) {
            scaleX = getWidth()/100f;
            scaleY = getHeight()/100f;
        }
        else {
            scaleX = scaleY = scale;
        }
        if ((origin & ORIGIN_PAGETOP) == ORIGIN_PAGETOP) {
            scaleY = -scaleY;
            offsetY += getHeight();
        }
        if ((origin & ORIGIN_PAGERIGHT) == ORIGIN_PAGERIGHT) {
            scaleX = -scaleX;
            offsetX += getWidth();
        }
    }

    private final float toPdfX(float x) {
        return offsetX+x*scaleX;
    }
    
    private final float toPdfY(float y) {
        return offsetY+y*scaleY;
    }
    
    private final float fromPdfX(float x) {
        return (x-offsetX)/scaleX;
    }
    
    private final float fromPdfY(float y) {
        return (y-offsetY)/scaleY;
    }
    
    // ------------------------------ Methods to manipulate metadata ------------------------------

    /**
     * Set the XML metadata for this page.
     * @param xml Well-formed XML
     */
    public void setMetaData(String xml) {
        setXmlContent(xml);
    }

    /**
     * Get the metadata for this page in the form of a Reader instance
     * @return an XML document
     */
    public Reader getMetaData() throws IOException {
        return getXmlReader();
    }

    // ------------------------------ Methods to manipulate actions ------------------------------

    /**
     * Set an action to be run when the page opens or closes. The action can
     * be null to remove the binding.
     * @throws IllegalArgumentException if the event is not valid for a page.
     */
    public void setAction(Event event, PDFAction action) {
        if (!Event.isOpenOrClose(event)) 
            throw new IllegalArgumentException(strings[52]+event);
        if (action == null) {
            getOrCreateDictionary(strings[51]).removeEntry(Event.getDocumentActionName(event));
        } else {
            getOrCreateDictionary(strings[51]).putValue(Event.getDocumentActionName(event), action);
            PDFObject p0 = resolve(strings[6]);
            if (p0 instanceof PDFArray) {
                p0 = ((PDFArray)p0).getAt(0);
            }
            if (p0 instanceof PDFCanvas) {
                ((PDFCanvas)p0).getProfile().setFlag(19);
            }
        }
    }    

    /**
     * Return the action run when the page opens or closes, or
     * <code>null</code> if there is none or the event is not valid for a page.
     *
     * @param event The event
     */
    public PDFAction getAction(Event event) {
        if (!Event.isOpenOrClose(event)) 
            return null;
        return ((getDictionary(strings[51]) == null)? null : getDictionary(strings[51]).getAction(Event.getDocumentActionName(event)));
    }

    // ------------------------------ Methods for drawing Graphic Objects ------------------------------

    /**
     * Write directly to the PDF content stream. The caller is responsible
     * for making sure the written operators are valid.
     */
    public void rawWrite(String op) {
        getCanvas().rawWrite(op);
    }

    /**
     * Get the width of the page, in points.
     *
     * @return width of page, in points.
     */
    public int getWidth() {
        return (int)getCanvas().getWidth();
    }

    /**
     * Get the height of the page, in points.
     *
     * @return height of page, in points.
     */
    public int getHeight() {
        return (int)getCanvas().getHeight();
    }

    /**
     * Set the style used for drawing (see the {@link PDFStyle} class).
     *
     * @param style the style to use
     */
    public void setStyle(PDFStyle style) {
        if (style.getTextAlign() == 0) {
            if (getDocument() == null) {
                style.setTextAlignByName(strings[60]);
            } else {
                style.setTextAlignByName(getDocument().getLocale().getLanguage().intern());
            }
        }
        PDFCanvas stream = getCanvas();
        stream.setStyle(style);
    }

    /**
     * Get the current drawing style (see the {@link PDFStyle} class for more details about
     * styles).
     */
    public PDFStyle getStyle() {
        return getCanvas().getCurrentStyle();
    }

    /**
     * Draw a line between between two points.
     */
    public void drawLine(float llX, float llY, float urX, float urY) {
        getCanvas().drawLine(toPdfX(llX),toPdfY(llY),toPdfX(urX),toPdfY(urY));
    }

    /**
     * Draw a rectangle with the bottom-left at (llX,llY) and the top-right at (urX,urY).
     */
    public void drawRectangle(float llX, float llY, float urX, float urY) {
        getCanvas().drawRectangle(toPdfX(llX),toPdfY(llY),toPdfX(urX),toPdfY(urY));
    }

    /**
     * Draw a rectangle with rounded corners.
     *
     * @param bottomleftX the starting X point of the rectangle
     * @param bottomleftY the starting Y point of the rectangle
     * @param toprightX   the ending X point of the rectangle
     * @param toprightY   the ending Y point of the rectangle
     * @param radius      the radius of the circle used to define the rounded corner
     */
    public void drawRoundedRectangle(float bottomleftX, float bottomleftY, float toprightX,float toprightY,float radius) {
        getCanvas().drawRoundedRectangle(toPdfX(bottomleftX),toPdfY(bottomleftY),toPdfX(toprightX),toPdfY(toprightY),Math.abs(radius*scaleX));
    }

    /**
     * Draw a polygon with many points
     * @param llX The X coordinates on the page, as an array
     * @param llY The Y coordinates on the page, as an array
     */
    public void drawPolygon(float[] llX, float[] llY) {
        float[] pdfX = new float[llX.length];
        float[] pdfY = new float[llY.length];
        for (int i=0;i<pdfX.length;i++)
            pdfX[i] = toPdfX(llX[i]);
        for (int i=0;i<pdfY.length;i++)
            pdfY[i] = toPdfY(llY[i]);
        getCanvas().drawPolygon(pdfX,pdfY);
    }
    
    /**
     * Draw a circle with the center at (atX,atY) and radius 'radius'
     */
    public void drawCircle(float atX,float atY,float radius) {
        getCanvas().drawCircle(toPdfX(atX),toPdfY(atY),radius*scaleX);
    }

    /**
     * Draw an ellipse with the bottom-left at (left,bottom) and the top-right at (right,top)
     */
    public void drawEllipse(float left,float bottom,float right,float top) {
        getCanvas().drawEllipse(toPdfX(left),toPdfY(bottom),toPdfX(right),toPdfY(top));
    }
    
    /**
     * Draw an elliptical arc within the given bounds, from the start angle
     * to the end angle in degrees.
     */
    public void drawEllipseArc(float left, float bottom, float right, float top, float sa, float ea) {
        getCanvas().drawEllipseArc(toPdfX(left),toPdfY(bottom),toPdfX(right),toPdfY(top),sa,ea);
    }

    /*
     * As for drawEllipseArc using same definition of SA and EA
     */
    public void drawCircleArc(float atX, float atY, float rx, float sa, float ea) {
        getCanvas().drawCircleArc(toPdfX(atX),toPdfY(atY),rx*scaleX,sa,ea);
    }

    /**
     * Move the current path to a particular point.
     * @param atX The X coordinate of the point
     * @param atY The Y coordinate of the point
     */
    public void pathMove(float atX, float atY) {
        getCanvas().pathMove(toPdfX(atX),toPdfY(atY));
    }

    /**
     * Draw a line in the current path to a particular point.
     * @param atX The X coordinate of the point
     * @param atY The Y coordinate of the point
     */
    public void pathLine(float atX, float atY) {
        getCanvas().pathLine(toPdfX(atX),toPdfY(atY));
    }

    /**
     * Draw a Bezier curve in the current path to the given point, using
     * the two given control points.
     */
    public void pathBezier(float cx1, float cy1, float cx2, float cy2, float atX, float atY) {
        getCanvas().pathBezier(toPdfX(cx1),toPdfY(cy1),toPdfX(cx2),toPdfY(cy2),toPdfX(atX),toPdfY(atY));
    }

    /**
     * Draw an elliptical arc in the current path.
     *
     * @param rx The horizontal radius of the arc
     * @param ry The vertical radius of the arc
     * @param start The starting angle in degrees
     * @param end The ending angle in degrees
     */
    public void pathArc(float rx, float ry, float start, float end) {
        getCanvas().pathArc(2*rx*Math.abs(scaleX),2*ry*Math.abs(scaleY),start,end);
    }

    /**
     * Close the current path.
     */
    public void pathClose() {
        getCanvas().pathClose();
    }

    /**
     * Cancel the current path without drawing anything.
     */
    public void pathCancel() {
        getCanvas().pathCancel();
    }

    /**
     * Clip the output to the current path.
     */
    public void pathClip() {
        getCanvas().pathClip();
    }

    /**
     * Paint the current path using the current style.
     */
    public void pathPaint() {
        getCanvas().pathPaint();
    }

    /**
     * Clip the output to the current path and paint it.
     */
    public void pathClipAndPaint() {
        getCanvas().pathClipAndPaint();
    }

    /**
     * Clip the output to a rectangle with rounded corners.
     *
     * @param bottomleftX the starting X point of the rectangle
     * @param bottomleftY the starting Y point of the rectangle
     * @param toprightX   the ending X point of the rectangle
     * @param toprightY   the ending Y point of the rectangle
     * @param radius      the radius of the circle used to define the rounded corner
     */
    public void clipRoundedRectangle(float bottomleftX,float bottomleftY,float toprightX,float toprightY,float radius) {
        getCanvas().clipRoundedRectangle(toPdfX(bottomleftX),toPdfY(bottomleftY),toPdfX(toprightX),toPdfY(toprightY),Math.abs(radius*scaleX));
    }

    /**
     * Clip the output to a shape with many points.
     * @param px The X coordinate for each point on the page
     * @param py The Y coordinate for each point on the page
     */
    public void clipPolygon(float[] px, float[] py) {
        float[] pdfX = new float[px.length];
        float[] pdfY = new float[py.length];
        for (int i=0;i<pdfX.length;i++)
            pdfX[i] = toPdfX(px[i]);
        for (int i=0;i<pdfY.length;i++)
            pdfY[i] = toPdfY(py[i]);
        getCanvas().clipPolygon(pdfX,pdfY);
    }

    /**
     * Clip the output to a rectangle, defined as for drawRectangle().
     */
    public void clipRectangle(float llX, float llY, float urX, float urY) {
        getCanvas().clipRectangle(toPdfX(llX),toPdfY(llY),toPdfX(urX),toPdfY(urY));
    }

    /**
     * Clip the output to an ellipse, defined as for drawEllipse().
     */
    public void clipEllipse(float llX, float llY, float urX, float urY) {
        getCanvas().clipEllipse(toPdfX(llX),toPdfY(llY),toPdfX(urX),toPdfY(urY));
    }

    /**
     * Clip the output to a circle, defined as for drawCircle().
     */
    public void clipCircle(float atX,float atY,float radius) {
        getCanvas().clipCircle(toPdfX(atX),toPdfY(atY),radius*scaleX);
    }

    /**
     * Draw the contents of a <code>LayoutBox</code> at the given position.
     *
     * @param box The box to draw
     * @param x The X coordinate of the top-left corner
     * @param y The Y coordinate of the top-left corner
     */
    public void drawLayoutBox(LayoutBox box, float x, float y) {
        getCanvas().drawLayoutBox(box, toPdfX(x), toPdfY(y));
    }

    /**
     * Draw a barcode using the current style.
     *
     * @param barcode The barcode to draw
     * @param llX Left side
     * @param llY Bottom side
     * @param urX Right side
     * @param urY Top side
     */
    public void drawBarCode(PDFBarCode barcode, float llX, float llY, float urX, float urY) throws IllegalArgumentException {
        getCanvas().drawBarCode(barcode, toPdfX(llX), toPdfY(llY), toPdfX(urX), toPdfY(urY));
    }

    /**
     * Draw an image into the given rectangle.
     *
     * @param llX Left side
     * @param llY Bottom side
     * @param urX Right side
     * @param urY Top side
     */
    public void drawImage(PDFImage image, float llX, float llY, float urX, float urY) {
        getCanvas().drawImage(image, toPdfX(llX), toPdfY(llY), toPdfX(urX), toPdfY(urY));
    }

    /**
     * Draw another canvas into the given rectangle.
     *
     * @param llX Left side
     * @param llY Bottom side
     * @param urX Right side
     * @param urY Top side
     */
    public void drawCanvas(PDFCanvas canvas, float llX, float llY, float urX, float urY) {
        getCanvas().drawCanvas(canvas, toPdfX(llX), toPdfY(llY), toPdfX(urX), toPdfY(urY));
        if (canvas.getStreamDictionary().hasKey(strings[72])) {
        	canvas.getStreamDictionary().putValue(strings[71], atStart?PDFConstants.AT_START:
        		PDFConstants.AT_END);
        }
    }

    /**
     * Save the current graphics state.
     */
    public void save() {
        getCanvas().save();
    }

    /**
     * Restore the previously saved graphics state.
     */
    public void restore() {
        getCanvas().restore();
    }

    /**
     * Rotate the following content around the given point.
     * @param atX The X coordinate of the centre of rotation
     * @param atY The Y coordinate of the centre of rotation
     * @param degrees The rotation, expressed in degrees
     */
    public void rotate(float atX, float atY, double degrees) {
         getCanvas().rotate(toPdfX(atX),toPdfY(atY),degrees);
    }

    // ------------------------------ Methods to manipulate annotations ------------------------------

    /**
     * Returns a List of annotations. Changes made to this
     * list are reflected in the page.
     *
     * @return {@link List} of {@link PDFAnnotation}.
     */
    public List getAnnotations() {
        if (!hasKey(strings[11])) {
            this.putValue(strings[11], new PDFArray(4));
        }
        if (annotationList == null) {
            annotationList = new PDFObjectList(this, this.getArray(strings[11])) {
            
            	private static final String message = decodeList(prepareListChars(""));

                public Object set(int index, Object o) {
                    if (rejectItem(o)) {
                        return null;
                    }
                    PDFPage.this.getCanvas().getProfile().setFlag(9);
                    return super.set(index, o);
                }
                
                public void add(int index, Object o) {
                    if (rejectItem(o)) {
                        return;
                    }
                	PDFPage.this.getCanvas().getProfile().setFlag(9);
                    super.add(index,o);
                }
                    
                public Object remove(int index) {
                    PDFObject annot = (PDFObject)super.remove(index);
                    if (annot instanceof IndirectReference) {
                        annot = ((IndirectReference)annot).dereference();
                    }
                    ((PDFAnnotation)annot).removeEntry("");
                    return annot;
                }
                
                // Returns true if the annotation is already in the list
                private boolean rejectItem(Object o) {
                    if (!(o instanceof PDFAnnotation)) {
                        throw new ClassCastException(message);
                    }
                    if (array.contains((PDFObject)o)) {
                        return true;
                    }
                    ((PDFAnnotation)o).setDocument(PDFPage.this.getDocument());
                    ((PDFAnnotation)o).putValue("", owner);
                    return false;
                }

                private static char[] prepareListChars(String s) {
                    char[] cs = s.toCharArray();
                    if (cs.length == 1) {
                        cs[0] ^= 0x42;
                    }
                    return cs;
                }

                // Decodes the obfuscated message string
                private static String decodeList(char[] cs) {
                    for (int i = 0; i < cs.length; i++) {
                        int key;
                        switch (i % 5) {
                            case 0:
                                key = 3;
                                break;
                            case 1:
                                key = 91;
                                break;
                            case 2:
                                key = 22;
                                break;
                            case 3:
                                key = 86;
                                break;
                            default:
                                key = 66;
                                break;
                        }
                        cs[i] = (char) (cs[i] ^ key);
                    }
                    return new String(cs).intern();
                }
            };
        }
        return annotationList;
    }

    // ------------------------------ Methods to manipulate FX ------------------------------

    /**
     * Set the page transition style. A <code>null</code> transition removes it.
     * @param transition The name of the transition
     * @param duration The duration of the transition, or 0 to remove it
     * @param direction The direction of the transition
     * @throws IllegalArgumentException if the transition name is not valid.
     */
    public void setTransition(String transition, float duration, float direction) {
        if (transition==null || transition.equals(strings[16])) {
            removeEntry(strings[45]);
            removeEntry(strings[26]);
            return;
        }
        if (duration==0) {
            removeEntry(strings[26]);
        } 
        else {
            putValue(strings[26], new PDFNumber(duration));
        }
        PDFDictionary dict = new PDFDictionary(strings[45]);
        putValue(strings[45], dict);
        if (direction != 1) {
            dict.putValue("", new PDFNumber(direction));
        }
        if (transition.equals(strings[33])) {
            dict.putValue("", new PDFName(strings[33]));
        }
        else if (transition.equals(strings[38])) {
            dict.putValue("", new PDFName(strings[50]));
            dict.putValue(strings[41], new PDFName(""));
        }
        else if (transition.equals(strings[28])) {
            dict.putValue("", new PDFName(strings[50]));
            dict.putValue(strings[41], new PDFName(""));
        }
        else if (transition.equals(strings[24])) {
            dict.putValue("", new PDFName(strings[39]));
            dict.putValue("", new PDFName(""));
        }
        else if (transition.equals(strings[32])) {
            dict.putValue("", new PDFName(strings[39]));
            dict.putValue("", new PDFName(""));
        }
        else if (transition.equals(strings[29])) {
            dict.putValue("", new PDFName(strings[30]));
            dict.putValue(strings[36], new PDFNumber(0));
        }
        else if (transition.equals(strings[48])) {
            dict.putValue("", new PDFName(strings[30]));
            dict.putValue(strings[36], new PDFNumber(180));
        }
        else if (transition.equals(strings[31])) {
            dict.putValue("", new PDFName(strings[30]));
            dict.putValue(strings[36], new PDFNumber(270));
        }
        else if (transition.equals(strings[25])) {
            dict.putValue("", new PDFName(strings[30]));
            dict.putValue(strings[36], new PDFNumber(90));
        }
        else if (transition.equals(strings[25])) {
            dict.putValue("", new PDFName(strings[30]));
            dict.putValue(strings[36], new PDFNumber(90));
        }
        else if (transition.equals(strings[47])) {
            dict.putValue("", new PDFName(strings[37]));
            dict.putValue(strings[36], new PDFNumber(0));
        }
        else if (transition.equals(strings[34])) {
            dict.putValue("", new PDFName(strings[37]));
            dict.putValue(strings[36], new PDFNumber(270));
        }
        else if (transition.equals(strings[46])) {
            dict.putValue("", new PDFName(strings[37]));
            dict.putValue(strings[36], new PDFNumber(315));
        }
        else if (transition.equals(strings[43])) {
            dict.putValue("", new PDFName(strings[27]));
            dict.putValue(strings[41], new PDFName(""));
            dict.putValue("", new PDFName(""));
        }
        else if (transition.equals(strings[44])) {
            dict.putValue("", new PDFName(strings[27]));
            dict.putValue(strings[41], new PDFName(""));
            dict.putValue("", new PDFName(""));
        }
        else if (transition.equals(strings[35])) {
            dict.putValue("", new PDFName(strings[27]));
            dict.putValue(strings[41], new PDFName(""));
            dict.putValue("", new PDFName(""));
        }
        else if (transition.equals(strings[42])) {
            dict.putValue("", new PDFName(strings[27]));
            dict.putValue(strings[41], new PDFName(""));
            dict.putValue("", new PDFName(""));
        }
        else if (transition.equals(strings[40])) {
        }
        else {
            throw new IllegalArgumentException(strings[49]+transition+"");
        }
    }

    // ------------------------------ Methods for the first Text API ------------------------------
    
   /**
    * Draw the given text using the current style, including the alignment.
    * @param text The text to draw
    * @param x The X location, depending on the alignment, where the text should start.
    * @param y The Y location of the text
    */
    public void drawText(String text, float x, float y) {
    	drawTextLink(text, x, y, null);
    }

    /**
     * Draw the given text using the current style, including the alignment,
     * and optionally bind a link action to it.
     *
     * @param text The text to draw.
     * @param atX The x coordinate, depending on the alignment
     * @param atY The y coordinate of the text
     * @param link A link action to bind to the text, or null
     */
    public void drawTextLink(String text, float atX, float atY, PDFAction link) {
        PDFStyle style = getCanvas().getCurrentStyle();
        if (text.indexOf('\n') >= 0) {
            beginText(atX, atY, fromPdfX(10000), fromPdfY(-10000));
            if (link != null) {
                beginTextLink(link, null);
            }
            drawText(text);
            if (link != null) {
                endTextLink();
            }
            endText(false);
        }
        else {
            int textAlign = style.getTextAlign();
            LayoutBox box = new LayoutBox(10000);
            LayoutBox.Text t = box.addTextNoBreak(text, style, getDocument()==null?null:getDocument().getLocale());
            box.flush();
            atY = toPdfY(atY)+box.getBaseline();
            atX = toPdfX(atX);
            if (textAlign == 4) {
                atX -= 5000;
            }
            else if (textAlign == 2) {
                atX -= 10000;
            }            
            if (link != null) {
                AnnotationLink link2 = new AnnotationLink();
                link2.setAction(link);
                link2.setRectangle(atX+t.getLeft(), atY+t.getBottom(), atX+t.getRight(), atY+t.getTop());
                link2.setPage(this);
                getAnnotations().add(link2);
            }
            getCanvas().drawLayoutBox(box, atX, atY);
        }
    }
    
   /**
    * Start a block of text that will be fitted into the area specified. Until
    * {@link #endText} is called, calls to {@link #drawText drawText} add text to
    * that block.
    *
    * @param aLeft Left side of the text block
    * @param aBottom Bottom of the text block
    * @param aRight Right side of the text block
    * @param aTop Top of the text block
    */
    public void beginText(float aLeft, float aBottom, float aRight, float aTop) {
    	getCanvas();
        if (textBox != null) {
            throw new IllegalStateException(strings[23]);
        }
        textX = (toPdfX(aLeft) < toPdfX(aRight)) ? toPdfX(aLeft) : toPdfX(aRight);
        textY = (toPdfY(aBottom) > toPdfY(aTop)) ? toPdfY(aBottom) : toPdfY(aTop);
        textWidth = Math.abs(toPdfX(aLeft)-toPdfX(aRight));
        textHeight = Math.abs(toPdfY(aBottom)-toPdfY(aTop));
        textLink = null;
        textBox = new LayoutBox(textWidth);
        linkAnnotations = new HashMap();
        deferredText = new Queue();
    }
    
   /**
    * As {@link #beginText beginText}, but continues the text block started
    * on the given page, carrying over the text that didn't fit there.
    * 
    * @return the height of the text carried over into the new block
    * @see #beginText
    */
    public float continueText(float aLeft, float aBottom, float aRight, float aTop,PDFPage origPage) {
        final boolean topsDiffer = Math.abs(toPdfY(textY)-textHeight-Math.max(toPdfY(aBottom), toPdfY(aTop))) > 5;
        return continueOnPage(aLeft, aBottom, aRight, aTop, origPage, topsDiffer);
    }

    private float continueOnPage(float aLeft, float aBottom, float aRight, float aTop,PDFPage origPage, boolean forceSplit) {
        if (origPage != null && origPage.textBox != null) {
            origPage.textBox.getHeight();
            Queue deferredText = origPage.deferredText;
            float unbalancedHeight = -origPage.textHeight - origPage.textBox.getFirstLineAscent();
            if (unbalancedHeight > origPage.textBox.getLastLineBottom()) {
                // Don't draw a zero-height box down here
                unbalancedHeight = origPage.textBox.getLastLineBottom()-0.5f;
            }
            LayoutBox after = origPage.textBox.splitAt(-unbalancedHeight);
            origPage.getCanvas().drawLayoutBox(origPage.textBox, origPage.textX, origPage.textY+origPage.textBox.getBaseline());
            origPage.textBox = null;
            final float orig = origPage.textWidth;
            beginText(aLeft, aBottom, aRight, aTop);
            if (textWidth != orig) {
                // The width has changed, so reflow the remaining text
                LayoutBox.Box[] boxes = after.getBoxes();
                for (int i=0;i<boxes.length;i++) {
                  try {
                    LayoutBox.Text text = (LayoutBox.Text)boxes[i];
                    setStyle(text.getStyle());
                    drawText(text.getText());
                  }
                  catch (ClassCastException e) {
                  }
                }
            }
            else if (after != null) {
                textBox = after;
            }
            while (!deferredText.isEmpty()) {
                final PDFStyle ps = (PDFStyle)deferredText.pop();
                final String s = (String)deferredText.pop();
                setStyle(ps);
                drawText(s);
            }
            return textBox.getHeight();
        }
        beginText(aLeft, aBottom, aRight, aTop);
        return 0;
    }
    
    /**
     * Finish a block of text that started when {@link #beginText beginText} was called.
     *
     * @param forceFit unused
     * @return the height added by flushing the block, or 0 if the text
     *         ran over the bottom of the text block
     */
    public float endText(boolean forceFit) {
        return endTextInternal(forceFit, true);
    }
    
    private float endTextInternal(boolean forceSplit, boolean draw) {
        if (textBox == null) {
            throw new IllegalStateException(strings[70]);
        }
        
        float height = textBox.getHeight();
        textBox.flush();
        float newHeight = textBox.getHeight();
        LayoutBox after = null;

        if (newHeight > textHeight && textHeight != 0) {
            float unbalancedHeight = -textHeight - textBox.getFirstLineAscent();
            if (unbalancedHeight > textBox.getLastLineBottom()) {
                // Don't draw a zero-height box down here
                unbalancedHeight = textBox.getLastLineBottom()-0.5f;
            }
            after = textBox.splitAt(-unbalancedHeight);
        }
        
        if (draw) {
            getCanvas().drawLayoutBox(textBox, textX, textY+textBox.getBaseline());
            for (Iterator iter = linkAnnotations.keySet().iterator();iter.hasNext();) {
                final Object key = iter.next();
                ArrayList annots = (ArrayList)linkAnnotations.get(key);
                for (int i=0;i<annots.size();i++) {
                    final PDFAnnotation an = (PDFAnnotation)annots.get(i);
                    float[] coords = an.getRectangle();
                    coords[1] += textBox.getBaseline();
                    coords[3] += textBox.getBaseline();
                    an.setRectangle(coords[0], coords[1], coords[2], coords[3]);
                    getAnnotations().add(an);
                }
                iter.remove();
            }
        }
        linkAnnotations = null;
        textBox = null;
        deferredText = null;
        textLink = null;
        savedStyle = null;
        return (after != null && after.getHeight() > 0f)?0:newHeight-height;
    }

    /**
     * Discard a block of text that started when {@link #beginText beginText} was called.
     */
    public float discardText() {
    	return endTextInternal(false,false);
    }
    
    /**
     * Draw some text into the current text block.
     *
     * @param text String to write
     * @return the height added to the text block, or -1 if 
     *         the text did not fit into the text block specified
     *         using {@link #beginText beginText}.
     */
    public float drawText(String text) {
        PDFStyle style = getCanvas().getCurrentStyle();
        if (textBox == null)
            throw new IllegalStateException(strings[55]);
        if (style.getFont() == null)
            throw new IllegalStateException(strings[56]);
        if (style.getFontSize() == 0)
            throw new IllegalStateException(strings[57]);
        if (text == null)
            throw new NullPointerException(strings[54]);
        if (text.length()==0)
            return 0;
        
        if (textBox.getHeight()+(textBox.isFlushed() && text.charAt(0)!='\n'?0:style.getFontSize()) > textHeight) {
            // This won't fit. Keep it for continueText.
            deferredText.push(style);
            deferredText.push(text);
            return -1;
        }
        if (textBox.isEmpty())
            textBox.setStyle(style);
        StringTokenizer st = new StringTokenizer(text,"\n",true);
        float height = textBox.getHeight();
        while (st.hasMoreTokens()) {
            String p = st.nextToken();
            if (p.equals("\n")) {
                textBox.addLineBreak(style);
            }
            else {
                LayoutBox.Text t = textBox.addText(p, style, getDocument()==null?null:getDocument().getLocale());
                if (textLink != null) {
                    ArrayList links = (ArrayList)linkAnnotations.get(textLink);
                    if (links == null) {
                        links = new ArrayList(5);
                        linkAnnotations.put(textLink, links);
                    }
                    do {
                        AnnotationLink link = new AnnotationLink();
                        link.setAction(textLink);
                        link.fitToText(t, textX, textY);
                        link.setPage(this);
                        links.add(link);
                        t = t.getNextTwin();
                    } while (t != null);
                }
            }
        }
        float newHeight = textBox.getHeight();
        float extraHeight = style.getFontLeading()-style.getFont().getAscender()*style.getFontSize()-((newHeight==0)?0:textBox.getContentHeight());
        if (text.endsWith("\n"))
            extraHeight -= style.getFontLeading();
        return (newHeight > textHeight+extraHeight && textHeight != 0)? -1 : newHeight-height;
    }
    
    /** 
     * Set a link action for the text drawn with {@link #drawText drawText}
     * until {@link #endTextLink} is called.
     *
     * @param action The action to perform if the region is clicked
     * @param style The style to use for the linked text, or null
     * @throws IllegalStateException if a text link is already in progress
     */
    public void beginTextLink(PDFAction action, PDFStyle style) {
        if (textLink != null) 
            throw new IllegalStateException(strings[227]);
        textLink = action;
        savedStyle = getCanvas().getCurrentStyle();
        if (style != null) {
            setStyle(style);
        }
    }

    /**
     * Stop a previous call to beginTextLink.
     * @return an array of annotations which have been bound to the region,
     *         one for each piece of text drawn between the beginTextLink
     *         and the endTextLink.
     * @throws IllegalStateException if called without first calling {@link #beginTextLink beginTextLink}
     */
    public PDFAnnotation[] endTextLink() {
        if (textLink == null) {
            throw new IllegalStateException(strings[58]);
        }
        if (savedStyle != null) {
            setStyle(savedStyle);
            savedStyle = null;
        }
        ArrayList links = (ArrayList)linkAnnotations.get(textLink);
        textLink = null;
        PDFAnnotation[] ret = new PDFAnnotation[0];
        if (links != null) {
            ret = (PDFAnnotation[])links.toArray(ret);
        }
        return ret;
    }

    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x17;
        }
        return cs;
    }

    // Decodes an entry of the obfuscated string table
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 23;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
