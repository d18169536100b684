package org.galteza.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A FilterOutputStream that counts the number of bytes written through it.
 */
public class CountingOutputStream extends FilterOutputStream {
    protected int pos;
    
    /** Create a new CountingOutputStream writing to the given stream */
    public CountingOutputStream(OutputStream out) {
        super(out);
        pos=0;
    }

    /**
     * Return the OutputStream to which bytes are written
     */
    public OutputStream getUnderlying() {
        return out;
    }
    
    /**
     * Write each character of the given String to the underlying OutputStream
     * as a single byte. Characters above 255 are written as a '?'.
     */
    public void write(String s) throws IOException {
        int l=s.length();
        for(int i=0;i<l;i++) {
            char c=s.charAt(i);
            if(c>255) {
                out.write('?');
            } else {
                out.write((byte)c & 0xff);
            }
        }
        pos+=l;
    }
    public void write(int bytes) throws IOException {
        out.write(bytes);
        pos++;
    }
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b,off,len);
        pos+=len;
    }
    
    /**
     * Returns the number of bytes written through this stream
     */
    public int tell() {
        return pos;
    }
    public String toString() {
        return super.toString()+"("+out.toString()+")";
    }
}
