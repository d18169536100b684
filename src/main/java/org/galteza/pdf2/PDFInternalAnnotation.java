/*
 * Defines an annotation type whose type value comes from the class's string table; the copying
 * constructor also stores the given annotation inside the new one under a second key, so the new
 * dictionary keeps a link back to the wrapped annotation.
 */
package org.galteza.pdf2;

final class PDFInternalAnnotation extends PDFAnnotation {
    
    PDFInternalAnnotation() {
            super(strings[0]);
    }

    PDFInternalAnnotation(PDFAnnotation orig) {
            super(strings[0]);
            putValue(strings[1], orig);
    }

    // Decode the obfuscated string table
    private static char[] decodeString(String a) { char[] b = a.toCharArray(); if (b.length == 1) b[0] ^= 76; return b; }
    private static String decodeChars(char[] a) { for (int b=0,c=a.length;b<c;b++) { int d; switch (b%5) { case 0:d=59;break; case 1:d=90;break; case 2:d=127;break; case 3:d=25;break; default:d=76; } a[b] ^= d; } return new String(a).intern(); }

    private static String[] strings = {
	    decodeChars(decodeString("")),
	    decodeChars(decodeString(""))
    };
}
