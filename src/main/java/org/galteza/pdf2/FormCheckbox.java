package org.galteza.pdf2;

/**
 * This class represents a checkbox in a PDF document.
 */
public final class FormCheckbox extends FormFieldBase {
    
    public FormCheckbox() {
        putValue(encodedStrings[2], new PDFName(encodedStrings[1]));
    }

  /**
   * Create a new checkbox on the given page at the given position.
   * @param page the page on which the checkbox will appear
   */
    public FormCheckbox(PDFPage page, float left, float bottom, float width, float height) {
        this();
        addAnnotation(encodedStrings[0], page, left, bottom, width, height);
    }
	private static String[] encodedStrings = {
	xorDecode(toXorChars("")),
	xorDecode(toXorChars("")),
	xorDecode(toXorChars("")) };

    private static char[] toXorChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x56;
        return c;
    }

    private static String xorDecode(char c[]) {
    	for (int i=0, len=c.length;len>i;i++) c[i]^=new int[]{0x39, 0x5f, 0x40, 0x24, 0x56}[i % 5];
    	return new String(c).intern();
    }
}
