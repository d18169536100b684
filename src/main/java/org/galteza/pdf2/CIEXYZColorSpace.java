/*
 * Models a one-channel grey colour space for java.awt colour handling, reached through one shared
 * instance. Grey is copied to all three RGB channels, and RGB is folded back to grey by a weighted
 * sum clamped to 0..1. CIE XYZ conversions pass through linear RGB using the two 3×3 matrices.
 */
package org.galteza.pdf2;

import java.awt.color.ColorSpace;

/**
 *
 * A single-component grey ColorSpace, with conversions to and from RGB and CIE XYZ.
 *
 */
final class CIEXYZColorSpace extends ColorSpace {

	private static final float[][] FROM_XYZ = {
		{ 3.241f, -1.5374f, -0.4986f},
		{-0.9692f, 1.876f,   0.0416f},
		{ 0.0556f,-0.204f,   1.057f}
	};
	private static final float[][] TO_XYZ = {
		{0.4124f,  0.3576f, 0.1805f},
		{0.2126f,  0.7152f, 0.0722f},
		{0.0193f,  0.1192f, 0.9505f}
	};

    private static final CIEXYZColorSpace INSTANCE = new CIEXYZColorSpace();

    /**
     *  Returns the singleton instance of this class.
     */
    public static CIEXYZColorSpace getInstance() {
        return INSTANCE;
    }

    private CIEXYZColorSpace() {
        super(ColorSpace.TYPE_GRAY, 1);
    }

	@Override public float[] toRGB(float[] a) {return new float[] { a[0],a[0],a[0] };}
	/**
	 * The weights add up to 1, so white (1,1,1) gives 0.33+0.5+0.17 = 1.0. The clamp keeps any
	 * out-of-range input inside 0..1.
	 */
	@Override public float[] fromRGB(float[] a) { return new float[] { (float)Math.max(Math.min( (a[0]*0.33) + (a[1]*0.5) + (a[2]*0.17), 1),0) }; }

	public float[] fromCIEXYZ(float[] b) {
		float[] a = new float[3];
		a[0] = (FROM_XYZ[0][0]*b[0]+FROM_XYZ[0][1]*b[1]+FROM_XYZ[0][2]*b[2]);
		a[1] = (FROM_XYZ[1][0]*b[0]+FROM_XYZ[1][1]*b[1]+FROM_XYZ[1][2]*b[2]);
		a[2] = (FROM_XYZ[2][0]*b[0]+FROM_XYZ[2][1]*b[1]+FROM_XYZ[2][2]*b[2]);
		// Each RGB channel is clamped to 0..1 before the weighted fold to grey.
		for (int i=0;i<3;i++)
			a[i] = Math.min(1f, Math.max(0f, a[i]));
		return fromRGB(a);
	}

	public float[] toCIEXYZ(float[] a) {
		a = toRGB(a);
		float[] b = new float[3];
		// Grey 1 becomes RGB (1,1,1), which gives the TO_XYZ row sums: X=0.9505, Y=1.0, Z=1.089.
		b[0] = (TO_XYZ[0][0]*a[0]+TO_XYZ[0][1]*a[1]+TO_XYZ[0][2]*a[2]);
		b[1] = (TO_XYZ[1][0]*a[0]+TO_XYZ[1][1]*a[1]+TO_XYZ[1][2]*a[2]);
		b[2] = (TO_XYZ[2][0]*a[0]+TO_XYZ[2][1]*a[1]+TO_XYZ[2][2]*a[2]);
		for (int i=0;i<3;i++)
			b[i] = Math.max(0f, b[i]);
		return b;
	}
}
