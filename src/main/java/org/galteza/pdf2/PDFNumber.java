/*
 * Holds a PDF number as either an Integer or a Float and writes it in PDF syntax. Floats are
 * rounded to four decimal places and trailing zeros are trimmed. The factory methods share single
 * instances for 0 and 1. Equality and hashing follow the boxed value, so an integer and a float of
 * the same value are unequal unless both came through the factory methods.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The PDF number type.
 */
final class PDFNumber extends PDFObject {

	/**
	 * Either an Integer or a Float. The type chooses the output format in writeTo.
	 */
	private Number value;

    private static final PDFNumber ZERO = new PDFNumber(0);
    private static final PDFNumber ONE = new PDFNumber(1);
	
    static PDFNumber of(int n) {
        if (n == 0) {
            return ZERO;
        } else if (n == 1) {
            return ONE;
        }
        return new PDFNumber(n);
    }

    /**
     * 0.0f, -0.0f and 1.0f return the integer instances, so they write as "0" and "1" and equal
     * of(0) and of(1).
     */
    static PDFNumber of(float f) {
        if (f == 0) {
            return ZERO;
        } else if (f == 1) {
            return ONE;
        }
        return new PDFNumber(f);
    }
	
    PDFNumber(int n) {
        value = new Integer(n);
    }

    PDFNumber(float n) {
        value = new Float(n);
    }

    int intValue() {
        return value.intValue();
    }

    float floatValue() {
        return value.floatValue();
    }

    float getValue() { return floatValue(); }

    void writeTo(CrossReferenceTable xrt, OutputStream out, EncryptionHandler encrypt) throws IOException {
        // The leading space separates the number from the preceding token.
        out.write(' ');
        if (value instanceof Integer) writeInt(value.intValue(), out); else
        writeFloat(value.floatValue(), out);
    }
	
    static void writeInt(int i, OutputStream out) throws IOException {
        PDFObject.writeString(Integer.toString(i), out);
    }

    static void write(int i, OutputStream out) throws IOException { writeInt(i, out); }
    static void write(float f, OutputStream out) throws IOException { writeFloat(f, out); }

    /**
     * Writes the sign, then the whole part, then at most four decimal digits with trailing zeros
     * removed.
     */
    static void writeFloat(float f, OutputStream out) throws IOException {
        boolean neg = f<0;
        if (neg) {
            f = -f;
        }
        int w = (int)f;
        // For 2.5 this gives w=2 and d=5000.
        int d = Math.round(10000*(f-w));
        // Rounding can carry into the whole part. For 1.99996, d rounds to 10000, so the value
        // becomes w=2 with d=0 and is written "2".
        if (d==10000) {
            d = 0;
            w++;
        }
        // Magnitudes below 0.00005 are written as "0" with no sign.
        if (w==0 && d==0) {
            out.write('0');
            return;
        }
        int wn=0, dn=0;
        for (int t=w;t>0;t/=10) {
            wn++;
        }
        if (d!=0) {
            // dn counts the decimal point plus the significant decimal digits
            if (d%10!=0) dn = 5;
            else if ((d/=10)%10!=0) dn = 4;
            else if ((d/=10)%10!=0) dn = 3;
            else if ((d/=10)%10!=0) dn = 2;
			
            // For 0.25, d is reduced to 25 with dn=3. wn becomes 1 to make room for the leading
            // zero, giving "0.25".
            if (wn==0) wn++;
        }
        // The size is the optional sign plus the whole digits plus the decimal point and the
        // decimal digits.
        byte[] ord = new byte[(neg?1:0)+wn+dn];
        int j = 0;
        if (neg) {
            ord[j++] = (byte)'-';
        }
        if (w==0 && dn!=0) {
            ord[j++] = (byte)'0';
        } else {
            j = j+wn;
            int k = j;
            // The digits are filled right to left, ending just before index j.
            while (w>0) {
                ord[--k] = (byte)(w%10 + ((byte)'0'));
                w/=10;
            }
        }
        if (dn>0) {
            ord[j++] = (byte)'.';
            // The remaining dn-1 digits of d are filled right to left after the point.
            for (int k=j+dn-2;k>=j;k--) {
                ord[k] = (byte)(d%10 + ((byte)'0'));
                d/=10;
            }
        }

        out.write(ord,0,ord.length);
    }

    /**
     * Uses the boxed value's hash so that it stays consistent with equals.
     */
    public int hashCode() {
        return value.hashCode();
    }

    public boolean equals(Object o) {
        return (o instanceof PDFNumber) && value.equals(((PDFNumber)o).value);
    }
    
    public String toString() {
        return value.toString();
    }
}
