package org.galteza.tiff;

import java.io.IOException;
import java.io.OutputStream;

import org.galteza.util.CountingOutputStream;

/**
 * The output of the TIFF writer: counts the bytes written and writes
 * TIFF values in big-endian ("MM") order.
 */
class TiffOutputStream extends CountingOutputStream {

    TiffOutputStream(OutputStream out) {
        super(out);
    }

    /** Return the number of bytes written so far */
    int getCount() {
        return tell();
    }

    void writeByte(int b) throws IOException {
        // Only the low 8 bits are written.
        write(b & 0xff);
    }

    /** Write a 16-bit value, high byte first */
    void writeShort(int s) throws IOException {
        // Only the low 16 bits of s are written.
        write((s>>8) & 0xff);
        write(s & 0xff);
    }

    /** Write a 32-bit value, high byte first */
    void writeRawInt(int i) throws IOException {
        // The sign bits from >>16 are masked away inside writeShort.
        writeShort(i>>16);
        writeShort(i);
    }

    /** Write a TIFF ASCII value: each character as a byte, then a NUL */
    void writeAscii(String s) throws IOException {
        write(s);
        // TIFF counts this NUL in the value's length.
        write(0);
    }

    /** Write a TIFF RATIONAL value: the numerator then the denominator */
    void writeIntPair(int numerator, int denominator) throws IOException {
        // A RATIONAL takes 8 bytes.
        writeRawInt(numerator);
        writeRawInt(denominator);
    }
}
