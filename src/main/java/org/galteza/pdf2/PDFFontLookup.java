/*
 * Converts the plain dictionaries, arrays, streams and names of a freshly read document into the
 * typed classes the rest of the code works with, and wraps font dictionaries as fonts.
 * migrateNames() drives the conversion in a fixed order: it moves an old-style names entry into a
 * name tree, gathers named JavaScript actions, turns the outline tree into PDFBookmark objects,
 * lets repairDocument() walk the whole object graph and swap each object for what resolveObject()
 * returns, and finally flattens the page tree. Every method shares a string table that decode()
 * builds at class load and that is read by fixed index. The methods also share class caches that
 * are filled on first use.
 */
package org.galteza.pdf2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.galteza.util.IdentitySet;

final class PDFFontLookup {
    // Cached classes, compared exactly against getClass() in resolveObject() and elsewhere
    static Class dictionaryClass, arrayClass, streamClass, nameClass;
    // Converts the plain objects of a freshly read document into their typed equivalents
    static void migrateNames(PDF pdf, CrossReferenceTable xref) {
        IdentitySet objTrace = new IdentitySet();
        // The old-style entry must be moved into the name tree first, so that the lookup below
        // finds it at strings[1] / strings[2] / strings[3].
        if (pdf.getDictionary(strings[1]).hasKey(strings[3]))
                                    migrateNames40(pdf);
        
        try {
            // If the name tree node is already a NamedJavaScripts, it is kept. Otherwise its pairs
            // are collected into this new object, which then replaces the node.
            NamedJavaScripts js = new NamedJavaScripts();
            PDFDictionary namedObj = pdf.getDictionary(strings[1]).getDictionary(strings[2]).getDictionary(strings[3]);
            if (namedObj instanceof NamedJavaScripts) {
            } else {
                                collectActions(js, namedObj);
                pdf.getDictionary(strings[1]).getDictionary(strings[2]).putValue(strings[3], js);
            }
        } catch(NullPointerException e) {}

        try {
        	fixBookmark(pdf.getDictionary(strings[1]).getDictionary(strings[8]), objTrace, xref);
        } catch(ClassCastException e) {
        	// An outline that cannot be converted is logged and its whole entry is dropped from
        	// the root dictionary, so the rest of the load continues.
        	PDF.logMessage(strings[10], strings[7]);
        	pdf.getDictionary(strings[1]).removeEntry(strings[8]);
        }
        
        // This walk must come before the flattening below, because collectPages() recognises
        // leaves only by instanceof PDFPage, and pages of that class are created by
        // resolveObject().
        repairDocument(pdf, new IdentitySet(), null, xref);
        
        // Flatten the page tree, so all the PDFPage objects are children of the root Pages object
        PDFArray all = new PDFArray(pdf.getDictionary(strings[1]).getDictionary(strings[6]).getIntegerEntry(strings[9]).intValue());
        // The integer entry only sizes the new array; its length comes from the pages actually
        // found, which replace the root's strings[0] kids.
        collectPages(all, pdf.getDictionary(strings[1]).getDictionary(strings[6]));
        pdf.getDictionary(strings[1]).getDictionary(strings[6]).putValue(strings[0], all);
    }
    // Moves the entries of an old-style dictionary into a name tree node
    private static void migrateNames40(PDF pdf) {
        PDFDictionary base = pdf.getDictionary(strings[1]);
        PDFDictionary source = base.getDictionary(strings[3]);
        // Each key becomes two elements, a PDFString key followed by its array, so for example a
        // source with 2 keys yields [k1, v1, k2, v2].
        PDFArray names = new PDFArray(source.size() * 2);
        for (String key : (Set<String>) source.keySet()) {
            PDFArray value;
            try {
                value = source.getArray(key);
            } catch(ClassCastException e) {
                // An entry that is not an array is taken as a dictionary, and the array under its
                // own key is used instead.
                value = source.getDictionary(key).getArray("");
            }
            names.add(new PDFString(key, TextEncoding.KEY));
            names.add(value);
        }
        base.removeEntry(strings[3]);
        PDFDictionary tree = base.getOrCreateDictionary(strings[2]).getOrCreateDictionary(strings[3]);
        // Makes sure the tree has a strings[0] kids array, so the new node can be appended to it.
        if (!tree.hasKey(strings[0])) {
            tree.putValue(strings[0], new PDFArray(1));
        }
        PDFDictionary node = new PDFDictionary();
        node.putValue(strings[2], names);
        tree.getArray(strings[0]).add(node);
    }
    private static void collectPages(PDFArray all, PDFDictionary dict) {
        // A null dictionary or one without kids adds nothing. Otherwise children are visited
        // depth-first, so pages land in the order a reader meets them.
        PDFArray kids = dict==null ? null : dict.getArray(strings[0]);
        for (int i=0;kids!=null && i<kids.size();i++) {
            PDFDictionary child = kids.dictionary(i);
            if (child instanceof PDFPage) {
                all.add(child);
            } else {
                collectPages(all, child);
            }
        }
    }
    private static void repairDocument(PDFObject object, IdentitySet objTrace, PDFObject parent, CrossReferenceTable xref) {
        // The identity set stops revisits, which ends the walk on reference cycles and on objects
        // shared by several parents.
        if (objTrace.contains(object)) {
            return;
        }
        PDFObject newobj = resolveObject(object, parent);
        if (newobj != object) {
            // Encryptable originals are swapped for the new object through the document's
            // revisions. Other objects are swapped by rewriting the slot in the parent that holds
            // them.
            if (object.isEncryptable()) {
                object.getDocument().getRevisions().replaceObject(object, newobj);
            } else {
                // A wrapped parent is unwrapped so that its real dictionary, stream dictionary or
                // array has the slot rewritten.
                if (parent instanceof ObjectWrapper)
                    parent = ((ObjectWrapper)parent).getWrapped();
                if (parent instanceof PDFDictionary) {
                    String key = ((PDFDictionary)parent).findKey(object);
                    ((PDFDictionary)parent).putValue(key, newobj);
                } else if (parent instanceof PDFStream) {
                    String key = ((PDFStream)parent).getDictionary().findKey(object);
                    ((PDFStream)parent).getDictionary().putValue(key, newobj);
                } else if (parent instanceof PDFArray) {
                    int j = ((PDFArray)parent).indexOf(object);
                    ((PDFArray)parent).set(j, newobj);
                }
            }
        }
        // The replacement is what gets recorded, since it is the object whose children are walked
        // next.
        objTrace.add(newobj);

        Collection kids = newobj.getChildren();
        if (kids != null) {
            // A copy is iterated because recursive calls rewrite slots of newobj itself through
            // putValue() and set(). Indirect references are followed, so their targets are
            // converted too.
            for (PDFObject child : new ArrayList<PDFObject>(kids)) {
                if (child instanceof IndirectReference)
                                    child = ((IndirectReference)child).getObject();
                repairDocument(child, objTrace, newobj, xref);
            }
        }
    }

    private static PDFObject resolveObject(PDFObject object, PDFObject parent) {
    	PDFObject newobj = object;
        // The match on the exact class means objects that are already of a typed subclass fail
        // every branch and come back unchanged.
        if (object.getClass()==(dictionaryClass != null ? dictionaryClass : (dictionaryClass=classForName(strings[4])))) {
            PDFDictionary dict = (PDFDictionary)object;
            String ftype = null, subtype = null, fftype = null;
            
            if (dict.hasKey(strings[39])) {
            	dict.putValue(strings[76], dict.getDictionary(strings[39]));
            }
            // Each of the three lookups stays null when its entry is missing or cannot be read as
            // a string. Later tests use ==, so they succeed only for the same interned instances
            // held in the table.
            try {
                fftype = dict.getInheritedString(strings[70]).getBytes();
            } catch(Exception e) {
            }
        	try {
            	ftype = dict.getString(strings[75]).getBytes();
        	} catch(Exception e) {
        	}
        	try {
            	subtype = dict.getString(strings[73]).getBytes();
        	} catch(Exception e) {
        	}
        	
        	// A field type is dropped when neither of these two entries is present
        	if (fftype != null && !dict.hasKey(strings[0]) && !dict.hasKey("")) {
        		dict.removeEntry(strings[70]);
        		fftype = null;
        	}
        	
        	if (dict.hasKey(strings[76]))
        		dict.removeEntry(strings[76]);
        	
        	// Each later test first checks newobj==object, so the earliest branch that matches
        	// wins. In each case the new typed object is given a copy of the dictionary's entries
        	// through merge().
        	if (newobj==object && ftype==strings[84]) {
        		newobj = new PDFPage();
        		((PDFDictionary)newobj).merge(dict);
        	}
        	
        	if (newobj==object && dict.hasKey("") && (ftype==null || ftype==strings[85])) {
                String actiontype = null;
                try { 
                	actiontype = dict.getString("").getBytes();
            	} catch(Exception e) {
            	}
                 // Only these thirteen action types are converted; for any other type the
                 // dictionary is left as it is.
                 if ( actiontype==strings[13] ||  actiontype==strings[47]
                   || actiontype==strings[44] ||  actiontype==strings[68]
                   || actiontype==strings[79] ||  actiontype==strings[38]
                   || actiontype==strings[34] ||  actiontype==strings[27]
                   || actiontype==strings[24] ||  actiontype==strings[66]
                   || actiontype==strings[57] ||  actiontype==strings[42]
                   || actiontype==strings[28]) {
                	// A missing target gives an empty action, and an array gives an action built
                	// from it. A name or a string is looked up among the document's named actions;
                	// when none is found, the miss is logged and a NULL object takes its place.
                	PDFObject xobj = dict.resolve("");
                    if (xobj==null) {
                        newobj = new PDFAction();
                        ((PDFAction)newobj).merge(dict);
                    } else if (xobj instanceof PDFArray) {
                        newobj = new PDFAction((PDFArray)xobj);
                        ((PDFAction)newobj).merge(dict);
                    } else if (xobj instanceof PDFName) {
                        newobj = (PDFAction)(dict.getDocument().getNamedActions().get(((PDFName)xobj).getName()));
                        if (newobj==null) {
                            PDF.logMessage(strings[53], strings[12]+((PDFName)xobj).getName()+strings[82]);
                            newobj = PDFAction.NULL;
                        }
                    } else if (xobj instanceof PDFString) {                 
                        newobj = (PDFAction)(dict.getDocument().getNamedActions().get(((PDFString)xobj).decode(TextEncoding.DEFAULT)));
                        if (newobj==null) {
                            PDF.logMessage(strings[31], strings[12]+((PDFString)xobj).decode(TextEncoding.DEFAULT)+strings[82]);
                            newobj = PDFObject.NULL;
                        }
                    }
                }
            }
            if (newobj==object && fftype != null) {
            	if (fftype == strings[62]) {
                	newobj = new FormText();
                } else if (fftype == strings[81]) {
                	PDFNumber ff = dict.getInheritedNumber(strings[30]);
                	// Only the flag bits 0x20000 and 0x40000 are kept; for example ff=0x60003
                	// passes 0x60000, and missing flags pass 0.
                	newobj = new FormChoice(ff==null ? 0x0000 :(ff.intValue() & 0x60000));
                } else if (fftype == strings[78]) {
                	newobj = new FormSignature();
                } else if (fftype == strings[52]) {
                	PDFNumber ff = dict.getInheritedNumber(strings[30]);
                	// The bits 0x8000 and 0x10000 choose the button kind. ff=0x8000 gives a radio
                	// button and 0x10000 gives a push button. Both bits set, neither bit set, or
                	// no flags at all give a checkbox.
                	int i = ff==null ? 0x0000 : (ff.intValue() & 0x18000);
                	if (i == 0x8000)
                		newobj = new FormRadioButton();
                	else if (i == 0x10000)
                		newobj = new FormButton();
                	else
                		newobj = new FormCheckbox();
                }
                // An unrecognised field type leaves newobj equal to the dictionary, and the merge
                // is skipped.
                if (newobj != dict) {
                	((PDFDictionary)newobj).merge(dict);
                }
            }
            
            if (newobj==object && (ftype==null || ftype==strings[16]) && subtype==strings[40]) {
                newobj = new WidgetAnnotation();
                ((PDFDictionary)newobj).merge(dict); 
            }

          	if (newobj==object && (ftype==strings[16] || ftype==null) && dict.hasKey(strings[48])) {
          		// An annotation
                if (subtype==strings[14]) {
                    newobj = new AnnotationLink();
                    // Before the merge, the new link drops any strings[80] entry it holds unless
                    // the source dictionary has one; the merge then adds the source's own entry,
                    // if any.
                    if (!((PDFDictionary)object).hasKey(strings[80]))
                        ((PDFDictionary)newobj).removeEntry(strings[80]);
                } else if (subtype==strings[67]) {
                    newobj = new AnnotationNote();
                } else if (subtype==strings[69]) {
                    newobj = new AnnotationStamp();
                } else if (subtype==strings[45]) {
                	newobj = new PDFInternalAnnotation();
                } else if ( subtype==strings[22] ||  subtype==strings[65]
                         || subtype==strings[61] ||  subtype==strings[49]
                         || subtype==strings[11] ||  subtype==strings[33]
                         || subtype==strings[21] ||  subtype==strings[50]
                         || subtype==strings[46] ||  subtype==strings[87]
                         || subtype==strings[38] ||  subtype==strings[34]
                         || subtype==strings[64] ||  subtype==strings[19]
                         || subtype==strings[74] ||  subtype==strings[18]
                         || subtype==strings[58] ||  subtype==strings[37]) {
                    // These eighteen subtypes share the generic annotation class, which is told
                    // its subtype.
                    newobj = new PDFAnnotation(subtype);
                }
                if (newobj != dict) {
                	((PDFAnnotation)newobj).merge(dict); 
                }
            }
        } else if (object.getClass()==(arrayClass != null ? arrayClass : (arrayClass=classForName(strings[5])))) {
            PDFArray array = (PDFArray)object;
            String obj0 = null, ftype1 = null;
            try {
                ftype1 = array.name(1).getName();
            } catch(Exception e) {
            }
            // An array whose parent is already an action is left alone. Elsewhere, an array is
            // taken as an action only when the name at index 1 and the array length match
            // together, for example a strings[51] name with exactly 5 elements.
            if (newobj==object && parent instanceof PDFAction==false) {
                if ((ftype1==strings[51] && array.size()==5) ||
                	((ftype1==strings[29]) && array.size()==2) ||
                	((ftype1==strings[72] ||
                	  ftype1==strings[15] ||
                	  ftype1==strings[56] ||
                	  ftype1==strings[55]) && array.size()==3) ||
                	(( ftype1==strings[26] && array.size()==6)) ||
                	(ftype1==strings[83] && array.size()==2)) {
                
                    newobj = new PDFAction(array);
                }
            }
            try {
                obj0 = array.name(0).getName();
            } catch(Exception e) {
            }
            // A failed read of index 0 leaves obj0 null, so the array is left unchanged. A match
            // is converted through PDFColorSpaceType.fromObject().
            if (newobj==object && ( obj0==strings[20] ||  obj0==strings[86] ||
                     obj0==strings[41] ||  obj0==strings[59] ||
                obj0==strings[25] ||
                     obj0==strings[60] ||  obj0==strings[17] ||
                     obj0==strings[71] || obj0==strings[43] ||
                     (obj0==strings[36] && array.size()==2 && array.get(1) instanceof PDFDictionary) ||
                                   (obj0==strings[77] && array.size()==4)))
                newobj = PDFColorSpaceType.fromObject(array);
        } else if (object.getClass()==(streamClass != null ? streamClass : (streamClass=classForName(strings[54])))) {
            PDFStream stream = (PDFStream)object;
            // Both entries are read only after hasKey(), so a missing entry yields null rather
            // than an exception.
            String ftype = stream.getDictionary().hasKey(strings[75]) ? stream.getDictionary().getString(strings[75]).getBytes() : null;
            String subtype = stream.getDictionary().hasKey(strings[73]) ? stream.getDictionary().getString(strings[73]).getBytes() : null;
            if (newobj==object && ftype==strings[38]) {
                newobj = new PDFSound();
                ((PDFSound)newobj).setStream(stream);
            }
            // The image conversion is skipped when the strings[23] entry is PDFBoolean.TRUE.
            // Identity works there because TRUE and FALSE are the only PDFBoolean instances.
            if (newobj==object && subtype==strings[35] && stream.getDictionary().getBoolean(strings[23])!=PDFBoolean.TRUE) {
                newobj = new PDFImage();
                ((PDFImage)newobj).setStream(stream);
            }
        } else if (object.getClass()==(nameClass != null ? nameClass : (nameClass=classForName(strings[63])))) {
    		PDFName name = (PDFName)object;
    		// Only these three names are mapped to shared colour space constants; any other name
    		// is returned unchanged.
    		if (name.equals(strings[86])) {
    			newobj = PDFColorSpaceType.DeviceRGB;
    		} else if (name.equals(strings[41])) {
    			newobj = PDFColorSpaceType.DeviceCMYK;
    		} else if (name.equals(strings[20])) {
    			newobj = PDFColorSpaceType.DeviceGray;
    		}
    	}
        // A null result from any conversion, such as fromObject(), ends the load with an Error
        // naming the source object.
        if (newobj==null) {
            throw new Error(strings[32]+object);
        }
        if (object.isEncryptable()) {
            newobj.updateEncryptable();
        }
        return newobj;
    }

    private static void fixBookmark(PDFDictionary dict, IdentitySet objTrace, CrossReferenceTable xref) {
        // Null and anything that is not exactly the plain dictionary class, including a
        // PDFBookmark, fall through untouched.
        if (dict != null && dict.getClass() == (dictionaryClass != null ? dictionaryClass : (dictionaryClass=classForName(strings[4])))) {
        	if (!dict.isEncryptable()) {
        		// Throwing ClassCastException here lets the caller's catch log the problem and
        		// delete the link that pointed at this dictionary.
        		throw new ClassCastException(strings[96]);
        	}
        	PDFBookmark o = new PDFBookmark();
        	o.merge(dict);
        	// The bookmark is swapped into the cross-reference table before the recursion, ahead
        	// of visiting its linked entries.
        	xref.replaceObject(dict, o);
        	try {
        		// Each of the four linked entries is tried on its own, so one bad link removes
        		// only that entry and the other three are still converted.
        		fixBookmark(o.getDictionary(strings[94]), objTrace, xref);
        	} catch(ClassCastException e) {
        		PDF.logMessage(strings[10], strings[91]);
        		o.removeEntry(strings[94]);
        	}
        	try {
        		fixBookmark(o.getDictionary(strings[92]), objTrace, xref);
        	} catch(ClassCastException e) {
        		PDF.logMessage(strings[10], strings[95]);
        		o.removeEntry(strings[92]);
        	}
        	try {
        		fixBookmark(o.getDictionary(strings[88]), objTrace, xref);
        	} catch(ClassCastException e) {
        		PDF.logMessage(strings[10], strings[89]);
        		o.removeEntry(strings[88]);
        	}
        	try {
        		fixBookmark(o.getDictionary(strings[93]), objTrace, xref);
        	} catch(ClassCastException e) {
        		PDF.logMessage(strings[10], strings[90]);
        		o.removeEntry(strings[93]);
        	}
        }
    }

    private static void collectActions(NamedJavaScripts scripts, PDFDictionary names) {
    	PDFArray array = names.getArray(strings[2]);
    	PDFArray kids = names.getArray(strings[0]);
    	if (array != null) {
    		// The index advances twice per pass, reading a key and then its value, so [k1, v1, k2,
    		// v2] yields two entries.
    		for (int i=0;i<array.size();) {
    			PDFString key = array.string(i++);
    			PDFObject object = array.get(i++);
    			// A bare array becomes an action over it. A plain dictionary becomes an action
    			// built from the array at the same key used in the hasKey() test, or an empty one,
    			// and then takes the dictionary's entries.
    			if (object.getClass()==(arrayClass != null ? arrayClass : (arrayClass=classForName(strings[5]))))
    				object = new PDFAction((PDFArray)object);
    			else if (object.getClass()==(dictionaryClass != null ? dictionaryClass : (dictionaryClass=classForName(strings[4])))) {
    				PDFDictionary dict = (PDFDictionary)object;
                                if (((PDFDictionary)object).hasKey("")) {
    					object = new PDFAction(((PDFDictionary)object).getArray(""));
                                } else {
                                        object = new PDFAction();
                                }
    				((PDFAction)object).merge(dict);
    			}
                        // Only values that end up as PDFAction are stored, keyed by the decoded
                        // key text; anything else is skipped.
                        if (object instanceof PDFAction) {
                            object.updateEncryptable();
                            scripts.putValue(key.decode(TextEncoding.DEFAULT), object);
                        }
    		}
    	} else if (kids != null) {
    		for (int i=0;i<kids.size();i++)
    			collectActions(scripts, kids.dictionary(i));
    	}
    }

    // Returns the font for a font dictionary: the one in the cache, or else a new one
    static PDFFont load(PDFDictionary dict, Map cache, boolean load) {
        // A null dictionary or a null cache skips the lookup, and so does a cache miss; each of
        // these builds the font through toFont() with no cross-reference table.
        PDFFont font = dict==null || cache==null ? null : (PDFFont)cache.get(dict);
        return font!=null ? font : toFont(dict, null, load);
    }

    // Wraps a font dictionary in a DictionaryFont; "load" selects loadFont() rather than createFont()
    static PDFFont toFont(PDFDictionary dict, CrossReferenceTable xref, boolean load) {
        // A null value or one that is already a PDFFont is returned as it is, so calling this
        // again causes no double wrapping.
        if (dict != null && !(dict instanceof PDFFont)) {
            DictionaryFont font = new DictionaryFont(dict);

	        PDFFont rfont = load ? font.loadFont() : font.createFont();
	        return rfont;
        } else {
            return (PDFFont)dict;
        }
    }
    static Class classForName(String v) {
        try {
            // The checked exception is turned into an error carrying its message, which lets the
            // class caches be filled inline in expressions.
            return Class.forName(v);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static char[] toChars(String v) {
        char[] c = v.toCharArray();
        if (c.length == 1) {
            // A one-character input is XORed with 0x29 here before decode() applies its own key as
            // well.
            c[0] ^= 0x29;
        }
        return c;
    }
    private static String decode(char[] c) {
        // Keys repeat every five characters; for example index 7 gives 7 % 5 == 2 and so key 85.
        // Interning the result is what makes the == comparisons in resolveObject() match.
        for (int x = 0; x < c.length; x++) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 41;
                    break;
            }
            c[x] ^= (char)key;
        }
        return new String(c).intern();
    }
    /**
     * Entries are read by fixed index everywhere in this class, so inserting or reordering entries
     * would shift every lookup.
     */
    private static String[] strings = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars(""))
    };
}
