package org.galteza.pdf2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.galteza.util.CountingOutputStream;
import org.galteza.util.OrderedMap;

/**
 * <p>Represents an AcroForm Signature, on a {@link PDFForm}.</p>
 */
public final class FormSignature extends FormElement {

	/**
	 * Factory for the self-signed PKCS#7 signature handler.
	 */
	public static final SignatureHandlerFactory HANDLER_SELFSIGN;
	public static final SignatureHandlerFactory HANDLER_VERISIGN;
	public static final SignatureHandlerFactory HANDLER_ACROBATSIX;

	/**
	 * The possible states of a FormSignature, as returned by {@link #getState}.
	 * @see #getState
	 */
	public static final int STATE_SIGNED=0 , STATE_PENDING=1, STATE_BLANK=2;

	/**
	 * Register the specified <code>SignatureHandlerFactory</code> for use with
	 * signature verification - even if the factory is not being used to
	 * apply the signature, this ensures that signatures using the same filter
	 * can be verified.
	 */
	public static void registerHandlerForVerification(SignatureHandlerFactory shf) {
		handlerFactories.put(shf.getHandler().getFilter(), shf);
	}

	private SignatureHandler handler;
	private InputStream verificationStream;
	private int[] byteRanges;
	private int state;
	private boolean verified;

	private static final HashMap handlerFactories;

	public FormSignature() {
		putValue(strings[7], new PDFName(strings[6]));
		state = STATE_BLANK;
	}
	
	public FormSignature(KeyStore keystore, String alias, char[] password, SignatureHandlerFactory factory) throws GeneralSecurityException, IllegalArgumentException {
		this();
		sign(keystore, alias, password, factory);
	}

	/**
	 * <p>Add a WidgetAnnotation to a page to show the signature on the specified page.</p>
	 */
	public WidgetAnnotation addAnnotation(PDFPage page, float x1, float y1, float x2, float y2) {
		WidgetAnnotation w = new WidgetAnnotation();
		w.setField(this);
		w.setRectangle(x1,y1,x2,y2);
		w.setPage(page);
		getAnnotations().add(w);
		return w;
	}
	
	/**
	 * Sign the form. This may only be called while the signature is blank.
	 */
	public void sign(KeyStore keystore, String alias, char[] password, SignatureHandlerFactory factory) throws GeneralSecurityException, IllegalArgumentException {
		if (state != STATE_BLANK)
			throw new IllegalStateException(strings[2]);
		state = STATE_PENDING;

		SignatureDictionary sig = new SignatureDictionary(this);
		sig.updateEncryptable();
		putValue("", sig);
		sig.putValue(strings[0], this);
		handler = factory.getHandler();
		handler.setSignatureDictionary(sig);
		handler.setSignatureDate(Calendar.getInstance());
		try {
			handler.prepareToSign(keystore, alias, password);
		}
		catch (GeneralSecurityException e) {
			removeEntry("");
			handler = null;
			state = STATE_BLANK;
			throw e;
		}
		
		Map variables = handler.getVariables();
		
		// Reserve space for the byte range text
		variables.put(strings[1], new byte[80]); 
		
		sig.setVariables(variables);
		for (Iterator i=variables.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry)i.next();
			byte[] data = (byte[])entry.getValue();
			sig.putValue((String)entry.getKey(), new RawData(data));
		}
	}
	
	/**
	 * <p>Return the signature state.</p>
	 *
	 * <p>A signature is always in one of three states:
	 * <ul>
	 * <li>{@link #STATE_BLANK Blank} (not signed)
	 * <li>{@link #STATE_PENDING Pending} (signature set, not yet written to a PDF)
	 * <li>{@link #STATE_SIGNED Signed} (signed and written to a PDF)
	 * </ul>
	 * </p>
	 */
	public int getState() {
		return state;
	}
	
	public void setName(String name) {
		if (state == STATE_BLANK)
			throw new IllegalStateException(strings[3]);
		getSignatureHandler().setName(name);
	}
	
	public String getName() {
		if (state == STATE_BLANK)
			throw new IllegalStateException(strings[3]);
		return getSignatureHandler().getName();
	}
	
	public void setReason(String reason) {
		if (state == STATE_BLANK)
			throw new IllegalStateException(strings[3]);
		getSignatureHandler().setReason(reason);
	}
	
	public String getReason() {
		if (state == STATE_BLANK)
			throw new IllegalStateException(strings[3]);
		return getSignatureHandler().getReason();
	}
	
	public void setLocation(String location) {
		if (state == STATE_BLANK)
			throw new IllegalStateException(strings[3]);
		getSignatureHandler().setLocation(location);
	}
	
	public String getLocation() {
		if (state == STATE_BLANK)
			throw new IllegalStateException(strings[3]);
		return getSignatureHandler().getLocation();
	}
	
	public Calendar getSignDate() {
		if (state != STATE_SIGNED)
			throw new IllegalStateException(strings[20]);
		return getSignatureHandler().getSignatureDate();
	}
	
	public String getFilter() {
		if (state == STATE_BLANK)
			throw new IllegalStateException(strings[3]);
		return getSignatureHandler().getFilter();
	}
	
	public SignatureHandler getSignatureHandler() {
		if (handler == null) {
			PDFDictionary sig = getDictionary("");
			if (sig != null) {
				if (sig.hasKey(strings[5])) {
					String filter = sig.getString(strings[5]).stringValue();
					if (handlerFactories.containsKey(filter))
						handler = ((SignatureHandlerFactory)handlerFactories.get(filter)).getHandler();
					else
						handler = new UnknownSignatureHandler(filter);
				} else
					handler = new UnknownSignatureHandler(strings[4]);
				handler.setSignatureDictionary(sig);
			}
		}
		return handler;
	}

	/**
	 * <p>Verify the signature against the document data it covers, returning
	 * <code>true</code> if the two match.</p>
	 * <p>The signature must be in the {@link #STATE_SIGNED signed} state.</p>
	 */
	public boolean verify() throws GeneralSecurityException {
		if (state != STATE_SIGNED)
			throw new IllegalStateException(strings[9] + (state==STATE_PENDING ? strings[10] : strings[11]));
		if (verificationStream != null) {
			PDFArray br = getDictionary("").getArray(strings[1]);
			Vector v = new Vector();
			int[] limits = new int[br.size()];
			for (int i=0; i<br.size(); i++)
				limits[i] = br.getNumber(i).intValue();
			RangeSkipInputStream ris = new RangeSkipInputStream(verificationStream, limits);
			try {
				verified = getSignatureHandler().verify(ris);
				verificationStream.close();
				verificationStream = null;
			} catch (IOException e) {
				throw new Error(strings[8]);		// Shouldn't happen
			}
		}
		return verified;
	}

	/**
	 * Return the number of revisions covered by the signature - 0 means the signature isn't signing the whole document,
	 * 1 means the signature is signing one revision, and so on.
	 */
	public int getNumberOfRevisionsCovered() {
		if (state != STATE_SIGNED)
			throw new IllegalStateException(strings[26] + (state==STATE_PENDING ? strings[10] : strings[11]));
		int covered = 0;
		PDFArray br = getDictionary("").getArray(strings[1]);
		for (int i=0; i<br.size(); ) {
			int start = br.getNumber(i++).intValue();
			int len = br.getNumber(i++).intValue();
			if (covered < start+len)
				covered = start+len;
		}
		for (int i=0; i<byteRanges.length; i++)
			if (covered == byteRanges[i])
				return i + 1 ;
		return 0;
	}

	void setVerificationData(InputStream in, int[] limits) {
		verificationStream = in;
		byteRanges = limits;
	}

	void writeSigned(Cache.Entry entry, OutputStream out) throws IOException {
		if (state != STATE_PENDING)
			throw new Error(strings[34]);		// shouldn't happen
		// First pass: build the byte range text and compute the signature over
		// the document, skipping the placeholders

		Vector v = new Vector();
		InputStream in = entry.getInputStream();
		Map offsets = ((SignatureDictionary)getDictionary("")).getOffsets();
		int pos, last;
		pos = last = 0;
		String rangetxt = "";
		for (Iterator i=offsets.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry me = (Map.Entry)i.next();
			if (((String)me.getKey()).equals(strings[1]))
				continue;
			int[] range = (int[])me.getValue();
			rangetxt += pos + " " + (range[0]-pos) + " ";
			pos = range[0] + range[1];
		}
		rangetxt += pos + " " + (entry.size() - pos) + "";
		while (rangetxt.length() < 80)
			rangetxt += " ";
		pos = last = 0;
		for (Iterator i=offsets.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry me = (Map.Entry)i.next();
			String key = (String)me.getKey();
			int[] range = (int[])me.getValue();
			v.add(new RangeSkipInputStream(in, new int[] {last, range[0] - pos}));
			if (key.equals(strings[1])) {
				v.add(new ByteArrayInputStream(PDFObject.toBytes(rangetxt)));
			}
			last = range[1];
			pos = range[0] + range[1];
		}
		v.add(new RangeSkipInputStream(in, new int[] {last, entry.size()}));
		InputStream nin = new SequenceInputStream(v.elements());
		byte[] sigdata = null;

		try {
			sigdata = getSignatureHandler().sign(nin);
		} catch (GeneralSecurityException e) {
			throw new IOException(e.toString());
		}

		// Now write again, filling in placeholders
		entry.getInputStream().close();
		nin.close();
		in = entry.getInputStream();
		v.clear();	
		pos = last = 0;
		for (Iterator i=offsets.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry me = (Map.Entry)i.next();
			String key = (String)me.getKey();
			int[] range = (int[])me.getValue();
			v.add(new RangeSkipInputStream(in, new int[] {last, range[0] - pos}));
			byte[] data = null;
			if (key.equals(strings[29])) {
				// Signature as a hex string, space padded
				data = new byte[range[1]];
				for (int j=0; j<data.length; j++)
					data[j] = 32;
				data[0] = '<';
				for (int j=0; j<sigdata.length; j++) {
					data[(j*2)+1] = PDFObject.HEX_DIGITS[(sigdata[j] & 0xf0)>>4];
					data[(j*2)+2] = PDFObject.HEX_DIGITS[(sigdata[j] & 0x0f)];
				}
				data[sigdata.length*2+1] = '>';
			} else if (key.equals(strings[1])) {
				data = PDFObject.toBytes(rangetxt);
			} else {
				try {
					data = handler.getVariable(key);
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
					throw new IOException(strings[31] + key + "");
				}
			}
			if (data.length < range[1]) {
				// Whitespace fill if needed
				byte[] ndata = new byte[range[1]];
				for (int j=0; j<ndata.length; j++)
					ndata[j] = 32;
				System.arraycopy(data, 0, ndata, 0, data.length);
				data = ndata;
			} else if (data.length > range[1]) {
				throw new IllegalStateException(strings[30] + key + strings[32] + data.length + strings[33] + range[1]);
			}

			v.add(new ByteArrayInputStream(data));
			last = range[1];
			pos = range[0] + range[1];
		}
		v.add(new RangeSkipInputStream(in, new int[] {last, entry.size() - pos}));

		in = new SequenceInputStream(v.elements());
		PDFObject.copyStream(in, out, new byte[8192]);
		
		entry.getInputStream().close();
		in.close();
		state = STATE_SIGNED;
	}

	/**
	 * <p>Given one or more X509 certificates, a keystore containing trusted certificates, a Certificate Revocation List
	 * (which may be <code>null</code>) and a Calendar representing a date, try to trace the first certificate in
	 * <code>certs</code> back to a trusted certificate in the keystore.</p>
	 *
	 * <p>Returns <code>null</code> if a trusted certificate was reached, otherwise the certificate at which the
	 * tracing stopped - either because it is not valid on the specified date, or because no parent could be found for it.</p>
	 */
	public static X509Certificate verifyCertificates(X509Certificate[] certs, KeyStore chain, CRL crl, Calendar cal) throws GeneralSecurityException {
		Date date = cal.getTime();
		X509Certificate cert = certs[0];
		while (isValidCertificate(cert, crl, date)) {
			// We have a valid certificate, try and trace back to a known good one:
			// if a trusted certificate in the keystore verifies it, return null immediately
			for (Enumeration e=chain.aliases(); e.hasMoreElements(); ) {
				String alias = (String)e.nextElement();
				if (chain.isCertificateEntry(alias)) {
					Certificate stored = chain.getCertificate(alias);
					if (stored instanceof X509Certificate && isValidCertificate((X509Certificate)stored, crl, date)) {
						try {
							cert.verify(stored.getPublicKey());
							return null;
						} catch (Exception ex) {
							// Probably means verify failed - just enter the next loop
						}
					}
				}
			}
			// Not known good - trace back up the chain, if possible
			int i;
			for (i=0; i<certs.length; i++) {
				// Is this certificate a good parent ?
				if (certs[i] != cert && isValidCertificate(certs[i], crl, date)) {
					try {
						cert.verify(certs[i].getPublicKey());
						// This certificate is a good parent, change to it and continue tracing
						cert = certs[i];
						i = certs.length + 2;
					} catch (SignatureException ex) {
						// Signature fails; not the parent
					} catch (InvalidKeyException ex) {
						// A key of another kind; not the parent
					}
				}
			}
			if (i == certs.length) {
				// We hit the end and didn't find anybody - return the non-trusted cert
				return cert;
			}
		}
		return cert;
	}

	/**
	 * Returns true if and only if the certificate is valid on the specified date, has no unsupported critical extensions, and the specified CRL is null or does not revoke it.
	 */
	public static boolean isValidCertificate(X509Certificate cert, CRL crl, Date date) {
		try {
			cert.checkValidity(date);
		} catch (Exception e) {
			return false;
		}
		if (cert.hasUnsupportedCriticalExtension()) {
			return false;
		}
		return (crl == null || !crl.isRevoked(cert));
	}

	/**
	 * <p>Load the default system certificate store from its fixed location, if it can be found.</p>
	 *
	 * @return a KeyStore containing the default system certificates.
	 * @throws GeneralSecurityException if the file doesn't exist or can't be read.
	 */
	public static KeyStore loadDefaultKeyStore() throws GeneralSecurityException {
		String SEP = File.separator;
		File file = new File(System.getProperty(strings[19]) + SEP + strings[13] + SEP +strings[12] + SEP + strings[18]);
		if (!file.exists())
			throw new GeneralSecurityException(strings[15] + file + strings[17]);
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				KeyStore chain = KeyStore.getInstance(strings[16]);
				chain.load(fis, null);
				fis.close();
				return chain;
			} catch (IOException ioe) {
				throw new GeneralSecurityException(strings[14] + ioe);
			}
		}
		return null;
	}
	
	/**
	 * <p>Load an AKF file into a KeyStore.</p>
	 * @param spec an InputStream for the AKF file.
	 */
	public static KeyStore loadAKFKeyStore(InputStream spec) throws IOException, GeneralSecurityException {
		PDFReader source = new PDFReader(new PushbackSource(spec), null, strings[21], false);
		PDFDictionary root = source.getParser().getTrailer().getDictionary(strings[22]);
		source.closeSource();
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		keystore.load(null, null);

		byte[] b = root.getDictionary(strings[25]).getIndirect(strings[24]).toByteArray();
		for (Iterator i=CertificateFactory.getInstance(strings[23]).generateCertificates(new ByteArrayInputStream(b)).iterator(); i.hasNext(); ) {
			java.security.cert.X509Certificate c = (java.security.cert.X509Certificate)i.next();
			keystore.setCertificateEntry(c.getSerialNumber().toString(16), c);
		}
		return keystore;
	}

	/**
	 * <p>Load an FDF file into a KeyStore.</p>
	 * @param spec an InputStream for the FDF file.
	 */
	public static KeyStore loadFDFKeyStore(InputStream spec) throws IOException, GeneralSecurityException {
		PDFReader source = new PDFReader(new PushbackSource(spec), null, strings[39], false);
		PDFDictionary root = source.getParser().getTrailer().getDictionary(strings[22]);
		source.closeSource();
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		keystore.load(null, null);

		PDFArray seeds = root.getDictionary(strings[37]).getDictionary(strings[38]).getArray(strings[36]);
		for (int i=0; i<seeds.size(); i++) {
			byte[] b = seeds.getDictionary(i).getIndirect(strings[35]).toByteArray();
			for (Iterator j=CertificateFactory.getInstance(strings[23]).generateCertificates(new ByteArrayInputStream(b)).iterator(); j.hasNext(); ) {
				java.security.cert.X509Certificate c = (java.security.cert.X509Certificate)j.next();
				keystore.setCertificateEntry(c.getSerialNumber().toString(16), c);
			}
		}
		return keystore;
	}
	
	/**
	 * <p>Load a PKCS#7 Certificate Chain into a KeyStore.</p>
	 * @param spec an InputStream containing the certificate data.
	 */
	public static KeyStore loadPKCS7KeyStore(InputStream spec) throws IOException, GeneralSecurityException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PDFObject.copyStream(spec, bos, new byte[1024]);
		CertificateParser pem = new CertificateParser(bos.toByteArray());
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		keystore.load(null, null);
		java.security.cert.X509Certificate[] certs = pem.getCertificates();
		for (int j=0; j<certs.length; j++)
			keystore.setCertificateEntry(certs[j].getSerialNumber().toString(16), certs[j]);		
		return keystore;
	}

	/**
	 * Returns a field from an X509 certificate's issuer.
	 */
	public static String getIssuerField(X509Certificate cert, String field) throws CertificateException {
		return CertificateParser.getIssuerField(cert, field);
	}

	/**
	 * Returns a field from an X509 certificate's subject.
	 */
	public static String getSubjectField(X509Certificate cert, String field) throws CertificateException {
		return CertificateParser.getSubjectField(cert, field);
	}

	void validateAnnotations() {
		super.validateAnnotations();
		if (getAnnotations().isEmpty()) {								// Generate an invisible appearance
			WidgetAnnotation w = new WidgetAnnotation();
			w.setField(this);
			w.setRectangle(0,0,0,0);
			w.setPage(getDocument().getPage(0));
			getAnnotations().add(w);
		} else {
			SignatureHandler h = getSignatureHandler();
			List list = getAnnotations();
			for (int i=0; i<list.size(); i++) {
				WidgetAnnotation w = getAnnotation(i);
				float[] rect = w.getInnerRectangle();
				float rwidth = rect[2] - rect[0];
				float rheight = rect[3] - rect[1];
				PDFCanvas app = w.createAppearance("", null);
				PDFStyle sig = new PDFStyle(w.getTextStyle());
				
				if (state == STATE_PENDING) {
					String[] layers = h.getLayerNames();
					for (int j=0; j<layers.length; j++) {
						PDFCanvas canvas = h.getLayerAppearance(layers[j], new PDFStyle(w.getTextStyle()));
						app.getDictionary().getDictionary(strings[27]).getOrCreateDictionary(strings[28]).putValue(layers[j], canvas);
						float wratio = rwidth / canvas.getWidth();
						float hratio = rheight / canvas.getHeight();
						float ratio = Math.min(wratio, hratio);			// Scale to fit, keeping the aspect ratio
						float width = canvas.getWidth() * ratio;
						float height = canvas.getHeight() * ratio;
						app.drawCanvas(canvas, rect[0]+((rwidth-width)/2), rect[1]+((rheight-height)/2), rect[2]-((rwidth-width)/2), rect[3]-((rheight-height)/2));
					}
				}
				if (app != null)
					app.flush();
			}
		}
		possibleMerge();
	}

	void initialize() {
		super.initialize();
		if (hasKey("")) {
			state = STATE_SIGNED;
		}
	}
	
	public String getValue() {						// Always returns null. 
		return null;
	}

	private static char[] stringToChars(String s){char[] chars=s.toCharArray();if(chars.length==1)chars[0] ^= 0x21;return chars;}
	private static String charsToString(char[] chars){
for(int i=0;i<chars.length;i++){
char c=chars[i];
switch(i%5){
case 0:c^=116;break;
case 1:c^=21;break;
case 2:c^=92;break;
case 3:c^=111;break;
default:c^=33;break;
};
chars[i]=c;
}
return new String(chars).intern();}
	
	private static class SignatureDictionary extends PDFDictionary {
		private Map variables;
		private Map offsets;
		private final FormSignature signature;
		
		SignatureDictionary(FormSignature form) {
			super(dictionaryType);
			signature = form;
			offsets = new OrderedMap();
		}
		
		void setVariables(Map variables) {
			this.variables = variables;
		}
		
		Map getOffsets() {
			return offsets;
		}
		
		void writeTo(CrossReferenceTable xref, OutputStream out, EncryptionHandler crypto) throws IOException {
			byte offset = (byte)(size() < 3 ? ' ' : '\n');
			out.write('<');
			out.write('<');

			if (!hasNoEntries()) {
				for (Iterator i=entrySetView().iterator(); i.hasNext(); ) {
					Map.Entry e = (Map.Entry)i.next();
					String key = (String)e.getKey();
					PDFObject value = (PDFObject)e.getValue();
					if (value instanceof IndirectReference)
						value = ((IndirectReference)value).resolve();
					if ((value instanceof PDFDictionary && ((PDFDictionary)value).hasNoEntries()) || 
						(value instanceof ObjectWrapper && ((ObjectWrapper)value).getWrapped() == REMOVED) || key.charAt(0) == '_') {
						continue;			// drop unset items
					}
					PDFName.writeName(key, out);
					if (value.isIndirect()) {
						out.write(' ');
						xref.writeReference(value, out);
					} else {
						// Record where each signature variable is written, to fill it in later
						byte[] data = (byte[])variables.get(key);
						if (data != null) {
							int position = ((CountingOutputStream)out).tell();
							int length = data.length;
							if (data[0] != 0) {
								position++;
								length--;
							}
							offsets.put(key, new int[] { position , length });
						}
						value.writeTo(xref, out, crypto);
					}
				}
			}

			out.write('>');
			out.write('>');
		}
		
		private static String dictionaryType = charsToString(stringToChars(""));

		private static char[] stringToChars(String s){char[] chars=s.toCharArray();if(chars.length==1)chars[0] ^= 'l';return chars;}
		private static String charsToString(char[] chars){
for(int i=0;i<chars.length;i++){
char c=chars[i];
switch(i%5){
case 0:c^='q';break;
case 1:c^=3;break;
case 2:c^=';';break;
case 3:c^='F';break;
default:c^='l';break;
};
chars[i]=c;
}
return new String(chars).intern();}

	}

	private static String[] strings = {
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
	};

	private static final class UnknownSignatureHandler extends SignatureHandler {
		private final String filter;
		
		UnknownSignatureHandler(String filter) {
			this.filter = filter;
		}
		
		public String[] getLayerNames() {
			return null;
		}
		
		public PDFCanvas getLayerAppearance(String layerName, PDFStyle base) {
			return null;
		}
		
		public String getFilter() {
			return filter;
		}
		public byte[] sign(InputStream spec) throws GeneralSecurityException {
			throw new GeneralSecurityException(messages[2]);
		}
		public boolean verify(InputStream spec) throws GeneralSecurityException {
			throw new GeneralSecurityException(messages[1] + filter + messages[0]);
		}

		private static String[] messages = {
			charsToString(stringToChars("")),
			charsToString(stringToChars("")),
			charsToString(stringToChars(""))
		};

		private static char[] stringToChars(String s){char[] chars=s.toCharArray();if(chars.length==1)chars[0] ^= 0x78;return chars;}
		private static String charsToString(char[] chars){
for(int i=0;i<chars.length;i++){
char c=chars[i];
switch(i%5){
case 0:c^=98;break;
case 1:c^=59;break;
case 2:c^=51;break;
case 3:c^=101;break;
default:c^=120;break;
};
chars[i]=c;
}
return new String(chars).intern();}
	
	}
	
	private static final class SelfSignFactory implements SignatureHandlerFactory {
		public SignatureHandler getHandler() {
			return new PKCS7SignatureHandler.SelfSignHandler();
		}
	}

	private static final class VeriSignFactory implements SignatureHandlerFactory {
		public SignatureHandler getHandler() {
			return new PKCS7SignatureHandler.VeriSignHandler();
		}
	}

	private static final class AcrobatSixFactory implements SignatureHandlerFactory {
		public SignatureHandler getHandler() {
			return new PKCS7SignatureHandler.AcrobatSixHandler();
		}
	}
	
	static {
		HANDLER_SELFSIGN = new SelfSignFactory();
		HANDLER_VERISIGN = new VeriSignFactory();
		HANDLER_ACROBATSIX = new AcrobatSixFactory();
		handlerFactories = new HashMap();
		registerHandlerForVerification(HANDLER_VERISIGN);
		registerHandlerForVerification(HANDLER_SELFSIGN);
		registerHandlerForVerification(HANDLER_ACROBATSIX);
	}

}
