package org.galteza.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>An InputStream that decodes a stream of Group 3 or Group 4 CCITT
 * data; often used for decoding fax and TIFF data.
 *
 */
public final class CCITTInputStream extends InputStream implements ResettableFilterInputStream {

    private final boolean hasTagBit;
    private final boolean twoDimensionalOnly;
    private final boolean byteAlignRows;
    private final boolean lsbFirst;
    private final boolean invertOutput;
    private final int columns;

    private boolean twoDimensionalRow;
    private int bytesRemaining, rowCount, readPos;
    private byte[] currentRow, referenceRow;
    private BitStreamInputStream bitStream;
    // mask of each pixel within a byte
    private static final byte[] bitMasks = new byte[] { (byte)0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
    // mask of the pixels in a byte from the given pixel onwards
    private static final byte[] leadingMasks = new byte[] { (byte)0xff, 0x7f, 0x3f, 0x1f, 0x0f, 0x07, 0x03, 0x01 };
    // lookup tables from a packed code to the code index plus one
    private static final short[] WHITECODES;
    private static final short[] BLACKCODES;
    private static final short[] MODECODES;
    // run length for each code index
    private static final int[] RUNLENGTHS;

    private static String[] messages = new String[]{
      xorToString(xorToChars("")),
      xorToString(xorToChars("")),
      xorToString(xorToChars(""))
    };

    static {
        // ITU-T T.4 run codes, the same table the encoder writes with
        int[] runCodes = CCITTOutputStream.RUN_CODES;
        // pass, horizontal, V0, VR1, VR2, VR3, VL1, VL2, VL3 (T.4 two-dimensional modes)
        int[] modeCodes = { 0x041000, 0x032000, 0x018000, 0x036000, 0x060c00, 0x070600, 0x034000, 0x060800, 0x070400 };
        int max = 0;
        WHITECODES = new short[8320];
        BLACKCODES = new short[8320];
        MODECODES = new short[8320];
        for (short i=0;i<runCodes.length ;i++ ) {
            int l = runCodes[i]>>16;
            int k = packCode(runCodes[i]&0xffff,l);

            if (i < 64 || (i >= 128 && i < 156) || i >= 184) {
                WHITECODES[k] = (short)(i+1);
            }

            if (i >= 64 && i < 128 || i >= 156) {
                BLACKCODES[k] = (short)(i+1);
            }

            if (k > max)
                max = k;
        }
        for (short i=0;i<modeCodes.length ;i++ ) {
            int l = modeCodes[i]>>16;
            int k = packCode(modeCodes[i]&0xffff,l);
            MODECODES[k] = (short)(i+runCodes.length+1);
            if (k > max)
                max = k;
        }
        // End-of-line code 000000000001, with and without one extra leading zero bit
        WHITECODES[4097] = BLACKCODES[4097] = MODECODES[4097] = 156;
        WHITECODES[8193] = BLACKCODES[8193] = MODECODES[8193] = 156;
        RUNLENGTHS = new int[198];
        for (int i=0;i<64;i++)
            RUNLENGTHS[i+64] = RUNLENGTHS[i] = i;
        for (int i=128;i<155;i++)
            RUNLENGTHS[i+28] = RUNLENGTHS[i] = (i-127)*64;
        for (int i=184;i<197;i++)
            RUNLENGTHS[i] = (i-184)*64+1792;
    }

    /**
     * Create a CCITTInputStream with the supplied InputStream, and the necessary
     * options to uncompress (or decode) it.
     *
     * @param in an InputStream
     * @param columns the number of columns (or "width" of) each row
     * @param twoDimensionalOnly set to true if the stream contains only two-dimensional
     * rows, that is, if the stream is Group 4 CCITT
     * @param byteAlignRows set to true if every row should be terminated with enough zero
     * bits to ensure the next row will begin at a byte boundary.
     * @param hasTagBit set to true if every two-dimensional row has a tag bit that indicates
     * whether it is one- or two-dimensional.
     * @param lsbFirst set to true to read bits from the least-significant-bit first;
     * alternatively, read bits from the most-significant first (the default)
     * @param invertOutput set to true to invert the output bits. By default the output
     * is one bit per pixel of 0 for white, and 1 for black.
     */
    public CCITTInputStream(InputStream in,int columns,boolean twoDimensionalOnly,boolean byteAlignRows,boolean hasTagBit,boolean lsbFirst,boolean invertOutput) {
        this.lsbFirst = lsbFirst;
        this.byteAlignRows = byteAlignRows;
        this.hasTagBit = hasTagBit;
        this.twoDimensionalOnly = twoDimensionalOnly;
        this.columns = columns;
        this.invertOutput = invertOutput;
        bitStream = new BitStreamInputStream(in, lsbFirst);
        bitStream.setBitFieldSize(1);
        currentRow = new byte[(columns + 7) >>3];
        referenceRow = new byte[(columns + 7) >>3];
    }

    public void reset(InputStream in) {
        bitStream = new BitStreamInputStream(in, lsbFirst);
        bitStream.setBitFieldSize(1);
        for (int i=0;i<currentRow.length ;i++ ) {
            currentRow[i] = referenceRow[i] = (byte)0;
        }
        readPos = rowCount = bytesRemaining = 0;
        twoDimensionalRow = false;
    }

    public void close() throws IOException {
        bitStream.close();
    }

    public int read() throws IOException {
        if (bytesRemaining == 0)
            decodeRow();
        if (bytesRemaining == 0)
            return -1;
        int out = (invertOutput ? ~currentRow[readPos] : currentRow[readPos]) &0xff;
        readPos = (readPos+1)%currentRow.length;
        bytesRemaining--;
        return out;
    }

    public int read(byte[] buf,int offset,int len) throws IOException {
        if (bytesRemaining == 0)
            decodeRow();
        if (bytesRemaining == 0)
            return -1;
        len = len < bytesRemaining ? len : bytesRemaining;
        System.arraycopy(currentRow,readPos, buf,offset, len);
        if (invertOutput)
            for (int i=offset;i<offset+len;i++)
                buf[i] ^= (byte)0xffffffff;
        readPos = (readPos+len)%currentRow.length;
        bytesRemaining -= len;
        return len;
    }

    private void decodeRow() throws IOException {
        byte[] tmp = currentRow;
        currentRow = referenceRow;
        referenceRow = tmp;
        for (int i=0;i<currentRow.length ;i++)
            currentRow[i] = 0;
        if (twoDimensionalOnly ? decodeTwoDimensional() : decodeMixed()) {
            bytesRemaining = currentRow.length;
            rowCount++;
        }
    }

    /**
     * Read bits until they match a code in the supplied table, and
     * return the index of that code, 155 for an end-of-line or -1
     * at the end of the stream.
     */
    private final int readCode(short[] codes) throws IOException {
        int p = 1;
        int data = 0;
        do {
            int bit = bitStream.readBitField();
            data = (data <<1) + bit;
            if (bit < 0)
                return -1;
            p += bit == 0 ? p : p+1;
            if (codes[p] != 0)
                return codes[p] -1;
        } while (p*2 < codes.length);
        if (data == 0) { // only zero bits so far: look for an end-of-line
            for (int i=0;i<18 ;i++ )
                if (bitStream.readBitField() == 1)
                    return 155;
        }
        throw new IOException(messages[2]);
    }

    private boolean decodeTwoDimensional() throws IOException {
        int bp = -1;
        boolean white = true;
        boolean foo = false, bit;

        while (bp != columns) {
          int code = readCode(MODECODES);
          if (code < 0 || code == 155) {
              break;
          } else if (code == 198) { // horizontal
              if (bp < 0)
                  bp = 0;
              int a0 = bp;
              do {
                  code = readCode(white ? WHITECODES : BLACKCODES);
                  a0 += RUNLENGTHS[code];
              } while (isMakeupCode(code));
              if (code == 155)
                  throw new IOException(messages[1]);

              white = !white;
              int a1 = a0;
              do {
                  code = readCode(white ? WHITECODES : BLACKCODES);
                  a1 += RUNLENGTHS[code];
              }  while (isMakeupCode(code));
              if (code == 155)
                  throw new IOException(messages[1]);

              if (white)
                  fillRange(bp,a0);
              else
                  fillRange(a0,a1);
              bp = a1;
          } else if (code == 197) { // pass
              // Find b1 and b2 on the reference row
              int b1, b2;
              bit = referencePixel(bp);
              for (b1=bp+1;b1<columns ;b1++ ) {
                  foo = referencePixel(b1);
                  if (bit == white && foo != white) {
                      break;
                  }
                  bit = foo;
              }
              bit = referencePixel(b1);
              for (b2=b1+1;b2<columns ;b2++ ) {
                  foo = referencePixel(b2);
                  if (bit != white && foo == white) {
                      break;
                  }
                  bit = foo;
              }
              if (!white)
                  fillRange(bp,b2);
              bp = b2;
              white = !white;
          } else { // vertical mode
              // Find b1 on the reference row
              int b1;
              bit = referencePixel(bp);
              for (b1=bp+1;b1<columns ;b1++ ) {
                  foo = referencePixel(b1);
                  if (bit == white && foo != white) {
                      break;
                  }
                  bit = foo;
              }
              b1 += code == 205 ? -3 :
                    code == 204 ? -2 :
                    code == 203 ? -1 :
                    code == 200 ?  1 :
                    code == 201 ?  2 :
                    code == 202 ?  3 :
                    0;
              if (!white)
                fillRange(bp,b1);
              bp = b1;
          }
          white = !white;
        }

        if (bp != columns && bp != -1)
            System.err.println(messages[0]+bp+""+rowCount);
        if (byteAlignRows)
            while (bitStream.tell() % 8 != 0)
                bitStream.readBitField();
        return bp == columns;
    }

    private boolean decodeMixed() throws IOException {
        boolean white = true;
        boolean foo = false, bit;
        boolean finished = false;
        int runLength = 0;

        int bp = twoDimensionalRow ? -1 : 0;   // in a 2D row a0 starts just before the row
        do {
            int code = readCode(twoDimensionalRow ? MODECODES : (white ? WHITECODES : BLACKCODES));

            if (code < 0)
                break;
            else if (code == 155 || code == 183) {
                finished = twoDimensionalRow || bp != 0;
                if (hasTagBit)
                    twoDimensionalRow = bitStream.readBitField() == 0;
                if (twoDimensionalRow && !finished)
                    bp = -1;
            } else if (twoDimensionalRow) {
                if (code ==198) { // horizontal
                    if (bp < 0)
                        bp = 0;
                    int a0 = bp;
                    do {
                        code = readCode(white ? WHITECODES : BLACKCODES);
                        a0 += RUNLENGTHS[code];
                    } while (isMakeupCode(code));
                    if (code == 155)
                        throw new IOException(messages[1]);

                    white = !white;
                    int a1 = a0;
                    do {
                        code = readCode(white ? WHITECODES : BLACKCODES);
                        a1 += RUNLENGTHS[code];
                    }  while (isMakeupCode(code));
                    if (code == 155)
                        throw new IOException(messages[1]);

                    if (white)
                        fillRange(bp,a0);
                    else
                        fillRange(a0,a1);
                    bp = a1;
                } else if (code == 197) { // pass
                    // Find b1 and b2 on the reference row
                    int b1, b2;
                    bit = referencePixel(bp);
                    for (b1=bp+1;b1<columns ;b1++ ) {
                        foo = referencePixel(b1);
                        if (foo != white && bit == white) {
                            break;
                        }
                        bit = foo;
                    }
                    bit = referencePixel(b1);
                    for (b2=b1+1;b2<columns ;b2++ ) {
                        foo = referencePixel(b2);
                        if (foo == white && bit != white) {
                            break;
                        }
                        bit = foo;
                    }
                    if (!white)
                        fillRange(bp,b2);
                    bp = b2;
                    white = !white;
                } else { // vertical mode
                    // Find b1 on the reference row
                    int b1;
                    bit = referencePixel(bp);
                    for (b1=bp+1;b1<columns ;b1++ ) {
                        foo = referencePixel(b1);
                        if (foo != white && bit == white) {
                            break;
                        }
                        bit = foo;
                    }
                    b1 += code == 205 ? -3 :
                            code == 204 ? -2 :
                                code == 203 ? -1 :
                                    code == 200 ?  1 :
                                        code == 201 ?  2 :
                                            code == 202 ?  3 :
                                                0;
                    if (!white)
                        fillRange(bp,b1);
                    bp = b1;
                }
                white = !white;
            } else {
                runLength += RUNLENGTHS[code];
                if (code < 128) { // terminating code
                    if (!white)
                        fillRange(bp,bp+runLength);
                    bp += runLength;
                    runLength = 0;
                    white = !white;
                    finished = bp == columns;
                }
            }
        } while (!finished);

        if (bp != columns && bp != 0)
            System.err.println(messages[0]+bp+""+rowCount);
        if (byteAlignRows)
            while (bitStream.tell() % 8 != 0)
                bitStream.readBitField();
        return bp == columns;
    }

    /**
     * Set the bits of the current row from "from" up to "to".
     */
    private final void fillRange(int from,int to) {
        if (from < 0)
            from = 0;
        if (to > columns)
            to = columns;
        int len = to-from;
        if (len <= 0)
            return;
        int fill = from&7;
        if (fill != 0) {
            byte c = leadingMasks[fill];
            if ((fill+len) < 8)
                c &= ~leadingMasks[fill+len];
            currentRow[from>>3] |= c;
            len -= 8-fill;
            from += 8-fill;
        }
        while (len > 7) {
            currentRow[from>>3] = (byte)0xff;
            len -= 8;
            from += 8;
        }
        if (len > 0)
            currentRow[from>>3] |= ~leadingMasks[len];
    }


    private final boolean referencePixel(int pos) {
        if (pos < 0 || (pos>>3) >= referenceRow.length)
            return true;
        return (referenceRow[pos>>3] & bitMasks[pos&7]) == 0;
    }

    private static final boolean isMakeupCode(int code) {
        return (code >= 128 && code < 155) || (code > 155 && code != 183);
    }

    private static final int packCode(int data,int length) {
        String out = "";
        int mask = 1 << 15;
        int code = 1;
        for (int i=0;i<length ;i++ ) {
            boolean b = (data & mask) == 0;
            out += (b ? '0' : '1');
            code = (code << 1) + ((b == true) ? 0 : 1);
            mask >>= 1;
        }
        return code;
    }

    private static char[] xorToChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 99;
        return c;
    }
    private static String xorToString(char[] c) {
        int l = c.length;
        for (int i=0;l>i;i++)
            c[i] ^= (i%5) == 0 ? 16 :
                    (i%5) == 1 ? 86 :
                    (i%5) == 2 ? 38 :
                    (i%5) == 3 ? 114 :
                    99;
        return new String(c).intern();
    }

}
