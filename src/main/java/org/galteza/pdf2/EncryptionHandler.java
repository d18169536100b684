package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.StringTokenizer;

import org.galteza.util.IdentityMap;

/**
 * Base class for the handlers that encrypt and decrypt documents. Subclasses
 * implement the specific filter they support.
 * <p>
 * A handler can only be associated with one owner at a time. Parameters used by
 * the handler are kept in a dictionary, which subclasses read and write by path
 * with the protected get and put methods.
 */
public abstract class EncryptionHandler implements Cloneable {
	
    private byte[] fileId;
    private PDFDictionary root;
    private Object owner;
	
    /**
     * Return the name of the filter supported by this handler.
     */
    public abstract String getFilterName();

    /**
     * Return the subfilter supported by this handler.
     */
    public abstract String getSubFilterName();

    /**
     * Return a stream which will encrypt the data written to it.
     */
    public abstract OutputStream getEncryptionStream(OutputStream os);

    /**
     * Return a stream which will decrypt the data written to it.
     */
    public abstract OutputStream getDecryptionStream(OutputStream os);

    /**
     * Prepare the EncryptionHandler before encrypting.
     */
    public abstract void prepareToEncrypt() throws IOException;

    /**
     * Prepare the EncryptionHandler before decrypting.
     */
    public abstract void prepareToDecrypt() throws IOException;

    public abstract void finishedEncrypt();
    public abstract void finishedDecrypt();
    
    /**
     * Set the current object number and generation for this encryption stream.
     */
    public abstract void setObject(int number, int generation);
    
    public abstract boolean isRequired();

    /**
     * Set the file identifier
     */
    public final void setFileId(byte[] id) {
        this.fileId = id;
    }
    
    /**
     * Return the file identifier
     */
    protected final byte[] getFileId() {
        return fileId;
    }

	/** 
	 * Create an empty EncryptionHandler. Only subclasses can use it.
	 */
    protected EncryptionHandler() {
        root = new PDFDictionary();
        root.initialize();
    }

    final PDFDictionary getRoot() {
        return root;
    }

    final void setOwner(Object owner) {
        if (this.owner == null || owner == null || this.owner == owner) {
            this.owner = owner;
        }
        else {
            throw new IllegalStateException(strings[0]);
        }
    }

	/**
	 * Clone this handler. The returned handler has no owner.
	 */
    public Object clone() {
        EncryptionHandler newhandler = null;
        try {
            newhandler =  (EncryptionHandler)super.clone();
        }
        catch (CloneNotSupportedException e) {
        }
        newhandler.owner = null;
        newhandler.root = (PDFDictionary)root.copy(new IdentityMap());
        return newhandler;
    }

	/**
	 * Returns true if the supplied key is present in the data associated with this
	 * handler.
	 */
    protected boolean containsKey(String name) {
        return getObject(name)!=null;
    }

	/**
	 * Get a bytestring within the data supplied with the handler.
	 * @param name A hierarchy of path elements
	 * @return the {@link PDFString#getBytes bytes} contained in the supplied {@link PDFString}
	 */
    protected final byte[] getStringValue(String name) {
        PDFObject o = getObject(name);
        return (o==null) ? null : ((PDFString)o).getBytes();
    }

	/**
	 * Get a string within the data supplied with the handler.
	 * @param name A hierarchy of path elements
	 * @return the text contained in the supplied {@link PDFString}
	 */
    protected final String getTextStringValue(String name) {
        PDFObject o = getObject(name);
        return (o==null) ? null : ((PDFString)o).getText(TextEncoding.TEXT);
    }
 
	/**
	 * Get a name within the data supplied with the handler.
	 * @param name A hierarchy of path elements
	 * @return the name of the supplied {@link PDFName}
	 */
    protected final String getNameValue(String name) {
        PDFObject o = getObject(name);
        return (o==null) ? null : ((PDFName)o).getName();
    }
 
	/**
	 * Get a numeric within the data supplied with the handler.
	 * @param name A hierarchy of path elements
	 * @return the value of the supplied {@link PDFNumber}, or {@link Float#NaN} if key was not present
	 */
    protected final float getNumericValue(String name) {
        PDFObject o = getObject(name);
        return (o==null) ? Float.NaN : ((PDFNumber)o).floatValue();
    }
 
	/**
	 * Get a boolean within the data supplied with the handler.
	 * @param name A hierarchy of path elements
	 * @return the value of the supplied {@link PDFBoolean}, or <tt>false</tt> if the key was not present
	 */
    protected final boolean getBooleanValue(String name) {
        PDFObject o = getObject(name);
        return (o==null) ? false : ((PDFBoolean)o).isTrue();
    }
 
	/**
	 * Return the size of the array associated with the supplied key, or -1 if it is not present.
	 * @param name A hierarchy of path elements
	 */
    protected final int getArrayValueSize(String name) {
        PDFArray a = (PDFArray)getObject(name);
        return (a==null) ? -1 : a.size();
    }
 
	/**
	 * Return the names of all the entries in the dictionary associated with the supplied key.
	 * @param name A hierarchy of path elements
	 */
    protected final Set getDictionaryValueKeys(String name) {
        PDFDictionary a = (PDFDictionary)getObject(name);
        return (a==null) ? null : a.keys();
    }
 
	/**
	 * Write a byte string into the data returned by {@link #getRoot}.
	 * This will be written as a hex string.
	 * @param name A hierarchy of path elements
	 */
    protected final void putStringValue(String name, byte[] value) {
        PDFString p = null;
        if (value!=null) {
            p = new PDFString(value);
            p.setHex(true);
        }
        putObject(name, p);
    }
 
	/**
	 * Write a text string into the data returned by {@link #getRoot}.
	 * @param name A hierarchy of path elements
	 */
    protected final void putTextStringValue(String name, String value) {
        putObject(name, (value==null)?null:new PDFString(value, TextEncoding.TEXT));
    }

	/**
	 * Write a numeric value into the data returned by {@link #getRoot}.
	 * If the number has no decimal places, it will be encoded as an integer.
	 * A value of {@link Float#NaN} removes the entry.
	 * @param name A hierarchy of path elements
	 */
    protected final void putNumericValue(String name, float value) {
        PDFObject p = Float.isNaN(value) ? (PDFObject)null : (((int)value)==value) ? (PDFObject)new PDFNumber((int)value) : (PDFObject)new PDFNumber(value);
        putObject(name, p);
    }
 
    /**
	 * Write a name into the data returned by {@link #getRoot}.
	 * @param name A hierarchy of path elements
     */
    protected final void putNameValue(String name, String value) {
        PDFObject o = (value==null) ? null : new PDFName(value);
        putObject(name, o);
    }
 
	/**
	 * Write a boolean into the data returned by {@link #getRoot}.
	 * Note that {@link #getBooleanValue} treats a key that is not present
	 * as having a <tt>false</tt> value.
	 * @param name A hierarchy of path elements
	 */
    protected final void putBooleanValue(String name, boolean value) {
        putObject(name, value ? PDFBoolean.TRUE : PDFBoolean.FALSE);
    }
 
	/**
	 * Create a new empty array. Its elements are set with the other put
	 * methods, using a path that runs through this array.
	 * @param name A hierarchy of path elements
	 */
    protected final void putArrayValue(String name) {
        putObject(name, new PDFArray(4));
    }
 
	/**
	 * Create a new empty dictionary. Its entries are set with the other put
	 * methods, using a path that runs through this dictionary.
	 * @param name A hierarchy of path elements
	 */
    protected final void putDictionaryValue(String name) {
        putObject(name, new PDFDictionary());
    }
	
	/**
	 * Walk the path from the root and return the object at its end.
	 */
	private PDFObject getObject(String name) {
        if (name.length()==0 || name==null) {
            throw new IllegalArgumentException(strings[2]);
        }
        PDFObject parent = root;
        StringTokenizer st = new StringTokenizer(name, "");
        try {
            while (st.hasMoreTokens()) {
                String kidname = st.nextToken();
                if (parent instanceof PDFArray) {
                    PDFArray array = (PDFArray)parent;
                    int idx = Integer.parseInt(kidname);
                    parent = array.get(idx);
                }
                else {
                    PDFDictionary dict = (PDFDictionary)parent;
                    parent = dict.resolve(kidname);
                }
            }
            return parent;
        } 
        catch (ClassCastException e) {
            throw new IllegalArgumentException(new StringBuffer().append(strings[1]).append(name).append("").toString());
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(new StringBuffer().append(strings[3]).append(name).append("").toString());
        }
	}
	
	/**
	 * Store the value at the end of the path, or remove it if the value is null.
	 */
	private void putObject(String name, PDFObject value) {
        if (name.length()==0 || name==null) {
            throw new IllegalArgumentException(strings[2]);
        }
        String kidname = name.substring(name.lastIndexOf("")+1);
        String parentname = name.substring(0, name.lastIndexOf("")+1);
        PDFObject parent = (parentname.length()==0) ? (PDFObject)root : getObject(parentname);
        try {
            if (parent==null) {
                throw new IllegalArgumentException(new StringBuffer().append(strings[4]).append(name).append("").toString());
            }
            else if (parent instanceof PDFArray) {
                PDFArray array = (PDFArray)parent;
                int idx = Integer.parseInt(kidname);
                if (idx>array.size()) 
                    throw new ArrayIndexOutOfBoundsException(array.size());
                else if (idx==array.size())
                    array.add(value);
                else {
                    if (value==null) {
                        array.set(idx, PDFObject.NULL);
                    }
                    else {
                        array.set(idx, value);
                    }
                }
            }
            else {
                PDFDictionary dict = (PDFDictionary)parent;
                if (value==null) {
                    dict.removeEntry(kidname);
                }
                else {
                    dict.putValue(kidname, value);
                }
            }
            return;
        } 
        catch (ClassCastException e) {
            throw new IllegalArgumentException(new StringBuffer().append(strings[1]).append(name).append("").toString());
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(new StringBuffer().append(strings[3]).append(name).append("").toString());
        }
    }	

    private static char[] xorChars(String s) {
        char[] origc = s.toCharArray();
        if (origc.length==1) origc[0] ^= 0x34;
        return origc;
    }

    private static String xorString(char[] origc) {
        for (int i = 0, l = origc.length; i<l; i++) {
            origc[i] ^= (char)(i%5==0 ? 0x49 : i%5==1 ? 0x5d : (i%5==2) ? 0x37 : (i%5==3) ? 0x22 : 0x34);
        }
        return new String(origc).intern();
    }

    private static String strings[] = { 
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
    };    
}
