package org.galteza.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Extending this empowers you to easily create data sources of arbitrary length.
 * The stream wraps an InputStream that you provide, and when you <code>read()</code>
 * it calls <code>fillQueue()</code> automatically, allowing you to <code>push()</code>
 * a number of byte[] or byte values onto the queue for future reading.
 *
 **/
public abstract class ByteQueueInputStream extends InputStream implements ResettableFilterInputStream {
    
    private byte[] buffer;
    private int head,size;
    protected InputStream in;

    /**
     * Construct a new ByteQueueInputStream. Overriding methods will need to call
     * the superclass constructor. If <code>in</code> is null, it will need to be
     * replaced with a real one later, via <code>reset</code>, for anything interesting
     * to happen.
     *
     * @param in the InputStream to use to fill the queue.
     **/
    public ByteQueueInputStream(InputStream in) {
        this(in, 512);
    }

    public ByteQueueInputStream(InputStream in, int buffersize) {
        this.in = in;
        buffer = new byte[buffersize];
    }

    /**
     * Adds data to the end of the read queue
     **/
    protected final void push(byte[] data) {
        push(data,0,data.length);
    }

    /**
     * Adds data to the end of the read queue
     **/
    protected final void push(byte[] data,int off,int len) {
        if (len + size >= buffer.length) 
            grow(len);
        int start = (head + size) % buffer.length;
        int a = (len < buffer.length - start) ? len : buffer.length - start;
        System.arraycopy(data, off, buffer, start, a);
        System.arraycopy(data, off + a, buffer, 0, len - a);
        size += len;
    }

    /**
     * Adds data to the end of the read queue
     **/
    protected final void push(byte data) {
        if (size == buffer.length)
            grow(1);
        buffer[(head+size) % buffer.length] = data;
        size++;
    }

    private void grow(int minimum) {
        if (minimum+size<buffer.length+(buffer.length>>1)) {
            minimum = buffer.length>>1;
        }
        byte[] nextbuffer = new byte[buffer.length+minimum];
        System.arraycopy(buffer, head, nextbuffer, 0, buffer.length-head);
        System.arraycopy(buffer, 0, nextbuffer, buffer.length-head, head);
        buffer = nextbuffer;
        head = 0;
    }

    public final int read() throws IOException {
        if (size == 0) {
            head = 0;
            fillQueue(buffer.length);
        }
        if (size == 0)
            return -1;
        int value = buffer[head] & 0xFF;
        head = (head+1) % buffer.length;
        size--;
        return value;
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        if (size == 0) {
            head = 0;
            fillQueue(buffer.length);
        }
        if (size == 0)
            return -1;
        if (len >= size) {
            len = size;
        }
        System.arraycopy(buffer, head, b, off, len);
        head = (head + len) % buffer.length;
        size -= len;
        return len;
    }

    /**
     * Override this method to feed data to the queue for reading on-demand.
     * Bytes are placed into the queue via calls to <code>push()</code>.
     * This is called by <code>read</code> whenever the queue is empty; if it
     * pushes no data, <code>read</code> returns -1.
     *
     * @param minimum the current capacity of the queue
     **/
    protected abstract void fillQueue(int minimum) throws IOException;

    /**
     * Reset, allowing reuse of this <code>ByteQueueInputStream</code>
     **/
    public void reset(InputStream in) {
        this.in = in;
        size = head = 0;
        for (int i=0;i<buffer.length;i++)
            buffer[i]=0;
    }
}
