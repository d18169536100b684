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
    static final int[] RUN_CODES = {
        // white terminating codes, runs 0-63
        0x083500, 0x061c00, 0x047000, 0x048000, 0x04b000, 0x04c000, 0x04e000, 0x04f000,
        0x059800, 0x05a000, 0x053800, 0x054000, 0x062000, 0x060c00, 0x06d000, 0x06d400,
        0x06a800, 0x06ac00, 0x074e00, 0x071800, 0x071000, 0x072e00, 0x070600, 0x070800,
        0x075000, 0x075600, 0x072600, 0x074800, 0x073000, 0x080200, 0x080300, 0x081a00,
        0x081b00, 0x081200, 0x081300, 0x081400, 0x081500, 0x081600, 0x081700, 0x082800,
        0x082900, 0x082a00, 0x082b00, 0x082c00, 0x082d00, 0x080400, 0x080500, 0x080a00,
        0x080b00, 0x085200, 0x085300, 0x085400, 0x085500, 0x082400, 0x082500, 0x085800,
        0x085900, 0x085a00, 0x085b00, 0x084a00, 0x084b00, 0x083200, 0x083300, 0x083400,
        // black terminating codes, runs 0-63
        0x0a0dc0, 0x034000, 0x02c000, 0x028000, 0x036000, 0x043000, 0x042000, 0x051800,
        0x061400, 0x061000, 0x070800, 0x070a00, 0x070e00, 0x080400, 0x080700, 0x090c00,
        0x0a05c0, 0x0a0600, 0x0a0200, 0x0b0ce0, 0x0b0d00, 0x0b0d80, 0x0b06e0, 0x0b0500,
        0x0b02e0, 0x0b0300, 0x0c0ca0, 0x0c0cb0, 0x0c0cc0, 0x0c0cd0, 0x0c0680, 0x0c0690,
        0x0c06a0, 0x0c06b0, 0x0c0d20, 0x0c0d30, 0x0c0d40, 0x0c0d50, 0x0c0d60, 0x0c0d70,
        0x0c06c0, 0x0c06d0, 0x0c0da0, 0x0c0db0, 0x0c0540, 0x0c0550, 0x0c0560, 0x0c0570,
        0x0c0640, 0x0c0650, 0x0c0520, 0x0c0530, 0x0c0240, 0x0c0370, 0x0c0380, 0x0c0270,
        0x0c0280, 0x0c0580, 0x0c0590, 0x0c02b0, 0x0c02c0, 0x0c05a0, 0x0c0660, 0x0c0670,
        // white make-up codes, runs 64-1728
        0x05d800, 0x059000, 0x065c00, 0x076e00, 0x083600, 0x083700, 0x086400, 0x086500,
        0x086800, 0x086700, 0x096600, 0x096680, 0x096900, 0x096980, 0x096a00, 0x096a80,
        0x096b00, 0x096b80, 0x096c00, 0x096c80, 0x096d00, 0x096d80, 0x094c00, 0x094c80,
        0x094d00, 0x066000, 0x094d80,
        // end of line
        0x0c0010,
        // black make-up codes, runs 64-1728
        0x0a03c0, 0x0c0c80, 0x0c0c90, 0x0c05b0, 0x0c0330, 0x0c0340, 0x0c0350, 0x0d0360,
        0x0d0368, 0x0d0250, 0x0d0258, 0x0d0260, 0x0d0268, 0x0d0390, 0x0d0398, 0x0d03a0,
        0x0d03a8, 0x0d03b0, 0x0d03b8, 0x0d0290, 0x0d0298, 0x0d02a0, 0x0d02a8, 0x0d02d0,
        0x0d02d8, 0x0d0320, 0x0d0328,
        // end of line
        0x0c0010,
        // make-up codes for both colours, runs 1792-2560
        0x0b0100, 0x0b0180, 0x0b01a0, 0x0c0120, 0x0c0130, 0x0c0140, 0x0c0150, 0x0c0160,
        0x0c0170, 0x0c01c0, 0x0c01d0, 0x0c01e0, 0x0c01f0,
    };
    private int columns, bufferPos, scanLimit, rowCount;
    private byte[] currentRow, referenceRow;
    // vertical mode codes and their lengths, indexed by offset+3
    private static final int[] VERT_CODES = { 2, 2, 2, 1, 3, 3, 3 };
    private static final int[] VERT_LENGTHS = { 7, 6, 3, 1, 3, 6, 7 };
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
