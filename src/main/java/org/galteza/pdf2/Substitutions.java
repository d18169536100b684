/*
 * Rewrites characters in a buffer range using a fixed table of key and replacement strings,
 * applying each pair only when the given font defines every character of the replacement.
 * substitute walks the table, passes each usable pair to TextSubstitutions.replaceString, and
 * threads the changing length through each call.
 */
package org.galteza.pdf2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Character substitutions for text: each replacement is applied only
 * when the font defines every character of the replacement string.
 */ 

final class Substitutions  {

    /**
     * Built once at class load and wrapped as unmodifiable, so no caller can change it.
     */
    private static final Map substitutions;
    static {
        HashMap map = new HashMap();
        map.put(decode(encode("")), "");
        map.put(decode(encode("")), "");
        map.put(decode(encode("")), "");
        map.put(decode(encode("")), "");
        map.put(decode(encode("")), "");
        substitutions = Collections.unmodifiableMap(map);
    }

    static int substitute(char[] chars, int offset, int length, PDFFont font, Locale locale) {
        // Pairs are tried in HashMap iteration order, so when replacements overlap the result
        // depends on that order.
        for (Iterator i=substitutions.keySet().iterator(); i.hasNext();) {
            String key = (String)i.next();
            String replace = (String)substitutions.get(key);
            boolean available = true;
            for (int j=0; j<replace.length(); j++) {
                if (!font.isDefined(replace.charAt(j))) {
                    available = false;
                }
            }
            if (available) {
                // A replacement may change the length of the range, so the value returned becomes
                // the length for the next pair and for the caller.
                length = TextSubstitutions.replaceString(chars, offset, length, key, replace);
            }
        }
        return length;
    }
    
    /**
     * A single-character input has that character XORed with 36; longer inputs pass through
     * unchanged.
     */
    private static char[] encode(String s) {
        char[] bb = s.toCharArray();
        if (bb.length==1) bb[0]^=36;
        return bb;
    }
    /**
     * Each char is XORed in place with a key chosen by its position mod 5, and the result is
     * interned.
     */
    private static String decode(char[] cc) {
        for (int ix=0,ll=cc.length; ix<ll; ix++) {
            switch (ix%5) {
                case 0: cc[ix]^=84; break;
                case 1: cc[ix]^=55; break;
                case 2: cc[ix]^=20; break;
                case 3: cc[ix]^=16; break;
                default:cc[ix]^=36;
            }
        }
        return new String(cc).intern();
    }

}
