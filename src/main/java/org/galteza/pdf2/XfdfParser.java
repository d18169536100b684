/*
 * Converts an XML stream into a tree of PDFDictionary objects using SAX callbacks: one root
 * element creates the root dictionary, and a fixed set of element names fills it with arrays,
 * linked child dictionaries and attribute-derived values. A stack of open element names checks
 * where each element may appear and throws SAXParseException, carrying the locator position, when
 * the nesting is wrong. Character data collects in one buffer that each start tag clears and each
 * end tag reads. The nested TextLayouter re-parses inline markup into plain text, or into styled
 * runs on a LayoutBox.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Each instance holds state for one parse, so one parser should not run on two threads at once.
 */
class XfdfParser extends DefaultHandler {

    private String text = "";
    /**
     * Holds the interned names of the open elements; startElement checks the top entry to validate
     * nesting.
     */
    private Stack elements;
    private StringBuffer buffer;
    private Locator locator;
    private PDFDictionary root;
    /**
     * The most recent run dictionary; it is never cleared, so later child elements attach to
     * whichever run came last.
     */
    private PDFDictionary currentRun;
    /**
     * The innermost open group; endElement moves it back to the enclosing group through the parent
     * link.
     */
    private PDFDictionary currentGroup;

    XfdfParser() {
	super();
    }

    /**
     * Returns the root dictionary built by the callbacks. SAX errors that wrap a RuntimeException
     * or IOException are rethrown unwrapped, and other SAX errors become IOException.
     */
    PDFDictionary parse(InputStream in) throws IOException {
	try {
	    XMLReader reader = createReader();
	    reader.setContentHandler(this);
	    reader.parse(new InputSource(in));
	    return root;
	} catch(SAXParseException e) {
	    throw new IOException(e.toString());
	} catch(SAXException e) {
	    Exception u = e.getException();
	    if (u!=null && (u instanceof RuntimeException))
		throw (RuntimeException)u;
	    if (u!=null && (u instanceof IOException))
		throw (IOException)u;
	    throw new IOException(e.toString());
	}
    }

    /** @exclude **/
    public void setDocumentLocator(Locator locator) {
	// The buffer and stack are created here, so every parse relies on the reader calling this
	// method before the first startElement.
	this.locator = locator;
	this.buffer = new StringBuffer();
	this.elements = new Stack();
    }

    /** @exclude **/
    public void startElement(String nsURI, String name, String qName, Attributes attributes) throws SAXException {
	// Interning makes the == comparisons below valid against the interned table entries.
	qName = qName.intern();
	if (qName==strings[76]) {
	    // The root element may only appear when no element is open, so it must come first.
	    if (!elements.isEmpty())
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[66]).append(elements.peek()).append("").toString(), locator);
	    this.root = new PDFDictionary();
	} else if (qName=="") {
	    if (elements.peek()!=strings[76])
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[66]).append(elements.peek()).append("").toString(), locator);
	    root.putValue("", new PDFString(attributes.getValue(strings[61]), TextEncoding.DEFAULT));
	} else if (qName==strings[89]) {
	    if (elements.peek()!=strings[76])
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[66]).append(elements.peek()).append("").toString(), locator);
	    root.putValue(strings[75], new PDFArray(4));
	} else if (qName==strings[86]) {
	    if (elements.peek()!=strings[76])
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[66]).append(elements.peek()).append("").toString(), locator);
	    root.putValue(strings[64], new PDFArray(4));
	} else if (qName==strings[53]) {
	    if (elements.peek()!=strings[86] && elements.peek()!=strings[53])
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[66]).append(elements.peek()).append("").toString(), locator);
	    PDFDictionary newg = new PDFDictionary();
	    newg.initialize();
	    newg.putValue("", unescape(attributes.getValue(strings[26])));
	    // A top-level group goes into the root's group array. A nested group goes into its
	    // parent's child array and records the parent, which endElement follows back up.
	    if (currentGroup==null)
		root.getArray(strings[64]).add(newg);
	    else {
		currentGroup.getOrCreateNumber(strings[80], 2).add(newg);
		newg.putValue(strings[51], currentGroup);
	    }
	    currentGroup = newg;
	} else if (qName==strings[55]) {
	    if (elements.peek()!=strings[53])
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[66]).append(elements.peek()).append("").toString(), locator);
	} else if (qName==strings[67]) {
	    // Both attributes are hex text that is turned into raw bytes, giving a two-element array
	    // of byte strings.
	    PDFArray c = new PDFArray(2);
	    c.add(new PDFString(hexToBytes(attributes.getValue(strings[81]))));
	    c.add(new PDFString(hexToBytes(attributes.getValue(strings[70]))));
	    root.putValue(strings[84], c);
	} else if (qName==strings[79] || qName==strings[69] || qName==strings[59] || qName==strings[77] || qName==strings[73] || qName==strings[82] || qName==strings[72] || qName==strings[60] || qName==strings[74] || qName==strings[83] || qName==strings[88] || qName==strings[58] || qName==strings[71] || qName==strings[85]) {
	    if (elements.peek()!=strings[89])
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[66]).append(elements.peek()).append("").toString(), locator);
	    currentRun = new PDFDictionary(strings[65]);
	    applyAttributes(currentRun, qName, attributes);
	    root.getArray(strings[75]).add(currentRun);
	} else if (qName==strings[63]) {
	    // The date dictionary is linked both ways with the current run and is added to the same
	    // array as the runs.
	    if (currentRun == null)
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[62]).toString(), locator);
	    PDFDictionary date = new PDFDictionary(strings[65]);
	    applyAttributes(date, qName, attributes);
	    if (currentRun!=null) {
		date.putValue(strings[68], currentRun);
		currentRun.putValue(strings[78], date);
	    }
	    root.getArray(strings[75]).add(date);
	} else if (qName==strings[54]) {
	    if (currentRun == null)
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[62]).toString(), locator);
	} else if (qName==strings[52]) {
	    if (currentRun == null)
		throw new SAXParseException(new StringBuffer().append(strings[87]).append(qName).append(strings[62]).toString(), locator);
	}
	// The push happens after the checks, so within startElement peek still returns the parent
	// element.
	elements.push(qName);
	// Clearing here means that at an end tag the buffer holds only the text since the most recent
	// start tag.
	buffer.setLength(0);
    }

    /** @exclude **/
    public void characters(char ch[], int start, int length) throws SAXException {
	buffer.append(new String(ch, start, length));
    }

    /** @exclude **/
    public void endElement(String nsURI, String name, String qName) throws SAXException {
	qName = qName.intern();
	if (qName == strings[55]) {
	    if (currentGroup!=null)
		currentGroup.putValue("", unescape(buffer.toString()));
	} else if (qName == strings[52]) {
	    // The raw text is stored first. It is then parsed as markup by a TextLayouter that has no
	    // box, which only collects plain text. An IOException leaves only the raw value, while a
	    // SAXException propagates out of parse.
	    String text = buffer.toString();
	    currentRun.putValue(strings[56], unescape(text));
	    try {
		TextLayouter layouter = new TextLayouter();
		XMLReader reader = createReader();
		reader.setContentHandler(layouter);
		reader.parse(new InputSource(new StringReader(text)));
		currentRun.putValue(strings[57], unescape(layouter.getText()));
	    } catch(IOException e) { }
	} else if (qName == strings[54]) {
	    currentRun.putValue(strings[57], unescape(buffer.toString()));
	} else if (qName == strings[53]) {
	    // This restores the enclosing group.
	    currentGroup = currentGroup.getDictionary(strings[51]);
	}
	// Each start tag pushes once, so this pop keeps the stack balanced.
	elements.pop();
    }

    private byte[] hexToBytes(String s) {
	s = s.toUpperCase();
        // Each pair of hex digits becomes one byte; uppercasing first lets 'a'-'f' through. For
        // example, "1f" becomes "1F", giving (1<<4)+15 = 31. A string of odd length throws when it
        // reads p+1.
        byte[] b = new byte[s.length()/2];
        for (int p=0;p<s.length();p+=2)
           b[p>>1] = (byte)((((s.charAt(p)>='A'?s.charAt(p)-'A'+10:s.charAt(p)-'0')<<4) + (s.charAt(p+1)>='A'?s.charAt(p+1)-'A'+10:s.charAt(p+1)-'0')));
        return b;
    }

    private PDFArray parseColor(String s) {
	PDFArray ret = new PDFArray(3);
	// The first character is skipped and three two-digit hex channels are scaled to 0..1. For
	// example, "#FF8000" gives 1.0, 128/255 ≈ 0.502 and 0.0.
	ret.add(new PDFNumber(Integer.parseInt(s.substring(1,3),16)/255.0f));
	ret.add(new PDFNumber(Integer.parseInt(s.substring(3,5),16)/255.0f));
	ret.add(new PDFNumber(Integer.parseInt(s.substring(5,7),16)/255.0f));
	return ret;
    }

    private PDFArray parseFloats(String s) {
	PDFArray ret = new PDFArray(4);
	// Each token becomes a float, and a malformed token throws NumberFormatException.
	for (StringTokenizer t = new StringTokenizer(s,"");t.hasMoreTokens();)
	    ret.add(new PDFNumber(Float.parseFloat(t.nextToken())));
	return ret;
    }

    private PDFNumber parseFlags(String s) {
	int ret = 0;
	// Each flag name found as a substring adds its bit. For example, finding the first and third
	// names gives 1+4 = 5.
	if (s.indexOf(strings[42])>=0) ret += 1;
	if (s.indexOf(strings[49])>=0) ret += 2;
	if (s.indexOf(strings[47])>=0) ret += 4;
	if (s.indexOf(strings[48])>=0) ret += 8;
	if (s.indexOf(strings[44]   )>=0) ret += 16;
	if (s.indexOf(strings[43]  )>=0) ret += 32;
	if (s.indexOf(strings[46]    )>=0) ret += 64;
	if (s.indexOf(strings[45]     )>=0) ret += 128;
	if (s.indexOf(strings[50]  )>=0) ret += 256;
	return new PDFNumber(ret);
    }


    // The text comes from SAX, which has already decoded entity and character references
    private PDFString unescape(String s) {
	return new PDFString(s, TextEncoding.DEFAULT);
    }

    void applyAttributes(PDFDictionary obj, String name, Attributes attributes) {
	obj.initialize();
	// The first letter is uppercased ("abc" becomes "Abc"), and five names are then replaced
	// before being stored as a PDFName.
	name = new StringBuffer().append(Character.toUpperCase(name.charAt(0))).append(name.substring(1)).toString();
	if (name.equals(strings[8]))
	    name = strings[22];
	if (name.equals(strings[32]))
	    name = strings[23];
	if (name.equals(strings[10]))
	    name = strings[4];
	if (name.equals(strings[18]))
	    name = strings[6];
	if (name.equals(strings[37]))
	    name = strings[27];
	obj.putValue(strings[30], new PDFName(name));
	// These two attributes are required: when either is absent, the parse calls throw.
	obj.putValue(strings[15], new PDFNumber(Integer.parseInt(attributes.getValue(strings[25]  ))));
	obj.putValue(strings[12], parseFloats(attributes.getValue(strings[9])));
	if (attributes.getValue(strings[31])!=null)
	    obj.putValue("", unescape(attributes.getValue(strings[31])));
        if (attributes.getValue(strings[38]  )!=null)
            obj.putValue(strings[41], new PDFNumber(Float.parseFloat(attributes.getValue(strings[38]  ))));
        // The value is TRUE only when the attribute exactly equals the table entry, and FALSE for
        // any other value.
        if (attributes.getValue(strings[11]  )!=null)
            obj.putValue(strings[14], (attributes.getValue(strings[11]  ).equals(strings[39]) ? PDFBoolean.TRUE : PDFBoolean.FALSE) );
        if (attributes.getValue(strings[35])!=null)
            obj.putValue(strings[40], parseFloats(attributes.getValue(strings[35])));
        if (attributes.getValue(strings[26])!=null)
            obj.putValue(strings[20], unescape(attributes.getValue(strings[26])));
        if (attributes.getValue(strings[29])!=null)
            obj.putValue("", parseFlags(attributes.getValue(strings[29])));
        if (attributes.getValue(strings[7])!=null)
            obj.putValue("", unescape(attributes.getValue(strings[7])));
        if (attributes.getValue(strings[21]  )!=null)
            obj.putValue("", parseColor(attributes.getValue(strings[21]  )));
        if (attributes.getValue(strings[17])!=null)
            obj.putValue(strings[19], unescape(attributes.getValue(strings[17])));
        if (attributes.getValue(strings[34])!=null)
            obj.putValue(strings[24], unescape(attributes.getValue(strings[34])));
        if (attributes.getValue(strings[16])!=null)
            obj.putValue(strings[36], unescape(attributes.getValue(strings[16])));
        if (attributes.getValue(strings[5])!=null)
            obj.putValue(strings[33], unescape(attributes.getValue(strings[5])));
        if (attributes.getValue(strings[13])!=null)
            obj.putValue(strings[28], new PDFName(attributes.getValue(strings[13])));
    }
	
    static XMLReader createReader() 
        throws IllegalStateException
    {
        XMLReader reader = null;
        // Candidates are tried in order: the factory default (only when the system property is
        // set), then JAXP, then two named classes. Each failure, including linkage errors, is
        // swallowed, so the first reader that can be built wins.
        if (System.getProperty(strings[0])!=null) {
            try {
                reader = XMLReaderFactory.createXMLReader();
            } catch (Throwable t) { }
        }
        if (reader==null) {
            try {
                reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            } catch (Throwable t) { }
        }
        if (reader==null) {
            try {
                reader = XMLReaderFactory.createXMLReader(strings[2]);
            } catch (Throwable t) { }
        }
        if (reader==null) {
            try {
                reader = XMLReaderFactory.createXMLReader(strings[1]);
            } catch (Throwable t) { }
        }
        if (reader==null)
            throw new IllegalStateException(strings[3]);
        // Refuse external entities, where the parser supports switching them off
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException e) { }
        try {
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) { }
        return reader;
    }



    static class TextLayouter extends DefaultHandler {

	/**
	 * Only text that follows a start tag of the table's third name ends up here; other start tags
	 * flush it first.
	 */
	private StringBuffer textBuffer;  // Current raw text under construction
	private String text = ""; // All text so far
	/**
	 * When null, no layout is done and only plain text is gathered.
	 */
	private LayoutBox box;
	/**
	 * Holds the styles of nested elements; its bottom entry is a copy of the style passed to
	 * parseReader.
	 */
	private Stack styleStack;
	private PDFArray fontList;
	private char quote = 0;

	/**
	 * IOException is ignored here, so a read failure yields whatever was laid out before it.
	 */
	void parseString(String s, LayoutBox box, PDFStyle style, PDFArray fontList) {
	    try {
		parseReader(new StringReader(s), box, style, fontList);
	    } catch(IOException e) {
	    }
	}

	void parseReader(Reader r, LayoutBox box, PDFStyle style, PDFArray fontList) throws IOException {
	    this.box = box;
	    this.fontList = fontList;
	    this.styleStack = new Stack();
	    // Pushing a copy keeps changes made in nested elements off the caller's style.
	    styleStack.push(new PDFStyle(style));
	    try {
		XMLReader reader = XfdfParser.createReader();
		reader.setContentHandler(this);
		reader.parse(new InputSource(r));
	    } catch(SAXParseException e) {
		// Parse errors surface as IllegalArgumentException, and a wrapped RuntimeException is
		// rethrown as it is.
		throw new IllegalArgumentException(e.toString());
	    } catch(SAXException e) {
		Exception u = e.getException();
		if (u!=null && (u instanceof RuntimeException))
		    throw (RuntimeException)u;
		throw new IllegalArgumentException(e.toString());
	    } catch(IOException e) {
	    }
	}

	/** @exclude **/
	public void startElement(String nsURI, String name, String qName, Attributes attributes) {
	    qName = qName.intern();
	    if (qName == strings[2]) {
		textBuffer = new StringBuffer();
	    } else {
		// Text that comes before a child element is flushed now, so it is laid out with the
		// enclosing style, which is still on top of the stack.
		flushText(qName);
	    }
	    // A style element inherits from the top of the stack. Alignment, bold, italic, font size
	    // and fill colour are taken from substrings of the style attribute or from the element
	    // name.
	    if (box!=null && (qName=="" || qName=="" || qName==strings[1] || qName==strings[2])) {
		String style = attributes.getValue(strings[9]);
		if (style==null)
		    style = "";
		PDFStyle parent = (PDFStyle)styleStack.peek();
		PDFStyle current = new PDFStyle(parent);
		if (style.indexOf(strings[3])>=0)
		    current.setTextAlign(2);
		if (style.indexOf(strings[6])>=0)
		    current.setTextAlign(8);
		boolean bold = qName=="" || style.indexOf(strings[4])>=0;
		boolean italic = qName=="" || style.indexOf(strings[0])>=0;
		float size = parent.getFontSize();
		if (style.indexOf(strings[8])>=0)
		    size = Float.parseFloat(style.substring(style.indexOf(strings[8])+10, style.indexOf(strings[7],style.indexOf(strings[8]))));
		if (style.indexOf(strings[5])>=0) {
		    int p = style.indexOf(strings[5])+6;
		    try {
			// Six hex digits form an RGB value; for example, "FF0000" gives 16711680, which is
			// red. Bad digits leave the parent's colour.
			current.setFillColor(new java.awt.Color(Integer.parseInt(style.substring(p+1,p+7),16)));
		    } catch(NumberFormatException e) { }
		}
		PDFFont font = parent.getFont();
		if (font instanceof StandardFont) {
		    if (bold)
			font = ((StandardFont)font).versionBold();
		    if (italic)
			font = ((StandardFont)font).versionItalic();
		} else if (font instanceof StandardCJKFont) {
		    if (bold)
			font = ((StandardCJKFont)font).getBoldVariant();
		    if (italic)
			font = ((StandardCJKFont)font).getItalicVariant();
		}
		// Each font is added once, so the caller's list has no duplicates.
		if (!fontList.contains(font))
		    fontList.add(font);
		current.setFont(font, size);
		styleStack.push(current);
	    }
	}

	/** @exclude **/
	public void endElement(String nsURI, String name, String qName) {
	    // The style is popped only when flushText recognises the name and a box is set, matching
	    // the push made at the start tag.
	    if (flushText(qName.intern()) && box!=null)
		styleStack.pop();
	}

	private boolean flushText(String qName) {
	    // Removes a backslash together with the line break after it, and bare CR or LF characters,
	    // as the scan reaches them.
	    for (int i=0;i<textBuffer.length();i++) {
		if (textBuffer.charAt(i)==92 && i+1!=textBuffer.length() && (textBuffer.charAt(i+1)==0x0d || textBuffer.charAt(i+1)==0x0a)) {
		    textBuffer.deleteCharAt(i); // Remove the '\'
		    textBuffer.deleteCharAt(i);
		} else if (textBuffer.charAt(i)==0x0d || textBuffer.charAt(i)==0x0a) {
		    textBuffer.deleteCharAt(i);
		}
	    }
	    String s = textBuffer.toString();
	    textBuffer.setLength(0);
	    if (qName==strings[2] || qName=="" || qName=="" || qName=="" || qName==strings[1]) {
		text = new StringBuffer().append(text).append(s).toString();
		// Text is appended to the plain-text result for recognised names. It goes to the box only
		// when a box is set, the text is non-empty, and the name is not the one that starts the
		// buffer.
		if (qName!=strings[2] && box!=null && s.length()>0) {
		    PDFStyle style = (PDFStyle)styleStack.peek();
		    box.addText(s, style, null);
		}
		return true;
	    } else {
		return false;
	    }
	}
	
	/** @exclude **/
	public void characters(char ch[], int start, int length) {
	    textBuffer.append(ch, start, length);
	}
	
	/**
	 * Holds all text flushed so far, which the outer parser stores after parsing.
	 */
	String getText() {
	    return text;
	}
    
        // Decode the obfuscated string table
        private static char[] decodeString(String a) { char[] b = a.toCharArray(); if (b.length == 1) b[0] ^= 66; return b; }
        /**
         * Each entry is built once at class load and interned, which is what makes the == name
         * checks work.
         */
        private static String decodeChars(char[] a) { for (int b=0,c=a.length;b<c;b++) { int d; switch (b%5) { case 0:d=14;break; case 1:d=72;break; case 2:d=16;break; case 3:d=108;break; default:d=66; } a[b] ^= d; } return new String(a).intern(); }
    
        private static String[] strings = {
    decodeChars(decodeString("")),
    decodeChars(decodeString("")),
    decodeChars(decodeString("")),
    decodeChars(decodeString("")),
    decodeChars(decodeString("")),
    decodeChars(decodeString("")),
    decodeChars(decodeString("")),
    decodeChars(decodeString("")),
    decodeChars(decodeString("")),
    decodeChars(decodeString(""))
    };
    }

    // Decode the obfuscated string table
    private static char[] decodeString(String a) { char[] b = a.toCharArray(); if (b.length == 1) b[0] ^= 24; return b; }
    /**
     * Entries are interned here too, so startElement can compare interned qNames with ==.
     */
    private static String decodeChars(char[] a) { for (int b=0,c=a.length;b<c;b++) { int d; switch (b%5) { case 0:d=37;break; case 1:d=6;break; case 2:d=107;break; case 3:d=17;break; default:d=24; } a[b] ^= d; } return new String(a).intern(); }

    private static String[] strings = {
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString("")),
decodeChars(decodeString(""))
};
}
