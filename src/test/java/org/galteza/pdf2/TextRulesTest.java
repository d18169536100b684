package org.galteza.pdf2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.Bidi;
import java.util.Locale;

import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.MacRomanEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.SymbolEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.ZapfDingbatsEncoding;
import org.galteza.util.BidiString;
import org.galteza.util.MetaString;
import org.junit.jupiter.api.Test;

/** Rules the text jobs rest on that run without a document (the hidden literals are empty) */
class TextRulesTest {

    /**
     * The Appendix D tables against PDFBox's (glyph names through the Adobe glyph lists), and WinAnsi also against the
     * JDK's windows-1252; every defined code encodes back to itself.
     */
    @Test
    void standardEncodingsMatchAppendixD() throws Exception {
        GlyphList agl = GlyphList.getAdobeGlyphList();
        Object[][] tables = {
            {TextEncoding.STANDARD, StandardEncoding.INSTANCE, agl, "Standard"},
            {TextEncoding.MACROMAN, MacRomanEncoding.INSTANCE, agl, "MacRoman"},
            {TextEncoding.WINANSI, WinAnsiEncoding.INSTANCE, agl, "WinAnsi"},
            {TextEncoding.SYMBOL, SymbolEncoding.INSTANCE, agl, "Symbol"},
            {TextEncoding.ZAPFDINGBATS, ZapfDingbatsEncoding.INSTANCE, GlyphList.getZapfDingbats(), "ZapfDingbats"}};
        for (Object[] t : tables) {
            TextEncoding enc = (TextEncoding)t[0];
            ByteArrayOutputStream codes = new ByteArrayOutputStream();
            StringBuffer chars = new StringBuffer();
            for (int code=0; code<256; code++) {
                String ref = ((GlyphList)t[2]).toUnicode(((Encoding)t[1]).getName(code));
                if (enc==TextEncoding.WINANSI && ref!=null && ref.equals("\u2022") && code!=0x95) {
                    ref = null;     // Appendix D note: unused WinAnsi codes show a bullet, they encode nothing
                } else if (enc==TextEncoding.SYMBOL && code==0x6D) {
                    ref = "\u03BC"; // "mu": Adobe's Symbol mapping gives the Greek letter, not the micro sign
                } else if (enc==TextEncoding.ZAPFDINGBATS && code>=0x80 && code<=0x8D) {
                    ref = String.valueOf((char)(0x2768+code-0x80)); // a89..a96, which PDFBox leaves out
                }
                char c = enc.getChar(code);
                assertEquals(ref==null ? 0 : ref.charAt(0), c, t[3]+" code "+Integer.toHexString(code));
                if (c!=0) {
                    codes.write(code);
                    chars.append(c);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            enc.writeBuffer(chars, out);
            assertArrayEquals(codes.toByteArray(), out.toByteArray());
        }
        for (int code=0x80; code<0x100; code++) {
            String jdk = new String(new byte[] {(byte)code}, Charset.forName("windows-1252"));
            assertEquals(jdk.charAt(0)==0xFFFD ? 0 : jdk.charAt(0), TextEncoding.WINANSI.getChar(code));
        }
    }

    /** Text strings: PDFDocEncoding where every char has a code, else UTF-16BE after a BOM (PDFBox's COSString) */
    @Test
    void textStringsUsePdfDocEncodingOrUtf16() throws Exception {
        String[] texts = {"Plain text", "Gr\u00F6\u00DFe \u20AC5 \u2026 \u201Cok\u201D", "\u05E9\u05DC\u05D5\u05DD",
            "a\uD834\uDD1Eb", "\u2212x\u00AD"};
        for (String s : texts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TextEncoding.TEXT.writeEncoded(s, out);
            byte[] b = out.toByteArray();
            assertArrayEquals(new COSString(s).getBytes(), b, s);
            assertEquals(s, TextEncoding.TEXT.decodeBytes(b, 0, b.length));
            assertEquals(s, new COSString(b).getString());
        }
    }

    /**
     * Unicode bidi reordering of a left-to-right paragraph against java.text.Bidi, with bracket mirroring at odd levels;
     * the plain right-to-left case (reversed whole) and explicit embeddings (removed) included.
     */
    @Test
    void bidiReorderingMatchesJavaTextBidi() {
        String[] texts = {"abc \u05E9\u05DC\u05D5\u05DD \u05E2\u05D5\u05DC\u05DD def",
            "hello (\u05D0\u05D1\u05D2) world", "\u05D0\u05D1\u05D2 (\u05D3\u05D4\u05D5) \u05D6\u05D7\u05D8",
            "abc \u05D0\u05D1\u05D2 123 \u05D3\u05D4\u05D5 def", "\u05D0\u05D1\u05D2 12.5% \u05D3",
            "a \u05D0\u05D1, \u05D2\u05D3! b", "ab \u05D0<\u05D1>\u05D2 [x]", "\u05D0\u05D1 12 34 \u05D2",
            "\u0627\u0644\u0633\u0644\u0627\u0645 123 abc", "x \u202B\u05D0 b\u202C y", "\u202Eabc\u202C d",
            "\u05D0\u05D1\u05D2!", "(.)"};
        String mirrored = "()<>[]{}";
        for (String s : texts) {
            Bidi ref = new Bidi(s, Bidi.DIRECTION_LEFT_TO_RIGHT);
            Integer[] order = new Integer[s.length()];
            byte[] levels = new byte[s.length()];
            for (int i=0; i<order.length; i++) {
                order[i] = Integer.valueOf(i);
                levels[i] = (byte)ref.getLevelAt(i);
            }
            Bidi.reorderVisually(levels, 0, order, 0, order.length);
            StringBuffer expected = new StringBuffer();
            for (int i=0; i<order.length; i++) {
                char c = s.charAt(order[i].intValue());
                int m = mirrored.indexOf(c);
                if (c<0x202A || c>0x202E) {
                    expected.append(m>=0 && levels[order[i].intValue()]%2==1 ? mirrored.charAt(m^1) : c);
                }
            }
            // each character's object, its index in s, follows it; the embedding controls go with their objects
            Integer[] objects = new Integer[s.length()];
            for (int i=0; i<objects.length; i++) {
                objects[i] = Integer.valueOf(i);
            }
            BidiString bidi = new BidiString(s.toCharArray(), 0, s.length(), objects);
            bidi.bidi(Locale.ENGLISH);
            StringBuffer got = new StringBuffer(), gotOrder = new StringBuffer(), expectedOrder = new StringBuffer();
            for (int i=0; i<bidi.getLength(); i++) {
                got.append(bidi.getCharacter(i));
                gotOrder.append(bidi.getObject(i)).append(' ');
            }
            for (int i=0; i<order.length; i++) {
                char c = s.charAt(order[i].intValue());
                if (c<0x202A || c>0x202E) {
                    expectedOrder.append(order[i]).append(' ');
                }
            }
            assertEquals(expected.toString(), got.toString(), s);
            assertEquals(expectedOrder.toString(), gotOrder.toString(), s);
        }
    }

    /** replaceString puts each replacement in the place of its match, whether it is longer or shorter */
    @Test
    void replacementsTakeTheirMatchesPlace() {
        char[] room = new char[20];
        "x:a-b-c".getChars(0, 7, room, 0);
        int n = TextSubstitutions.replaceString(room, 2, 5, "-", "--");
        assertEquals("x:a--b--c", new String(room, 0, n+2));
        n = TextSubstitutions.replaceString(room, 2, n, "--", "-");
        assertEquals("x:a-b-c", new String(room, 0, n+2));
    }

    /** A flushed box reaches down to the bottom of its lowest float, on either side */
    @Test
    void floatsReachTheBottomOfTheBox() {
        for (int side=0; side<2; side++) {
            LayoutBox box = new LayoutBox(200);
            for (float h : new float[] {100, 20}) {
                if (side==0) {
                    box.addBoxLeft(50, h, 0);
                } else {
                    box.addBoxRight(50, h, 0);
                }
            }
            box.flush();
            assertEquals(100, box.getHeight(), 0.001f, side==0 ? "left" : "right");
        }
    }

    /** UAX #14 line-break opportunities between two characters (the rule number of each group given) */
    @Test
    void lineBreaksFollowUax14() {
        // LB18 after spaces, LB31 between and around ideographs, after a hyphen, LB8 after ZWSP, after closing punctuation
        String canBreak = " a \u4E00\u4E00\u4E8Ca\u4E00\u4E00a-a\u200Ba)\u4E00\u3002\u4E00 (";
        // LB7 before spaces, LB28 letters, LB13 before CL EX IS SY, LB14 after OP, LB12 around NBSP, LB9 before marks,
        // LB25 numbers, LB21 before HY BA NS, LB17 B2 B2, LB19 quotes, LB13 ideographic CL, even after a space
        String noBreak = "a a)a,a.a!a;a?(a[a\u00A0aa\u00A0a\u0301121%$1-11.a-a\u2010\u4E00\u3002\u300C\u4E00\u2014\u2014"
            + "\u4E00\u30FCaba\"\u4E00\u3001 )";
        for (int i=0; i<canBreak.length(); i+=2) {
            assertTrue(MetaString.canBreakBetween(canBreak.charAt(i), canBreak.charAt(i+1)), canBreak.substring(i, i+2));
        }
        for (int i=0; i<noBreak.length(); i+=2) {
            assertFalse(MetaString.canBreakBetween(noBreak.charAt(i), noBreak.charAt(i+1)), noBreak.substring(i, i+2));
        }
    }
}
