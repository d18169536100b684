package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;

import org.galteza.tiff.Tiff;
import org.galteza.util.SeekableByteArrayOutputStream;

/**
 * A set of one or more images loaded from a single stream.
 */
public final class PDFImageSet {
    private final Tiff tiff;
    private final PDFImage[] images;
    private boolean closed;

    /**
     * Construct a PDFImageSet from an InputStream containing exactly one image file. For
     * multi-image files the individual images are created when first requested.
     *
     * @param in An InputStream which is the contents of exactly one image file.
     */
    public PDFImageSet(InputStream in) throws IOException,IllegalArgumentException {
        SeekableByteArrayOutputStream bout = new SeekableByteArrayOutputStream();
        PDFObject.copy(in,bout,new byte[1024]);
        byte[] bytes = bout.getUnderlyingByteArray();
        if (bytes.length>4 && PDFObject.bytesToString(bytes,0,4).equals(strings[1])) { 
            this.tiff = new Tiff(bytes);
            this.images = new PDFImage[this.tiff.getNumImages()];
		} else if (bytes.length>4 && PDFObject.bytesToString(bytes,0,4).equals(strings[0])) {
            this.tiff = new Tiff(bytes);
            this.images = new PDFImage[this.tiff.getNumImages()];
        } else {
            this.tiff = null;
            this.images = new PDFImage[1];
            this.images[0] = new PDFImage(bytes);
        }
    }

    /**
     * Return the number of images in this PDFImageSet.
     */
    public int getNumImages() {
        return this.images.length;
    }
        
    /**
     * Returns the PDFImage at the given index. PDFImage objects are constructed lazily,
     * so the first time an image is requested it may take some time to load.
     * @throws IOException if any error occurred extracting the image
     */
    public PDFImage getImage(int num) throws IOException {
        if (this.images[num]==null) {
            this.images[num] = new PDFImage(tiff.getImage(num));
			if (this.closed) {
			    // The set was already closed, so close the newly created image too
			    this.images[num].close();
			}
        }
        return this.images[num];
    }

    /**
     * Marks this PDFImageSet as closed and closes any images created so far.
     * Images created afterwards are closed as they are created.
     */
    public void close() {
        this.closed = true;
        for (int i=0;i<this.images.length;i++) {
            if (this.images[i]!=null) {
                this.images[i].close();
            }
        }
    }

    static private String[] strings = {
        charsToString(stringToChars("")),
        charsToString(stringToChars(""))
    };

    private static char[] stringToChars(String str) {
        char[] chrs = str.toCharArray();
        if (chrs.length==1) {
            chrs[0] = (char)(chrs[0]^3);
        }
        return chrs;
    }

    private static String charsToString(char[] chrs) {
        for (int i=0;i<chrs.length;i++) {
            chrs[i] = (char)(chrs[i]^(i%5==0?15:i%5==1?50:i%5==2?97:i%5==3?104:3));
        }
        return new String(chrs).intern();
    }
    
}
