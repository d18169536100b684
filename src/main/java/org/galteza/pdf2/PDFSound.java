package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A PDF Sound object.
 * A PDFSound object encapsulates
 * data about a sound to be played, including the raw sound data.
 */
public final class PDFSound extends PDFStream {

	private String soundType;
	private static String[] strings = {
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars(""))
	};
	
	PDFSound() {
		// marks the type as not yet detected
		soundType = strings[4];
	}

	void setStream(PDFStream old) {
		takeFrom(old);
	}

	private static String decodeChunkType(byte[] b, int off, int len) {
		return bytesToString(b, off, len);
	}
	
	/**
	 * Return the sampling rate specified in the sound data.
	 */
	public int getRate() {
		return (getDictionary().getNumber("")).intValue();
	}

	/**
	 * Return the type of the raw sound data, or null if it isn't recognised.
	 */
	public String getType() {
		if(soundType == strings[4]) {
			byte[] hdr = new byte[20];
			soundType = null;
			try {
				getStream().read(hdr);
				if(hdr[0] == 'R' && hdr[1] == 'I' && hdr[2] == 'F' && hdr[3] == 'F' && hdr[8] == 'W' && hdr[9] == 'A' && hdr[10] == 'V' && hdr[11] == 'E')
					soundType = strings[1];
				else if(hdr[0] == '.' && hdr[1] == 's' && hdr[2] == 'n' && hdr[3] == 'd')
					soundType = strings[2];
				else if(hdr[0] == 'F' && hdr[1] == 'O' && hdr[2] == 'R' && hdr[3] == 'M' && hdr[8] == 'A' && hdr[9] == 'I' && hdr[10] == 'F' && (hdr[11] == 'F' || hdr[11] == 'C'))
					soundType = (hdr[11] == 'F') ? strings[3] : strings[0];
				else
					soundType = null;
			}
			catch(IOException e) { }
		}
		return soundType;
	}

	/**
	 * Return the raw sound data, in one of the known formats.
	 * @see #getType
	 */
	public InputStream getStream() {
		return openInputStream();
	}


	public PDFSound(InputStream stream) throws IOException {
		writeFrom(stream);
		flush();
		InputStream in = openInputStream();
		getDictionary().putValue(strings[8], new PDFName(strings[9]));
		getDictionary().putValue("", new PDFNumber(readLength(in)));
		in.close();
	}

	private int readLength(InputStream in) throws IOException {
		byte[] buf = new byte[12];
		in.read(buf);
		int length;
		if(buf[0] == 'R' && buf[1] == 'I' && buf[2] == 'F' && buf[3] == 'F' && buf[8] == 'W' && buf[9] == 'A' && buf[10] == 'V' && buf[11] == 'E') {
			soundType = strings[1];
			in.skip(12);
			in.read(buf);
			length = ((buf[3] & 0xFF) << 24) + ((buf[2] & 0xFF) << 16) + ((buf[1] & 0xFF) << 8) + (buf[0] & 0xFF);
		}
		else if(buf[0] == '.' && buf[1] == 's' && buf[2] == 'n' && buf[3] == 'd') {
			in.skip(4);
			in.read(buf);
			length = ((buf[0] & 0xFF) << 24) + ((buf[1] & 0xFF) << 16) + ((buf[2] & 0xFF) << 8) + (buf[3] & 0xFF);
			soundType = strings[2];
		}
		else if(buf[0] == 'F' && buf[1] == 'O' && buf[2] == 'R' && buf[3] == 'M' && buf[8] == 'A' && buf[9] == 'I' && buf[10] == 'F' && (buf[11] == 'F' || buf[11] == 'C')) {
			soundType = (buf[11] == 'F') ? strings[3] : strings[0];
			byte[] buf2 = new byte[8];
			String chunkType;
			int chunkSize = 0;
			do {
				in.skip(chunkSize);
				if(in.read(buf2) != 8)
					throw new IOException(strings[10]+soundType+strings[13]);
				chunkType = decodeChunkType(buf2, 0, 4);
				chunkSize = ((buf2[4] & 0xFF) << 24) + ((buf2[5] & 0xFF) << 16) + ((buf2[6] & 0xFF) << 8) + (buf2[7] & 0xFF);
				if(chunkSize < 0)
					throw new IOException(strings[10]+soundType+strings[13]);
			} while(!chunkType.equals(strings[11]));
			in.skip(8);
			byte[] ieee = new byte[10];
			if(in.read(ieee) != 10)
				throw new IOException(strings[10]+soundType+strings[13]);

			length = (int)parseExtendedFloat(ieee);
		}
		else {
			throw new IOException(strings[12]);
		}
		return length;
	}

	// Converts an 80-bit IEEE extended value to a double
	private static final double parseExtendedFloat(byte[] b) {
		long mantissa = 0L;
		long sign = b[0] >> 7;
		long exponent = ((long)(b[0] & 0xFF) << 8) + (b[1] & 0xFF) - 16383 + 1023;
		for(int i = 2 ; i <= 9 ; i++)
			mantissa = (mantissa << 8) + (b[i] & 0xFF);
		// the explicit integer bit of the extended mantissa has no place in a double
		return Double.longBitsToDouble(sign << 63 | exponent << 52 | ((mantissa >>> 11) & 0xFFFFFFFFFFFFFL));
	}

	
	/**
	 * Set the XML metadata content for the sound.
	 */
	public void setMetaData(String meta) {
		getDictionary().setXmlContent(meta);
	}

	/**
	 * Get the XML metadata content for the sound.
	 */
	public Reader getMetaData() throws IOException {
		return getDictionary().getXmlReader();
	}
	
	public String toString() {
		return strings[7]+getType()+strings[6]+getRate()+strings[5];
	}
	
	public void close() {
		finish();
	}
	
    // Decodes an obfuscated string constant
    private static char[] decryptChars( String str ) {
		char[] cs = str.toCharArray();
		if( cs.length == 1 )
	    	cs[0] ^= 29;
		return cs;
	}
    
    private static String decryptString( final char[] cs ) {
    	for(int l=cs.length,i=0;l>i;i++)
    		cs[i] = (char)(cs[i] ^ ((i%5)==0?122:((i%5)==1?6:((i%5)==2?45:((i%5)==3?108:29)))));
    	return new String(cs).intern();
	}
}
