package org.galteza.tiff;

import java.io.InputStream;

import org.galteza.util.LZWInputStream;

/** Compression 5: TIFF's LZW, which changes code size one code early */
class LzwDecompressor extends TiffDecompressor {

    LzwDecompressor(TiffImage image) {
        super(image);
    }

    InputStream decode(InputStream in, int width, int rows) {
        // Codes start 9 bits wide. Width and rows are not used.
        return new LZWInputStream(in, 9, LZWInputStream.VARIATION_TIFF);
    }
}
