/*
 * Represents the on-page widget of a form field (FormElement) and manages its text and background
 * PDFStyle objects, falling back to the field's or form's styles when it has none of its own. When
 * a document is loaded, onTraverse rebuilds both styles from the widget's
 * appearance-characteristics and border dictionaries. Before writing, prepare calls writeStyles,
 * which stores them back into those dictionaries. createAppearance builds a PDFCanvas the size of
 * the widget rectangle, and drawAppearance paints its fill, bevel and border. Dictionary keys and
 * error messages come from the indexed strings table at the end.
 */
package org.galteza.pdf2;

import java.awt.Color;
import java.util.Iterator;

import org.galteza.util.IteratorWrapper;

/**
 * Defines the appearance of a form field.
 */
public final class WidgetAnnotation extends PDFAnnotation {

	/**
	 * A null style means none of the widget's own. getBackgroundStyle then uses the form's
	 * background style, and getTextStyle uses the field's style.
	 */
	private PDFStyle backgroundStyle, textStyle;
	/**
	 * Cached value. getValue fills it lazily from the appearance data while it is null.
	 */
	private String value;

	/**
	 * New widgets are printable and visible by default.
	 */
	WidgetAnnotation() {
		super(strings[15]);
		setPrintable(true);
		setVisible(true);
	}

	/**
	 * Gives the duplicate its own PDFStyle objects built from these, rather than sharing the same
	 * references, so restyling one widget does not affect the other.
	 */
	PDFObject duplicate() {
		WidgetAnnotation wa = (WidgetAnnotation)super.duplicate();
		if (textStyle!=null)
			wa.textStyle = new PDFStyle(textStyle);
		if (backgroundStyle!=null)
			wa.backgroundStyle = new PDFStyle(backgroundStyle);
		return wa;
	}

	/**
	 * Stores the field under two keys. getField reads it back from the strings[7] entry.
	 */
	void setField(FormElement field) {
		putValue(strings[7], field);
		putValue(strings[2], field);
	}
	
	/**
	 * Return the Field this Widget is an Annotation for.
	 */
	public FormElement getField() {
		return (FormElement)getDictionary(strings[7]);
	}

	/**
	 * Return the value of this Widget, or null if it can't be determined.
	 */
	public String getValue() {
		// For button fields, the result comes from the strings[10] text in the appearance
		// dictionary and is not cached. For other fields, it is the first key of a nested
		// dictionary that differs from strings[16]. Any exception, such as a missing dictionary,
		// leaves the result null.
		if (value==null) {
			try {
				if (getField() instanceof FormButton)
					return getAppearanceDictionary().getIndirect(strings[10]).getText(TextEncoding.STANDARD);
				// take the first key that isn't the excluded one
				Iterator it = getDictionary(strings[0]).getDictionary("").keys().iterator();
				while (it.hasNext()) {
					value = (String)it.next();
					if (!value.equals(strings[16]))
						break;
					// Reset so that if every key is the excluded one, the loop ends with value
					// still null.
					value=null;
				}
			} catch (Exception e) {}
		}
		return value;
	}
	
	/**
	 * Set the value of this Widget.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Returns the background (border) style of this Widget - see {@link PDFStyle} for the style
	 * properties that can be set and their defaults.
	 */
	public PDFStyle getBackgroundStyle() {
		// With no own style, the form-wide style is returned and is shared. Signature fields get a
		// copy with the fill removed, so the form's style itself is not changed. With no field,
		// the result is null.
		if (backgroundStyle==null) {
			if (getField()==null)
				return null;
			PDFStyle style = getField().getForm().getBackgroundStyle();
			if (getField() instanceof FormSignature) {
				style = new PDFStyle(style);
				style.setFillColor(null);
			}
			return style;
		}
		return backgroundStyle;
	}

	/**
	 * Return the Text Style of this Widget, including text colour, font family and font size.
	 * If none has been set on this Widget, the text style of the Form Field is returned.
	 */
	public PDFStyle getTextStyle() {
		return textStyle==null?getField().getStyle():textStyle;
	}
	
	/**
	 * Set the background style of this Widget using a valid PDFStyle object
	 * @param backgroundStyle the style to use for this Widget
	 */
	public void setBackgroundStyle(PDFStyle backgroundStyle) {
		this.backgroundStyle = backgroundStyle;
	}
	
	/**
	 * Set the text style of this Widget using a valid PDFStyle object
	 * @param style the style to use for this Widget
	 * @throws IllegalArgumentException if the style has no font or no fill color, or if the font can't be used for this field
	 */
	public void setTextStyle(PDFStyle style) {
		// The stored style is a copy whose font is swapped for the Form.cachedFont version at the
		// same size. The caller's object is never kept. Passing null reverts to the field's text
		// style.
		if (style!=null) {
			if (style.getFont()==null)
				throw new IllegalArgumentException(strings[19]);
			// For FormFieldBase fields, only a font whose base name equals strings[17] is
			// accepted.
			if (getField() instanceof FormFieldBase && !style.getFont().getBaseName().equals(strings[17]))
				throw new IllegalArgumentException(strings[20]);
			if (style.getFillColor()==null)
				throw new IllegalArgumentException(strings[18]);
			textStyle = new PDFStyle(style);
			textStyle.setFont(Form.cachedFont(style.getFont()), style.getFontSize());
		} else { 
			textStyle = null;
		}
	}
	
	/**
	 * Replace the Button Image drawn onto this button
	 * @param image The button background image.
	 * @throws IllegalStateException if the field is not a button
	 */
	public void setButtonImage(PDFImage image) {
		if (!(getField() instanceof FormButton))
			throw new IllegalStateException(strings[6]);
		// getButtonImage reads the image back from this same appearance dictionary entry.
		getAppearanceDictionary().putValue("", image);
	}

	/**
	 * Get this form field's Button Image
	 */
	public PDFImage getButtonImage() {
		try {
			// If a stream that is not a PDFImage is stored there, the cast fails and null is
			// returned.
			return (PDFImage)getAppearanceDictionary().getStream("");
		} catch (ClassCastException e) {
			return null;
		}
	}

	/**
	 * Set the action that will be performed when a particular mouse event occurs.
	 * A null action removes any action set for that event.
	 * @throws IllegalArgumentException if the event is not a mouse event
	 */
	public void setAction(Event event, PDFAction action) {
		// CLICK actions are stored directly on the annotation. Other mouse events go into the
		// strings[5] sub-dictionary, created on demand and keyed by Event.getMouseActionName.
		// Adding any action registers output-profile feature 19.
		if (!Event.isMouseEvent(event))
			throw new IllegalArgumentException(strings[14] + event);
		if (event==Event.CLICK) {
			if (action==null) {
				removeEntry("");
			} else {
				putValue("", action);
				getDocument().getOutputProfile().addFeature(19);
			}
		} else {
			PDFDictionary ad = getOrCreateDictionary(strings[5]);
			if (action==null) {
				ad.removeEntry(Event.getMouseActionName(event));
			} else {
				ad.putValue(Event.getMouseActionName(event), action);
				getDocument().getOutputProfile().addFeature(19);
			}
		}
	}

	/**
	 * Get the action in place for a particular mouse event, or null if there is none.
	 */
	public PDFAction getAction(Event event) {
		// Mirrors setAction's layout, but returns null for non-mouse events instead of throwing.
		if (!Event.isMouseEvent(event))
			return null;
		if (event==Event.CLICK) {
			return getAction("");
		} else {
			PDFDictionary ad = getDictionary(strings[5]); 
			if (ad==null)
				return null;
			return ad.getAction(Event.getMouseActionName(event));	
		}
	}

	/**
	 * Returns the widget rectangle in local coordinates, inset by the border width. The width is
	 * doubled for buttons and doubled again when bevelled. Example: rectangle [100,200,200,230],
	 * weight 1, bevelled non-button, gives lw=2 and the result [2,2,98,28]. At 90 or 270 degrees
	 * the x and y values are swapped.
	 */
	float[] getInnerRectangle() {
		float lw = getBackgroundStyle().getLineWeighting();
		if (getField() instanceof FormButton)
			lw*=2;
		if (isBeveled()) {
			lw*=2;
		}
		float[] r = getRectangle();
		r[2]-=r[0]+lw;
		r[3]-=r[1]+lw;
		r[0]=r[1]=lw;
		if (getRotation()==90||getRotation()==270) {
			float t = r[0]; r[0] = r[1]; r[1] = t;
			t = r[2]; r[2] = r[3]; r[3] = t;
		}
		return r;
	}
	
	/**
	 * Form styles 1 and 2 are the bevelled kinds, which drawAppearance paints with two-tone edge
	 * polygons.
	 */
	boolean isBeveled() {
		int style = getBackgroundStyle().getFormStyle();
		return style==2||style==1;
	}

	int getRotation() {
		return getBackgroundStyle().getRotation();
	}

	/**
	 * Uses the widget's own strings[1] dictionary if present. Otherwise it looks for one inside
	 * stream dictionaries under strings[0], removes it there and attaches it to the widget.
	 * Exceptions from missing intermediate entries are swallowed so the next lookup runs. As a
	 * last resort an empty dictionary is created and attached, so the result is never null.
	 */
	PDFDictionary getAppearanceDictionary() {
		PDFDictionary ap = getDictionary(strings[1]);
		if (ap==null) {
			try {
				ap = getDictionary(strings[0]).getStream("").getStreamDictionary().getDictionary(strings[1]);
				getDictionary(strings[0]).getStream("").getStreamDictionary().removeEntry(strings[1]);
				putValue(strings[1], ap);
			} catch (Exception e) {}
		}
		if (ap==null) {
			try {
				ap = getDictionary(strings[0]).getDictionary("").getStream(getValue()).getStreamDictionary().getDictionary(strings[1]);
				getDictionary(strings[0]).getDictionary("").getStream(getValue()).getStreamDictionary().removeEntry(strings[1]);
				putValue(strings[1], ap);
			} catch (Exception e) {}
			if (ap==null) {
				try {
					ap = getDictionary(strings[0]).getStream("").getStreamDictionary().getDictionary(strings[1]);
					getDictionary(strings[0]).getStream("").getStreamDictionary().removeEntry(strings[1]);
					putValue(strings[1], ap);
				} catch (Exception e) {}
			}
		}
		if (ap==null) {
			ap = new PDFDictionary();
			putValue(strings[1], ap);
		}
		return ap;
	}

	PDFCanvas createAppearance(String style, String value) {
		getBackgroundStyle().getFormStyle();
		// Only bevelled widgets and the one style name tested here get a new canvas. For any other
		// style name, the existing appearance entry is removed and null is returned.
		if (style.equals("") || isBeveled()) {
			PDFDictionary as = getOrCreateDictionary(strings[0]);
	
			// With a value, the canvas goes into a sub-dictionary named by the style, keyed by the
			// value.
			if (value!=null) {
				as = as.getOrCreateDictionary(style);
				style = value;
			}
			float[] r = getRectangle();
			PDFDictionary resources = new PDFDictionary();
			// Resources are merged from the inherited strings[4] dictionary. The strings[3]
			// sub-dictionary is duplicated so later edits on the canvas do not alter the inherited
			// one.
			resources.merge(getInheritedDictionary(strings[4]));
			if (resources.hasKey(strings[3]))
				resources.putValue(strings[3], resources.getDictionary(strings[3]).duplicate());
			PDFCanvas canvas = new PDFCanvas(r[2]-r[0],r[3]-r[1],resources, true);
			canvas.getCanvasDictionary().putValue(strings[2], this);
			// The shape is drawn as a circle only for radio buttons whose glyph is U+25CF.
			drawAppearance(canvas, getField() instanceof FormRadioButton && getBackgroundStyle().getFormRadioButtonStyle()=='\u25cf', style.equals(""));
			getDocument().getRevisions().replaceObject(as.putValue(style,canvas), canvas);
			return canvas;
		} else {
			getDictionary(strings[0]).removeEntry(style);
			return null;
		}
	}

	/**
	 * Paints, in widget-local coordinates, the background fill, then the bevel for styles 1 and 2,
	 * then the border stroke.
	 */
	private void drawAppearance(PDFCanvas canvas, boolean circle, boolean off) {
		PDFStyle style = getBackgroundStyle();
		float[] r = getRectangle();
		r[2]-=r[0];
		r[0]=0;
		r[3]-=r[1];
		r[1]=0;
	
		int d = style.getRotation();
		float dx = r[2]-r[0], dy = r[3]-r[1];
		// Taking the minimum before any swap keeps the radius the same at every rotation.
		float radius = Math.min(dx, dy)/2;
		// For 90 and 270 degrees, a swapped-size box (strings[9]) and a rotation matrix
		// (strings[8]) are set on the canvas, and dx and dy are exchanged so drawing happens in
		// the rotated frame. For 180 degrees, a matrix flipping both axes is set.
		if (d==90) {
			canvas.getCanvasDictionary().putValue(strings[9], new PDFArray(0, 0, dy, dx));
			canvas.getCanvasDictionary().putValue(strings[8], new PDFArray(0,1,-1,0,dx,0));
			float t = dx; dx = dy; dy = t;
		} else if (d==270) {
			canvas.getCanvasDictionary().putValue(strings[9], new PDFArray(0, 0, dy, dx));
			canvas.getCanvasDictionary().putValue(strings[8], new PDFArray(0,-1,1,0,0,dy));
			float t = dx; dx = dy; dy = t;
		} else if (d==180) {
			canvas.getCanvasDictionary().putValue(strings[8], new PDFArray(-1,0,0,-1,dx,dy));
		}

		// A scratch style reused for every shape. A null line colour means fills get no outline.
		PDFStyle s = new PDFStyle();
		s.setLineColor(null);
		int formstyle = style.getFormStyle();

		if (style!=null && style.getFillColor()!=null) {
			// In the "off" state, non-bevelled fills use a darker shade of the fill colour.
			if (off && formstyle!=2 && formstyle!=1)
				s.setFillColor(((Color)style.getFillColor()).darker());
			else
				s.setFillColor(style.getFillColor());
			canvas.setStyle(s);
			if (!circle) {
				canvas.drawRectangle(0,0,dx,dy);
			} else {
				canvas.drawCircle(dx/2,dy/2,radius);
			}
		}

		float bw = style.getLineWeighting();
		// Each bevel polygon is a six-point L-shaped band between inset bw and inset 2bw. Example
		// with dx=100, dy=20, bw=1: top x=(1,1,99,98,2,2), y=(1,19,19,18,18,2), which covers the
		// left and top edges.
		if (formstyle==1||formstyle==2) { 
			// x and y coordinates of the top-left (t) and bottom-right (b) bevel polygons
			float ts[] = new float[6];
			float tc[] = new float[6];
			float bs[] = new float[6];
			float bc[] = new float[6];
			float bw2 = bw+bw;
			ts[0]=ts[1]=bw; ts[2]=dx-bw; ts[3]=dx-bw-bw; ts[4]=ts[5]=bw2;
			tc[0]=bw; tc[1]=tc[2]=dy-bw; tc[3]=tc[4]=dy-bw-bw; tc[5]=bw2;
			bs[0]=bs[1]=dx-bw; bs[2]=bw; bs[3]=bw2; bs[4]=bs[5]=dx-bw-bw;
			bc[0]=dy-bw; bc[1]=bc[2]=bw; bc[3]=bc[4]=bw2; bc[5]=dy-bw-bw;
			Color top,bot;
			// Style 1 uses white and black when off, and gray and light gray when on. Style 2 uses
			// white and the darkened fill colour (gray if there is no fill), swapped when off.
			if (formstyle==1) {
				top = off?Color.white:Color.gray;
				bot = off?Color.black:new Color(0xc0,0xc0,0xc0);
			} else {
				top = Color.white;
				bot = ((Color)style.getFillColor());
				if (bot==null) bot = Color.gray;
				bot = bot.darker();
				if (off) {
					Color t = top; top = bot; bot = t;
				}
			}
			s.setFillColor(top);
			canvas.setStyle(s);
			if (!circle) {
				canvas.drawPolygon(ts,tc);
			} else {
				// Circles get their bevel as two stroked arcs split at 45 and 225 degrees instead
				// of filled polygons.
				s.setLineColor(s.getFillColor());
				s.setFillColor(null);
				canvas.drawCircleArc(dx/2,dy/2,radius-1.5f*bw, 225, 45);
			}
			s.setFillColor(bot);
			canvas.setStyle(s);
			if (!circle) {
				canvas.drawPolygon(bs,bc);
			} else {
				s.setLineColor(s.getFillColor());
				s.setFillColor(null);
				canvas.drawCircleArc(dx/2,dy/2,radius-1.5f*bw, 45, 225);
			}
			bw+=bw;
		}

		if (style!=null && style.getLineColor()!=null) {
			s.setFillColor(null);
			s.setLineColor(style.getLineColor());
			s.setLineDash(style.getLineDashOn(), style.getLineDashOff(), style.getLineDashPhase());
			s.setLineWeighting(style.getLineWeighting());
			canvas.setStyle(s);
			// Insetting by half the line weight keeps the whole stroke inside the canvas.
			bw = style.getLineWeighting()/2;
			if (!circle) {
				// Form style 3 strokes only the bottom edge.
				if (formstyle==3) {
					canvas.drawLine(bw,bw,dx-bw,bw);
				} else {
					canvas.drawRectangle(bw,bw,dx-bw,dy-bw);
					if (formstyle!=2 && formstyle!=1) {
						if (getField() instanceof FormText) {
							int comb = ((FormText)getField()).getNumberOfCombs();
							if (comb>0) {
								// Comb dividers are spaced evenly across the inner width. Example:
								// dx=100, bw=0.5, 4 combs gives step 24.75 and lines at 0.5,
								// 25.25, 50 and 74.75. The first line coincides with the left
								// border.
								float w = dx-bw-bw, step=w/comb;
								for (float step2=bw;step2<dx-bw;step2+=step) {
									canvas.drawLine(step2, bw, step2, dy-bw);
								}
							}
						}
					}
				}
			} else {
				canvas.drawCircle(dx/2,dy/2,radius-bw);
			}
		}
	}

	/**
	 * Wraps the superclass iterator, leaving out the value that is identical (==) to one of this
	 * widget's sub-dictionaries, which is looked up afresh on each check.
	 */
	Iterator valueIterator() {
		return new IteratorWrapper(super.valueIterator()) {
			public boolean skip(Object o) {
				return o == WidgetAnnotation.this.getDictionary("");
			}
		};
	}

	// Called when the document is loaded
	void onTraverse() {
		// This replaces any styles set before loading. textStyle comes from the field dictionary,
		// and backgroundStyle is rebuilt from scratch.
		super.onTraverse();
		textStyle = PDFStyle.fromFieldDictionary(this);
		backgroundStyle = new PDFStyle();
	
		PDFDictionary ap = getDictionary(strings[1]);
		if (ap!=null) {
			if (ap.hasKey(strings[10])) {
				// For FormFieldBase fields, the first character of the strings[10] text becomes
				// both the checkbox glyph and the radio glyph. For buttons, the text becomes the
				// widget value.
				if (getField() instanceof FormFieldBase) {
					String s = ap.getIndirect(strings[10]).getText(TextEncoding.ASCII);
					backgroundStyle.setFormCheckboxStyle(s.charAt(0));
					backgroundStyle.setFormRadioButtonStyle(s.charAt(0));
				} else if (getField() instanceof FormButton) {
					setValue(ap.getIndirect(strings[10]).getText(TextEncoding.STANDARD));
				}
			}
			if (ap.hasKey(""))
				backgroundStyle.setRotation(ap.getNumber("").intValue());
			if (ap.hasKey(strings[11])) {
				PDFArray rgb = ap.getArray(strings[11]);
				// Three entries are read as RGB, and one entry as grey repeated in all channels.
				// Other sizes leave the colour unset.
				if (rgb.size()==3)
					backgroundStyle.setFillColor(new Color(
						rgb.number(0).floatValue(),
						rgb.number(1).floatValue(),
						rgb.number(2).floatValue()
					));
				else if (rgb.size()==1)
					backgroundStyle.setFillColor(new Color(
						rgb.number(0).floatValue(),
						rgb.number(0).floatValue(),
						rgb.number(0).floatValue()
					));
			}
			if (ap.hasKey(strings[13])) {
				PDFArray rgb = ap.getArray(strings[13]);
				if (rgb.size()==3)
					backgroundStyle.setLineColor(new Color(
						rgb.number(0).floatValue(),
						rgb.number(1).floatValue(),
						rgb.number(2).floatValue()
					));
				else if (rgb.size()==1)
					backgroundStyle.setLineColor(new Color(
						rgb.number(0).floatValue(),
						rgb.number(0).floatValue(),
						rgb.number(0).floatValue()
					));
			}
		}
		PDFDictionary bs = getDictionary(strings[12]);
		if (bs!=null) {
			if (bs.hasKey(""))
				backgroundStyle.setLineWeighting(bs.getNumber("").floatValue());
			if (bs.hasKey("")) {
				PDFArray da = bs.getArray("");
				// doff starts equal to don, so [3] gives a 3/3 dash and [3,2] gives 3/2. Missing
				// entries are caught. The dash and form style 6 are applied only when both lengths
				// are non-zero.
				float don=0,doff=0, dphase=0;
				try {
					doff = don = da.number(0).floatValue();
					doff = da.number(1).floatValue();
					dphase = da.number(2).floatValue();
				} catch (Exception e) {}
				if (don!=0 && doff!=0) {
					backgroundStyle.setLineDash(don, doff, dphase);
					backgroundStyle.setFormStyle(6);
				}
			}
			if (bs.hasKey("")) {
				String sn = bs.getString("").getName();
				if (sn=="")
					backgroundStyle.setFormStyle(2);
				else if (sn=="")
					backgroundStyle.setFormStyle(1);
				else if (sn=="")
					backgroundStyle.setFormStyle(3);
				else if (sn=="")
					backgroundStyle.setFormStyle(6);
			}
		}
		// A first letter of 'I', or no entry, selects form style 4, and 'O' selects style 5. Any
		// other letter keeps the style chosen from the border dictionary.
		char style = 'I';
		if (hasKey(""))
			style = getString("").getName().charAt(0);
		if (style=='I')
			backgroundStyle.setFormStyle(4);
		else if (style=='O')
			backgroundStyle.setFormStyle(5);
	}

	// Called before the document is written
	void prepare() {
		// Styles must be written back before output, or changes made through the setters are lost.
		writeStyles();
	}

	/**
	 * The reverse of onTraverse. Colours are written as arrays, rotation only when non-zero, the
	 * glyph character for radio buttons and checkboxes, and the caption for buttons that have a
	 * value and a font.
	 */
	void writeStyles() {
		getOrCreateDictionary(strings[0]); 
		PDFStyle.storeInFieldDictionary(this, textStyle);

		PDFStyle style = getBackgroundStyle();
		PDFDictionary ap = getOrCreateDictionary(strings[1]);
		if (style.getFillColor()!=null)
			ap.putValue(strings[11], new PDFArray((Color)style.getFillColor()));
		else
			ap.removeEntry(strings[11]);
		// Only java.awt.Color line colours are written, since the PDFArray is built from a Color.
		if (style.getLineColor()!=null && style.getLineColor() instanceof Color)
			ap.putValue(strings[13], new PDFArray((Color)style.getLineColor())); 
		else
			ap.removeEntry(strings[13]);
		if (style.getRotation()==0) 
			ap.removeEntry("");
		else
			ap.putValue("", new PDFNumber(style.getRotation()));
		if (getField() instanceof FormRadioButton)
			ap.putValue(strings[10], new PDFString(""+style.getFormRadioButtonStyle(), TextEncoding.ASCII));
		else if (getField() instanceof FormCheckbox)
			ap.putValue(strings[10], new PDFString(""+style.getFormCheckboxStyle(), TextEncoding.ASCII));
		else if (getField() instanceof FormButton && getValue()!=null && getTextStyle().getFont()!=null)
			ap.putValue(strings[10], new PDFString(getValue(), TextEncoding.STANDARD)); 
	
		PDFDictionary bs = getOrCreateDictionary(strings[12]);
		// A weighting of 1 is treated as the default and left out.
		if (style.getLineWeighting()!=1)
			bs.putValue("", new PDFNumber(style.getLineWeighting()));
		else
			bs.removeEntry("");
		// The dash array is written only for style 6 with a non-zero "on" length. Otherwise the
		// branch for the current form style decides which border and annotation entries remain.
		if (style.getFormStyle()==6 && style.getLineDashOn()!=0) {
			PDFArray da = new PDFArray(3);
			da.add(new PDFNumber(style.getLineDashOn()));
			da.add(new PDFNumber(style.getLineDashOff()));
			da.add(new PDFNumber(style.getLineDashPhase()));
			bs.putValue("", da);
			bs.putValue("", new PDFName(""));
			bs.putValue("", new PDFName(""));
		} else if (style.getFormStyle()==2) {
			bs.removeEntry("");
			bs.putValue("", new PDFName(""));
			putValue("", new PDFName(""));
		} else if (style.getFormStyle()==1) {
			bs.removeEntry("");
			bs.putValue("", new PDFName(""));
			putValue("", new PDFName(""));
		} else if (style.getFormStyle()==3) {
			bs.removeEntry("");
			bs.putValue("", new PDFName(""));
			putValue("", new PDFName(""));
		} else if (style.getFormStyle()==5) {
			bs.removeEntry("");
			bs.removeEntry("");
			putValue("", new PDFName(""));
		} else if (style.getFormStyle()==4) {
			bs.removeEntry("");
			bs.removeEntry("");
			bs.removeEntry("");
		} else {
			bs.removeEntry("");
			bs.removeEntry("");
			putValue("", new PDFName(""));
		}
		// Empty dictionaries are dropped so widgets without styling carry no empty entries.
		if (ap.hasNoEntries())
			removeEntry(strings[1]);
		if (bs.hasNoEntries())
			removeEntry(strings[12]);
	}

    // Low-security string store
	private static char[] toChars(String s) {
		// Single-character entries get one extra XOR with 'C' before unmask runs.
		char[] c = s.toCharArray();
		if (c.length==1)
			c[0] ^= 'C';
		return c;
	}
	/**
	 * XORs each character in place with one of five values, cycling by index modulo 5. The result
	 * is interned so equal entries share one String instance.
	 */
	private static String unmask(char[] xor) {
		int len = xor.length;
		for (int i=0;i<len;i++) {
			switch (i%5) {
				case 0: xor[i] ^= '@'; break;
				case 1: xor[i] ^= 'P'; break;
				case 2: xor[i] ^= '\24'; break;
				case 3: xor[i] ^= 127; break;
				default: xor[i] ^= 'C'; break;
			}
		}
		return new String(xor).intern();
	}

	/**
	 * Key names and exception messages used throughout the class. Code refers to them by index, so
	 * the order must not change.
	 */
	private static String[] strings = new String[] {
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")), unmask(toChars("")),
		unmask(toChars("")),
	};
}
