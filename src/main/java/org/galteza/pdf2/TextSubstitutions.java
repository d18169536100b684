package org.galteza.pdf2;

import java.util.Locale;

/* package */ final class TextSubstitutions {

	private static final int[][] emptyTable = new int[][] {};

	/** Substitute any ligatures in the text, returning the new string length. This will
	 * check for the font emDash character as well, to determine if "--" should
	 * be converted to a real emdash */
	/* package */ static int applyLigatures(char[] ca, int offset, int length, PDFFont font, Locale locale) {
		boolean lig = false;

// would be good to make this multi-language at some stage

		boolean ff = font.isDefined('\uFB00');
		boolean fi = font.isDefined('\uFB01');
		boolean fl = font.isDefined('\uFB02');
		boolean ffi = font.isDefined('\uFB03');
		boolean ffl = font.isDefined('\uFB04');
		boolean emdash = font.isDefined('\u2014');
		int gap = 0;
		for (int i=0;i<length-gap-1;i++) {
			char c = ca[offset+i];
			if (c == '\u2044')
				lig = true;
			if (c == 'f') {
				c = ca[offset+i+1];
				if (c == 'f' && i < length-gap-2) {
					c = ca[offset+i+2];
					if (c == 'l' && ffl) {
						ca[offset+i] = '\uFB04';
						gap+=2;
						System.arraycopy(ca, offset+i+3, ca, offset+i+1, length-gap-i-1);
					} else if (c == 'i' && ffi) {
						ca[offset+i] = '\uFB03';
						gap+=2;
						System.arraycopy(ca, offset+i+3, ca, offset+i+1, length-gap-i-1);
					} else if (ff) {
						ca[offset+i] = '\uFB00';
						gap++;
						System.arraycopy(ca, offset+i+2, ca, offset+i+1, length-gap-i-1);
					}
				} else if (c == 'l' && fl) {
					ca[offset+i] = '\uFB02';
					gap++;
					System.arraycopy(ca, offset+i+2, ca, offset+i+1, length-gap-i-1);
				} else if (c == 'i' && fi) {
					ca[offset+i] = '\uFB01';
					gap++;
					System.arraycopy(ca, offset+i+2, ca, offset+i+1, length-gap-i-1);
				} else if (c == 'f' && ff) {
					ca[offset+i] = '\uFB00';
					gap++;
					System.arraycopy(ca, offset+i+2, ca, offset+i+1, length-gap-i-1);
				}
			} else if (emdash && c == '-' && ca[offset+i+1] == '-') {
				ca[offset+i] = '\u2014';
				gap++;
				System.arraycopy(ca, offset+i+2, ca, offset+i+1, length-gap-i-1);
			}
		}
		return length - gap;
	}

	/** Replace all occurances of <i>find</i> with <i>replace</i>, returning
	 * the new string length */
	/* package */ static int replaceString(char[] ca, int offset, int length, String find, String replace) {
		int l1 = find.length();
		int l0 = replace.length();
		int gap = 0;
		for (int i=0;i<=length-gap-l1;i++) {
			boolean on = true;
			for (int j=0;j<l1;j++) {
				if (ca[offset+i+j] != find.charAt(j)) {
					on = false;
					break;
				}
			}
			if (on) {
				System.arraycopy(ca, offset+i+l1, ca, offset+i+l0, length-gap-i-l1);
				for (int j=0;j<l0;j++) {
					ca[offset+i+j] = replace.charAt(j);
				}
				gap += l1-l0;
				i += l0-1;
			}
		}
		return length - gap;
	}
}
