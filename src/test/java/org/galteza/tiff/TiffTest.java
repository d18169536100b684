/*
 * Tests the Tiff reader and writer against the JDK's ImageIO TIFF plugin. In one direction, images
 * built by image() are written by jdkWrite, then decoded both by jdkRead and by Tiff, and the two
 * results are compared pixel by pixel. In the other direction, images are written through Tiff and
 * TiffImage and read back by the JDK. Every image comes from a seeded Random, so each run sees the
 * same pixels.
 */
package org.galteza.tiff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class TiffTest {

    /** An image of the given type with flat areas, gradients and noise */
    static BufferedImage image(int type, int w, int h, long seed) {
        // An indexed image needs an explicit IndexColorModel; its 200 entries take their red,
        // green and blue from palette(0..2, seed). All other types use their default color model.
        BufferedImage img = type == BufferedImage.TYPE_BYTE_INDEXED
            ? new BufferedImage(w, h, type, new IndexColorModel(8, 200, palette(0, seed), palette(1, seed), palette(2, seed)))
            : new BufferedImage(w, h, type);
        Random r = new Random(seed);
        // The top third is one flat color, the middle third a horizontal gray ramp XORed with
        // y<<3, and the bottom third noise. For example, with w=300, x=150 and y=40 the middle
        // value is 127*0x10101 ^ 0x140 = 0x7F7E3F. setRGB converts each value through the image's
        // color model.
        for (int y=0;y<h;y++)
            for (int x=0;x<w;x++)
                img.setRGB(x, y, y < h/3 ? 0x336699 : y < 2*h/3 ? (x*255/w)*0x10101 ^ (y<<3) : r.nextInt());
        return img;
    }

    static byte[] palette(int c, long seed) {
        byte[] b = new byte[200];
        // The seed is offset by c, so the red, green and blue tables differ.
        new Random(seed+c).nextBytes(b);
        return b;
    }

    /** Write the images with the JDK's TIFF writer; compression null means none */
    static byte[] jdkWrite(String compression, BufferedImage... images) throws IOException {
        // Takes the first registered TIFF writer; next() throws NoSuchElementException if none is
        // registered.
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bout)) {
            w.setOutput(out);
            ImageWriteParam p = w.getDefaultWriteParam();
            // A non-null name must be one of the writer's compression types, such as "LZW" or
            // "CCITT T.6".
            if (compression != null) {
                p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                p.setCompressionType(compression);
            }
            // Writing as a sequence puts every image into one file, which is what getNumImages
            // later counts.
            w.prepareWriteSequence(null);
            for (BufferedImage img : images)
                w.writeToSequence(new IIOImage(img, null, null), p);
            w.endWriteSequence();
        }
        w.dispose();
        return bout.toByteArray();
    }

    static BufferedImage[] jdkRead(byte[] tiff) throws IOException {
        ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff))) {
            r.setInput(in);
            // Passing true lets the reader scan the whole file to find the count.
            BufferedImage[] images = new BufferedImage[r.getNumImages(true)];
            for (int i=0;i<images.length;i++)
                images[i] = r.read(i);
            return images;
        }
    }

    static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        int w = expected.getWidth(), h = expected.getHeight();
        // Comparing ARGB ints over the whole image lets different color models pass when they
        // render the same colors.
        assertArrayEquals(expected.getRGB(0, 0, w, h, null, 0, w), actual.getRGB(0, 0, w, h, null, 0, w));
    }

    @ParameterizedTest
    @ValueSource(strings = { "", "LZW", "Deflate", "PackBits" })
    void readsJdkTiffs(String compression) throws IOException {
        // ValueSource cannot pass null, so the empty string selects no compression.
        byte[] file = jdkWrite(compression.isEmpty() ? null : compression,
                               image(BufferedImage.TYPE_BYTE_GRAY, 300, 90, 1),
                               image(BufferedImage.TYPE_INT_RGB, 97, 61, 2),
                               image(BufferedImage.TYPE_BYTE_INDEXED, 130, 40, 3));
        BufferedImage[] expected = jdkRead(file);
        // This test uses the byte-array constructor, while readsJdkCcitt uses the stream
        // constructor, so both paths are covered.
        Tiff tiff = new Tiff(file);
        assertEquals(3, tiff.getNumImages());
        for (int i=0;i<3;i++)
            assertSamePixels(expected[i], tiff.getImage(i).getImage(false));
    }

    @ParameterizedTest
    @ValueSource(strings = { "CCITT RLE", "CCITT T.4", "CCITT T.6" })
    void readsJdkCcitt(String compression) throws IOException {
        // The 2700-pixel rows give long runs for the run-length codes, and the width of 13 is not
        // a multiple of 8, so each row ends in padding bits.
        byte[] file = jdkWrite(compression, image(BufferedImage.TYPE_BYTE_BINARY, 2700, 50, 4), image(BufferedImage.TYPE_BYTE_BINARY, 13, 7, 5));
        BufferedImage[] expected = jdkRead(file);
        Tiff tiff = new Tiff(new ByteArrayInputStream(file));
        for (int i=0;i<2;i++)
            assertSamePixels(expected[i], tiff.getImage(i).getImage(false));
    }

    @Test
    void readsJdkJpegTiff() throws IOException {
        // the JDK converts YCbCr inside its JPEG reader, this code after it: allow rounding
        byte[] file = jdkWrite("JPEG", image(BufferedImage.TYPE_INT_RGB, 97, 61, 10), image(BufferedImage.TYPE_BYTE_GRAY, 40, 16, 11));
        BufferedImage[] expected = jdkRead(file);
        Tiff tiff = new Tiff(file);
        for (int i=0;i<2;i++) {
            BufferedImage actual = tiff.getImage(i).getImage(false);
            // Only the blue, green and red bytes (shifts 0, 8 and 16) are compared, each within 2;
            // alpha is not checked.
            for (int y=0;y<expected[i].getHeight();y++)
                for (int x=0;x<expected[i].getWidth();x++)
                    for (int shift=0;shift<24;shift+=8)
                        assertEquals(expected[i].getRGB(x, y) >> shift & 255, actual.getRGB(x, y) >> shift & 255, 2);
        }
    }

    @ParameterizedTest
    @ValueSource(ints = { 0, 1, 8, 32773 })
    void writtenTiffReadsBackInJdk(int compression) throws IOException {
        BufferedImage[] images = {
            image(BufferedImage.TYPE_3BYTE_BGR, 97, 61, 6), image(BufferedImage.TYPE_BYTE_GRAY, 300, 90, 7),
            image(BufferedImage.TYPE_BYTE_INDEXED, 130, 40, 8), image(BufferedImage.TYPE_BYTE_BINARY, 2700, 50, 9) };
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Tiff tiff = new Tiff(bout);
        for (BufferedImage img : images) {
            TiffImage t = new TiffImage(img);
            if (compression != 0)
                t.setTagInt(259, compression);
            tiff.addImage(t);
        }
        tiff.close();
        // The bytes are read only after close, so whatever close writes is included.
        BufferedImage[] read = jdkRead(bout.toByteArray());
        assertEquals(images.length, read.length);
        for (int i=0;i<images.length;i++)
            assertSamePixels(images[i], read[i]);
    }
}
