/*
 * Returns each strip or tile wrapped in an RLEInputStream; width and rows go unused.
 */
package org.galteza.tiff;

import java.io.InputStream;

import org.galteza.util.RLEInputStream;

/** Compression 32773: PackBits */
class RleDecompressor extends TiffDecompressor {

    RleDecompressor(TiffImage image) {
        super(image);
    }

    InputStream decode(InputStream in, int width, int rows) {
        return new RLEInputStream(in);
    }
}
