package org.galteza.tiff;

import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Compression 7: each strip or tile is a JPEG stream, with the tables of
 * JPEGTables spliced in before it. The samples are returned as stored
 * (YCbCr stays YCbCr), with any subsampling undone by the JPEG reader.
 */
class JpegDecompressor extends TiffDecompressor {

    JpegDecompressor(TiffImage image) {
        super(image);
    }

    InputStream decode(InputStream in, int width, int rows) throws IOException {
        // The whole strip is held in memory so it can be spliced with the tables.
        byte[] strip = in.readAllBytes();
        byte[] tables = image.getTagByteArray(Tag.JPEGTables);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The tables must hold more than the 4 bytes of SOI plus EOI for there to be anything to
        // splice.
        if (tables != null && tables.length > 4) {
            // The tables lose their last 2 bytes (EOI) and the strip loses its first 2 (SOI).
            // Together they form one stream: SOI, tables, then the strip's frame.
            jpeg.write(tables, 0, tables.length-2);     // SOI and tables, without EOI
            jpeg.write(strip, 2, strip.length-2);       // the strip without its SOI
        } else {
            jpeg.write(strip);
        }
        Iterator readers = ImageIO.getImageReadersByFormatName("jpeg");
        // This happens when no JPEG ImageReader is installed.
        if (!readers.hasNext())
            throw new IOException();
        ImageReader reader = (ImageReader)readers.next();
        ImageInputStream iin = ImageIO.createImageInputStream(new ByteArrayInputStream(jpeg.toByteArray()));
        Raster raster;
        try {
            reader.setInput(iin);
            // readRaster applies no colour conversion, so YCbCr samples come back unchanged.
            raster = reader.readRaster(0, null);
        } finally {
            // The reader and stream are released even when decoding fails.
            reader.dispose();
            iin.close();
        }
        int bands = raster.getNumBands();
        int[] pixels = raster.getPixels(raster.getMinX(), raster.getMinY(), raster.getWidth(), raster.getHeight(), (int[])null);
        // the strip is width x rows, whatever the size of the JPEG
        byte[] out = new byte[width*rows*bands];
        // A JPEG smaller than the strip leaves the remaining bytes 0.
        for (int y=0;y<Math.min(rows, raster.getHeight());y++)
            for (int i=0;i<Math.min(width, raster.getWidth())*bands;i++)
                out[y*width*bands+i] = (byte)pixels[y*raster.getWidth()*bands+i];
        return new ByteArrayInputStream(out);
    }
}
