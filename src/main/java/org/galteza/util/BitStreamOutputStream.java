package org.galteza.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes bit-fields to an OutputStream
 *
 * <p>This class is used where an encoded bitField needs to be written out
 * and potentially span a byte boundary.
 *
 * <p> In general, don't use this unless you absolutely have to, ie use it
 * if you *need* to write a field that spans a byte boundary
 **/

public final class BitStreamOutputStream extends FilterOutputStream {

    protected int bitsize,                   // The number of bits in the bitfield
                  bitsToGo,                  // Of the current byte, how many bits do we still have to go?
                  buf;                       // The current byte being built
    private static String[] messages = {
            xorDecode(toChars("")),
            xorDecode(toChars(""))
    };

    /**
     * Create a BitStreamOutputStream with a default bit field size of 8
     * @param out  The underlying OutputStream
     **/
    public BitStreamOutputStream(OutputStream out) {
        super(out);
        setBitSize(8);  // Guarantees setting of bitsize checking
        bitsToGo = 8;
        buf = 0;
    }


    /**
     * Set the bit-size. The size of a bit-field is how many individual bits
     * are in the field.
     *
     * @param bitsize  the bit-size, between 1 and 32 inclusive
     *
     * @exception IllegalArgumentException   if the bit-size is not between 1 and 32
     **/
    public void setBitSize(int bitsize)
    throws IllegalArgumentException {
        if (bitsize>32||bitsize<1)
            throw new IllegalArgumentException(messages[1]+ bitsize + messages[0]);
        this.bitsize = bitsize;
    }

    /**
     * Write a single bit.
     **/
    public void write(boolean b) throws IOException {
        write(b ? 1 : 0, 1);
    }


    /**
     * Write an int, using the current bit field size, that was specified
     * using setBitSize()
     *
     * @param value  the integer to write
     */
    public void write(int value) throws IOException {
        write(value, bitsize);
    }


    /**
     * Write an int out using the specified number of bits, from the
     * LSB of the value.
     * @param value  the integer to write
     * @param bits   the number of bits, from 1 to 32
     */
    public void write(int value, int bits) throws IOException {
        value &= -1 >>> (32-bits);
        if (bits < bitsToGo) {
            // We can just write into the current byte
            // and we're good
            bitsToGo -= bits;
            buf |= (value<<bitsToGo);
        } else if (bits == bitsToGo) {
            // Write the completed byte and start a new one
            out.write(buf | value);
            buf = 0;
            bitsToGo = 8;
        } else {
            // We just about reached the end of the byte
            // so we have to chain in some more byte(s) and 
            // then try again
            int shift = bits-bitsToGo;
            out.write(buf | (value >> shift));
            while (shift >= 8) {
                shift -=8;
                out.write((value >> shift)&0xFF);
            }
            // We've written all the way up to the end
            // of the byte. So we reset the next byte
            bitsToGo=8-shift;
            buf = (value << bitsToGo)&255;
        }
    }

    /**
     * Flush the output stream.
     **/
    public void flush() throws IOException {
        // If bits to write, pad the end
        // and produce a final byte
        if (bitsToGo<8) {
            write(0, bitsToGo);
        }
        super.flush();
    }

    /**
     * Close the output stream.
     **/
    public void close() throws IOException {
        flush();
        super.close();
    }

    private static char[] toChars(String s)
    {
        char[] c = s.toCharArray();
        if (c.length==1)
            c[0]^=0x2c;
        return c;
    }

    private static String xorDecode(char[] c)
    {
        for (int i=0,l=c.length;i<l;i++) {
            c[i] ^= ((i%5==0)?'\u006c':
                     (i%5==1)?'\u001a':
                     (i%5==2)?'\u0069':
                     (i%5==3)?'\u0048':
                              '\u002c');
        }
        return(new String(c)).intern();
    }

}
