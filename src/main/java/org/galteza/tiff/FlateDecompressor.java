/*
 * Returns each strip or tile wrapped in a zlib InflaterInputStream; width and rows go unused.
 */
package org.galteza.tiff;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/** Compression 8 and 32946: zlib (Deflate) */
class FlateDecompressor extends TiffDecompressor {

    FlateDecompressor(TiffImage image) {
        super(image);
    }

    InputStream decode(InputStream in, int width, int rows) {
        return new InflaterInputStream(in);
    }
}
