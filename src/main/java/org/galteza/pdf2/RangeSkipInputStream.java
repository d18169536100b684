package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream which returns only the given ranges (offset and
 * length pairs) of an underlying InputStream, skipping the bytes
 * outside them
 */
class RangeSkipInputStream extends InputStream {
	private InputStream in;
	private int[] ranges;
	private int pos, ind;

	RangeSkipInputStream(InputStream in, int[] ranges) {
		// Ranges must be increasing in order
		this.in = in;
		this.ranges = ranges;
		this.pos = 0; 
		this.ind = 0; 
	}

	public int read() throws IOException {
		if (ind == ranges.length) return -1;
		while (ranges[ind+1]==0 || (ranges[ind]+ranges[ind+1])==pos) {
			ind+=2;
			if (ind == ranges.length) return -1;
			int next = ranges[ind]+ranges[ind+1];
		}
		int next = ranges[ind];
		while (pos<next) {
			in.read();
			pos++;
		}
		pos++;
		return in.read();
	}
}
