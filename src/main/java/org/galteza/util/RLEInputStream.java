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
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }
    public int read(byte[] data, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (run == 0) {
            int n = in.read();
            while (n == 128)        // -128 is a no-op
                n = in.read();
            if (n < 0)
                return -1;
            run = (byte)n;
            if (run < 0) {
                value = in.read();
                run--;
            } else {
                run++;
            }
        }
        if (run < 0) {
            if (-run < len)
                len = -run;
            Arrays.fill(data,off,off+len,(byte)value);
            run += len;
        } else {
            len = in.read(data, off, run < len ? run : len);
            if (len < 0) {
                run = 0;
                return -1;
            }
            run -= len;
        }
        return len;
    }
    public void close() throws IOException {
        in.close();
    }
}
