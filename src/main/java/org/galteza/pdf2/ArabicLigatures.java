package org.galteza.pdf2;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Arabic shaping: replaces each Arabic letter with its isolated, final,
 * initial or medial presentation form, as its neighbours join it, and
 * lam followed by alef with the lam-alef ligature, where the font defines
 * the replacement.
 */
final class ArabicLigatures {

    /**
     * Indexes into a letter's forms array, matching the order in which readForms appends them.
     */
    private static final int ISOLATED=0, FINAL=1, INITIAL=2, MEDIAL=3;

    // Presentation forms per letter U+0600..U+06FF: isolated, final, initial, medial
    private static final char[][] forms = new char[256][];
    // Lam-alef ligatures, isolated and final, by the alef U+0600..U+06FF
    private static final char[][] lamAlef = new char[256][];

    static {
        // The basic letters first, so that forms B wins over forms A
        readForms(0xFE70, 0xFEFC);
        // Letters already given forms by the first range are skipped here, since each call starts
        // with a fresh seen table.
        readForms(0xFB50, 0xFBFF);
    }

    // The forms of one letter stand together in the order isolated, final, initial, medial
    private static void readForms(int from, int to) {
        // seen marks letters first met in this call, so forms are only appended to a letter whose
        // list this call started.
        char[] seen = new char[256];
        for (int c=from; c<=to; c++) {
            // NFKC maps a presentation form back to its base: a single char in U+0600..U+06FF is a
            // letter form, and lam (U+0644) plus a letter is a lam-alef ligature.
            String d = Normalizer.normalize(String.valueOf((char)c), Normalizer.Form.NFKC);
            if (d.length()==1 && d.charAt(0)>=0x600 && d.charAt(0)<0x700) {
                int base = d.charAt(0)-0x600;
                if (seen[base]==0 && forms[base]!=null) {
                    continue;
                }
                // Forms are appended in range order, so the length tells how a letter joins: 2
                // means isolated and final only, 4 means all four forms.
                char[] f = forms[base]==null ? new char[0] : forms[base];
                char[] g = new char[f.length+1];
                System.arraycopy(f, 0, g, 0, f.length);
                g[f.length] = (char)c;
                forms[base] = g;
                seen[base] = 1;
            } else if (d.length()==2 && d.charAt(0)==0x644 && d.charAt(1)>=0x600 && d.charAt(1)<0x700) {
                int alef = d.charAt(1)-0x600;
                if (lamAlef[alef]==null) {
                    // The final form of the ligature is taken to be the char right after its
                    // isolated form; only the first ligature found for each alef is kept.
                    lamAlef[alef] = new char[] {(char)c, (char)(c+1)};
                }
            }
        }
    }

    private ArabicLigatures() {
    }

    private static boolean isTransparent(char c) {
        int t = Character.getType(c);
        // ZWNJ U+200C and ZWJ U+200D are format characters that affect joining, so unlike other
        // format characters and marks they are not skipped.
        return t==Character.NON_SPACING_MARK || t==Character.ENCLOSING_MARK || (t==Character.FORMAT && c!=0x200C && c!=0x200D);
    }

    private static char[] formsOf(char c) {
        return c>=0x600 && c<0x700 ? forms[c-0x600] : null;
    }

    // True if c joins the character after it
    private static boolean joinsNext(char c) {
        char[] f = formsOf(c);
        // Tatweel U+0640 and ZWJ join on both sides; a letter joins the next one only if it has
        // all four forms.
        return c==0x640 || c==0x200D || (f!=null && f.length==4);
    }

    // True if c joins the character before it
    private static boolean joinsPrevious(char c) {
        char[] f = formsOf(c);
        // Any letter with at least a final form joins the letter before it.
        return c==0x640 || c==0x200D || (f!=null && f.length>=2);
    }

    /**
     * Shape the Arabic text, returning its new length.
     */
    static int apply(char[] chars, int pos, int len, PDFFont font, Locale locale) {
        int end = pos+len;
        // The copy keeps the original letters, because earlier positions of chars are overwritten
        // with shaped forms and, after a ligature, shifted.
        char[] src = new char[len];
        System.arraycopy(chars, pos, src, 0, len);
        int out = pos;
        for (int i=0; i<len; i++) {
            char c = src[i];
            char[] f = formsOf(c);
            // Characters with no final form, including non-Arabic text and non-joining letters,
            // are copied unchanged.
            if (f==null || f.length<2) {
                chars[out++] = c;
                continue;
            }
            // Marks between letters are skipped when finding the neighbours that decide joining.
            int p = i-1;
            while (p>=0 && isTransparent(src[p])) {
                p--;
            }
            int n = i+1;
            while (n<len && isTransparent(src[n])) {
                n++;
            }
            boolean prev = p>=0 && joinsNext(src[p]);
            // The alef must follow the lam directly, with no mark between; whether the lam joins
            // the letter before picks the final or isolated ligature.
            if (c==0x644 && i+1<len && src[i+1]>=0x600 && src[i+1]<0x700 && lamAlef[src[i+1]-0x600]!=null) {
                char lig = lamAlef[src[i+1]-0x600][prev ? 1 : 0];
                // When the font lacks the ligature, the lam is shaped on its own below and the
                // alef on the next pass.
                if (font.isDefined(lig)) {
                    chars[out++] = lig;
                    // Skips the alef, so each ligature makes the text one character shorter.
                    i++;
                    continue;
                }
            }
            boolean next = f.length==4 && n<len && joinsPrevious(src[n]);
            // Example: a letter with joining letters on both sides takes MEDIAL, f[3]; with
            // neither it takes ISOLATED, f[0].
            int form = prev ? (next ? MEDIAL : FINAL) : (next ? INITIAL : ISOLATED);
            // Falls back to the unshaped letter when the font lacks the chosen form.
            chars[out++] = font.isDefined(f[form]) ? f[form] : c;
        }
        // Example: lam followed by alef becomes one ligature, so those two input chars count as
        // one.
        return out-pos;
    }
}
