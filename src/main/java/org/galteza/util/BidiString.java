package org.galteza.util;

import java.util.BitSet;
import java.util.Locale;

final public class BidiString {

    /**
     * The class to apply the Unicode Bidirectional Algorithm over a String.
     * This object provides a reference to an input array, and replaces the contents
     * of each in turn with each step in applying the UBA.
     */

    static {
        // Pairs of (character, mirrored character)
        int[] MIRROR_MAPPINGS = {};

        // Triples of (first character, last character, bidi class)
        int[] BIDI_CLASSES = {};

        mirrors = new SparseArray();
        bidiClasses = new byte[65536];
        for (int i = 0; i < MIRROR_MAPPINGS.length; i+= 2) {
            BidiString.mirrors.set(MIRROR_MAPPINGS[i], new Character((char)MIRROR_MAPPINGS[i+1]));
        }
        for (int i = 0; i < BIDI_CLASSES.length; i+= 3) { // Only the listed ones, rest is 0
            for (int j = BIDI_CLASSES[i]; j <= BIDI_CLASSES[i+1]; j++) {
                BidiString.bidiClasses[j] = (byte)BIDI_CLASSES[i+2];
            }
        }
    }

    private static final SparseArray mirrors;
    private static final byte[] bidiClasses;

    private char[] chars;
    private int length, offset, explicitCount, status;
    private Object[] objects;
    private int[] visualOrder, logicalOrder, levels, types;
    private final BitSet typesPresent = new BitSet(20);

    /**
     * Returned from {@link #getStatus} to mean there are no explicit embedding characters
     * and no right to left text, so no reordering is required. It can be left invisible
     * to the application (ie the application should do nothing to the input text or objects)
     */
    public static final int STATUS_NOCHANGE = 1;

    /**
     * Returned from {@link #getStatus} to indicate that {@link #bidi} needs to be called
     * to completely apply the UBA.
     */
    public static final int STATUS_NEEDSBIDI = 0;

    /**
     * Returned from {@link #getStatus} after calling {@link #bidi} to mean there is no
     * left to left or number text, so the string has simply been reversed.
     */
    public static final int STATUS_REVERSE = 2;

    /**
     * Returned from {@link #getStatus} after calling {@link #bidi} to indicate that you
     * can now use {@link #getCharacter} and {@link #getObject} to render the string visually.
     */
    public static final int STATUS_REORDER = 3;

    /**
     * Returned from {@link #getStatus} after calling {@link #bidi}, indicating that the 
     * explicit embedding characters were removed and the internal character buffer
     * has been rebuilt.
     */
    public static final int STATUS_REBUILD = 4;

    private static String[] rtlLanguages = {
            decodeString(stringToXorChars("")), decodeString(stringToXorChars("")), 
            decodeString(stringToXorChars("")), decodeString(stringToXorChars("")), 
            decodeString(stringToXorChars("")), decodeString(stringToXorChars("")), 
            decodeString(stringToXorChars(""))  
    };

    /**
     * Create a new BidiString object from a String
     */
    public BidiString(String str) {
        this(str.toCharArray(), 0, str.length());
    }

    /**
     * Create a new BidiString object from an array of characters.
     * 
     * @param characters the array of characters to be treated as the logical order string
     * @param offset the first character within the input array
     * @param length the length of the application-defined string
     */
    public BidiString(char[] characters, int offset, int length) {
        this(characters, offset, length, new Object[length]);
    }

    /**
     * 0 means definitely need to bidi, 1 means no.
     * @param text
     * @param offset
     * @param count
     */
    public static final int bidiStatus(char[] text, int offset, int count) {
        for (int i = offset; i < offset + count; i++) {
            switch (bidiClasses[text[i]]) {
            case 3: case 4: case 5: case 6: case 2: case 1: case 7:
                return 0;
            }
        }
        return 1;
    }

    /**
     * Create a new BidiString object from an array of character. The optional objects
     * parameter must contain the same number of elements as the length, and in
     * the same order as the characters.
     * <p>By passing an array of objects, the client takes partial responsibility for
     * maintaining the characters and elements in ther order determined by the UBA - this
     * object will re-order the elements internally, so use this method if you need to
     * track where in the string various records were placed without re-imlementing the
     * UBA yourself.
     *
     * 
     * @param characters the array of characters to be treated as the logical order string
     * @param offset the first character within the input array
     * @param length the length of the application-defined string
     * @param objects an optional array of application-defined objects
     */
    public BidiString(char[] characters, int offset, int length, Object[] objects) {

        // Initialize the fields
        this.chars = characters;
        this.offset = offset;
        this.length = length;
        this.objects = objects;

        // Initialize the types
        for (int i = offset; i < offset + length; i++) {
            byte type = bidiClasses[characters[i]];
            typesPresent.set(type);
            if (type == 5 || type == 6 || type == 2 || type == 1 || type == 7) {
                explicitCount += 1;
            }
        }
        status = (explicitCount == 0 && !(typesPresent.get(3) || typesPresent.get(4))) ? STATUS_NOCHANGE : STATUS_NEEDSBIDI;
    }

    // Convenience methods to allow Bidi to be written more compactly 
    private final char charAt(int pos) { return chars[pos + offset]; }
    private final void setChar(int pos, char c) { chars[pos + offset] = c; }
    private final int levelAt(int pos) { return levels[pos]; }
    private final void setLevel(int pos, int level) { levels[pos] = level; }
    private final int typeAt(int pos) { return types[pos]; }
    private final void setType(int pos, int level) { types[pos] = level; }

    private final int visualIndex(int index) { return visualOrder[index]; }
    private final void setOrder(int pos, int visualPos) {
        visualOrder[pos] = visualPos;
        logicalOrder[visualPos] = pos;
    }

    /**
     * Return the status of this String. Will return one of the STATUS_ values,
     * see those fields for more information.
     *
     * @return the result of applying the Unicode Bidirectional Algorithm on the submitted data
     */
    public int getStatus() {
        return status;
    }

    /**
     * Get the length of the string
     *
     * @return the count of characters passed to the input of this class
     */
    public int getLength() {
        return length;
    }

    /**
     * Get the character at the specified index. Can only be called after {@link #bidi}
     * has been called.
     *
     * @param pos the index of the character to be returned
     * @return the character at the specified UBA-processed position
     */
    public char getCharacter(int pos) {
        return charAt(visualIndex(pos));
    }

    /**
     * Get the object at the specified index. Can only be called after {@link #bidi}
     * has been called.
     *
     * @param pos the index of the object to be returned
     * @return the object passed to the constructor at the specified UBA-processed position
     */
    public Object getObject(int pos) {
        return objects[visualIndex(pos)];
    }

    /**
     * "In-line" the modifications to the characters and objects. The characters and objects
     * arrays passed to the constructor will be rebuilt in visual rather than logical order
     */
    public void changeInline() {
        char[] tempChars = new char[length];
        Object[] tempObjects = new Object[length];
        System.arraycopy(chars, offset, tempChars, 0, length);
        System.arraycopy(objects, 0, tempObjects, 0, length);
        for (int i = 0; i < length; i++) {
            chars[i + offset] = tempChars[visualIndex(i)];
            objects[i] = tempObjects[visualIndex(i)];
        }
    }

    /**
     * Perform the Unicode Bidirectional Algorithm to the data.
     *
     * @param locale the Locale of the data
     */
    public void bidi(Locale locale) {

        // Set the fields up
        visualOrder = new int[length];
        logicalOrder = new int[length];
        levels = new int[length];
        types = new int[length];

        // Initialize logicalToVisual to the identity
        for (int i = 0; i < length; i++) {
            visualOrder[i] = logicalOrder[i] = i;
        }

        // If there are no explicit embeddings, no left to left and no number characters,
        // the whole string is simply reversed
        if (explicitCount <= 0 && !(typesPresent.get(0) || typesPresent.get(8) || typesPresent.get(11))) {
            for (int i = 0; i < length; i++) {
                setOrder(i, length - i - 1);
                if (mirrors.get(charAt(i)) != null) {
                    setChar(i, ((Character)mirrors.get(charAt(i))).charValue());
                }
            }
            status = STATUS_REVERSE;
            return;
        }

        // Set the default embedding level from the input language
        int paragraphLevel = 
            (locale.getLanguage().equals(rtlLanguages[5]) || locale.getLanguage().equals(rtlLanguages[1]) ||
             locale.getLanguage().equals(rtlLanguages[4]) || locale.getLanguage().equals(rtlLanguages[3]) ||
             locale.getLanguage().equals(rtlLanguages[2]) || locale.getLanguage().equals(rtlLanguages[6]) ||
             locale.getLanguage().equals(rtlLanguages[0])) ? 1 : 0;

        // Initialize the types
        for (int i = 0; i < length; i++) {
            setType(i, bidiClasses[charAt(i)]);
            setLevel(i, paragraphLevel);
        }
        status = STATUS_REORDER;

        // X1 to X8: Compute the explicit embedding levels, applying them to the
        // types along the way,
        if (explicitCount > 0) {
            applyExplicitLevels(paragraphLevel);

            char[] newChars = new char[length - explicitCount];
            int[] newTypes = new int[length - explicitCount];
            int[] newLevels = new int[length - explicitCount];
            int index = 0;
            for (int i = 0; i < length; i++) {
                byte charBidiClass = bidiClasses[charAt(i)];
                if (charBidiClass == 5 || charBidiClass == 6 ||
                        charBidiClass == 2 || charBidiClass == 1 || charBidiClass == 7) {
                    // explicit embedding characters are dropped
                } else {
                    newChars[index] = charAt(i);
                    newTypes[index] = typeAt(i);
                    newLevels[index] = levelAt(i);
                    index++;
                }
            }
            chars = newChars;
            types = newTypes;
            levels = newLevels;
            offset = 0;
            length -= explicitCount;
            status = STATUS_REBUILD;
        }

        for (int pos = 0, level_old = paragraphLevel; pos < length;) {

            // We now have a run of characters with the same embedding level.
            int level = levelAt(pos);
            int direction = levelDirection((level_old > level) ? level_old : level);
            int next;

            // Find the end of the run of characters with this embedding level
            for (next = pos + 1; next < length && levelAt(next) == level; next++);

            // Level of the first character after the run. If there is no such character
            // (ie we have reached the end of the text) use the paragraph level.
            int level_next = (next < length) ? levelAt(next) : paragraphLevel;
            int direction_next = levelDirection((level_next > level) ? level_next : level);

            resolveWeakTypes(pos, next, level, direction, direction_next);
            resolveNeutrals(pos, next, level, direction, direction_next);
            resolveLevels(pos, next, level, direction, direction_next);

            pos = next;
            level_old = level;
        }

        reorderRuns();
    }

    private void setTypeRange(int start, int end, int type) {
        for (int pos = start; pos < end; pos++) { setType(pos, type); }
    }

    // Odd levels are right to left (3), even levels left to right (0)
    private final int levelDirection(int level) {
        return (((level & 1) == 1) ? 3 : 0);
    }

    // Returns the first position from i onwards whose type is not one of
    // the given types, or end if there is none
    private int nextNotIn(int i, int end, int[] types)
    {
        i--;
        JUMPLOOP:
            while (++i < end) {
                int ti = typeAt(i);
                for (int t = 0; t < types.length; t++) {
                    if (ti == types[t]) {
                        continue JUMPLOOP;
                    }
                }
                return i;
            }
            return end;
    }

    private void applyExplicitLevels(int paragraphLevel) {
        byte[] levels = computeExplicitLevels((byte)paragraphLevel);
        for (int pos = 0; pos < length; pos++) {
            byte level = levels[pos];
            if ((level & 128) != 0) {
                level &= 127;
                setType(pos, levelDirection(level));
            }
            setLevel(pos, level);
        }
    }

    // X1 to X8
    // The top bit of a returned level marks a level set by an override.
    private byte[] computeExplicitLevels(byte base_level)
    {

        int overflow_number = 0;
        int empty_override = 0;
        byte last_level = base_level;
        byte last_level_override = base_level;

        int size = length;
        byte[] levels = new byte[size];

        byte[] levelstack = new byte[62];
        int levelstackpos = 0;

        for (int pos = 0; pos < size; pos++) {
            levels[pos] = last_level_override;

            int t = typeAt(pos);
            switch (t) {

            // rules (X2) to (X5)
            case 1: case 2: case 5: case 6:
                if (empty_override == 0) {
                    byte level;
                    if (t != 5 && t != 6) {
                        // next even level
                        level = (byte)((last_level + 2) & ~1);
                    } else {
                        // next odd level
                        level = (byte)((last_level + 1) | 1);
                    }

                    if (level < 62) {
                        levelstack[levelstackpos] = last_level_override;
                        levelstackpos++;

                        last_level = level;
                        if (t != 2 && t != 6) {
                            last_level_override = level;
                        } else {
                            last_level_override = (byte)(level | 0x80);
                        }

                        levels[pos] = last_level_override;
                        break;
                    }
                    if (last_level == 60) {
                        overflow_number++;
                        break;
                    }
                }
                empty_override++;
                break;

            // rule (X7)
            case 7:
                if (empty_override > 0) {
                    empty_override--;
                } else if (overflow_number > 0 && last_level != 61) {
                    overflow_number--;
                } else if (levelstackpos > 0) {
                    levelstackpos--;
                    last_level_override = levelstack[levelstackpos];
                    last_level = (byte)(last_level_override & 0x7f);
                }
                break;

            // we also need to reset on paragraph separators
            case 15:
                levelstackpos = 0;
                empty_override = 0;
                overflow_number = 0;
                last_level = base_level;
                last_level_override = base_level;

                levels[pos] = base_level;
                break;

            default:
                break;
            }
        }
        return levels;
    }

    private void resolveWeakTypes(int pos, int limit, int level, int direction, int last_strong_direction)
    {
        //     W1: resolve NSM to the type before it
        int previous_type = direction;

        for (int i = pos; i < limit; i++) {
            int t = typeAt(i);
            if (t == 13) {
                setType(i, previous_type);
            } else {
                previous_type = t;
            }
        }

        //     W2: EN preceded by AL becomes AN
        for (int pos1 = pos; pos1 < limit; pos1++) {
            if (typeAt(pos1) == 8) {
                for (int i = pos1-1; i >= pos; i--) {
                    int t = typeAt(i);
                    if (t == 0 || t == 3 || t == 4) {
                        if (t == 4) {
                            setType(pos1, 11);
                        }
                        break;
                    }
                }
            }
        }

        //     W3: resolve AL 
        for (int i = pos; i < limit; i++) {
            if (typeAt(i) == 4) {
                setType(i, 3);
            }
        }

        //     W4: resolve single ES and CS 
        for (int pos1 = pos + 1; pos1 < limit - 1; pos1++) {
            if (typeAt(pos1) == 9 || typeAt(pos1) == 12) {

                previous_type = typeAt(pos1-1);
                int next_type = typeAt(pos1+1);
                if (previous_type == 8 && next_type == 8) {
                    setType(pos1, 8);
                } else if (typeAt(pos1) == 12 && previous_type == 11 && next_type == 11) {
                    setType(pos1, 11);
                }
            }
        }

        //     W5: resolve ET
        for (int pos1 = pos; pos1 < limit; pos1++) {
            if (typeAt(pos1) == 10) {
                int prev = pos1;
                pos1 = nextNotIn(pos1, limit, new int[] { 10 });
                previous_type = (prev == pos) ? direction : typeAt(prev - 1);
                int after = (pos1 == limit) ? last_strong_direction : typeAt(pos1);
                if (previous_type == 8 || after == 8) {
                    setTypeRange(prev, pos1, 8);
                }
            }
        }

        //     W6: ES, ET, CS not already set become other neutrals
        for (int i = pos; i < limit; i++) {
            int t = typeAt(i);
            if (t == 9 || t == 10 || t == 12) {        
                setType(i, 18);
            }
        }

        //     W7: EN after a left to left strong type becomes L
        for (int i = pos; i < limit; i++) {
            if (typeAt(i) == 8) {
                int last_type = direction;
                for (int j = i - 1; j >= pos; j--) {
                    int t = typeAt(j);
                    if (t == 0 || t == 3) {
                        last_type = t;
                        break;
                    }
                }
                if (last_type == 0) {
                    setType(i, 0);
                }
            }
        }
    }

    private void resolveNeutrals(int pos, int limit, int level, int direction, int direction_next) {
        for (int i = pos; i < limit; i++) {
            int t = typeAt(i);
            if (t == 17 || t == 18 ||
                    t == 15 || t == 16) {
                int pos1 = i;
                i = nextNotIn(i, limit, new int[] { 15, 16, 17, 18 });

                // numbers count as right to left
                int previous_type;
                if (pos1 == pos) {
                    previous_type = direction;
                } else {
                    previous_type = typeAt(pos1-1);
                    switch (previous_type) {
                    case 11: previous_type = 3; break;
                    case 8: previous_type = 3; break;
                    }
                }

                int next_type;
                if (i == limit) {
                    next_type = direction_next;
                } else {
                    next_type = typeAt(i);
                    switch (next_type) {
                    case 11: next_type = 3; break;
                    case 8: next_type = 3; break;
                    }
                }

                setTypeRange(pos1, i, (next_type == previous_type) ? next_type : levelDirection(level));
            }
        }
    }

    private void resolveLevels(int pos, int limit, int level, int direction, int direction_next) {

        // rule I1 (even )/ I2 (odd)
        if ((level & 1) == 0) {
            for (int i = pos; i < limit; i++) {
                switch (typeAt(i)) {

                case 0: break;
                case 3: setLevel(i, levelAt(i) + 1); break;

                default: setLevel(i, levelAt(i) + 2); break;
                }
            }
        } else {
            for (int i = pos; i < limit; i++) {
                if (typeAt(i) != 3) {
                    setLevel(i, levelAt(i) + 1);
                }
            }
        }
    }

    private void reorderRuns() {
        int highestLevel = 0;
        int lowestOddLevel = 63;

        // Find the highest level and the lowest odd level per line to know
        // which part of the line has to be reversed.
        for (int i = 0; i < length; i++) {
            int level = levelAt(i);
            if (level > highestLevel) {
                highestLevel = level;
            }
            if ((level & 1) != 0 && level < lowestOddLevel) {
                lowestOddLevel = level;
            }
            if (typeAt(i) == 3 && mirrors.get(charAt(i)) != null) {
                setChar(i, ((Character)mirrors.get(charAt(i))).charValue());
            }
        }

        // Reverse all RTL runs of each level.
        for (int level = highestLevel; level >= lowestOddLevel; level -= 1) {
            for (int pos = 0; pos < length; pos++) {
                if (levelAt(pos) >= level) {
                    int end;
                    for (end = pos + 1; end < length && levelAt(end) >= level; end++) { }

                    int re = end - 1;
                    int le = pos;
                    for (; le < re; le++, re--) {
                        int temp = visualIndex(le);
                        setOrder(le, visualIndex(re));
                        setOrder(re, temp);
                    }
                    pos = end;
                }
            }
        }
    }

    // Decoding of the encoded strings
    private static char[] stringToXorChars(String s) { 
        char[] xorChars = s.toCharArray(); 
        if (xorChars.length == 1) xorChars[0] ^= 'x';
        return xorChars; 
    } 
    private static String decodeString(char[] xorChars) { 
        for (int i = 0, length = xorChars.length; i < length; i++) { 
            xorChars[i] ^= (i % 5 == 0) ? 'B' : ((i % 5 == 1) ? 'U' : ((i % 5 == 2) ? 'E' : ((i % 5 == 3) ? '=' : 'x'))); 
        } 
        return new String(xorChars).intern(); 
    } 
}
