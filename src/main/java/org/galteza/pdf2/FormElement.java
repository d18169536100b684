/*
 * Models a form field dictionary that belongs to a Form, keeps its widget annotations in an array
 * entry, and stores flag bits, actions and a description. On load, onTraverse and initialize link
 * each parent dictionary, bind the widgets to this field and read the style. Before writing,
 * prepare drops widgets whose page is missing, and possibleMerge can fold a lone widget into the
 * field, keeping a snapshot in mergedDict that unmark restores after writing. extractAnnotation
 * splits a combined field and widget dictionary into a separate WidgetAnnotation, and flatten
 * draws appearances onto pages. Dictionary keys and messages come from static tables decoded when
 * the class is initialized.
 */
package org.galteza.pdf2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.galteza.util.IteratorWrapper;

/**
 * Abstract base class for a PDF form input element.
 */
public abstract class FormElement extends PDFDictionary {
	/**
	 * Explicit style read in initialize; when null, getStyle falls back to the Form's field text
	 * style.
	 */
	private PDFStyle style;
	/**
	 * Snapshot of this field's entries, taken by possibleMerge before widget entries are copied
	 * in. It is non-null only between possibleMerge and unmerge, and unmerge restores only when it
	 * is set.
	 */
	private PDFDictionary mergedDict;

    /**
     * Decoded once at class initialization; keys and messages are read by index, so entries must
     * not be reordered.
     */
    private static String[] strings = new String[]{charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
            charsToString(stringToChars("")), charsToString(stringToChars(""))};

    // Messages used by the annotation list returned from getAnnotations()
    private static String[] listStrings = new String[]{listCharsToString(listToChars("")),
            listCharsToString(listToChars("")),
            listCharsToString(listToChars(""))};

	/**
	 * Stores the form under two keys: strings[27] is read by getForm, and strings[25] is the same
	 * key that initialize fills along the parent chain.
	 */
	void attachForm(Form form) {
		putValue(strings[27],form);
		putValue(strings[25],form);
	}
	
	/**
	 * Return the Form this element belongs to.
	 * @return the Form, or null if this field is not part of a Form.
	 */
	public Form getForm() {
		return (Form)getDictionary(strings[27]);
	}
	
	FormElement() {
	}
	/**
	 * Gives the copy a new PDFStyle built from this one instead of the same reference; a null
	 * style creates nothing.
	 */
	PDFObject duplicate() {
		FormElement fe = (FormElement)super.duplicate();
		if (style!=null)
			fe.style = new PDFStyle(style);
		return fe;
	}

	/**
	 * Return the list of Annotations associated with this FormElement.
	 */
	public List getAnnotations() {
		// Creates the array on first call, so even a read-only caller adds an entry to the
		// dictionary.
		if (!hasKey(strings[22]))
			putValue(strings[22],new PDFArray(1));
		
		// The list writes through to the stored array. Adding a widget already present is ignored,
		// and set then returns null without replacing anything.
		return new PDFObjectList(this, getArray(strings[22])) {
			public Object set(int index, Object o) {
				if (checkAnnotation(o))
					return null;
				else
					return super.set(index, o);
			}
			public void add(int index, Object o) {
				if (checkAnnotation(o))
					return;
				super.add(index, o);
			}
			private boolean checkAnnotation(Object o) {
				if (o==null)
					throw new NullPointerException(listStrings[2]);
				else if (!(o instanceof WidgetAnnotation))
					throw new ClassCastException(listStrings[0]);
				// Null and type are checked before the duplicate test, so a bad object always
				// throws even if the array could match it.
				if (array.contains((PDFObject)o))
					return true;
				FormElement field = ((WidgetAnnotation)o).getField();
				// An unbound widget (null field) is accepted; one bound to a different field is
				// refused.
				if (field!=null && field!=owner)
					throw new IllegalArgumentException(listStrings[1]);
				return false;
			}
		};			
	}

	/**
	 * Return the annotation associated with this FormElement.
	 * This is shorthand for <code>(WidgetAnnotation)getAnnotations().get(index)</code>
	 * @param index the index, starting from 0.
	 */
	public WidgetAnnotation getAnnotation(int index) {
		// An index outside the list fails in get, the same as for the list itself.
		return (WidgetAnnotation)getAnnotations().get(index);
	}

	/**
	 * Return the value of this field.
	 */
	public abstract String getValue();

	/**
	 * Return the description of this field.
	 */
	public String getDescription() {
		// Returns null when the entry is absent; otherwise it decodes with the default text
		// encoding.
		return hasKey(strings[23]) ? getIndirect(strings[23]).decode(TextEncoding.DEFAULT) : null;
	}
	
	/**
	 * Set the description associated with this field.
	 */
	public void setDescription(String s) {
		// Null removes the entry instead of storing a value.
		if (s==null)
			removeEntry(strings[23]);
		else
			putValue(strings[23],new PDFString(s,TextEncoding.DEFAULT));
	}

	/**
	 * Associate an {@link Event} with an {@link PDFAction action}, which
	 * will be invoked when the event occurs.
	 */
	public void setAction(Event event, PDFAction action) {
		// Only form events are accepted; the event is appended to the exception message.
		if (!Event.isFormEvent(event))
			throw new IllegalArgumentException(strings[28]+event);
		// Created on demand, so removing the last action can leave an empty action dictionary
		// behind.
		PDFDictionary da = getOrCreateDictionary(strings[16]);
		if (action==null)
			da.removeEntry(Event.getFormActionName(event));
		else
			da.putValue(Event.getFormActionName(event),action);
	}

	/**
	 * Returns the associated action, or null if no action is associated with this
	 * event.
	 */
	public PDFAction getAction(Event event) {
		PDFDictionary da = getDictionary(strings[16]);
		// Reads without creating the action dictionary.
		return da==null ? null : da.getAction(Event.getFormActionName(event));
	}

	/**
	 * Set whether this form field is read-only.
	 */
	public void setReadOnly(boolean ro) {
		setFlag(1,ro);
	}
	
	public boolean isReadOnly() {
		return isFlag(1);
	}
	
	/**
	 * Set whether this form field is required.
	 */
	public void setRequired(boolean ro) {
		setFlag(2,ro);
	}
	
	public boolean isRequired() {
		return isFlag(2);
	}
	
	/**
	 * Set whether this element is submitted with the form.
	 * @see #isSubmitted
	 */
	public void setSubmitted(boolean excl) {
		// Bit 3 is an exclusion bit, so the value is inverted: setSubmitted(true) clears mask 4.
		setFlag(3,!excl);
	}
	
	/**
	 * @see #setSubmitted
	 */
	public boolean isSubmitted() {
		return !isFlag(3);
	}
	
	/**
	 * Reads the possibly inherited value and writes the result on this dictionary, so an inherited
	 * value becomes local. Example: with inherited flags 3, setFlag(1,false) gives mask 1, and 3 &
	 * ~1 = 2 is stored here.
	 */
	void setFlag(int bit, boolean set) {
		PDFNumber nobj = getInheritedNumber(strings[26]);
		int flags = nobj==null ? 0 : nobj.intValue();
		int mask = 1<<(bit-1);
		if (set) flags |= mask; else flags &= (~mask);
		putValue(strings[26],new PDFNumber(flags));
	}
	
	/**
	 * A missing entry counts as 0, so every bit reads false. Example: flags 6 with bit 3 gives
	 * mask 4, and 6 & 4 != 0, so the result is true.
	 */
	boolean isFlag(int bit) {
		PDFNumber nobj = getInheritedNumber(strings[26]);
		int flags = nobj==null ? 0 : nobj.intValue();
		int mask = 1<<(bit-1);
		return (flags&mask)!=0;
	}

	PDFStyle getStyle() {
		// Returns null when there is no style and no Form.
		return style==null && getForm()!=null ? getForm().getFieldTextStyle() : style;
	}
	
	void extractAnnotation() {
		// Runs only when the entry at strings[19] equals strings[18]. Each listed entry is
		// resolved, copied onto the new widget and then removed, so afterwards it exists only on
		// the widget.
		if (hasKey(strings[19]) && getString(strings[19]).equals(strings[18])) {
			WidgetAnnotation wa = new WidgetAnnotation();
			wa.putValue(strings[15],new PDFName(strings[17]));
			removeEntry(strings[15]);
			wa.putValue(strings[19], getString(strings[19]));
			removeEntry(strings[19]);
			if (hasKey("")) {
				wa.putValue("",resolve(""));
				removeEntry("");
			}
			if (hasKey("")) {
				wa.putValue("",resolve(""));
				removeEntry("");
			}
			if (hasKey(strings[12])) {
				wa.putValue(strings[12],resolve(strings[12]));
				removeEntry(strings[12]);
			}
			if (hasKey("")) {
				wa.putValue("",resolve(""));
				removeEntry("");
			}
			if (hasKey(strings[8])) {
				wa.putValue(strings[8],resolve(strings[8]));
				removeEntry(strings[8]);
			}
			if (hasKey(strings[13])) {
				wa.putValue(strings[13],resolve(strings[13]));
				removeEntry(strings[13]);
			}
			if (hasKey(strings[14])) {
				wa.putValue(strings[14],resolve(strings[14]));
				removeEntry(strings[14]);
			}
			if (hasKey(strings[10])) {
				wa.putValue(strings[10],resolve(strings[10]));
				removeEntry(strings[10]);
			}
			if (hasKey("")) {
				wa.putValue("",resolve(""));
				removeEntry("");
			}
			if (hasKey("")) {
				wa.putValue("",resolve(""));
				removeEntry("");
			}
			if (hasKey("")) {
				wa.putValue("",resolve(""));
				removeEntry("");
			}
			if (hasKey(strings[9])) {
				wa.putValue(strings[9],resolve(strings[9]));
				removeEntry(strings[9]);
			}
			// Action keys that pass the filter move into the widget's own action dictionary. The
			// field's action entry is removed once it has no entries left.
			if (hasKey(strings[16])) {
				PDFDictionary ffda = getDictionary(strings[16]);
				PDFDictionary annotda = new PDFDictionary();
				for(Iterator k = ffda.keys().iterator(); k.hasNext(); ) {
					String key = (String)k.next();
					if (key!="" && key!="" && key!="" && key!="") {
						annotda.putValue(key, ffda.resolve(key));
						k.remove();
					}
					if (!annotda.hasNoEntries()) {
						wa.putValue(strings[16],annotda);
					}
					if (ffda.hasNoEntries()) {
						removeEntry(strings[16]);
					}
				}
			}
			
			// With no page entry, every page's annotation array is searched for this dictionary.
			// The break leaves only the inner loop, so the search still runs over the rest of the
			// pages.
			PDFPage p = (PDFPage)wa.getDictionary("");
			if (p==null) {
				List pages = getDocument().getPages();
				for (int i=0;i<pages.size();i++) {
					p = (PDFPage)pages.get(i);
					PDFArray ar = p.getArray(strings[11]);
					for (int j=0;ar!=null && j<ar.size();j++) {
						if (ar.getObject(j)==this) {
							wa.putValue("",p);
							ar.setObject(j,wa);
							break;
						}
					}
				}
			} else {
				// With a known page, every slot in that page's array that holds this field is
				// replaced by the widget.
				PDFArray annots = p.getArray(strings[11]);
				for (int i=0;i<annots.size();i++) {
					if (annots.getObject(i)==this) {
						annots.setObject(i,wa);
					}
				}
			}
			// The widget has no field yet, so checkAnnotation accepts it.
			getAnnotations().add(wa);
		}			
	}
	
	// Called when the document is loaded
	void onTraverse() {
		initialize();
	}

	// Find Form, and associate with fields 
	void initialize() {
		// Walks up the strings[24] chain, storing each parent under strings[25]; the top
		// dictionary gets getForm(). Example: with field, then P, then R, the field stores P, P
		// stores R, and R stores the form.
		PDFDictionary dict;
		for (dict=this; dict.getDictionary(strings[24])!=null ; dict=dict.getDictionary(strings[24])) {
			dict.putValue(strings[25],dict.getDictionary(strings[24]));
		}
		dict.putValue(strings[25],getForm());
		// getAnnotations creates an empty array if none exists, so every field leaves here with
		// one.
		List annots = getAnnotations();
		for (int ai=0;ai<annots.size();ai++) {
			WidgetAnnotation wa = (WidgetAnnotation)annots.get(ai);
			wa.setField(this);
		}
		// Read after the widgets are bound, from this field's own dictionary.
		style = PDFStyle.fromFieldDictionary(this);
	}
	
	// Called before the document is written
	void prepare() {
		validateAnnotations();
	}

	/**
	 * Without the name entry, the whole dictionary is cleared and a message is logged.
	 */
	void validateAnnotations() {
		String name = hasKey("") ? getIndirect("").decode(TextEncoding.DEFAULT) : null;
		if (name==null) {
			PDF.logMessage(strings[5],strings[1]);
			clear();
		} else {
			List pages = getDocument().getPages();
			List al = getAnnotations();
			// After a removal, ai-- reruns the same index, which now holds the next widget.
			// Example: of 3 widgets, the second has no page; it is removed at ai=1, ai drops to 0,
			// and the former third is checked at 1.
			for (int ai=0;ai<al.size();ai++) {
				PDFPage p = ((WidgetAnnotation)al.get(ai)).getPage();
				if (p==null) {
					PDF.logMessage(strings[7], strings[2]+(ai+1)+""+al.size()+strings[3]+name+strings[4]);
					al.remove(ai--);
				} else if (!pages.contains(p)) {
					PDF.logMessage(strings[0], strings[2]+(ai+1)+""+al.size()+strings[3]+name+strings[6]);
					al.remove(ai--);
				}
			}
			// Style is written back only for named fields that survived validation.
			PDFStyle.storeInFieldDictionary(this, style);
		}
	}

	/**
	 * Remove the annotation list if it is empty, otherwise possibly merge
	 * the single annotation dictionary into the field dictionary.
	 */
	protected void possibleMerge() {
		// With two or more widgets nothing changes; zero removes the array entry.
		if (getAnnotations().size()==0) {
			removeEntry(strings[22]);
		} else if (getAnnotations().size()==1) {
			mergedDict = new PDFDictionary();
			WidgetAnnotation annot = (WidgetAnnotation)getAnnotations().get(0);
			for (Iterator i=entrySetView().iterator(); i.hasNext(); ) {
				Map.Entry e = (Map.Entry)i.next();
				mergedDict.putValue((String)e.getKey(), (PDFObject)e.getValue());
			}
			// The field's actions are copied into a new dictionary for the snapshot before the
			// widget's actions overwrite same-named keys in the field's own action dictionary.
			if (hasKey(strings[16]) && annot.hasKey(strings[16])) {
				PDFDictionary aa = new PDFDictionary();
				for (Iterator i=getDictionary(strings[16]).entrySetView().iterator(); i.hasNext(); ) {
					Map.Entry e = (Map.Entry)i.next();
					aa.putValue((String)e.getKey(), (PDFObject)e.getValue());
				}
				mergedDict.putValue(strings[16], aa);
				for (Iterator i=annot.getDictionary(strings[16]).entrySetView().iterator(); i.hasNext(); ) {
					Map.Entry e = (Map.Entry)i.next();
					getDictionary(strings[16]).putValue((String)e.getKey(), (PDFObject)e.getValue());
				}
			}
			for (Iterator i=annot.entrySetView().iterator(); i.hasNext(); ) {
				Map.Entry e = (Map.Entry)i.next();
				// All other widget entries overwrite the field's, except the actions and the
				// strings[24] entry, which the field keeps.
				if (!e.getKey().equals(strings[16]) && !e.getKey().equals(strings[24])) {
					putValue((String)e.getKey(), (PDFObject)e.getValue());
				}
			}
			// The array is dropped after the snapshot, so the snapshot still holds it for unmerge.
			removeEntry(strings[22]);
			// The page's array now refers to the field in the widget's slot.
			PDFArray annots = annot.getPage().getArray(strings[11]);
			for (int i=0;i<annots.size();i++) {
				if (annots.getObject(i)==annot) {
					annots.setObject(i,this);
				}
			}
		}
	}
	
	// Called after the document is written
	void unmark() {
		unmerge();
	}

	void unmerge() {
		if (mergedDict!=null) {
			// Restoring the snapshot must come before getAnnotations; otherwise an empty array
			// would be created and get(0) would fail.
			clear();
			merge(mergedDict);
			mergedDict = null;
			WidgetAnnotation annot = (WidgetAnnotation)getAnnotations().get(0);
			PDFArray annots = annot.getPage().getArray(strings[11]);
			for (int i=0;i<annots.size();i++) {
				if (annots.getObject(i)==this) {
					annots.setObject(i,annot);
				}
			}
		}
	}

	/**
	 * Return the encoding of the form's default font if it is of one of two
	 * font types, otherwise the default text encoding.
	 */
	protected final FontEncoding getEncoding() {
		PDFStyle style = getStyle();
		// The local style shadows the field. The font's encoding is used only when its type name
		// matches strings[20] or strings[21].
		if (style==null || style.getFont()==null || (!style.getFont().getTypeName().equals(strings[20]) && !style.getFont().getTypeName().equals(strings[21]))) {
			return TextEncoding.DEFAULT;
		}
		return style.getFont().getFontEncoding();
	}

	// Skip one hidden dictionary entry when iterating the values
	Iterator valueIterator() {
		// Skips any value identical to the dictionary stored under the hidden key, looked up again
		// for each element.
		return new IteratorWrapper(super.valueIterator()) {
			protected boolean skip(Object o) {
				return o==FormElement.this.getDictionary("");
			}
		};
	}

	/**
	 * Flatten this FormElement onto its page, by replacing the annotations
	 * associated with this Field with the visible appearance streams
	 * as they stand right now.
	 */
	public void flatten() {
		List al = getAnnotations();
		for (int ai=0;ai<al.size();ai++) 
			((PDFAnnotation)al.get(ai)).getPage().getCanvas();
		// Validation runs before drawing.
		validateAnnotations();
		for (int ai=0;ai<al.size();ai++) {
			WidgetAnnotation wa = (WidgetAnnotation)al.get(ai);
			PDFCanvas canvas = null;
			// With strings[10] present, its value names a stream inside a sub-dictionary;
			// otherwise the entry holds one stream.
			if (wa.isVisible() && wa.hasKey(strings[14])) {
				if (wa.hasKey(strings[10])) {
					canvas = (PDFCanvas)wa.getDictionary(strings[14]).getDictionary("").getStream(wa.getString(strings[10]).stringValue());
				} else {
					canvas = (PDFCanvas)wa.getDictionary(strings[14]).getStream("");
				}
			}
			PDFPage p = wa.getPage();
			// A missing or empty appearance draws nothing, but the widget is still removed from
			// the page and the field.
			if (canvas!=null && !canvas.isEmpty()) {
				float[] rect = wa.getRectangle();
				canvas.flush();
				p.getCanvas().drawCanvas(canvas, rect[0], rect[1], rect[2],rect[3]);
			}
			p.getAnnotations().remove(wa);
			// Same ai-- step as in validateAnnotations; the list ends empty.
			al.remove(ai--);
		}
	}

	// Decoding of the entries in the strings table
	private static char[] stringToChars(String str) {
		// Only a one-character input gets this extra XOR.
		char[] chars = str.toCharArray();
		if (chars.length==1) {chars[0]^=0x4d;}
		return chars;
	}
	
	/**
	 * XOR key cycles by position over five values; the result is interned, so equal decoded
	 * strings are the same instance.
	 */
	private static String charsToString(char[] chars) {
		for(int i=0,len=chars.length;i<len;i++) {
			switch (i%5) {
				case 0: chars[i]^=0xD; break;
				case 1: chars[i]^=0x14; break;
				case 2: chars[i]^=0x27; break;
				case 3: chars[i]^=0x3D; break;
				case 4: chars[i]^=0x4D; break;
			}
		}
		return new String(chars).intern();
	}

	// Decoding of the entries in the listStrings table
	private static char[] listToChars(String str) {
		// Same scheme as stringToChars with a different single-character key.
		char[] chars = str.toCharArray();
		if (chars.length==1) {chars[0]^=0x78;}
		return chars;
	}
	
	/**
	 * Same as charsToString with its own five-value key.
	 */
	private static String listCharsToString(char[] chars) {
		for(int i=0,len=chars.length;i<len;i++) {
			switch (i%5) {
				case 0: chars[i]^=0x47; break;
				case 1: chars[i]^=0x23; break;
				case 2: chars[i]^=0x1; break;
				case 3: chars[i]^=0x7B; break;
				case 4: chars[i]^=0x78; break;
			}
		}
		return new String(chars).intern();
	}
}
