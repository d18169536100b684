/*
 * Wraps another PDFObject and delegates children, dependencies, writing, equality and text form to
 * it. The wrapped object can be replaced until release is called. Release freezes a wrapped
 * dictionary or array, or finishes a wrapped stream, and then blocks further setWrapped calls.
 * Copy and duplicate carry the wrapped object along, so each result gets its own copy of the
 * contents.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import org.galteza.util.IdentityMap;
import org.galteza.util.IdentitySet;

/**
 * Wraps another PDFObject.
 */
class ObjectWrapper extends PDFObject {
    /**
     * May be null until setWrapped is called. Writing while it is null throws a
     * NullPointerException carrying this object's text.
     */
    private PDFObject wrapped;
    private boolean released;

    /**
     * Throws IllegalStateException once the wrapper has been released.
     */
    void setWrapped(PDFObject obj) {
        if (isReleased())
            throw new IllegalStateException(strings[0]);
        wrapped = obj;
    }
    PDFObject getWrapped() {
        return wrapped;
    }
    /**
     * If the identity map already maps this wrapper to itself, it is returned as is and the
     * wrapped object is not copied. Otherwise the wrapped object is copied through the same map,
     * so shared objects are copied consistently.
     */
    PDFObject copy(IdentityMap map) {
        ObjectWrapper ret = (ObjectWrapper)map.get(this);
        if (ret==this) return ret;

        ret = (ObjectWrapper)super.copy(map);
        if (ret!=this && wrapped != null)
            ret.wrapped = wrapped.copy(map);
        return ret;
    }
    /**
     * The wrapped object is duplicated only when the superclass produced a new instance.
     */
    PDFObject duplicate() {
        ObjectWrapper ret = (ObjectWrapper)super.duplicate();
        if (ret!=this && wrapped != null)
            ret.wrapped = wrapped.duplicate();
        return ret;
    }
    /**
     * Returns the wrapped object's children, or null when nothing is wrapped.
     */
    Collection getChildren() {
        return wrapped==null ? null : wrapped.getChildren();
    }
    void writeTo(CrossReferenceTable xrt, OutputStream out, EncryptionHandler encrypt) throws IOException {
        if (wrapped == null)
            throw new NullPointerException(toString());
        wrapped.writeTo(xrt, out, encrypt);
    }
    public String toString() {
        String out = super.toString();
        if (isReleased())
            out += "";
        // The wrapped object's text is appended, or message 1 when nothing is wrapped.
        return out + "" + (wrapped == null ? strings[1] : wrapped.toString())+"";
    }

    /**
     * Return true if this object has been released, see {@link #release}
     */
    final boolean isReleased() {
        return released;
    }

    /**
     * Indicate that this object is "finished". This should be used with care
     * as no further changes to this object will be allowed.
     */
    void release() {
        // Calling release again does nothing. A wrapped object that is not a dictionary, array or
        // stream is left unchanged, and only the flag is set.
        if (isReleased()) return;
        if (wrapped instanceof PDFDictionary) {
            ((PDFDictionary)wrapped).freeze();
        }
        else if (wrapped instanceof PDFArray) {
            ((PDFArray)wrapped).freeze();
        }
        else if (wrapped instanceof PDFStream) {
            ((PDFStream)wrapped).finish();
        }
        released = true;
    }

    /**
     * Two wrappers are equal when their wrapped objects are equal, whatever the wrappers' own
     * state.
     */
    public boolean equals(Object other) {
        if (other instanceof ObjectWrapper)
            return wrapped.equals(((ObjectWrapper)other).wrapped);
        else
            return false;
    }

    /**
     * Only the wrapped object's dependencies are collected, and none are collected when nothing is
     * wrapped.
     */
    void collectDependencies(IdentitySet s) {
        if (wrapped != null)
            wrapped.collectDependencies(s);
    }

    // ----- Below here is just the stuff to hide strings.

    private static String[] strings;
    static {
        // Message table: index 0 is the text for setWrapped after release, and index 1 is the
        // toString placeholder for an empty wrapper.
        strings = new String[] {
            decryptString(decryptChars("")),
            decryptString(decryptChars(""))
        };
    }

    private static char[] decryptChars(String in) {
        char[] ret = in.toCharArray();
        if (ret.length==1) ret[0] ^= 73;
        return ret;
    }

    private static String decryptString(char[] ret) {
        for (int pos=0,len=ret.length;pos<len;pos++) {
            ret[pos] ^= new int[] {117,42,66,71,73}[pos%5];
        }
        return new String(ret).intern();
    }
}
