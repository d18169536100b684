package org.galteza.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A class for storing shared but immutable byte-arrays, similar to a String
 *
 * Supports a cheap substring operation. Bytes stores an array of values 
 * >=0 and <=255.<br/>
 *
 * A ByteBuffer can be temporarily modified by calling
 * <code>substringInline</code>. This should be used carefully.
 **/
public final class ByteBuffer {

    private final byte[] data;
    private int offset, count;
    private static String messages[] = {
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars(""))
    };

    public ByteBuffer(byte[] data) {
        this.data = data;
        count = data.length;
        offset = 0;
    }

    public ByteBuffer(byte[] data, int offset, int count) {
        this.data = data;
        this.offset = offset;
        this.count = count;
    }

    public ByteBuffer(String data) {
        offset = 0;
        count = data.length();
        this.data = new byte[count];
        for (int i = 0; i < count; i++)
            this.data[i] = (byte) data.charAt(i);
    }


    public ByteBuffer(ByteBuffer data) {
        this(data.data, data.offset, data.count);
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o instanceof String) {
            String s = (String) o;
            if (s.length() != count)
                return false;
            for (int i = 0; i < count; i++) {
                if (s.charAt(i) != (data[offset + i]&0xFF)) {
                    return false;
                } 
            }
            return true;
        } else if (o instanceof ByteBuffer) {
            ByteBuffer b = (ByteBuffer) o;
            if (b == this || (b.data == data && b.offset == offset && b.count == count))
                return true;
            if (b.count != count)
                return false;
            for (int i = 0; i < count; i++) {
                if (data[offset + i] != b.data[b.offset + i]) {
                    return false;
                } 
            }
            return true;
        } 
        return false;
    }


    /**
     * Make a substring of this ByteBuffer - this is a cheap operation,
     * it doesn't actually create a new buffer.
     * @param from the index of the first byte (inclusive) to include
     * @param to the index of the first byte (exclusive) not to include
     **/
    public void substringInline(int from, int to) {
        if (from < 0)
            throw new StringIndexOutOfBoundsException(messages[0] + from);
        if (to > count)
            throw new StringIndexOutOfBoundsException(messages[3] + to + messages[1] + count);
        if (from > to)
            throw new StringIndexOutOfBoundsException(messages[0] + from + messages[2] + to);
        offset = offset + from;
        count = to - from;
    }

    /**
     * Return the exact length of this ByteBuffer
     **/
    public int length() {
        return count;
    }

    /**
     * Turn this ByteBuffer into a String, each char is a single byte
     **/
    public String toString() {
        char[] s = new char[count];
        for (int i = 0; i < count; i++)
            s[i] = (char) (data[offset + i] & 0xFF);
        return new String(s);
    }

    /**
     * Turn this ByteBuffer into a byte-array
     **/
    public byte[] toByteArray() {
        byte[] r = new byte[count];
        System.arraycopy(data, offset, r, 0, count);
        return r;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(data, offset, count);
    }

    public char charAt(int n) {
        if (n < 0 || n >= count)
            throw new StringIndexOutOfBoundsException(n);
        return (char) (data[offset + n] & 0xff);
    }

    public int indexOf(char c) {
        byte b = (byte) c;
        for (int i = 0; i < count; i++) {
            if (data[offset + i] == b)
                return i;
        }
        return -1;
    }

    public int parseInt() {
        byte ch;
        int p = 0;
        int value = 0;
        boolean neg = false;

        if ((ch = data[offset]) == '-') {
            if (count == 1)
                throw new NumberFormatException();
            neg = true;
            p = 1;
            ch = data[offset + 1];
        }
        while (p < count) {
            if (ch < '0' || ch > '9')
                throw new NumberFormatException();
            value = (value * 10) + (ch - 48);
            p++;
            if (p != count)
                ch = data[offset + p];
        }
        return (neg) ? -value : value;
    }

    public float parseFloat() {
        return Float.parseFloat(toString());
    }
    
    private static char[] toChars(String s)
    {
        char[] c = s.toCharArray();
        if (c.length==1)
            c[0]^=0x58;
        return c;
    }

    private static String xorDecode(char[] c)
    {
        for (int i=0,l=c.length;i<l;i++) {
            c[i] ^= ((i%5==0)?'\u0077':
                     (i%5==1)?'\u0068':
                     (i%5==2)?'\r':
                     (i%5==3)?'\u007c':
                              '\u0058');
        }
        return(new String(c)).intern();
    }

}
