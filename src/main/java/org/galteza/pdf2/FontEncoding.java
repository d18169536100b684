package org.galteza.pdf2;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A wrapper for a PDF encoding, allowing to write Strings
 * to a OutputStream in a form compatible with some encoded
 * native font encoding.
 */
abstract class FontEncoding extends ObjectWrapper {

	abstract boolean isMultiByte();

	void writeEncoded(String s, OutputStream out) throws CharConversionException,PdfParseException {
		int strlen = s.length();
		try {
			for (int i=0; i<strlen; i++) {
				writeChar(s.charAt(i), out);
			}
		} catch (CharConversionException e) {
			throw e;
		} catch (IOException e) {
			// ignored
		} 
	}

	void writeBuffer(StringBuffer s, OutputStream out) throws CharConversionException,PdfParseException {
		int strlen = s.length();
		try {
			for (int i=0; i<strlen; i++) {
				writeChar(s.charAt(i), out);
			}
		} catch (CharConversionException e) {
			throw e;
		} catch (IOException e) {
			// ignored
		} 
	}
	
	abstract void writeChar(char c, OutputStream out) throws CharConversionException,PdfParseException, IOException; 

	abstract String decodeBytes(byte[] bytes, int offset, int len);

	CrossReferenceTable2 getEncoding() { return null; }
}
