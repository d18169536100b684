package org.galteza.util;

import java.awt.Color;
import java.awt.Paint;

/**
 * Makes plain Colors shadable, the way {@link ShadablePaint} describes.
 */
public final class ShadablePaintFactory {

    private ShadablePaintFactory() {
    }

    /**
     * Return a ShadablePaint for the given Color, whose <code>getShaded</code>
     * returns a Color with the same alpha. A null Color stays null when shaded.
     */
    public static ShadablePaint getInstance(final Color color) {
        return new ShadablePaint() {
            public Paint getShaded(float shade, float saturation, float brightness) {
                if (color == null)
                    return null;
                float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
                // Factors above 1 could push saturation or brightness past 1, so both are held
                // within 0..1.
                float s = Math.min(1, Math.max(0, hsb[1]*saturation));
                float b = Math.min(1, Math.max(0, hsb[2]*brightness));
                // Any hue is taken modulo 1, so shifting past either end of the wheel wraps round.
                int rgb = Color.HSBtoRGB(hsb[0]+shade, s, b);
                // HSBtoRGB always gives full alpha, so it is replaced with the original alpha.
                return new Color((rgb & 0xffffff) | (color.getAlpha()<<24), true);
            }
        };
    }
}
