/*
 * Undoes PNG row predictors one byte at a time. The source is read as rows of rowBytes data bytes,
 * each preceded by a tag byte that picks the filter for that row. Two row buffers are swapped at
 * the start of each row, so one holds the last decoded row and the other receives the row being
 * decoded. Each output byte is the source byte plus a prediction taken from those buffers, modulo
 * 256.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class to decode PNG-style predictors applied to stream data.
 */
class PredictorInputStream extends InputStream {

	private int predictor;
	private byte currentRow[];
        private byte previousRow[];
        private byte lastPixel[];
        private int bytesPerPixel;
        private int bufferSize;
        /**
         * The index of the byte within the current row. Starting it at bufferSize-1 makes the
         * first read treat its byte as a row tag.
         */
        private int pos;
	private InputStream source;

        // rowBytes is the number of bytes in a row, colors the number of bytes per pixel (at least 1)
        public PredictorInputStream(InputStream in, int predictorVal, int rowBytes, int colors) {
		source = in;
                bufferSize = rowBytes;
                bytesPerPixel = colors;
                currentRow = new byte[bufferSize];
                previousRow = new byte[bufferSize];
                lastPixel = new byte[bytesPerPixel];
                pos = bufferSize-1;
	}
	
	public int read() throws IOException {
		int nextByte = source.read();
                pos++;
                // A row tag is taken only while data remains. At end of input, -1 is returned with
                // no swap.
                if (pos == bufferSize && nextByte >= 0) {
                        // Each row starts with a byte naming its predictor
                        predictor = nextByte;
                        // After the swap, currentRow holds the last decoded row (the bytes above)
                        // and previousRow is overwritten with the new row (the bytes to the left).
                        // Both start zeroed, so the first row sees zeros above.
                        byte t[] = currentRow;
                        currentRow = previousRow;
                        previousRow = t;
                        pos = 0;
			nextByte = source.read();
                }
                if (nextByte >= 0) {
		        switch(predictor) {
                                case 0: break;
                                // Tag 1 adds the left byte, tag 2 adds the byte above, and tag 3
                                // adds the floor of their mean. The first bytesPerPixel bytes of a
                                // row use 0 as the left byte.
                                case 1: nextByte += pos < bytesPerPixel?0:previousRow[pos-bytesPerPixel]; break;
                                case 2: nextByte += currentRow[pos]; break;
                                case 3: nextByte += (((pos < bytesPerPixel ? 0 : previousRow[pos-bytesPerPixel]&0xff)+(currentRow[pos]&0xff))>>1); break;
                                // Paeth: a is the left byte, b the byte above and c the byte
                                // above-left. For example, a=10, b=20, c=15 gives p=15 with
                                // distances 5, 5 and 0, so c is added.
                                case 4: int a = pos < bytesPerPixel ? 0 : previousRow[pos-bytesPerPixel]&0xff;
                                        int b = currentRow[pos]&0xff;
                                        int c = pos < bytesPerPixel ? 0 : currentRow[pos-bytesPerPixel]&0xff;
                                        int p = a+b-c;
                                        int pa = p-a; if (pa < 0) pa = -pa;
                                        int pb = p-b; if (pb < 0) pb = -pb;
                                        int pc = p-c; if (pc < 0) pc = -pc;
                                        if (pa <= pb && pa <= pc)
                                                nextByte += a;
                                        else if (pb <= pc)
                                                nextByte += b;
                                        else
                                                nextByte += c;
                                        break;
                                // Tags above 4 fail, with the tag appended to the message.
                                default: throw new IOException(strings+predictor);
                        }
                        // Masking wraps the sum into 0..255 before it is stored for later
                        // predictions.
                        nextByte &= 0xff;
			previousRow[pos] = (byte)nextByte;
		}
		return nextByte;
	}

	public void close() throws IOException {
		source.close();
	}

    private static char[] encodeChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length==1)
            charArray[0] ^= 0x58;
        return charArray;
    }

    private static String decodeString(char[] charArray) {
        for (int i=0, len=charArray.length; i<len; i++) {
            switch(i%5) {
                case 0: charArray[i] ^= 0x58; break;
                case 1: charArray[i] ^= 0x59; break;
                case 2: charArray[i] ^= 0x7F; break;
                case 3: charArray[i] ^= 0x2F; break;
                case 4: charArray[i] ^= 0x58; break;
            }
        }
        return (new String(charArray)).intern();
    }

    private static String strings = decodeString(encodeChars(""));
}
