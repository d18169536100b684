package org.galteza.pdf2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.color.ColorSpace;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Random;

import org.galteza.util.CMYKColorSpace;
import org.junit.jupiter.api.Test;

/** Rules the drawing and barcode jobs rest on that run without a document (the hidden literals are empty) */
class GraphicsRulesTest {

    // Product in GF(64) with the field polynomial x^6 + x + 1, by shift and add
    static int gfMul(int a, int b) {
        int r = 0;
        for (; b!=0; b>>=1) {
            if ((b&1)!=0) {
                r ^= a;
            }
            a <<= 1;
            if ((a&64)!=0) {
                a ^= 0x43;
            }
        }
        return r;
    }

    // Checks that the codewords cw[from], cw[from+step].. (data, then n check words) vanish at 2^1..2^n
    static void assertSyndromesZero(int[] cw, int from, int step, int n, String what) {
        for (int i=1, root=2; i<=n; i++, root=gfMul(root, 2)) {
            int s = 0;
            for (int k=from; k<cw.length; k+=step) {
                s = gfMul(s, root)^cw[k];
            }
            assertEquals(0, s, what+" syndrome "+i);
        }
    }

    /**
     * ISO/IEC 16023 error correction: 10 check words on the primary message; on the secondary one, interleaved odd and
     * even, 2 x 20 (modes 2-4) or 2 x 28 (mode 5), over GF(64) with roots 2^1..2^n. The encoding constructors stop at
     * the empty hidden code sets, so random data is corrected the way they finish.
     */
    @Test
    void maxiCodeCheckWordsAreReedSolomon() throws Exception {
        Field mode = MaxiCode.class.getDeclaredField("mode");
        Method correct = MaxiCode.class.getDeclaredMethod("encodeErrorCorrection");
        mode.setAccessible(true);
        correct.setAccessible(true);
        Random r = new Random(16023);
        for (int m=2; m<=5; m++) {
            byte[] bits = new byte[864];
            for (int i=0; i<bits.length; i++) {    // data codewords 1-10, 21-104 (21-88 in mode 5); check words start 0
                int cw = i/6+1;
                bits[i] = (byte)(cw<=10 || cw>20 && cw<=(m==5 ? 88 : 104) ? r.nextInt(2) : 0);
            }
            MaxiCode code = new MaxiCode(bits);
            mode.setInt(code, m);
            correct.invoke(code);
            int[] cw = new int[144];
            for (int i=0; i<864; i++) {
                cw[i/6] = cw[i/6]<<1 | (bits[i]!=0 ? 1 : 0);
            }
            int[] primary = new int[20];
            System.arraycopy(cw, 0, primary, 0, 20);
            assertSyndromesZero(primary, 0, 1, 10, "mode "+m+" primary");
            assertSyndromesZero(cw, 20, 2, m==5 ? 28 : 20, "mode "+m+" odd");
            assertSyndromesZero(cw, 21, 2, m==5 ? 28 : 20, "mode "+m+" even");
        }
    }

    /**
     * A mode 2 postcode is a number of a given length, so a leading zero counts in the length field (bits 39-42, 31,
     * 32) and the digits stay below it. The encoding constructors stop at the empty hidden code sets.
     */
    @Test
    void maxiCodeMode2KeepsLeadingZeros() throws Exception {
        MaxiCode code = new MaxiCode(new byte[864]);
        Method mode2 = MaxiCode.class.getDeclaredMethod("encodeMode2", int.class, String.class, int.class);
        Field bits = MaxiCode.class.getDeclaredField("moduleBits");
        mode2.setAccessible(true);
        bits.setAccessible(true);
        mode2.invoke(code, 250, "01234", 276);
        byte[] b = (byte[])bits.get(code);
        int[] lengthBits = {39, 40, 41, 42, 31, 32};
        int length = 0;
        for (int i=0; i<lengthBits.length; i++) {
            length = length<<1 | b[lengthBits[i]-1];
        }
        assertEquals(5, length);
    }

    /**
     * The 864 data modules sit on distinct hexagons of the 33 rows (30 and 29 wide), clear of the finder rings round
     * row 16, column 14 and of the dark orientation modules drawSymbol puts on.
     */
    @Test
    void maxiCodeGridCoversDistinctModules() throws Exception {
        Field f = MaxiCode.class.getDeclaredField("gridPositions");
        f.setAccessible(true);
        int[] grid = (int[])f.get(null);
        int[] fixed = {0, 28, 0, 29, 9, 10, 9, 11, 10, 11, 15, 7, 16, 8, 16, 20, 17, 20, 22, 10, 23, 10, 22, 17, 23, 17};
        HashSet seen = new HashSet();
        for (int i=0; i<fixed.length; i+=2) {
            seen.add(Integer.valueOf(fixed[i]<<5 | fixed[i+1]));
        }
        assertEquals(864, grid.length);
        for (int i=0; i<grid.length; i++) {
            int row = grid[i]>>5, col = grid[i]&31;
            assertTrue(row<33 && col<30-row%2, "module "+i+" off the grid");
            assertTrue(seen.add(Integer.valueOf(grid[i])), "module "+i+" on a used hexagon");
            // hexagon centres in module widths; the outer ring (radius 4.42) plus half a hexagon
            double x = col+(row%2)*0.5-14, y = (row-16)*Math.sqrt(3)/2;
            assertTrue(Math.hypot(x, y)>4.9, "module "+i+" inside the finder");
        }
    }

    /**
     * White maps to the D65 white point of the sRGB matrices (IEC 61966-2-1) and colours come back through CIE XYZ;
     * the CMYK primaries follow DeviceCMYK to DeviceRGB of ISO 32000-1 10.3.5 (R = 1 - min(1, C + K)) and back.
     */
    @Test
    void colourSpacesConvertThroughD65() {
        float[] d65 = {0.9505f, 1f, 1.089f};
        ColorSpace grey = CIEXYZColorSpace.getInstance(), cmyk = CMYKColorSpace.getInstance();
        assertArrayEquals(d65, grey.toCIEXYZ(new float[] {1}), 1e-3f);
        assertArrayEquals(d65, cmyk.toCIEXYZ(new float[] {0, 0, 0, 0}), 1e-3f);
        for (float g=0; g<=1; g+=0.25f) {
            assertEquals(g, grey.fromCIEXYZ(grey.toCIEXYZ(new float[] {g}))[0], 5e-3f);
        }
        float[][] primaries = {{1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}, {0, 0, 0, 0}, {1, 1, 0, 0},
            {0, 1, 1, 0}, {1, 0, 1, 0}};
        for (int i=0; i<primaries.length; i++) {
            float[] c = primaries[i];
            float[] rgb = {1-Math.min(1, c[0]+c[3]), 1-Math.min(1, c[1]+c[3]), 1-Math.min(1, c[2]+c[3])};
            assertArrayEquals(rgb, cmyk.toRGB(c), 1e-6f);
            assertArrayEquals(c, cmyk.fromRGB(rgb), 1e-6f);
            assertArrayEquals(c, cmyk.fromCIEXYZ(cmyk.toCIEXYZ(c)), 5e-3f, "primary "+i+" through XYZ");
        }
    }
}
