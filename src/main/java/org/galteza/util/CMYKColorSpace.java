/*
 * An uncalibrated four-component CMYK ColorSpace that converts through device RGB. toRGB and
 * fromRGB use plain subtractive formulas, and the CIEXYZ methods chain them with fixed 3x3
 * matrices. One shared instance backs getColor and the BLACK and WHITE constants.
 */
package org.galteza.util;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * A simple uncalibrated CMYK color space.
 */
public class CMYKColorSpace extends ColorSpace {
    private static final float[][] XYZ_TO_RGB = { { 3.241f, -1.5374f, -0.4986f }, { -0.9692f, 1.876f, 0.0416f },
            { 0.0556f, -0.204f, 1.057f } };
    private static final float[][] RGB_TO_XYZ = { { 0.4124f, 0.3576f, 0.1805f }, { 0.2126f, 0.7152f, 0.0722f },
            { 0.0193f, 0.1192f, 0.9505f } };
    /**
     * Must stay declared before BLACK and WHITE, which getColor builds from it during class
     * initialisation.
     */
    static final CMYKColorSpace INSTANCE = new CMYKColorSpace();
    public static final Color BLACK = getColor(0, 0, 0, 1);
    public static final Color WHITE = getColor(0, 0, 0, 0);

    public static CMYKColorSpace getInstance() {
        return INSTANCE;
    }

    /**
     * Return an opaque Color in this space with the given cyan, magenta, yellow and black
     */
    public static Color getColor(float c, float m, float y, float k) {
        return new Color(INSTANCE, new float[] { c, m, y, k }, 1f);
    }

    private CMYKColorSpace() {
        super(ColorSpace.TYPE_CMYK, 4);
    }

    public float[] toRGB(float[] cmyk) {
        float[] rgb = new float[3];
        // Black is folded into each channel: c 0.5 and k 0.5 give 0.5*0.5+0.5 = 0.75, so red is
        // 0.25.
        rgb[0] = 1.0f - Math.min(1.0f, cmyk[0] * (1.0f - cmyk[3]) + cmyk[3]);
        rgb[1] = 1.0f - Math.min(1.0f, cmyk[1] * (1.0f - cmyk[3]) + cmyk[3]);
        rgb[2] = 1.0f - Math.min(1.0f, cmyk[2] * (1.0f - cmyk[3]) + cmyk[3]);
        return rgb;
    }

    public float[] fromRGB(float[] rgb) {
        float[] cmyk = new float[4];
        // Black is 1 minus the brightest channel; RGB (0.5, 0.25, 0) gives k 0.5, c 0, m 0.5 and y
        // 1.
        cmyk[3] = 1.0f - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        // For pure black C, M and Y stay 0, which also avoids dividing by zero.
        if (cmyk[3] != 1.0f) {
            cmyk[0] = (1.0f - rgb[0] - cmyk[3]) / (1.0f - cmyk[3]);
            cmyk[1] = (1.0f - rgb[1] - cmyk[3]) / (1.0f - cmyk[3]);
            cmyk[2] = (1.0f - rgb[2] - cmyk[3]) / (1.0f - cmyk[3]);
        }
        return cmyk;
    }

    public float[] fromCIEXYZ(float[] xyz) {
        float[] rgb = new float[3];
        rgb[0] = xyz[0] * XYZ_TO_RGB[0][0] + xyz[1] * XYZ_TO_RGB[0][1] + xyz[2] * XYZ_TO_RGB[0][2];
        rgb[1] = xyz[0] * XYZ_TO_RGB[1][0] + xyz[1] * XYZ_TO_RGB[1][1] + xyz[2] * XYZ_TO_RGB[1][2];
        rgb[2] = xyz[0] * XYZ_TO_RGB[2][0] + xyz[1] * XYZ_TO_RGB[2][1] + xyz[2] * XYZ_TO_RGB[2][2];
        // The matrix can yield values outside 0..1, so they are clamped before fromRGB.
        for (int i=0;i<3;i++) {
            rgb[i] = Math.min(1.0f, Math.max(0.0f, rgb[i]));
        }
        return fromRGB(rgb);
    }

    public float[] toCIEXYZ(float[] cmyk) {
        float[] rgb = toRGB(cmyk);
        float[] xyz = new float[3];
        xyz[0] = rgb[0] * RGB_TO_XYZ[0][0] + rgb[1] * RGB_TO_XYZ[0][1] + rgb[2] * RGB_TO_XYZ[0][2];
        xyz[1] = rgb[0] * RGB_TO_XYZ[1][0] + rgb[1] * RGB_TO_XYZ[1][1] + rgb[2] * RGB_TO_XYZ[1][2];
        xyz[2] = rgb[0] * RGB_TO_XYZ[2][0] + rgb[1] * RGB_TO_XYZ[2][1] + rgb[2] * RGB_TO_XYZ[2][2];
        // XYZ is clamped only below, at 0.
        for (int i=0;i<3;i++) {
            xyz[i] = Math.max(0.0f, xyz[i]);
        }
        return xyz;
    }
}
