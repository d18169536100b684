package org.galteza.pdf2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class handles the creation and verification of PDF
 * digital signatures. 
 */

public abstract class SignatureHandler {

    private PDFDictionary root;



    /* Methods that read and write values in the root dictionary by key path. */

    /**
     * Return true if this SignatureHandler contains a value at the given key path.
     */
        protected boolean containsKey(String key) {
            return findValue(key) != null;
        }
    
    /**
     * Return the String value at the given key path as bytes.
     */
        protected final byte[] getStringValue(String key) {
            PDFObject value = findValue(key);
            return (value==null) ? null : ((PDFString)value).copyBytes();
        }
   
    /**
     * Return the String value at the given key path as text.
     */
        protected final String getTextStringValue(String key) {
            PDFObject value = findValue(key);
            return (value==null) ? null : ((PDFString)value).getText(TextEncoding.TEXT);
        }
    
    /**
     * Return the Name value at the given key path.
     */
        protected final String getNameValue(String key) {
            PDFObject value = findValue(key);
            return (value==null) ? null : ((PDFName)value).getName();
        }
    
    /**
     * Return the number value at the given key path, or NaN if it is missing.
     */
        protected final float getNumericValue(String key) {
            PDFObject value = findValue(key);
             return (value==null) ? Float.NaN : ((PDFNumber)value).floatValue();
        }
    
    /**
     * Return the boolean value at the given key path, or false if it is missing.
     */
        protected final boolean getBooleanValue(String key) {
            PDFObject value = findValue(key);
            return (value==null) ? false : ((PDFBoolean)value).isTrue();
        }
    
    /**
     * Return the size of the array at the given key path, or -1 if it is missing.
     */
        protected final int getArrayValueSize(String key) {
            PDFArray array = (PDFArray)findValue(key);
            return (array == null) ? -1 : array.size();
        }


    /**
     * Return the set of keys in the dictionary at the given key path,
     * or null if it is missing.
     */
        protected final Set getDictionaryValueKeys(String key) {
            PDFDictionary dict = (PDFDictionary)findValue(key);
            return (dict == null) ? null : dict.keys();
        }
    
    /**
     * Set the String value at the given key path as hex-encoded bytes.
     * A null value removes the entry.
     */
        protected final void putStringValue(String key, byte[] value) {
            PDFString str = null;
            if(value != null) {
                str = new PDFString(value);
                str.setHexMode(true);
            }
            storeValue(key, str);
        }
   
    /**
     * Set the String value at the given key path as text.
     * A null value removes the entry.
     */
        protected final void putTextStringValue(String key, String value) {
            storeValue(key, value == null ? null : new PDFString(value, TextEncoding.TEXT));
        }
    
    /**
     * Set the number value at the given key path. Whole numbers are stored
     * as integers; NaN removes the entry.
     */
        protected final void putNumericValue(String key, float value) {
            storeValue(key, Float.isNaN(value) ? null : ((int)value == value) ? new PDFNumber((int)value) : new PDFNumber(value));
        }
    
    /**
     * Set the Name value at the given key path.
     * A null value removes the entry.
     */
        protected final void putNameValue(String key, String value) {
            storeValue(key, value == null ? null : new PDFName(value));
        }
    
    /**
     * Set the boolean value at the given key path.
     */
        protected final void putBooleanValue(String key, boolean value) {
            storeValue(key, value ? PDFBoolean.TRUE : PDFBoolean.FALSE);
        }
    
    /**
     * Put an empty Array at the given key.
     */
        protected final void putArrayValue(String key) {
            storeValue(key, new PDFArray(4));
        }
    
    /**
     * Put an empty Dictionary at the given key.
     */
        protected final void putDictionaryValue(String key) {
            storeValue(key, new PDFDictionary());
        }
    
    /**
     * Return a boolean indicating if this signature is to be represented
     * by a PDFObject rather than a byte array. Returns false by default.
     */
        protected boolean isPDFObjectSignature() {
            return false;
        }
    
    /**
     * Return the PDFObject at the given key path, walking arrays by index
     * and dictionaries by name.
     */
        private PDFObject findValue(String key) {
            if (key == null || key.length() == 0)
                throw new IllegalArgumentException(strings[3]);
            PDFObject parent = root;
            StringTokenizer st = new StringTokenizer(key, "");
            try {
                    while (st.hasMoreTokens()) {
                        String name = st.nextToken();
                        if (parent instanceof PDFArray)
                            parent = ((PDFArray)parent).get(Integer.parseInt(name));
                        else
                            parent = ((PDFDictionary)parent).resolve(name);
                    }
            } catch (ClassCastException e0) {
                throw new IllegalArgumentException(strings[1] + key + "");
            } catch (NumberFormatException e1) {
                throw new IllegalArgumentException(strings[2] + key + "");
            }
            return parent;
        }

    /**
     * Save the value at the location specified by the key path. A null value
     * removes a dictionary entry or sets an array element to the null object;
     * an index equal to the array size appends.
     */
        private void storeValue(String key, PDFObject value) {
            if (key == null || key.length() == 0)
                throw new IllegalArgumentException(strings[3]);
            String subkey = key.substring(key.lastIndexOf("")+1);
            String parentkey = key.substring(0, key.lastIndexOf("")+1);
            PDFObject parent = parentkey.length() == 0 ? root : findValue(parentkey);
            try {
                if (parent == null)
                    throw new IllegalArgumentException(strings[4] + key + "");
                if (parent instanceof PDFArray) {
                    PDFArray array = (PDFArray)parent;
                    int index = Integer.parseInt(subkey);
                    if (index > array.size())
                        throw new ArrayIndexOutOfBoundsException(array.size());
                    if (index == array.size())
                        array.add(value);
                    else if (value == null)
                        array.set(index, PDFObject.NULL);
                    else
                        array.set(index, value);
                } else {
                    if (value == null)
                        ((PDFDictionary)parent).removeEntry(subkey);
                    else
                        ((PDFDictionary)parent).putValue(subkey, value);
                }
            } catch (ClassCastException e0) {
                throw new IllegalArgumentException(strings[1] + key + "");
            } catch (NumberFormatException e1) {
                throw new IllegalArgumentException(strings[2] + key + "");
            }
        }

    void setSignatureDictionary(PDFDictionary root) {
        this.root = root;
    }    




    /* Signature-object methods. Most of these are about convenient access to
     * common fields found in Signature objects.
     */

    final String getReason() {
        PDFString r = root.getIndirect(strings[5]);
        return r != null ? r.getText(TextEncoding.TEXT) : null;
    }

    final String getLocation() {
        PDFString l = root.getIndirect(strings[6]);
        return l != null ? l.getText(TextEncoding.TEXT) : null;
    }

    final String getContactInfo() {
        PDFString c = root.getIndirect(strings[0]);
        return c != null ? c.getText(TextEncoding.TEXT) : null;
    }

    Calendar getSignatureDate() {
        PDFString d = root.getIndirect("");
        return d != null ? PDFString.parseDate(d.getText(TextEncoding.DATE)) : null;
    }

    final void setReason(String r) {
        if (r == null) {
            root.removeEntry(strings[5]);
        }
        else {
            root.putValue(strings[5], new PDFString(r, TextEncoding.TEXT));
        }
    }

    final void setLocation(String l) {
        if (l == null) {
            root.removeEntry(strings[6]);
        }
        else {
            root.putValue(strings[6], new PDFString(l, TextEncoding.TEXT));
        }
    }

    final void setContactInfo(String c) {
        if (c == null) {
            root.removeEntry(strings[0]);
        }
        else {
            root.putValue(strings[0], new PDFString(c, TextEncoding.TEXT));
        }
    }

    // The name of the person or authority signing
    final String getName() {
        PDFString n = root.getIndirect("Name");
        return n != null ? n.getText(TextEncoding.TEXT) : null;
    }

    final void setName(String n) {
        if (n == null) {
            root.removeEntry("Name");
        }
        else {
            root.putValue("Name", new PDFString(n, TextEncoding.TEXT));
        }
    }

    final void setSignatureDate(Calendar d) {
        root.putValue("", new PDFString(d));
    }

    // Reserves a placeholder sized from a trial signature of empty input.
    public Map getVariables() throws GeneralSecurityException {
        Map map = new HashMap();
        try {
            byte[] temp = sign(new ByteArrayInputStream(new byte[0]));
            for (int i=0;i<temp.length;i++) {
                temp[0]=32;
            }
            byte[] contents = new byte[2+(temp.length)*2];
            map.put(strings[7], contents);
        } catch (IOException e) {
            throw new Error(strings[8]+e);        }
        return map;                
    }
    
    public byte[] getVariable(String name) throws GeneralSecurityException {
        return null;
    }

    /* Signature-handling methods */

    public abstract String getFilter();

    /**
     * Return a byte array containing a signature for the given 
     * (potentially very large) stream of bytes using the current
     * settings.
     */
    public abstract byte[] sign(InputStream in) throws GeneralSecurityException, IOException;

    /**
     * True if this Signature handler can verify the signature
     * using the given data, false otherwise.
     */
    public abstract boolean verify(InputStream in) throws GeneralSecurityException, IOException;

    /**
     * Prepare for signing by adding the default setup data.
     */
    protected void prepareToSign(KeyStore ks, String alias, char[] password) throws GeneralSecurityException {
        putNameValue(strings[14], getFilter());
        putDictionaryValue(strings[17]);
        putDictionaryValue(strings[13]);
        putNameValue(strings[20], strings[18]+PDF.VERSION);
        try { putNumericValue(strings[12], Float.parseFloat(PDF.VERSION)); } catch (Throwable e) {}
        try { putTextStringValue(strings[9], System.getProperty(strings[15])+""+System.getProperty(strings[21])+strings[11]+System.getProperty(strings[16])+""+System.getProperty(strings[19])+""+System.getProperty(strings[10])); } catch (Throwable e) {}
    }

    /**
     * Return an array of Layer names which have appearance streams generable from this
     * Signature object.
     *
     * @see #getLayerAppearance
     */
    public abstract String[] getLayerNames();

    /**
     * Return an appearance for the given layer (which must be one of the Strings
     * returned from {@link #getLayerNames}) using the given style.
     */
    public abstract PDFCanvas getLayerAppearance(String layer, PDFStyle style);


    private static String[] strings = new String[] {
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
        decodeChars(toXorChars("")),
    };

    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length==1)
            chars[0] ^= 0x1f;
        return chars;
    }

    // XORs each char with a repeating five-value key.
    private static String decodeChars(char[] chars) {
        for (int i=0, len; i<(len=chars.length); i++)
            chars[i] = (char)(chars[i] ^ ((i%5) == 0 ? 0x6d : ((i%5) == 1 ? 0x61 : ((i%5) == 2 ? 0x7c : ((i%5) == 3 ? 0x71 : 0x1f)))));
        return new String(chars).intern();
    }
}
