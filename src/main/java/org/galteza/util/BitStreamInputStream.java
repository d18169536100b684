package org.galteza.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A wrapper around an InputStream which provides a mechanism for reading
 * a number of bits and turning the result into an int.
 * <p>Reading a bit-field that spans a byte boundary, if the bit-field size
 * is not a multiple of 8, is a common idiom in compression routines. This
 * can be done by calling <code>setBitFieldSize</code> before calling
 * <code>readBitField</code>, which is the same as calling regular reads
 * when the bitFieldSize parameter is 8.
 * <p>BitStreamInputStream has no buffers - every byte it needs is read
 * directly from the underlying InputStream.  It is strongly recommended
 * that you ensure that your InputStream is buffered (using a <code>BufferedInputStream</code>
 * as a minimum).
 * <p><code>BitStreamInputStream</code> maintains a count of the bits
 * read, which is returned by <code>tell()</code>.
 *
 * @see org.galteza.util.BitStreamOutputStream
 */

public class BitStreamInputStream extends FilterInputStream {

    private int bitsLeft,                   // Of the current byte, how many bits do we still have to go?
                bitFieldSize,               // Number of bits per field (1-32)
                currentByte,                // The current byte we're reading
                bitsRead;                   // Total bits read

    private final boolean lsbFirst;

    private static String[] messages = {
            xorDecode(toChars("")),
            xorDecode(toChars(""))
    };

    /**
     * Create an input stream. By default, bits are read MSB first, 1 byte per bit-field.
     * <code>in</code> is not wrapped in a BufferedInputStream but it probably should be
     * @param in The underlying InputStream to read bits from
     **/
    public BitStreamInputStream(InputStream in) {
        this(in, false);
    }

    /**
     * Create an input stream, which reads bits LSB first or MSB first. 
     * By default, reads 1 byte per bit-field.
     * <code>in</code> is not wrapped in a BufferedInputStream but it probably should be.
     * @param in The underlying InputStream to read bits from
     * @param lsbFirst whether the LSB should come first
     **/
    public BitStreamInputStream(InputStream in, boolean lsbFirst) {
        super(in);
        setBitFieldSize(8);
        bitsLeft = 0;
        this.lsbFirst = lsbFirst;
    }

    /**
     * Set the number of bits to read for each bit-field.
     * @param bitFieldSize The size of the field, in bits.Must be between 1 and 32.
     **/
    public void setBitFieldSize(int bitFieldSize) throws IllegalArgumentException {
        if (bitFieldSize>32 || bitFieldSize<1)
            throw new IllegalArgumentException(messages[0] + bitFieldSize + messages[1]);
        this.bitFieldSize = bitFieldSize;
    }

    /**
     * Get the size of the bit-field. Initially 1 byte per bit-field
     **/
    public int getBitFieldSize() {
        return bitFieldSize;
    }

    /**
     * Read a single bit-field. Reads <code>bitFieldSize</code> bits from the
     * underlying InputStream to construct a single int value, MSB first, 
     * or LSB first if the object was constructed with "lsbFirst". 
     *
     * @return The value of the bit-field as an int; -1 on end-of-file.
     **/
    public int readBitField() throws IOException {
        int value = 0, bitValue = 0, bitSize = bitFieldSize;    // *Don't* alter bitFieldSize!
        while (bitSize > 0) {
            if (bitsLeft==0) {
                if ((currentByte = in.read())<0) {
                    return -1;
                }
                bitsLeft = 8;
            }
            int bitneed = Math.min(bitSize, bitsLeft);
            if (bitneed==8) {
                bitValue = currentByte;
            } else {
                int mask = (1<<bitneed)-1;
                int shift = (lsbFirst) ? 8-bitsLeft : bitsLeft-bitneed;
                bitValue = (currentByte & (mask<<shift))>>shift;
            }
            bitsLeft-=bitneed;
            value |= (bitValue & 0xFF) << ((lsbFirst) ? bitFieldSize-bitSize : bitSize-bitneed);
            bitSize-=bitneed;
        }
        bitsRead+=bitFieldSize;
        return value;
    }

    /**
     * Read a single byte from the underlying InputStream. This is the
     * same as calling <code>setBitFieldSize(8); readBitField()</code>
     * @return The next byte of data, or -1 on end-of-stream
     **/
    public int read() throws IOException {
        int bits = getBitFieldSize();
        setBitFieldSize(8);
        try {
            return readBitField();
        } finally {
            setBitFieldSize(bits);
        }
    }

    /**
     * Reads up to <code>len</code> bytes into <code>buf</code>, each one made of
     * the next 8 bits from the current bit position.
     * @return the number of bytes read, or -1 on end-of-stream
     **/
    public int read(byte[] buf, int off, int len) throws IOException {
        if (len<=0) return 0;
        int b = read();
        if (b==-1) return -1;
        buf[off] = (byte) b;
        int p = 1;
        try {
            for (; p < len; p++) {
                b = read();
                if (b==-1) return p;
                if (buf != null) buf[off+p] = (byte) b;
            }
        } catch (IOException e) {
            // ignore
        }
        return p;
    }

    public int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }

    /**
     * @return the value of an internal counter which keeps track of the number of
     *  bits read.
     **/
    public int tell() {
        return bitsRead;
    }

    public long skip(long bytes) throws IOException {
        long p;
        for (p = 0; p < bytes; p++) {
            if (read()<0) break;
        }
        return p;
    }
    
    private static char[] toChars(String s)
    {
        char[] c = s.toCharArray();
        if (c.length==1)
            c[0]^=0x23;
        return c;
    }

    private static String xorDecode(char[] c)
    {
        for (int i=0,l=c.length;i<l;i++) {
            c[i] ^= ((i%5==0)?'\u001a':
                     (i%5==1)?'\u0017':
                     (i%5==2)?'\u0004':
                     (i%5==3)?'\u006a':
                              '\u0023');
        }
        return(new String(c)).intern();
    }

}
