package org.galteza.pdf2;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.galteza.util.CMYKColorSpace;

final class RasterImageStream extends FilterOutputStream {

	private ImageWriter writer = ImageIO.getImageWritersByFormatName(formatName).next();
	private IIOImage image;
	private ImageOutputStream output;
	private byte[] pixels;
	private int position;
	private final boolean convertYcc;

	RasterImageStream(OutputStream out, int width, int height, int numbands, boolean convertYcc) throws Exception {
		super(out);
		this.output = ImageIO.createImageOutputStream(out);
		WritableRaster raster = WritableRaster.createInterleavedRaster(0, width, height, numbands, new Point(0,0));
		if (numbands == 4) {
			ComponentColorModel ccm = new ComponentColorModel(CMYKColorSpace.getInstance(), false, false, ColorModel.OPAQUE, 0);
			BufferedImage img = new BufferedImage(ccm, raster, false, new Hashtable());
			image = new IIOImage(img, null, null);
		} else {
			image = new IIOImage(raster, null, null);
		}
		pixels = ((DataBufferByte)raster.getDataBuffer()).getData();
		this.position = 0;
		this.convertYcc = convertYcc;
	}

	public void write(int b) {
		pixels[position] = (byte)b;
		if (convertYcc && position%3 == 2) {	
			// Convert each completed RGB triple to YCbCr
			int r = pixels[position-2]&0xff;
			int g = pixels[position-1]&0xff;
			int b2 = pixels[position]&0xff;
			int r2 = (int)Math.max(Math.min(255, 0.299*r + 0.587*g + 0.114*b2),0);
			int g2 = (int)Math.max(Math.min(255, -0.1687*r - 0.3313*g + 0.5*b2 + 128),0);
			int b3 = (int)Math.max(Math.min(255, 0.5*r - 0.4187*g - 0.0813*b2 + 128),0);
			pixels[position-2] = (byte)r2;
			pixels[position-1] = (byte)g2;
			pixels[position] = (byte)b3;
		}
		position++;
	}

	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) {
		if (convertYcc) {
			for (int i=off,l=len+off;i<l;i++) {
				write(b[i]);
			}
		} else {
			System.arraycopy(b, off, pixels, position, len);
			position += len;
		}
	}
			
	public void close() throws IOException {
		writer.setOutput(output);
		writer.write(image);
		output.flush();
		writer.dispose();
		output.close();
		image = null;
		output = null;
		writer = null;
		pixels = null;
		position = 0;
	}

	/**
	 * Read an image from the inputstream and write each pixel, with its
	 * low byte inverted, as four bytes to the outputstream
	 */
	static void transcode(InputStream in, OutputStream out) throws IOException {
		ImageReader reader = ImageIO.getImageReadersByFormatName(formatName).next();
		reader.setInput(ImageIO.createImageInputStream(in));
		WritableRaster raster = (WritableRaster)reader.read(0).getData();
		int[] pixels = ((DataBufferInt)raster.getDataBuffer()).getData();
		for (int i=0;i<pixels.length;i++) {
			pixels[i] ^= 0xff;
			out.write((pixels[i] >> 24) & 0xff);
			out.write((pixels[i] >> 16) & 0xff);
			out.write((pixels[i] >> 8) & 0xff);
			out.write((pixels[i] >> 0) & 0xff);
		}
	}

	/* Decrypt trivial strings */
	private static String formatName = decode(toChars(""));

	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) c[0] ^= 0x74;
		return c;
	}

	private static String decode(char[] c) {
		for (int i=0,len=c.length;i<len;i++) {
			int key;
			switch (i%5) {
				case 0: key = 1; break;
				case 1: key = 97; break;
				case 2: key = 15; break;
				case 3: key = 24; break;
				default: key = 116; break;
			}
			c[i] ^= key;
		}
		return new String(c).intern();
	}
}
