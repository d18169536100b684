/*
 * Splits a run of text into lines no wider than a given width, breaking only where
 * MetaString.canBreakBetween allows. The constructor measures every character once into charWidths
 * and charSpacing, indexed from 0 relative to offset. Each nextLine call then advances lineStart
 * past the previous line and picks the next line's length. remainingWidth starts at the whole
 * run's width and drops by each line's width.
 */
package org.galteza.pdf2;

import java.util.Locale;

import org.galteza.util.MetaString;

final class LineBreakFitter {
	char[] text;
	char[] originalText;
	int lineStart;
	int lineLength;
	int offset;
	int length;
	float remainingWidth;
	PDFStyle style;
	Locale locale;
	float[] charWidths;
	float[] charSpacing;

	/**
	 * These cache the start, length and width of the last measured span, so growing a line one
	 * break at a time only measures the new characters.
	 */
	private int cachedStart;
	private int cachedOffset;
	private float cachedWidth;

	LineBreakFitter(char[] text, int offset, int length, PDFStyle style, Locale locale) {
		this.offset = offset;
		this.length = length;
		this.text = this.originalText = text;
		this.lineStart = this.lineLength = 0;
		this.style = style;
		this.locale = locale;
		charWidths = new float[length];
		charSpacing = new float[length];
		style.measureChars(text, this.offset, length, charWidths, charSpacing);
		remainingWidth = measureWidth(text, 0, length);
	}

	char[] getText() {
		return originalText;
	}

	int getLineEnd() {
		return lineStart + offset;
	}

	int getLineLength() {
		return lineLength;
	}

	/**
	 * Width is the sum of the character widths plus the spacing between them, with none after the
	 * last one. For example, after measuring start 3 with length 4 to get W, a call for start 3
	 * with length 6 reuses W. It adds spacing[6], then width[7] + spacing[7], then width[8].
	 */
	float measureWidth(char[] ca, int offset, int length) {
		float width = 0;
		if (cachedOffset == offset && cachedStart > 0 && cachedStart < length) {
			offset += cachedStart;
			length -= cachedStart;
			cachedStart += length;
			width = cachedWidth + charSpacing[offset-1];
		} else {
			cachedOffset = offset;
			cachedStart = length;
		}
		for (int i=offset,l=length+offset-1;i<l;i++) {
			width += charWidths[i] + charSpacing[i];
		}
		width += charWidths[offset+length-1];
		cachedWidth = width;
		return width;
	}

	/**
	 * Grows the line greedily, one break segment at a time, and stops before the first segment
	 * that would exceed maxwidth. The first segment is always kept, even when it is too wide.
	 * Returns false once the text is used up.
	 */
	boolean nextLine(float maxwidth) {
		lineStart += lineLength;
		if (lineStart == length)
			return false;
		lineLength = 0;
		lineLength += getNextBreakDistance(lineStart+lineLength);
		float width = measureWidth(text, lineStart, lineLength);
		float prevwidth = width;
		int prevbreak = 0;
		// candidate length being tested; lineLength is the longest that fits so far
		int candidateLength = lineLength;
		while (width <= maxwidth && lineStart + candidateLength + prevbreak < length) {
			prevwidth = width;
			lineLength = candidateLength + prevbreak;
			candidateLength += prevbreak;
			prevbreak = getNextBreakDistance(lineStart+candidateLength);
			width = measureWidth(text, lineStart, candidateLength + prevbreak);
		}
		// Reached when the loop ended at the end of the text rather than on overflow, so the last
		// segment still fits.
		if (width <= maxwidth) {
			lineLength = candidateLength + prevbreak;
			prevwidth = width;
		}
		width = prevwidth;
		remainingWidth -= width;
		return true;
	}

	// Return the distance from the given position to the next place a line break may be added
	private int getNextBreakDistance(int length) {
		// Returns how far pos is from the first allowed break after it, which is at least 1. If no
		// break is allowed, it returns the distance to the end of the run.
		char c = text[offset+length];
		int r;
		for (r=length+1;r<this.length;r++) {
			char c2 = text[offset+r];
			if (MetaString.canBreakBetween(c, c2))
				break;
			c = c2;
		}
		return r - length;
	}
}
