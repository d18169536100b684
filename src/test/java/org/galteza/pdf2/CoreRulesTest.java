package org.galteza.pdf2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.DeflaterOutputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.filter.FilterFactory;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.util.DateConverter;
import org.junit.jupiter.api.Test;

/** Rules the reading and writing jobs rest on that run without a document (the hidden literals are empty) */
class CoreRulesTest {

    static byte[] pdfbox(COSName filter, byte[] data, COSDictionary params, boolean encode) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        COSDictionary dict = new COSDictionary();
        dict.setItem(COSName.FILTER, filter);
        if (params!=null) {
            dict.setItem(COSName.DECODE_PARMS, params);
        }
        if (encode) {
            FilterFactory.INSTANCE.getFilter(filter).encode(new ByteArrayInputStream(data), out, dict, 0);
        } else {
            FilterFactory.INSTANCE.getFilter(filter).decode(new ByteArrayInputStream(data), out, dict, 0);
        }
        return out.toByteArray();
    }

    static byte[] ascii(String s) {
        byte[] b = new byte[s.length()];
        for (int i=0; i<b.length; i++) {
            b[i] = (byte)s.charAt(i);
        }
        return b;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = in.read())>=0; ) {
            out.write(c);
        }
        return out.toByteArray();
    }

    static void assertReadFails(InputStream in, String what) {
        try {
            readAll(in);
            fail(what+" read without an error");
        } catch (IOException e) {
            // expected
        }
    }

    /**
     * ASCII85Decode: data of every length up to 80 (so every short final group) with zero groups as PDFBox encodes it
     * ('z', line breaks, the ~> end marker); hand-made text with blanks inside a group and short groups before ~>, as
     * PDFBox decodes it; 'z' inside a group, a lone '~' and a cut group are errors.
     */
    @Test
    void ascii85DecodesAsPdfBox() throws Exception {
        Random r = new Random(85);
        for (int len=0; len<=80; len++) {
            byte[] data = new byte[len];
            for (int i=0; i<len; i++) {
                data[i] = (byte)((i/4)%3==1 ? 0 : r.nextInt(256));
            }
            byte[] text = pdfbox(COSName.ASCII85_DECODE, data, null, true);
            assertArrayEquals(data, readAll(new Ascii85InputStream(new ByteArrayInputStream(text))), "length "+len);
        }
        String[] texts = {"9jqo^BlbD-BleB1DJ+*+F(f,q~>", " 9j\nqo^\rz\r\n zBl~>", "z~>", "~>", "!!~>", "s8W-!s8~>"};
        for (String s : texts) {
            assertArrayEquals(pdfbox(COSName.ASCII85_DECODE, ascii(s), null, false),
                readAll(new Ascii85InputStream(new ByteArrayInputStream(ascii(s)))), s);
        }
        String[] bad = {"9jz~>", "9jqo~x", "9jq"};
        for (String s : bad) {
            assertReadFails(new Ascii85InputStream(new ByteArrayInputStream(ascii(s))), s);
        }
    }

    /** ASCIIHexDecode as PDFBox decodes it: both cases, blanks anywhere, the > end marker, an odd last digit taken as d0 */
    @Test
    void hexDecodesAsPdfBox() throws Exception {
        String[] texts = {"48656C6C6F>", "48 65\n6c\t6C\r6f >", "4>", "486>", "486>ff", "4865", ">", "", "aBcDeF09"};
        for (String s : texts) {
            assertArrayEquals(pdfbox(COSName.ASCII_HEX_DECODE, ascii(s), null, false),
                readAll(new HexInputStream(new ByteArrayInputStream(ascii(s)))), s);
        }
        assertReadFails(new HexInputStream(new ByteArrayInputStream(ascii("4g>"))), "4g>");
    }

    /**
     * PNG predictors (ISO 32000-1 7.4.4.4): rows of every type 0-4 decoded as PDFBox's Flate filter decodes them, with
     * the row and pixel sizes PDFStream takes from Colors, BitsPerComponent and Columns (bits per component 1, 2, 4,
     * 8, 16); an unknown row type is an error.
     */
    @Test
    void pngPredictorsDecodeAsPdfBox() throws Exception {
        int[][] layouts = {{1, 8, 7}, {3, 8, 5}, {3, 16, 4}, {4, 8, 3}, {1, 1, 21}, {1, 4, 5}, {2, 2, 3}, {3, 4, 3}};
        Random r = new Random(2083);
        for (int[] l : layouts) {
            int colors = l[0], bpc = l[1], columns = l[2];
            int rowBytes = (columns*colors*bpc+7)>>3;
            ByteArrayOutputStream rows = new ByteArrayOutputStream();
            for (int row=0; row<12; row++) {
                rows.write(row<5 ? row : r.nextInt(5));
                for (int i=0; i<rowBytes; i++) {
                    rows.write(r.nextInt(256));
                }
            }
            byte[] data = rows.toByteArray();
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(zipped);
            z.write(data);
            z.close();
            COSDictionary params = new COSDictionary();
            params.setInt(COSName.PREDICTOR, 15);
            params.setInt(COSName.COLORS, colors);
            params.setInt(COSName.BITS_PER_COMPONENT, bpc);
            params.setInt(COSName.COLUMNS, columns);
            byte[] expected = pdfbox(COSName.FLATE_DECODE, zipped.toByteArray(), params, false);
            InputStream in = new PredictorInputStream(new ByteArrayInputStream(data), 15, rowBytes, (colors*bpc+7)>>3);
            assertArrayEquals(expected, readAll(in), colors+" x "+bpc+" bits x "+columns);
        }
        byte[] badRow = {1, 10, 20, 5, 10, 20};
        assertReadFails(new PredictorInputStream(new ByteArrayInputStream(badRow), 15, 2, 1), "row type 5");
    }

    /** A signature's ByteRange [offset length ...]: only the bytes inside the ranges are read, then the end (none of an empty range) */
    @Test
    void rangeSkipReadsOnlyTheByteRanges() throws Exception {
        byte[] file = new byte[100];
        new Random(3).nextBytes(file);
        int[][] ranges = {{0, 40, 60, 40}, {0, 10, 25, 30, 70, 30}, {5, 1, 98, 2}, {0, 10, 10, 0, 50, 0, 60, 5}};
        for (int[] br : ranges) {
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            for (int i=0; i<br.length; i+=2) {
                expected.write(file, br[i], br[i+1]);
            }
            InputStream in = new RangeSkipInputStream(new ByteArrayInputStream(file), br);
            assertArrayEquals(expected.toByteArray(), readAll(in));
            assertEquals(-1, in.read());
        }
    }

    /**
     * Literal strings: every byte and mixed line ends, with balanced and unbalanced parentheses and backslashes, comes
     * back from what PDFString writes, through PDFBox's parser and through PushbackSource's tokens; hex strings through
     * PDFBox; the escapes of Table 3 (and octal of one to three digits, line continuations) read as PDFBox reads them.
     */
    @Test
    void stringsReadBackAsWritten() throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int b=0; b<256; b++) {
            all.write(b);
        }
        byte[][] values = {all.toByteArray(), ascii("a\n\nb\r\rc\r\nd\n\re"), ascii("a(b)c"), ascii(")x("), ascii("((\\)"), ascii("\\"), new byte[0]};
        for (byte[] v : values) {
            for (int hex=0; hex<2; hex++) {
                PDFString s = new PDFString(v);
                s.setHexadecimal(hex==1);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                s.writeTo(null, out, null);
                byte[] written = out.toByteArray();
                assertArrayEquals(v, ((COSString)new PDFStreamParser(written).parseNextToken()).getBytes());
                if (hex==0) {
                    byte[] token = new PushbackSource(new ByteArrayInputStream(written)).readToken().toByteArray();
                    assertArrayEquals(v, Arrays.copyOfRange(token, 1, token.length-1));
                }
            }
        }
        String[] escaped = {"(a\\nb\\rc\\td\\be\\ff\\(\\)\\\\)", "(\\053\\0538\\7x\\101\\1010)", "(\\q\\ )", "(ab\\\ncd)",
            "(ab\\\r\ncd)", "(ab\\\rcd)", "(x(y)z)"};
        for (String e : escaped) {
            byte[] text = ascii(e);
            byte[] token = new PushbackSource(new ByteArrayInputStream(text)).readToken().toByteArray();
            byte[] inner = new byte[token.length-2];
            System.arraycopy(token, 1, inner, 0, inner.length);
            assertArrayEquals(((COSString)new PDFStreamParser(text).parseNextToken()).getBytes(), inner, e);
        }
    }

    /**
     * Dates (ISO 32000-1 7.9.4): what formatDate writes is the same instant for PDFBox's DateConverter, whole or half
     * hour offsets, east or west, summer or winter, or UT as Z; parseDate reads PDFBox's form and the shorter forms the
     * standard allows.
     */
    @Test
    void datesRoundTripWithPdfBox() {
        String[] zones = {"UTC", "Asia/Kolkata", "America/Los_Angeles", "America/St_Johns", "Pacific/Chatham", "Europe/Berlin"};
        long[] times = {1700000000000L, 1690000000000L, 946684799000L, 0L};
        for (String z : zones) {
            for (long t : times) {
                Calendar c = new GregorianCalendar(TimeZone.getTimeZone(z));
                c.setTimeInMillis(t);
                String s = PDFString.formatDate(c);
                assertEquals(t, DateConverter.toCalendar(s).getTimeInMillis(), s);
                assertEquals(t, PDFString.parseDate(s).getTimeInMillis(), s);
                assertEquals(t, PDFString.parseDate(DateConverter.toString(c)).getTimeInMillis(), DateConverter.toString(c));
            }
        }
        String[] forms = {"D:2023", "D:202312", "D:20231224", "D:2023122418", "D:202312241830", "D:20231224183059Z",
            "D:20231224183059-08'00'", "D:20231224183059+05'30", "D:20231224183059+05", "20231224183059Z"};
        for (String s : forms) {
            Calendar ref = DateConverter.toCalendar(s), c = PDFString.parseDate(s);
            int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
                Calendar.SECOND};
            for (int f : fields) {
                assertEquals(ref.get(f), c.get(f), s+" field "+f);
            }
            if (s.length()>16) {
                assertEquals(ref.getTimeInMillis(), c.getTimeInMillis(), s);
            }
        }
    }

    /** Numbers: integers as Integer.toString, reals rounded to 4 decimals without trailing zeros (as BigDecimal) */
    @Test
    void numbersWriteAsDecimals() throws Exception {
        int[] ints = {0, 1, -1, 7, Integer.MAX_VALUE, Integer.MIN_VALUE};
        for (int i : ints) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new PDFNumber(i).writeTo(null, out, null);
            assertEquals(" "+i, out.toString("ISO-8859-1"));
        }
        Random r = new Random(1000);
        float[] reals = new float[400];
        float[] fixed = {0.5f, -0.5f, 0.0001f, -0.00004f, 0.99996f, -9.99996f, 123.4f, 100f, 0.1f, 3.14159f, 999.00004f};
        System.arraycopy(fixed, 0, reals, 0, fixed.length);
        for (int i=fixed.length; i<reals.length; i++) {
            reals[i] = (float)((r.nextInt(20000000)-10000000)/10000.0);
        }
        for (float f : reals) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new PDFNumber(f).writeTo(null, out, null);
            String expected = new BigDecimal(f).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
            assertEquals(" "+expected, out.toString("ISO-8859-1"), Float.toString(f));
        }
    }

    /** Names sort by their text, as sorted sets and maps compare them, and equal names compare as 0 */
    @Test
    void namesSortByText() {
        Object[] names = {new PDFName("Type"), new PDFName("A"), new PDFName("Subtype"), new PDFName("Length")};
        Arrays.sort(names);
        assertEquals("[/A, /Length, /Subtype, /Type]", Arrays.toString(names));
        assertEquals(0, ((Comparable)names[0]).compareTo(new PDFName("A")));
    }

    /** A name writes its delimiters escaped, so PDFBox reads it back as one name */
    @Test
    void namesEscapeTheirDelimiters() throws Exception {
        String name = "a(b)c<d>e[f]g{h}i/j%k#l m";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PDFName(name).writeTo(null, out, null);
        PDFStreamParser parser = new PDFStreamParser(out.toByteArray());
        assertEquals(name, ((COSName)parser.parseNextToken()).getName());
        assertEquals(null, parser.parseNextToken());
    }

    /** The files that entries spill to are named apart over every DiskCache, whichever thread spills */
    @Test
    void diskCachesNameTheirFilesApart() throws Exception {
        final Method newTempFile = DiskCache.class.getDeclaredMethod("newTempFile");
        newTempFile.setAccessible(true);
        final Set names = Collections.synchronizedSet(new HashSet());
        Thread[] threads = new Thread[4];
        for (int t=0; t<threads.length; t++) {
            final DiskCache cache = new DiskCache("spill", 1);
            threads[t] = new Thread() {
                public void run() {
                    try {
                        for (int i=0; i<20000; i++) {
                            names.add(newTempFile.invoke(cache));
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            threads[t].start();
        }
        for (int t=0; t<threads.length; t++) {
            threads[t].join();
        }
        assertEquals(threads.length*20000, names.size());
    }
}
