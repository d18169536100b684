package org.galteza.pdf2;

import java.util.Calendar;

/**
 * A Generic Annotation - an object attached to a Page.
 * 
 * <p>The base class implements the part common to all annotations
 * - subclasses handle specific types of Annotation.</p>
 *
 * @see WidgetAnnotation
 */

public class PDFAnnotation extends PDFDictionary {

	private static String[] strings = new String[] {
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars(""))
    };
    
    /**
     * Create a new annotation of the specified subtype, visible and printable
     * @param type the subtype
     */
    protected PDFAnnotation(String type) {
        super(strings[2]);
        putValue(strings[1],new PDFName(type));
        updateEncryptable();
        applyVisibility(true,true);
    }

    /**
     * Set the rectangle that this annotation appears in. The corners are
     * reordered so the first is the lower-left.
     * @see #getRectangle()
     */
    public void setRectangle(float x1, float y1, float x2, float y2) {
        if (y2<y1) { float foo=y2; y2=y1; y1=foo; }
        if (x2<x1) { float foo=x2; x2=x1; x1=foo; }
        putValue(strings[5],new PDFArray(x1,y1,x2,y2));
    }

    /**
     * Get the rectangle this annotation appears in
     * @return the rectangle in which the annotation is displayed, or null if not set
     * @see #setRectangle(float x1, float y1, float x2, float y2)
     */
    public float[] getRectangle() {
        PDFArray rect=getArray(strings[5]);
        if (rect==null) return null;
        float[] tmp=new float[4];
        tmp[0]=rect.number(0).floatValue();
        tmp[1]=rect.number(1).floatValue();
        tmp[2]=rect.number(2).floatValue();
        tmp[3]=rect.number(3).floatValue();
        return tmp;
    }

    /**
     * Return the subject of this annotation, or null if none is set
     */
    public String getSubject() {
        return hasKey(strings[4]) ? getIndirect(strings[4]).getValue(TextEncoding.TEXT_STRING) : null;
    }

    public void setSubject(String subj) {
        putValue(strings[4],new PDFString(subj,TextEncoding.TEXT_STRING));
    }

    /**
     * Returns the Page this annotation is on.
     * @return the Page this annotation is on
     */
    public PDFPage getPage() {
        return (PDFPage)getDictionary("");
    }

    /**
     * Move the annotation from its existing page and onto the
     * specified page. This method does not change the X/Y
     * coordinates of the annotation.
     * @see PDFPage#getAnnotations()
     */
    public void setPage(PDFPage page) {
        if (getPage()!=null) getPage().getAnnotations().remove(this);
        if (page!=null) page.getAnnotations().add(this);
    }

    /**
     * Set if this annotation is visible.
     * @param visible whether this annotation should be visible
     */
    public void setVisible(boolean visible) {
    	applyVisibility(visible, isPrintable());
    }
    
    /**
     * Set if this annotation is printable.
     * @param printable whether this annotation should be printable
     */
    public void setPrintable(boolean printable) {
    	applyVisibility(isVisible(), printable);
    }
    
    /**
     * Sets the flags controlling whether the annotation is shown on screen and printed.
     */
	private void applyVisibility(boolean visible, boolean printable) {
		if (visible && printable) {
			setFlag(2,false);
			setFlag(3,true);
			setFlag(6,false);
		} else if (!visible && !printable) {
			setFlag(2,true);
			setFlag(3,true);
			setFlag(6,false);
		} else if (visible && !printable) {
			setFlag(2,false);
			setFlag(3,false);
			setFlag(6,false);
		} else if (!visible && printable) {
			setFlag(2,false);
			setFlag(3,true);
			setFlag(6,true);
		}
	}

	/**
	 * Return true if this annotation is shown on screen
	 */
	public boolean isVisible() {
		return !getFlag(2) && !getFlag(6);
	}

	/**
	 * Return true if this annotation is printed
	 */
	public boolean isPrintable() {
		return getFlag(3) && !getFlag(2);
	}

	/**
	 * Returns true if this annotation is read-only.
	 */
	public boolean isReadOnly() {
		return getFlag(7);
	}
	
	/**
	 * Set whether this annotation is read only.
	 */
	public void setReadOnly(boolean readonly) {
		setFlag(7,readonly);
	}

    /**
     * Returns the Date that this annotation was last modified, or null if it was not specified.
     */
    public Calendar getModifyDate() {
    	PDFString date=getIndirect("");
    	return date!=null ? PDFString.parseDate(date.getValue(TextEncoding.TEXT_STRING)) : null;
    }

    /**
     * Returns the Date that this annotation was created, or null if it was not specified. 
	 * If no creation date is available the Date it was modified is returned instead.
     */
    public Calendar getCreationDate() {
    	PDFString date=getIndirect(strings[6]);
    	if (date==null) date=getIndirect("");
    	return date!=null ? PDFString.parseDate(date.getValue(TextEncoding.TEXT_STRING)) : null;
    }

    /**
     * Get the type of this annotation
     */
    public String getType() {
        return getString(strings[1]).getName();
    }

    /**
     * Returns the Annotation that this is a reply to, or null if this isn't
     * a reply to anything
     * @return the Annotation that this is a reply to, or null if this isn't
     */
    public PDFAnnotation getInReplyTo() {
    	return (PDFAnnotation)getDictionary(strings[7]);
    }

	public String getUniqueID() {
		PDFString id=getIndirect(strings[0]);
		return id==null ? null : id.getValue(TextEncoding.TEXT_STRING);
	}
	
	public void setUniqueID(String id) {
		putValue(strings[0],new PDFString(id,TextEncoding.TEXT_STRING));
	}
	
    /**
     * Set the Annotation that this is a reply to, or null to remove the reply
     * @param replyto the Annotation that this is a reply to, or null to remove the reply
     */
    public void setInReplyTo(PDFAnnotation replyto) {
    	if (replyto!=null) {
    		putValue(strings[7],replyto);
    	} else {
			removeEntry(strings[7]);
		}
    }
    
    // Drops the reply if the annotation replied to is on another page
    void fixInReplyTo() {
    	PDFAnnotation in=getInReplyTo();
    	if (in!=null && in.getPage()!=getPage()) {
    		setInReplyTo(null);
    	}
    }

    protected final void setFlag(int i,boolean value) {
        PDFNumber fNumber=getNumber("");
        int f=fNumber==null ? 0 : fNumber.intValue();
        f=value ? (f | (1<<(i-1))) : (f & ~(1<<(i-1)));
        PDFNumber number=new PDFNumber(f);
        putValue("",number);
        if (hasKey(strings[3])) {
        	getDictionary(strings[3]).putValue("",number);
        }
	}

    protected final boolean getFlag(int i) {
        PDFNumber fNumber=getNumber("");
        int f=fNumber==null ? 0 : fNumber.intValue();
        return (f & (1<<(i-1)))!=0;
    }
    
    private static char[] stringToChars(String s) {
        char[] b=s.toCharArray();
        if (b.length==1) b[0]^=60;
        return b;
    }
    private static String charsToString(char[] b) {
        int len=b.length;
        for (int i=0;i<len;i++) {
            char m=0;
            switch(i%5) {
            case 0: m=(char)0x3f; break;
            case 1: m=(char)0x3e; break;
            case 2: m=(char)0x0d; break;
            case 3: m=(char)0x23; break;
            default: m=(char)0x3c;
            }
            b[i]^=m;
        }
        return new String(b).intern();
    }

}
