/*
 * Holds a PDF dictionary's entries in a SmallMap whose keys are interned strings, so every method
 * that takes a key interns it before the map compares keys by identity. Values go in through
 * putValue, which moves them into this dictionary's document, and come out either raw through
 * lookup or dereferenced through resolve and the typed getters built on it. writeTo turns the
 * entries into PDF syntax, and freeze locks the tree by freezing children and replacing the map
 * with an unmodifiable one. Further helpers search inherited values up a parent chain, look up
 * form fields, and store or read XML metadata as a stream.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.galteza.util.IdentityMap;
import org.galteza.util.IdentitySet;
import org.galteza.util.IteratorWrapper;
import org.galteza.util.SeekableByteArrayOutputStream;

class PDFDictionary extends PDFObject {

    /**
     * Must stay a SmallMap for as long as the dictionary is mutable, because isFrozen treats any
     * other map type as frozen. freeze replaces it with an unmodifiable wrapper.
     */
    private Map entries = new SmallMap();

    PDFDictionary() {
    }

    PDFDictionary(String type) {
        this();
        // Stores the type as a PDFName under table key 0, through putValue like any other entry.
        putValue(s(0), new PDFName(type));
    }

    /**
     * Merge all the values from the given dictionary into this one
     */
    void merge(PDFDictionary d) {
        // Copies the entries straight into the map and bypasses putValue, so values keep their own
        // document and REMOVED is not treated as a deletion. An entry from d replaces any existing
        // value with the same key.
        for (Iterator it=d.entries.entrySet().iterator();it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            entries.put(e.getKey(), e.getValue());
        }
        // The document is only taken over from d when d has one, so merging a detached dictionary
        // leaves this one's document as it was.
        if (d.getDocument()!=null)
            setDocument(d.getDocument());
    }

    /**
     * Put a value into the dictionary. This routine will call {@link #setDocument(PDF)}
     * on the value if the document of this dictionary is set and the document for the value differs.
     */
    PDFObject putValue(String key, PDFObject value) {
        // Empty and null keys are both rejected. Write paths raise NullPointerException, while the
        // read paths below return null or false for a null key.
        if (key==null || key.length()==0)
            throw new NullPointerException(s(22)+value+s(21));
        if (value==null)
            throw new NullPointerException(s(23)+key+s(21));
        // Interning is required: SmallMap matches keys with ==, so an equal but distinct String
        // would add a second entry instead of replacing the first.
        key = key.intern();
        // Passing the REMOVED marker deletes the key and returns what was stored there, or null if
        // nothing was.
        if (value==REMOVED) {
            return (PDFObject)(entries.remove(key));
        } else {
            // A value is adopted into this document only when this dictionary has a document and
            // the value's document differs. Detached dictionaries store values as they are.
            if (getDocument()!=null && value.getDocument()!=getDocument())
                value.setDocument(getDocument());
            return (PDFObject)(entries.put(key, value));
        }
    }
    
    /**
     * Rebuilds the map in its original order and swaps oldkey for the interned newkey. If newkey
     * already exists, both entries land on one slot at the earlier position, and whichever of the
     * two comes later in the order supplies the value. If oldkey is absent, the result is a plain
     * copy.
     */
    void renameKey(String oldkey, String newkey) {
        oldkey = oldkey.intern();
        Map map = new SmallMap();
        for (Iterator it=entries.entrySet().iterator();it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            String k = (String)e.getKey();
            if (k==oldkey)
                k = newkey.intern();
            map.put(k,e.getValue());
        }
        entries = map;
    }
    
    /**
     * Alias methods that only forward to the main methods below.
     */
    PDFObject put(String key, PDFObject value) { return putValue(key, value); }
    final PDFObject remove(String key) { return removeEntry(key); }
    final int size() { return entryCount(); }
    final Set keySet() { return keys(); }
    final boolean isEmpty() { return hasNoEntries(); }
    final void loadTrailer(PDFDictionary d) { merge(d); }

    /**
     * Remove a value from the dictionary.
     */
    final PDFObject removeEntry(String key) {
        // A null key returns null here instead of throwing as putValue does.
        if (key==null)
            return null;
        key = key.intern();
        return (PDFObject)entries.remove(key);
    }
    
    /**
     * Return the key used for a given value. In cases where the value has
     * several refrences, there is no gaurantee as to which one is returned
     */
    String findKey(PDFObject value) {
        // Linear scan in entry order. Each indirect reference is resolved before the identity
        // comparison, so the object that the reference points to also matches. Returns the first
        // matching key, or null.
        for (Iterator it=entries.entrySet().iterator();it.hasNext();) {
            Map.Entry e = (Map.Entry)(it.next());
            PDFObject v = (PDFObject)(e.getValue());
            if (v instanceof IndirectReference)
                v = ((IndirectReference)v).resolve();
            if (v==value)
                return (String)(e.getKey());
        }
        return null;
    }

    /**
     * Return the number of entries in the dictionary.
     */
    int entryCount() {
        return entries.size();
    }

    /**
     * Returns true of the dictionary has no entries
     */
    boolean hasNoEntries() {
        return entries.isEmpty();
    }
    
    /**
     * Clear all entries
     */
    void clear() {
        entries.clear();
    }

    /**
     * Return true if the dictionary has a particular key.
     * @param key the key
     */
    boolean hasKey(String key) {
        // A null key counts as absent.
        return (key==null || !entries.containsKey(key.intern())) ? false : true;
    }

    /**
     * Return the keys of this dictionary
     */
    Set keys() {
        // A view backed by the map, not a copy, so it reflects later puts and removes.
        return entries.keySet();
    }

    /**
     * Return the entries of this dictionary
     */
    Set entrySetView() { // a view which allows removing 
        // The iterator on this set can remove entries and its entries accept setValue, which
        // collectDependencies relies on. After freeze, both throw.
        return entries.entrySet();
    }

    /**
     * Return an unmodifiable view of the values of this dictionary
     */
    Collection valueCollection() { 
        // Unlike valueIterator, this collection includes entries whose key starts with '_'.
        return Collections.unmodifiableCollection(entries.values());
    }
    
    Collection getChildren() {
        return valueCollection();
    }

    Iterator childIterator() {
        return valueIterator();
    }

    Iterator valueIterator() {
        // Delegates to the entry-set iterator and returns only each entry's value. Keys are never
        // empty because putValue rejects them, so charAt(0) in skip is safe.
        return new IteratorWrapper(entrySetView().iterator()) {
            public Object next() {
                return ((Map.Entry)(super.next())).getValue();
            }
            public void remove() {
                throw new UnsupportedOperationException();
            }
            // entries whose key starts with '_' are skipped
            protected boolean skip(Object o) {
                String s = (String)((Map.Entry)o).getKey();
                return s.charAt(0)=='_';
            }
        };
    }

    /**
     * Return the value for this key, as a PDF Object. If the value is an instance of an
     * IndirectReference, no dereferencing is done.
     * @param key the key
     */
    PDFObject lookup(String key) {
        // Returns an IndirectReference as it is. A missing key gives null; a stored value is never
        // null because putValue refuses null.
        return key==null ? null : (PDFObject)(entries.get(key.intern()));
    }
    
    /**
     * Return the value for this key, as a PDF Object, dereferencing
     * any IndirectReference.
     * @param key the key
     */
    PDFObject resolve(String key) {
        // Resolves only one level of reference. If the reference now points to REMOVED, a message
        // is logged and the stale entry is deleted from this dictionary, so a read can shrink the
        // map.
        if (key==null)
            return null;
        key = key.intern();
        Object value = entries.get(key);
        if (value instanceof IndirectReference) {
            value = ((IndirectReference)(value)).resolve();
            if (value==REMOVED) {
                PDF.logMessage(s(5),s(4)+entries.get(key)+s(3));
                entries.remove(key);
                value = null;
            }
        }
        return (PDFObject)value;
    }
    
    // All the following return the value of the key as the appropriate type.
    
    PDFName getString(String key) {
        // Each typed getter casts the result of resolve. An absent key yields null, and a value of
        // another type raises ClassCastException.
        return (PDFName)resolve(key);
    }
    
    PDFDictionary getDictionary(String key) {
        return (PDFDictionary)(resolve(key));
    }

    PDFArray getArray(String key) {
        return (PDFArray)resolve(key);
    }

    PDFNumber getNumber(String key) {
        return (PDFNumber)resolve(key);
    }
    
    PDFString getIndirect(String key) {
        return  (PDFString)resolve(key);
    }

    PDFStream getStream(String key) {
        return (PDFStream)resolve(key);
    }

    PDFBoolean getBoolean(String key) {
        return (PDFBoolean)resolve(key);
    }

    PDFArray getChildArray(String key) { return getArray(key); }
    PDFNumber getIntegerEntry(String key) { return getNumber(key); }

    PDFDictionary getOrCreateDictionary(String key) {
        // A new empty dictionary is added only when the key is absent. writeTo leaves it out until
        // it gains entries.
        if (!hasKey(key)) {
            putValue(key , new PDFDictionary());
        }
        return getDictionary(key);
    }
    
    PDFArray getOrCreateNumber(String key, int seed) {
        // When the key is absent, stores a new PDFArray built from seed; in every case returns the
        // array now under the key.
        if (!hasKey(key))
            putValue(key, new PDFArray(seed));
        return getArray(key);
    }
    
    PDFAction getAction(String key) {
        PDFObject dob = resolve(key);
        if (dob==null)
            return null;
        // If fromObject gives back a different object, it is written back under the key, replacing
        // any indirect reference with the action itself, so later calls return that same object.
        PDFAction action = PDFAction.fromObject(dob, getDocument());
        if (dob!=action)
            putValue(key, action);
        return action;
    }

    private static final byte[] dictOpen  = new byte[] { '<', '<' };
    private static final byte[] dictClose = new byte[] { '>', '>' };

    void writeTo(CrossReferenceTable xref, OutputStream os, EncryptionHandler eh) throws IOException {
        byte sep = (byte)(entries.size()<3?' ':'\n');
        // Entries are written in map order, which is insertion order in a SmallMap.
        os.write(dictOpen);
        if (!hasNoEntries()) {
            for (Iterator it=entries.entrySet().iterator();it.hasNext();) {
                Map.Entry e = (Map.Entry)it.next();
                String key = (String)(e.getKey());
                PDFObject value = (PDFObject)(e.getValue());
                if (value instanceof IndirectReference)
                    value = ((IndirectReference)value).resolve();
                // Omitted entries: empty dictionaries, wrappers around REMOVED, and keys starting
                // with '_'. A dictionary holding only '_' keys is not empty by hasNoEntries, so it
                // is still written, as an empty pair of brackets.
                if ((value instanceof PDFDictionary && ((PDFDictionary)value).hasNoEntries()) ||
                    (value instanceof ObjectWrapper && ((ObjectWrapper)value).getWrapped()==REMOVED) ||
                    key.charAt(0)=='_')
                    continue;
                PDFName.writeName(key, os);
                // Objects that need a reference are written through the cross-reference table
                // after a space, not inline. All other values write themselves in place.
                if (value.needsReference()) {
                    os.write(' ');
                    xref.writeReference(value, os);
                } else {
                    value.writeTo(xref, os, eh);
                }
            }
        }
        os.write(dictClose);
    }
    
    public String toString() {
        return buildDescription();
    }

    private String buildDescription() {
        String s;
        // If the cross-reference entry cannot be found, or any step throws, the text falls back to
        // the superclass description.
        if (needsReference()) {
            CrossReferenceTable.XRefEntry xe = null;
            try {
                xe = getDocument().getRevisions().findEntry(this);
                s = super.toString()+""+xe.getNumber()+""+xe.getGeneration()+"";
            } catch (Exception e) {
                s = super.toString();
            }
        } else {
            s = super.toString();
        }
        if (isFrozen())
            s+="";
        s+="";
        Iterator keyItor=entries.keySet().iterator();
        while(keyItor.hasNext()) {
            String key=(String)keyItor.next();
            PDFObject obj=lookup(key);
            // Stored values are never null, because putValue refuses null, so calling
            // needsReference here cannot fail on a missing value.
            if (obj.needsReference()) {
                if (obj instanceof IndirectReference) {
                    s+=key+s(30)+((IndirectReference)obj).getNumber()+""+((IndirectReference)obj).getGeneration()+s(31);
                } else {
                    String v = null;
                    CrossReferenceTable.XRefEntry xe = null;
                    if (getDocument()!=null)
                        xe=getDocument().getRevisions().findEntry(obj);
                    v = key+""+obj.describe();
                    if (xe != null) {
                        v+=""+xe.getNumber()
                            +""+xe.getGeneration()
                            +"";
                    }
                    s += v+" ";
                }
            } else {
                s+=key+""+obj+" ";
            }
        }
        // Drops the space appended after the last entry, but only when the text does not end in
        // '('.
        return (s.charAt(s.length()-1)=='(' ? s : s.substring(0,s.length()-1))+"";
    }

    PDFObject copy(IdentityMap unmap) {
        // unmap is consulted first, so an object already copied during this pass is reused instead
        // of being copied again.
        PDFDictionary dd = (PDFDictionary)unmap.get(this);
        if (dd==null) {
            dd = (PDFDictionary)super.copy(unmap);
            // When super.copy hands back this same object, the entries are left shared. Otherwise
            // each value is copied deeply and stored through putValue, so it joins the copy's
            // document.
            if (dd != this) {
                dd.entries = new SmallMap();
                for (Iterator it=entries.entrySet().iterator();it.hasNext();) {
                    Map.Entry e = (Map.Entry)it.next();
                    PDFObject o = ((PDFObject)e.getValue()).copy(unmap);
                    dd.putValue((String)e.getKey(), o);
                }
            }
        }
        return dd;
    }
    
    PDFObject duplicate() {
        PDFDictionary dd = (PDFDictionary)super.duplicate();
        // Shallow: SmallMap(Map) makes new entry objects but shares the values. The duplicate's
        // map is a SmallMap again, so the duplicate is mutable even when this dictionary is
        // frozen.
        if (dd != this)
            dd.entries = new SmallMap(entries);
        return dd;
    }

    void setXmlContent(String xml) {
        if (xml==null) {
            // A null argument removes the metadata entry stored under table key 9.
            removeEntry(s(9));
        } else {
            // When the text starts with table string 26, everything up to and including the first
            // "?>" found from index 6 onward is dropped, along with the whitespace that follows
            // it.
            if (xml.startsWith(s(26))) {
                int p = 6;
                while (p<xml.length()) {
                    char ch=xml.charAt(p);
                    if (ch=='?' && xml.charAt(p+1)=='>') {
                        p+=2;
                        while (Character.isWhitespace(xml.charAt(p)))
                            p++;
                        xml = xml.substring(p);
                        break;
                    }
                    p++;
                }
            }
            String xp = s(25)+xml+s(24);
            
            byte[] b = null;
            try {
                b = xp.getBytes(s(13));
            } catch (UnsupportedEncodingException e) {
                // A charset that cannot be found is turned into an Error instead of a checked
                // exception.
                throw new Error(s(29));
            }
            PDFStream pxmp = new PDFStream();
            PDFDictionary pxmpd = pxmp.getDictionary();
            pxmpd.putValue(s(0), new PDFName(s(9)));
            pxmpd.putValue(s(6), new PDFName(s(8)));
            pxmpd.putValue(s(28), new PDFName(s(27)));
            pxmp.setData(b);
            // putValue returns the previous metadata object, or null if there was none, and that
            // value is handed to the revisions so the new stream can take its place.
            PDFObject replace = putValue(s(9), pxmp);
            if (getDocument()!=null)
                getDocument().getRevisions().replaceObject(replace, pxmp);
        }
    }
    
    Reader getXmlReader() throws IOException {
        PDFStream metadata = getStream(s(9));
        // Only a stream whose two name entries, at table keys 0 and 6, equal the expected names is
        // read. Otherwise the result is null.
        if (metadata != null && metadata.getDictionary().hasKey(s(0)) && metadata.getDictionary().hasKey(s(6))
                && metadata.getDictionary().getString(s(0)).getValue().equals(s(9))
                && metadata.getDictionary().getString(s(6)).getValue().equals(s(8))) {
            SeekableByteArrayOutputStream b = new SeekableByteArrayOutputStream();
            InputStream in = metadata.getInputStream();
            // The whole decoded stream is buffered in 1 KB reads before any text is extracted.
            copyStream(in, b, new byte[1024]);
            in.close();
            byte[] data = b.getUnderlyingByteArray();
            String xml = extractXmlText(data, 0, data.length);
            return new StringReader(s(7)+xml);
        }
        return null;
    }

    /**
     * Extract the text from an XMP stream. This method tries a best guess at the content type.
     */
    static String extractXmlText(byte[] b, int off, int len) throws IOException {
        String enc = null;
        // Searches the first min(100, len-10) bytes for a known byte pattern, and the lowest
        // offset wins. Stopping 10 bytes short keeps b[i+7] in range: with len 20, i-off stays
        // below 10, so the highest index read is off+16. Input of 10 bytes or fewer is never
        // scanned and fails below.
        for (int i=off;i-off<Math.min(100,len-10);i++) {
            if (b[i]==(byte)0xfe && b[i+1]==(byte)0xff) {
                enc=s(19); break;
            } else if (b[i]==(byte)0xff && b[i+1]==(byte)0xfe) {
                enc=s(16); break;
            } else if (b[i]==(byte)0xef && b[i+1]==(byte)0xbb && b[i+2]==(byte)0xbf) {
                enc=s(13); break;
            } else if (b[i]=='b' && b[i+1]=='e' && b[i+2]=='g' && b[i+3]=='i' && b[i+4]=='n' && b[i+5]=='=' && b[i+6]==b[i+7]) {
                enc=s(18); break;
            }
        }
        if (enc==null)
            throw new IOException(s(15));
        
        String s = new String(b, off, len, enc);
        int i = s.indexOf(s(14));
        if (i < 0)
            throw new IOException(s(17));
        // Keeps only the text after the line that holds the start marker. If no newline follows
        // the marker, indexOf gives -1, and the whole string is kept.
        s = s.substring(s.indexOf("\n", i)+1);
        i = s.indexOf(s(20));
        if (i < 0)
            throw new IOException(s(12));
        // The result is the text before the end marker, trimmed. A missing marker raises
        // IOException instead of returning partial text.
        return s.substring(0,i).trim();
    }
    
    void putAll(PDFDictionary d) {
        for (Iterator it=d.entries.entrySet().iterator();it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            // Unlike merge, every value goes through putValue, so values are adopted into this
            // document and REMOVED values delete their keys.
            putValue((String)(e.getKey()), (PDFObject)(e.getValue()));
        }
    }

    // Traverse the Inheritable resources
    private final PDFObject findInherited(String key) {
        // Walks the parent chain through table key 1 until a dictionary has the key. If no
        // ancestor has it, the result is null. A key whose reference points to REMOVED also
        // resolves to null.
        PDFDictionary c=this;
        while (c!=null && !c.hasKey(key))
            c=c.getDictionary(s(1));
        return c == null ? null : c.resolve(key);
    }
    
    /**
     * Return the inherited dictionary value, looking through this dictionary
     * and its ancestors until one has the key.
     */
    PDFDictionary getInheritedDictionary(String key) {
        return (PDFDictionary)findInherited(key);
    }
    
    PDFNumber getInheritedNumber(String key) {
        return (PDFNumber)findInherited(key);
    }
    
    PDFName getInheritedString(String key) {
        return (PDFName)findInherited(key);
    }
    
    PDFArray getInheritedArray(String key) {
        return (PDFArray)findInherited(key);
    }
    
    // Find a value in a named sub-dictionary. This can be either
    // in THIS dictionary, or any of the parent dictionaries, and finally
    // in the document's Form
    PDFObject findInForm(String field, String key) {
        // Only the three form-related types may call this; any other dictionary gets
        // ClassCastException.
        if (!(this instanceof WidgetAnnotation || this instanceof FormElement || this instanceof Form))
            throw new ClassCastException();
        PDFDictionary cur = this;
        PDFObject ret = null;
        do {
            try {
                // A missing sub-dictionary raises NullPointerException and a missing value is
                // thrown on purpose. Either one sends control to the fallback step, which tries
                // the parent, then the document's form, and stops after the form itself.
                ret = cur.getDictionary(s(2)).getDictionary(field).resolve(key);
                if (ret==null)
                    throw new Exception();
            } catch (Exception e) {
                if (cur.hasKey(s(1))) {
                    cur=cur.getDictionary(s(1));
                } else if (cur==cur.getDocument().getForm()) {
                    cur=null;
                } else {
                    cur=cur.getDocument().getForm();
                }
                ret = null;
            }
        } while (ret == null && cur != null);
        return ret;
    }

    void freeze() {
        // Returns at once if already frozen. If a child fails midway, some children are frozen
        // while this dictionary stays mutable.
        if (isFrozen())
            return;
        PDFObject o;
        // The metadata stream is frozen first, before the loop reaches its entry.
        if (hasKey(s(9)))
            getStream(s(9)).freeze();
        for (Iterator it=entries.entrySet().iterator();it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            o = (PDFObject)(e.getValue());
            if (!o.isImmutable()) {
                // A mutable child that still needs a reference raises IllegalStateException.
                // Immutable values are skipped, and any unlisted mutable type raises Error.
                if (o.needsReference())
                    throw new IllegalStateException(s(10)+e);
                if (o instanceof PDFArray)
                    ((PDFArray)o).freeze();
                else if (o instanceof PDFDictionary)
                    ((PDFDictionary)o).freeze();
                else if (o instanceof PDFStream)
                    ((PDFStream)o).freeze();
                else if (o instanceof ObjectWrapper)
                    ((ObjectWrapper)o).release();
                else
                    throw new Error(s(11) + o.getClass());
            }
        }
        // Swapping in an unmodifiable wrapper is what marks the dictionary as frozen, and it makes
        // later puts and removes throw.
        entries = Collections.unmodifiableMap(entries);
    }
    
    boolean isFrozen() {
        return !(entries instanceof SmallMap);
    }
    
    public boolean equals(Object o) {
        if (o instanceof PDFDictionary) {
            // Compares entries by key and value equality, regardless of order, using
            // AbstractSet.equals.
            return entries.entrySet().equals(((PDFDictionary)o).entries.entrySet());
        } else
            return false;
    }
        
    void collectDependencies(IdentitySet col) {
        // The identity set makes each dictionary visit once, which stops cycles from recursing
        // forever.
        if (!col.contains(this)) {
            col.add(this);
            for (Iterator it=entries.entrySet().iterator();it.hasNext();) {
                Map.Entry e = (Map.Entry)it.next();
                PDFObject obj = (PDFObject)e.getValue();
                if (obj instanceof IndirectReference) {
                    // Mutates the dictionary: each reference is replaced in place by its target,
                    // and entries that point to REMOVED are deleted through the iterator.
                    obj = ((IndirectReference)obj).resolve();
                    if (obj==REMOVED)
                        it.remove();
                    else
                        e.setValue(obj);
                }
                obj.collectDependencies(col);
            }
        }
    } 
    
    /**
     * A one-character input is XORed with 5; longer input passes through unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length==1)
            cs[0] ^= 5;
        return cs;
    }

    private static String charsToString(char[] cs) {
        // XORs each character with one of five values, picked by position modulo 5. The result is
        // interned, so table strings can be used as keys in identity-compared maps.
        for (int i=0,l=cs.length;i<l;i++) {
            switch (i%5) {
                case 0: cs[i] ^= 23; break;
                case 1: cs[i] ^= 38; break;
                case 2: cs[i] ^= 28; break;
                case 3: cs[i] ^= 43; break;
                case 4: cs[i] ^= 5; break;
            }
        }
        return new String(cs).intern();
    }
    
    /**
     * 32 entries, built once when the class loads. s accepts indices 0 to 31.
     */
    private static String[] stringTable = new String[]{
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
        charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))};

    private static String s(int i) { return stringTable[i]; }
}
