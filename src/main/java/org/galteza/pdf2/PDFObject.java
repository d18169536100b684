package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.galteza.util.IdentityMap;
import org.galteza.util.IdentitySet;

/**
 * Abstract superclass of all PDF Objects.
 */
abstract class PDFObject implements Cloneable {

    private PDF dad;
    private boolean encryptable;

    static final PDFObject NULL = new NullObject() ;
    // Put as a value, removes the key; returned when a reference points at nothing
    static final PDFObject REMOVED = NULL;
    // A placeholder value for maps
    static final Object MARKER = new Object();

    /**
     * Construct a new PDFObject
     */
    protected PDFObject() {
    }

    final PDF getDocument() {
        return dad;
    }

    final void setDocument(PDF pdf) {
        if (isPrimitive())
            return;
        if (pdf==null)
            throw new Error(errorMessage);
        dad = pdf;
        Iterator i = iterator();
        if (i!=null) {
            while(i.hasNext()) {
                PDFObject o = (PDFObject)i.next();
                if (o instanceof IndirectReference)
                    o = ((IndirectReference)o).getObject();
                if ((o.getDocument()!=pdf))
                    o.setDocument(pdf);
            }
        }
    }

    // Writes out the element.
    abstract void writeTo(CrossReferenceTable xref, OutputStream out, EncryptionHandler decrypt) throws IOException;

    // Recomputes whether this object is encryptable
    final void updateEncryptable() {
        encryptable = this!=PDFConstants.TRUE && this!=PDFConstants.FALSE && this!=NULL && !(this instanceof PDFNumber) && !(this instanceof PDFName);
    }

    // The same as updateEncryptable(): marks the object as indirect
    void initialize() { updateEncryptable(); }

    // True if the object is encryptable
    final boolean isEncryptable() {
        return encryptable;
    }

    // The same as isEncryptable(): true if the object is written as a reference
    final boolean needsReference() { return encryptable; }
    final boolean isIndirect() { return encryptable; }

    // The flags carried over by CrossReferenceTable.replaceObject: bit 0 is the indirect flag
    final int getFlags() { return encryptable ? 1 : 0; }
    final void setFlags(int flags) { encryptable = (flags & 1) != 0; }

    // True if the object is "primitive" - it is shared rather than copied.
    final boolean isPrimitive() {
        return this==NULL || this instanceof PDFNumber || this instanceof PDFString || this instanceof PDFName || this instanceof PDFBoolean || this instanceof RawData
                  || (this instanceof PDFStream && ((PDFStream)this).isFinished())
                  || (this instanceof PDFDictionary && ((PDFDictionary)this).isFrozen())
                  || (this instanceof PDFArray && ((PDFArray)this).isFrozen())
                  || (this instanceof ObjectWrapper && ((ObjectWrapper)this).isReleased());
    }

    // True if this object is a stream, object wrapper, dictionary or array
    final boolean isEncryptedType() {
        return (this instanceof PDFStream || this instanceof ObjectWrapper || this instanceof PDFDictionary || this instanceof PDFArray);
    }

    final boolean isReference() { return isEncryptedType(); }
    final boolean isImmutable() { return isPrimitive(); }

    /**
     * Return a copy of this object. Primitive objects are returned as they are.
     *
     * @param map A map from PDFObject values to PDFObject values, showing
     * which ones have have been copied so far. Newly created objects
     * should be added to this map before recursing into their children.
     */
    PDFObject copy(IdentityMap map) {
        if (isPrimitive())
            return this;
        PDFObject n = (PDFObject)map.get(this);
        if (n==null) {
            n = duplicate();
            map.put(this, n);
            PDF newdoc = (PDF)map.get(dad);
            if (newdoc!=null)
                n.dad = newdoc;
        }
        return n;
    }

    /**
     * Return a simple shallow copy of the element, or the element itself if it
     * is primitive. Does not call copy() or duplicate() on any child elements.
     */
    PDFObject duplicate() {
        if (isPrimitive())
            return  this ;
        try {
            return (PDFObject)super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    // Called by markReachable before it iterates through its children
    void onTraverse() {    
    }

    // Called by CrossReferenceTable.markReachable before the document is written
    void prepare() {
        onTraverse();
    }

    // Called by PDF.render on each object after the document has been written
    void unmark() {
    }

    // Hook for subclasses; does nothing by default
    void onAttach() {
    }

    // Hook for subclasses; does nothing by default
    void onDetach() {
    }

    // Hook for subclasses; does nothing by default
    void collectDependencies(IdentitySet all) {
    }

    /**
     * Recursively mark all reachable objects from this one. Objects
     * add themselves to "set" and call <code>markReachable</code> on
     * each of their children.
     */
    final void markReachable(Set set, int percent) {
        if (isPrimitive() || set.contains(this))
            return;
        set.add(this);
        onTraverse();
        Collection c = getChildren();
        if (c!=null) {
            Iterator i = new ArrayList(c).iterator();
            while(i.hasNext()) {
                PDFObject n = (PDFObject)i.next();
                if (n instanceof IndirectReference)
                    n = ((IndirectReference)n).getObject();
                n.markReachable(set, percent+2);
            }
        }
    }

    final void traverse(Set set, int percent) { markReachable(set, percent); }

    // Return a collection of this object's children, or null.
    Collection getChildren() {
        return null;
    }

    Iterator childIterator() {
        Collection c = getChildren();
        return (c==null) ? null : c.iterator();
    }

    // Return an iterator over the children; by default the same as childIterator()
    Iterator iterator() {
        return childIterator();
    }

    /**
     * Converts an array of bytes to a `String' object where each character is in the range 0-255.
     */
    static final String bytesToString(byte[] bytes, int ofs, int len) {
        char[] ch = new char[len];
        for (int i=0;i<len;i++)
            ch[i] = (char)(bytes[i+ofs]&0xFF);
        return new String(ch); 
    }

    static final String bytesToString(byte[] bytes) {
        return bytesToString(bytes, 0, bytes.length);
    }

    static final String readName(byte[] bytes, int ofs, int len) { return bytesToString(bytes, ofs, len); }

    /**
     * Converts a string with all characters 0-255 in it to the bytes 
     * those string values each represent.
     */
    static final byte[] stringToBytes(String s) {
        final int len = s.length();
        byte[] bytes = new byte[len];
        for(int i=0; i<len; i++) {
            char c = s.charAt(i);
            if (c>0xFF)
                c = '?';
            bytes[i] = (byte)c;
        }
        return bytes;
    }

    static final byte[] encode(String s) { return stringToBytes(s); }
    static final byte[] toBytes(String s) { return stringToBytes(s); }

    static void writeString(String s, OutputStream out) throws IOException {
        final int len = s.length();
        for (int i=0; i<len; i++) {
            char c = s.charAt(i);
            if (c>0xFF)
                c = '?';
            out.write((int)c);
        }
    }

    static void writeRaw(String s, OutputStream out) throws IOException { writeString(s, out); }

    String simpleName() {
        String s = super.toString();
        return s.substring(s.lastIndexOf("")+1);
    }

    final String describe() { return simpleName(); }

    public String toString() {
        String s = super.toString();
        return s.substring(s.lastIndexOf("")+1);
    }

    static final void copyStream(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int c;
        while((c=in.read(buffer))!= -1)
            out.write(buffer, 0, c);
    }

    static final void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException { copyStream(in, out, buffer); }

    static final byte[] HEX_DIGITS = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private static char[] decryptChars(String in) {
        char[] c = in.toCharArray();
        if (c.length == 1)
            c[0] = (char)((int)c[0] ^ (int)69);
        return c;
    }

    private static final String decryptString(char[] c) {
        for (int i=0,l=c.length; i<l; i++) {
            switch (i % 5) {
                case 0: c[i]=(char)(c[i] ^ 105);
                        break;
                case 1: c[i]=(char)(c[i] ^ 57);
                        break;
                case 2: c[i]=(char)(c[i] ^ 26);
                        break;
                case 3: c[i]=(char)(c[i] ^ 112);
                        break;
                default: c[i]=(char)(c[i] ^ 69);
                         break;
            }
        }
        return new String(c).intern();
    }
    
    private static String errorMessage = decryptString(decryptChars("") );
    
    // The PDF null object
    private static final class NullObject extends PDFObject {
        
        static final private byte[] NULL_BYTES = stringToBytes(decryptString(decryptChars("") ));

        void writeTo(CrossReferenceTable xref,  OutputStream out,  EncryptionHandler decrypt) throws IOException {
            out.write(NULL_BYTES);
        }

        public String toString() {
            return label;
        }

        private static char[] decryptChars(String in) {
            char[] c = in.toCharArray();
            if (c.length == 1)
                c[0] = (char)((int)c[0] ^ (int)123);
            return c;
        }

        private static final String decryptString(char[] c) {
            for (int i=0,l=c.length; i<l; i++) {
                switch (i % 5) {
                    case 0: c[i]=(char)(c[i] ^ 86);
                            break;
                    case 1: c[i]=(char)(c[i] ^ 119);
                            break;
                    case 2: c[i]=(char)(c[i] ^ 94);
                            break;
                    case 3: c[i]=(char)(c[i] ^ 67);
                            break;
                    default: c[i]=(char)(c[i] ^ 123);
                             break;
                }
            }
            return new String(c).intern();
        }
                
        private static final String label = decryptString(decryptChars(""));
    }

}
