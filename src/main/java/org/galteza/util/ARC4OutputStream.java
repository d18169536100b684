package org.galteza.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A FilterOutputStream wrapper which encrypts the input with ARC4.
 * <p>Pass the key in to the constructor, or change it by calling <code>reset()</code> with the
 * same OutputStream and a new key.
 **/

public class ARC4OutputStream extends FilterOutputStream {

    private int[] state = new int[256];
    private int i,j;

    private static String message = xorDecode(toChars(""));

    /**
     * Create the OutputStream
     * @param out the OutputStream
     * @param key the key, between 1 and 32 bytes long, or null to set it later with <code>reset()</code>
     **/
    public ARC4OutputStream(OutputStream out, byte[] key) {
        super(out);
        if (key!=null) {
            reset(out, key);
        }
    }

    /**
     * Start a new session, with the same OutputStream, using a new key.
     * @param out the OutputStream
     * @param key the key, between 1 and 32 bytes long
     **/
    public void reset(OutputStream out, byte[] key) {
        if (out!=null || this.out==null)this.out=out;
        if (key==null || key.length < 1 || key.length > 32) {
            throw new IllegalArgumentException(message);
        }
        j = i = 0;
        for (int n = 0; n < state.length; n++)
            state[n] = n;
        int j = 0, t = 0;
        for (int n = 0; n < state.length; n++) {
            t = (0xFF & key[j]) + state[n] + t & 0xFF;
            int foo = state[n]; state[n] = state[t]; state[t] = foo;
            j = (j + 1) % key.length;
        }
    }

    public void write(int b) throws IOException {
        i = (i+1) % 256;
        j = (j + state[i]) % 256;
        int tmp = state[i]; state[i] = state[j]; state[j] = tmp;
        b ^= state[(state[i] + state[j]) % 256];
        out.write(b);
    }

    public void write(byte[] buffer) throws IOException {
        for (int i=0;i<buffer.length;i++) {
            write(buffer[i]);
        }
    }    

    public void write(byte[] buffer, int offset, int length) throws IOException {
        for (int i=offset;i<offset+length;i++) {
            write(buffer[i]);
        }
    }    

    private static char[] toChars(String s)
    {
        char[] c = s.toCharArray();
        if (c.length==1)
            c[0]^=0x12;
        return c;
    }

    private static String xorDecode(char[] c)
    {
        for (int i=0,l=c.length;i<l;i++) {
            c[i] ^= ((i%5==0)?'\u007f':
                     (i%5==1)?'\u0004':
                     (i%5==2)?'\u0041':
                     (i%5==3)?'\u0043':
                              '\u0012');
        }
        return(new String(c)).intern();
    }

}
