package org.galteza.util;

import java.io.InputStream;

/**
 * A decoding filter that can be pointed at a new source, clearing its state,
 * so that one instance can decode several streams in turn.
 */
public interface ResettableFilterInputStream {
    /**
     * Read from the given stream from now on, starting in the initial state
     */
    void reset(InputStream in);
}
