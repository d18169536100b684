package org.galteza.tiff;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the samples of a TiffImage. Each subclass undoes one kind of
 * compression, one strip or tile at a time; this class walks the strips or
 * tiles, undoes FillOrder, the horizontal Predictor and PlanarConfiguration,
 * and returns the rows byte-aligned at the image's BitsPerSample.
 */
abstract class TiffDecompressor {

    final TiffImage image;

    TiffDecompressor(TiffImage image) {
        this.image = image;
    }

    /**
     * Return a stream of the decompressed bytes of one strip or tile
     * @param in the compressed bytes, in FillOrder 1
     * @param width the width of the strip or tile, in pixels
     * @param rows the number of rows in it
     */
    abstract InputStream decode(InputStream in, int width, int rows) throws IOException;

    /**
     * Return the decoded samples, row by row, each row byte-aligned.
     * @param colour if true, the colour samples are included
     * @param alpha if true, any alpha (extra) samples are included
     */
    InputStream openStream(boolean colour, boolean alpha) throws IOException {
        int bps = image.getBitsPerComponent();
        int spp = image.getNumComponents();
        // Without ExtraSamples, a translucent image is taken to have one extra sample.
        int extra = image.containsTag(Tag.ExtraSamples) ? image.getTagIntArray(Tag.ExtraSamples).length : image.isTranslucent() ? 1 : 0;
        byte[] data = decodeAll(bps, spp);
        // The data is returned whole when nothing present needs dropping. With no extra samples,
        // asking for alpha alone gives an empty stream.
        if ((colour || extra == 0) && (alpha || extra == 0))
            return new ByteArrayInputStream(colour ? data : new byte[0]);
        if (!colour && !alpha)
            return new ByteArrayInputStream(new byte[0]);
        // pick out the colour or the alpha samples of each pixel
        int width = image.getWidth(), height = image.getHeight();
        // Extra samples follow the colour samples in each pixel. For example, with spp 4 and extra
        // 1: colour is first 0, count 3; alpha is first 3, count 1.
        int first = colour ? 0 : spp-extra, count = colour ? spp-extra : extra;
        // Rows round up to whole bytes. For example, width 10 at 1 sample of 1 bit gives 2 bytes.
        int inRow = (width*spp*bps+7)/8, outRow = (width*count*bps+7)/8;
        byte[] out = new byte[outRow*height];
        for (int y=0;y<height;y++) {
            for (int x=0;x<width;x++) {
                for (int s=0;s<count;s++) {
                    int v = getBits(data, y*inRow*8 + (x*spp+first+s)*bps, bps);
                    int p = y*outRow*8 + (x*count+s)*bps;
                    // out starts zeroed, so ORing places each value. Samples are packed from the
                    // high bit down.
                    out[p>>3] |= v << (8-bps-(p&7));
                }
            }
        }
        return new ByteArrayInputStream(out);
    }

    private static int getBits(byte[] b, int pos, int bits) {
        // The field must lie within one byte, so bits must be 1, 2, 4 or 8.
        return ((b[pos>>3]&0xff) >> (8-bits-(pos&7))) & ((1<<bits)-1);
    }

    /**
     * Decode every strip or tile into one array of chunky rows
     */
    private byte[] decodeAll(int bps, int spp) throws IOException {
        int width = image.getWidth(), height = image.getHeight();
        boolean planar = image.getTagInt(Tag.PlanarConfiguration) == 2 && spp > 1;
        // Planar data is interleaved byte by byte, which is only right at 8 bits.
        if (planar && bps != 8)
            throw new IOException();
        int planes = planar ? spp : 1, pspp = planar ? 1 : spp;
        boolean tiled = image.containsTag(Tag.TileOffsets);
        int[] offsets = image.getTagIntArray(tiled ? Tag.TileOffsets : Tag.StripOffsets);
        int[] counts = image.getTagIntArray(tiled ? Tag.TileByteCounts : Tag.StripByteCounts);
        if (offsets == null || counts == null)
            throw new IOException();
        // Without RowsPerStrip the whole image is one strip.
        int rowsPerStrip = image.containsTag(Tag.RowsPerStrip) ? image.getTagInt(Tag.RowsPerStrip) : height;
        int tw = tiled ? image.getTagInt(Tag.TileWidth) : width;
        // Clamped to 1..height so that down is at least 1 and no strip is taller than the image.
        int th = tiled ? image.getTagInt(Tag.TileLength) : Math.max(1, Math.min(rowsPerStrip, height));
        // Rounds up. For example, width 100 with tiles 64 wide gives 2 across.
        int across = (width+tw-1)/tw, down = (height+th-1)/th;
        int row = (width*pspp*bps+7)/8, tileRow = (tw*pspp*bps+7)/8;
        byte[][] plane = new byte[planes][row*height];
        byte[] file = image.tiff.reader.getData();
        int i = 0;
        for (int p=0;p<planes;p++) {
            for (int ty=0;ty<down;ty++) {
                // i runs over all strips or tiles of all planes in order. It stops early if there
                // are fewer offsets than expected.
                for (int tx=0;tx<across && i<offsets.length;tx++,i++) {
                    // A strip at the bottom may be short, but a tile always decodes at its full
                    // height.
                    int rows = tiled ? th : Math.min(th, height-ty*th);
                    // Byte counts that run past the end of the file are cut off there.
                    int start = offsets[i], len = Math.max(0, Math.min(counts[i], file.length-start));
                    byte[] raw = new byte[len];
                    System.arraycopy(file, start, raw, 0, len);
                    // This reverses the bits in each byte, so 0x01 becomes 0x80. The CCITT stream
                    // does this itself.
                    if (image.getTagInt(Tag.FillOrder) == 2 && !(this instanceof CcittDecompressor))
                        for (int j=0;j<len;j++)
                            raw[j] = (byte)(Integer.reverse(raw[j]) >>> 24);
                    InputStream in = decode(new ByteArrayInputStream(raw), tw, rows);
                    byte[] strip = new byte[tileRow*rows];
                    // Short data leaves the rest of the strip 0.
                    in.readNBytes(strip, 0, strip.length);
                    in.close();
                    // Horizontal differencing is undone by adding the same sample of the previous
                    // pixel, mod 256. The first pixel of each row is kept as it is.
                    if (image.getTagInt(Tag.Predictor) == 2 && bps == 8)
                        for (int r=0;r<rows;r++)
                            for (int j=r*tileRow+pspp;j<(r+1)*tileRow;j++)
                                strip[j] += strip[j-pspp];
                    // copy the rows that lie inside the image; bit-exact only for whole-byte tile widths
                    int x0 = tx*tw*pspp*bps/8, n = Math.min(tileRow, row-x0);
                    // Padding rows of the bottom tiles are dropped.
                    for (int r=0;r<rows && ty*th+r<height;r++)
                        System.arraycopy(strip, r*tileRow, plane[p], (ty*th+r)*row+x0, n);
                }
            }
        }
        if (!planar)
            return plane[0];
        byte[] data = new byte[width*height*spp];
        // Each plane holds one byte per pixel at this point, because planar data is only allowed
        // at 8 bits.
        for (int j=0;j<width*height;j++)
            for (int p=0;p<spp;p++)
                data[j*spp+p] = plane[p][j];
        return data;
    }
}
