/*
 * Converts a byte stream of Y, Cb, Cr samples, with an optional alpha byte, into R, G, B bytes one
 * pixel at a time. Each pixel is read whole into a small buffer and handed out byte by byte, and
 * the bulk read and skip both loop over single-byte read.
 */
package org.galteza.tiff;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads Y, Cb, Cr [, A] samples and returns R, G, B [, A], using the
 * TIFF conversion with the given luma coefficients (LumaRed, LumaGreen, LumaBlue).
 */
class YCbCrInputStream extends FilterInputStream {

    private final boolean withAlpha;
    private final double lr, lg, lb;
    private final int[] pixel = new int[4];
    /**
     * pos is the next buffered byte to return and len the bytes buffered; when they are equal the
     * buffer is empty.
     */
    private int pos, len;

    YCbCrInputStream(InputStream in, boolean withAlpha, double[] lumaCoefficients) {
        super(in);
        this.withAlpha = withAlpha;
        lr = lumaCoefficients[0];
        lg = lumaCoefficients[1];
        lb = lumaCoefficients[2];
    }

    public int read() throws IOException {
        if (pos == len) {
            len = withAlpha ? 4 : 3;
            for (pos=0;pos<len;pos++)
                if ((pixel[pos] = in.read()) < 0) {
                    // A pixel cut short by the end of input is dropped whole and the buffer reset.
                    pos = len = 0;
                    return -1;
                }
            double y = pixel[0], cb = pixel[1]-128, cr = pixel[2]-128;
            // With Cb and Cr at 128, r and b equal y, and g becomes y when the three coefficients
            // sum to 1.
            double r = y + (2-2*lr)*cr;
            double b = y + (2-2*lb)*cb;
            double g = (y - lb*b - lr*r)/lg;
            pixel[0] = clamp(r);
            pixel[1] = clamp(g);
            // The alpha byte in pixel[3] passes through unchanged.
            pixel[2] = clamp(b);
            pos = 0;
        }
        return pixel[pos++];
    }

    private static int clamp(double v) {
        return (int)Math.max(0, Math.min(255, Math.round(v)));
    }

    public int read(byte[] b, int off, int n) throws IOException {
        int i = 0;
        for (int c;i<n && (c=read())>=0;i++)
            b[off+i] = (byte)c;
        // Returns -1 only when nothing was read and bytes were asked for.
        return i==0 && n>0 ? -1 : i;
    }

    public long skip(long n) throws IOException {
        long i = 0;
        while (i<n && read()>=0)
            i++;
        return i;
    }

    public int available() {
        return len-pos;
    }

    public boolean markSupported() {
        return false;
    }
}
