package org.galteza.tiff;

import java.io.InputStream;

import org.galteza.util.CCITTInputStream;

/**
 * Compression 2 (modified Huffman), 3 (T.4) and 4 (T.6). The output is one bit
 * a pixel, with 0 for white when Photometric is 0 and for black when it is 1.
 */
class CcittDecompressor extends TiffDecompressor {

    private final boolean byteAlignRows, twoD, twoDOnly;

    /**
     * @param byteAlignRows true if each row starts on a byte boundary
     * @param twoD true if rows may be two-dimensional
     * @param twoDOnly true if all rows are two-dimensional, with no tag bits (T.6)
     */
    CcittDecompressor(TiffImage image, boolean byteAlignRows, boolean twoD, boolean twoDOnly) {
        super(image);
        this.byteAlignRows = byteAlignRows;
        this.twoD = twoD;
        this.twoDOnly = twoDOnly;
    }

    InputStream decode(InputStream in, int width, int rows) {
        // Alignment is on if the caller asked for it or if T4Options bit 2 (fill bits, value 4) is
        // set.
        boolean align = byteAlignRows || (image.getTagInt(Tag.T4Options) & 4) != 0;
        // FillOrder 2 is passed on, so the CCITT stream handles the bit order itself. decodeAll
        // therefore skips its own reversal for this class.
        return new CCITTInputStream(in, width, twoDOnly, align, twoD && !twoDOnly,
                                    image.getTagInt(Tag.FillOrder) == 2, image.getPhotoMetric() == 1);
    }
}
