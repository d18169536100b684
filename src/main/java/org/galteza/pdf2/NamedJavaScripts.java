/*
 * Flattens a PDF name tree into this dictionary, keyed by the decoded text of each name, and
 * converts it to and from a single sorted array for output. Loading reads a node's strings[0]
 * array as name/value pairs, and otherwise recurses into its strings[1] kids. prepare must run
 * before the document is written, replacing all entries with one sorted array under strings[0].
 * unmark must run afterwards to restore the flat entries, because between the two calls the
 * dictionary holds only that array.
 */
package org.galteza.pdf2;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * <p>A name tree read into a flat dictionary keyed by the decoded names</p>
 *
 */
final class NamedJavaScripts extends PDFDictionary {

    NamedJavaScripts() {
        // Every NamedJavaScripts, including one built by the loading constructor, passes through
        // this call.
        updateEncryptable();
    }
    
    NamedJavaScripts(PDFDictionary dict) {
    	this();
    	loadEntries(dict);
    }

    private void loadEntries(PDFDictionary dict) {
    	PDFArray names = dict.getArray(strings[0]);
    	PDFArray kids = dict.getArray(strings[1]);
    	// A node with a names array is treated as a leaf, and any kids it also has are not
    	// visited.
    	if (names != null) {
    		// Items are taken two at a time, a name followed by its value, so i advances inside
    		// the body.
    		for (int i=0;i<names.size();) {
                PDFString name = names.string(i++);
                PDFObject action = names.get(i++);
                putValue(name.decode(TextEncoding.TEXTSTRING),action);
            }
    	} else if (kids != null) {
            for (int i=0;i<kids.size();i++) {
                PDFDictionary kid = kids.dictionary(i);
                loadEntries(kid);
            }
    	}
    }

    // Called before the document is written
    void prepare() {
        writeSorted();
    }

    // Called after the document is written
    void unmark() {
        readSorted();
    }

    /**
     * Sort the Names in this NamesDictionary
     */
    void writeSorted() {
        // The TreeMap orders the keys by String natural order, that is by UTF-16 char values.
        TreeMap sorted = new TreeMap();
        for (String key : (Set<String>) keys()) {
            PDFObject result = resolve(key);
            // Each value is resolved and marked with updateEncryptable before it moves into the
            // array.
            result.updateEncryptable();
                sorted.put(key, result);
        }
        // The entries are cleared only after the snapshot, because the loop above reads keys()
        // from this dictionary.
        clear();
        // Sized at two slots per entry, one for the name and one for its value.
        PDFArray names = new PDFArray(sorted.size()*2);        
        putValue(strings[0],names);
        Iterator i = sorted.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry)i.next();
            String key = (String)e.getKey();
            PDFObject result = (PDFObject)e.getValue();
            names.add(new PDFString(key,TextEncoding.TEXTSTRING));
            names.add(result);
        }
    }

    /**
     * Turn the sorted names array back into entries of this dictionary
     */
    void readSorted() {
    	// This expects the strings[0] array that writeSorted left, so it must follow a writeSorted
    	// call.
    	PDFArray names = getArray(strings[0]);
        clear();
        for (int i=0;i<names.size();) {
            PDFString name = names.string(i++);
            PDFObject dest = names.get(i++);
            putValue(name.decode(TextEncoding.TEXTSTRING),dest);
        }
    }

    /**
     * The two keys are decoded and interned at class load.
     */
    private static String[] strings = {
    		charsToString(stringToChars("")),
    		charsToString(stringToChars(""))
    };
    
    // Decoding of the string constants above
    private static char[] stringToChars(String str) {
    	char[] chars = str.toCharArray();
    	// A one-character string has its char XORed with 0x51 before charsToString runs.
    	if (chars.length == 1) {
    		chars[0] ^= 0x51;
    	}
    	return chars;
    }
    
    private static String charsToString(char[] chars) {
		for (int i=0,length=chars.length;i<length;i++) {
			// Each char is XORed with key character i%5, and the result is interned.
			chars[i] ^= ("agP~Q".charAt(i%5));
		}
		return new String(chars).intern();
    }
}
