package org.galteza.pdf2;

import java.util.StringTokenizer;

/**
 * Produce a MaxiCode barcode in mode 2, 3, 4 or 5. Mode 1 is not supported.
 */
public class MaxiCode extends PDFBarCode {

    private static String strings[] = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    // Hexagon geometry: each hexagon is 29 units wide, the vertical extent of a hexagon
    // and the distance between rows are scaled from that.
    private static final float
        hexVerticalScale = (float)(2 / Math.sqrt(3)),
        hexRowScale  = (float)(1.5 / Math.sqrt(3));
    // Row (upper bits) and column (lower 5 bits) of each of the 864 modules
    private static final int gridPositions[] = {};

    // GF(64) lookup tables used by gfMultiply
    private static final int expTable[] = {};    // exponent --> value
    private static final int logTable[] = {};    // value --> exponent

    // Country names, indexed by MaxiCode country code
    private static final String countryCodes[] = {null, null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, null, null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null,
        xorDecode(toXorChars("")), null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, null, null,
        xorDecode(toXorChars("")), null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")), null, null, null,
        null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null,
        null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null, null, null, null, xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, null,
        null, xorDecode(toXorChars("")), null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")),
        null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null,
        null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars("")),
        null, null, null, null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        null, null, strings[29], null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        xorDecode(toXorChars("")), null, null, null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null,
        xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, xorDecode(toXorChars("")), null, null, null, null,
        null, null, null, null, null, null, null, null, null, xorDecode(toXorChars("")), null, null, null, null, null,
        xorDecode(toXorChars("")), null, null, null, null, xorDecode(toXorChars("")), null, null, null, xorDecode(toXorChars("")), null, null, xorDecode(toXorChars(""))
    };

    // Character sets, indexed by the current set
    private static final String codeSets[] = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")) };

    // Generator polynomial for the primary message
    private static final int primaryPoly[] = {};
    // Generator polynomial for mode 4
    private static final int mode4Poly[] = {};
    // Generator polynomial for mode 5
    private static final int mode5Poly[] = {};
    
    ////////////////////////////////////////////////////////////////////////////////////////////

    private byte[] moduleBits = new byte[865];
    private int currentSet, returnSet, shiftCount, mode;
    private boolean compressDigits = true;
    private float moduleSize = 72.0f, width= 80.0f;

    private MaxiCode() {
        returnSet = currentSet = shiftCount = 0;
    }

    /**
     * Constructor for MaxiCode mode 4 or 5. Mode 5 has more error correction
     * and less room for data.
     * @param   isMode5 <b>true</b> if we should do Mode 5, <b>false</b> otherwise
     * @param   message The message to encode
     */
    public MaxiCode(String message, boolean isMode5) {
        this();
        if (message.startsWith(strings[17])) {
            StringTokenizer st = new StringTokenizer(message,"",true);
            String prefix = st.nextToken();
            prefix = prefix + st.nextToken();
            String zipstring = st.nextToken();
            st.nextToken();      // skip delimiter
            int country=-1,postcode=0;
            try {
                country=Integer.parseInt(st.nextToken());
                st.nextToken();  // skip delimiter
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(strings[16]);
            }
            try {
                postcode=Integer.parseInt(st.nextToken());
                st.nextToken(); // skip delimiter
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(strings[20]);
            }
            String rest = prefix+zipstring.substring(0,2);
            zipstring=zipstring.substring(2);
            while (st.hasMoreTokens()) {
                rest+=st.nextToken();
            }

            try {
                encodeMode2(postcode, Integer.parseInt(zipstring), country);
            } catch (NumberFormatException e) {
                encodeMode3(postcode,zipstring,country);
            }
            encodeText(rest);
        } else {
            try {
                mode = isMode5 ? 5 : 4;
                setCodeword(1, mode); // set correct mode in codeword 1;
                encodeText(message);
            } catch (NegativeArraySizeException e) {
                throw new IllegalArgumentException(strings[18]+mode+strings[19]);
            }
        }
        encodeErrorCorrection();
    }

    /**
     * Constructor for MaxiCode mode 2 or 3
     * @param   postcode    The postcode. Integer
     * @param   zip  A zipcode string(no spaces)
     * @param   countrycode The country code, see {@link #getCountryCode}.
     * @param   message The message to encode
     */
    public MaxiCode(int postcode, String zip, int countrycode, String message)
    {
        this();
        try {
            encodeMode2(postcode, Integer.parseInt(zip), countrycode);
        } catch (NumberFormatException e) {
            encodeMode3(postcode, zip, countrycode);
        }
        encodeText(message);
        encodeErrorCorrection();
    }

    /**
     * Reconstruct a MaxiCode object from the raw bit pattern (which is 144 6-bit characters).
     * <p>
     * A MaxiCode objected created in this way does not encode anything.
     * @param   modules An array of 864 bytes, each of which is either 0 or 1. The first bit is the
     * MSB of data character 1, the 6th bit is the LSB of data character 1, and so on.
     */
    public MaxiCode(byte[] modules) {
        if (modules.length != 864) {
            throw new IllegalArgumentException(strings[30]);
        }
        this.moduleBits = modules;
    }

    /**
     * Get the MaxiCode country code.
     * @param country A string with the current countries name
     * @return the internal MaxiCode countrycode for that country
     * @exception IllegalArgumentException if the country cannot be matched.
     */
    public static final int getCountryCode(String country) {
        country = country.toUpperCase().intern();
        if (country == strings[28]) {
            country = strings[29];
        }

        for (int i = 0; i < countryCodes.length; i++){
            if (countryCodes[i] == country) {
                return i;
            }
        }
        throw new IllegalArgumentException(strings[27]+country+"");
    }

    private void encodeMode3(int postcodePrimary, String postcodeSecondary, int countrycode) {
        mode = 3;

        // add blanks for non 6-character max codes:
        while (postcodeSecondary.length() < 6) {
            postcodeSecondary += " ";
        }

        String pcodeS = postcodeSecondary.substring(0, 6);
        for (int i = 0; i < 6; i++) {
            if (codeSets[0].indexOf( pcodeS.charAt(i) ) < 0 ) {
                throw new IllegalArgumentException(strings[26]+pcodeS+strings[25]);
            }
        }

        encodePrimary(postcodePrimary, countrycode);

        setBit(39, codeSets[0].indexOf(pcodeS.charAt(0)) & 32);
        setBit(40, codeSets[0].indexOf(pcodeS.charAt(0)) & 16);
        setBit(41, codeSets[0].indexOf(pcodeS.charAt(0)) & 8);
        setBit(42, codeSets[0].indexOf(pcodeS.charAt(0)) & 4);
        setBit(31, codeSets[0].indexOf(pcodeS.charAt(0)) & 2);
        setBit(32, codeSets[0].indexOf(pcodeS.charAt(0)) & 1);

        setBit(33, codeSets[0].indexOf(pcodeS.charAt(1)) & 32);
        setBit(34, codeSets[0].indexOf(pcodeS.charAt(1)) & 16);
        setBit(35, codeSets[0].indexOf(pcodeS.charAt(1)) & 8);
        setBit(36, codeSets[0].indexOf(pcodeS.charAt(1)) & 4);
        setBit(25, codeSets[0].indexOf(pcodeS.charAt(1)) & 2);
        setBit(26, codeSets[0].indexOf(pcodeS.charAt(1)) & 1);

        setBit(27, codeSets[0].indexOf(pcodeS.charAt(2)) & 32);
        setBit(28, codeSets[0].indexOf(pcodeS.charAt(2)) & 16);
        setBit(29, codeSets[0].indexOf(pcodeS.charAt(2)) & 8);
        setBit(30, codeSets[0].indexOf(pcodeS.charAt(2)) & 4);
        setBit(19, codeSets[0].indexOf(pcodeS.charAt(2)) & 2);
        setBit(20, codeSets[0].indexOf(pcodeS.charAt(2)) & 1);

        setBit(21, codeSets[0].indexOf(pcodeS.charAt(3)) & 32);
        setBit(22, codeSets[0].indexOf(pcodeS.charAt(3)) & 16);
        setBit(23, codeSets[0].indexOf(pcodeS.charAt(3)) & 8);
        setBit(24, codeSets[0].indexOf(pcodeS.charAt(3)) & 4);
        setBit(13, codeSets[0].indexOf(pcodeS.charAt(3)) & 2);
        setBit(14, codeSets[0].indexOf(pcodeS.charAt(3)) & 1);

        setBit(15, codeSets[0].indexOf(pcodeS.charAt(4)) & 32);
        setBit(16, codeSets[0].indexOf(pcodeS.charAt(4)) & 16);
        setBit(17, codeSets[0].indexOf(pcodeS.charAt(4)) & 8);
        setBit(18, codeSets[0].indexOf(pcodeS.charAt(4)) & 4);
        setBit(7, codeSets[0].indexOf(pcodeS.charAt(4)) & 2);
        setBit(8, codeSets[0].indexOf(pcodeS.charAt(4)) & 1);

        setBit(9, codeSets[0].indexOf(pcodeS.charAt(5)) & 32);
        setBit(10, codeSets[0].indexOf(pcodeS.charAt(5)) & 16);
        setBit(11, codeSets[0].indexOf(pcodeS.charAt(5)) & 8);
        setBit(12, codeSets[0].indexOf(pcodeS.charAt(5)) & 4);
        setBit(1, codeSets[0].indexOf(pcodeS.charAt(5)) & 2);
        setBit(2, codeSets[0].indexOf(pcodeS.charAt(5)) & 1);
    }

    private void encodeMode2(int postcodePrimary, int postcodeSecondary,
        int countrycode)
    {
        mode = 2;
        String pcodeS = postcodeSecondary+"";

        if (countrycode == 840 && pcodeS.length() == 5 ) {       // USA:
            pcodeS+=strings[32];
        }
        if (pcodeS.length() > 9) {
            throw new IllegalArgumentException(strings[26] + pcodeS
                + strings[31]);
        }
        int pcodeLength = pcodeS.length();
        int pcodeSecond = Integer.parseInt(pcodeS);

        encodePrimary(postcodePrimary, countrycode);

        setBit(39, pcodeLength & 32);
        setBit(40, pcodeLength & 16);
        setBit(41, pcodeLength & 8);
        setBit(42, pcodeLength & 4);
        setBit(31, pcodeLength & 2);
        setBit(32, pcodeLength & 1);

        setBit(33, pcodeSecond & 1 << 29);
        setBit(34, pcodeSecond & 1 << 28);
        setBit(35, pcodeSecond & 1 << 27);
        setBit(36, pcodeSecond & 1 << 26);
        setBit(25, pcodeSecond & 1 << 25);
        setBit(26, pcodeSecond & 1 << 24);

        setBit(27, pcodeSecond & 1 << 23);
        setBit(28, pcodeSecond & 1 << 22);
        setBit(29, pcodeSecond & 1 << 21);
        setBit(30, pcodeSecond & 1 << 20);
        setBit(19, pcodeSecond & 1 << 19);
        setBit(20, pcodeSecond & 1 << 18);

        setBit(21, pcodeSecond & 1 << 17);
        setBit(22, pcodeSecond & 1 << 16);
        setBit(23, pcodeSecond & 1 << 15);
        setBit(24, pcodeSecond & 1 << 14);
        setBit(13, pcodeSecond & 1 << 13);
        setBit(14, pcodeSecond & 1 << 12);

        setBit(15, pcodeSecond & 1 << 11);
        setBit(16, pcodeSecond & 1 << 10);
        setBit(17, pcodeSecond & 1 << 9);
        setBit(18, pcodeSecond & 1 << 8);
        setBit(7, pcodeSecond & 1 << 7);
        setBit(8, pcodeSecond & 1 << 6);

        setBit(9, pcodeSecond & 1 << 5);
        setBit(10, pcodeSecond & 1 << 4);
        setBit(11, pcodeSecond & 1 << 3);
        setBit(12, pcodeSecond & 1 << 2);
        setBit(1, pcodeSecond & 1 << 1);
        setBit(2, pcodeSecond & 1 << 0);
    }

    // Postcode: 0..999, country: 0..999
    private void encodePrimary(int postcodePrimary, int countrycode) {
        if (postcodePrimary < 0 || postcodePrimary > 999) {
            throw new IllegalArgumentException(strings[33]);
        }
        if (countrycode < 0 || countrycode > 999) {
            throw new IllegalArgumentException(strings[34]);
        }

        setBit(55, postcodePrimary & 1 << 9);     // 55 is the MSB of 10
        setBit(56, postcodePrimary & 1 << 8);
        setBit(57, postcodePrimary & 1 << 7);
        setBit(58, postcodePrimary & 1 << 6);
        setBit(59, postcodePrimary & 1 << 5);
        setBit(60, postcodePrimary & 1 << 4);

        setBit(49, postcodePrimary & 1 << 3);
        setBit(50, postcodePrimary & 1 << 2);
        setBit(51, postcodePrimary & 1 << 1);
        setBit(52, postcodePrimary & 1 << 0);    // 52 is the lsb of 10

        setBit(53, countrycode & 1 << 9);     // 53 is the MSB of 10 (country)
        setBit(54, countrycode & 1 << 8);

        setBit(43, countrycode & 1 << 7);
        setBit(44, countrycode & 1 << 6);
        setBit(45, countrycode & 1 << 5);
        setBit(46, countrycode & 1 << 4);

        setBit(47, countrycode & 1 << 3);
        setBit(48, countrycode & 1 << 2);

        setBit(37, countrycode & 1 << 1);
        setBit(38, countrycode & 1 << 0);

        // mode number:
        setBit(3, mode & 1 << 3);
        setBit(4, mode & 1 << 2);
        setBit(5, mode & 1 << 1);
        setBit(6, mode & 1 << 0);
    }

    private void encodeErrorCorrection() {
        // Check words for the primary message
        computeCheckWords(1, 11, 1, primaryPoly);

        // Check words for the secondary message in modes 4 and 5:
        // first the 'even' check words, then the 'odd' ones.
        if (mode == 4) {
            computeCheckWords(21, 105, 2, mode4Poly);
            computeCheckWords(22, 106, 2, mode4Poly);
        } else if (mode == 5) {
            computeCheckWords(21, 89, 2, mode5Poly);
            computeCheckWords(22, 90, 2, mode5Poly);
        }
    }

    private void encodeText(String text) {
        if (compressDigits) {
            for (int i = 0; i < text.length() - 8; i++) { // simple compression for 9 or more digits
                boolean isLongNumber = true;
                for (int j = 0; isLongNumber && j < 9; j++) {
                    isLongNumber = Character.isDigit(text.charAt(i + j));
                }
                if (isLongNumber) {
                    int number = Integer.parseInt(text.substring(i, i + 9));
                    StringBuffer sb = new StringBuffer(text.length());
                    sb.append(text.substring(0, i)).append('\ufffb');
                    sb.append((char) ((number >> 24) & 63)); // 4*6=24
                    sb.append((char) ((number >> 18) & 63));
                    sb.append((char) ((number >> 12) & 63));
                    sb.append((char) ((number >> 6) & 63));
                    sb.append((char) ((number >> 0) & 63));
                    sb.append(text.substring(i + 9));
                    text = sb.toString();
                }
            }
        }

        int size = 0;
        for (int i = 0; i < text.length(); i++){
            char charvalue = text.charAt(i), nextChar1 = '\0',
                 nextChar2 = '\0', nextChar3 = '\0', nextChar4 = '\0';

            if (codeSets[currentSet].indexOf(charvalue) < 0) {
                // need to switch codesets or use shift...
                nextChar1 = i + 1 < text.length() ? text.charAt(i + 1) : '\0';
                nextChar2 = i + 2 < text.length() ? text.charAt(i + 2) : '\0';
                nextChar3 = i + 3 < text.length() ? text.charAt(i + 3) : '\0';
                nextChar4 = i + 4 < text.length() ? text.charAt(i + 4) : '\0';

                if (  currentSet == 1 && codeSets[0].indexOf(charvalue) >= 0) {
                    // currently in set 1, char is from set 0
                    if ( codeSets[0].indexOf(nextChar1) >= 0) {      // 1st next char from set 0:
                        if ( codeSets[0].indexOf(nextChar2) >= 0) {  // 2nd next char too:
                            // and maybe 3rd next char, too:
                            if ( codeSets[1].indexOf(nextChar3) >= 0) {
                                encodeChar( THREESHIFTA, size++);
                            } else if (codeSets[0].indexOf(nextChar3) >= 0) {
                                encodeChar( LATCHA, size++);
                            }
                            // 3rd is neither from set 0 nor set 1, so look at the 4th
                            else if ( codeSets[1].indexOf(nextChar4) >= 0) {
                                encodeChar( THREESHIFTA, size++);
                            } else {
                                encodeChar( LATCHA, size++);
                            }
                        }
                        // only 1st next char from set 0, not 2nd next char:
                        else {
                            encodeChar( TWOSHIFTA, size++);
                        }
                    } else {
                        encodeChar( SHIFTA, size++);          // next char is not from set 0
                    }
                }
                // currently in set 0, this and the next char are from set 1:
                else if (    currentSet == 0 && codeSets[1].indexOf(charvalue) >= 0 && codeSets[1].indexOf(nextChar1) >= 0) {
                    if ( codeSets[0].indexOf(nextChar1) >= 0 && codeSets[0].indexOf(nextChar2) >= 0 ) {
                        encodeChar( SHIFTB, size++);
                    } else {
                        encodeChar( LATCHB, size++);
                    }
                }
                // otherwise shift to the set containing the char:
                else if (codeSets[0].indexOf(charvalue) >= 0) {
                    encodeChar( SHIFTA, size++);
                } else if (codeSets[1].indexOf(charvalue) >= 0) {
                    encodeChar( SHIFTB, size++);
                } else if (codeSets[2].indexOf(charvalue) >= 0) {
                    encodeChar( SHIFTC, size++);
                    // test if LOCK asked for:
                    if (codeSets[2].indexOf(nextChar1) >= 0 && codeSets[2].indexOf(nextChar2) >= 0 &&codeSets[2].indexOf(nextChar3) >= 0) {
                        encodeChar( LOCK, size++);
                    }
                }
                else if (codeSets[3].indexOf(charvalue) >= 0) {
                    encodeChar( SHIFTD, size++);
                    // test if LOCK asked for
                    if (codeSets[3].indexOf(nextChar1) >= 0 && codeSets[3].indexOf(nextChar2) >= 0 && codeSets[3].indexOf(nextChar3) >= 0) {
                        encodeChar( LOCK, size++);
                    }
                } else if (codeSets[4].indexOf(charvalue) >= 0) {
                    encodeChar( SHIFTE, size++);
                    // test if LOCK asked for
                    if (codeSets[4].indexOf(nextChar1) >= 0 && codeSets[4].indexOf(nextChar2) >= 0 && codeSets[4].indexOf(nextChar3) >= 0) {
                        encodeChar( LOCK, size++);
                    }
                }
            }
            // now encode the current char itself:
            encodeChar( charvalue, size++);
        }
        // Fill with pad characters until the symbol is full:
        try {
            int length = text.length();
            while (true){
                encodeChar( '\ufffc', size++);
                length++;
            }
        } catch (NegativeArraySizeException e) {
        }
    }

    // Set single codeword in the bit array
    // (1-based valuepos 1..144!)
    private void setCodeword(int valuepos, int value) {
        if (valuepos < 1 || valuepos > 144) {
            throw new IllegalArgumentException(strings[23]
                + valuepos + strings[21]);
        }
        if (value < 0 || value > 63) {
            throw new IllegalArgumentException(strings[24]
                + value + strings[22]);
        }
        // 0-based bit position at value blockstart in bitarray:
        int bitpos = (valuepos - 1) * 6;

        moduleBits[bitpos++] = (byte) (value & 1 << 5);
        moduleBits[bitpos++] = (byte) (value & 1 << 4);
        moduleBits[bitpos++] = (byte) (value & 1 << 3);
        moduleBits[bitpos++] = (byte) (value & 1 << 2);
        moduleBits[bitpos++] = (byte) (value & 1 << 1);
        moduleBits[bitpos++] = (byte) (value & 1 << 0);
    }

    private void setBit(int bitpos, int value) {
        moduleBits[bitpos - 1] = (byte) (value != 0 ? 1 : 0);
    }

    // get current codeword (1-based valuepos 1..144!)
    private int getCodeword(int valuepos) {
        if (valuepos < 1 || valuepos > 144) return 0;

        // 0-based bit position at valueblock start in bitarray:
        int bitpos = (valuepos - 1) * 6;
        int value = 0;
        value += moduleBits[bitpos++] == 0 ? 0 : 32;
        value += moduleBits[bitpos++] == 0 ? 0 : 16;
        value += moduleBits[bitpos++] == 0 ? 0 : 8;
        value += moduleBits[bitpos++] == 0 ? 0 : 4;
        value += moduleBits[bitpos++] == 0 ? 0 : 2;
        value += moduleBits[bitpos++] == 0 ? 0 : 1;
        return value;
    }

    // Handle the shiftsets and chars while encoding the whole message.
    // Throws NegativeArraySizeException when the symbol is full.
    private void encodeChar(char charvalue, int pos){
        // first get the value of the char in codeset[currentset]:
        int value = codeSets[currentSet].indexOf(charvalue);
        if (value < 0 ) throw new IllegalArgumentException(strings[5]
            + Integer.toHexString((int)charvalue) + strings[0]+ charvalue
            + strings[14]+currentSet);

        // convert the character position to a codeword position
        if (mode == 2 || mode == 3) {
            if (pos >= 84) {
                throw new NegativeArraySizeException();
            }
            pos += 21;                              // skip the primary message
        } else if (mode == 4) {
            if (pos < 9) {
                pos += 2;
            } else if (pos >= 93) {
                throw new NegativeArraySizeException();
            }
            else pos += 12;
        }
        else if (mode == 5) {
            if (pos < 9) {
                pos += 2;
            } else if (pos >= 77) {
                throw new NegativeArraySizeException();
            } else pos += 12;
        }
        setCodeword(pos, value);

        if (shiftCount > 0) {                               // decrease the counter for shifting
            shiftCount--;
            if (charvalue == LOCK) shiftCount = 0;      // stop if this is Lock- symbol
            else if (shiftCount == 0) {
                currentSet = returnSet;                 // restore the previous codeset
            }
        }
        // Inside compressed digits: the following chars are used as they are
        if (currentSet == 5) {
            String tmp = strings[13] + Integer.toBinaryString(value);
            tmp = "" + tmp.substring(tmp.length() - 5)+"";
        }
        // This part handles codeset shifting.
        // key codes are LATCH, LOCK,  SHIFT[once], SHIFT[2][3]-state, PAD
        else {
            if (charvalue == LATCHA) {          // 'lock' to codeset A
                String tmp = strings[2];
                currentSet = 0;
                shiftCount = 0;
            } else if (charvalue == LATCHB) {
                String tmp = strings[1];
                currentSet = 1;                       // B
                shiftCount = 0;
            } else if (charvalue == SHIFTA) {   // shift - one only
                String tmp = strings[8];
                returnSet = currentSet;         // remember current codeset
                currentSet = 0;
                shiftCount = 1;
            } else if (charvalue == TWOSHIFTA) {// shift 2, then go back to current
                String tmp = strings[4];
                returnSet = currentSet;
                currentSet = 0;
                shiftCount = 2;
            } else if (charvalue == THREESHIFTA) {  // shift 3, then go back to current
                String tmp = strings[3];
                returnSet = currentSet;
                currentSet = 0;
                shiftCount = 3;
            } else if (charvalue == SHIFTB) {   // shift -one only
                String tmp = strings[7];
                returnSet = currentSet;         // remember current codeset
                currentSet = 1;
                shiftCount = 1;
            } else if (charvalue == SHIFTC) {   // shift -one only
                String tmp = strings[11];
                returnSet = currentSet;         // remember current codeset
                currentSet = 2;
                shiftCount = 1;
            } else if (charvalue == SHIFTD ) {  // shift -one only
                String tmp = strings[6];
                returnSet = currentSet;         // remember current codeset
                currentSet = 3;
                shiftCount = 1;
            } else if (charvalue == SHIFTE) {   // shift -one only
                String tmp = strings[9];
                returnSet = currentSet;         // remember current codeset
                currentSet = 4;
                shiftCount = 1;
            } else if (charvalue == '\ufffc') { // PAD - symbol
                String tmp = strings[12];

            } else if (charvalue == '\ufffb') {  // marks 9 compressed digits
                String tmp = strings[10];
                returnSet = currentSet;         // remember current codeset
                currentSet = 5;                 // the next 5 chars are the digits
                shiftCount = 5;
            } else if (charvalue == '\ufffa') {
                String tmp = strings[15];
            } else {
                String tmp =  ""+charvalue+"";
            }
        }
    }

    // Computes the check words by polynomial division over GF(64).
    // startpos and checkpos are 1-based codeword positions.
    private void computeCheckWords(int startpos, int checkpos, int stepsize, int genNum[]) {
        for (int pos = checkpos; pos < checkpos + genNum.length; pos += stepsize) {
            setCodeword(pos, 0);            // set checkdata to zero
        }
        int gn = genNum.length;
        for ( int k = startpos; k < checkpos; k+= stepsize) {
            int p = getCodeword(checkpos) ^ getCodeword(k);
            for (int j = 0; j < gn; j++) {
                setCodeword(checkpos + j * stepsize, getCodeword( checkpos + (j + 1) * stepsize)
                    ^ gfMultiply(p, genNum[j]));
            }
            setCodeword(checkpos + (gn - 1) * stepsize,
                gfMultiply(p, genNum[gn - 1]));
        }
    }

    private int gfMultiply(int a, int b) {
        if (a*b == 0) return 0;
        int r = logTable[a] + logTable[b];
        if (r >= 63) r -= 63;
        return expTable[r];
    }

    float drawSymbol(PDFCanvas g, float x, float y) {

        x += (width - moduleSize * 1.0344f) / 2 + moduleSize / 58;   // dimensions of the
        y -= moduleSize / 1.9417f;                                   // target of the 3 rings

        PDFStyle style = new PDFStyle();
        style.setFillColor(CMYKColorSpace.BLACK);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 10.97f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.WHITE);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 9.0708f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.BLACK);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 7.1716f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.WHITE);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 5.2724f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.BLACK);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 3.3448f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.WHITE);
        g.setStyle(style);

        g.drawCircle(x + 14 * moduleSize / 29, y + 17 * hexRowScale * moduleSize / 29, 1.4456f * moduleSize / 72);
        style.setFillColor(CMYKColorSpace.BLACK);
        g.setStyle(style);

        // Draw the hexagons: 
        for (int i = 0; i < 864; i++){
            // only draw the black ones, default is white!
            if (moduleBits[i] != 0) {   // true:black, otherwise white
                drawHexagon(g, x, y, gridPositions[i] >> 5, gridPositions[i] & 31, moduleSize);
            }
        }

        // Draw the orientation hexagons on their exact positions.
        drawHexagon(g, x,  y, 0, 28, moduleSize);
        drawHexagon(g, x,  y, 0, 29, moduleSize);
        drawHexagon(g, x,  y, 9, 10, moduleSize);
        drawHexagon(g, x,  y, 9, 11, moduleSize);
        drawHexagon(g, x,  y, 10, 11, moduleSize);
        drawHexagon(g, x,  y, 15, 7, moduleSize);
        drawHexagon(g, x,  y, 16, 8, moduleSize);
        drawHexagon(g, x,  y, 16, 20, moduleSize);
        drawHexagon(g, x,  y, 17, 20, moduleSize);
        drawHexagon(g, x,  y, 22, 10, moduleSize);
        drawHexagon(g, x,  y, 23, 10, moduleSize);
        drawHexagon(g, x,  y, 22, 17, moduleSize);
        drawHexagon(g, x,  y, 23, 17, moduleSize);

        // deliver moduleSize to caller.
        return moduleSize;
    }

    private void drawHexagon(PDFCanvas g, float x, float y, float row, float xofrow, float module) {
        float cellSize = module / 29;
        float rowhighsc = cellSize * hexRowScale;                  // distance between rows
        float rowhigh = cellSize * hexVerticalScale;
        float s = 2.4f;

        // odd rows are offset by half a hexagon
        xofrow += row % 2 == 1 ? 0.5 : 0.0;

        x += xofrow * cellSize;
        y += (33 - row) * rowhighsc;

        // finally start drawing the hexagon now that all offsets are known:
        g.pathMove(x, y - rowhigh / s);
        g.pathLine(x + (cellSize / s), y - (rowhigh / s) / 2);
        g.pathLine(x + (cellSize / s), y + (rowhigh / s) / 2);
        g.pathLine(x, y + (rowhigh / s));
        g.pathLine(x - (cellSize / s), y + (rowhigh / s) / 2);
        g.pathLine(x - (cellSize / s), y - (rowhigh / s) / 2);
        g.pathPaint();
    }

    void setWidth(float w) {
        width = w;
    }

    void setHeight(float h) {
        //ignore
    }
 
    public static final char SHIFTA = '\ufff0',
                              SHIFTB = '\ufff1',
                              SHIFTC = '\ufff2',
                              SHIFTD = '\ufff3',
                              SHIFTE = '\ufff4',
                              TWOSHIFTA = '\ufff5',
                              THREESHIFTA = '\ufff6',
                              LATCHA = '\ufff7',
                              LATCHB = '\ufff8',
                              LOCK = '\ufff9',
                              GS= '\u001D';


    private static char[] toXorChars(String str) {
        char[] res = str.toCharArray();
        if (res.length == 1) {
            res[0] ^= 'L';
        }
        return res;
    }
    
    private static String xorDecode(char[] buffer) {
        for (int i=0,len=buffer.length;i<len;i++) {
            char c = buffer[i];
            switch (i%5) {
                case 0: c ^= '9'; break;
                case 1: c ^= '\177'; break;
                case 2: c ^= '"'; break;
                case 3: c ^= '\21'; break;
                default: c ^= 'L'; break;
            }
            buffer[i] = c;
        }
        return new String(buffer).intern();
    }
    
}
