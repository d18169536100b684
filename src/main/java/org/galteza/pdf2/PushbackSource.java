/*
 * Splits PDF bytes into tokens over a seekable stream. readToken skips whitespace and returns one
 * lexical unit, nextToken drops comment tokens, and peekToken saves and restores the position
 * around nextToken. Brackets and dictionary delimiters come back as shared constant buffers.
 * Comments, hex strings, literal strings and plain tokens are copied out of a reusable scratch
 * buffer. Malformed input throws an IOException whose message includes the position reported by
 * tell().
 */
package org.galteza.pdf2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.galteza.util.ByteBuffer;
import org.galteza.util.SeekableInputStream;

/**
 * A class to help with tokenizing PDF files. It acts as an
 * InputStream, plus several convenience functions to facilitate
 * tokenizing PDFs.
 */

final class PushbackSource extends SeekableInputStream {
    private static final ByteBuffer EMPTY_TOKEN  = new ByteBuffer("");
    private static final ByteBuffer EOF_TOKEN    = new ByteBuffer("");
    private static final ByteBuffer DICT_START   = new ByteBuffer(xorDecode(xorChars("")));
    private static final ByteBuffer DICT_END     = new ByteBuffer(xorDecode(xorChars("")));
    private static final ByteBuffer ARRAY_START  = new ByteBuffer("");
    private static final ByteBuffer ARRAY_END    = new ByteBuffer("");
    /**
     * A scratch buffer reused by readToken calls. Each token copies it with toByteArray before
     * returning, so later resets leave earlier tokens intact.
     */
    private ByteArrayOutputStream buffer2 = new ByteArrayOutputStream(80);

    PushbackSource(InputStream in) throws IOException {
        super(in);
    }

    PushbackSource(File file) throws IOException {
        super(file);
    }

    /**
     * Return the next PDF token in the stream, comments included,
     * or null at the end of the stream.
     */
    ByteBuffer readToken() throws IOException {
        int i = read();
        while (i != -1 && isWhitespace(i))
            i = read();
        // End of input, including input that ends in whitespace, yields null rather than a token.
        if (i < 0)
            return null;
        int j;
        if (i == '[')
            return ARRAY_START;
        if (i == ']')
            return ARRAY_END;
        // A comment runs to the end of its line, and the CR or LF that ends it is read and
        // dropped. The token keeps its leading '%', which is what nextToken tests for.
        if (i == '%') {
            buffer2.reset();
            do {
                buffer2.write(i);
                i = read();
            } while (i != -1 && i != '\r' && i != '\n');
            return new ByteBuffer(buffer2.toByteArray());
        }
        // A second '<' opens a dictionary; otherwise this is a hex string. The char after '<' and
        // each following hex digit are kept, and whitespace between them is dropped. The first
        // other char must be '>', so '<4 1>' gives '<41>'.
        if (i == '<') {
            j = read();
            if (j == '<')
                return DICT_START;
            buffer2.reset();
            buffer2.write('<');
            if (j == '>')
                buffer2.write('>');
            else {
                for (;;) {
                    buffer2.write(j);
                    do {
                        j = read();
                    } while (isWhitespace(j));
                    if ((j >= '0' && j <= '9') || (j >= 'a' && j <= 'f') || (j >= 'A' && j <= 'F'))
                        continue;
                    break;
                }
                if (j != '>')
                    fail(strings[3]);
                buffer2.write(j);
            }
            return new ByteBuffer(buffer2.toByteArray());
        }
        // A single '>' is valid only as the first half of '>>'.
        if (i == '>') {
            j = read();
            if (j == '>')
                return DICT_END;
            fail(strings[5]);
            return null;
        }
        if (i == '(') {
            buffer2.reset();
            buffer2.write(i);
            int parens = 0;
            boolean skipread = true;
            // Records the position just after '(', so an unterminated string can report where it
            // began.
            int posn = tell();
            // Nested parentheses are counted, so the string ends only at the ')' that takes parens
            // below zero. For example, (a(b)c) stays one token as parens goes 1, 0, then -1.
            // Escaped parentheses pass through the escape branch and are not counted.
            do {
                if (skipread)
                    i = read();
                skipread = true;
                if (i == '\\') {
                    i = read();
                    if (i == 'n')
                        buffer2.write('\n');
                    else if (i == 'r')
                        buffer2.write('\r');
                    else if (i == 't')
                        buffer2.write('\t');
                    else if (i == 'b')
                        buffer2.write('\b');
                    else if (i == 'f')
                        buffer2.write('\f');
                    else if (i >= '0' && i <= '7') {
                        // Octal. Up to 3 digits.
                        int oct = i-'0';
                        i = read();
                        if (i >= '0' && i <= '7') {
                            oct = (oct <<3) | (i-'0');
                            i = read();
                            if (i >= '0' && i <= '7') {
                                oct = (oct <<3) | (i-'0');
                                i = read();
                            }
                        }
                        buffer2.write(oct);
                        // The char after the octal digits has already been read, so the loop
                        // examines it instead of reading a new one. For example, \101 yields 65,
                        // and write keeps only the low byte of larger values such as \777.
                        skipread = false;
                    }
                    else if (i == '\r' || i == '\n') {
                        // Line continuation: CR LF counts as one line end
                        int eol = i;
                        // A backslash before a line end drops the line end, so the string
                        // continues with no newline added.
                        i = read();
                        if (eol == '\r' && i == '\n')
                            i = read();
                        skipread = false;
                    }
                    else
                        buffer2.write(i);
                }
                else if (i == '\r' || i == '\n') {
                    // Any line ending (CR, LF or CR LF) becomes a single newline
                    int eol = i;
                    i = read();
                    if (eol == '\r' && i == '\n')
                        i = read();
                    // The char after the line end is already in i, so clearing skipread makes the
                    // loop examine it next.
                    skipread = false;
                    buffer2.write('\n');
                }
                else {
                    if (i == '(')
                        parens++;
                    else if (i == ')')
                        parens--;
                    buffer2.write(i);
                }
            } while (i != -1 && (i != ')' || parens >= 0));
            // On end of input, the position is rewound to the string's start before failing, so
            // the error reports where the string opened.
            if (i == -1) {
                seek(posn);
                fail(strings[2]);
            }
            return new ByteBuffer(buffer2.toByteArray());
        }
        // Names keep their leading '/', and a stray ')' is an error. Any other char starts a plain
        // token.
        if (i == '/')
            j = i;
        else if (i == ')' || i == '>') {
            fail(strings[4]+(char)i+"");
            return null;
        }
        else
            j = i;

        buffer2.reset();
        // Reading stops at whitespace, a delimiter or end of input. Because '/' is a delimiter,
        // '/A/B' yields '/A' and then '/B'.
        do {
            buffer2.write(j);
            j = read();
        } while(j != -1 && !isWhitespace(j) && !isDelimiter(j));

        // The stopping char is pushed back so the next call sees the delimiter. At end of input
        // there is nothing to push back.
        if (j != -1)
            unread();

        return new ByteBuffer(buffer2.toByteArray());
    }

    ByteBuffer nextToken() throws IOException {
        ByteBuffer buffer = readToken();
        // Plain tokens stop at '%', so only comment tokens can begin with it, and this loop
        // discards comments alone.
        while (buffer != null && buffer.charAt(0) == '%') {
            buffer = readToken();
        }
        return buffer;
    }

    ByteBuffer peekToken() throws IOException {
        // Restoring the saved position means a peek consumes nothing, while it still skips
        // comments the way nextToken does.
        int posn = tell();
        ByteBuffer buffer = nextToken();
        seek(posn);
        return buffer;
    }

    private static final boolean isWhitespace(int i) {
        // NUL counts as whitespace and -1 does not, which ends the skipping loops at end of input.
        return i == ' ' || i == '\n' || i == '\r' || i == '\f' || i == '\t' || i == 0;
    }

    private static final boolean isDelimiter(int i) {
        return i=='(' || i==')' || i=='<' || i=='>' || i=='[' || i==']' || i=='/' || i=='%';
    }

    private void fail(String message) throws IOException {
        // This method always throws, so the return statements after its calls are never reached.
        throw new IOException(strings[0]+tell()+strings[1]+message);
    }

    private static char[] xorChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length==1)
            charArray[0] ^= 0x7F;
        return charArray;
    }

    private static String xorDecode(char[] charArray) {
        for (int i=0, len=charArray.length; i<len; i++) {
            switch(i%5) {
                case 0: charArray[i] ^= 0x0A; break;
                case 1: charArray[i] ^= 0x62; break;
                case 2: charArray[i] ^= 0x1B; break;
                case 3: charArray[i] ^= 0x5E; break;
                case 4: charArray[i] ^= 0x7F; break;
            }
        }
        return (new String(charArray)).intern();
    }

    private static String strings[] = {
        /* 0 */ xorDecode(xorChars("")),
        /* 1 */ xorDecode(xorChars("")),
        /* 2 */ xorDecode(xorChars("")),
        /* 3 */ xorDecode(xorChars("")),
        /* 4 */ xorDecode(xorChars("")),
        /* 5 */ xorDecode(xorChars("")),
    };
}
