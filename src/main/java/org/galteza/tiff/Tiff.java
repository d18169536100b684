package org.galteza.tiff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Describes one complete TIFF file and its contents.<P>
 *
 * To read a TIFF file, a Tiff instance is created from a byte array or
 * InputStream containing the entire TIFF data, and <code>getImage()</code>
 * gives access to the individual images. To write a TIFF file, a Tiff
 * instance is created from an OutputStream, <code>addImage()</code> is
 * called for each image, and <code>close()</code> finishes off the file.
 */

public class Tiff {

  final TiffOutputStream out;
  final TiffReader reader;
  private TiffImage currentImage;
  private ArrayList images;
  private boolean imageWritten;

  private static String errorPrefix = decodeChars(toXorChars(""));

  public Tiff(byte[] data) throws IOException {
    out = null;
    reader = new TiffReader(data);
    readImages();
  }

  public Tiff(InputStream in) throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    int l, totalsize = 0;
    byte[] buf = new byte[in.available() + 1024];
    while ((l = in.read(buf)) >= 0) {
      bout.write(buf, 0, l);
    }
    reader = new TiffReader(bout.toByteArray());
    out = null;
    readImages();
  }

  public Tiff(OutputStream out) throws IOException {
    reader = null;
    this.out = new TiffOutputStream(out);
    this.out.writeByte('M');
    this.out.writeByte('M');
    this.out.writeShort(42);
    this.out.writeRawInt(this.out.getCount() + 4);
  }

  public void addImage(TiffImage image) throws IOException {
    if (currentImage != null) {
      imageWritten = true;
      currentImage.write(true, imageWritten, out);
    }
    currentImage = image;
  }

  public void close() throws IOException {
    if (currentImage != null) {
      currentImage.write(false, imageWritten, out); 
    }
  }

  private void readImages() {
    images = new ArrayList();
    HashSet visitedOffsets = new HashSet();
    visitedOffsets.add(new Long(reader.getFirstIfdOffset()));
    TiffImage image = new TiffImage(this, reader.getFirstIfdOffset());
    images.add(image);
    while (image.getNextIfdOffset() != 0
           && visitedOffsets.add(new Long(image.getNextIfdOffset()))) {
      image = new TiffImage( this, image.getNextIfdOffset() );
      images.add(image);
    }
  }

  public int getNumImages() { return images.size(); }

  public TiffImage getImage(int index) { 
    if ((index < 0) || (index >= images.size())) {
      throw new ArrayIndexOutOfBoundsException(errorPrefix + (images.size() - 1));
    } else {
      return (TiffImage)(images.get(index));
    }
  }

  private static char[] toXorChars(String in) {
    // Single-character strings get an extra XOR
    char[] c = in.toCharArray();
    if (c.length==1) c[0] = (char)(c[0]^112);
    return c;
  }

  private static String decodeChars(char[] in) {
    for (int i=0,l=in.length; i<l; i++) {
      int key = "\u007f4'Sp".charAt(i%5);
      in[i] = (char)(in[i]^key);
    }
    return new String(in).intern();
  }

}
