package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.galteza.util.IdentitySet;

/**
 * This class represents an in-memory copy of an FDF or XFDF file.
 */

public final class FDF 
{
    final PDFDictionary root;
    private boolean ignoreErrors;
	
    /**
	 * Read an FDF file from the InputStream. Input starting with "&lt;?" is parsed as XFDF.
     */
    public FDF(InputStream in) throws IOException {
        PushbackInputStream pin = new PushbackInputStream(in, 2);
        int a = pin.read();
        int b = pin.read();
        pin.unread(b);
        pin.unread(a);
        if (a=='<' && b=='?') {
            root = new XfdfParser().parse(pin);
        }
        else {
            PDFReader pr = new PDFReader(new PushbackSource(pin), null, strings[3], false);
            root = pr.getTrailer().getDictionary(strings[2]).getDictionary(strings[1]);
            IdentitySet set = new IdentitySet();
            root.collectDependencies(set);
            pr.close();
        }
    }
    
    PDFDictionary getRoot() {
		return root;
	}
	
    /**
     * Return the name of an associated document
     */
    public String getFile() {
        PDFString f = null;
        try {
            f = root.getIndirect("");
        }
        catch (ClassCastException e) {
            try {
                f = (root.getDictionary("")).getIndirect("");
            }
            catch (Exception e2) {
            }
        }
        return (f==null) ? null : f.getText(TextEncoding.FILENAME);
    }

    /**
     * Return the file identifier as a hex string, or null if it can't be read
     * @param permanent If true, return the first ID; otherwise the second
     */
    public String getDocumentID(boolean permanent) {
        try {
            String tmp = "";
            byte[] md5hash = root.getArray(strings[0]).getString(permanent ? 0 : 1).getBytes();
            for (int i = 0; i<md5hash.length; i++) {
                if ((md5hash[i] & 0xff)<16) {
                    tmp += '0' + Integer.toHexString(md5hash[i] & 0xff);
                }
                else {
                    tmp += Integer.toHexString(md5hash[i] & 0xff);
                }
            }
            return tmp;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
	 * Set whether errors should be ignored.
	 */
    public void setIgnoreErrors(boolean ignore) {
		this.ignoreErrors = ignore;
	}
	
	boolean isIgnoreErrors() {
		return ignoreErrors;
	}

    private static char[] xorChars(String s) {
        char[] origc = s.toCharArray();
        if (origc.length==1) origc[0] ^= 0x63;
        return origc;
    }

    private static String xorString(char[] origc) {
        for (int i = 0, l = origc.length; i<l; i++) {
            origc[i] ^= (char)(i%5==0 ? 0x50 : i%5==1 ? 0x6a : (i%5==2) ? 0x4f : (i%5==3) ? 0x4e : 0x63);
        }
        return new String(origc).intern();
    }
    
    private static String strings[] = { 
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
    };
}
