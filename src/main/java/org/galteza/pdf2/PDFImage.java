/*
 * Turns image file data, an AWT Image, a TiffImage or raw per-component samples into a PDF image
 * stream whose dictionary holds pixel size, bit depth, component count, colour space and optional
 * masks. Byte data goes through parseData, which checks leading signature bytes and hands off to
 * one format parser; the parsers fill the dictionary, usually the shared colorSpace field and
 * sometimes the dpi fields, and write samples either decoded through getOutputStream or untouched
 * through getRawOutputStream with a filter entry. The byte, stream, AWT and TIFF constructors then
 * call validate, which checks required entries and writes colorSpace into the dictionary, so the
 * loaders must run before it. Soft masks are separate PDFImage objects attached under strings[18],
 * and close finishes them and, unless strings[106] is set, this stream too. Most dictionary keys
 * and messages come from the static strings table by index.
 */
package org.galteza.pdf2;

import java.awt.Frame;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.galteza.tiff.Tag;
import org.galteza.tiff.Tiff;
import org.galteza.tiff.TiffImage;
import org.galteza.util.BitStreamOutputStream;
import org.galteza.util.LZWInputStream;
import org.galteza.util.SeekableByteArrayOutputStream;

/**
 * <p>Represents an image in a PDF file, loaded from image file data, from an
 * AWT image or from raw samples.</p>
 */
public final class PDFImage extends PDFStream
{
	/**
	 * Colour space picked by whichever loader ran; validate and setColorSpace copy it into the
	 * dictionary under strings[10], and onTraverse reloads it from there.
	 */
	private PDFColorSpaceType colorSpace;
	/**
	 * Resolution in dots per inch used by getWidth and getHeight to turn pixel counts into points;
	 * it is 72 unless a loader or the raw-sample constructor sets another value, and 72 gives one
	 * point per pixel.
	 */
	private double dpiX, dpiY;

	/**
	 * @hint The height of the image, in points (1/72 inch)
	 */
	public float getHeight()
	{ 
		// Pixel count from strings[4], the entry the loaders fill with the pixel height, scaled by
		// 72/dpiY; for example 300 rows at 150 dpi give 300*72/150 = 144 points.
		return (float)(getDictionary().getNumber(strings[4]).floatValue()*72/dpiY);
	}

	/**
	 * @hint The width of the image, in points (1/72 inch)
	 */
	public float getWidth()
	{
		// Same conversion on the pixel width stored under strings[7]: 200 columns at 72 dpi stay
		// 200 points.
		return (float)(getDictionary().getNumber(strings[7]).floatValue()*72/dpiX);
	}

	/**
	 * Get the crude DPI resolution of this image. Usually 72 unless the
	 * image as intialised had other specifications.
	 */
	public double getDPIX() { return dpiX; }
	
	/**
	 * Get the crude DPI resolution of this image. Usually 72 unless the
	 * image was initialised with other specifications.
	 */
	public double getDPIY() { return dpiY; }

	/*
	 * Get the colorspace of this image.
	 */
	PDFColorSpaceType getColorSpace()
	{
		// May be null before a loader has run, and stays null for JPEG 2000 data without a colour
		// specification.
		return colorSpace;
	}

	/**
	 * Base constructor for the loading constructors and for mask images: sets the default 72 dpi
	 * and the two fixed name entries under strings[94] and strings[93], leaving size, depth and
	 * colour space to the loaders.
	 */
	PDFImage() throws IllegalArgumentException
	{
		dpiY = 72;
		dpiX = 72;
		getDictionary().putValue(strings[94], new PDFName(strings[92]));
		getDictionary().putValue(strings[93], new PDFName(strings[95]));
	}

	void setStream(PDFStream old)
	{
		takeFrom(old);
	}

	PDFImage(TiffImage tiff) throws IOException
	{
		// The base constructor runs first so the fixed entries and default dpi exist before
		// loadTiff may override the resolution.
		this();
		loadTiff(tiff);
		validate();
	}

	/**
	 * Instantiate a <code>PDFImage</code> from an AWT <code>Image</code>.
	 */
	public PDFImage(Image image) throws InterruptedException,IllegalArgumentException
	{
		this();
		int width, height;
		// A RenderedImage knows its size directly; other images report it through an
		// ImageObserver, and a negative size, meaning it is not known yet, is rejected rather than
		// waited for.
		if (image instanceof RenderedImage) {
			width = ((RenderedImage)image).getWidth();
			height = ((RenderedImage)image).getHeight();
		} else {
			// The Frame serves only as the ImageObserver argument for the size queries.
			Frame observer = new Frame();
			width = image.getWidth(observer);
			height = image.getHeight(observer);
			if (width < 0 || height < 0)
				throw new IllegalArgumentException(strings[61]);
		}
		// Pixels are written before validate so it can check the depth, size and colour space that
		// loadAwtImage set.
		loadAwtImage(image, width, height);
		validate();
	}

	/**
	 * <p>Instantiate an <code>PDFImage</code> from the data in
	 * <code>inputstream</code>. The format is auto-detected; JPEG, PNG, GIF,
	 * TIFF, PNM and JPEG 2000 data is recognized.</p>
	 */
	public PDFImage(InputStream in) throws IOException,IllegalArgumentException
	{
		this();
		// The whole input is buffered because every parser indexes freely into one array; the
		// 1024-byte buffer only sets the copy chunk size.
		SeekableByteArrayOutputStream baos = new SeekableByteArrayOutputStream();
		PDFObject.copyStream(in, baos, new byte[1024]);
		parseData(baos.getUnderlyingByteArray());
		validate();
	}
	
	/**
	 * Instantiates an <code>PDFImage</code> from the given array, in a similar manner to
	 * {@link #PDFImage(InputStream)}
	 */
	public PDFImage(byte[] data) throws IOException,IllegalArgumentException
	{
		this();
		parseData(data);
		validate();
	}

	/**
	 * Constructs a PDFImage from raw samples, one stream per colour component
	 * plus an optional stream for the soft mask.
	 */
	public PDFImage(int width,int height, int bitsPerComponent,
					double dpiX, double dpiY,
					boolean isJPEG, boolean hasSoftMask, ColorSpace csp, InputStream[] data) throws IOException
	{
		// Each colour component needs its own stream, plus one more when hasSoftMask is set: a
		// three-component ColorSpace with a mask needs data.length 4.
		if (csp.getNumComponents() != data.length - (hasSoftMask?1:0))
			throw new IllegalArgumentException(strings[98] + csp.getNumComponents() + strings[100] + data.length + strings[101]);
		// Only depths 1, 2, 4, 8 and 16 are accepted, which writeSamples can pack: below 8 a whole
		// number of samples fits in each byte.
		if (bitsPerComponent != 1 && bitsPerComponent != 2 && bitsPerComponent != 4 && 
			bitsPerComponent != 8 && bitsPerComponent != 16)
			throw new IllegalArgumentException(strings[99]);
		// Zero dpi is rejected because getWidth and getHeight divide by it.
		if (dpiX == 0 || dpiY == 0)
			throw new IllegalArgumentException(strings[97]);

		// This constructor does not call this(), so it sets the dpi and repeats the fixed name
		// entries itself; validate is not run here.
		this.dpiX = dpiX;
		this.dpiY = dpiY;

		// The last stream is the mask when hasSoftMask is set, so only the first components
		// streams feed the main image.
		int components = data.length - (hasSoftMask? 1 : 0);
		getDictionary().putValue(strings[94], new PDFName(strings[92]));
		getDictionary().putValue(strings[93], new PDFName(strings[95]));
		getDictionary().putValue(strings[8], new PDFNumber(bitsPerComponent));
		getDictionary().putValue(strings[7], new PDFNumber(width));
		getDictionary().putValue(strings[4], new PDFNumber(height));
		getDictionary().putValue(strings[23], new PDFNumber(components));
		colorSpace = PDFColorSpaceType.forSpace(csp);
		getDictionary().putValue(strings[10], colorSpace);
		// strings[59] is set only for 8-bit data flagged isJPEG; at other depths the flag has no
		// effect.
		if (isJPEG && bitsPerComponent == 8)
			getDictionary().putValue(strings[59], new PDFName(strings[58]));

		// Colour samples are written before the mask is built, and the mask's dictionary copies
		// width, height and depth from this one.
		writeSamples(width, height, components, bitsPerComponent, data);
		if (hasSoftMask) {
			// The mask is a one-component DeviceGray image of the same size and depth, fed from
			// the final input stream.
			PDFImage sm = new PDFImage();
			sm.getDictionary().putValue(strings[7], getDictionary().resolve(strings[7]));
			sm.getDictionary().putValue(strings[4], getDictionary().resolve(strings[4]));
			sm.getDictionary().putValue(strings[8], getDictionary().resolve(strings[8]));
			sm.getDictionary().putValue(strings[23], new PDFNumber(1));
			sm.getDictionary().putValue(strings[10], PDFColorSpaceType.DeviceGray);
			getDictionary().putValue(strings[18], sm);
			sm.writeSamples(width, height, 1, bitsPerComponent, new InputStream[] { data[components] });
		}
	}

	/**
	 * Reads one byte per component per pixel from each stream, two for 16-bit, and interleaves
	 * them pixel by pixel; below 8 bits each stream byte holds several packed samples, which are
	 * unpacked and repacked interleaved, with each output row padded to a byte boundary. A stream
	 * that ends early raises IOException naming the x, y and component.
	 */
	private void writeSamples(int width, int height, int components, int bitsPerComponent, InputStream[] data) throws IOException
	{
		OutputStream out = getOutputStream();
		// At 8 or 16 bits the innermost loop runs once or twice per component, copying whole bytes
		// in stream order, so 16-bit samples keep the byte order of the input.
		if (bitsPerComponent >= 8) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					for (int c = 0; c < components; c++) {
						for (int b = 0; b < bitsPerComponent; b+=8) {
							int i = data[c].read();
							if (i < 0)
								throw new IOException(strings[89] + x + strings[88] + y + strings[87] + c + "");
							out.write(i);
						}
					}
				}
			}
		} else {
			BitStreamOutputStream bso = new BitStreamOutputStream(out);
			int[] a = new int[components];
			// mask[q] selects the q-th sample within a byte, high bits first: with 2 bits there
			// are 4 masks, 0xC0, 0x30, 0x0C and 0x03.
			int[] mask = new int[8/bitsPerComponent];
			for (int i = 0; i < mask.length; i++)
				mask[i] = ((1<<bitsPerComponent)-1)<<(8-((i+1)*bitsPerComponent));
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// A new byte is read from every stream only when x is a multiple of the
					// samples per byte; at 2 bits, x = 5 gives q = 1 and the sample (a & 0x30) >>
					// 4 from the byte read at x = 4. Because x restarts at 0, each input row also
					// starts on a fresh byte.
					int q = x % mask.length;
					if (q == 0) {
						for (int i = 0; i < components; i++) {
							a[i] = data[i].read();
							if (a[i] < 0)
								throw new IOException(strings[89] + x + strings[88] + y + strings[87] + i + "");
						}
					}
					for (int c = 0; c < components; c++) {
						bso.write((a[c] & mask[q]) >> (8-(q+1)*bitsPerComponent), bitsPerComponent);
					}
				}
				// Pads the row out to whole bytes: 3 components of width 5 at 2 bits make 30 bits,
				// so 2 zero bits follow.
				for (int bit = components * width * bitsPerComponent; bit % 8 != 0; bit++)
					bso.write(false);
			}
		}
		flush();
	}

	/**
	 * Checks the dictionary after loading and writes the final colour space. Images whose
	 * strings[6] entry equals strings[0], which parseJpeg2000 sets, skip the depth and colour
	 * space checks; all others need a depth entry of at most 8 and a non-null colour space. Width
	 * and height must exist and be at least 1 in every case, else IllegalArgumentException.
	 */
	private void validate() throws IllegalArgumentException
	{
		if (!getDictionary().hasKey(strings[6]) || !getDictionary().getString(strings[6]).equals(strings[0])) {
			if (!getDictionary().hasKey(strings[8]))
				throw new IllegalArgumentException(strings[13]);
			if (getDictionary().getNumber(strings[8]).intValue() > 8)
				throw new IllegalArgumentException(strings[9]+getDictionary().getNumber(strings[8]));
			if (colorSpace == null)
				throw new IllegalArgumentException(strings[1]);

			// Read as written, the branch runs for a 1-bit image with a zero-default colour space,
			// or for any one-default colour space; both become DeviceGray, and the one-default
			// case also gets the two-entry decode array 1 0 under strings[2], which inverts the
			// samples.
			if (getDictionary().getNumber(strings[8]).intValue() == 1 && colorSpace.isZeroDefault() || colorSpace.isOneDefault()) {
				if (colorSpace.isOneDefault()) {
					PDFArray decode = new PDFArray(2);
					decode.add(new PDFNumber(1));
					decode.add(new PDFNumber(0));
					getDictionary().putValue(strings[2], decode);
				}
				colorSpace = PDFColorSpaceType.DeviceGray;
			}
		}
		// Written even when the checks above were skipped, so JPEG 2000 images keep the space
		// taken from their header; a null space writes nothing.
		if (colorSpace != null)
			getDictionary().putValue(strings[10], colorSpace);
			
		if (!getDictionary().hasKey(strings[7]))
			throw new IllegalArgumentException(strings[11]);
		if (!getDictionary().hasKey(strings[4]))
			throw new IllegalArgumentException(strings[12]);
		if (getDictionary().getNumber(strings[7]).intValue()<1)
			throw new IllegalArgumentException(strings[3]);
		if (getDictionary().getNumber(strings[4]).intValue()<1)
			throw new IllegalArgumentException(strings[5]);
		flush();
	}

	/*
	 * Set the XMP metadata for this image.
	 */
	public void setMetaData(String xml)
	{
		getDictionary().setXmlContent(xml);
	}

	/**
	 * Return a <code>Reader</code> for the XMP metadata of this image.
	 */
	public Reader getMetaData() throws IOException
	{
		return getDictionary().getXmlReader();
	}

	/**
	 * Finish this image, its colorspace and any masks or other streams
	 * it refers to. Call after you are finished writing to the image.
	 */
	public void close()
	{
		// Releases the colour space before finishing any streams; it is null when no loader chose
		// one.
		PDFColorSpaceType cs = getColorSpace();
		if (cs != null)
			cs.release();
		
		// The entry under strings[26] is either a stream, finished as an image, or an array such
		// as the colour key ranges parsePng and parseGif store, which is frozen instead.
		if (getDictionary().hasKey(strings[26])) {
			if (getDictionary().resolve(strings[26]) instanceof PDFStream) {
				((PDFImage)getDictionary().getStream(strings[26])).finish();
			} else {
				getDictionary().getArray(strings[26]).freeze();
			}
		}
		// The soft mask the loaders attach under strings[18] is finished here, so callers only
		// close the main image.
		if (getDictionary().hasKey(strings[18])) {
			((PDFImage)getDictionary().getStream(strings[18])).finish();
		}
		if (getDictionary().hasKey(strings[107])) {
			getDictionary().getStream(strings[107]).finish();
		}
		if (getDictionary().hasKey(strings[108])) {
			getDictionary().getDictionary(strings[108]).freeze();
		}
		// Each image in the strings[105] array is closed the same way, releasing its colour space
		// and masks as well.
		PDFArray a = getDictionary().getArray(strings[105]);
		if (a != null) {
			for (int i = 0; i < a.size(); i++)
				((PDFImage)a.stream(i)).close();
		}
		// This stream itself is finished only when strings[106] is absent.
		if (!getDictionary().hasKey(strings[106]))
			finish();
	}
	
	
	/**
	 * <p>Set the colorspace for this image. If the current colorspace has
	 * an alternate, the alternate is replaced instead.</p>
	 *
	 * @param cs The {@link ColorSpace} to set
	 * @exception IllegalArgumentException If the given colorspace
	 *            has a different number of components to the current one.
	 */
	void setColorSpace(ColorSpace cs)
	{
		// Requires colorSpace to be set already. When it has an alternate, the component
		// comparison and the replacement target that alternate, leaving the outer object and its
		// dictionary entry in place; for example an RGB alternate accepts any three-component ICC
		// space, while a one-component space raises IllegalArgumentException.
		PDFColorSpaceType olddefault = colorSpace;
		if (colorSpace.hasAlternate())
			olddefault = colorSpace.getAlternate();
		if (cs.getNumComponents() != olddefault.getComponents())
			throw new IllegalArgumentException(strings[91] + olddefault.getComponents()+
				strings[90] + cs.getNumComponents());
		if (colorSpace.hasAlternate()) {
			colorSpace.setAlternate(PDFColorSpaceType.forSpace(cs));
		} else {
			colorSpace = PDFColorSpaceType.forSpace(cs);
			getDictionary().putValue(strings[10], colorSpace);
		}
	}

	/**
	 * Load the pixels of an AWT image into this image, adding a soft mask
	 * if any pixel is not fully opaque.
	 */ 
	private void loadAwtImage(Image image, int width, int height) throws InterruptedException,IllegalArgumentException
	{
		// Width and height are stored first so the soft mask can copy them at the end.
		getDictionary().putValue(strings[7], new PDFNumber(width));
		getDictionary().putValue(strings[4], new PDFNumber(height));

		final int argb[] = new int[width*height];
		// With forceRGB false the image's own colour model is kept, so palette images can be
		// stored as indices; grabPixels blocks until the pixels arrive and may throw
		// InterruptedException.
		PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, false);
		pg.grabPixels();
		ColorModel cm = pg.getColorModel();
		// The mask is filled during the pixel loop but attached only if some pixel turns out not
		// fully opaque.
		PDFImage smask = new PDFImage();
		boolean isTranslucent = false;
		// Direct models: each pixel becomes three 8-bit bytes, red, green and blue, through the
		// colour model, and its alpha goes to the mask; alpha 255 casts to byte -1, so any other
		// value marks the image translucent.
		if (cm instanceof DirectColorModel) {
			getDictionary().putValue(strings[8], new PDFNumber(8));
			int[] argb2 = (int[])pg.getPixels();
			byte[] data = new byte[3];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					data[0] = (byte)cm.getRed(argb2[(y*width)+x]);
					data[1] = (byte)cm.getGreen(argb2[(y*width)+x]);
					data[2] = (byte)cm.getBlue(argb2[(y*width)+x]);
					writeBytes(data);
					byte alpha = (byte)cm.getAlpha(argb2[(y*width)+x]);
					smask.writeByte(alpha);
					if (alpha != -1)
						isTranslucent = true;
				}
			}
			colorSpace = PDFColorSpaceType.forSpace(cm.getColorSpace());
		} else if (cm instanceof IndexColorModel) {
			byte[] argb2 = (byte[])pg.getPixels();
			int size = ((IndexColorModel)cm).getMapSize();
			// Two-entry palettes are packed 8 pixels per byte, first pixel in the high bit, each
			// row starting a fresh byte: width 10 gives 2 bytes per row, the second holding 2
			// pixels in its top bits.
			if (size == 2) {
				getDictionary().putValue(strings[8], new PDFNumber(1));
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x+=8) {
						byte b = 0;
						int p = (y*width)+x;
						for (int i = 0; (i<8) && (x+i<width); i++)
							b |= (argb2[p+i])<<(7-i);
						writeByte(b);
					}
				}
			} else {
				// Larger palettes store each index as one byte.
				getDictionary().putValue(strings[8], new PDFNumber(8));
				writeBytes(argb2);
			}
			// The palette becomes size entries of 3 bytes, red, green and blue, handed to
			// PDFColorSpaceType together with a space built from the model's own ColorSpace.
			byte b[] = new byte[size*3];
			for (int i = 0; i < size; i++) {
				b[(i*3)+0] = (byte)cm.getRed(i);
				b[(i*3)+1] = (byte)cm.getGreen(i);
				b[(i*3)+2] = (byte)cm.getBlue(i);
			}
			colorSpace = new PDFColorSpaceType(b, 0, size, size, 
				PDFColorSpaceType.forSpace(cm.getColorSpace()));
		} else
			throw new IllegalArgumentException(strings[96] + cm);

		// Only the direct-model path can set isTranslucent, so palette images never get a mask;
		// the mask copies width, height and the depth this image was given.
		if (isTranslucent) {
			smask.getDictionary().putValue(strings[7], getDictionary().resolve(strings[7]));
			smask.getDictionary().putValue(strings[4], getDictionary().resolve(strings[4]));
			smask.getDictionary().putValue(strings[8], getDictionary().resolve(strings[8]));
			smask.getDictionary().putValue(strings[10], PDFColorSpaceType.DeviceGray);
			getDictionary().putValue(strings[18], smask);
		}
	}

	private void parseData(byte[] data) throws IOException
	{
		// At least 16 bytes are required, which covers the longest signature compared, 12 bytes,
		// and the 16 bytes shown in the error for unknown data.
		if (data.length < 16)
			throw new IOException(strings[43] + data.length + strings[38]);

		// 0xFF 0xD8 is the JPEG start-of-image marker and 0x89 opens the PNG signature; the other
		// branches compare leading bytes with entries of strings, and both 4-byte matches that
		// lead to Tiff load only its first image.
		if (readUByte(data, 0) == 0xff && readUByte(data, 1) == 0xd8) {
			parseJpeg(data);
		} else if (readUByte(data, 0) == 0x89 && bytesToString(data, 1, 7).equals(strings[39])) {
			parsePng(data);
		} else if (bytesToString(data, 0, 4).equals(strings[37])) {
			parseGif(data);
		} else if (bytesToString(data, 0, 4).equals(strings[47])) {
			loadTiff(new Tiff(data).getImage(0));
		} else if (bytesToString(data, 0, 4).equals(strings[44])) {
			loadTiff(new Tiff(data).getImage(0));
		} else if (bytesToString(data, 0, 2).equals(strings[40])) {
			// parsePnm receives 4 or 5 to pick the 1-bit or the 8-bit gray layout.
			parsePnm(4, data);
		} else if (bytesToString(data, 0, 2).equals(strings[45])) {
			parsePnm(5, data);
		} else if (bytesToString(data, 0, 12).equals(strings[41])) {
			parseJpeg2000(data);
		} else {
			// Unknown data: the first 16 bytes are turned into hex with Integer.toHexString and
			// added to the message along with the length.
			String tmp = "";
			for (int i = 0; i < 16; i++) {
				String h = Integer.toHexString(data[i]);
				tmp += (h.length()==1?""+h:h);
			}
			throw new IOException(strings[46] + data.length + strings[42] + tmp.toUpperCase() + "");
		}
	}

	/**
	 * Restores in-memory state from the dictionary: colorSpace is reloaded from strings[10], and a
	 * dictionary with no width gets width and height from the array under strings[69] taken as x0
	 * y0 x1 y1, or 0 by 0 when that array is absent; for example 0 0 200 100 yields 200 by 100.
	 */
	void onTraverse()
	{
		try {
			colorSpace = (PDFColorSpaceType)getDictionary().resolve(strings[10]);
		} catch (ClassCastException ex) {
			// A value of another type is printed with its class to standard error and the
			// ClassCastException is rethrown.
			System.err.println(getDictionary().resolve(strings[10]) + strings[70]+getDictionary().resolve(strings[10]).getClass());
			throw ex;
		}
		if (!getDictionary().hasKey(strings[7])) {
			PDFArray bbox = getDictionary().getArray(strings[69]);
			if (bbox == null) {
				getDictionary().putValue(strings[7], new PDFNumber(0));
				getDictionary().putValue(strings[4], new PDFNumber(0));
			} else {
				getDictionary().putValue(strings[7], new PDFNumber(bbox.number(2).floatValue()-bbox.number(0).floatValue()));
				getDictionary().putValue(strings[4], new PDFNumber(bbox.number(3).floatValue()-bbox.number(1).floatValue()));
			}
		}
	}

	/**
	 * Returns -1 past the end instead of throwing, so the multi-byte readers below also run off
	 * the end without exceptions; readInt there yields a negative number, which ends the JPEG 2000
	 * box walk, and the JPEG segment loop stops on the -1.
	 */
	private static int readUByte(byte[] b, int p)
	{
		if (p >= b.length)
			return -1;
		return b[p] & 0xff;
	}

	/**
	 * Little-endian 16-bit value, as GIF stores it: bytes 0x2C 0x01 give 300.
	 */
	private static int readUShortLE(byte[] b, int p)
	{
		return (readUByte(b, p+1)<<8) + readUByte(b, p);
	}
	
	/**
	 * Big-endian 16-bit value, as JPEG and PNG store it: bytes 0x01 0x2C give 300.
	 */
	private static int readUShort(byte[] b, int p)
	{
		return (readUByte(b, p)<<8) + readUByte(b, p+1);
	}

	/**
	 * Big-endian 32-bit value; a first byte of 0x80 or more gives a negative int, which parsePng
	 * rejects as a chunk length.
	 */
	private static int readInt(byte[] b, int p)
	{
		return (readUByte(b, p)<<24) + (readUByte(b, p+1)<<16) + (readUByte(b, p+2)<<8) + readUByte(b, p+3);
	}

	/**
	 * Compares bytes to chars one by one and fails when s would run past the end; bytes are
	 * signed, so only characters below 128 can match.
	 */
	private static boolean matchesAt(byte[] b, int p, String s)
	{
		if (s.length() > b.length-p)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (b[p+i] != s.charAt(i))
				return false;
		return true;
	}
	
	/*
	 * Return the token starting at p, including any leading whitespace
	 */
	private final static String readToken(byte[] data,int p)
	{
		// For input " 640 480" at p the token is " 640", so callers add its length to move past it
		// and trim it before parsing.
		int end = p;
		while (end < data.length && Character.isWhitespace((char)data[end]))
			end++;
		while (end < data.length && !Character.isWhitespace((char)data[end]))
			end++;
		return bytesToString(data,p,end-p);
	}

	/**
	 * Copies a JPEG file segment by segment into a buffer, reading size, depth and components from
	 * the frame header, resolution from a matching APP0 segment, metadata from a matching APP1
	 * segment and ICC chunks from APP2, and dropping other application segments. The buffer is
	 * then stored unchanged with strings[6] set to strings[58], or, for four-component data where
	 * a matching APP14 segment was seen, re-encoded through RasterImageStream when the class named
	 * by strings[48] loads. Only 8-bit precision is accepted.
	 */
	private void parseJpeg(byte[] data) throws IOException
	{
		boolean usepdfbox = false;
		// px starts after the two start-of-image bytes, which are copied to the output first.
		int px = 2;
		colorSpace = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data, 0, 2);
		ByteArrayInputStream[] iccstreams = null;
		while (px < data.length && readUByte(data, px) == 0xff) {
			int pos = px++;
			int tag = readUByte(data, px);
			int length;
			// Standalone markers, 0x01 and 0xD0 to 0xD8, have no length field and span only the
			// tag byte.
			if (tag == 0x01 || (tag>=0xd0 && tag<=0xd8)) {
				length = 1;
			} else {
				// The stored length counts its own two bytes but not the tag, so one is added: px
				// points at the tag, and a length field of 16 gives newpx = px + 17, the byte
				// after the segment.
				length = readUShort(data, px+1)+1;
			}
			int newpx = px+length;
			// Skips the tag and the two length bytes so px points at the payload.
			px+=3;
			boolean write = true;
			if (tag == 0xC0 || tag == 0xC1 || tag == 0xC2) { // Start of Frame. 
				// The frame header gives precision, height and width in that order, then the
				// component count.
				getDictionary().putValue(strings[8], new PDFNumber(readUByte(data, px++)));
				getDictionary().putValue(strings[4], new PDFNumber(readUShort(data, px)));
				px+=2;
				getDictionary().putValue(strings[7], new PDFNumber(readUShort(data, px)));
				px+=2;
				int components = readUByte(data, px++);

				// ICC chunks gathered earlier are joined in chunk order, skipping any that never
				// arrived, and read as one profile; a failure is only logged, leaving the
				// component-count choice below.
				if (iccstreams != null) {
					Vector<ByteArrayInputStream> stream2s = new Vector<ByteArrayInputStream>(iccstreams.length);
					for (int i = 0; i < iccstreams.length; i++) {
						if (iccstreams[i] != null)
							stream2s.add(iccstreams[i]);
					}
					SequenceInputStream profile = new SequenceInputStream(stream2s.elements());
					try {
						ICC_Profile p = ICC_Profile.getInstance(profile);
						ICC_ColorSpace ics = new ICC_ColorSpace(p);
						colorSpace = PDFColorSpaceType.forSpace(ics);
					} catch (Throwable ex) {
						PDF.logMessage(strings[51], strings[60]+ex);
					}
				}
				// Without a usable profile the space follows the component count: 1 gray, 3 RGB,
				// anything else CMYK.
				if (colorSpace == null) {
					if (components == 1)
						colorSpace = PDFColorSpaceType.DeviceGray;
					else if (components == 3)
						colorSpace = PDFColorSpaceType.DeviceRGB;
					else
						colorSpace = PDFColorSpaceType.DeviceCMYK;
				}
				getDictionary().putValue(strings[23], new PDFNumber(colorSpace.getComponents()));
				// Everything from the frame header to the end of the data is copied in one piece,
				// which also ends the loop.
				newpx = data.length;
			} else if (tag >= 0xe0 && tag <= 0xef) {
				// Application segments are dropped from the copy unless a branch below keeps them.
				write = false;
				// An APP0 segment with the matching identifier has its unit byte 7 bytes in, then
				// two density values; unit 2 means dots per centimetre, scaled by 2.54 so 118
				// becomes 299.72 dpi, and densities of 1 by 1 fall back to 72. This segment is
				// kept in the output.
				if (tag == 0xe0 && matchesAt(data,px,strings[53])) {
					px += 7;
					int unit = data[px++];
					double d = unit==2?2.54:1.0D;
					dpiX = (d*readUShort(data,px));
					px += 2;
					dpiY = (d*readUShort(data,px));
					px += 2;
					if (dpiX == 1 && dpiY == 1) {
						dpiY = 72;
						dpiX = 72;
					}
					write = true;
				} else if (tag == 0xee && matchesAt(data,px,strings[49])) {
					// A matching APP14 segment only sets the flag checked after the loop.
					usepdfbox = true;
				} else if (tag == 0xe1 && matchesAt(data,px,strings[52])) {
					// The metadata payload starts 27 bytes into the segment; extraction failures
					// are ignored.
					px+=27;
					try {
						setMetaData(PDFDictionary.extractXmlText(data,px,newpx-px).toString());
					} catch (IOException ioex) {
					}
				} else if (tag == 0xe2 && matchesAt(data,px,strings[55])) {
					// Byte 12 of the payload is the 1-based chunk number and byte 13 the chunk
					// count; the chunk data starts at byte 14 and is length - 17 bytes long, the
					// segment length minus the tag, the length field and that 14-byte header.
					int chunk = readUByte(data, px+12)-1;
					int chunks = readUByte(data, px+13);
					// The array is sized by the first chunk seen; chunk numbers outside it are
					// dropped.
					if (iccstreams == null && chunks > 0) 
						iccstreams = new ByteArrayInputStream[chunks];
					if (iccstreams != null && chunk >= 0 && chunk < iccstreams.length)
						iccstreams[chunk] = new ByteArrayInputStream(data,px+14,length-17);
				}
			}
			if (write)
				out.write(data, pos, newpx-pos);
			px = newpx;
		}
		// Re-encoding is tried only for four-component images that carried the flagged APP14
		// segment.
		boolean transcoded = usepdfbox && colorSpace.getComponents()==4;
		if (transcoded) {
			try {
				// Class.forName throws when the class named by strings[48] cannot be loaded, which
				// lands in the catch.
				Class.forName(strings[48]);
				byte[] buf = out.toByteArray();
				getDictionary().putValue(strings[59], new PDFName(strings[58]));
				RasterImageStream.transcode(new ByteArrayInputStream(buf), getOutputStream());
			} catch (Throwable t) {
				// Fallback: the original bytes are kept, and a decode array of 1 0 for each of the
				// four components inverts them.
				PDF.logMessage(strings[56],strings[54]);
				PDFArray decode = new PDFArray(8);
				decode.add(new PDFNumber(1));
				decode.add(new PDFNumber(0));
				decode.add(new PDFNumber(1));
				decode.add(new PDFNumber(0));
				decode.add(new PDFNumber(1));
				decode.add(new PDFNumber(0));
				decode.add(new PDFNumber(1));
				decode.add(new PDFNumber(0));
				getDictionary().putValue(strings[2], decode);
				transcoded = false;
			}
		}
		if (!transcoded) {
			// The filtered buffer goes to the raw stream unchanged, with strings[6] naming
			// strings[58].
			out.writeTo(getRawOutputStream());
			getDictionary().putValue(strings[6], new PDFName(strings[58]));
		}
		// Precision other than 8 is rejected, after the data has already been written.
		if (getDictionary().getNumber(strings[8]).intValue() != 8)
			throw new IOException(strings[50]+getDictionary().getNumber(strings[8])+strings[57]);
	}
	
	/**
	 * Walks PNG chunks until the one named by strings[36], reading header, resolution, ICC
	 * profile, transparency, gamma, chromaticities and palette. Image data is either passed
	 * through still compressed with a parameter dictionary, or, when an alpha channel, a 1-bit
	 * depth or a partial-alpha palette needs it, queued and decoded row by row here so samples and
	 * alpha can be split between this image and a soft mask.
	 */
	private void parsePng(byte[] data) throws IOException 
	{
		PDFImage smask = null;
		// px starts after the 8-byte PNG signature.
		int px = 8, colortype = 0;
		float gamma = 1f, gammared = 0, gammagreen = 0,
			  whitered = 0, whitegreen = 0, whiteblue = 0;
		// replayv queues the compressed data chunks when samples must be decoded here; it is null
		// when they can be copied through.
		Vector<ByteArrayInputStream> replayv = new Vector<ByteArrayInputStream>();
		byte alpha[] = null;
		String type;
		do {
			// Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC; these
			// checks keep a bad length from reading past the array.
			if (px > data.length - 8)
				throw new IOException("Unexpected end of PNG data");
			type = bytesToString(data, px+4, 4);
			int length = readInt(data, px);
			if (length < 0 || length > data.length - px - 8)
				throw new IOException("Invalid PNG chunk length " + length);
			px += 8;
			// Header branch: depths above 8 are rejected, and the 4 bit of the colour type, an
			// alpha channel, creates the soft mask before the type is cut to its low two bits, so
			// 0 and 4 become gray and every other type RGB. Byte 10 must be zero.
			if (type.equals(strings[29])) {
				getDictionary().putValue(strings[7], new PDFNumber(readInt(data, px)));
				getDictionary().putValue(strings[4], new PDFNumber(readInt(data, px+4)));
				int depth = readUByte(data, px+8);
				if (depth > 8)
					throw new IOException(strings[32]);
				getDictionary().putValue(strings[8], new PDFNumber(depth));
				colortype = readUByte(data, px+9);
				if ((colortype & 0x4) != 0) {
					smask = new PDFImage();
				}
				colortype &= 0x3;
				// Samples are copied through compressed unless the depth is 1 or there is an alpha
				// channel; those cases keep replayv and are decoded below.
				if (depth != 1 && smask == null)
					replayv = null;
				if (colortype == 0) {
					colorSpace = PDFColorSpaceType.DeviceGray;
				} else {
					colorSpace = PDFColorSpaceType.DeviceRGB;
				}
				if (readUByte(data, px+10) != 0)
					throw new IOException(strings[17] + readUByte(data, px+10));
			} else if (type.equals(strings[24])) {
			   // Resolution chunk: unit 1 means pixels per metre, divided by 39.37 and truncated,
			   // so 11811 gives 300 dpi; other units leave the dpi unchanged.
			   int unit = readUByte(data, px+8);
			   if (unit == 1) {
					dpiX = (int)(readInt(data, px)/39.37);
					dpiY = (int)(readInt(data, px+4)/39.37);
				}
			} else if (type.equals(strings[28])) {
				// Profile chunk: skips the null-terminated name, then inflates the rest only when
				// the compression byte is 0; the profile goes through setColorSpace, and any
				// failure, including a component mismatch, is logged and ignored.
				int i = 0;
				while (readUByte(data, px+i) != 0)
					i++;
				i++;
				if (readUByte(data, px+i) == 0) {
					i++;
					try {
						ByteArrayInputStream in = new ByteArrayInputStream(data, px+i, length-i+1);
						ICC_Profile p = ICC_Profile.getInstance(new InflaterInputStream(in, new Inflater(false)));
						setColorSpace(new ICC_ColorSpace(p));
					} catch (Throwable t) {
						PDF.logMessage(strings[15], strings[34] + t);
					}
				}
			} else if (type.equals(strings[19])) {
				PDFArray mask;
				// Transparency for palettes: each entry of 0 adds its index as a one-value range
				// to the colour key; the first value from 1 to 254 switches to a soft mask built
				// from the whole alpha table, and the colour key is then not stored.
				if (colorSpace.hasAlternate()) {
					mask = new PDFArray(4);
					for (int i = 0; i < length; i++) {
						int j = readUByte(data, px+i);
						if (j == 0) {
							mask.add(new PDFNumber(i));
							mask.add(new PDFNumber(i));
						} else if (j < 0xff) {
							replayv = new Vector<ByteArrayInputStream>();
							smask = new PDFImage();
							alpha = new byte[length];
							for (int t = 0; t < length; t++) 
								alpha[t] = (byte)readUByte(data, px+t);
							break;
						}
					}
				} else {
					// For gray and RGB the chunk holds one 16-bit value per component, each added
					// twice as a range, so gray value 0 gives the range 0 0.
					mask = new PDFArray(colorSpace.getComponents());
					for (int i = 0; i < colorSpace.getComponents(); i++) {
						int val = readUShort(data, px+(i*2));
						mask.add(new PDFNumber(val));
						mask.add(new PDFNumber(val));
					}
				}
				if (alpha == null)
					getDictionary().putValue(strings[26], mask);
			} else if (type.equals(strings[27])) {
				// The gamma chunk stores the value times 100000 and its inverse is kept, so 45455
				// gives about 2.2; only a later chromaticity chunk uses it.
				float whole = readInt(data, px)/100000F;
				gamma = 1f/whole;
			} else if (type.equals(strings[21]) && colorSpace != PDFColorSpaceType.DeviceGray) {
				whitered   = (readInt(data, px)  /100000F);
				whitegreen = (readInt(data, px+4)/100000F);
				whiteblue  = (readInt(data, px+8)/100000F);
				float r  = (readInt(data, px+12)/100000F);
				float g  = (readInt(data, px+16)/100000F);
				float b  = (readInt(data, px+20)/100000F);
				gammared   = (readInt(data, px+24)/100000F);
				gammagreen = (readInt(data, px+28)/100000F);
				colorSpace = new PDFColorSpaceType(whitered,whitegreen,whiteblue,
					r,g,b,gammared,gammagreen,gamma);
			} else if (type.equals(strings[16])) {
				// Palette chunk: length/3 RGB entries are wrapped around the current colour space
				// as base.
				colorSpace = new PDFColorSpaceType(data,px,
								length/3,length/3,
								colorSpace);
			} else if (type.equals(strings[33])) {
				// Data chunks are either queued for decoding or copied straight to the raw stream,
				// still compressed.
				if (replayv != null)
					replayv.add(new ByteArrayInputStream(data,px,length));
				else
					getRawOutputStream().write(data,px,length);
			}
			// Skips the data and the 4-byte CRC.
			px += length + 4;
		} while (!type.equals(strings[36]));
		// Decoding path: the queued chunks are inflated as one stream, in which each row is a
		// filter byte followed by rowbits rounded up to whole bytes.
		if (replayv != null) {
			SequenceInputStream sis = new SequenceInputStream(replayv.elements());
			InputStream in = new InflaterInputStream(sis, new Inflater());
			int cs = colorSpace.getComponents();
			getDictionary().putValue(strings[23], new PDFNumber(cs));
			int bpc = getDictionary().getNumber(strings[8]).intValue();
			// Bits per row count an interleaved alpha sample as one more component: RGBA at 8 bits
			// and width 100 gives 8*100*4 = 3200 bits, 400 bytes.
			long rowbits = ((long)bpc * getDictionary().getNumber(strings[7]).intValue()) * (cs + (alpha==null && smask!=null?1:0));
			int rows = getDictionary().getNumber(strings[4]).intValue();
			if (rowbits < 0 || rowbits > Integer.MAX_VALUE - 7 || rows < 0)
				throw new IOException("Invalid PNG dimensions");
			int rowlength = (int)rowbits;
			byte[] line = new byte[(rowlength+7)/8];
			// The two buffers swap roles after each row; prevline starts as zeros, which the
			// filters take as the row above the first.
			byte[] prevline = new byte[(rowlength+7)/8];
			// Filters work on whole bytes, so the distance to the previous pixel is at least one
			// byte even when pixels are smaller.
			int bytesperpixel = (bpc * (cs + (alpha==null && smask!=null?1:0))) / 8;
			if (bytesperpixel == 0)
				bytesperpixel = 1; // bpc = 1
			for (int y = 0; y < rows; y++) {
				int filter = in.read();
				
				int z = 0;
				do {
					// Reads until the row is full, since one read may return fewer bytes.
					int n = in.read(line, z, line.length-z);
					if (n < 0)
						throw new IOException("Unexpected end of PNG data");
					z += n;
				} while (z != line.length);

				int a,b,c,p;
				switch (filter) {
					case 0: break; // None
					case 1: // Sub
						for (int i = bytesperpixel; i < line.length; i++)
							line[i] += line[i-bytesperpixel];
						break;
					case 2: // Up
						for (int i = 0; i < line.length; i++)
							line[i] += prevline[i];
						break;
					case 3: // Average
						for (int i = 0; i < line.length; i++)
							line[i] += (((i<bytesperpixel?0:(line[i-bytesperpixel]&0xff)) + 
										(prevline[i]&0xff)) >> 1);
						break;
					case 4: // Paeth
						for (int i = 0; i < line.length; i++) {
							// Paeth picks whichever of left a, above b and upper-left c is nearest
							// to a + b - c: a = 10, b = 20, c = 15 gives p = 15 and distances 5,
							// 5, 0, so c wins.
							a = (i<bytesperpixel?0:(line[i-bytesperpixel]&0xff));
							b = (prevline[i]&0xff);
							c = (i<bytesperpixel?0:(prevline[i-bytesperpixel]&0xff));
							p = a + b - c;
							int pa = Math.abs(p-a),
								pb = Math.abs(p-b),
								pc = Math.abs(p-c);
								
							if (pa <= pb && pa <= pc)
								p = a; // Choose a
							else if (pb <= pc)
								p = b; // Choose b
							else
								p = c; // Choose c 
							line[i] += p;
						}
						break;
					default:
						throw new IOException(strings[30] + filter + strings[25] + y + "" + rows);
				}
				// With an alpha channel each pixel's cs colour bytes go to this image and the
				// following byte to the mask, which matches 8-bit samples.
				if (alpha == null && smask != null) {
					for (int i = 0; i < line.length; ) {
						writeRange(line, i, cs);
						i += cs;
						smask.writeByte(line[i++]);
					}
				} else {
					writeBytes(line);
					// With a palette alpha table each bpc-bit index, read high bits first, selects
					// its alpha byte, and indexes past the table get 255; at 4 bits, bit position
					// i = 4 reads the low nibble of byte 0.
					if (alpha != null) {
						int mask = (1<<bpc)-1;
						for (int i = 0; i < rowlength; i+=bpc) {
							int r = (line[i/8] >> (8-bpc-(i%8))) & mask;
							smask.writeByte((byte)(r<alpha.length?alpha[r]:255));
						}
					}
				}
				byte[] tmp = prevline;
				prevline = line;
				line = tmp;
			}
		} else {
			// Pass-through path: samples stay compressed under the filter strings[20], with a
			// parameter dictionary holding 15 under strings[14], 3 under strings[35] for colour
			// type 2 and 1 otherwise, plus the depth and width.
			getDictionary().putValue(strings[6], new PDFName(strings[20]));

			PDFDictionary decodeparms = new PDFDictionary();
			decodeparms.putValue(strings[14], new PDFNumber(15));
			decodeparms.putValue(strings[35], new PDFNumber(colortype == 2 ? 3 : 1));
			decodeparms.putValue(strings[8], getDictionary().getNumber(strings[8]));
			decodeparms.putValue(strings[22], getDictionary().getNumber(strings[7]));
			getDictionary().putValue(strings[31], decodeparms);
		}
		// The mask copies the size; its depth follows the image for an alpha channel but is 8 for
		// a palette alpha table, which gives one byte per pixel.
		if (smask != null) {
			smask.getDictionary().putValue(strings[7], getDictionary().resolve(strings[7]));
			smask.getDictionary().putValue(strings[4], getDictionary().resolve(strings[4]));
			if (alpha == null)
				smask.getDictionary().putValue(strings[8], getDictionary().resolve(strings[8]));
			else
				smask.getDictionary().putValue(strings[8], new PDFNumber(8));
			smask.getDictionary().putValue(strings[10], PDFColorSpaceType.DeviceGray);
			getDictionary().putValue(strings[18], smask);
		}
	}
	
	/**
	 * Reads a GIF's first image: the palette, the transparent index from a graphic control
	 * extension, size and interlace flag from the image descriptor, then LZW-decodes the data
	 * sub-blocks into one 8-bit palette index per pixel.
	 */
	private void parseGif(byte[] data) throws IOException 
	{
		// Byte 10 holds the screen flags: the high bit marks a global palette and the low three
		// bits n give 2 << n entries, so n = 7 means 256 entries of 3 bytes starting at byte 13.
		boolean gctflag = (readUByte(data, 10) > 0x7f);
		int gctsize = (readUByte(data, 10) & 0x07);
		int transparent = -1;
		int px = 13;
		getDictionary().putValue(strings[23], new PDFNumber(1));
		if (gctflag) {
			colorSpace = new PDFColorSpaceType(data, px, 2 << gctsize, 256, PDFColorSpaceType.DeviceRGB);
			px += (2<<gctsize)*3;
		}
		int code = readUByte(data, px);
		// Extension blocks, 0x21, are skipped except that a graphic control extension, 0xF9, is
		// read: bit 0 of its flags byte enables transparency and its byte 4 is the transparent
		// index.
		while (code == 0x21) { // Extension
			px++;
			int ext = readUByte(data, px++);
			if (ext == 0xf9) { // Graphic Control Extension
				if ((readUByte(data, px+1) & 1) == 1) {
					transparent = readUByte(data, px+4);
				}
			}
			int len;
			// Sub-blocks are length-prefixed and end with a zero length.
			do {
				len = readUByte(data, px++);
				px+=len;
			} while (len > 0);
			code = readUByte(data, px);
		}
		// Anything other than an image descriptor, 0x2C, at this point is an error.
		if (code != 0x2c)
			throw new IOException(strings[103] + px + strings[104] + 
				Integer.toHexString(code));

		// Width and height sit at offsets 5 and 7, little-endian, and the flags at 9: 0x80 marks a
		// local palette, which replaces the global one, and 0x40 interlacing.
		getDictionary().putValue(strings[7], new PDFNumber(readUShortLE(data, px+5)));
		getDictionary().putValue(strings[4], new PDFNumber(readUShortLE(data, px+7)));
		boolean lctflag = ((readUByte(data, px+9) & 0x80) == 0x80);
		boolean interfaced = ((readUByte(data, px+9) & 0x40) == 0x40);

		if (lctflag) {
			int lctsize = (readUByte(data, px+9) & 0x07);
			colorSpace = new PDFColorSpaceType(data, px+10, 2 << lctsize, 256, PDFColorSpaceType.DeviceRGB);
			px += (2<<lctsize)*3;
		}
		// An image with no palette at all is rejected, since its samples are indices.
		if (colorSpace == null)
			throw new IOException(strings[102]);

		getDictionary().putValue(strings[8], new PDFNumber(8));

		// Skips the 10-byte descriptor to the minimum code size; decoding starts with one more bit
		// than that.
		px+=10;
		int codesize = readUByte(data, px++)+1;
		int l;
		Vector<ByteArrayInputStream> stream2s = new Vector<ByteArrayInputStream>();
		// Data sub-blocks are chained into one stream for the LZW decoder.
		do {
			l = readUByte(data, px++);
			if (l > 0) {
				stream2s.add(new ByteArrayInputStream(data, px, l));
				px += l;
			}
		} while (l != 0);
		SequenceInputStream sis = new SequenceInputStream(stream2s.elements());
		LZWInputStream in = new LZWInputStream(sis, codesize, (byte)2);

		// Rows arrive in storage order unless interlaced; interlaced rows come in four passes and
		// are moved into place, so for height 10 the decoded order is rows 0, 8, 4, 2, 6, 1, 3, 5,
		// 7, 9.
		if (!interfaced) {
			PDFObject.copyStream(in, getOutputStream(), new byte[1024]);
		} else {			
			int width = getDictionary().getNumber(strings[7]).intValue();
			int height = getDictionary().getNumber(strings[4]).intValue();
			// The product is checked as a long before the buffer is sized.
			if ((long)width * height > Integer.MAX_VALUE)
				throw new IOException("Invalid GIF dimensions");
			SeekableByteArrayOutputStream baos = new SeekableByteArrayOutputStream(width * height);
			PDFObject.copyStream(in, baos, new byte[1024]);
			byte[] raw = baos.getUnderlyingByteArray();
			byte[] buf = new byte[raw.length];
			int offset = 0;
			for (int i = 0; i < height; i+=8) {
				System.arraycopy(raw, offset*width, buf, i*width, width);
				offset++;
			}
			for (int i = 4; i < height; i+=8) {
				System.arraycopy(raw, offset*width, buf, i*width, width);
				offset++;
			}
			for (int i = 2; i < height; i+=4) {
				System.arraycopy(raw, offset*width, buf, i*width, width);
				offset++;
			}
			for (int i = 1; i < height; i+=2) {
				System.arraycopy(raw, offset*width, buf, i*width, width);
				offset++;
			}
			writeBytes(buf);
		}
		// A transparent index becomes a one-value colour key range.
		if (transparent >= 0) {
			PDFArray mask = new PDFArray(2);
			mask.add(new PDFNumber(transparent));
			mask.add(new PDFNumber(transparent));
			getDictionary().putValue(strings[26], mask);
		}
	}
	
	/**
	 * Copies a TiffImage's size, resolution, depth and components into the dictionary, picks a
	 * colour space from the component count, ICC profile or colour map, then writes samples.
	 * Single-strip CCITT Group 4 bilevel data is copied still compressed when possible; otherwise
	 * decoded samples are written, with a separate mask when the image is translucent.
	 */
	private void loadTiff(TiffImage tiff) throws IOException
	{
		// An alpha channel is counted by getNumComponents but is not colour, so RGBA gives cs = 3.
		int cs = tiff.getNumComponents() - (tiff.isTranslucent() ? 1 : 0);
		dpiX = tiff.getXResolution();
		// Resolutions of 1 or less fall back to 72.
		if (dpiX <= 1)
			dpiX = 72;
		dpiY = tiff.getYResolution();
		if (dpiY <= 1)
			dpiY = 72;
		getDictionary().putValue(strings[7], new PDFNumber(tiff.getWidth()));
		getDictionary().putValue(strings[4], new PDFNumber(tiff.getHeight()));
		getDictionary().putValue(strings[8], new PDFNumber(tiff.getBitsPerComponent()));
		getDictionary().putValue(strings[23], new PDFNumber(cs));
		// Colour counts other than 1, 3 or 4 are rejected with IOException.
		if (cs == 1)
			colorSpace = PDFColorSpaceType.DeviceGray;
		else if (cs == 3)
			colorSpace = PDFColorSpaceType.DeviceRGB;
		else if (cs == 4)
			colorSpace = PDFColorSpaceType.DeviceCMYK;
		else
			throw new IOException(strings[63] + cs + strings[67]);
		// An embedded ICC profile replaces the device space.
		ICC_ColorSpace icc = tiff.getColorSpace();
		if (icc != null)
			colorSpace = PDFColorSpaceType.forSpace(icc);
		// Compression types 6 and 7 are the TIFF JPEG schemes; those images get strings[59] set to
		// strings[58].
		if (tiff.getCompressionType() == 6 || tiff.getCompressionType() == 7) {
			getDictionary().putValue(strings[59], new PDFName(strings[58]));
		}
		// A TIFF colour map is RGB, so a gray space is promoted first, then the map is wrapped as
		// b.length/3 entries.
		if (tiff.getColorMap() != null) {
			byte[] b = tiff.getColorMap();
			if (colorSpace == PDFColorSpaceType.DeviceGray)
				colorSpace = PDFColorSpaceType.DeviceRGB;
			colorSpace = new PDFColorSpaceType(b,0,b.length/3,b.length/3,colorSpace);
		}
		// Metadata extraction errors are ignored.
		byte[] xmp_in = tiff.getXMPMetaData();
		if (xmp_in != null) {
			try {
				setMetaData(PDFDictionary.extractXmlText(xmp_in,0,xmp_in.length).toString());
			} catch (IOException ioex) {
			}
		}

		int photometric = tiff.getPhotoMetric();
		// Photometric 0 means white is zero; gray images with it get strings[68] set to TRUE.
		if (colorSpace == PDFColorSpaceType.DeviceGray && photometric == 0) {
			getDictionary().putValue(strings[68], PDFConstants.TRUE);
		}
		// Photometric 4 and 8 are refused, and 6 is handled as 2, RGB.
		if (photometric == 4)
			throw new IOException(strings[64]);
		if (photometric == 8)
			throw new IOException(strings[66]);
		if (photometric == 6)
			photometric = 2;

		// Stays false when any condition below fails or the copy throws, so decoded samples are
		// written instead.
		boolean iswritten = false;
		// Single-strip, one bit CCITT Group 4 data is copied without decoding
		if (tiff.getTagInt(Tag.Compression) == 4 &&
			tiff.getTagInt(Tag.BitsPerSample) == 1 &&
			tiff.getTagInt(Tag.SamplesPerPixel) == 1 &&
			tiff.getTagInt(Tag.T6Options) == 0 &&
			(photometric == 0 || photometric == 1) &&
			tiff.getTagIntArray(Tag.StripOffsets) != null &&
			tiff.getTagIntArray(Tag.StripOffsets).length == 1 &&
			tiff.getTagInt(Tag.FillOrder) != 2) 
		{
			try {
				// The strip data goes unchanged to the raw stream with strings[62] as the filter,
				// and the parameters carry the width and, for photometric 1, strings[65] set to
				// TRUE.
				tiff.writeUncompressedSamplesTo(getRawOutputStream());
				getDictionary().putValue(strings[6], new PDFName(strings[62]));
				PDFDictionary decodeparms = new PDFDictionary();
				decodeparms.putValue("", new PDFNumber(-1));
				decodeparms.putValue(strings[22], new PDFNumber(tiff.getWidth()));
				if (photometric == 1)
					decodeparms.putValue(strings[65], PDFConstants.TRUE);
				getDictionary().putValue(strings[31], decodeparms);
				iswritten = true;
			} catch (IOException ioex) {
			}
		}
		if (!iswritten) {
			// The two writeSamplesTo calls differ only in their flags: the first fills this image
			// and the second the mask, which copies size and depth from it.
			tiff.writeSamplesTo(getOutputStream(), true, false);
			if (tiff.isTranslucent()) {
				PDFImage smask = new PDFImage();
				smask.getDictionary().putValue(strings[7], getDictionary().resolve(strings[7]));
				smask.getDictionary().putValue(strings[4], getDictionary().resolve(strings[4]));
				smask.getDictionary().putValue(strings[8], getDictionary().resolve(strings[8]));
				smask.getDictionary().putValue(strings[10], PDFColorSpaceType.DeviceGray);
				getDictionary().putValue(strings[18], smask);
				tiff.writeSamplesTo(smask.getOutputStream(), false, true);
			}
		}
	}

	/**
	 * Parses binary PNM headers, type 4 with 1-bit and type 5 with 8-bit gray samples: after the
	 * 3-byte magic it skips whitespace and # comment lines, reads width and height and, for type
	 * 5, the maximum value, then copies or scales the samples that start one byte after the
	 * header.
	 */
	private void parsePnm(int type, byte[] data) throws IOException
	{
		int px = 3;
		while (Character.isWhitespace((char)data[px]))
			px++;
		// Comment lines run to CR or LF; running past the array throws
		// ArrayIndexOutOfBoundsException.
		while (data[px] == '#') {
			px++;
			int r = data[px];
			while (r != '\r' && r != '\n') {
				px++;
				r = data[px];
			}
			while (Character.isWhitespace((char)data[px]))
				px++;
		}
		String w = readToken(data,px);
		px+=w.length();
		String h = readToken(data,px);
		px+=h.length();
		// Non-numeric tokens throw NumberFormatException.
		int width = Integer.parseInt(w.trim());
		int height = Integer.parseInt(h.trim());
		if (width < 0 || height < 0)
			throw new IOException("Invalid PNM dimensions");
		getDictionary().putValue(strings[7], new PDFNumber(width));
		getDictionary().putValue(strings[4], new PDFNumber(height));

		if (type == 4) {
			colorSpace = PDFColorSpaceType.DeviceGray;
			getDictionary().putValue(strings[8], new PDFNumber(1));
			getDictionary().putValue(strings[23], new PDFNumber(1));
			// The 1-bit samples get strings[68] set to TRUE and are copied as rows padded to whole
			// bytes: width 10 takes 2 bytes per row.
			getDictionary().putValue(strings[68], PDFConstants.TRUE);
			// Skips the single whitespace byte after the header.
			px++;
			if (((((long)width+7)>>3)*height) > data.length - px)
				throw new IOException("Truncated PNM data");
			writeRange(data, px, (((width+7)>>3)*height));
		} else if (type == 5) {
			colorSpace = PDFColorSpaceType.DeviceGray;
			getDictionary().putValue(strings[23], new PDFNumber(1));
			getDictionary().putValue(strings[8], new PDFNumber(8));
			String maxval = readToken(data,px);
			px+=maxval.length();
			px++;
			if ((long)width*height > data.length - px)
				throw new IOException("Truncated PNM data");
			// Two strings entries let the samples be copied unchanged; other maximum values are
			// scaled to 0..255, so with 15 a sample of 10 becomes 10*255/15 = 170, and maximums
			// above 255 are refused.
			if (maxval.trim().equals(strings[84]) ||
				maxval.trim().equals(strings[85])) {
				writeRange(data, px, width*height);
			} else {
				int max = Integer.parseInt(maxval.trim());
				if (max > 255)
					throw new IOException(strings[86]);
				for (int i = 0; i < width*height; i++) {
					byte g = (byte)((data[px+i] & 0xff) * 255 / max);
					writeByte(g);
				}
			}
		}
	}

	/**
	 * Walks the top-level JPEG 2000 boxes, reading size, depth, palette, colour specification and
	 * resolution from the header box's sub-boxes and collecting text from xml boxes as metadata,
	 * then stores the whole file unchanged with strings[6] set to strings[0]; that filter value
	 * makes validate skip its depth and colour space checks.
	 */
	private void parseJpeg2000(byte[] data) throws IOException
	{
		// Each box starts with a 4 byte length and a 4 byte type
		boolean colorspecified = false;
		PDFColorSpaceType ics = null;
		String metadata = "";
		int px = 0;
		int components = 0;
		int palofs = 0, palcolorcount = 0;
		colorSpace = null;
		int boxlength, boxend;
		// The walk ends at a length of 0 or less, which includes running off the end, where
		// readInt goes negative.
		for (; (boxlength = readInt(data,px)) > 0; px = boxend) {
			boxend = px + boxlength;
			int type = readInt(data, px+4);
			px += 8;
			int length = boxlength - 8;
			if (type == 1785737832) { // jp2h
				int sublength, subend;
				for (; px < boxend && (sublength = readInt(data, px)) > 0; px = subend) {
					subend = px + sublength;
					int subtype = readInt(data, px+4);
					px += 8;
			
					if (subtype == 1768449138) { // ihdr
						int height = readInt(data, px);
						int width = readInt(data, px+4);
						components = readUShort(data, px+8);
						// A depth byte of 255 gives 256, which leaves the depth entry unset;
						// colorspecified, from byte 12, gates all colour space setting after the
						// walk.
						int depth = readUByte(data, px+10)+1;
						colorspecified = readUByte(data, px+12) != 0;
						getDictionary().putValue(strings[7], new PDFNumber(width));
						getDictionary().putValue(strings[4], new PDFNumber(height));
						if (depth != 256)
							getDictionary().putValue(strings[8], new PDFNumber(depth));
					} else if (subtype == 1885564018) { // pclr
						// Palettes must have 3 components of 8 bits and at most 256 entries;
						// palofs marks where the entries start.
						palcolorcount = readUShort(data, px);
						px += 2;
						int palcomponents = readUByte(data, px++);
						if (palcomponents != 3)
							throw new IOException(strings[78]+palcomponents+strings[73]);
						if (palcolorcount > 256)
							throw new IOException(strings[78]+palcolorcount+strings[81]);
						for (int i = 0; i < palcomponents; i++) {
							int depth = readUByte(data, px++)+1;
							if (depth != 8)
								throw new IOException(strings[78]+depth+strings[80]);
						}
						palofs = px;
					} else if (subtype == 1668246642) { // colr
						int method = readUByte(data, px);
						// Method 1 maps the enumerated values 16 and 17 to RGB and gray and leaves
						// others unset; method 2 reads an embedded ICC profile and only logs a
						// failure.
						if (method == 1) {
							int csr = readInt(data, px+3);
							if (csr == 16)
								ics = PDFColorSpaceType.DeviceRGB;
							else if (csr == 17)
								ics = PDFColorSpaceType.DeviceGray;
						} else if (method == 2) {
							int stmlength = readInt(data, px+3);
							px += 3;
							try {
								InputStream istm = new ByteArrayInputStream(data, px, stmlength);
								ics = PDFColorSpaceType.forSpace(new ICC_ColorSpace(ICC_Profile.getInstance(istm)));
							} catch (Throwable t) {
								PDF.logMessage(strings[51],strings[72]+t);
							}
						}
					} else if (subtype == 1919251232) { // res
						// For the two resolution sub-box types, dpiX comes from the numerator and
						// denominator at offsets 8 and 10 and dpiY from those at 12 and 14, each
						// ratio multiplied by 254.0005 and truncated.
						int res = readInt(data, px+4);
						if (res == 1919251300 || res == 1919251299) { // resc or resd
							int ddVNr = readUShort(data, px+8);
							int ddVDr = readUShort(data, px+10);
							int ddHNr = readUShort(data, px+12);
							int ddHDr = readUShort(data, px+14);
							dpiX = (int)(254.0005*ddVNr/ddVDr);
							dpiY = (int)(254.0005*ddHNr/ddHDr);
						}
					}
				}
			} else if (type == 2020437024) { // xml
				// Up to the first 50 bytes are checked for the strings[75] prefix to find a
				// charset name; any error there keeps the default strings[74].
				String tmp = bytesToString(data,px,length<50?length:50);
				String charset = strings[74];
				if (tmp.startsWith(strings[75])) {
					int cls = tmp.indexOf(strings[79]);
					try {
						if (cls > 0)
							charset = tmp.substring(cls+10,tmp.indexOf("",cls+10));
					} catch (Exception ex) {
					}
				}
				// The box is then decoded in that charset and, when it starts with strings[75],
				// cut after the strings[83] marker; an unknown charset raises
				// IllegalArgumentException.
				try {
					tmp = new String(data, px, length, charset);
					if (tmp.startsWith(strings[75])) {
						tmp = tmp.substring(tmp.indexOf(strings[83])+2);
					}
				} catch (Exception ex) {
					throw new IllegalArgumentException(strings[71]+charset+"");
				}
				// Later boxes are appended to the earlier text, with strings[77] placed in front
				// of the earlier text when it does not start with strings[82].
				if (metadata != "" && !metadata.startsWith(strings[82]))
					metadata = strings[77]+metadata;
				metadata += tmp;
			}
		}
		// Without a colour specification colorSpace stays null; otherwise a missing space is
		// chosen from a component count of 1, 3 or 4 and wrapped around the palette if one was
		// read.
		if (colorspecified) {
			if (ics == null) {
				if (components == 1) {
					ics = PDFColorSpaceType.DeviceGray;
				} else if (components == 3) {
					ics = PDFColorSpaceType.DeviceRGB;
				} else if (components == 4) { 
					ics = PDFColorSpaceType.DeviceCMYK;
				}
			}
			if (palcolorcount != 0)
				colorSpace = new PDFColorSpaceType(data,palofs,palcolorcount,palcolorcount,ics);
			else
				colorSpace = ics;
		}
		// Text starting with strings[82] gets strings[76] appended before it is stored.
		if (metadata.startsWith(strings[82]))
			metadata = metadata + strings[76];
		if (metadata != "")
			setMetaData(metadata);

		// The original bytes go to the raw stream unchanged.
		getRawOutputStream().write(data);
		getDictionary().putValue(strings[6], new PDFName(strings[0]));
	}

	/**
	 * XORs each character in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decryptString(char x[])
	{
		for (int i = 0, l = x.length; i < l; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 32; break;
				case 1: key = 121; break;
				case 2: key = 103; break;
				case 3: key = 121; break;
				default: key = 51; break;
			}
			x[i] ^= key;
		}
		return new String(x).intern();
	}

	/**
	 * Only single-character strings are XORed here, with '3'; longer ones are returned unchanged.
	 */
	private static char[] decryptChars(String s)
	{
		char[] x = s.toCharArray();
		if (x.length == 1)
			x[0] ^= '3';
		return x;
	}

	/**
	 * Built once when the class loads; the dictionary keys, names and message fragments used above
	 * are taken from this table by index, so entries must keep their positions.
	 */
	private static String[] strings = new String[]
	{
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
		decryptString(decryptChars("")), 
	};
}
