package org.galteza.tiff;

import java.io.InputStream;

/** Compression 1: the strips hold the samples themselves */
class RawDecompressor extends TiffDecompressor {

    RawDecompressor(TiffImage image) {
        super(image);
    }

    InputStream decode(InputStream in, int width, int rows) {
        // Passed through unchanged. decodeAll reads only the bytes the strip needs.
        return in;
    }
}
