/*
 * Models a PDF array as an ordered list of PDFObject items that can be built, edited, copied,
 * frozen and written out as bracketed PDF syntax. The add, insert and set methods move each new
 * item into this array's document when the two documents differ. The get method and its typed
 * wrappers resolve IndirectReference items when they are read. The freeze method swaps the backing
 * ArrayList for an unmodifiable view, and isFrozen tests exactly that swap, so compact and the
 * mutators rely on items still being an ArrayList.
 */
package org.galteza.pdf2;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.galteza.util.IdentityMap;
import org.galteza.util.IdentitySet;

class PDFArray extends PDFObject {
	/**
	 * Items may be IndirectReference wrappers; this is an ArrayList while editable and an
	 * unmodifiable list once frozen.
	 */
	private List items;
	/**
	 * writeTo writes this shared instance in place of any empty dictionary item.
	 */
	private static final PDFDictionary NULL2 = new PDFDictionary();

	PDFArray(int initialcapacity) {
		super();
		items = new ArrayList(initialcapacity);
	}

	/**
	 * Scales 0–255 components to fractions and then freezes the array. For example, red 255
	 * becomes 1.0 and 51 becomes 0.2.
	 */
	PDFArray(Color color) {
		this(3);
		add(new PDFNumber(color.getRed()/(float)255));
		add(new PDFNumber(color.getGreen()/(float)255));
		add(new PDFNumber(color.getBlue()/(float)255));
		freeze();
	}
	
	/**
	 * Holds four numbers in argument order and, unlike the colour constructor, stays editable.
	 */
	PDFArray(float c, float m, float y, float k) {
		this(4);
		add(new PDFNumber(c));
		add(new PDFNumber(m));
		add(new PDFNumber(y));
		add(new PDFNumber(k));
	}
	
	PDFArray(float x0,float y0,float x1,float y1,float x2,float y2) {
		this(6);
		add(new PDFNumber(x0));
		add(new PDFNumber(y0));
		add(new PDFNumber(x1));
		add(new PDFNumber(y1));
		add(new PDFNumber(x2));
		add(new PDFNumber(y2));
	}

	int size() { 
		return items.size(); 
	}
    
	/**
	 * Items are returned as stored, so references are not resolved here.
	 */
	Collection getChildren() {
		return Collections.unmodifiableCollection(items);
	}
    
	void add(PDFObject obj) {
		if (obj == null) throw new NullPointerException(S[3]);
		items.add(obj);
		// An item is moved into this array's document only when the array has a document and the
		// item's document differs; an array without a document leaves items as they are.
		if (getDocument() != null && getDocument()!=obj.getDocument()) {
			obj.setDocument(getDocument());
		}
	}

	void insert(int index, PDFObject obj) {
		if (obj == null) throw new NullPointerException(S[3]);
		items.add(index, obj);
		if (getDocument() != null && getDocument()!=obj.getDocument()) {
			obj.setDocument(getDocument());
		}
	}

	PDFObject set(int i, PDFObject obj) {
		if (obj == null) throw new NullPointerException(S[3]);
		// The document is assigned before the list changes, so an out-of-range index throws only
		// after obj has already been moved to this document.
		if (getDocument() != null && getDocument()!=obj.getDocument()) {
			obj.setDocument(getDocument());
		}
		return (PDFObject)items.set(i, obj);
	}

	PDFObject remove(int i) {
		return (PDFObject)items.remove(i);
	}

	/**
	 * Matches by identity after resolving references, so an item stored as a reference matches the
	 * object it points to.
	 */
	int indexOf(PDFObject obj) {
		for (int i=0, len=items.size(); i<len; i++) {
			PDFObject obj2 = (PDFObject)items.get(i);
			if (obj2 instanceof IndirectReference) 
				obj2 = ((IndirectReference)obj2).resolve();
			if (obj2 == obj) 
				return i;
		}
		return -1;
	}

	boolean contains(PDFObject obj) {
		return indexOf(obj) >= 0;
	}

	/**
	 * The clones map lets shared or cyclic children be copied only once: an array already in the
	 * map returns its earlier copy. If super.copy returns this same object, no new list is built.
	 * Otherwise each child is copied recursively and added, which also moves it into the copy's
	 * document.
	 */
	PDFObject copy(IdentityMap clones) {
		PDFArray copy = (PDFArray)clones.get(this);
		if (copy == null) {
			copy = (PDFArray)super.copy(clones);
			if (copy != this) {
				copy.items = new ArrayList(items.size());
				for (int i=0;i<items.size();i++) {
					copy.add( ((PDFObject)items.get(i)).copy(clones));
				}
			}
		}
		return copy;
	}

	/**
	 * This is a shallow copy: the new list holds the same item objects, so the original and the
	 * clone share their children.
	 */
	PDFObject duplicate() {
		PDFArray clone = (PDFArray)super.duplicate();
		if (clone != this) {
			clone.items = new ArrayList(items);
		}
		return clone;
	}

	/**
	 * Resolves a reference item to its target. If the target is REMOVED, the entry is logged and
	 * dropped from the list, which shifts later indexes down by one; the resolved value is still
	 * returned.
	 */
	final PDFObject get(int i) {
		PDFObject obj = (PDFObject)items.get(i);
		if (obj != null && obj instanceof IndirectReference) {
			obj = ((IndirectReference)obj).resolve();
			if (obj == REMOVED) {
				PDF.logMessage(S[1],S[0]+items.get(i) + S[2]);
				items.remove(i);
			}
		}
		return obj;
	}
	
	final PDFName name(int i) { return (PDFName)get(i); }
	final PDFDictionary dictionary(int i) { return (PDFDictionary)get(i); }
	final PDFArray array(int i) { return (PDFArray)get(i); }
	final PDFNumber number(int i) { return (PDFNumber)get(i); }
	final PDFStream stream(int i) { return (PDFStream)get(i); }
	final PDFString string(int i) { return (PDFString)get(i); }

	// The same accessors under the names some callers use
	final PDFNumber getNumberAt(int i) { return number(i); }
	final PDFNumber getNumber(int i) { return number(i); }
	final PDFDictionary getDictionary(int i) { return dictionary(i); }
	final PDFObject getObject(int i) { return get(i); }
	final PDFObject getAt(int i) { return get(i); }
	final PDFStream getStreamAt(int i) { return stream(i); }
	final PDFString getString(int i) { return string(i); }
	final PDFArray getArray(int i) { return array(i); }
	final PDFObject removeAt(int i) { return remove(i); }
	final PDFObject setObject(int i, PDFObject obj) { return set(i, obj); }
	final void add(int index, PDFObject obj) { insert(index, obj); }

	/**
	 * Each reference is resolved first. Encryptable objects are written as references through the
	 * cross-reference table, preceded by a space unless first; other objects write their own
	 * syntax inline.
	 */
	void writeTo(CrossReferenceTable xref, OutputStream out, EncryptionHandler enc) throws IOException {
		out.write('[');
		for (int i=0, size=items.size(); i<size; i++) {
			PDFObject obj = (PDFObject)items.get(i);
			if (obj instanceof IndirectReference) {
				obj = ((IndirectReference)obj).resolve();
			}
			if (obj instanceof PDFDictionary && ((PDFDictionary)obj).isEmpty()) {
				obj = NULL2;
			}
			if (obj.isEncryptable()) {
				if (i>0) out.write(' ');
				xref.writeReference(obj, out);
			} else {
				obj.writeTo(xref, out, enc);
			}
		}
		out.write(']');
	}

	void compact() {
		if (items instanceof ArrayList) ((ArrayList)items).trimToSize();
	}

	/**
	 * Builds a debug text: this array's own object and generation numbers when encryptable, a
	 * frozen marker, then each item as reference numbers, cross-reference numbers, an identity
	 * hash, or its own text. If the entry lookup fails, the superclass text is used instead.
	 */
	public String toString() {
		String rslt2 = ""; 
		if (isEncryptable()) {
			CrossReferenceTable.XRefEntry xref = null;
			try {
				xref = getDocument().getRevisions().findEntry(this);
				rslt2 = super.toString() + "" + xref.getNumber() + "" + xref.getGeneration() + "";
			} catch (Exception e) {
				rslt2 = super.toString();
			}
		}
		rslt2 = rslt2 + (isFrozen() ? S[6] : "");
		for (int i=0;i<this.items.size();i++) {
			PDFObject obj = get(i);
			if (obj.isEncryptable()) {
				if (obj instanceof IndirectReference) {
					int onum = ((IndirectReference)obj).getObjectNumber();
					int ogen = ((IndirectReference)obj).getGenerationNumber();
					rslt2 = rslt2 + "" + onum + "" + ogen + S[5];
				} else {
					CrossReferenceTable.XRefEntry xref = getDocument() != null ? getDocument().getRevisions().findEntry(obj) : null;
					if (xref != null) {
						rslt2 = rslt2 + "" + xref.getNumber() + "" + xref.getGeneration() + S[5];
					} else {
						rslt2 = rslt2 + S[4] + Integer.toHexString(System.identityHashCode(obj)) + S[5];
					}
				}
			} else {
				rslt2 = rslt2 + obj + " ";
			}
		}
		if (rslt2.charAt(rslt2.length()-1)==' ') 
			rslt2 = rslt2.substring(0,rslt2.length()-1);
		return rslt2 + "";
	}

	/**
	 * Nested containers are frozen, streams are finished and wrappers released before the list
	 * becomes unmodifiable. An encryptable child or an unrecognised non-primitive type throws; a
	 * repeat call returns at once.
	 */
	void freeze() { 
		if (isFrozen()) 
			return;
		for (int i=0,len=items.size();i<len;i++) {
			PDFObject obj = (PDFObject)items.get(i);
			if (!obj.isPrimitive()) {
				if (obj.isEncryptable()) {
					throw new IllegalStateException(S[8] + i + "" + obj);
				} else if (obj instanceof PDFDictionary) {
					((PDFDictionary)obj).freeze();
				} else if (obj instanceof PDFArray) {
					((PDFArray)obj).freeze();
				} else if (obj instanceof PDFStream) {
					((PDFStream)obj).finish();
				} else if (obj instanceof ObjectWrapper) {
					((ObjectWrapper)obj).release();
				} else {
					throw new Error(S[7]+obj.getClass());
				}
			}
		}
		items = Collections.unmodifiableList(items);
	}
	
	boolean isFrozen() { 
		return !(items instanceof ArrayList);
	}

	/**
	 * The set ensures each object is visited once, which stops cycles. Reference items are
	 * replaced in place by their resolved targets before recursing.
	 */
	void collectDependencies(IdentitySet set) {
		if (!set.contains(this)) {
			set.add(this);
			for (int i=0,len=items.size();i<len;i++) {
				PDFObject obj = (PDFObject)items.get(i);
				if (obj instanceof IndirectReference) {
					obj = ((IndirectReference)obj).resolve();
					items.set(i, obj);
				}
				obj.collectDependencies(set);
			}
		}
	}

	private static char[] decryptChars(String s) {
		final char[] s2 = s.toCharArray();
		if (s2.length == 1) {
			s2[0] ^= 26;
		}
		return s2;
	}
	
	/**
	 * Each char is XORed with a key chosen by its position modulo 5, and the result is interned.
	 */
	private static String decryptString(char[] s) {
    	int len = s.length;
    	for (int i=0; i<len; i++) {
    		s[i] ^= 		(i % 5 == 0) ? 14 :
   					 		(i % 5 == 1) ? 108 :
    						(i % 5 == 2) ? 91 :
    						(i % 5 == 3) ? 83 :
    						26;
    	}
    	return new String(s).intern();
	}

	/**
	 * Message texts used by the exceptions and log call above, built once when the class loads.
	 */
	private static String[] S = {
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars(""))
	};
        
}
