package org.galteza.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * An InputStream over the whole of a file or stream, which can be moved
 * about at will and searched.
 */
public abstract class SeekableInputStream extends InputStream {

    private byte[] data;
    private int pos;

    /**
     * Read all of the given stream into memory. The stream is not closed.
     */
    public SeekableInputStream(InputStream in) throws IOException {
        data = in.readAllBytes();
    }

    public SeekableInputStream(File file) throws IOException {
        data = Files.readAllBytes(file.toPath());
    }

    public int read() {
        // The mask returns bytes 0x80-0xff as 128-255, so -1 only ever means the end.
        return pos < data.length ? data[pos++] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) {
        // A zero length returns 0 even at the end, as InputStream requires, so this check comes
        // before the end check.
        if (len == 0)
            return 0;
        if (pos >= data.length)
            return -1;
        len = Math.min(len, data.length-pos);
        System.arraycopy(data, pos, b, off, len);
        pos += len;
        return len;
    }

    public int available() {
        // seek can put the position past the end, where this reports 0 rather than a negative
        // count.
        return Math.max(0, data.length-pos);
    }

    /**
     * Return the current position
     */
    public int tell() {
        return pos;
    }

    /**
     * Move to the given position
     */
    public void seek(int pos) {
        // No range is checked; past the end, read returns -1 and available returns 0.
        this.pos = pos;
    }

    /**
     * Step back one byte
     */
    public void unread() {
        pos--;
    }

    /**
     * Return the total number of bytes
     */
    public int length() {
        return data.length;
    }

    /**
     * Search forward from the current position for the given bytes. If found,
     * the position is left at the first byte of the match and true is returned,
     * otherwise the position is left at the end and false is returned.
     */
    public boolean search(byte[] pattern) {
        return search(pattern, Integer.MAX_VALUE);
    }

    /**
     * Search the next <code>max</code> bytes for the given bytes. If found, the
     * position is left at the first byte of the match and true is returned,
     * otherwise the position is left after the bytes searched and false is returned.
     */
    public boolean search(byte[] pattern, int max) {
        // Adding in long keeps pos+max from overflowing when max is Integer.MAX_VALUE; then end is
        // just data.length.
        int end = (int)Math.min(data.length, (long)pos+max);
        // A match must fit wholly before end, so with 5 bytes left a 3-byte pattern is tried at 3
        // places.
        for (int i=Math.max(pos, 0); i+pattern.length<=end; i++) {
            int j = 0;
            while (j<pattern.length && data[i+j]==pattern[j])
                j++;
            if (j == pattern.length) {
                pos = i;
                return true;
            }
        }
        // On failure the position never moves back, even if it was already past end.
        pos = Math.max(pos, end);
        return false;
    }

    /**
     * Return a stream over the whole content, from the first byte
     */
    public InputStream getBuffer() {
        return new ByteArrayInputStream(data);
    }

    public void close() throws IOException {
        // Later reads return -1 and length() returns 0.
        data = new byte[0];
        pos = 0;
    }
}
