package org.galteza.util;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A growable in-memory byte sink. Bytes are appended at the end until
 * {@link #setOverwriteMode} is called; from then on they are written at the
 * position set by {@link #seek}, overwriting what is there and growing the
 * data if they run past its end.
 */
public class SeekableByteArrayOutputStream extends ByteArrayOutputStream {

    /**
     * pos is used only in overwrite mode.
     */
    private int pos;
    private boolean overwrite;

    public SeekableByteArrayOutputStream() {
        super();
    }

    public SeekableByteArrayOutputStream(int capacity) {
        super(capacity);
    }

    private void ensure(int n) {
        // Growth is at least doubling, so a run of small writes copies the buffer only a few
        // times.
        if (n > buf.length)
            buf = Arrays.copyOf(buf, Math.max(n, buf.length*2));
    }

    public synchronized void write(int b) {
        if (!overwrite) {
            super.write(b);
            return;
        }
        ensure(pos+1);
        buf[pos++] = (byte)b;
        // A write past the end extends the data.
        if (pos > count)
            count = pos;
    }

    public synchronized void write(byte[] b, int off, int len) {
        if (!overwrite) {
            super.write(b, off, len);
            return;
        }
        ensure(pos+len);
        System.arraycopy(b, off, buf, pos, len);
        pos += len;
        if (pos > count)
            count = pos;
    }

    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    /**
     * Return the position the next byte is written at
     */
    public int tell() {
        // In append mode the next byte goes at the end.
        return overwrite ? pos : count;
    }

    /**
     * Set the position the next byte is written at, once in overwrite mode
     */
    public void seek(int pos) {
        // pos is not checked here. It has no effect until overwrite mode is on.
        this.pos = pos;
    }

    /**
     * Write from now on at the position set by {@link #seek} instead of at the end
     */
    public void setOverwriteMode() {
        // This class offers no way back to append mode.
        overwrite = true;
    }

    /**
     * Truncate the data, or extend it with zeros, to the given length
     */
    public synchronized void setLength(int length) {
        ensure(length);
        // buf may still hold old bytes beyond count, so the extension must be zeroed.
        if (length > count)
            Arrays.fill(buf, count, length, (byte)0);
        count = length;
    }

    /**
     * Return the byte written at the given position, from 0 to 255
     */
    public int read(int pos) {
        // pos is checked against the buffer's capacity, not against size.
        return buf[pos] & 0xff;
    }

    public synchronized void reset() {
        // Overwrite mode is kept; only the data and position are cleared.
        super.reset();
        pos = 0;
    }

    /**
     * Return the data written, without copying it where it can be avoided.
     * The array is exactly {@link #size} bytes long.
     */
    public synchronized byte[] getUnderlyingByteArray() {
        // The trimmed array becomes the stream's own buffer. Later overwrites below size change
        // the returned array.
        if (buf.length != count)
            buf = Arrays.copyOf(buf, count);
        return buf;
    }
}
