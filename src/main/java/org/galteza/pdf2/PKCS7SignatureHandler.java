package org.galteza.pdf2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Locale;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;

/**
 * Abstract superclass for signers implementing the common "PKCS#7" method.
 */
public abstract class PKCS7SignatureHandler extends SignatureHandler {
	
	private PKCS7Signature engine;
	private String signerName;
	private PDFCanvas appearance;
	private float[] appearanceRect;

	private static String[] strings = {
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars("")),
		decodeChars(toXorChars(""))
	};
	
	/**
	 * PKCS7 signature handler for basic PKCS7 with minimal assumptions.
	 */
	protected PKCS7SignatureHandler() {
		setCustomAppearance(new PDFCanvas(strings[20], 1.0F), 0, 35, 100, 65);
	}

	PKCS7Signature getEngine() {
		return engine;
	}
	
	/**
	 * Return the name of the algorithm to use for generating the document
	 * hash prior to signing.
	 */
	protected abstract String getHashAlgorithm();
	
	/**
	 * Returns the subfilter of this signer.
	 */
	protected abstract String getSubFilter();

	final void loadCertificates() throws CertificateException
	{
		String subfilter = getNameValue( strings[10] );
		if (strings[1].equals( subfilter ) || strings[2].equals( subfilter ))
		{
			try
			{
			    byte[] encodedSig = getStringValue( strings[6] );
			    engine = new PKCS7Signature( encodedSig );
			}
			catch( CertificateException ce )
			{
				throw ce;
			}
			catch( Exception e )
			{
				e.printStackTrace();
				throw new CertificateException( strings[9] + e );
			}
		}
		else if (strings[3].equals( subfilter ))
		{
			try
			{
                CertificateFactory cf = CertificateFactory.getInstance( strings[11] );
                Collection coll = (Collection)(cf.generateCertificates( new ByteArrayInputStream( getStringValue(strings[8]))));
                byte[] encodedSig = getStringValue( strings[6] );
                X509Certificate[] chain = (X509Certificate[]) coll.toArray( new X509Certificate[0] );
                engine = new PKCS7Signature( chain, encodedSig );
			}
			catch( CertificateException ce )
			{
				throw ce;
			}
			catch( Exception e )
			{
				throw new CertificateException( strings[7] + e );
			}
		}
		else
		{
			throw new CertificateException( strings[5] + subfilter + "" );
		}
	}
	
	/**
	 * Prior to signing, the sub-filter is stored and the
	 * PKCS7Signature object is created.
	 */
	protected void prepareToSign(KeyStore ks, String alias, char[] password) throws GeneralSecurityException 
	{
		super.prepareToSign(ks,alias,password);
		putNameValue( strings[10], getSubFilter());
		engine = new PKCS7Signature(ks, alias, password, getHashAlgorithm(), strings[2].equals(getSubFilter()));
		
		X509Certificate[] chain = engine.getCertificates();
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			for (int i=0;i<chain.length;i++)
			{
				// Default the reason to the first certificate
				if (i==0)
				{
					if (getReason()==null)
						setReason(PKCS7Signature.getSubjectField(chain[0], strings[17]));
					signerName = chain[0].getSubjectDN().getName();
				}
				bout.write(chain[i].getEncoded());
			}
			bout.close();
			if (strings[3].equals(getSubFilter())) // store the encoded certificate chain
			{
				putStringValue( strings[8], bout.toByteArray());
			}
		}
		catch (IOException ioe)
		{
			throw new Error( strings[18]);
		}
	}
	
	/**
	 * Computes the signature over the data and returns it in the
	 * encoding required by the sub-filter.
	 */
	public byte[] sign(InputStream data) throws GeneralSecurityException, IOException 
	{
		engine.initSignature();
		byte[] buf = new byte[8192];
		int count;
		while ((count=data.read(buf))>=0) {
			engine.update(buf,0,count);
		}
		engine.sign();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (strings[3].equals(getSubFilter())) {
			DEROutputStream der = new DEROutputStream(out);
			der.writeObject(new DEROctetString(engine.getSignature()));
			der.close();
			out.write(0);
			out.write(0);
			out.write(0);
		} else if (strings[1].equals(getSubFilter()) || strings[2].equals(getSubFilter())) {
			engine.writeTo( out );
        }
		else {
			throw new GeneralSecurityException( strings[4] + getSubFilter() + "" );
		}
		out.close();
		return out.toByteArray();
	}
	
	/**
	 * Loads the signature if needed and verifies the digest of the data.
	 */
	public final boolean verify(InputStream data) throws GeneralSecurityException, IOException {
		if( engine == null )
			loadCertificates();
		engine.initSignature();
		byte[] buf = new byte[8192];
		int count;
		while ((count=data.read(buf))>=0) {
			engine.update(buf,0,count);
		}
		return engine.verify();
	}
	
	/**
	 * Return the list of X509 certificates embedded in this signature
	 */
	public final X509Certificate[] getCertificates() 
		throws CertificateException
	{
		if( engine == null )
			loadCertificates();
		return engine.getCertificates();
	}
	
	/**
	 * Return the possible layer names for this signature
	 */
	public String[] getLayerNames() {
		return new String[] { strings[14], strings[15], strings[12], strings[13] };
	}
	
	/**
	 * Return the appearance for a given layer - this is an empty canvas for two
	 * of the layers, an image for another, and the custom appearance with the
	 * signer's name drawn on it for the last.
	 */
	public PDFCanvas getLayerAppearance(String name, PDFStyle style) {
		PDFCanvas canvas = null;
		if ((name.equals(strings[14])) || (name.equals(strings[13]))) {
			canvas = new PDFCanvas(100.0F, 100.0F);
		} else if (name.equals(strings[15])) {
			canvas = new PDFCanvas(strings[16], 1.0F);
		} else if (name.equals(strings[12])) {
			canvas = new PDFCanvas(appearance);
			if (appearanceRect!=null)
				drawSignerName(canvas, appearanceRect[0], appearanceRect[1], appearanceRect[2], appearanceRect[3],style);
		}
		canvas.flush();
		return canvas;
	}
	
	/**
	 * Set a custom appearance, and the rectangle within it where the
	 * signer's name is drawn (no name is drawn if the corners are equal)
	 */
	public void setCustomAppearance( PDFCanvas appearance, float x1, float y1, float x2, float y2 ) {
		if( appearance == null )
			throw new NullPointerException( strings[0] );
		appearance.flush();
		this.appearance = appearance;
		if (x1==x2 && y1==y2) {
	        this.appearanceRect = null;
	    } else {
	        this.appearanceRect = new float[4];
	        this.appearanceRect[0] = x1;
	        this.appearanceRect[1] = y1;
	        this.appearanceRect[2] = x2;
	        this.appearanceRect[3] = y2;
	    }
	}
	
	
	private void drawSignerName(PDFCanvas canvas, float x1, float y1, float x2, float y2, PDFStyle style)
	{
		// Normalise so that x1 <= x2 and y1 <= y2
		if (x1 > x2)
		{
			float temp = x1;
			x1 = x2;
			x2 = temp;
		}
		if (y1 > y2)
		{
			float temp = y1;
			y1 = y2;
			y2 = temp;
		}
		
		float width = x2 - x1;
		float height = y2 - y1;
		
		style.setTextAlign(1);
		float fontsize = height/8;
		style.setFont(style.getFont(), fontsize);
		LayoutBox lb = new LayoutBox(width * .90f);
		lb.addText(strings[19] + signerName, style, Locale.getDefault());
		lb.flush();
        float scalefactor = (height*.90f)/lb.getHeight();
		fontsize = fontsize * scalefactor;
		style.setFont(style.getFont(), fontsize);

		lb = new LayoutBox(width * .90f);
		lb.addText(strings[19] + signerName, style, Locale.getDefault());
		lb.flush();
		canvas.drawLayoutBox(lb, x1 + (width * .05f), y2 - (height * .05f));
		
	}

	// Decodes an obfuscated string constant
	private static char[] toXorChars( String str ) {
		char[] cs = str.toCharArray();
		if( cs.length == 1 )
			cs[0] ^= 0x21;
		return cs;
	}

	private static String decodeChars( final char[] cs ) {
		for(int l=cs.length,i=0;l>i;i++)
			cs[i] = (char)(cs[i] ^ ((i%5)==0?69:((i%5)==1?87:((i%5)==2?96:((i%5)==3?4:33)))));
		return new String(cs).intern();
	}
	
	/**
	 * A signer for self-signed certificates - the certificate must be issued
	 * by its own subject and use the expected signature algorithm.
	 */
    static class SelfSignHandler extends PKCS7SignatureHandler {
    	
		private static String[] strings = {
			decodeChars(toXorChars("")),
			decodeChars(toXorChars("")),
			decodeChars(toXorChars("")),
			decodeChars(toXorChars("")),
			decodeChars(toXorChars("")),
			decodeChars(toXorChars("")),
			decodeChars(toXorChars(""))
		};
	
    	public String getFilter() { return strings[0]; }
    	public String getSubFilter() { return strings[1]; }
    	public String getHashAlgorithm() { return strings[2]; }
    	protected void prepareToSign(KeyStore ks, String alias, char[] password) throws GeneralSecurityException {
			super.prepareToSign(ks,alias,password);
			putNumericValue( "", 65539.0F);
			X509Certificate[] chain = getEngine().getCertificates();
			X509Certificate tcert = chain[0];
			if (!tcert.getIssuerDN().equals(tcert.getSubjectDN()))
				throw new CertificateException(strings[4]);
			if (!tcert.getSigAlgName().equals(strings[3]))
				throw new CertificateException(strings[6] + tcert.getSigAlgName());
			String cn = FormSignature.getIssuerField(tcert, "");
			if (cn!=null && cn.length()>2)
				throw new CertificateException(strings[5]);
		}

		// Decodes an obfuscated string constant
		private static char[] toXorChars( String str ) {
			char[] cs = str.toCharArray();
			if( cs.length == 1 )
				cs[0] ^= 0x67;
			return cs;
		}

		private static String decodeChars( final char[] cs ) {
			for(int l=cs.length,i=0;l>i;i++)
				cs[i] = (char)(cs[i] ^ ((i%5)==0?17:((i%5)==1?76:((i%5)==2?27:((i%5)==3?56:103)))));
			return new String(cs).intern();
		}
    } // SelfSignHandler

	/**
	 * A signer whose certificates are checked against the default key store,
	 * with a message logged if they can't be verified.
	 */
    static class VeriSignHandler extends PKCS7SignatureHandler {
    	private static String[] strings = {
    		decodeChars(toXorChars("")),
    		decodeChars(toXorChars("")),
    		decodeChars(toXorChars("")),
    		decodeChars(toXorChars("")),
    		decodeChars(toXorChars("")),
    		decodeChars(toXorChars("")),
    	};
		
		protected VeriSignHandler() {
			setCustomAppearance( new PDFCanvas(strings[4], 1.0F), 0, 400, 1000, 700);
		}
		public String getFilter() { return strings[5]; }
		public String getSubFilter() { return strings[0]; }
    	public String getHashAlgorithm() { return strings[3]; }
		protected void prepareToSign(KeyStore ks, String alias, char[] password) throws GeneralSecurityException {
			super.prepareToSign(ks,alias,password);
			putNumericValue( "", 65537.0F );
			if (FormSignature.verifyCertificates(getCertificates(), FormSignature.loadDefaultKeyStore(), null, getSignatureDate())!=null) {
				PDF.logMessage( strings[2], strings[1]);
			}
		}

		// Decodes an obfuscated string constant
		private static char[] toXorChars( String str ) {
			char[] cs = str.toCharArray();
			if( cs.length == 1 )
				cs[0] ^= 0x2e;
			return cs;
		}

		private static String decodeChars( final char[] cs ) {
			for(int l=cs.length,i=0;l>i;i++)
				cs[i] = (char)(cs[i] ^ ((i%5)==0?29:((i%5)==1?18:((i%5)==2?49:((i%5)==3?120:46)))));
			return new String(cs).intern();
		}
    } // VeriSignHandler

	/**
	 * A signer using the default PKCS#7 behaviour.
	 */
    static class AcrobatSixHandler extends PKCS7SignatureHandler {
		private static String[] strings = {
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
		};

		public String getFilter() { return strings[1]; }
		public String getSubFilter() { return strings[2]; }
    	public String getHashAlgorithm() { return strings[0]; }

		// Decodes an obfuscated string constant
		private static char[] toXorChars( String str ) {
			char[] cs = str.toCharArray();
			if( cs.length == 1 )
				cs[0] ^= 0x6a;
			return cs;
		}

		private static String decodeChars( final char[] cs ) {
			for(int l=cs.length,i=0;l>i;i++)
				cs[i] = (char)(cs[i] ^ ((i%5)==0?37:((i%5)==1?27:((i%5)==2?95:((i%5)==3?96:106)))));
			return new String(cs).intern();
		}
    } // AcrobatSixHandler
}
