package org.galteza.pdf2;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.color.ICC_ProfileGray;
import java.awt.color.ICC_ProfileRGB;
import java.awt.color.ProfileDataException;
import java.io.InputStream;
import java.util.WeakHashMap;

import org.galteza.util.CMYKColorSpace;

/**
 * Wrapper for a color space
 */
final class PDFColorSpaceType extends ObjectWrapper {

	private int components;
	private boolean zeroDefault; /* 2 entry table: entry 0 all 0x00, entry 1 all 0xFF */
	private boolean oneDefault; /* 2 entry table: entry 0 all 0xFF, entry 1 all 0x00 */
	private boolean isIcc;
	private boolean isSpot;
	private PDFColorSpaceType alternate;
	private ColorSpace javaSpace;

	final static PDFColorSpaceType CalRGB;
	final static PDFColorSpaceType DeviceRGB;
	final static PDFColorSpaceType DeviceCMYK;
	final static PDFColorSpaceType DeviceGray;

	private final static WeakHashMap cache = new WeakHashMap();

	private static String[] strings = {
		decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
		decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
		decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
		decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
		decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
		decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")),
		decryptString(decryptChars("")), decryptString(decryptChars(""))
	};

	static {
		CalRGB = new PDFColorSpaceType(0);
		DeviceRGB = new PDFColorSpaceType(1);
		DeviceCMYK = new PDFColorSpaceType(2);
		DeviceGray = new PDFColorSpaceType(3);
		cache.put(Color.red.getColorSpace(), DeviceRGB);
		cache.put(CMYKColorSpace.getInstance(), DeviceCMYK);
		cache.put(CIEXYZColorSpace.getInstance(), DeviceGray);
	}

	final static PDFColorSpaceType RGB = DeviceRGB, DEVICE_RGB = DeviceRGB, GRAY = DeviceGray, CMYK = DeviceCMYK;

	static PDFColorSpaceType forColorSpace(ColorSpace space) {
		return forSpace(space);
	}

	PDFObject getParams() {
		return getWrapped();
	}

	static PDFColorSpaceType forSpace(ColorSpace space) {
		PDFColorSpaceType pcs;
		synchronized(cache) {
			pcs = (PDFColorSpaceType)cache.get(space);
		}
		if (pcs == null) {
			if (space instanceof SpotColorSpace) {
				pcs = new PDFColorSpaceType((SpotColorSpace)space);
			} else if (space instanceof ICC_ColorSpace) {
				pcs = new PDFColorSpaceType((ICC_ColorSpace)space);
			} else {
				int type = space.getType();
				if (type == ColorSpace.TYPE_GRAY) {
					pcs = DeviceGray;
				} else if (type == ColorSpace.TYPE_RGB) {
					pcs = DeviceRGB;
				} else if (type == ColorSpace.TYPE_CMYK) {
					pcs = DeviceCMYK;
				} else {
					throw new IllegalArgumentException(strings[1] + type + strings[0]);
				}
			}
			synchronized(cache) {
				cache.put(space, pcs);
			}
		}
		return pcs;
	}

	static PDFColorSpaceType fromObject(PDFObject obj) {
		if (obj instanceof PDFColorSpaceType) {
			return (PDFColorSpaceType)obj;
		} else if (obj instanceof PDFName) {
			if (((PDFName)obj).getName().equals(strings[9])) {
				return DeviceRGB;
			} else if (((PDFName)obj).getName().equals(strings[7])) {
				return DeviceCMYK;
			} else if (((PDFName)obj).getName().equals(strings[10])) {
				return DeviceGray;
			}
		} else if (obj instanceof PDFArray) {
			if (((PDFArray)obj).size() != 1) {
				return new PDFColorSpaceType((PDFArray)obj);
			} else if (((PDFArray)obj).name(0).equals(strings[9])) {
				return DeviceRGB;
			} else if (((PDFArray)obj).name(0).equals(strings[7])) {
				return DeviceCMYK;
			} else if (((PDFArray)obj).name(0).equals(strings[10])) {
				return DeviceGray;
			}
		}
		throw new IllegalArgumentException(strings[24]);
	}
	
	private PDFColorSpaceType(PDFArray array) {
		setWrapped(array);
		String name = array.name(0).getName();
		if (name == strings[15]) {
			components = array.stream(1).getDictionary().getNumber("").intValue();
		} else if (name == strings[2]) {
			components = 1;
		} else if (name == strings[21]) {
			components = array.array(1).size();
		} else if (name == strings[16]) {
			components = 1;
			alternate = fromObject(array.get(1));
		} else if (name == strings[5]) {
			components = 3;
		} else if (name == strings[20]) {
			components = 4;
		} else if (name == strings[11]) {
			components = 1;
		} else if (name == strings[22]) {
			components = 3;
		}
	}

	/**
	 * Create one of the standard spaces: 0 = calibrated RGB,
	 * 1 = RGB, 2 = CMYK, 3 = gray.
	 */
	private PDFColorSpaceType(int type) {
		if (type == 0) {
			PDFDictionary dict = new PDFDictionary();

			PDFArray gamma = new PDFArray(3);
			gamma.add(new PDFNumber(2.1209f));
			gamma.add(new PDFNumber(2.1209f));
			gamma.add(new PDFNumber(2.1209f));
			dict.putValue(strings[3], gamma);

			PDFArray matrix = new PDFArray(9);
			matrix.add(new PDFNumber(0.4376f));
			matrix.add(new PDFNumber(0.2150f));
			matrix.add(new PDFNumber(0.0113f));
			matrix.add(new PDFNumber(0.3884f));
			matrix.add(new PDFNumber(0.7129f));
			matrix.add(new PDFNumber(0.0807f));
			matrix.add(new PDFNumber(0.1424f));
			matrix.add(new PDFNumber(0.0721f));
			matrix.add(new PDFNumber(0.7259f));
			dict.putValue(strings[4], matrix);

			PDFArray whitepoint = new PDFArray(3);
			whitepoint.add(new PDFNumber(0.9643f));
			whitepoint.add(new PDFNumber(1));
			whitepoint.add(new PDFNumber(0.8247f));
			dict.putValue(strings[6], whitepoint);

			PDFArray array = new PDFArray(2);
			array.add(new PDFName(strings[5]));
			array.add(dict);

			components = 3;
			setWrapped(array);
			updateEncryptable();
			javaSpace = Color.red.getColorSpace();
		} else if (type == 2) {
			setWrapped(new PDFName(strings[7]));
			components = 4;
			javaSpace = CMYKColorSpace.getInstance();
		} else if (type == 1) {
			setWrapped(new PDFName(strings[9]));
			components = 3;
			javaSpace = Color.red.getColorSpace();
		} else if (type == 3) {
			setWrapped(new PDFName(strings[10]));
			components = 1;
			javaSpace = CIEXYZColorSpace.getInstance();
		} else {
			throw new IllegalArgumentException(strings[8] + type);
		}
		release();
	}

	private PDFColorSpaceType(SpotColorSpace spot) {
		PDFArray array = new PDFArray(4);
		array.add(new PDFName(strings[2]));
		array.add(new PDFName(spot.getName()));
		array.add(PDFColorSpaceType.forSpace(spot.getAlternateSpace()));
		array.add(spot.getTintFunction());
		updateEncryptable();
		setWrapped(array);
		components = 1;
		isSpot = true;
		javaSpace = spot;
		release();
	}

	private PDFColorSpaceType(ICC_ColorSpace cs) {
		ICC_Profile prof = cs.getProfile();
		PDFName name = new PDFName(strings[15]);
		PDFStream icc = new PDFStream();
		byte[] data = prof.getData();
		icc.writeBytes(data);
		icc.getDictionary().putValue("", new PDFNumber(prof.getNumComponents()));
		icc.finish();
		PDFArray array = new PDFArray(2);
		array.add(name); array.add(icc);
		setWrapped(array);
		updateEncryptable();
		components = cs.getNumComponents();
		javaSpace = cs;
		isIcc = true;
	}

	/**
	 * Attempt to replace the ICC based space with an equivalent calibrated
	 * gray or RGB space built from its profile.
	 */
	void readIccProfile() {
		try {
			float[] WHITE = new float[] { 1f, 1f, 1f };
			float[] BLACK = new float[] { 0f, 0f, 0f };
			InputStream in = ((PDFArray)getWrapped()).stream(1).openInputStream();
			ICC_Profile prof = ICC_Profile.getInstance(in);
			in.close();
			ICC_ColorSpace cs = new ICC_ColorSpace(prof);
			if (prof instanceof ICC_ProfileGray) {
				PDFDictionary dict = new PDFDictionary();
				try {
					dict.putValue(strings[3], new PDFNumber(((ICC_ProfileGray)prof).getGamma()));
				} catch (ProfileDataException e) {
					dict.putValue(strings[3], new PDFNumber(estimateGamma(((ICC_ProfileGray)prof).getTRC())));
				}
				PDFArray whitepoint = new PDFArray(3);
				float[] xyz = cs.toCIEXYZ(WHITE);
				float normalise = 1f / xyz[1];
				whitepoint.add(new PDFNumber(normalise * xyz[0]));
				whitepoint.add(new PDFNumber(normalise * xyz[1]));
				whitepoint.add(new PDFNumber(normalise * xyz[2]));
				dict.putValue(strings[6], whitepoint);
				float[] black = cs.toCIEXYZ(BLACK);
				if (black[0] != 0 || black[1] != 0 || black[2] != 0) {
					PDFArray blackarray = new PDFArray(3);
					blackarray.add(new PDFNumber(black[0]));
					blackarray.add(new PDFNumber(black[1]));
					blackarray.add(new PDFNumber(black[2]));
					dict.putValue(strings[12], blackarray);
				}
				PDFArray array = new PDFArray(2);
				array.add(new PDFName(strings[11]));
				array.add(dict);
				setWrapped(array);
				isIcc = false;
			} else if (prof instanceof ICC_ProfileRGB) {
				PDFDictionary dict = new PDFDictionary();
				PDFArray gammaarray = new PDFArray(3);
				try {
					gammaarray.add(new PDFNumber(((ICC_ProfileRGB)prof).getGamma(0)));
					gammaarray.add(new PDFNumber(((ICC_ProfileRGB)prof).getGamma(1)));
					gammaarray.add(new PDFNumber(((ICC_ProfileRGB)prof).getGamma(2)));
					dict.putValue(strings[3], gammaarray);
				} catch (ProfileDataException e) {
					gammaarray.add(new PDFNumber(estimateGamma(((ICC_ProfileRGB)prof).getTRC(0))));
					gammaarray.add(new PDFNumber(estimateGamma(((ICC_ProfileRGB)prof).getTRC(1))));
					gammaarray.add(new PDFNumber(estimateGamma(((ICC_ProfileRGB)prof).getTRC(2))));
					dict.putValue(strings[3], gammaarray);
				}
				PDFArray whitepoint = new PDFArray(3);
				float[] xyz;
				try {
					xyz = ((ICC_ProfileRGB)prof).getMediaWhitePoint();
				} catch (Throwable t) {
					xyz = cs.toCIEXYZ(WHITE);
				}
				float normalise = 1f / xyz[1];
				whitepoint.add(new PDFNumber(normalise * xyz[0]));
				whitepoint.add(new PDFNumber(normalise * xyz[1]));
				whitepoint.add(new PDFNumber(normalise * xyz[2]));
				dict.putValue(strings[6], whitepoint);
				PDFArray blackarray = new PDFArray(3);
				float[] black = cs.toCIEXYZ(BLACK);
				blackarray.add(new PDFNumber(black[0]));
				blackarray.add(new PDFNumber(black[1]));
				blackarray.add(new PDFNumber(black[2]));
				if (black[0] != 0 || black[1] != 0 || black[2] != 0) {
					dict.putValue(strings[12], blackarray);
				}
				PDFArray matrixarray = new PDFArray(9);
				float[][] matrix = ((ICC_ProfileRGB)prof).getMatrix();
				for (int xc=0;xc<3;xc++) {
					for (int yc=0;yc<3;yc++) {
						matrixarray.add(new PDFNumber(matrix[yc][xc]));
					}
				}
				dict.putValue(strings[4], matrixarray);

				PDFArray array = new PDFArray(2);
				array.add(new PDFName(strings[5]));
				array.add(dict);
				setWrapped(array);
				isIcc = false;
			}
		} catch (Throwable t) {
			PDF.logMessage(strings[13], strings[14]+t.getMessage());
		}
	}
	
	private float estimateGamma(short[] trc) {
		float gamma = 0;
		int n = 0;
		for (int i=1;i<trc.length-1;i++) {
			float v = (trc[i]<0 ? trc[i]+65536 : (int)trc[i]) / 65535f;
			float e = (float)i / (trc.length-1);
			if (e != 0 && v != 0 && e != 1 && v != 1) { // don't like taking logs of 0
				gamma += (Math.log(v) / Math.log(e));
				n++;
			}
		}
		if (n > 0) gamma/=n;
		if (gamma==0) gamma = 1;
		return gamma;
	}

	/**
	 * Create a new calibrated RGB color space from the chromaticities
	 * of the white point and the three primaries, and a gamma.
	 */
	PDFColorSpaceType(float whitex, float whitey, float redx, float redy, float greenx, float greeny, float bluex, float bluey, float gamma) {
		PDFArray array = new PDFArray(3);
		setWrapped(array);
		array.add(new PDFName(strings[5]));
		PDFDictionary dict = new PDFDictionary();
		array.add(dict);

		PDFArray whitearray = new PDFArray(3);

		// Solve for the luminance of each primary by Cramer's rule
		float det = whitey * ((greenx - bluex) * redy - (redx - bluex) * greeny + (redx - greenx) * bluey);
		float hue = redy * (((greenx - bluex) * whitey - (whitex - bluex) * greeny + (whitex - greenx) * bluey) / det);
		float rx = hue * (redx / redy);
		float rz = hue * (((1 - redx) / redy) - 1);
		float gv = -greeny * (((redx - bluex) * whitey - (whitex - bluex) * redy + (whitex - redx) * bluey) / det);
		float gx = gv * (greenx / greeny);
		float gz = gv * (((1 - greenx) / greeny) - 1);
		float rv = bluey * (((redx - greenx) * whitey - (whitex - greenx) * redy + (whitex - redx) * greeny) / det);
		float bx = rv * (bluex / bluey);
		float bz = rv * (((1 - bluex) / bluey) - 1);
		float y = hue + gv + rv;
		float x = rx + gx + bx;
		float z = rz + gz + bz;
		whitearray.add(new PDFNumber(x * (1/y)));
		whitearray.add(new PDFNumber(y * (1/y)));
		whitearray.add(new PDFNumber(z * (1/y)));
		dict.putValue(strings[6], whitearray);

		PDFArray matrix = new PDFArray(9);
		matrix.add(new PDFNumber(rx));
		matrix.add(new PDFNumber(hue));
		matrix.add(new PDFNumber(rz));
		matrix.add(new PDFNumber(gx));
		matrix.add(new PDFNumber(gv));
		matrix.add(new PDFNumber(gz));
		matrix.add(new PDFNumber(bx));
		matrix.add(new PDFNumber(rv));
		matrix.add(new PDFNumber(bz));
		dict.putValue(strings[4], matrix);

		if (gamma != 1) {
			PDFArray gammaarray = new PDFArray(3);
			gammaarray.add(new PDFNumber(gamma));
			gammaarray.add(new PDFNumber(gamma));
			gammaarray.add(new PDFNumber(gamma));
			dict.putValue(strings[3], gammaarray);
		}
		updateEncryptable();
		components = 3;
		release();
	}

	/**
	 * Create a new Indexed color space from a lookup table over a base space.
	 */
	PDFColorSpaceType(byte[] table, int offset, int entries, int nv, PDFColorSpaceType base) {
		if (entries > 256 || nv > 256 || entries < 0 || nv < 0) {
			throw new IllegalArgumentException(strings[18] + entries + "" + nv + strings[17]);
		}
		PDFArray array = new PDFArray(4);
		setWrapped(array);
		if (base != null) {
			alternate = base;
			array.add(new PDFName(strings[16]));
			array.add(base);
		} else {
			throw new NullPointerException(strings[19]);
		}
		PDFStream tablestream = new PDFStream();
		tablestream.writeRange(table, offset, entries * base.getComponents());
		while (entries < nv) {
			for (int i=0;i<base.getComponents();i++)
				tablestream.writeByte((byte)0);
			entries++;
		}
		tablestream.finish();
		array.add(new PDFNumber(entries - 1));
		array.add(tablestream);
		if (entries == 2) {
			oneDefault = true;
			zeroDefault = true;
			for (int i=0;i<base.getComponents();i++) {
				if(table[offset + i] != 0) zeroDefault = false;
				if(table[offset + i] != (byte)255) oneDefault = false;
			}
			for (int i=base.getComponents();i<base.getComponents()*2;i++) {
				if(table[offset + i] != (byte)255) zeroDefault = false;
				if(table[offset + i] != 0) oneDefault = false;
			}
		}
		updateEncryptable();
		components = 1;
		release();
	}

	/**
	 * Return true if this is a two entry indexed space whose first entry
	 * is all zero bytes and whose second entry is all 0xFF bytes.
	 */
	boolean isZeroDefault() {
		return zeroDefault;
	}

	/**
	 * Return true if this is a two entry indexed space whose first entry
	 * is all 0xFF bytes and whose second entry is all zero bytes.
	 */
	boolean isOneDefault() {
		return oneDefault;
	}
	
	/**
	 * Return true if this color space has an alternate.
	 */
	boolean hasAlternate() {
		return alternate != null;
	}

	/**
	 * Return true if this is an ICCBased Colorspace
	 */
	boolean isIccBased() {
		return isIcc;
	}

	/**
	 * Return true if this was created from a SpotColorSpace
	 */
	boolean isSpotBased() {
		return isSpot;
	}


	/**
	 * Returns the alternative color space for this space, throws an
	 * IllegalStateException if there isn't one.
	 */
	PDFColorSpaceType getAlternate() {
		if (!hasAlternate()) throw new IllegalStateException(strings[23]);
		return alternate;
	}

	/**
	 * Set the alternative color space for this space. 
	 */
	void setAlternate(PDFColorSpaceType cs) {
		if (!hasAlternate()) throw new IllegalStateException(strings[23]);
		if (cs == null || cs.hasAlternate()) {
			throw new NullPointerException(strings[25]);
		}
		alternate = cs;
		((PDFArray)getWrapped()).set(1, cs);
	}

	/**
	 * Return the number of components for pixels in an image in this colorspace
	 */
	int getComponents() {
		return components;
	}

	PDFObject duplicate() {
		if (this == CalRGB || this == DeviceGray || this == DeviceCMYK || this == DeviceRGB) return this;
		return super.duplicate();
	}
	
	/**
	 * Finalise the objects contained in the wrapped array, then this object.
	 */
	void release() {
		if (getWrapped() instanceof PDFArray) {
			for (int i=0;i<((PDFArray)getWrapped()).size();i++) {
				PDFObject item = ((PDFArray)getWrapped()).get(i);
				if (item instanceof PDFDictionary) {
					((PDFDictionary)item).freeze();
				} else if (item instanceof PDFStream) {
					((PDFStream)item).finish();
				} else if (item instanceof PDFArray) {
					((PDFArray)item).freeze();
				} else if (item instanceof ObjectWrapper) {
					((ObjectWrapper)item).release();
				}
			}
		}
		super.release();
	}
	
	private static char[] decryptChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5f;
		}
		return chars;
	}

	private static String decryptString(char[] chars) {
		for (int i=0,len=chars.length;i<len;i++) {
			int key;
			switch (i%5) {
				case 0: key = 20; break;
				case 1: key = 69; break;
				case 2: key = 11; break;
				case 3: key = 113; break;
				default: key = 95; break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
