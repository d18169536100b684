/*
 * Builds a PDF pattern paint whose tile is a PDFCanvas set up by prepareCanvas, either from a
 * caller-supplied tile canvas or from a named pattern. A named pattern is a ResourceBundle giving
 * a tile width, a tile height and raw drawing content. Names starting with a particular prefix
 * instead produce a generated diagonal stripe at a given angle, held in the inner PatternBundle.
 * The content is drawn over a background-filled rectangle on a canvas scaled to the requested
 * bounds. AWT painting is not supported, and getShaded rebuilds a named pattern with shaded
 * colours from its stored name, colours and bounds.
 */
package org.galteza.pdf2;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.galteza.util.ShadablePaint;
import org.galteza.util.ShadablePaintFactory;

public final class PDFPattern implements Paint, ShadablePaint { 
	private PDFCanvas canvas;
    /**
     * Set only by the named-pattern constructor; while it stays null, getShaded returns this
     * pattern unchanged.
     */
    private String source;
    private Color foreground;
    private Color background;
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
        
	/**
	 * Create a new PDFPattern based on a tiling Canvas.
	 * @param tile the canvas to use. The coordinates of this Canvas will
	 *             be between <code>0</code> and <code>canvas.getWidth()</code>
	 */
	public PDFPattern(PDFCanvas tile, float minX, float minY, float maxX, float maxY) {
		float width = maxX - minX;
		float height = maxY - minY;
		// A tile that already matches the requested size is reused as is, and prepareCanvas
		// changes its dictionary. Otherwise the tile is drawn into a fresh canvas of the requested
		// size.
		if (width == tile.getWidth() && height == tile.getHeight()) {
			canvas = prepareCanvas(tile, minX, minY);
		} else {
			canvas = prepareCanvas(new PDFCanvas(width, height), minX, minY);
			canvas.drawCanvas(tile, 0f, 0f, width, height);
        }
	}

	/**
	 * Create a new PDFPattern from one of the predefined patterns.
	 */
	public PDFPattern(String pattern, float minX, float minY, float maxX, float maxY, Color foreground, Color background) throws MissingResourceException {
		// Swapping here makes width and height non-negative whichever corner order the caller
		// gives.
		if (minX > maxX) { float f = minX; minX = maxX; maxX = f; }
		if (minY > maxY) { float f = minY; minY = maxY; maxY = f; }
		float width = maxX - minX;
		float height = maxY - minY;

		ResourceBundle bundle;
		if (pattern.startsWith(strings[15])) {
			// Everything after the sixth character is parsed as an angle in degrees. Adding 720 (a
			// multiple of 180) brings negative angles above -720 into range, e.g. -30 gives 690 %
			// 180 = 150.
			int pos = Integer.parseInt(pattern.substring(6));
			pos = (pos + (15*48)) % 180;
			
			/*
             * Draws the pattern diagonally
             */
			float max = width + height;
			float sign=1;
			float[] x = new float[4];
			float[] y = new float[4];
			// Angles above 90 are mirrored and the y direction is flipped, so 150 is drawn as 30
			// with sign -1.
			if (pos > 90) { 
				pos = 180 - pos;
				sign = -sign;
			}
			if (pos > 85) pos = 90; // Cheat with those that are too steep
			if (pos < 5) pos = 0; 
			float angleSin = (float)Math.sin((pos) * Math.PI / 180);
			float angleCos = (float)Math.cos((pos) * Math.PI / 180);
			float yoff=max;
			// For slanted angles the repeat length grows. For example, a 10 by 10 area at 45
			// degrees gives max = 20 / cos 45 ≈ 28.28 and yoff = 28.28 / tan 45 = 28.28.
			if (pos!=90 && pos!=0) {
				max = max / angleCos;
				yoff = (float)(max / Math.tan(pos*Math.PI/180));
			}
			
			float draw = max + yoff;
			float xpad=0;
			float ypad = (sign<0) ? yoff : 0;
			// The four corners of a long band of thickness width, centred on a line through the
			// origin along the angle and reaching draw units each way. Each corner is offset by
			// half the thickness at right angles to that line.
			x[0] = xpad + (angleSin*draw) + ((angleCos*width)/2); y[0] = ypad + (sign*angleCos*draw) - ((sign*angleSin*width)/2);
			x[1] = xpad + (angleSin*draw) - ((angleCos*width)/2); y[1] = ypad + (sign*angleCos*draw) + ((sign*angleSin*width)/2);
			x[2] = xpad - (angleSin*draw) - ((angleCos*width)/2); y[2] = ypad - (sign*angleCos*draw) + ((sign*angleSin*width)/2);
			x[3] = xpad - (angleSin*draw) + ((angleCos*width)/2); y[3] = ypad - (sign*angleCos*draw) - ((sign*angleSin*width)/2);
			
			String line = "";
		
			// Three copies of the band are made, shifted by -1, 0 and +1 repeat lengths:
			// vertically by yoff for steep angles, otherwise horizontally by max. This lets the
			// stripe carry on across the tile edges.
			for (int k=-1; k<2; k++) {
				for (int i=0; i<4; i++) {
					float xxx, yyy;
					if (pos>45 && pos < 135) { xxx = x[i]; yyy = y[i] + (yoff * k); }
					else { xxx = x[i] + (max*k); yyy = y[i]; }
					// The first corner of each band takes a different separator token from the
					// strings table than the other three.
					line +=xxx+" "+yyy + ((i==0) ? strings[16] : strings[14]);
				}
				line += strings[12];
			} 
			// The generated tile is max by yoff, so the scale applied below is 1.
			width = max;
			height = yoff;
			bundle = new PatternBundle(this, new String[][] {
				{ strings[17], max+"" }, { strings[11], yoff+"" }, { strings[18], line }
			});
		} else try {
			// Looked up first by the name as given, then with a fixed package prefix added.
			bundle = ResourceBundle.getBundle(pattern);
		} catch (MissingResourceException e) {
			try {
				bundle = ResourceBundle.getBundle(strings[13] + pattern);
            } catch (MissingResourceException e2) {
				if (pattern.indexOf("") > 0)
					throw e;
				throw e2;
            }
        }
		
		canvas = prepareCanvas(new PDFCanvas(width, height), minX, minY);
		// Read under the same keys the generated PatternBundle uses, so both kinds of pattern give
		// a tile width, a tile height and drawing content.
		float tw = Float.parseFloat(bundle.getString(strings[17]));
		float th = Float.parseFloat(bundle.getString(strings[11]));
		// Maps tile units onto the requested area, e.g. a 10-unit tile filling 40 units scales by
		// 4.
		canvas.scale(width/tw, height/th);
		PDFStyle style = new PDFStyle();
        style.setFillColor(background);
        canvas.setStyle(style);
		// The background fill covers the whole tile first. The foreground style is set afterwards,
		// so the raw bundle content that follows comes after it.
		canvas.drawRectangle(0,0,tw,th);
        style.setFillColor(foreground);
        canvas.setStyle(style);
		canvas.flush();
		canvas.appendRaw(bundle.getString(strings[18]));
		canvas.appendRaw("\n"); // Make sure last line is terminated
        this.source = pattern;
        this.foreground = foreground;
        this.background = background;
        this.maxX = maxX;
        this.maxY = maxY;
        this.minX = minX;
        this.minY = minY;
	}

	/**
	 * Changes the given canvas's dictionary and returns that same canvas. The bounding array is
	 * always 0, 0, width, height. A translation matrix [1 0 0 1 minX minY] is added only when the
	 * origin is not at zero.
	 */
	private PDFCanvas prepareCanvas(PDFCanvas canvas, float minX, float minY) {
		float width = canvas.getWidth();
		float height = canvas.getHeight();
		canvas.getDictionary().put(strings[6], new PDFName(strings[5]));
		canvas.getDictionary().remove(strings[2]);
		canvas.getDictionary().put(strings[8], new PDFNumber(1));
		canvas.getDictionary().put(strings[3], new PDFNumber(1));
		canvas.getDictionary().put(strings[1], new PDFNumber(1));
		canvas.getDictionary().put(strings[9], new PDFArray(0f, 0f, width, height));
		canvas.getDictionary().put(strings[7], new PDFNumber(width));
		canvas.getDictionary().put(strings[0], new PDFNumber(height));
		if (minX != 0 || minY != 0) {
			canvas.getDictionary().put(strings[4], new PDFArray(1f, 0f, 0f, 1f, minX, minY));
        }
		return canvas;
    }
    
	PDFCanvas getCanvas() {
		return canvas;
	}

    /**
	 * The standard method from the Paint interface, defined here for convenience as you
	 * won't want to draw these patterns in AWT anyway
	 */
    public int getTransparency() {
        return java.awt.Transparency.OPAQUE;
    }

    /**
	 * The standard method from the Paint interface, defined here for convenience as you
	 * won't want to draw these patterns in AWT anyway
	 *
	 * @throws UnsupportedOperationException always, as this is not supported
     */
    public PaintContext createContext(ColorModel cm,Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
        throw new UnsupportedOperationException(strings[10]);
    }

    /**
     * Shades both stored colours through ShadablePaintFactory and builds a new pattern from the
     * same name and bounds. A tile-canvas pattern has no name, so it returns itself.
     */
    public Paint getShaded(float shade, float saturation, float brightness) {
        if (source != null) {
            Color back = (Color)ShadablePaintFactory.getInstance(background).getShaded(shade, saturation, brightness);
            Color fore = (Color)ShadablePaintFactory.getInstance(foreground).getShaded(shade, saturation, brightness);
            return new PDFPattern(source, minX, minY, maxX, maxY, fore, back);
        } else {
            return this;
        }
    }

    /**
     * Returns a copy of this pattern with its colours shaded, the same
     * as {@link #getShaded}.
     */
    public PDFPattern brightnessClone(float hue, float sat, float bri) {
        // The cast holds because both branches of getShaded return a PDFPattern.
        return (PDFPattern)getShaded(hue, sat, bri);
    }
    
    private static char[] toChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 117;
        }
        return chars;
    }

    private static String decode(char[] b) {
        for (int i=0,size=b.length;i<size;i++) {
            // Each character is XORed with a key that repeats every five positions, and the result
            // is interned.
            b[i] ^= (i%5==0?63:i%5==1?6:i%5==2?70:i%5==3?28:117);
        }
        return new String(b).intern();
    }

    private static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * Serves a fixed table of key-value pairs as a ResourceBundle, so generated stripes go through
     * the same lookups as named bundles.
     */
    private static class PatternBundle extends ListResourceBundle {

        private Object[][] contents;
        private final PDFPattern owner;
        
        public PatternBundle(PDFPattern owner, String[][] args) {
            this.owner = owner;
            this.contents = args;
        }
        
        public Object[][] getContents() {
            return contents;
        }

    }
}
