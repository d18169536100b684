/*
 * Turns a java.awt.GradientPaint into a pattern dictionary. The dictionary holds a shading entry
 * with the paint's two points and a function dictionary that interpolates between its two colours
 * over the domain 0 to 1. fromPaint keeps one instance per paint in a synchronized weak cache.
 * equals compares the stored geometry and colours.
 */
package org.galteza.pdf2;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.color.ColorSpace;
import java.util.WeakHashMap;

final class PDFShadingPattern extends PDFDictionary {

    /**
     * Weak keys let an entry be dropped once its paint is no longer referenced elsewhere; the
     * cached value holds only the colours and coordinates, not the paint.
     */
    private static final WeakHashMap cache;

    private final Color startColor;
    private final Color endColor;
    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;

    static {
    	cache = new WeakHashMap<Object, Object>();
    }

    /**
     * Synchronized so that two threads cannot both miss the cache and insert separate instances
     * for the same paint.
     */
    static synchronized PDFShadingPattern fromPaint(GradientPaint paint) {

        PDFShadingPattern shadingPattern = (PDFShadingPattern)cache.get(paint);
        if (shadingPattern == null) {
            shadingPattern = new PDFShadingPattern(paint);
            cache.put(paint, shadingPattern);
        }
        return shadingPattern;
    }

    static PDFShadingPattern fromGradientPaint(GradientPaint paint) {
        return fromPaint(paint);
    }

    private PDFShadingPattern(GradientPaint paint) {
        super(strings[10]);
        
		// The colours and float coordinates are kept both for the dictionary below and for equals.
		startColor = paint.getColor1();
		endColor = paint.getColor2();
		startX = (float) paint.getPoint1().getX();
		startY = (float) paint.getPoint1().getY();
		endX = (float) paint.getPoint2().getX();
		endY = (float) paint.getPoint2().getY();

		// Both entries are TRUE.
		PDFArray extend = new PDFArray(2);
		extend.add(PDFBoolean.TRUE);
		extend.add(PDFBoolean.TRUE);
		PDFDictionary fn = new PDFDictionary();
		fn.putValue(strings[0], new PDFNumber(2));
		PDFArray domain = new PDFArray(2);
		domain.add(new PDFNumber(0));
		domain.add(new PDFNumber(1));
		fn.putValue(strings[8], domain);
		fn.putValue("", new PDFNumber(1));
		// The start and end colours go into the function as component arrays built by colorValue.
		fn.putValue(strings[6], colorValue(startColor));
		fn.putValue(strings[7], colorValue(endColor));

		PDFDictionary shading = new PDFDictionary();
		shading.putValue(strings[9], new PDFNumber(2));
		// The four coordinates are point 1 then point 2, narrowed from double to float.
		shading.putValue(strings[11], new PDFArray(startX, startY, endX, endY));
		shading.putValue(strings[2], extend);
		shading.putValue(strings[5], fn);
		ColorSpace cs = startColor.getColorSpace();
		// The colour space entry is taken from the start colour only.
		shading.putValue(strings[3], PDFColorSpaceType.forSpace(cs));
        putValue(strings[1], new PDFNumber(2));
        putValue(strings[4], shading);

        // Called after all entries are in place.
        updateEncryptable();

    }

    private static final PDFArray colorValue(Color color) {
        if (color.getColorSpace() == Color.red.getColorSpace()) { // sRGB color space
            return new PDFArray(color);
        } else {
            // Other colour spaces write their raw components. For example, a four-component colour
            // gives an array of four numbers.
            float[] nums = color.getColorComponents(null);
            PDFArray arr = new PDFArray(nums.length);
            for (int i=0;i<nums.length;i++) {
                arr.add(new PDFNumber(nums[i]));
            }
            return arr;
        }
    }

    public boolean equals(Object o) {
        if (o instanceof PDFShadingPattern) {
            PDFShadingPattern p = (PDFShadingPattern)o;
            // Floats are compared with ==, so points that differ only in rounding count as
            // different patterns.
            return p.startX == startX && p.startY == startY && p.endX == endX && p.endY == endY && p.startColor.equals(startColor)
                    && p.endColor.equals(endColor);
        } else {
            return false;
        }
    }

    /**
     * The twelve keys are decoded and interned at class load.
     */
    private static String[] strings = {
    		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
    		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
    };
    
    // Decoding of the string constants above
    private static char[] stringToChars(String str) {
    	char[] chars = str.toCharArray();
    	// A one-character string has its char XORed with 0x1a before charsToString runs.
    	if (chars.length == 1) {
    		chars[0] ^= 0x1a;
    	}
    	return chars;
    }
    
    private static String charsToString(char[] chars) {
		for (int i=0,length=chars.length;i<length;i++) {
			// Each char is XORed with key character i%5, and the result is interned.
			chars[i] ^= ("%/Ml\u001a".charAt(i%5));
		}
		return new String(chars).intern();
    }
}
