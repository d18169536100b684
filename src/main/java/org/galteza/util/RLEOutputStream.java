/*
 * Buffers written bytes into a fixed-size block and, whenever it fills, encodes it into run and
 * literal records that RLEInputStream reads, then writes them to the wrapped stream in one call.
 * close encodes any partial block, then closes the wrapped stream.
 */
package org.galteza.util;

import java.io.IOException;
import java.io.OutputStream;

public final class RLEOutputStream extends OutputStream {
    private OutputStream out;
    private int count;
    private byte[] in;
    private byte[] out2;

    /** A class which outputs run-length encoded data. The data is
     * buffered and encoded in blocks of the specified size
     * @see RLEInputStream
     */
    public RLEOutputStream(OutputStream out, int blocksize) {
        this.out = out;
        this.in = new byte[blocksize];
        // Sized for the worst case, a block of only literals: one count byte per 128 data bytes,
        // plus slack.
        this.out2 = new byte[(int)(blocksize / 127.0 * 128.0 + 2.0)];
    }
    public void write(int x) throws IOException {
        in[count++] = (byte)(x & 255);
        if (count == in.length) {
            count = 0;
            int inPos = 0;
            int outPos = 0;
            while (inPos < in.length) {
                int i = 1;
                byte j = in[inPos];
                while (i < 127 && inPos<in.length-1 && in[inPos] == in[inPos+1]) {
                    i++;
                    inPos++;
                }
                if (i > 1) {
                    inPos++;
                    // A run header is one less than the run length, negated. For the block AAAB
                    // this writes -2, A, and the trailing B becomes 0, B.
                    out2[outPos++] = (byte)-(i-1);
                    out2[outPos++] = j;
                }
                i = 0;
                int k = outPos;
                // Literals stop only at three equal bytes in a row or at the block end, so a pair
                // of equal bytes is copied rather than made a run.
                while (i < 128 && ((inPos<in.length-1 && in[inPos] != in[inPos+1]) || (inPos<in.length-2 && in[inPos] != in[inPos+2]))) {
                    i++;
                    out2[++outPos] = in[inPos++];
                }
                if (i > 0) {
                    out2[k] = (byte)(i-1);
                    outPos++;
                }
                if (inPos == in.length-1) {
                    if (i > 0 && i < 128) {
                        out2[k]++;
                        out2[outPos++] = in[inPos++];
                    } else {
                        out2[outPos++] = 0;
                        out2[outPos++] = in[inPos++];
                    }
                }
            }
            out.write(out2, 0, outPos);
        }
    }
    public void write(byte b[], int off, int len) throws IOException {
        for (int i=0;i<len;i++)
            write(b[off+i]);
    }
    public void close() throws IOException {
        if (count > 0) {        // encode the last, partial block as a block of its own
            byte[] rest = in;
            in = new byte[count];
            count = 0;
            write(rest, 0, in.length);
        }
        out.close();
    }
}
