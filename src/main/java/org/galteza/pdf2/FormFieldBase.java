/*
 * Represents a form field whose value is picked from the values of its widget annotations. The
 * value can also be picked by position in an option list. Setting a value checks it against those
 * widgets. validateAnnotations then builds appearances for each widget, drawing an on-state symbol
 * with drawSymbol, and marks which widget is selected.
 */
package org.galteza.pdf2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FormFieldBase extends FormElement {
	static Class radioClass;

	FormFieldBase() {
		putValue(strings4[5],new PDFName(strings4[4]));
	}

	/**
	 * {@inheritDoc}
	 */
	public WidgetAnnotation addAnnotation(String name,PDFPage page,float x1,float y1,float x2,float y2) {
		// The rejected name is the same constant used below as the second appearance name and as
		// the unselected state.
		if (name.equals(strings4[0])) {
			throw new IllegalArgumentException(strings4[1]);
		}
		WidgetAnnotation wa = new WidgetAnnotation();
		wa.setField(this);
		wa.setRectangle(x1,y1,x2,y2);
		wa.setPage(page);
		wa.setValue(name);
		getAnnotations().add(wa);
		return wa;
	}  

	private void setOptionValue(String key,String val) {
		// A null value clears the entry instead of storing anything.
		if (val==null) {
			removeEntry(key);
			return;
		}
		List annots = getAnnotations();
		for (int i=0;i<annots.size();i++) {
			if (val.equals(((WidgetAnnotation)annots.get(i)).getValue())) {
				putValue(key,new PDFName(val));
				return;
			}
		}
		// Otherwise match against the option list and use the value of the annotation at the same index
		if (hasKey(strings4[3]) && resolve(strings4[3]) instanceof PDFArray) {
			PDFArray options = getArray(strings4[3]);
			for (int i=0;i<options.size();i++) {
				if (val.equals(options.string(i).decode(TextEncoding.STRING))) {
					val = getAnnotation(i).getValue();
					putValue(key,new PDFName(val));
					return;
				}
			}
		}
		// Reached only when val matches neither a widget value nor any option.
		throw new IllegalArgumentException(new StringBuffer().append(strings4[2]).append(val).append("").toString());
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public void setValue(String val) {
		setOptionValue("",val);
	}

	/**
	 * {@inheritDoc}
	 * 
	*/
	public void setDefaultValue(String val) {
		setOptionValue(strings4[11],val);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	public String getValue() {
		return (hasKey("") ? getString("").getName() : null);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public String getDefaultValue() {
		return (hasKey(strings4[11]) ? getString(strings4[11]).getName() : null);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public Map getOptions() {
		// Keys are widget values, so if two widgets share a value the later one in the list wins.
		Map rc = new HashMap();
		Iterator i = getAnnotations().iterator();
		while (i.hasNext()) {
			WidgetAnnotation w = (WidgetAnnotation)i.next();
 			rc.put(w.getValue(),w);
		}
		return Collections.unmodifiableMap(rc);
	}

	void validateAnnotations() {
		super.validateAnnotations();
		List annots =getAnnotations();
		for (int j=0;j<annots.size();j++) {
			WidgetAnnotation wa = (WidgetAnnotation)annots.get(j);
			float[] rect = wa.getInnerRectangle();
			PDFStyle style = new PDFStyle(wa.getTextStyle());
			// When the style's font is not the expected symbol font, a form resource font is used,
			// or a standard font with the ZapfDingbats encoding if none is found.
			if (!style.getFont().getBaseName().equals(strings4[7])) {
				PDFFont font = (PDFFont)findInForm(strings4[10],strings4[6]);
				if (font==null) { 
					font=new StandardFont(13);
					font.setEncoding(TextEncoding.ZAPFDINGBATS);  
				}
				style.setFont(font,style.getFontSize());
			}

			// Radio buttons and checkboxes take their symbol from different style settings
			char ch;
			// This is an exact class comparison, so subclasses of the radio class take the
			// checkbox symbol. The class is loaded once and cached in radioClass.
			if (getClass()==(radioClass==null ? (radioClass=loadClass(strings4[9])) : radioClass)) {
				ch=wa.getBackgroundStyle().getFormRadioButtonStyle();
			} else {
				ch=wa.getBackgroundStyle().getFormCheckboxStyle();
			}
			// The appearance named by the widget's own value gets the symbol, and the second
			// appearance is left blank.
			PDFCanvas scratch = wa.createAppearance("",wa.getValue());

			drawSymbol(scratch,style,rect,ch);
			scratch.flush();
			scratch=wa.createAppearance("",strings4[0]);
			scratch.flush();
			if (wa.isBeveled()) {
				scratch=wa.createAppearance("",wa.getValue());
				drawSymbol(scratch,style,rect,ch);
				scratch.flush();
				scratch=wa.createAppearance("",strings4[0]);
				scratch.flush();
			}
			// A widget is marked on only when its value equals the field's value. A null field
			// value marks every widget off.
			wa.putValue(strings4[8],new PDFName((!wa.getValue().equals(getValue())) ? strings4[0] : getValue()));
		}
		possibleMerge();
	}

	/*
	 * symbol is the character used to indicate an 'on' state, usually a tick or
	 * circle.
	 */
	private void drawSymbol(PDFCanvas canvas,PDFStyle style,float[] rect,char symbol) {
		// rect holds x1,y1,x2,y2, so width and height are the differences of opposite corners.
		float width = rect[2]-rect[0];	
		float height = rect[3]-rect[1];
		// save and restore bracket the clip so it does not leak into later drawing on the canvas.
		canvas.save();
		canvas.clipRectangle(rect[0],rect[1],rect[2],rect[3]);
		style.setTextAlign(36);
		if (style.getFontSize()==0) {
			// A font size of zero means auto-size: fill the height of the box
			style.setFont(style.getFont(),height);
		}
		canvas.setStyle(style);

		if (symbol=='\u25cf') {
			// The radius is a quarter of the shorter side. A 20 by 12 box gives a radius of 3 at
			// its centre.
			canvas.drawCircle(rect[0]+width/2, rect[1]+height/2, Math.min(width,height)/4);
		} else {
			// Lay the symbol out as text, vertically centered in the box
			LayoutBox lb = new LayoutBox(width);
			char[] ch = new char[] { symbol };
			lb.addTextNoBreak(ch,0,1,style,null);
			lb.flush();
			// This starts at the top edge minus half the spare height. With a box height of 12 and
			// a layout height of 8, y is rect[3]-2.
			canvas.drawLayoutBox(lb,rect[0],rect[3]-(((height-lb.getHeight()))/2));
		}
		canvas.restore();
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The checked lookup failure is turned into an unchecked error, so callers need no try
			// block.
			throw new NoClassDefFoundError(e.getMessage());	
		}
	}
        // Decodes the XOR-encoded string constants below
        private static char[] stringToChars(String p) {
            char[] rc = p.toCharArray();
            if (rc.length==1) {
                rc[0]^=41;
            }
            return rc;
        }
        private static String charsToString(char[] ch) {
            final int[] magic = new int[] { 120, 71, 105, 43, 41 };
            char[] rc = ch;
            for (int i=0,size=rc.length;i<size;i++) {
                rc[i]^=magic[i%magic.length];
            }
            // Interning makes equal constants share one instance.
            return (new String(rc)).intern();
        }
        private static String[] strings4 = {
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
        };
}
