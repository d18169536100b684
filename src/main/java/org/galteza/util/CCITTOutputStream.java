package org.galteza.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * An OutputStream that encodes a stream of bits into two-dimensional
 * CCITT data, using the pass, vertical and horizontal modes.
 */
public final class CCITTOutputStream extends OutputStream {

    // packed run length codes: length in the upper 16 bits, left-aligned code in the lower
    private static final int[] RUN_CODES = {};
    private int columns, bufferPos, scanLimit, rowCount;
    private byte[] currentRow, referenceRow;
    // vertical mode codes and their lengths, indexed by offset+3
    private static final int[] VERT_CODES = {};
    private static final int[] VERT_LENGTHS = {};
    private BitStreamOutputStream bits;
    private boolean invert;

    /**
     * Create a new CCITTOutputStream that writes to the specified <code>OutputStream</code>.
     * <p>Bytes written to the CCITTOutputStream should be in an uncompressed 1-bpp 
     * format, where each pixel is represented by either 1 or 0 and a group of
     * 8 pixels is composed into a single byte. Each row is
     * (columns+7)/8 bytes long.
     *
     * @param out the OutputStream to write to
     * @param columns the number of pixel columns being encoded
     * @param invert true to invert the bits that are written.
     */
    public CCITTOutputStream(OutputStream out,int columns,boolean invert) {
        this.columns = columns;
        scanLimit = this.columns-8;
        this.invert = invert;
        currentRow = new byte[(this.columns+7)/8];
        referenceRow = new byte[(this.columns+7)/8];
        for (int i=0;i<referenceRow.length ;i++ ) {
            referenceRow[i] = (byte)0xff;
        }
        bits = new BitStreamOutputStream(out);
    }

    public void close() throws IOException {
        flush();
        bits.close();
    }

    public void write(byte[] buf,int offset,int len) throws IOException {
        while (len > 0) {
            int l = len < (currentRow.length-bufferPos) ? len : (currentRow.length-bufferPos);
            System.arraycopy(buf,offset, currentRow,bufferPos,l);
            if (invert) {
                for (int i=bufferPos;i<(bufferPos+l) ;i++ ) {
                    currentRow[i] = (byte)~currentRow[i];
                }
            }
            offset += l;
            len -= l;
            bufferPos += l;
            if (bufferPos == currentRow.length) {
                encodeRow();
                bufferPos = 0;
            }
        }
    }

    public void write(int b) throws IOException {
        currentRow[bufferPos++] = (byte)(invert ? ~b : b);
        if (bufferPos == currentRow.length) {
            encodeRow();
            bufferPos= 0;
        }
    }

    public void flush() throws IOException {
        if (bufferPos != 0) {
            Arrays.fill(currentRow, bufferPos, currentRow.length, invert ? (byte)(0xff) : (byte)0);
            encodeRow();
            bufferPos = 0;
        }
        bits.flush();
    }

    private void encodeRow() throws IOException {
        int bp = -1;
        int cols = columns, limit = scanLimit;
        final byte[] a0b0row = currentRow, a0b0ref = referenceRow;
 
        do {
            byte a0Color, refColor;
            if (bp < 0) {
                refColor = (byte)0xff;
                a0Color = (byte)0xff;
            } else {
                a0Color = (byte)-(a0b0row[bp>>3] >>(7-(bp%8))&1);
                refColor = (byte)-(a0b0ref[bp>>3] >>(7-(bp%8))&1);
            }
            int a1, b1;
            a1 = b1 = bp+1;
            if (a1 < cols) {
                // a1: the next change of colour on the current row
                byte bit = a0b0row[a1>>3];
                for (;a1<cols ;a1++ ) {
                    if (a1 % 8 == 0) {
                        bit = a0b0row[a1>>3];
                        // skip whole bytes of the same colour
                        while ((a0Color == bit) && a1 < limit) {
                            a1 += 8;
                            bit = a0b0row[a1>>3];
                        }
                    }
                    if ((byte)-(bit >>(7-(a1%8))&1) != a0Color) {
                        break;
                    }
                }
    
                // b1: the next change on the reference row to a colour other than a0's
                bit = a0b0ref[b1>>3];
                for (;b1<cols ;b1++ ) {
                    if (b1 % 8 == 0) {
                        bit = a0b0ref[b1>>3];
                        while ((a0Color == bit) && b1 < limit) {
                            refColor = bit;
                            b1 += 8;
                            bit = a0b0ref[b1>>3];
                        }
                        refColor = (byte)-(refColor&1);
                    }
                    byte pixel = (byte)-(bit >>(7-(b1%8))&1);
                    if (pixel != refColor && pixel != a0Color) {
                        break;
                    }
                    refColor = pixel;
                }
            }
    
            // b2: the next change on the reference row after b1
            int b2 = b1+1;
            if (b2 < cols) {
                byte b1Color = (byte)-(a0b0ref[b1>>3] >>(7-(b1%8))&1);
                byte bit = a0b0ref[b2>>3];
                for (;b2<cols ;b2++ ) {
                    if (b2 % 8 == 0) {
                        bit = a0b0ref[b2>>3];
                        while ((b1Color == bit) && b2 < limit) {
                            b2 += 8;
                            bit = a0b0ref[b2>>3];
                        }
                    }
                    if ((byte)-(bit >>(7-(b2%8))&1) != b1Color) {
                        break;
                    }
                }
            }
            // Write image

            if (b2 < a1) {
                bits.write(1, 4); // P, pass mode
                bp = b2;
            } else {
                int dif = a1-b1;
                if (dif <= 3 && dif >= -3) {
                    dif += 3;
                    bits.write(VERT_CODES[dif], VERT_LENGTHS[dif]); // V, vertical mode
                    bp = a1;
                } else {
                    byte next = a1 == cols ? (byte)0xff : (byte)-(a0b0row[a1>>3] >>(7-(a1%8))&1);
                    int a2 = a1+1;
                    if (a2 < cols) {
                        byte bit = a0b0row[a2>>3];
                        for (;a2<cols ;a2++ ) {
                            if (a2 % 8 == 0) {
                                bit = a0b0row[a2>>3];
                                while ((next == bit) && a2 < limit) {
                                    a2 += 8;
                                    bit = a0b0row[a2>>3];
                                }
                            }
                            if ((byte)-(bit >>(7-(a2%8))&1) != next) {
                                break;
                            }
                        }
                    }
                    if (a2 > cols)
                        a2--;

                    bits.write(1,3); // ie Write H
                    byte tmp = bp < 0 ? (byte)0xff: (byte)-(a0b0row[bp>>3] >>(7-(bp%8))&1);

                    writeRun(a1-bp-(bp < 0 ? 1 : 0),bp,tmp == -1);
                    writeRun(a2-a1,a1,tmp == 0);

                    bp = a2;
                }
            }

        } while (bp < cols);

        byte[] tmp = referenceRow;
        referenceRow = currentRow;
        currentRow = tmp;
        rowCount++;
    }

    /**
     * Write the codes for a run of white or black pixels to the output stream.
     */
    private void writeRun(int runlength,int position,boolean white) throws IOException {
        while (runlength >= 1792) { // Extended code
            int val = ((runlength -1792)/64)+184;
            if (val > 196) {
                val = 196;
            }
            int code = RUN_CODES[val];
            int len = code>>16;
            bits.write(((code&0xffff)>>(16-len)), len);
            runlength -= 1792+((val-184)*64);
        }
        
        while (runlength >= 64) { // Makeup code
            int val = runlength /64;
            int code = RUN_CODES[val+(white ? 127 : 155)];
            int len = code>>16;
            bits.write(((code&0xffff)>>(16-len)), len);
            runlength = runlength%64;
        }
        int code = RUN_CODES[runlength+(white ? 0 : 64)];
        int len = code>>16;
        bits.write(((code&0xffff)>>(16-len)), len);
    }
}
