package org.galteza.tiff;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

import org.galteza.util.CCITTOutputStream;
import org.galteza.util.CMYKColorSpace;
import org.galteza.util.RLEOutputStream;
import org.galteza.util.SeekableByteArrayOutputStream;
import org.galteza.util.SparseArray;

/**
 * A single image (one IFD) of a TIFF file, or an image to be written as one.
 */
public class TiffImage
{
    final Tiff tiff;
    private TiffDecompressor decoder;
    private BufferedImage image;
    private SparseArray tags;
    private int nextIfdOffset;

    public TiffImage(BufferedImage image)
    {
        this.image=image;
        tiff = null;
        tags = new SparseArray();

        final ColorModel cm = image.getColorModel();
        ColorSpace cs = cm.getColorSpace();
        SampleModel sm = image.getSampleModel();

        setTagInt(Tag.ImageWidth, image.getWidth());
        setTagInt(Tag.ImageLength, image.getHeight());

        if (cm instanceof IndexColorModel) {
            setTagInt(Tag.SamplesPerPixel, 1);
            int cs3len = 1 << cm.getPixelSize();   // a ColorMap holds 2**BitsPerSample entries
            setTagInt(Tag.PhotometricInterpretation, 3);   // palette
            int[] cm3 = new int[cs3len*3];
            for (int i=0;i<cs3len;i++) {
                int rgb = ((IndexColorModel)cm).getRGB(i);
                cm3[i]        = ((rgb >> 16) & 255) * 257;
                cm3[i+cs3len+cs3len] = (rgb & 255) * 257;
                cm3[i+cs3len] = ((rgb >> 8) & 255) * 257;
            }
            setTagIntArray(Tag.ColorMap, cm3);
        } else {
            int nc = cs.getNumComponents();
            setTagInt(Tag.SamplesPerPixel, nc);
            setTagInt(Tag.PhotometricInterpretation, nc==1 ? 1 : nc==3 ? 2 : 5);
        }
        // the bits per sample are the pixel size (a palette's whole index) shared
        // out among the components, counting any alpha channel
        int[] bits = new int[getTagInt(Tag.SamplesPerPixel)];
        for (int i=0;i<bits.length;i++)
            bits[i] = cm instanceof IndexColorModel ? cm.getPixelSize() : cm.getPixelSize()/(bits.length + (cm.hasAlpha() ? 1 : 0));
        setTagIntArray(Tag.BitsPerSample, bits);
    }

    /**
     * Write this image as an IFD followed by its compressed samples,
     * stored as a single strip. The stream is left on a 32-bit boundary.
     *
     * @param writeLength if true, the next-IFD field points past this image's data
     * @param multi if true, SUBFILETYPE is set to 2
     * @param out The OutputStream to write to
     */
    void write(boolean writeLength, boolean multi, TiffOutputStream out) throws IOException {

        final ColorModel cm = image.getColorModel();
        ColorSpace cs = cm.getColorSpace();
        SampleModel sm = image.getSampleModel();

        if (multi) {
            setTagInt(Tag.NewSubFileType, 2);   // a page of a multi-page file
        }
        int width = getWidth();
        int height = getHeight();
        int compression = getCompressionType();
        if (compression==32773 && getTagInt(Tag.BitsPerSample)==1)
            compression = 4;
        if (compression==0) {
            if (cm instanceof IndexColorModel && ((IndexColorModel)cm).getMapSize()==2) {
                compression = 4;
            } else {
                compression = 1;
            }
        }

        final SeekableByteArrayOutputStream samples = new SeekableByteArrayOutputStream();
        OutputStream out2;
        if (compression==4 && (cm instanceof IndexColorModel == false || ((IndexColorModel)cm).getMapSize() != 2)) {
            // reduce the image to black and white by thresholding each pixel
            setTagInt(Tag.SamplesPerPixel, 1);
            setTagInt(Tag.BitsPerSample, 1);
            setTagInt(Tag.PhotometricInterpretation, 0);
            out2 = new CCITTOutputStream(samples, width, true);   // the encoder takes 1 for white
            for (int r=0;r<height;r++) {
                for (int c=0;c<width;c+=8) {
                    int d = 0;
                    for (int b=7;b>=0;b--) {
                        int x = c+(7-b);
                        if (x >= width)       // pad the last byte of a row with white
                            break;
                        int rgb = image.getRGB(x, r);
                        if (((rgb>>16)&0xff) + ((rgb>>8)&0xff) + (rgb&0xff)<384)
                            d|=(1<<b);
                    }
                    out2.write(d);
                }
            }
        } else {
            if (compression == 8) {
                out2 = new BufferedOutputStream(new DeflaterOutputStream(samples));
            } else if (compression == 32773) {
                out2 = new RLEOutputStream(samples, width);
            } else if (compression == 4) {
                out2 = new CCITTOutputStream(samples, width, ((IndexColorModel)cm).getRed(0)>((IndexColorModel)cm).getRed(1));
                setTagInt(Tag.PhotometricInterpretation, 0);
            } else if (compression == 1) {
                out2 = samples;
            } else {
                throw new IOException(strings[2] + Tag.compressionName(compression) + "");
            }
            final DataBuffer buf = image.getRaster().getDataBuffer();
            if (sm instanceof MultiPixelPackedSampleModel) {   // rows of packed bits, as TIFF stores them
                byte[][] buffer = ((DataBufferByte)buf).getBankData();
                for (int i=0;i<buffer.length;i++)
                    out2.write(buffer[i]);
            } else {                                           // the colour samples of each pixel, in band order
                int n = getTagInt(Tag.SamplesPerPixel), nb = sm.getNumBands(), bps = getTagInt(Tag.BitsPerSample);
                int[] row = new int[width*nb];
                for (int y=0;y<height;y++) {
                    image.getRaster().getPixels(0, y, width, 1, row);
                    for (int i=0;i<row.length;i++) {
                        if (i%nb >= n)
                            continue;
                        if (bps == 16)
                            out2.write(row[i] >> 8);
                        out2.write(row[i]);
                    }
                }
            }
        }
        setTagInt(Tag.Compression, compression);

        out2.close();
        if (getPhotoMetric()!=3) {
            removeTag(Tag.ColorMap);
        }
        setTagIntArray(Tag.RowsPerStrip, new int[] { height });
        setTagIntArray(Tag.StripByteCounts, new int[] { samples.size() });

        // the strip offset is only known once the size of the directory is known
        int[] offset = new int[] { 0 };
        setTagIntArray(Tag.StripOffsets, offset);
        SeekableByteArrayOutputStream dir = new SeekableByteArrayOutputStream();
        writeIfd(new TiffOutputStream(dir), 0, tags);
        offset[0] = out.getCount() + dir.size();
        writeIfd(out, writeLength ? samples.size() : 0, tags);
        samples.writeTo(out);

        // now make sure we leave the stream on a 32-bit boundary
        while ((out.getCount() & 3)!=0)
            out.write(0);
    }

    /**
     * Internal method for writing the TIFF directory. Values of up to four
     * bytes are stored inline, longer ones after the directory. If
     * <code>writeLength</code> is not zero, the next-IFD field points past the
     * directory data plus <code>writeLength</code> bytes, rounded up to a
     * 32-bit boundary; otherwise it is zero.
     */
    private static void writeIfd(TiffOutputStream out, int writeLength, SparseArray tags) throws IOException {
        int start = out.getCount();
        out.writeShort(tags.size());
        long[] taglist = tags.keyArray();
        Arrays.sort(taglist);
        int dataoffset = (out.getCount() + (taglist.length*12) + 4 + 3) & ~3; // beginning of data --> after tag records
        SeekableByteArrayOutputStream data = new SeekableByteArrayOutputStream();
        SeekableByteArrayOutputStream tempdata = new SeekableByteArrayOutputStream();
        TiffOutputStream tempout;
        for (int j=0;j<taglist.length;j++) {
            tempdata.reset();
            tempout = new TiffOutputStream(tempdata);
            int tag = (int)taglist[j];
            int type = Tag.valueCount(tag);
            int count;
            if (type == 2) {
                String s = (String)tags.get(tag);
                count = s.length()+1;
                tempout.writeAscii(s);
            } else if (type == 5) {
                Rational[] r = (Rational[])tags.get(tag);
                count = r.length;
                for (int i=0;i<count;i++)
                    tempout.writeIntPair(r[i].numerator, r[i].denominator);
            } else {
                int[] values = (int[])tags.get(tag);
                count = values.length;
                for (int i=0;i<count;i++) {
                    if (type == 1) {
                        tempout.writeByte(values[i]);
                    } else if (type == 3) {
                        tempout.writeShort(values[i]);
                    } else if (type == 4) {
                        tempout.writeRawInt(values[i]);
                    } else if (type == 7) {
                        tempout.writeByte(values[i]);
                    }
                }
            }
            out.writeShort(tag);
            out.writeShort(type);
            out.writeRawInt(count);
            if (tempdata.size() < 5) {  // small values go inline, padded to four bytes
                while (tempdata.size()!=4)
                    tempdata.write(0);
                tempdata.writeTo(out);
            } else {
                out.writeRawInt(dataoffset + data.size());
                tempdata.writeTo(data);
                while ((data.tell()&3)!=0) // now make sure we leave the stream on a 32-bit boundary
                    data.write(0);
            }
        }

        // the next-IFD field
        int length = writeLength == 0 ? 0 : (((out.getCount()+4+data.size()+3)&(~3)) + writeLength + 3) & ~3;
        out.writeRawInt(length);
        while ((out.getCount() - start & 3)!=0)
            out.write(0);
        data.writeTo(out);
    }

    /*
     * READ IMPLEMENTATION
     */

    /**
     * Read the TiffImage at the given offset in the given
     * Tiff file.
     * @param tiff The Tiff file being read
     * @param offset The offset in the file to read the image
     */
    TiffImage(Tiff tiff, int offset) {
        this.tiff = tiff;
        // read the directory. This is a simple linear list of tags,
        // specifying tag number, value type, value count
        // and then the value or an offset to it.
        tiff.reader.seek(offset);
        int fields = tiff.reader.readUnsignedShort();
        nextIfdOffset = tiff.reader.readIntAt(offset+2+12*fields);
        tags = new SparseArray();
        for (int i=0;i<fields;i++) {
            int tag = tiff.reader.readUnsignedShort();
            int type = tiff.reader.readUnsignedShort();
            int len = tiff.reader.readUnsignedInt();
            if (tag == Tag.XMPMetaData) type=7;   // kept as raw bytes
            int save = tiff.reader.getPosition();
            try {
                // every value takes at least one byte of the file
                if (len < 0 || len > tiff.reader.getData().length)
                    throw new IOException();
                if (type==2) {
                    int offs = save;
                    if (len>4) {
                        offs = tiff.reader.readUnsignedInt();
                    }
                    char[] chars = new char[len-1];
                    for (int j=0;j<len-1;j++) {
                        chars[j] = (char)tiff.reader.readByteAt(offs+j);
                    }
                    tags.put(tag, new String(chars));
                    if (len<=4) {
                        tiff.reader.seek(save+4);
                    }
                } else if (type==7) {
                    byte[] b = new byte[len];
                    if (len>4) {
                        int offs = tiff.reader.readUnsignedInt();
                        tiff.reader.seek(offs);
                    }
                    System.arraycopy(tiff.reader.readBytes(len), 0, b, 0, b.length);
                    tags.put(tag, b);
                    tiff.reader.seek(save+4);
                } else {
                    // values that don't fit in the entry are stored at an offset
                    if ((len>4 && (type==1 || type==5)) ||
                        (len>2 && (type==8 || type==3)) ||
                        (len>1 && type!=1 && type!=5 && type!=8 && type!=3) ||
                        type==12 || type==10 || type==5) {
                        int offs = tiff.reader.readUnsignedInt();
                        tiff.reader.seek(offs);
                    }
                    if (type==5 || type==10) {
                        double[] values = new double[len];
                        for (int j=0;j<len;j++) {
                            if (type==5)
                                values[j] = tiff.reader.readRational();
                            else if (type==10)
                                values[j] = tiff.reader.readSignedRational();
                        }
                        tags.put(tag, values);
                    } else {
                        int[] values = new int[len];
                        for (int j=0;j<len;j++) {
                            if (type==1) {
                                values[j] = tiff.reader.readUnsignedByte();
                            } else if (type==3) {
                                values[j] = tiff.reader.readUnsignedShort();
                            } else if (type==4) {
                                values[j] = tiff.reader.readUnsignedInt();
                            } else if (type==6) {
                                values[j] = tiff.reader.readSignedByte();
                            } else if (type==8) {
                                values[j] = tiff.reader.readSignedShort();
                            } else if (type==9) {
                                values[j] = tiff.reader.readSignedInt();
                            }
                        }
                        tags.put(tag, values);
                    }
                    tiff.reader.seek(save+4);
                }
            } catch (Exception e) {
                System.err.println(strings[8] + Integer.toHexString(tag) + (Tag.hasTag(tag) ? strings[9] + Tag.toString(tag) + "" : ""));
                tiff.reader.seek(save+4);
            }
        }
    }

    int getNextIfdOffset() {
        return nextIfdOffset;
    }

    public String toString() {
        String s = "";
        long[] keys = tags.keyArray();
        for (int i=0;i<keys.length;i++) {
            Object value = tags.get(keys[i]);
            if (value.getClass().isArray()) {
                int len = Array.getLength(value);
                if (len==0)
                    value = strings[7];
                else if (len==1)
                    value = Array.get(value, 0);
                else {
                    String v = "";
                    for (int j=0;j<Math.min(len,4);j++)
                        v += Array.get(value, j) + "";
                    if (len>4) {
                        v += strings[6];
                        if (len>6) {
                            v += Array.get(value, len-2) + "" + Array.get(value, len-1);
                        }
                    } else
                        v = v.substring(0, v.length()-1);
                    value = "" + v + "";
                }
            } else if (value instanceof String) {
                value = "" + value + "";
            }
            if (keys[i] == 259L)
                value = Tag.compressionName(getTagInt((int)keys[i]));
            if (keys[i] == 262L)
                value = Tag.photometricName(getTagInt((int)keys[i]));
            s += Tag.toString((int)keys[i]) + "" + value + "\t";
        }
        return "" + s.substring(0, s.length()-1) + "";
    }

    public void removeTag(int which) {
        tags.remove(which);
    }

    public boolean containsTag(int which) {
        return tags.containsKey(which);
    }

    public int getTagInt(int which) {
        int[] i = (int[])tags.get(which);
        return (i==null || i.length==0) ? 0 : i[0];
    }

    public double getTagDouble(int which) {
        double[] d = (double[])tags.get(which);
        return (d==null || d.length==0) ? 0 : d[0];
    }

    public String getTagString(int which) {
        return (String)tags.get(which);
    }

    public byte[] getTagByteArray(int which) {
        return (byte[])tags.get(which);
    }

    public int[] getTagIntArray(int which) {
        return (int[])tags.get(which);
    }

    public double[] getTagDoubleArray(int which) {
        return (double[])tags.get(which);
    }

    public void setTagInt(int which, int what) {
        setTagIntArray(which, new int[] {what});
    }

    public void setTagIntArray(int which, int[] what) {
        if (Tag.valueCount(which) == 2 ||
            Tag.valueCount(which) == 5)
            throw new ClassCastException();
        tags.put(which, what);
    }

    public void setTagRational(int which, int num, int den) {
        if (Tag.valueCount(which) != 5)
            throw new ClassCastException();
        tags.put(which, new Rational[] { new Rational(num, den) });
    }

    public void setTagString(int which, String what) {
        if (Tag.valueCount(which) != 2)
            throw new ClassCastException();
        tags.put(which, what);
    }

    public void setResolution(int xres, int yres) {
        setTagRational(0x011a, xres, 1);
        setTagRational(0x011b, yres, 1);
    }

    public int getCompressionType() {
        return getTagInt(Tag.Compression);
    }

    /**
     * Get the XResolution, in pixels per inch
     */
    public double getXResolution() {
        return getTagDouble(Tag.XResolution) * (getTagInt(Tag.ResolutionUnit)==3 ? 2.54d : 1);
    }

    /**
     * Get the YResolution, in pixels per inch
     */
    public double getYResolution() {
        return getTagDouble(Tag.YResolution) * (getTagInt(Tag.ResolutionUnit)==3 ? 2.54d : 1);
    }

    public int getWidth() {
        return getTagInt(Tag.ImageWidth);
    }

    public int getHeight() {
        return getTagInt(Tag.ImageLength);
    }

    public int getNumComponents() {
        int n = getTagInt(Tag.SamplesPerPixel);
        return n==0 ? 1 : n;
    }

    public int getBitsPerComponent() {
        int n = getTagInt(Tag.BitsPerSample);
        return n==0 ? 1 : n;
    }

    public int getPhotoMetric() {
        return getTagInt(Tag.PhotometricInterpretation);
    }

    /**
     * Return true if the Image contains a translucent
     * component.
     */
    public boolean isTranslucent() {
        return containsTag(Tag.ExtraSamples) || (getNumComponents()==4 && getPhotoMetric()==2);
    }

    /**
     * Return the colormap of this image as interleaved red, green and blue
     * bytes (the high byte of each 16-bit map entry), or null if no colormap
     * exists
     */
    public byte[] getColorMap() {
        int[] c = getTagIntArray(Tag.ColorMap);
        if (c==null || c.length==0)
            return null;
        byte[] d = new byte[c.length];
        int s = d.length/3;
        for (int i=0;i<d.length;i++) {
            d[(i*3)%d.length + i/s] = (byte)(c[i]>>8);
        }
        return d;
    }

    /**
     * If an XMP meta-data block is embedded in this Tiff, return it as a byte array,
     * otherwise return null.
     */
    public byte[] getXMPMetaData() {
        if (containsTag(Tag.XMPMetaData))
            return getTagByteArray(Tag.XMPMetaData);
        else
            return null;
    }

    /**
     * Return the ICC ColorSpace of this image, or null if not known
     */
    public ICC_ColorSpace getColorSpace() {
        if (containsTag(Tag.ICCProfile)) {
            byte[] iccp = getTagByteArray(Tag.ICCProfile);
            try {
                ICC_Profile icc = ICC_Profile.getInstance(iccp);
                return new ICC_ColorSpace(icc);
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        } else
            return null;
    }

    /**
     * Write the decoded image samples out from this image to the OutputStream.
     * If <code>convertYCbCrToRGB</code> is true, YCbCr images will be converted to RGB images.
     * Nothing is written if both flags are false.
     */
    public void writeSamplesTo(OutputStream out, boolean convertYCbCrToRGB, boolean stripAlpha) throws IOException {
        if (convertYCbCrToRGB || stripAlpha) {
            InputStream in;
            if (convertYCbCrToRGB)
                in = getYCbCrToRGBImageInputStream(stripAlpha);
            else
                in = getImageInputStream(convertYCbCrToRGB, stripAlpha);

            int total = 0;
            int n;
            byte[] buf = new byte[8192];
            while ((n=in.read(buf))>=0) {
                out.write(buf,0,n);
                total+=n;
            }
            in.close();
        }
    }
    /**
     * Write the uncompressed image samples out from this image to the OutputStream
     */
    public void writeUncompressedSamplesTo(OutputStream out) throws IOException {
        int[] offset = getTagIntArray(Tag.StripOffsets);
        int[] length = getTagIntArray(Tag.StripByteCounts);
        if (offset==null || offset.length != 1)
            throw new IOException(strings[13]);
        out.write(tiff.reader.getData(), offset[0], length[0]);
    }

    /**
     * Return an InputStream reading decoded image bytes from this image.
     */
    public InputStream getImageInputStream(boolean convertYCbCrToRGB, boolean normalize) throws IOException {
        return getDecoder().openStream(convertYCbCrToRGB, normalize);
    }

    /**
     * Return an InputStream reading the raw image samples as stored.
     * This can only be used for images stored as a single strip.
     */
    public InputStream getUncompressedImageInputStream() throws IOException {
        int[] offset = getTagIntArray(Tag.StripOffsets);
        int[] length = getTagIntArray(Tag.StripByteCounts);
        if (offset==null || offset.length != 1)
            throw new IOException(strings[13]);
        return new ByteArrayInputStream(tiff.reader.getData(), offset[0], length[0]);
    }

    private TiffDecompressor getDecoder() throws IOException {
        if (decoder==null) {
            int[] b = getTagIntArray(Tag.BitsPerSample);
            int bb = b == null ? 1 : b[0];
            for (int i=1;b != null && i<b.length;i++)
                if (b[i] != bb)
                    throw new IOException(strings[4]);
            if (bb != 1 && bb != 2 && bb != 4 && bb != 8)
                throw new IOException(strings[1] + bb + strings[0]);

            int compression = getTagInt(Tag.Compression);
            switch (compression) {
            case 1:
                decoder = new RawDecompressor(this);
                break;
            case 2:
                decoder = new CcittDecompressor(this, true, false, false);
                break;
            case 3:
                if ((getTagInt(Tag.T4Options) & 2)!=0)
                    throw new IOException(strings[3]);
                decoder = new CcittDecompressor(this, false, (getTagInt(Tag.T4Options) & 1)!=0, false);
                break;
            case 4:
                if ((getTagInt(Tag.T6Options) & 2)!=0)
                    throw new IOException(strings[5]);
                decoder = new CcittDecompressor(this, false, true, true);
                break;
            case 5:
                decoder = new LzwDecompressor(this);
                break;
            case 7:
                decoder = new JpegDecompressor(this);
                break;
            case 8:
            case 32946:
                decoder = new FlateDecompressor(this);
                break;
            case 32773:
                decoder = new RleDecompressor(this);
                break;
            default:
                throw new IOException(strings[2] + Tag.compressionName(compression) + "");
            }
        }
        return decoder;
    }

    /**
     * Return the image data as a BufferedImage. If <code>normalize</code> is
     * true and the image is translucent, the alpha channel is kept in the image.
     */
    public BufferedImage getImage(boolean normalize) throws IOException {
        boolean hassmask = isTranslucent() & normalize;

        if (getBitsPerComponent() != 1 && getBitsPerComponent() != 8)
            System.out.println(strings[10]);

        int cpp = getNumComponents() - (isTranslucent() && !normalize ? 1 : 0);   // the alpha is only kept if normalize
        int cpp8 = cpp - (hassmask ? 1 : 0);
        int bpc = getBitsPerComponent();
        int width = getWidth();
        int height = getHeight();
        int pm = getPhotoMetric();
        int scl = (int)Math.ceil((double)(width*cpp*bpc)/8);
        ColorSpace cs = getColorSpace();
        byte[] iccp = getColorMap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(scl*height);
        writeSamplesTo(baos, true, hassmask);
        byte[] b = baos.toByteArray();

        if (pm==0) {
            for (int i=0;i<b.length;i++)
                b[i] = (byte)~b[i];
            pm = 1;
        }

        // a palette image with alpha is expanded to RGBA
        if (hassmask && iccp != null) {
            byte[] b2 = new byte[width*height*4];
            for (int j=0;j<height;j++) {
                for (int i=0;i<width;i++) {
                    int index = b[(j*width+i)*2]&0xff;
                    b2[(j*width+i)*4+0] = iccp[index*3+0];
                    b2[(j*width+i)*4+1] = iccp[index*3+1];
                    b2[(j*width+i)*4+2] = iccp[index*3+2];
                    b2[(j*width+i)*4+3] = b[(j*width+i)*2+1];
                }
            }
            iccp = null;
            pm = 2;
            cpp8 = 3;
            cpp = 4;
            scl = width*cpp;
            b = b2;
        }

        if (cs == null) {
            if (cpp8==1) {
                cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            } else if (cpp8==3) {
                if (pm==6)
                    cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);   // YCbCr samples are converted to RGB by now
                else
                    cs = Color.red.getColorSpace();
            } else if (cpp8==4) {
                cs = CMYKColorSpace.getInstance();
            }
        }

        if (cs==null)
            throw new IOException(strings[12] + cpp8 + strings[11]);

        int[] nb = new int[cpp];
        for (int i=0;i<nb.length;i++)
            nb[i] = bpc;

        ColorModel ccm;
        if (bpc==1) {
            // bilevel images use a black and white palette
            byte[] rgb = new byte[] { 0, (byte)0xff };
            ccm = new IndexColorModel(1, 2, rgb, rgb, rgb);
        } else if (iccp != null) {
            ccm = new IndexColorModel(8, iccp.length/3, iccp, 0, false);
        } else {
            ccm = new ComponentColorModel(cs, nb, hassmask, false, hassmask ? Transparency.TRANSLUCENT : Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        }

        SampleModel csm;
        if (ccm instanceof IndexColorModel == false) {
            for (int i=0;i<nb.length;i++)
                nb[i] = i;
            csm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, cpp, scl, nb);
        } else {
            csm = new MultiPixelPackedSampleModel(DataBuffer.TYPE_BYTE, width, height, bpc, scl, 0);
        }

        WritableRaster wr = Raster.createWritableRaster(csm, new DataBufferByte(b,b.length), null);
        return new BufferedImage(ccm, wr, false, new Hashtable());
    }

    /**
     * Return the decoded bytes from this Image as a Stream. YCbCr images are
     * converted to RGB, using the YCbCrCoefficients tag if present; other
     * images are returned as decoded.
     *
     * @param stripAlpha if true, any alpha channel data is stripped
     */
    public InputStream getYCbCrToRGBImageInputStream(boolean stripAlpha) throws IOException {
        if (getPhotoMetric()==6) {
            double[] coefficients;
            if (containsTag(Tag.YCbCrCoefficients))
                coefficients = getTagDoubleArray(Tag.YCbCrCoefficients);
            else
                coefficients = new double[] { .299d, .587d, .114d };
            return new YCbCrInputStream(getImageInputStream(true, stripAlpha), stripAlpha, coefficients);
        } else
            return getImageInputStream(true, stripAlpha);
    }

    /**
     * A rational number (a number expressable as the quotient of
     * two integers).
     */
    private static class Rational {
        int numerator;
        int denominator;
        Rational(int a, int b) {
            numerator = a;
            denominator = b;
        }
    }

    private static char[] scrambleToChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 36;
        return c;
    }

    private static String unscrambleToString(char[] c) {
        for (int i=0,l=c.length;i<l;i++)
            c[i] ^= ((new int[] { 68, 112, 49, 90, 36 })[i%5]);
        return (new String(c)).intern();
    }

    private static String[] strings = {
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
        unscrambleToString(scrambleToChars("")),
    };
}
