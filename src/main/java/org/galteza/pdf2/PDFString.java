/*
 * Holds a PDF string as raw bytes, built from a byte array, from text encoded by a FontEncoding,
 * from a date or from a locale, and read back as text by decoding with a FontEncoding. On output
 * the bytes are first passed through the EncryptionHandler, if one is given, and then written
 * either as a hex string or as a literal string through an escaping stream. The static formatDate
 * and parseDate convert between Calendar and the PDF date syntax. Equality and hashing go by the
 * byte contents alone.
 */
package org.galteza.pdf2;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * The PDF string type: a sequence of bytes, written as a literal
 * <code>(string)</code> or, in hex mode, as <code>&lt;hex&gt;</code>.
 */
final class PDFString extends PDFObject {

    /**
     * Kept as passed in, without a copy, and handed out as is by getBytes. copyBytes and
     * toByteArray clone it instead. hashCode and equals read its contents, so changing the array
     * while the string is a map key would lose the entry.
     */
    private final byte[] value;
    /**
     * False until set, so strings are written as literals by default. Only writeTo reads it.
     */
    private boolean hex;

    PDFString(byte[] value) {
        this.value = value;
    }

    /**
     * Create a string holding the text encoded with <code>encoding</code>
     */
    PDFString(String text, FontEncoding encoding) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
        try {
            // Any IOException from the encoding is rethrown as IllegalArgumentException, so
            // callers of this constructor need not handle a checked exception.
            encoding.writeEncoded(text, out);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
        this.value = out.toByteArray();
    }

    /**
     * Create a date string (<code>D:YYYYMMDDHHmmSSOHH'mm'</code>)
     */
    PDFString(Calendar date) {
        this(stringToBytes(formatDate(date)));
    }

    PDFString(Date date) {
        this(toCalendar(date));
    }

    /**
     * Create a language identifier such as <code>en-US</code>, as used for the /Lang entry
     */
    PDFString(Locale locale) {
        // A locale with language en and country US gives en-US. One with language fr and no
        // country gives just fr.
        this(stringToBytes(locale.getCountry().length() == 0 ? locale.getLanguage()
                           : locale.getLanguage() + '-' + locale.getCountry()));
    }

    /**
     * The Calendar takes the default time zone, so the offset written by formatDate is that
     * zone's.
     */
    private static Calendar toCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * Return the text of this string, decoded with <code>encoding</code>
     */
    String decode(FontEncoding encoding) {
        return encoding.decodeBytes(value, 0, value.length);
    }

    String getText(FontEncoding encoding) { return decode(encoding); }

    String getValue(FontEncoding encoding) { return decode(encoding); }

    String asText(FontEncoding encoding) { return decode(encoding); }

    /**
     * Return the bytes of this string (not a copy)
     */
    byte[] getBytes() {
        return value;
    }

    byte[] copyBytes() { return value.clone(); }

    byte[] toByteArray() { return value.clone(); }

    /**
     * Set whether the string is written as hexadecimal
     */
    void setHexadecimal(boolean hex) {
        this.hex = hex;
    }

    void setHexMode(boolean hex) { setHexadecimal(hex); }

    void setHex(boolean hex) { setHexadecimal(hex); }

    void writeTo(CrossReferenceTable xref, OutputStream out, EncryptionHandler eh) throws IOException {
        byte[] b = value;
        // Encryption comes before any formatting, so the hex digits or escapes are applied to the
        // encrypted bytes. The stored value is left unchanged. Encrypted bytes can hold
        // parentheses or backslashes, which is why escaping must follow encryption.
        if (eh != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 32);
            OutputStream enc = eh.getEncryptionStream(bos);
            enc.write(b);
            enc.flush();
            b = bos.toByteArray();
        }
        if (hex) {
            out.write('<');
            for (int i = 0; i < b.length; i++) {
                // Each byte becomes two digits, high nibble first, so 0xA5 writes HEX_DIGITS[10]
                // then HEX_DIGITS[5]. The mask is needed because a negative byte sign-extends when
                // shifted.
                out.write(HEX_DIGITS[(b[i] >> 4) & 0x0f]);
                out.write(HEX_DIGITS[b[i] & 0x0f]);
            }
            out.write('>');
        } else {
            out.write('(');
            // The escaping stream is flushed but not closed before the closing parenthesis is
            // written.
            OutputStream esc = escapingStream(out);
            esc.write(b);
            esc.flush();
            out.write(')');
        }
    }

    /**
     * Return a stream that writes through to <code>out</code>, escaping the
     * characters that are special in a literal string: backslash and parentheses.
     * Closing it does not close <code>out</code>.
     */
    static FilterOutputStream escapingStream(OutputStream out) {
        return new FilterOutputStream(out) {
            public void write(int b) throws IOException {
                // A parenthesis or backslash gets a backslash before it, and raw CR and LF become
                // the two-character sequences \r and \n. For example, '(' is written as \( and
                // byte 0x0D as \r.
                if (b == '\\' || b == '(' || b == ')' || b == '\r' || b == '\n')
                    out.write('\\');
                out.write(b == '\r' ? 'r' : b == '\n' ? 'n' : b);
            }
            public void write(byte[] b, int off, int len) throws IOException {
                // The mask turns bytes of 0x80 and above into 128..255 before they reach
                // write(int), so they are compared and written unchanged.
                for (int i = 0; i < len; i++)
                    write(b[off + i] & 0xff);
            }
            // Close only flushes, so the wrapped stream stays open for the closing parenthesis.
            public void close() throws IOException {
                flush();
            }
        };
    }

    static FilterOutputStream wrapStream(OutputStream out) { return escapingStream(out); }

    /**
     * Format a Calendar as a PDF date: <code>D:YYYYMMDDHHmmSSOHH'mm'</code>,
     * where O is the sign of the offset from UT, or Z.
     */
    static String formatDate(Calendar c) {
        StringBuffer sb = new StringBuffer(24);
        sb.append('D').append(':');
        pad(sb, c.get(Calendar.YEAR), 4);
        pad(sb, c.get(Calendar.MONTH) + 1, 2);
        pad(sb, c.get(Calendar.DAY_OF_MONTH), 2);
        pad(sb, c.get(Calendar.HOUR_OF_DAY), 2);
        pad(sb, c.get(Calendar.MINUTE), 2);
        pad(sb, c.get(Calendar.SECOND), 2);
        // Zone and daylight offsets are in milliseconds; dividing by 60000 gives minutes. An
        // offset of 330 minutes is written as +05'30', one of -300 as -05'00', and zero as Z.
        int offset = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
        if (offset == 0) {
            sb.append('Z');
        } else {
            sb.append(offset < 0 ? '-' : '+');
            offset = Math.abs(offset);
            pad(sb, offset / 60, 2);
            sb.append('\'');
            pad(sb, offset % 60, 2);
            sb.append('\'');
        }
        return sb.toString();
    }

    private static void pad(StringBuffer sb, int v, int digits) {
        String s = Integer.toString(v);
        for (int i = s.length(); i < digits; i++)
            sb.append('0');
        sb.append(s);
    }

    /**
     * Parse a PDF date <code>D:YYYYMMDDHHmmSSOHH'mm'</code>. Everything after
     * the year is optional, as is the <code>D:</code> prefix.
     * @throws IllegalArgumentException if <code>s</code> is not a date
     */
    static Calendar parseDate(String s) {
        if (s == null)
            throw new IllegalArgumentException();
        s = s.trim();
        // Each field has a fixed width, and fields are read in order until a non-digit or the end
        // of the string. Fields that are not read keep their defaults, so a string with only year
        // and month gets day 1 at 00:00:00.
        int p = s.startsWith("D:") ? 2 : 0;
        int[] f = { 0, 1, 1, 0, 0, 0 };      // year, month, day, hour, minute, second
        int[] width = { 4, 2, 2, 2, 2, 2 };
        int n = 0;
        for (; n < f.length && p < s.length() && Character.isDigit(s.charAt(p)); n++) {
            if (p + width[n] > s.length())
                throw new IllegalArgumentException(s);
            f[n] = digits(s, p, width[n]);
            p += width[n];
        }
        // A count of zero means no year was found. Seconds may reach 60 to allow a leap second.
        if (n == 0 || f[1] < 1 || f[1] > 12 || f[2] < 1 || f[2] > 31 || f[3] > 23 || f[4] > 59 || f[5] > 60)
            throw new IllegalArgumentException(s);
        int offset = 0;
        boolean zoned = false;
        if (p < s.length()) {
            char o = s.charAt(p++);
            if (o == 'Z') {
                zoned = true;
            } else if (o == '+' || o == '-') {
                zoned = true;
                int h = 0, m = 0;
                // The hour digits, the apostrophe and the minutes are each optional. For -08'00, h
                // is 8 and m is 0, which gives an offset of -28800000 ms.
                if (p + 2 <= s.length()) {
                    h = digits(s, p, 2);
                    p += 2;
                }
                if (p < s.length() && s.charAt(p) == '\'')
                    p++;
                if (p + 2 <= s.length() && Character.isDigit(s.charAt(p)))
                    m = digits(s, p, 2);
                offset = (h * 60 + m) * 60000 * (o == '-' ? -1 : 1);
            } else {
                throw new IllegalArgumentException(s);
            }
        }
        // With no zone marker, the default time zone is used. Otherwise the zone's ID is the
        // offset in milliseconds written as text.
        Calendar c = zoned ? new GregorianCalendar(new SimpleTimeZone(offset, Integer.toString(offset)))
                           : new GregorianCalendar();
        // Clearing first zeroes the milliseconds and every other field that set does not touch.
        // The getTimeInMillis call forces the fields to be computed at once.
        c.clear();
        c.set(f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
        c.getTimeInMillis();
        return c;
    }

    private static int digits(String s, int p, int len) {
        int v = 0;
        for (int i = p; i < p + len; i++) {
            char ch = s.charAt(i);
            if (ch < '0' || ch > '9')
                throw new IllegalArgumentException(s);
            v = v * 10 + (ch - '0');
        }
        return v;
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }

    /**
     * Only the bytes are compared, so two strings that differ only in hex mode are equal.
     */
    public boolean equals(Object o) {
        return (o instanceof PDFString) && Arrays.equals(value, ((PDFString)o).value);
    }

    public String toString() {
        return bytesToString(value);
    }
}
