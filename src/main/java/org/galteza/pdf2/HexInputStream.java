/*
 * Decodes hexadecimal text from the wrapped stream into bytes, two digits per byte. It skips
 * spaces, tabs, CR and LF, and treats '>' as the end of data. The single-byte read does all the
 * decoding and the array read is built on it, so both share the end-of-data flag.
 */
package org.galteza.pdf2;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Standard Hex input stream
 */
class HexInputStream extends FilterInputStream {
	
	HexInputStream(InputStream in) {
		super(in);
	}
	
    /**
     * Loops over the single-byte read. It returns how many bytes were stored before the data ran
     * out, or -1 if none were.
     */
    public int read(byte[] buf, int start, int len) throws IOException {
    	int i = start;
    	while (i < start + len) {
    		int c = read();
			if (c < 0) {
				return i == start ? -1 : i - start;
			}
			buf[i++] = (byte)c;
    	}
    	return len;
    }	
	
	/**
	 * Set once '>' is seen, so every later read returns -1 without touching the wrapped stream.
	 */
	private boolean eod;

	public int read() throws IOException {
		// Starting both at a space makes each whitespace-skipping loop read at least once.
		int c1 = 32, c2 = 32;
		if (eod) {
			return -1;
		}
		while(c1 == '\n' || c1 == ' ' || c1 == '\t' || c1 == '\r') {
			c1 = in.read();
		}
		if (c1 == '>') {
			eod = true;
			return -1;
		}
		while(c2 == '\n' || c2 == ' ' || c2 == '\t' || c2 == '\r') {
			c2 = in.read();
		}
		if (c2 == '>') {
			// an odd final digit is followed by an implied 0
			eod = true;
			// So "A>" yields 0xA0, and the following call returns -1.
			c2 = '0';
		}
		if (c1<0 && c2<0) {
			return -1;
		}
		// A lone digit followed by the end of the wrapped stream, with no '>', is treated as an
		// error.
		if (c2<0) {
			throw new IOException(strings[1]);
		}
		String s = new StringBuffer().append((char)c1).append((char)c2).toString();
		try {
			// A pair that is not valid hex, such as "G1", fails to parse and is reported as an
			// IOException naming the pair.
			return Integer.parseInt(s, 16);
		} catch(Exception e) {
			throw new IOException(strings[0]+s+"");
		}
	}

	// ----- Below here is just the stuff to hide strings.

    private static String[] strings;
    static {
        // Message table: index 0 prefixes a bad digit pair and index 1 reports a truncated pair.
        strings = new String[] {
            decodeString(xorChars("")),
            decodeString(xorChars(""))
        };
    }

    private static char[] xorChars(String in) {
        char[] ret = in.toCharArray();
        if (ret.length==1) ret[0] ^= 117;
        return ret;
    }

    private static String decodeString(char[] ret) {
        for (int pos=0,len=ret.length;pos<len;pos++) {
            ret[pos] ^= new int[] {14,49,87,3,117}[pos%5];
        }
        return new String(ret).intern();
    }
}
