package org.galteza.tiff;

import java.io.IOException;

/**
 * A wrapper class to read data from a buffer of bytes, in the byte order
 * given by the TIFF header at the start of the buffer
 **/
class TiffReader
{
    private byte[] data;
    private int position;
    private boolean bigEndian;

    private static String[] messages = {
        xorDecode(toChars("")),
        xorDecode(toChars(""))
    };

    TiffReader(byte[] data)
        throws IOException
    {
        this.data = data;
        position = 0;

        int b = readUnsignedShort();
        if (b == 0x4D4D) {
            bigEndian = true;
        } else if (b == 0x4949) {
            bigEndian = false;
        } else {
            throw new IOException(messages[0]);
        }
        if (readUnsignedShort() != 42) {
            throw new IOException(messages[1]);
        }
    }
 
    /**
     * Get the current position in bytes
     */ 
    int getPosition() 
    {
        return position;
    }
    
    /**
     * Set the current position in bytes
     */ 
    void setPosition(int position) 
    {
        this.position = position;
    }
    
    /**
     * Get this byte, increment the position reader
     */ 
    short readUnsignedByte() 
    {
        return unsignedByteAt(position++);
    }
    
    /**
     * Get this short, increment the position reader
     */ 
    int readUnsignedShort() 
    {
        int b = unsignedShortAt(position);
        position+=2;
        return b;
    }
    
    /**
     * Get this unsigned int, increment the position reader
     */ 
    int readInt() 
    {
        int b = unsignedIntAt(position);
        position+=4;
        return b;
    }
   
    /**
     * Get this byte, increment the position reader
     */ 
    byte readByte() 
    {
        return byteAt(position++);
    }
    
    /**
     * Get this short, increment the position reader
     */ 
    short readShort() 
    {
        short b = shortAt(position);
        position+=2;
        return b;
    }
    
    /**
     * Get this signed int, increment the position reader
     */ 
    int readUnsignedInt() 
    {
        int b = intAt(position);
        position+=4;
        return b;
    }
    
    /**
     * Read a Unsigned Rational double, a->b as unsignedInt, unsignedInt
     * into the double value a/b
     */ 
    double readUnsignedRational() 
    {
        double b = unsignedRationalAt(position);
        position+=8;
        return b;
    }
    
    /**
     * Read a Signed Rational double, a->b as signedInt, signedInt
     * into the double value a/b
     */ 
    double readSignedRational() 
    {
        double b = signedRationalAt(position);
        position+=8;
        return b;
    }
    
    /**
     * Returns the signed byte value at the given byte offset.
     *
     * @param   offset 0 based byte offset (0-(size-1))
     * @return  8 bit signed value
     */
    byte byteAt(int offset)
    {
        return data[offset];
    }

    /**
     * Returns the signed short value at the given byte offset. 
     * Throws if the byte offset +1 is larger than the data buffer<br/> 
     *
     * @param   offset 0 based byte offset (0-(size-1))
     * @return  16 bit signed value
     */
    short shortAt(int offset)
    {
        return (short) (bigEndian ? (byteAt(offset)<<8)+unsignedByteAt(offset+1) : 
            (byteAt(offset+1)<<8)+unsignedByteAt(offset));
    }

    /**
     * Returns the signed int value at the given byte offset. 
     * Throws if the byte offset +3 is larger than the data buffer
     *
     * @param   offset 0 based byte offset  (0-(size-1))
     * @return  32 bit signed value
     */
    int intAt(int offset)
    {
        return (bigEndian ? (shortAt(offset)<<16)+unsignedShortAt(offset+2) :
            (shortAt(offset+2)<<16)+unsignedShortAt(offset));
    }

    /**
     * Returns the unsigned byte value at the given byte offset.
     *
     * @param   offset 0 based byte offset (0-(size-1))
     * @return  8 bit unsigned value
     **/
    short unsignedByteAt(int offset)
    {
        return (short) (data[offset] & 0xFF);
    }

    /**
     * Returns the unsigned short value at the given byte offset. 
     * Throws if the byte offset +1 is larger than the data buffer<br/> 
     *
     * @param   offset 0 based byte offset  (0-(size-1))
     * @return  16 bit unsigned value
     */
    int unsignedShortAt(int offset)
    {
        return (bigEndian ? (unsignedByteAt(offset)<<8)+unsignedByteAt(offset+1) :
            (unsignedByteAt(offset+1)<<8)+unsignedByteAt(offset));
    }

    /**
     * Returns the unsigned int value at the given byte offset. 
     * Throws if the byte offset +3 is larger than the data buffer
     *
     * @param offset 0 based byte offset  (0-(size-1))
     * @return  32 bit unsigned value
     */
    int unsignedIntAt(int offset)
    {
        return (bigEndian ? (unsignedByteAt(offset)<<24)+(unsignedByteAt(offset+1)<<16)+(unsignedByteAt(offset+2)<<8)+unsignedByteAt(offset+3) :
            (unsignedByteAt(offset+3)<<24)+(unsignedByteAt(offset+2)<<16)+(unsignedByteAt(offset+1)<<8)+unsignedByteAt(offset));
    }
    
    /**
     * Returns the unsigned values at the given byte offset as a rational 
     *
     * @param offset 0 based byte offset  (0-(size-1))
     * @return  dual 32 bit unsigned value as double value
     */
    double unsignedRationalAt(int offset)
    {
        return (double)(unsignedIntAt(offset))/unsignedIntAt(offset+4);
    }
    
    /**
     * Returns the signed values at the given byte offset as a rational 
     *
     * @param offset 0 based byte offset  (0-(size-1))
     * @return  dual 32 bit signed value as double value
     */
    double signedRationalAt(int offset)
    {
        return (double)(intAt(offset))/intAt(offset+4);
    }
    
    byte[] readBytes(int length)
    {
        byte[] b = new byte[length];
        System.arraycopy(data,position,b,0,length);
        position+=length;
        return b;
    }

 
    /** Same as {@link #setPosition} */
    void seek(int position) { setPosition(position); }
    int readIntAt(int offset) { return unsignedIntAt(offset); }
    short readByteAt(int offset) { return unsignedByteAt(offset); }
    double readRational() { return readUnsignedRational(); }
    byte readSignedByte() { return readByte(); }
    short readSignedShort() { return readShort(); }
    int readSignedInt() { return readUnsignedInt(); }

    /**
     * Return the offset of the first IFD, from bytes 4-7 of the header
     */
    int getFirstIfdOffset() { return unsignedIntAt(4); }

    /**
     * Return the source array
     */
    byte[] getData()
    {
        return this.data;
    }

    private static char[] toChars(String s)
    {
        char[] c = s.toCharArray();
        if (c.length==1)
            c[0]^=0x7a;
        return c;
    }

    private static String xorDecode(char[] c)
    {
        for (int i=0,l=c.length;i<l;i++) {
            c[i] ^= ((i%5==0)?'\u0013':
                     (i%5==1)?'\u0060':
                     (i%5==2)?'\u004e':
                     (i%5==3)?'\'':
                              '\u007a');
        }
        return(new String(c)).intern();
    }
}
