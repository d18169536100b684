/*
 * Tests the package's codecs against outside references: CCITT and LZW decoding against the JDK's
 * TIFF and GIF writers and PDFBox's LZW filter, bit packing against fixed bytes, run-length coding
 * by round trip, and ARC4, MD5 and SHA-1 against the JDK's Cipher and MessageDigest. Seeded Random
 * makes every input repeatable. The helpers read whole streams in chosen chunk sizes and pull
 * compressed strips out of a JDK-written TIFF or image data out of a JDK-written GIF. Each decoder
 * therefore sees exactly the bytes the reference encoder produced.
 */
package org.galteza.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

class CodecTest {

    /**
     * The same n and seed always give the same bytes, so a failing case can be rerun exactly.
     */
    static byte[] random(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /** Bilevel rows of runs from 1 to 3000 pixels, 1 = white */
    static BufferedImage bilevel(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        // Seeding with the width gives each width its own repeatable picture.
        Random r = new Random(w);
        for (int y=0;y<h;y++)
            for (int x=0, rgb=0;x<w;x++) {
                // Every row starts black and flips colour at random. The chance of a flip is 1 in
                // 3000 when y%4 is 0, 1 in 100 when it is 1, and 1 in 4 otherwise, so rows mix
                // very long runs with very short ones.
                if (r.nextInt(y%4 == 0 ? 3000 : y%4 == 1 ? 100 : 4) == 0)
                    rgb ^= 0xffffff;
                // Rows with y%8 == 7 copy the row above, which gives pairs of identical rows. The
                // copy reads y-1, which is at least 6 here.
                img.setRGB(x, y, y%8 == 7 ? img.getRGB(x, y-1) : rgb);
            }
        return img;
    }

    static byte[] pixels(BufferedImage img) {
        return ((DataBufferByte)img.getRaster().getDataBuffer()).getData();
    }

    /** The bits of a 1-bit image, with the padding at the end of each row cleared */
    static byte[] unpadded(byte[] b, int w) {
        // Each row takes (w+7)/8 bytes, and the loop visits only the last byte of each row. For w
        // = 13 that is bytes 1, 3, 5 and so on, masked with 0xff << 3, which keeps the top 5 bits
        // (0xF8). When w%8 is 0 there is no padding and the loop does not run.
        for (int i=(w+7)/8-1;w%8 != 0 && i<b.length;i+=(w+7)/8)
            b[i] &= 0xff << (8 - w%8);
        return b;
    }

    static byte[] readAll(InputStream in, int chunk) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[chunk];
        // A negative count ends the loop, so a read of 0 bytes just loops again. The chunk size
        // sets how much each read call may return.
        for (int n;(n = in.read(buf, 0, chunk)) >= 0;)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The strips that the JDK's TIFF writer makes of the image, uncompressed by the given decoder */
    interface Decoder { InputStream open(InputStream in, int width); }
    /**
     * Writes the image as a TIFF with the given compression, reads the tag values back as offsets
     * and counts, and decodes each strip with a fresh decoder. The strips are joined in order.
     * Casting to int assumes the file is under 2 GB.
     */
    static byte[] jdkStrips(BufferedImage img, String compression, Decoder decoder) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bout)) {
            w.setOutput(out);
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionType(compression);
            w.write(null, new IIOImage(img, null, null), p);
        }
        byte[] file = bout.toByteArray();
        ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
        r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(file)));
        TIFFDirectory dir = TIFFDirectory.createFromMetadata(r.getImageMetadata(0));
        TIFFField offsets = dir.getTIFFField(273), counts = dir.getTIFFField(279);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int i=0;i<offsets.getCount();i++)
            all.write(readAll(decoder.open(new ByteArrayInputStream(file, (int)offsets.getAsLong(i), (int)counts.getAsLong(i)), img.getWidth()), 1000));
        return all.toByteArray();
    }

    @Test
    void ccitt() throws IOException {
        // The widths cover one pixel, a width that is not a multiple of 8, a whole number of
        // bytes, and a wide row.
        for (int w : new int[] { 1, 13, 64, 2600 }) {
            BufferedImage img = bilevel(w, 40);
            // round trip, and our encoding as the JDK reads it
            ByteArrayOutputStream enc = new ByteArrayOutputStream();
            CCITTOutputStream out = new CCITTOutputStream(enc, w, false);
            out.write(pixels(img));
            out.close();
            // Reading in chunks of 7 makes read calls end in the middle of rows and codes.
            CCITTInputStream in = new CCITTInputStream(new ByteArrayInputStream(enc.toByteArray()), w, true, false, false, false, true);
            // The decoder's output is unpadded before comparing, because the bits past the width
            // in each row need not match the image's own padding.
            assertArrayEquals(pixels(img), unpadded(readAll(in, 7), w), "width " + w);
            // the JDK's T.6 (Photometric 0: 0 is white) decoded by ours
            assertArrayEquals(pixels(img), unpadded(jdkStrips(img, "CCITT T.6", new Decoder() {
                // Each strip is decoded by a new stream with the image width, because the strips
                // are coded independently.
                public InputStream open(InputStream s, int width) { return new CCITTInputStream(s, width, true, false, false, false, true); }
            }), w), "width " + w);
        }
        // two-dimensional rows each padded to a byte: a horizontal-mode black row, then V0 V0 for the same row
        CCITTInputStream in = new CCITTInputStream(new ByteArrayInputStream(new byte[] {0x26, (byte)0xA2, (byte)0x80, (byte)0xC0}), 8, true, true, false, false, false);
        // Reading in chunks of 7 still returns only the two decoded bytes, and the stream ends
        // after them.
        assertArrayEquals(new byte[] {(byte)0xFF, (byte)0xFF}, readAll(in, 7));
    }

    @Test
    void lzwDecodesJdkTiffLzw() throws IOException {
        BufferedImage img = new BufferedImage(200, 300, BufferedImage.TYPE_BYTE_GRAY);
        byte[] data = pixels(img);
        // The data runs from repeats to full-range noise to three-valued noise. The first part
        // builds long table entries and the second fills the table.
        Random r = new Random(1);
        for (int i=0;i<data.length;i++)       // repeats, then noise: long codes, table resets
            data[i] = (byte)(i < 20000 ? i/7%5 : r.nextInt(i < 40000 ? 256 : 3));
        assertArrayEquals(data, jdkStrips(img, "LZW", new Decoder() {
            public InputStream open(InputStream s, int width) { return new LZWInputStream(s, 9, LZWInputStream.VARIATION_TIFF); }
        }));
        // PDF LZWDecode with EarlyChange 1 (as PDFStream maps it) from PDFBox: decoding stops at the end-of-data code
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        // Only the first 5000 bytes are encoded, with an empty parameter dictionary and index 0.
        org.apache.pdfbox.filter.FilterFactory.INSTANCE.getFilter(org.apache.pdfbox.cos.COSName.LZW_DECODE)
            .encode(new ByteArrayInputStream(data, 0, 5000), enc, new org.apache.pdfbox.cos.COSDictionary(), 0);
        // The same initial width of 9 and the same variation as for the TIFF strips read PDFBox's
        // output.
        LZWInputStream in = new LZWInputStream(new ByteArrayInputStream(enc.toByteArray()), 9, LZWInputStream.VARIATION_TIFF);
        assertArrayEquals(java.util.Arrays.copyOf(data, 5000), readAll(in, 1000));
        // a stream reset after its end-of-data code decodes the new data
        in.reset(new ByteArrayInputStream(enc.toByteArray()));
        // The second read must return the same bytes, so reset must also clear the code table and
        // the end-of-data state.
        assertArrayEquals(java.util.Arrays.copyOf(data, 5000), readAll(in, 1000));
        // the JDK's GIF image data, as PDFImage reads it, also after a reset
        BufferedImage gif = new BufferedImage(200, 300, BufferedImage.TYPE_BYTE_INDEXED);
        System.arraycopy(data, 0, pixels(gif), 0, data.length);
        byte[] lzw = gifImageData(gif);
        in = new LZWInputStream(new ByteArrayInputStream(lzw, 1, lzw.length-1), lzw[0]+1, LZWInputStream.VARIATION_GIF);
        // Byte 0 of the extract is the GIF minimum code size, and codes start one bit wider. The
        // data after it is passed as the stream.
        assertArrayEquals(data, readAll(in, 1000));
        in.reset(new ByteArrayInputStream(lzw, 1, lzw.length-1));
        assertArrayEquals(data, readAll(in, 1000));
    }

    /** The LZW code size and the joined data blocks of the first image of a GIF the JDK writes, not interlaced */
    static byte[] gifImageData(BufferedImage img) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bout)) {
            w.setOutput(out);
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setProgressiveMode(ImageWriteParam.MODE_DISABLED);
            w.write(null, new IIOImage(img, null, null), p);
        }
        byte[] f = bout.toByteArray();
        // Skips the 13 bytes of header and screen descriptor. When bit 0x80 of byte 10 is set, it
        // also skips a global colour table of 3 << (n+1) bytes, where n is the low 3 bits.
        int i = 13 + ((f[10] & 0x80) != 0 ? 3 << ((f[10] & 7) + 1) : 0);
        while (f[i] == 0x21)                        // skip the extensions
            for (i += 2; f[i] != 0; i += (f[i] & 0xff) + 1);
        // Skips the 10-byte image descriptor and any local colour table, which is flagged and
        // sized by the descriptor's last byte in the same way as the global table.
        i += 10 + ((f[i+9] & 0x80) != 0 ? 3 << ((f[i+9] & 7) + 1) : 0);
        ByteArrayOutputStream lzw = new ByteArrayOutputStream();
        // The byte that holds the code size comes first, then the sub-block payloads without their
        // length bytes, up to the zero terminator.
        lzw.write(f[i++]);
        for (; f[i] != 0; i += (f[i] & 0xff) + 1)
            lzw.write(f, i+1, f[i] & 0xff);
        return lzw.toByteArray();
    }

    /** Each value is written in its own bits, whatever its sign, when the stream is not on a byte boundary */
    @Test
    void bitFieldsKeepToTheirWidth() throws IOException {
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        BitStreamOutputStream out = new BitStreamOutputStream(enc);
        out.write(0, 1);
        out.write(-1, 4);
        out.write(0, 3);
        out.write(false);
        out.write(new byte[] {(byte)0x80});
        out.close();
        // Traced bit by bit: 0, then 1111, then 000 make 0x78. The false bit and the 0x80 byte
        // shifted one place give 0100 0000, which is 0x40. The byte's last bit, padded on close,
        // gives 0x00.
        assertArrayEquals(new byte[] {0x78, 0x40, 0x00}, enc.toByteArray());
    }

    @Test
    void rleRoundTrip() throws IOException {
        Random r = new Random(2);
        // The lengths include 0 and the values around 128.
        for (int len : new int[] { 0, 1, 2, 10, 127, 128, 129, 1000 }) {
            byte[] data = new byte[len];
            for (int i=0;i<len;)                      // runs and literals of all lengths
                for (int n=r.nextInt(300), v=r.nextInt(256), lit=r.nextInt(2);n>0 && i<len;n--)
                    data[i++] = (byte)(lit == 1 ? r.nextInt(256) : v);
            // Each block value is passed to the encoder's constructor, so every data length is
            // encoded with four different settings.
            for (int block : new int[] { 1, 4, 128, 300 }) {
                ByteArrayOutputStream enc = new ByteArrayOutputStream();
                RLEOutputStream out = new RLEOutputStream(enc, block);
                out.write(data, 0, len);
                out.close();
                // Decoding with chunks of 1, 3 and 100 makes read calls stop inside and across
                // encoded runs.
                for (int chunk : new int[] { 1, 3, 100 })
                    assertArrayEquals(data, readAll(new RLEInputStream(new ByteArrayInputStream(enc.toByteArray())), chunk), len + "/" + block + "/" + chunk);
                RLEInputStream in = new RLEInputStream(new ByteArrayInputStream(enc.toByteArray()));
                // The single-byte read must return values 0 to 255, not sign-extended ones, and -1
                // once the data is used up.
                for (int i=0;i<len;i++)
                    assertEquals(data[i] & 0xff, in.read());
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    void arc4MatchesJdk() throws Exception {
        // Each key is made from a seed equal to its length, while the data always uses seed 3.
        for (int keyLength : new int[] { 5, 16, 32 }) {
            byte[] key = random(keyLength, keyLength), data = random(1000, 3);
            Cipher c = Cipher.getInstance("ARCFOUR");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
            ByteArrayOutputStream enc = new ByteArrayOutputStream();
            ARC4OutputStream out = new ARC4OutputStream(enc, key);
            // The 1000 bytes are written as 10, then 1, then 989, so the keystream must carry on
            // across array and single-byte writes.
            out.write(data, 0, 10);
            out.write(data[10]);
            out.write(data, 11, 989);
            assertArrayEquals(c.doFinal(data), enc.toByteArray());
        }
    }

    @Test
    void md5AndSha1MatchMessageDigest() throws Exception {
        MD5 md5 = new MD5();
        SHA1 sha1 = new SHA1();
        // The lengths sit on both sides of 56 and 64, where the final padding needs one block or
        // two.
        for (int len : new int[] { 0, 1, 55, 56, 63, 64, 65, 1000 }) {
            byte[] data = random(len, len);
            // The same two objects are reused for every case, so reset must clear all earlier
            // state.
            for (int pass=0;pass<2;pass++) {      // in one go, then byte by byte and in pieces
                md5.reset();
                sha1.reset();
                if (pass == 0) {
                    md5.update(data);
                    sha1.update(data);
                } else {
                    for (int i=0;i<len/2;i++) {
                        md5.update(data[i]);
                        sha1.update(data[i]);
                    }
                    // For len 1, len/2 is 0, so the only byte goes through the array call and no
                    // single-byte calls are made.
                    md5.update(data, len/2, len-len/2);
                    sha1.update(data, len/2, len-len/2);
                }
                assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), md5.getValue());
                assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), sha1.getValue());
            }
        }
    }
}
