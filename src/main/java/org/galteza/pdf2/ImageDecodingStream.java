/*
 * Decodes a compressed image from the wrapped stream into raw pixel bytes the first time any read
 * is made. AWT does the decoding. Image type 1 yields one grey byte per pixel and type 3 yields
 * three RGB bytes per pixel, row by row. Every read triggers the decode if needed and then
 * delegates to an in-memory stream of those bytes.
 */
package org.galteza.pdf2;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;

import org.galteza.util.SeekableByteArrayOutputStream;

final class ImageDecodingStream extends FilterInputStream {

    /**
     * Filled by decode for image types 1 and 3, and read by every read method afterwards.
     */
    private InputStream decodedStream;
    /**
     * Set only when decode finishes without error, so a failed decode is attempted again on the
     * next read.
     */
    private boolean ready;
    private int colors, depth, imageType;

    ImageDecodingStream(InputStream in, int colors, int depth, int imageType) {
        super(in);
        this.colors = colors;
        this.depth = depth;
        this.imageType = imageType;
    }

    /**
     * Throwables that are not Exceptions, such as errors raised inside AWT, are wrapped in an
     * IOException. Callers therefore only see IOException or RuntimeException.
     */
    private void decode() throws IOException {
        Exception imageErr = null;
        // 1 decodes to greyscale bytes, 3 to RGB bytes
        if (imageType==3 || imageType==1) {
            try {
                decodedStream = decodeImage(in);
            } catch (Throwable e) {
                imageErr = e instanceof Exception ? (Exception)e : new IOException(strings[1]+e);
            }
        }
        if (imageErr==null) {
            ready = true;
        } else if (imageErr instanceof IOException) {
            throw(IOException)imageErr;
        } else {
            throw(RuntimeException)imageErr;
        }
    }
    public int read() throws IOException {
        if (!ready) decode();
        return decodedStream.read();
    }
    /**
     * Routes through the three-argument read of the decoded stream, so the behaviour matches the
     * ranged read below.
     */
    public int read(byte[] buf) throws IOException {
        if (!ready) decode();
        return decodedStream.read(buf,0,buf.length);
    }
    public int read(byte[] buf, int start, int len) throws IOException {
        if (!ready) decode();
        return decodedStream.read(buf,start,len);
    }
    /**
     * The whole input is copied to memory first, because Toolkit.createImage takes a complete byte
     * array.
     */
    private InputStream decodeImage(InputStream in) throws IOException {
        // Copy the image to memory
        SeekableByteArrayOutputStream temp = new SeekableByteArrayOutputStream();
        PDFObject.copyStream(in, temp, new byte[1024]);

        // Use AWT to do the dirty work of decoding
        Image img;
        try {
            Toolkit t = Toolkit.getDefaultToolkit();
            Image awtimg = t.createImage(temp.getUnderlyingByteArray());
            // Wrapping in ImageIcon waits for the image to load, so its width and height are known
            // when the image is drawn below.
            img = new ImageIcon(awtimg).getImage();
        } catch (Throwable e) {
            throw new IOException(strings[0]+e);
        }
	
        // Grab the colours out of the decoded image
        BufferedImage bimg = new BufferedImage(img.getWidth(null), img.getHeight(null), imageType == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_ARGB);
        // Drawing into a BufferedImage of a fixed type gives direct access to a pixel buffer of a
        // known layout: grey bytes for type 1, packed ARGB ints otherwise.
        Graphics g = bimg.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();

        byte[] rgb = null; 
        Raster raster = bimg.getRaster();
        if (imageType==1) {
            // The grey raster's byte array is used directly, one byte per pixel.
            rgb = ((DataBufferByte)raster.getDataBuffer()).getData();
        } else if (imageType==3) {
            // Each packed ARGB int is split into three bytes and alpha is dropped. For example,
            // 0xFF336699 becomes 0x33, 0x66, 0x99.
            int[] buf = ((DataBufferInt)raster.getDataBuffer()).getData();
            rgb = new byte[buf.length*3];
            for (int i=0;i<buf.length;i++) {
                rgb[i*3] = (byte)(buf[i] >> 16);
                rgb[i*3+1] = (byte)(buf[i] >> 8);
                rgb[i*3+2] = (byte)buf[i];
            }
        }
        return new ByteArrayInputStream(rgb);
    }

    // ----- Below here is just the stuff to hide strings.

    private static String[] strings;
    static {
        // Message table: index 0 prefixes an AWT decoding failure and index 1 prefixes a
        // non-Exception throwable.
        strings = new String[] {
            decodeString(xorChars("")),
            decodeString(xorChars(""))
        };
    }

    private static char[] xorChars(String in) {
        char[] ret = in.toCharArray();
        if (ret.length==1) ret[0] ^= 90;
        return ret;
    }

    private static String decodeString(char[] ret) {
        for (int pos=0,len=ret.length;pos<len;pos++) {
            ret[pos] ^= new int[] {104,34,2,77,90}[pos%5];
        }
        return new String(ret).intern();
    }
}
