/*
 * Decodes an LZW-compressed byte stream on demand. Each fillQueue call reads variable-width codes
 * through a BitStreamInputStream, resolves them in a SparseArray code table, pushes the decoded
 * bytes onto the inherited queue and adds one table entry per code. A clear code rebuilds the
 * table at the minimum code width, and an end code stops all later decoding. The earlyChange
 * variation picks least-significant-bit-first reading (GIF) and how early the code width grows
 * (TIFF), and reset rebinds the decoder to a new input with the constructor's starting state.
 */
package org.galteza.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decompressing {@link InputStream} for the Lempel-Ziv-Welch
 * compression algorithm.
 * <p>
 * Variations can be specified by passing <code>VARIATION_NORMAL</code>,
 * <code>VARIATION_TIFF</code> and <code>VARIATION_GIF</code> as the
 * <code>earlyChange</code> parameter to the constructor.
 */
public final class LZWInputStream extends ByteQueueInputStream implements ResettableFilterInputStream {

    public static final byte VARIATION_NORMAL = 0;

    public static final byte VARIATION_TIFF = 1;

    public static final byte VARIATION_GIF = 2;

    private final int clearCode;
    private final int endCode;
    private final int firstCode;
    /**
     * 2 for TIFF and 1 otherwise; it is subtracted from the table-size threshold at which the code
     * width grows, so TIFF widens one entry sooner.
     */
    private final int earlyChangeOffset;
    private final int minCodeSize;

    /**
     * Maps each code to the bytes it decodes to; after resetTable each code below clearCode holds
     * the single byte of its own value.
     */
    private final SparseArray table;
    private int nextCode;
    /**
     * prevCode is the previously decoded code; lastByte is set from the first byte of each output
     * entry and completes the next new entry.
     */
    private int prevCode, lastByte;
    private int codeSize;
    private BitStreamInputStream bitStream;
    /**
     * After each decoded code, entry is the value just stored in the table, which the TIFF clear
     * path stores again; prevEntry holds the bytes of the last prevCode that resolved.
     */
    private byte[] entry, prevEntry;
    /**
     * first marks that the opening code is still unread; ended is set by the end code and makes
     * later fillQueue calls return at once.
     */
    private boolean first, ended;
    private final boolean lsbFirst;

    /**
     * Create a new LZWInputStream
     * @param in the underlying compressed data InputStream
     * @param minCodeSize the minimum code size
     * @param earlyChange must be one of VARIATION_NORMAL, VARIATION_TIFF or VARIATION_GIF
     */
    public LZWInputStream(InputStream in, int minCodeSize, byte earlyChange) {
        super(in);
        this.minCodeSize = minCodeSize;
        this.earlyChangeOffset = earlyChange == VARIATION_TIFF ? 2 : 1;
        // With minCodeSize 9, clearCode is 256 and endCode 257, so codes 0 to 255 stand for single
        // bytes.
        this.clearCode = 1<<(minCodeSize - 1);
        this.endCode = clearCode+1;
        this.firstCode = clearCode+1;
        this.lsbFirst = earlyChange==VARIATION_GIF;
        this.bitStream = new BitStreamInputStream(in,lsbFirst);
        this.table = new SparseArray();
        
        bitStream.setBitFieldSize(minCodeSize);
        codeSize = minCodeSize;
        nextCode = resetTable();
        first = true;
    }

    /**
     * Reuses this decoder for new compressed input; the bit stream is rebuilt because it wraps the
     * old stream, and ended is cleared so decoding resumes.
     */
    public void reset(InputStream in) {
        super.reset(in);
        table.clear();
        bitStream = new BitStreamInputStream(in,lsbFirst);
        bitStream.setBitFieldSize(minCodeSize);
        codeSize = minCodeSize;
        nextCode = resetTable();
        first = true;
        ended = false;
    }

    /**
     * Decodes until at least n bytes are queued, the end code appears or the bit stream returns a
     * negative value; a long entry can drive n below zero, so more than n bytes may be queued.
     */
    protected void fillQueue(int n) throws IOException {
        if (ended) {
            return;
        }
        if (first) {
            // The opening code only seeds prevCode and lastByte; it is not pushed to the queue.
            lastByte=prevCode=bitStream.readBitField();
            first = false;
        }
        int read;
        while (n>0 && (read=bitStream.readBitField())>=0) {
            if (read==endCode) {
                ended = true;
                break;
            }
            if (read==clearCode) {
                codeSize = minCodeSize;
                bitStream.setBitFieldSize(codeSize);
                nextCode = resetTable();
                if (earlyChangeOffset==2) {
                    // With this variation the last entry is kept after the
                    // clear code, and the code following it is output directly
                    table.set(nextCode,entry);
                    nextCode++;
                    int nextRead = bitStream.readBitField();
                    if (nextRead==endCode || nextRead < 0) {
                        break;
                    }
                    // A code with no table entry ends this call without output.
                    byte[] bytes = (byte[])table.get(nextRead);
                    if (bytes==null) {
                        break;
                    } else {
                        push(bytes);
                        n -= bytes.length;
                        prevCode = nextRead;
                    }
                }
                continue;
            }
            entry = (byte[])table.get(read);
            // prevEntry is only replaced when prevCode resolves, so after a clear code it keeps
            // the bytes of an earlier code.
            if (table.get(prevCode)!=null) {
                prevEntry = (byte[])table.get(prevCode);
            }
            if (entry==null && prevEntry==null) {
                throw new IOException(errorMessage);
            }
            // A code not yet in the table decodes to the previous entry plus lastByte: {a,b} with
            // lastByte a gives {a,b,a}.
            if (entry==null) {
                entry = new byte[prevEntry.length+1];
                System.arraycopy(prevEntry,0,entry,0,prevEntry.length);
                entry[entry.length-1] = (byte)lastByte;
            }
            push(entry,0,entry.length);
            n-=entry.length;
            lastByte = entry[0];
            
            // The new entry is the previous entry plus the first byte just output: after {a} then
            // {b,c}, the stored entry is {a,b}.
            if (prevEntry!=null) {
                entry = new byte[prevEntry.length+1];
                System.arraycopy(prevEntry,0,entry,0,prevEntry.length);
                entry[entry.length-1] = (byte)lastByte;
            }
            table.set(nextCode++,entry);
            
            // Width grows, up to 12 bits, once table.size() reaches (1<<codeSize) minus
            // earlyChangeOffset: 511 at 9 bits, or 510 for TIFF.
            if (codeSize<12 && table.size() == (1<<codeSize) - earlyChangeOffset) {
                bitStream.setBitFieldSize(++codeSize);
            }
            prevCode = read;
        }
    }

    /**
     * Rebuilds the one-byte entries for codes 0 to clearCode-1 and returns firstCode, the number
     * at which new entries start.
     */
    private int resetTable() {
        table.clear();
        for (int i=0;i<clearCode;i++) {
            byte[] bytes = new byte[1];
            bytes[0] = (byte)i;
            table.set(i,bytes);
        }
        return firstCode;
    }

    private static char[] toScrambledChars(String in) {
        char[] c = in.toCharArray();
        if (c.length == 1) c[0] ^= 42;   // Single characters get an extra XOR
        return c;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo 5, then returns the
     * interned string.
     */
    private static String unscramble(char[] chars) {
        for (int i=0;i<chars.length;i++) {
            int key;
            switch (i % 5) {
                case 0: key = 107; break;
                case 1: key = 59; break;
                case 2: key = 66; break;
                case 3: key = 98; break;
                default: key = 42;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class initialisation and used as the message of the IOException thrown when
     * neither the current nor the previous code resolves.
     */
    static private String errorMessage = unscramble(toScrambledChars(""));
}
