package org.galteza.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class RLEInputStream extends InputStream implements ResettableFilterInputStream {
    private InputStream in;
    private int run;
    private int value;

    /** A class which decodes a run-length encoded byte stream, that is
     * a stream in the format
     * <pre>[ <i>Runlength</i> <i>Value</i> ]*</pre>
     * <i>Runlength</i> is read as a signed byte. If positive, it indicates
     * the number of bytes <i>not</i> in a run, with the byte values given
     * directly after. If negative, it indicates the number of bytes in the
     * run, and the byte value follows
     * @see RLEOutputStream
     */
    public RLEInputStream(InputStream in) {
        this.in = in;
    }
    public void reset(InputStream in) {
        this.in = in;
        this.value = 0;
        this.run = 0;
    }

    public int read() throws IOException {
        if (run == 0) { 
            run = (byte)in.read();
            value = in.read();
        } else {
            if (run < 0)
                run++;
            if (run > 0) {
                run--;
                value = in.read();
            }
        }
        return value;
    }
    public int read(byte[] data, int off, int len) throws IOException {
        if (run == 0) {
            run = (byte)in.read();
            if (run < 0) {
                value = in.read();
                run--;
                if (-run < len)
                    len = -run;
                Arrays.fill(data,off,off+len,(byte)value);
                run += len;
            } else {
                len = in.read(data, off, (run+1 < len) ? run+1 : len);
                run -= (len-1);
            }
        } else {
            if (run < 0) {
                if (-run < len)
                    len = -run;
                Arrays.fill(data,off,off+len,(byte)value);
                run += len;
            }
            if (run > 0) {
                len = in.read(data, off, (run+1 < len) ? run+1 : len);
                run -= (len-1);
            }
        }
        return len;
    }
    public void close() throws IOException {
        in.close();
    }
}
