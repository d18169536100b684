package org.galteza.pdf2;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.io.IOException;
import java.io.InputStream;

import org.galteza.util.CMYKColorSpace;

/**
 * The ColorSpace for representing a single spot ink. Each spot color has
 * an alternate color, which is used where spot colors are not available
 * and as a guide to mixing a tint of the ink.
 *<p>
 * The Color returned by getFallbackColor() corresponds to 100% of this
 * spot color ink, expressed in the ColorSpace of the alternate color.
 */
public final class SpotColorSpace extends ColorSpace {

    private static final float[] CMYK_BLACK = { 0,0,0,0 };
    private static final float[] RGB_WHITE = { 1,1,1 };
    private static final float[] GRAY_WHITE = { 1 };

    private final ColorSpace alternateSpace;

    private final String name;
    private final PDFObject tintFunction;
    private Color fallbackColor;

    /**
     * Create a new SpotColorSpace with a display color.
     * @param name the name of the color space - ie "PANTONE 328 U"
     * @param alternateColor the alternate color to print/display instead
     * if spot colors are not available, and a guide to mixing a tint.
     */
    public SpotColorSpace(String name, Color alternateColor) {
        this(name, alternateColor, 0.0, 1.0);
    }

    SpotColorSpace(String name, Color alternateColor, double min, double max) {
        super(ColorSpace.TYPE_GRAY,1);
        this.alternateSpace = alternateColor.getColorSpace();
        if (alternateSpace instanceof SpotColorSpace) {
            throw new IllegalArgumentException(S[20]);
        }
        this.name = name;

        // Build a Type 2 (exponential) function going from white at the
        // lowest tint to the alternate color at the highest tint.
        PDFDictionary fn = new PDFDictionary();
        fn.putValue(S[12],new PDFNumber(2));
        PDFArray barg = new PDFArray(2);
        barg.add(new PDFNumber((float)min)); barg.add(new PDFNumber((float)max));
        fn.putValue(S[11],barg);
        float[] white;
        if (alternateSpace==Color.red.getColorSpace())
            white = RGB_WHITE;
        else if (alternateSpace==CMYKColorSpace.getInstance())
            white = CMYK_BLACK;
        else if (alternateSpace==CIEXYZColorSpace.getInstance())
            white = GRAY_WHITE;
        else
            white = Color.white.getColorComponents(alternateSpace, null);

        barg = new PDFArray(white.length);
        for (int j=0;j<white.length;j++) {
            barg.add(new PDFNumber(white[j]));
        }
        fn.putValue(S[15],barg);
        float[] framebuffer = alternateColor.getColorComponents(null);
        barg = new PDFArray(framebuffer.length);
        for (int j=0;j<framebuffer.length;j++) {
            barg.add(new PDFNumber(framebuffer[j]));
        }
        fn.putValue(S[18],barg);
        fn.putValue("",new PDFNumber(1)); // exponent
        tintFunction = fn;
    }

    /**
     * Return the name of the Colorspace
     */
    public String getName() {
        return name;
    }

    ColorSpace getAlternateSpace() {
        return alternateSpace;
    }

    /**
     * Return the fall-back color for the spot color, ie the color to use
     * if the target device does not support spots.
     */
    public Color getFallbackColor() {
        if (fallbackColor==null) {
            return new Color(alternateSpace,sampleAlternate(1f),1f);
        }
        return fallbackColor;
    }

    /**
     * Return a representation of the specified color tint of the spot color
     * in this ColorSpace.
     * @param tint the amount of spot color to return, a value between
     * 0 and 1.
     */
    public Color getColor(float tint) {
        return getColor(tint,1f);
    }

    /**
     * Return a representation of the specified color tint of the spot color
     * in this ColorSpace.
     * @param tint the amount of spot color to return, a value between
     * 0 and 1.
     * @param alpha the alpha of the color (0 for invisible and 1 for opaque)
     */
    public Color getColor(float tint, float alpha) {
        // One reserved colorant name is always returned fully transparent
        if (name.equals(S[22])) {
            alpha = 0F;
        }
        if (tint<0 || tint>1) {
            throw new IllegalArgumentException(S[21]+tint);
        }
        return new Color(this,new float[] { tint }, alpha);
    }

    /**
     * Return a representation of the specified color tint of the spot color
     * in this ColorSpace.
     */
    public Color getColor() {
        return getColor(1f);
    }

    PDFObject getTintFunction() {
        return tintFunction;
    }

    private float[] sampleAlternate(float tint) {
        double[] out = new double[alternateSpace.getNumComponents()];
        applyTintFunction(new double[] { tint },out,tintFunction);
        float[] fout = new float[alternateSpace.getNumComponents()];
        for (int j=0;j<out.length;j++) {
            fout[j] = (float) out[j];
        }
        return fout;
    }

    // Implement abstract methods in ColorSpace
    public float[] toCIEXYZ(float[] f) {
        return alternateSpace.toCIEXYZ(sampleAlternate(f[0]));
	}

    public float[] fromCIEXYZ(float[] f) {
        return alternateSpace.fromCIEXYZ(sampleAlternate(f[0]));
    }

    public float[] toRGB(float[] f) {
        return alternateSpace.toRGB(sampleAlternate(f[0]));
    }

    public float[] fromRGB(float[] f) {
        return alternateSpace.fromRGB(sampleAlternate(f[0]));
    }

    /**
     * Evaluate a PDF function of type 0, 2 or 3, given as a dictionary or
     * a stream, writing the results into out.
     */
    static final void applyTintFunction(double[] in, double[] out, PDFObject fn) {
        PDFDictionary pd;
        if (fn instanceof PDFDictionary) {
            pd = (PDFDictionary)fn;
        } else if (fn instanceof PDFStream) {
            pd=((PDFStream)fn).getDictionary();
        } else {
            throw new ClassCastException(S[6]);
        }
        int functionType = pd.getNumber(S[12]).intValue();
        int dimin = pd.getArray(S[11]).size()/2;
        int dimout = pd.hasKey(S[2]) ? pd.getArray(S[2]).size()/2 : out.length;
        if (dimin != in.length || dimout != out.length) {
            throw new IllegalArgumentException(
                S[8] + dimin +
                S[19] + dimout +
                S[16] + in.length +
                S[19] + out.length);
        }
        double[] domain = new double[dimin*2];
        for (int j=0;j<domain.length;j++) {
            domain[j] = pd.getArray(S[11]).number(j).floatValue();
        }
        double[] range = null;
        if (pd.hasKey(S[2])) {
            range = new double[dimout*2];
            for (int j=0;j<range.length;j++) {
                range[j] = pd.getArray(S[2]).number(j).floatValue();
            }
        }
        for (int j=0;j<dimin;j++) {
            // Clip into domain
            in[j] = Math.min(Math.max(domain[2*j],in[j]),domain[2*j+1]);
        }
        if (functionType==2) {
            if (dimin != 1) {
                throw new IllegalArgumentException(S[4]+dimin);
            }
            double n = pd.getNumber("").floatValue();
            for (int j=0;j<dimout;j++) {
                double c0 = pd.hasKey(S[15]) ? pd.getArray(S[15]).number(j).floatValue() : 0D;
                double c1 = pd.hasKey(S[18]) ? pd.getArray(S[18]).number(j).floatValue() : 1D;
                out[j] = c0 + ((Math.pow(in[0], n)) * (c1-c0));
            }
        } else if (functionType==3) {
            if (dimin != 1) {
                throw new IllegalArgumentException(S[13]+dimin);
            }
            PDFArray fns = pd.getArray(S[5]);
            PDFArray bounds = pd.getArray(S[10]);
            PDFArray encode = pd.getArray(S[3]); 
            int noofFunctions = fns.size();
            double vlow=domain[0], vhigh=domain[0];
            for (int i=0;i<noofFunctions;i++) {
                vlow = i==0?domain[0]:bounds.number(i-1).floatValue();
                vhigh= i==noofFunctions-1?domain[1]:bounds.number(i).floatValue();
                // The last subdomain includes its upper bound, the others exclude it
                if (in[0] >= vlow && (i== noofFunctions-1?in[0]<=vhigh:in[0]<vhigh)) {
                    in[0]=interpolate(in[0], vlow, vhigh, encode.number(2*i).floatValue(), encode.number(2*i+1).floatValue());
                    applyTintFunction(in, out, fns.get(i));
                    break;
                }
            }
            
        } else if (functionType==0) {
            int bitspersample = pd.getNumber(S[7]).intValue();
            if (bitspersample!=1 && bitspersample!=2 && bitspersample!=4 && bitspersample!=8 && bitspersample!=16 && bitspersample!=24 && bitspersample!=32) {
                throw new IllegalArgumentException("Invalid BitsPerSample "+bitspersample);
            }
            int order = pd.hasKey(S[1]) ? pd.getNumber(S[1]).intValue() : 1;
            int[] size = new int[pd.getArray(S[0]).size()];
            if (size.length < dimin) {
                throw new IllegalArgumentException("Invalid Size length "+size.length);
            }
            for (int j=0;j<size.length;j++) {
                size[j] = pd.getArray(S[0]).number(j).intValue();
                if (size[j] < 1) {
                    throw new IllegalArgumentException("Invalid Size "+size[j]);
                }
            }

            // Expanded "encode" and "decode" arrays for easy random access.
            double[] encode2 = new double[dimin*2];
            double[] decode2 = new double[dimout*2];
            if (pd.hasKey(S[3])) {
                for (int j=0;j<encode2.length;j++) {
                    encode2[j] = pd.getArray(S[3]).number(j).floatValue();
                }
            } else {
                for (int j=0;j<dimin;j++) {
                    encode2[j*2+1] = size[j] - 1;
                }
            }
            if (pd.hasKey(S[9])) {
                for (int j=0;j<decode2.length;j++) {
                    decode2[j] = pd.getArray(S[9]).number(j).floatValue();
                }
            } else {
                for (int j=0;j<decode2.length;j++) {
                    decode2[j] = range[j];
                }
	    	}

            long samples = dimout;
            for (int j=0;j<size.length;j++) {
                samples *= size[j];
                if (samples > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("Invalid Size");
                }
            }
            // Below 8 bits every byte read unpacks into several samples
            long samplecount = bitspersample < 8 ? (samples*bitspersample+7)/8*(8/bitspersample) : samples*bitspersample/8;
            if (samplecount > Integer.MAX_VALUE - 8) {
                throw new IllegalArgumentException("Invalid Size");
            }
            int[] sample = new int[(int)samplecount];
            int samplesperbyte = bitspersample < 8 ? 8/bitspersample : 1;
            try {
                InputStream is = ((PDFStream)fn).openInputStream();
                int jj = 0, i;
                while ((i=is.read()) >= 0) {
                    if (jj + samplesperbyte > sample.length) {
                        break;
                    }
                    if (bitspersample==1) {
                        sample[jj++] = (i>>7)&1;
                        sample[jj++] = (i>>6)&1;
                        sample[jj++] = (i>>5)&1;
                        sample[jj++] = (i>>4)&1;
                        sample[jj++] = (i>>3)&1;
                        sample[jj++] = (i>>2)&1;
                        sample[jj++] = (i>>1)&1;
                        sample[jj++] = (i>>0)&1;
                    } else if (bitspersample==2) {
                        sample[jj++] = (i>>6)&3;
                        sample[jj++] = (i>>4)&3;
                        sample[jj++] = (i>>2)&3;
                        sample[jj++] = (i>>0)&3;
                    } else if (bitspersample==4) {
                        sample[jj++] = (i>>4)&15;
                        sample[jj++] = (i>>0)&15;
                    } else if (bitspersample==8) {
                        sample[jj++] = (i&255);
                    } else if (bitspersample==16) {
                        sample[jj++] = (i<<8)+is.read();
                    } else if (bitspersample==24) {
                        sample[jj++] = (i<<16)+(is.read()<<8)+is.read();
                    } else if (bitspersample==32) {
                        sample[jj++] = (i<<24)+(is.read()<<16)+(is.read()<<8)+is.read();
                    }
	    		}
                is.close();
            } catch (IOException e) {
                throw new IllegalArgumentException(S[17]+e);
            }
            int[] p = new int[dimin];
            for (int j=0;j<dimin;j++) {
                p[j] = (int) Math.round(Math.min(Math.max(interpolate(in[j], domain[2*j], domain[2*j+1], encode2[2*j],encode2[2*j+1]),0),(size[j]-1)));
            }

            // Work out location in a multi-dimensional array
            int calc = 0;
            for (int j=dimin-1;j>0;j--) {
                calc = size[j-1]*(calc+p[j]);
            }
            calc += p[0];

            for (int j=0;j<dimout;j++) {
                out[j] = interpolate(sample[calc*dimout+j], 0,Math.pow(2.0, bitspersample)-1
		    , decode2[2*j],decode2[2*j+1]);
            }
        } else {
            throw new IllegalArgumentException(S[14]+functionType);
        }

        if (range != null) {
            for (int j=0;j<dimout;j++) {
                out[j] = Math.min(Math.max(range[2*j],out[j]),range[2*j+1]);
            }
        }
    }

    private static double interpolate(double v, double vmin,double vmax,double rmin,double rmax) {
        return rmin+(v-vmin)*((rmax-rmin)/(vmax-vmin));
    }

    private static String[] S = {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
    };

    private static char[] scramble(String in) {
        char[] ret = in.toCharArray();
        if (ret.length == 1) {
            ret[0] = (char)(ret[0]^0x6f);
        }
        return ret;
    }

    private static String unscramble(char[] in) {
        int length = in.length;
        for (int i=0; (length = in.length) > i; i++) {
            in[i] ^= (i % 5 == 0  ? 0x6c : (
                      i % 5 == 1  ? 0x5c :
                      i % 5 == 2  ? 0x60 :
                      i % 5 == 3  ? 0x25 : 0x6f));
        }
        return new String(in).intern();
    }

}
