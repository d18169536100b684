/*
 * Decodes ASCII base-85 text into bytes, one group for each fillQueue call. It reads up to five
 * significant characters, skipping whitespace, and pushes the group's 32-bit value onto the
 * inherited byte queue, high byte first. A 'z' at the start of a group stands for four zero bytes.
 * Either '~>' or the end of input ends the data.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;

import org.galteza.util.ByteQueueInputStream;

class Ascii85InputStream extends ByteQueueInputStream {

    Ascii85InputStream(InputStream in) {
        super(in, 4);
    }

    /**
     * Unread positions of a short final group stay 'u' (digit 84), so the group rounds up only in
     * its dropped low bytes. For example, '!!' gives 84*7225+84*85+84 = 614124, so one byte, 0, is
     * pushed.
     */
    public void fillQueue(int limit) throws IOException {
        int value = 0;
        int charpos = 0;
        int[] chars = new int[] {'u','u','u','u','u'};
        while (charpos < 5) {
            int read;
            while (true) {
                read = in.read();
                if (read != ' ' && read != '\n' && read != '\r' && read != '\t')
                    break;
            }
            // A 'z' inside a group is an error. At the start of a group it yields five '!' digits
            // (value 0) and charpos 5, so four zero bytes are pushed.
            if (read == 'z') {
                if (charpos == 0)
                    chars = new int[] {'!','!','!','!','!'};
                else
                    throw new IOException(strings[2]);
                charpos = 5;
                break;
            }
            else if (read == '~') {
                read = in.read();
                if (read == '>') {
                    // An end marker at the start of a group pushes nothing. In mid-group, the
                    // partial group read so far is still emitted below.
                    if (charpos == 0)
                        return;
                    break;
                }
                else
                    throw new IOException(strings[0]);
            }
            else if (read == -1) {
                if (charpos == 0) {
                    return;
                }
                else
                    throw new IOException(strings[1]);
            }
            else {
                chars[charpos++] = read;
            }
        }
        // Int arithmetic keeps the low 32 bits, and the shifts below take the bytes at 24, 16, 8
        // and 0 from them.
        for (int i=0; i<5; i++)
            value = value*85 + (chars[i]-'!');

        // a final group of n characters gives n-1 bytes
        for (int i=0; i<charpos-1; i++)
            push((byte)((value >> (24-8*i)) & 0xff));
    }

    private static char[] encodeChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length==1)
            charArray[0] ^= 0x7C;
        return charArray;
    }

    private static String decodeString(char[] charArray) {
        for (int i=0, len=charArray.length; i<len; i++) {
            switch(i%5) {
                case 0: charArray[i] ^= 0x23; break;
                case 1: charArray[i] ^= 0x21; break;
                case 2: charArray[i] ^= 0x7C; break;
                case 3: charArray[i] ^= 0x26; break;
                case 4: charArray[i] ^= 0x7C; break;
            }
        }
        return (new String(charArray)).intern();
    }

    private static String strings[] = {
        /* 0 */ decodeString(encodeChars("")),
        /* 1 */ decodeString(encodeChars("")),
        /* 2 */ decodeString(encodeChars("")),
    };

}
