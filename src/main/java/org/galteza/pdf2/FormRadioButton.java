/*
 * A radio button field whose constructor stores a name value and a number of flag bits, under keys
 * decoded from its own table.
 */
package org.galteza.pdf2;

public final class FormRadioButton extends FormFieldBase {

	private static String[] strings = new String[]{dec(""),dec(""),dec("")};
	public FormRadioButton() {
		putValue(strings[1],new PDFName(strings[2]));
		// 49152 is 0xC000, so with the 1-based numbering of FormElement.setFlag, bits 15 and 16
		// are set and no others.
		putValue(strings[0],new PDFNumber(49152));
	}
	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length==1) {chars[0]^=0x67;}
		return chars;
	}
	
	// Decoding of the entries in the strings table
	private static String dec(String str) {
			char[] chars = toChars(str);
			for(int i=0,len=chars.length;i<len;i++) {
			switch (i%5) {
				case 0: chars[i]^=0x6; break;
				case 1: chars[i]^=0x7B; break;
				case 2: chars[i]^=0x29; break;
				case 3: chars[i]^=0x1A; break;
				case 4: chars[i]^=0x67; break;
			}
		}
		return new String(chars).intern();
	}
}
