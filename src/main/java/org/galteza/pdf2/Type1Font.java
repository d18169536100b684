package org.galteza.pdf2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.galteza.util.ClosableBinaryHeap;
import org.galteza.util.IdentityMap;
import org.galteza.util.LongMap;
import org.galteza.util.SparseArray;

/**
 * This class represents Type1 Postscript fonts, loaded from a metrics file and,
 * optionally, a font file to embed. The font file may be given either in the
 * segmented binary format or in the text format.
 * <p>
 * If the font file is null, the font is not embedded.
 */

public final class Type1Font extends PDFFont {

    private LongMap kerningPairs, rightBearings, topBounds, bottomBounds;
    private int ascent, descent, primaryHeight, secondaryHeight;
    private float lineThickness=0.05f;
    private float underlinePosition=-0.1f;
    private boolean fixedPitch, markerFound;

    /**
     * The Adobe Glyph List.
     */    
    public static final Map AGL = EncodingTables.standardCharNames;
    
    /**
     * Load a Type1Font.
     *
     * @param metricsFile the stream holding the font metrics
     * @param pfaFile the stream holding the font data, or null to not embed the font in the PDF file.
     * This stream is closed once it has been read.
     * @exception IOException if metricsFile or pfaFile could not be fully read.
     */
    public Type1Font(InputStream metricsFile, InputStream pfaFile) throws IOException {
        this(metricsFile, pfaFile, null);
    }
    
    /**
     * Load a Type1Font, optionally providing a mapping used when resolving the glyph names
     * specified in the metricsFile.
     * 
     * @param metricsFile the stream holding the font metrics
     * @param pfaFile the stream holding the font data, or null to not embed the font in the PDF file.
     * This stream is closed once it has been read.
     * @param aglMapping a Map used for the font's glyph name mapping, or null
	 * @exception IOException if metricsFile or pfaFile could not be fully read.
     */
    public Type1Font(InputStream metricsFile, InputStream pfaFile, Map aglMapping) throws IOException {
        kerningPairs=new ClosableBinaryHeap();
        rightBearings=new SparseArray();
        topBounds=new SparseArray();
        bottomBounds=new SparseArray();
        PDFDictionary fd=new PDFDictionary(ds[5]);
        fd.updateEncryptable();
        readMetrics(metricsFile,fd,aglMapping);
        putValue(ds[2],new PDFName(ds[4]));
        putValue(ds[1],fd.getString(ds[0]));
        putValue(ds[5],fd);
        if (pfaFile!=null) {
            fd.putValue(ds[3],readFontFile(pfaFile));
        }
    }

    protected int getTop(int ch) { Integer v=(Integer)topBounds.get(ch); return v==null?0:v.intValue(); }
    protected int getBottom(int ch) { Integer v=(Integer)bottomBounds.get(ch); return v==null?0:v.intValue(); }
    protected int getLeft(int ch) { return 0; }
    protected int getRight(int ch) { Integer v=(Integer)rightBearings.get(ch); return v==null?0:v.intValue(); }
    
    /**
     * Returns the kerning between two characters, or 0 if none is defined.
     * @param c1 the first character
     * @param c2 the second character 
     */
    public int getKerning(int c1, int c2)  {
        Integer v=(Integer)kerningPairs.get((c1<<16)+c2);
        return v==null? 0: v.intValue();
    }
    
    /**
     * Returns 1.2f.
     */
    public float getDefaultLeading() { return 1.2f; }
    public float getSubscriptPosition() { return -0.2f; }
    public float getSuperscriptPosition() { return 0.6f; }
    public float getSubscriptSize() { return 0.6f; }
    
    public float getStrikeoutThickness() { return lineThickness; }
    public float getStrikeoutPosition() { return 0.25f; }
    
    public float getUnderlineThickness() { return lineThickness; }
    public float getUnderlinePosition() { return underlinePosition; }
    
    public float getAscender() { return ascent/1000f; }
    public float getDescender() { return descent/1000f; }

    public boolean isMonospace() { return fixedPitch; }
    
    boolean hasEmbeddedFlag() {
        return getDictionary(ds[5]).hasKey(ds[3]);
    }
    
    // Read the font file, either as binary segments (starting with 0x80) or as text with
    // a hex-encoded body, and record the lengths of its three parts in the stream dictionary.

    private PDFStream readFontFile(InputStream pfb) throws IOException, IllegalArgumentException {
        ByteArrayOutputStream out=new ByteArrayOutputStream();

        int c1=pfb.read();
        if (c1==0x80) {
            int c2=pfb.read();
            while (c2!=3) {
                if (c1!=0x80 || (c2!=1 && c2!=2)) {
                    throw new IllegalArgumentException(ds[47]+c1+ds[46]+c2+"");
                }
				int span=pfb.read()+(pfb.read()<<8)+(pfb.read()<<16)+(pfb.read()<<24);
                if (c2==1 || c2==2) {       // 1=ASCII, 2=Binary
                    for (int i=0;i<span;i++)
                        out.write(pfb.read());
                }
                c1=pfb.read();
                c2=pfb.read();
            }
        } else {
            out.write(c1);
            BufferedReader in=new BufferedReader(new InputStreamReader(pfb));    
            boolean inBody=false;
			String s;
			while ( (s=in.readLine())!=null) {
                boolean eclipse=s.length()>0;
                for (int i=0;i<s.length();i++) {
                    if (s.charAt(i)!='0')
                        eclipse=false;
                }
                // A line of 0's ends the hex-encoded body.
                if (eclipse==true) {
                    inBody=false;
                }
                if (inBody) {
                    for (int i=0;i<s.length();i+=2) {
                        out.write((byte)Integer.parseInt(s.substring(i,i+2),16));
                    }
                } else {
                    out.write(stringToBytes(s));  
                    out.write(10);
                }
                if (s.length()>5 && s.substring(s.length()-5).equals(ds[49]))
                    inBody=true;
            }
        }
        out.close();
        pfb.close();

        byte bytes[]=out.toByteArray();
        PDFStream stream=new PDFStream();
        stream.writeBytes(bytes);

        // Scan forward to the marker that follows whitespace or a control character
        int pos;
        for (pos=0;pos<bytes.length;pos++) {
            if (bytesToString(bytes,pos,5).equals(ds[49])) {
                if ((int)bytes[pos-1]<=(int)' ')
                    break;
            }
        }
        pos+=6;
        int pos1,pos2;
        for (pos1=pos;pos1<bytes.length-512;pos1++) {
            for (pos2=pos1;pos2<bytes.length;pos2++) {
                if ((bytes[pos2]!='0' && !Character.isWhitespace((char)bytes[pos2])) || pos2-pos1>=512) {
                    break;
                }
            }
            if (pos2-pos1>=512) { 
                stream.getDictionary().putValue(ds[43],new PDFNumber(pos));
                stream.getDictionary().putValue(ds[45],new PDFNumber(pos1-pos));
                stream.getDictionary().putValue(ds[44],new PDFNumber(bytes.length-pos1));
                return stream;
            }
        }
        throw new IOException(ds[48]);
    }
    
    // Read the font metrics into the font descriptor.
    private void readMetrics(InputStream afm, PDFDictionary fd, Map aglMapping) throws IOException {
        BufferedReader in=new BufferedReader(new InputStreamReader(afm));
        String s;
        int ch;

        fd.putValue(ds[6],new PDFNumber(96));
        fd.putValue(ds[32],new PDFNumber(80));
        fd.putValue(ds[38],new PDFNumber(0));

        while ( (s=in.readLine())!=null) {
            if (s.startsWith(ds[21])) {
                fd.putValue(ds[0],new PDFName(s.substring(ds[21].length())));
            }
            if (s.startsWith(ds[20])) {
                fd.putValue(ds[38],new PDFNumber(Float.parseFloat(s.substring(ds[20].length()))));
            }
            if (s.startsWith(ds[27])) {
                markerFound=s.indexOf(ds[15])>=0;
            }
            if (s.startsWith(ds[7])) {
                primaryHeight=(int)Float.parseFloat(s.substring(ds[7].length()));
                fd.putValue(ds[33],new PDFNumber(primaryHeight));
            }
            if (s.startsWith(ds[34])) {
                secondaryHeight=(int)Float.parseFloat(s.substring(ds[34].length()));
                fd.putValue(ds[17],new PDFNumber(secondaryHeight));
            }
            if (s.startsWith(ds[18])) {
                ascent=(int)Float.parseFloat(s.substring(ds[18].length()));
                fd.putValue(ds[29],new PDFNumber(ascent));
            }
            if (s.startsWith(ds[8])) {
                descent=(int)Float.parseFloat(s.substring(ds[8].length()));
                fd.putValue(ds[39],new PDFNumber(descent));
            }
            if (s.startsWith(ds[42])) {
                fd.putValue(ds[32],new PDFNumber(Float.parseFloat(s.substring(ds[42].length()))));
            }
            if (s.startsWith(ds[10])) {
                lineThickness=Float.parseFloat(s.substring(ds[10].length()))/1000;
            }
            if (s.startsWith(ds[22])) {
                underlinePosition=Float.parseFloat(s.substring(ds[22].length()))/1000;
            }
            if (s.startsWith(ds[28])) {
                String ss[]=splitTokens(s," ");
                float l=Float.parseFloat(ss[1]);
                float r=Float.parseFloat(ss[2]);
                float t=Float.parseFloat(ss[3]);
                float b=Float.parseFloat(ss[4]);
                fd.putValue(ds[25],new PDFArray(l,r,t,b));
            }

            if (s.startsWith(ds[30])) {
                String[] glyphnames=new String[256];
                EncodingTables names=new EncodingTables(aglMapping,glyphnames);
                String glyphName;
                int backup=-999;
                fixedPitch=true;
                
                s=in.readLine();
                while (s!=null && s.startsWith(ds[24])==false) {
                    ch=0;
                    int width=0,r=0,b=0;
                    glyphName=null;
                    String ss[]=splitTokens(s,"");
                    for (int i=0;i<ss.length;i++) {
                        String ss2[] = splitTokens(ss[i]," ");
                        if (ss2[0].equals(ds[41]))
                            ch=Integer.parseInt(ss2[1],16);
                        if (ss2[0].equals(""))
                            ch=Integer.parseInt(ss2[1]);
                        if (ss2[0].equals(ds[37]) || ss2[0].equals(ds[14]))
                            width=(int)Float.parseFloat(ss2[1]);
                        if (ss2[0].equals(""))
                            glyphName=ss2[1];
                        if (ss2[0].equals("")) {
                            b=Integer.parseInt(ss2[2]);
                            r=Integer.parseInt(ss2[4]);
                        }
                    }
                    if (glyphName != null && !glyphName.equals(ds[26])) {
                    	// is this glyph in the encoding, if so record its name
                    	if (ch>0 && ch<256) {
                    		glyphnames[ch]=glyphName;	
                    	}
                    	// regardless of whether its in the encoding, if we can
                    	// map the glyph to a char, then record its width and bounds
                        char c=names.nameToChar(glyphName);
                        if (c!=0) {
	                        rightBearings.put(c,new Integer(width));
	                        topBounds.put(c,new Integer(r));
	                        bottomBounds.put(c,new Integer(b));
                        } else {
                        	PDF.logMessage(ds[40], ds[31]+glyphName);
                        }
                    }

                    if (backup!=-999 && width!=backup)
                        fixedPitch=false;
                    backup=width;
                    s=in.readLine();
                }
                setFontData(new EncodingTables(aglMapping,glyphnames));
            }
            if (s.startsWith(ds[9])) {
                s=in.readLine();
                while (s!=null && s.startsWith(ds[36])==false) {
                    String ss[]=splitTokens(s," ");

                    if (ss.length>0 && ss[0].equals(ds[16])) {
                        char ch1=((EncodingTables)getFontData()).nameToChar(ss[1]);
                        char ch2=((EncodingTables)getFontData()).nameToChar(ss[2]);
                    	if (ch1!=0 && ch2!=0) {
                    		kerningPairs.put((ch1<<16)+ch2,new Integer(Integer.parseInt(ss[3])));
                    	}                    
                    }
                    s=in.readLine();
                }
            }
        }
        if (!fd.hasKey(ds[33])) {
            fd.putValue(ds[33],new PDFNumber(getTop('A')));
        }
        
        String error="";
        if (!fd.hasKey(ds[29]))
            error+=ds[35];
        if (!fd.hasKey(ds[33]))
            error+=ds[7];
        if (!fd.hasKey(ds[6]))
             error+=ds[11];
        if (!fd.hasKey(ds[25]))
             error+=ds[28];
        if (!fd.hasKey(ds[0]))
             error+=ds[21];
        if (!fd.hasKey(ds[38]))
             error+=ds[20];
        if (!fd.hasKey(ds[32]))
             error+=ds[23];
        if (error.length()>0) {
            throw new IOException(ds[12]+error+ds[19]);
        }
        
        for (int i=0;i<ds[13].length();i++) {      
            if (rightBearings.get(ds[13].charAt(i))!=null) {
                rightBearings.put(ds[13].charAt(i),new Integer(0));
            }
        }
        
        // Replace the kerning table with a closed copy and close the other tables
        // against any further accidental modifications.
        kerningPairs=((ClosableBinaryHeap)kerningPairs).getClosedClone();
        rightBearings.close();
        topBounds.close();
        bottomBounds.close();
    }

    // Split a string into tokens separated by any of the delimiter characters.
    private static String[] splitTokens(String s, String delim) {
        Vector v=new Vector();
        StringTokenizer st=new StringTokenizer(s,delim);
        while (st.hasMoreTokens())
            v.add(st.nextToken());
        return (String[])v.toArray(new String[0]);
    }    

    String getTypeName() {
        return getString(ds[2]).getName();
    }

    // Put the type and the name of this font into another font dictionary
    void putNames(PDFDictionary font) {
        font.putValue(ds[2], getString(ds[2]));
        font.putValue(ds[1], getString(ds[1]));
    }

    PDFFont getBaseFont() {
		if (getFontData() instanceof TextEncoding) {
			return this;
		} else {
			Type1Font copy=(Type1Font)this.copy(new IdentityMap());
			copy.setEncoding(TextEncoding.UNICODE);
			return copy;
		}
    }
    
    private static char[] stringToChars(String s) {
        char[] c=s.toCharArray();
        if (c.length==1)
            c[0]=(char)(c[0] ^ 93);
        return c;
    }
    
    private static String charsToString(char[] c) {
        for (int i=0,l=c.length;i<l;i++) 
            c[i]=(char)(c[i] ^ (i%5==0?86:i%5==1?118:i%5==2?107:i%5==3?125:93));
        return new String(c).intern();
    }
    
    private static String[] ds = new String[] {
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	charsToString(stringToChars("")),
    	};
  
}
