/*
 * Computes MD5 digests incrementally: update copies bytes into a 64-byte block buffer and runs
 * transform whenever the block fills, while bitCount tracks the total length. transform decodes
 * the block into sixteen little-endian words, runs four 16-step rounds through step and the
 * RoundFunction instances, and adds the result into the four-word state. getValue appends the
 * padding and 64-bit length, runs the final transforms and writes the state out little-endian.
 * Because getValue pads the shared buffer and changes state in place, reset must be called before
 * hashing another message.
 */
package org.galteza.util;

import java.util.Arrays;

/**
 * Calculate the MD5 hash of a sequence of bytes
 */
public class MD5 {

    /**
     * The four chaining words, set to the standard MD5 initial values and updated by every
     * transform.
     */
    private int[] state;
    /**
     * Total bits hashed so far; (bitCount>>>3)&0x3F gives the next free buffer index, e.g. 70
     * bytes give 560 bits and index 6.
     */
    private long bitCount;
    private byte[] buffer;
    /**
     * Scratch space for the sixteen words of the current block, refilled by each transform.
     */
    private int[] words;
    private RoundFunction roundF, roundG, roundH, roundI;

    /**
     * Create a new MD5 calculation object
     */
    public MD5() {
        // The four MD5 auxiliary functions; F and G use xor forms of bitwise selection, e.g.
        // z^(x&(y^z)) takes y where x is 1 and z where x is 0.
        roundF = new RoundFunction() { int apply(int x, int y, int z) { return z^(x&(y^z)); } };
        roundG = new RoundFunction() { int apply(int x, int y, int z) { return y^(z&(x^y)); } };
        roundH = new RoundFunction() { int apply(int x, int y, int z) { return x^y^z; } };
        roundI = new RoundFunction() { int apply(int x, int y, int z) { return y^(x|(~z)); } };

        this.state = new int[4];
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        this.bitCount = 0;
        this.buffer = new byte[64];
        this.words = new int[16];
    }

    /**
     * Process a single byte
     * @param b the byte
     */
    public void update(int b) {
        // Only the low 32 bits are read because the index depends on bits 3 to 8 of the count.
        int lowerBits = (int)bitCount;
        int index = (lowerBits>>>3)&0x3F;
        // Only the low 8 bits of b are stored.
        buffer[index++]=(byte)(b);
        bitCount+=8;
        if (index==64) {
            transform();
        }
    }

    /**
     * Process some bytes
     * @param in the bytes
     * @param offset the offset of the first byte to process
     * @param length the number of bytes to process
     */
    public void update(byte[] in, int offset, int length) {
        // The whole length is counted up front; then a partly filled buffer is topped up, full
        // 64-byte blocks are hashed straight from the input, and the rest stays buffered.
        int len = length;
        int lowerBits = (int)bitCount;
        int index = (lowerBits>>>3)&0x3F;
        bitCount+=(len<<3);

        if (index!=0) {
            final int partLen = 64-index;
            // Too few bytes to finish the block, so they are only appended: index 10 and length 20
            // leave index 30 for the next call.
            if (len<partLen) {
                System.arraycopy(in,offset,buffer,index,len);
                return;
            } else {
                // Completes the block first: index 60 and length 10 copy 4 bytes, transform, and
                // carry 6 bytes forward.
                System.arraycopy(in,offset,buffer,index,partLen);
                transform();
                offset+=partLen;
                len-=partLen;
            }
        }

        while (len>=64) {
            System.arraycopy(in,offset,buffer,0,64);
            transform();
            offset+=64;
            len-=64;
        }
        // The remaining 0 to 63 bytes start the next block at index 0.
        System.arraycopy(in,offset,buffer,0,len);
    }

    /**
     * Process a number of bytes
     * @param in the bytes
     */
    public void update(byte[] in) {
        update(in,0,in.length);
    }

    /**
     * Return the hash as a 16 byte array
     * @return the hash
     */
    public byte[] getValue() {
        byte[] value = new byte[16];
        // Padding is a 0x80 byte, zeros up to byte 56, then the bit count as a little-endian
        // 64-bit value in bytes 56 to 63.
        int lowerBits = (int)(bitCount>>>3)&0x3F;
        int index=lowerBits;
        buffer[index++]=(byte)0x80;

        // partLen is the room left after the 0x80 byte; fewer than 8 bytes cannot hold the length,
        // so the block is zero-filled and hashed and a fresh zeroed block takes the length, as
        // with 60 buffered bytes where partLen is 3.
        int partLen = 64-1-lowerBits;
        if (partLen<8) {
            Arrays.fill(buffer, index, index+partLen, (byte)0);
            transform();
            Arrays.fill(buffer, 0, 56, (byte)0);
        } else {
            // Otherwise zeros run up to byte 56: 10 buffered bytes put 0x80 at 10 and zero bytes
            // 11 to 55.
            Arrays.fill(buffer, index, index+partLen-8, (byte)0);
        }
    
        // bitCount is not advanced by the padding, so the length written is the message length
        // alone.
        final int bitCountLo = (int)bitCount;
        final int bitCountHi = (int)(bitCount>>>32);
        writeWordLE(buffer, 56, bitCountLo);
        writeWordLE(buffer, 60, bitCountHi);
        transform();
    
        // The digest is the four state words written little-endian, 16 bytes in all.
        writeWordLE(value, 0, state[0]);
        writeWordLE(value, 4, state[1]);
        writeWordLE(value, 8, state[2]);
        writeWordLE(value, 12, state[3]);
        return value;
    }

    /**
     * Reset the state of the object, to calculate another value
     */
    public void reset() {
        // Restores the initial chaining values and a zero length so the next update starts a new
        // message.
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        Arrays.fill(buffer, (byte)0);
        Arrays.fill(words, 0);
        bitCount = 0;
    }

    /**
     * Lets step take any one of the four auxiliary functions as a parameter.
     */
    private abstract class RoundFunction {
        abstract int apply(int x, int y, int z);
    }

    /**
     * Computes b + rotl(a + f(b,c,d) + wordVal, stepStride) with 32-bit wraparound; callers fold
     * the per-step constant into wordVal.
     */
    private int step(RoundFunction f, int a, int b, int c, int d, int wordVal, int stepStride) {
        int rotateStride = stepStride;
        a+=f.apply(b,c,d)+wordVal;
        // Rotate left; every stride passed is between 4 and 23, so neither shift amount is 0 or
        // 32.
        a = (a<<rotateStride) | (a>>>(32-rotateStride));
        a+=b;
        return a;
    }

    private void transform() {

        // Decodes the 64 buffered bytes into sixteen little-endian words.
        for (int x = 0; x < 16; x++) {
            words[x] = readWordLE(buffer, 4 * x);
        }

        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];

        // Round 1 applies F to the words in order with rotations 7, 12, 17 and 22; each step adds
        // a word plus a per-step constant written as a signed int, and the target register cycles
        // a, d, c, b.
        a=step(roundF,a, b, c, d, words[ 0] - 680876936, 7);
        d=step(roundF,d, a, b, c, words[ 1] - 389564586, 12);
        c=step(roundF,c, d, a, b, words[ 2] + 606105819, 17);
        b=step(roundF,b, c, d, a, words[ 3] - 1044525330, 22);
        a=step(roundF,a, b, c, d, words[ 4] - 176418897, 7);
        d=step(roundF,d, a, b, c, words[ 5] + 1200080426, 12);
        c=step(roundF,c, d, a, b, words[ 6] - 1473231341, 17);
        b=step(roundF,b, c, d, a, words[ 7] - 45705983, 22);
        a=step(roundF,a, b, c, d, words[ 8] + 1770035416, 7);
        d=step(roundF,d, a, b, c, words[ 9] - 1958414417, 12);
        c=step(roundF,c, d, a, b, words[10] - 42063 , 17);
        b=step(roundF,b, c, d, a, words[11] - 1990404162, 22);
        a=step(roundF,a, b, c, d, words[12] + 1804603682, 7);
        d=step(roundF,d, a, b, c, words[13] - 40341101, 12);
        c=step(roundF,c, d, a, b, words[14] - 1502002290, 17);
        b=step(roundF,b, c, d, a, words[15] + 1236535329, 22);
      
        // Round 2 applies G to word indexes (1+5i) mod 16 with rotations 5, 9, 14 and 20.
        a=step(roundG,a, b, c, d, words[ 1] - 165796510, 5);
        d=step(roundG,d, a, b, c, words[ 6] - 1069501632, 9);
        c=step(roundG,c, d, a, b, words[11] + 643717713, 14);
        b=step(roundG,b, c, d, a, words[ 0] - 373897302, 20);
        a=step(roundG,a, b, c, d, words[ 5] - 701558691, 5);
        d=step(roundG,d, a, b, c, words[10] + 38016083, 9);
        c=step(roundG,c, d, a, b, words[15] - 660478335, 14);
        b=step(roundG,b, c, d, a, words[ 4] - 405537848, 20);
        a=step(roundG,a, b, c, d, words[ 9] + 568446438, 5);
        d=step(roundG,d, a, b, c, words[14] - 1019803690, 9);
        c=step(roundG,c, d, a, b, words[ 3] - 187363961, 14);
        b=step(roundG,b, c, d, a, words[ 8] + 1163531501, 20);
        a=step(roundG,a, b, c, d, words[13] - 1444681467, 5);
        d=step(roundG,d, a, b, c, words[ 2] - 51403784, 9);
        c=step(roundG,c, d, a, b, words[ 7] + 1735328473, 14);
        b=step(roundG,b, c, d, a, words[12] - 1926607734, 20);

        // Round 3 applies H to word indexes (5+3i) mod 16 with rotations 4, 11, 16 and 23.
        a=step(roundH,a, b, c, d, words[ 5] - 378558 , 4);
        d=step(roundH,d, a, b, c, words[ 8] - 2022574463, 11);
        c=step(roundH,c, d, a, b, words[11] + 1839030562, 16);
        b=step(roundH,b, c, d, a, words[14] - 35309556, 23);
        a=step(roundH,a, b, c, d, words[ 1] - 1530992060, 4);
        d=step(roundH,d, a, b, c, words[ 4] + 1272893353, 11);
        c=step(roundH,c, d, a, b, words[ 7] - 155497632, 16);
        b=step(roundH,b, c, d, a, words[10] - 1094730640, 23);
        a=step(roundH,a, b, c, d, words[13] + 681279174, 4);
        d=step(roundH,d, a, b, c, words[ 0] - 358537222, 11);
        c=step(roundH,c, d, a, b, words[ 3] - 722521979, 16);
        b=step(roundH,b, c, d, a, words[ 6] + 76029189, 23);
        a=step(roundH,a, b, c, d, words[ 9] - 640364487, 4);
        d=step(roundH,d, a, b, c, words[12] - 421815835, 11);
        c=step(roundH,c, d, a, b, words[15] + 530742520, 16);
        b=step(roundH,b, c, d, a, words[ 2] - 995338651, 23);

        a=step(roundI,a, b, c, d, words[ 0] - 198630844, 6);
        d=step(roundI,d, a, b, c, words[ 7] + 1126891415, 10);
        c=step(roundI,c, d, a, b, words[14] - 1416354905, 15);
        b=step(roundI,b, c, d, a, words[ 5] - 57434055, 21);
        a=step(roundI,a, b, c, d, words[12] + 1700485571, 6);
        d=step(roundI,d, a, b, c, words[ 3] - 1894986606, 10);
        c=step(roundI,c, d, a, b, words[10] - 1051523, 15);
        b=step(roundI,b, c, d, a, words[ 1] - 2054922799, 21);
        a=step(roundI,a, b, c, d, words[ 8] + 1873313359, 6);
        d=step(roundI,d, a, b, c, words[15] - 30611744, 10);
        c=step(roundI,c, d, a, b, words[ 6] - 1560198380, 15);
        b=step(roundI,b, c, d, a, words[13] + 1309151649, 21);
        a=step(roundI,a, b, c, d, words[ 4] - 145523070, 6);
        d=step(roundI,d, a, b, c, words[11] - 1120210379, 10);
        c=step(roundI,c, d, a, b, words[ 2] + 718787259, 15);
        b=step(roundI,b, c, d, a, words[ 9] - 343485551, 21);

        // The round results are added into the chaining state, wrapping modulo 2^32.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Bytes 01 02 03 04 give 0x04030201; masking with 0xFF stops sign extension of negative bytes.
     */
    private final int readWordLE(byte[] buffer, int offset) {
       return ((buffer[offset+0]&0xFF)<<0) |
              ((buffer[offset+1]&0xFF)<<8) |
              ((buffer[offset+2]&0xFF)<<16) |
              ((buffer[offset+3]&0xFF)<<24);
    }

    /**
     * Inverse of readWordLE: the low byte is written first.
     */
    private final void writeWordLE(byte[] buffer, int offset, int word) {
        buffer[offset+0]=(byte)(0xFF&(word>>0));
        buffer[offset+1]=(byte)(0xFF&(word>>8));
        buffer[offset+2]=(byte)(0xFF&(word>>16));
        buffer[offset+3]=(byte)(0xFF&(word>>24));
    }
}
