package org.galteza.pdf2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.galteza.util.OrderedMap;

/**
 * This class represents a dropdown, scrollable or combo field in a PDF document.
 */
public final class FormChoice extends FormElement {
    /** Dropdown type, where the FormChoice appears as a normal input, and touching it presents a list of options */
	public static final int TYPE_DROPDOWN = 131072;
	
    /** Scrollable type, where the FormChoice appears as a list of options, with only one available to be chosen. */
	public static final int TYPE_SCROLLABLE = 0x0000;
	
    /** Multi-selectable scrollable type, where the FormChoice appears as a list of options where the user can choose
     * any number of options in the list. The value can be a newline-separated set of strings. */
	public static final int TYPE_MULTISCROLLABLE = 0x300000;
	
    /** Combo type, where the FormChoice appears as a normal input, and touching it presents a list of options which
     * can include the option to choose your own string as well. */
	public static final int TYPE_COMBO = 0x60000;
			
    private Map options;

    /**
     * Create a new FormChoice with the given type
     * @param type one of
     * {@link #TYPE_SCROLLABLE}
     * {@link #TYPE_MULTISCROLLABLE}
     * {@link #TYPE_DROPDOWN}
     * {@link #TYPE_COMBO}
     */
    public FormChoice(int type) {
        putValue(encodedStrings[5], new PDFName(encodedStrings[4]));
        putValue(encodedStrings[6], new PDFNumber(type));
        this.options = new OrderedMap();
    }

    /**
     * Create a new FormChoice for the given page, at the given coordinates, of the given type.
     * @param type one of
     * {@link #TYPE_SCROLLABLE}
     * {@link #TYPE_MULTISCROLLABLE}
     * {@link #TYPE_DROPDOWN}
     * {@link #TYPE_COMBO}
     */
    public FormChoice(int type, PDFPage page, float left, float bottom, float width, float height) {
        this(type);
        addAnnotation(page, left, bottom, width, height);
    }

    /**
     * Add a new annotation for this field on the given page.
     * @param page the page on which the annotation will appear
     * @return the new annotation
     * @see #FormChoice(int, PDFPage, float, float, float, float)
     */
    public WidgetAnnotation addAnnotation(PDFPage page, float left, float bottom, float width, float height) {
        WidgetAnnotation ap = new WidgetAnnotation();
        ap.setField(this);
        ap.setRectangle(left, bottom, width, height);
        ap.setPage(page);
        getAnnotations().add(ap);
        return ap;
    }
    
    /**
     * Return the type flags of this field, masked with 0x360000
     */
    public int getType() {
    	PDFNumber t = getNumber(encodedStrings[6]);
    	return t==null ? 0 : t.intValue() & 0x360000;
    }

    /**
     * Return a Map from the value of each option to the text displayed for it.
     * Where the displayed text is null, the value itself is used.
     * @return the options
     */
    public Map getOptions() {
        return options;
    }

    PDFObject duplicate() {
        FormChoice clone = (FormChoice)(super.duplicate());
        clone.options = new OrderedMap(options);
        return clone;
    }
    
    /**
     * Immediately commit the field as soon as it is changed.
     */
    public void setImmediatelyCommitted(boolean b) {
        setFlag(27, b);
    }

    /**
     * Returns true if the field commits changes as soon as the selection
     * is changed.
     */
    public boolean isImmediatelyCommitted() {
        return isFlag(27);
    }

    private String readValueText(String key) {
        String text = null;
        if (hasKey(key)) {
            FontEncoding encoding = getEncoding();
        	try {
	        	// Multiple selection
	        	PDFArray array = getArray(key);
	        	text = "";
	        	for (int i=0;i<array.size();i++) {
	        		text += array.string(i).decode(encoding) + "\n";
	        	}
	        	text = text.substring(0, text.length()-1);
	        }
	        catch (ClassCastException e) {
	        	text = getIndirect(key).decode(encoding);
	        }
        }
        return text;
    }

    private void writeValue(String key, String value) {
    	if (value==null || (value.length()==0 && !getOptions().containsKey(""))) {
    		removeEntry(key);
    	}
    	else {
            if (value.indexOf("\n")>=0 && getType()!=TYPE_MULTISCROLLABLE) throw new IllegalArgumentException(encodedStrings[1]);
            if (getType()!=TYPE_COMBO && value.indexOf("\n")<0 && !getOptions().containsKey(value)) throw new IllegalArgumentException(encodedStrings[0]+value+"");
            FontEncoding encoding = getEncoding();
            if (value.indexOf("\n")>=0) {
            	// Multiple selection
            	PDFArray array = new PDFArray(5);
            	StringTokenizer st = new StringTokenizer(value, "\n");
            	while (st.hasMoreTokens()) {
                    String v = st.nextToken();
                    if (!getOptions().containsKey(v)) throw new IllegalArgumentException(encodedStrings[0]+v+"");
                    array.add(new PDFString(v, encoding));
            	}
            	putValue(key, array);
            }
            else {
            	putValue(key, new PDFString(value, encoding));
            }
    	}
    }
    
	/**
	 * Set the current value of this object. If this object is of the
	 * multi-selectable scrollable type, then the newline (\n) character can
	 * be used to separate selections to be made.
	 * @see #setDefaultValue(String)
	 */
    public void setValue(String text) {
        writeValue("", text);
	}
	
	/**
	 * Set the default value of this object. If this object is of the
	 * multi-selectable scrollable type, then the newline (\n) character can
	 * be used to separate selections to be made.
	 * @see #setValue(String)
	 */
    public void setDefaultValue(String text) {
        writeValue(encodedStrings[7], text);
	}
    
	/**
	 * Return the current value of this object. Multiple selections are
	 * separated by the newline (\n) character.
	 * @see #getDefaultValue()
	 */
	public String getValue() {
        return readValueText("");
    }

	/**
	 * Return the default value of this object. Multiple selections are
	 * separated by the newline (\n) character.
	 * @see #getValue()
	 */
	public String getDefaultValue() {
        return readValueText(encodedStrings[7]);
    }
    
    void initialize() {
        super.initialize();
        
        if (getInheritedArray(encodedStrings[2])==null) {
        	// Supply an empty option list if none is present
            putValue(encodedStrings[2], new PDFArray(1));
        }
        loadOptions(getInheritedArray(encodedStrings[2]));
        if (hasKey("") && !hasKey("")) {
        	String v = "";
        	PDFArray ints = getArray("");
        	Iterator values = getOptions().keySet().iterator();
        	for (int i=0, index=0;i<ints.size();i++) {
        		int len = ints.getNumber(i).intValue();
            	for (;index<len;index++) values.next();
        		v += values.next() + "\n"; index++;
            }
        	setValue(v.substring(0, v.length()-1));
        }
    }

    void loadOptions(PDFArray array) {
    	for (int i=0;i<array.size();i++) {
    		PDFString o1, o2;
    		if (array.getObject(i) instanceof PDFArray) {
    			PDFArray array2 = array.getArray(i);
        		o1 = array2.string(0);
    			o2 = array2.string(1);
    		}
    		else {
    			o1 = o2 = array.string(i);
    		}
    		options.put(o1.decode(TextEncoding.DEFAULT), o2.decode(TextEncoding.DEFAULT));
    	}
    }

    void validateAnnotations() {
        super.validateAnnotations();
        FontEncoding encoding = getEncoding();
        PDFArray array = new PDFArray(options.size());
        boolean pair = false;
        for (Iterator i=options.entrySet().iterator();i.hasNext();) {
        	Map.Entry e = (Map.Entry)i.next();
        	if (e.getKey()==null) throw new NullPointerException(encodedStrings[3]);
        	if (e.getValue()==null) {
        		e.setValue(e.getKey());
        	}
        	if (!e.getKey().equals(e.getValue())) pair=true;
        }
        for (Iterator i=options.entrySet().iterator();i.hasNext();) {
        	Map.Entry e = (Map.Entry)i.next();
        	if (pair) {
	    		PDFArray a = new PDFArray(2);
	    		a.add(new PDFString(e.getKey().toString(), encoding));
	    		a.add(new PDFString(e.getValue().toString(), encoding));
	    		array.add(a);
        	}
        	else {
        		array.add(new PDFString(e.getKey().toString(), encoding));
        	}
        }
        putValue(encodedStrings[2], array);

        List annots = getAnnotations();
        for (int j=0;j<annots.size();j++) {
	        WidgetAnnotation annot = (WidgetAnnotation)annots.get(j);
	        float[] rect = annot.getInnerRectangle();
        	PDFCanvas g = annot.createAppearance("", null);
        	PDFStyle s = new PDFStyle(annot.getTextStyle());
        	s.setTextAlign(33);
            drawValue(g, s, rect);
	        g.flush();
        }
        possibleMerge();
    }
    
    private void drawValue(PDFCanvas g, PDFStyle s, float[] rect) {
        float w = rect[2]-rect[0], h = rect[3]-rect[1], x = rect[0], y = rect[3];
        String optionText = null;
        for (Iterator i = options.entrySet().iterator();i.hasNext();) {
        	Map.Entry e = (Map.Entry)i.next();
        	if (e.getKey().equals(getValue())) {
        		optionText = (String)e.getValue();
        		break;
        	}
        }
        if (optionText == null) {
        	// A combo value need not be one of the options
        	optionText = getValue();
        }
        if (s.getFontSize()==0) {
        	if (getType()!=TYPE_SCROLLABLE && getType()!=TYPE_MULTISCROLLABLE) {
        		s.setFont(s.getFont(), h*0.865f);
                float tw = s.getTextLength(optionText + "");
                if (tw>w) {
                	s.setFont(s.getFont(), s.getFontSize() * (w/tw));
                }
        	}
        	else {
        		s.setFont(s.getFont(), h<12 ? h : 12);
        	}
        }
        g.markContent(encodedStrings[9]);
        g.save();
        g.clipRectangle(rect[0], rect[1], rect[2], rect[3]);

        LayoutBox box = new LayoutBox(w);
        if (getType()!=TYPE_SCROLLABLE && getType()!=TYPE_MULTISCROLLABLE) {
            if (getValue() != null) {
		       	box.addTextNoBreak(optionText.toCharArray(), 0, optionText.length(), s, null);
                box.flush();
		        y -= (h - box.getHeight()) / 2;
            }
        }
        else {
    		PDFStyle highlightStyle = new PDFStyle(s);
    		highlightStyle.setFillColor(Color.white);
    		PDFStyle rectStyle = new PDFStyle();
    		rectStyle.setFillColor(new Color(0,0,0.5f));
    		ArrayList highlights = new ArrayList();
	        String v = getValue()==null ? "" : getValue() + "\n";
	        for (Iterator i=getOptions().entrySet().iterator();i.hasNext();) {
	        	Map.Entry e = (Map.Entry)i.next();
		        String value = (String)e.getValue();
		        if (v.indexOf(e.getKey() + "\n")>=0) {
                    highlights.add(box.addText(value.toCharArray(), 0, value.length(), highlightStyle, null));
			        box.addLineBreak(s);
		        }
		        else {
			        box.addText(value.toCharArray(), 0, value.length(), s, null);
			        box.addLineBreak(s);
		        }
	        }
            box.flush();
            if (highlights.size()>0) {
	        	g.setStyle(rectStyle);
	        	for (int i=0;i<highlights.size();i++) {
	        		LayoutBox.Box highlight = (LayoutBox.Box)highlights.get(i);
			        g.drawRectangle(x + highlight.getLeft(), y + highlight.getBottom(), x + w, y + highlight.getTop());
	        	}
	        }
        }
        g.drawLayoutBox(box, x*2, y);        
        g.restore();
        g.markContent(encodedStrings[8]);
    }

    private static char[] stringToChars(String str) {
    	char[] toChars = str.toCharArray();
        if (toChars.length == 1) toChars[0] ^= 0x6c;
        return toChars;
    }

    private static String charsToString(char c[]) {
    	for (int i=0, len=c.length;len>i;i++) {
            switch(i % 5) {
    			case 0: c[i]^=0x4f; break;
    			case 1: c[i]^=0x9; break;
    			case 2: c[i]^=0x3c; break;
    			case 3: c[i]^=0x2b; break;
                default: c[i]^=0x6c; 
            }
        }
    	return new String(c).intern();
    }

	private static String[] encodedStrings = {
	charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")),
    charsToString(stringToChars("")) };
}
