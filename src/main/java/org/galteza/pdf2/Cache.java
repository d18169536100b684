package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A store for the data of streams. Each stream keeps its data in an
 * {@link Cache.Entry} obtained from the cache set with {@link PDF#setCache}.
 * @see DiskCache
 */
public interface Cache {

    /**
     * Create a new, empty entry
     * @param expectedSize the number of bytes the entry is expected to hold, or 0 if unknown
     */
    Entry newEntry(int expectedSize);

    /**
     * A block of data held by a Cache. It is written through its OutputStream,
     * then closed, then read any number of times.
     */
    interface Entry {
        /**
         * Following the Entry contract, data is written through this stream and the entry closed
         * before getInputStream or writeTo is used.
         */
        OutputStream getOutputStream();
        InputStream getInputStream();
        int size();
        void close();
        Entry cloneEntry();
        void writeTo(OutputStream out) throws IOException;
    }
}
