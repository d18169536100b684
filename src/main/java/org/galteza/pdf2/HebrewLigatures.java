package org.galteza.pdf2;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;

/**
 * Replaces Hebrew letters followed by their points with the precomposed
 * presentation forms (U+FB1D..U+FB4F), where the font defines them.
 */
final class HebrewLigatures {

    // From the canonical decomposition of each presentation form to the form
    private static final HashMap forms = new HashMap();
    static {
        for (char c=0xFB1D; c<=0xFB4F; c++) {
            // Only forms with a canonical decomposition of more than one char are kept; the key is
            // the base letter followed by its points.
            String d = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
            if (d.length()>1) {
                forms.put(d, new Character(c));
            }
        }
    }

    private HebrewLigatures() {
    }

    /**
     * Apply the substitutions to the text, returning its new length.
     */
    static int apply(char[] chars, int pos, int len, PDFFont font, Locale locale) {
        int out = pos;
        int end = pos+len;
        for (int i=pos; i<end; i++) {
            char c = chars[i];
            int used = 1;
            // Longest match first: a three-char sequence is tried before its two-char prefix.
            for (int n=3; n>1; n--) {
                if (i+n<=end) {
                    Character f = (Character)forms.get(new String(chars, i, n));
                    // A match the font lacks falls through to shorter ones and finally to the
                    // letter unchanged.
                    if (f!=null && font.isDefined(f.charValue())) {
                        c = f.charValue();
                        used = n;
                        break;
                    }
                }
            }
            chars[out++] = c;
            // Skips the chars folded into the form; out never passes i, so writing in place never
            // overwrites chars not yet read.
            i += used-1;
        }
        return out-pos;
    }
}
