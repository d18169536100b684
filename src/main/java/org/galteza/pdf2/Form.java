/*
 * Keeps a PDF interactive form's elements in a name-keyed dictionary held under decodedStrings[7]
 * and converts between that flat map and the nested field tree stored in the document. When a
 * document is read, initFields calls resolveNames, which walks the child array under
 * decodedStrings[5] and registers each field under its accumulated name. onTraverse reattaches
 * every element to this form. Before writing, prepare rebuilds the tree by splitting names at dots
 * and sets a signature flag number and a list of elements with OTHERCHANGE actions. Text and
 * background styles are kept on the form, and fonts are shared through a static cache.
 */
package org.galteza.pdf2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import org.galteza.util.CMYKColorSpace;
import org.galteza.util.IteratorWrapper;

/**
 * A PDF Form object; representing the interactive form data within the
 * PDF Document, holding its form elements by name.
 *
 * @see FormElement
 */
public final class Form extends PDFDictionary {

  /**
   * Built once at class initialisation by passing each literal through stringToChars and then
   * charsToString; methods read entries by index, so reordering the array changes which key or
   * message each method uses.
   */
  private static String[] decodedStrings = {
    charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
    ,charsToString(stringToChars(""))
  };

  /**
   * Form-wide defaults read by the elements through getFieldTextStyle and getBackgroundStyle; the
   * text style is always a private copy whose font comes from cachedFont.
   */
  private PDFStyle textStyle, backgroundStyle;
        
  /**
   * Maps an original non-standard font to its base font; being weak, an entry goes away once
   * nothing else refers to the original font.
   */
  private static WeakHashMap fontCache = new WeakHashMap();
  /**
   * One slot per standard font index, so StandardFont.getIndex must return 0 to 13 or cachedFont
   * throws ArrayIndexOutOfBoundsException.
   */
  private static final PDFFont[] standardFonts = new PDFFont[14];
        
  /**
   * Creates the empty element dictionary first, then default styles: black outline, white fill, a
   * filled circle for radio buttons and a check mark for checkboxes, and standard font 4 at size 0
   * in black; both go through the setters, so their validation applies.
   */
  Form() {
    super();
    updateEncryptable();
    putValue(decodedStrings[7], new PDFDictionary());
    PDFStyle style = new PDFStyle();
    style.setLineColor(CMYKColorSpace.BLACK);
    style.setFillColor(CMYKColorSpace.WHITE);
    style.setFormRadioButtonStyle('\u25cf');
    style.setFormCheckboxStyle('\u2714');
    setBackgroundStyle(style);
    style = new PDFStyle();
    style.setFont(new StandardFont(4), 0.0f);
    style.getFont().setFontData(TextEncoding.STANDARD);
    style.setFillColor(CMYKColorSpace.BLACK);
    setTextStyle(style);
    putValue(decodedStrings[16], new PDFDictionary());
  }

  /**
   * Yields each entry's value rather than the entry, and refuses removal so the dictionary can
   * only be changed through the form's own methods.
   */
  Iterator elementIterator() {
    return new IteratorWrapper(entrySetView().iterator()) {
      private static String decodedKey = charsToString(stringToChars(""));
      public Object next() {
        Map.Entry entry = (Map.Entry)super.next();
        return entry.getValue();
      }

      public void remove() {
        throw new UnsupportedOperationException();
      }

      // Entries whose key begins with the zero character are hidden, except the one key equal to
      // decodedKey.
      protected boolean skip(Object o) {
        Map.Entry entry = (Map.Entry)o;
        String key = (String)entry.getKey();
        return key.charAt(0) == 0 && !key.equals(decodedKey);
      }
      private static char[] stringToChars(String s) {
        char[] result_chars = s.toCharArray();
        if (result_chars.length == 1) {
          result_chars[0] = (char)(result_chars[0]^15);
        }
        return result_chars;
      }
      private static String charsToString(char[] result_chars) {
        int len = result_chars.length;
        for (int i = 0; i < len; i++) {
          int xorKey;
          switch (i%5) {
            case 0: xorKey = 43; break;
            case 1: xorKey = 58; break;
            case 2: xorKey = 18; break;
            case 3: xorKey = 29; break;
            default: xorKey = 15; break;
          }
          result_chars[i] = (char)(((int)result_chars[i]) ^ xorKey);
        }
        return new String(result_chars).intern();
      }
    };
  }

  /**
   * Return a view of the Form as a Map. Like all views, any changes made on
   * either are reflected in the other.
   */
  public Map getElements() {
    // Every call returns a new view over the same element dictionary, so changes through any view
    // show in the form and the reverse.
    return new DictionaryMap(this,getDictionary(decodedStrings[7])) {
      private static String[] decodedStrings = {
        charsToString(stringToChars(""))
        ,charsToString(stringToChars(""))
        ,charsToString(stringToChars(""))
        ,charsToString(stringToChars(""))
        ,charsToString(stringToChars(""))
        ,charsToString(stringToChars(""))
        ,charsToString(stringToChars(""))
        ,charsToString(stringToChars(""))
      };
      public Object put(Object key, Object value) {
        if (key == null)
          throw new NullPointerException(decodedStrings[7]);
        if (value == null)
          throw new NullPointerException(decodedStrings[3]);
        if (!(key instanceof String))
          throw new ClassCastException(decodedStrings[4] + key.getClass());
        if (!(value instanceof FormElement))
          throw new ClassCastException(decodedStrings[0] + value.getClass());
        String s = (String)key;
        FormElement element = (FormElement)value;
        // Names may not start or end with a dot or contain decodedStrings[6]; a leading dot would
        // also stop buildFieldTree from splitting the name.
        if (s.charAt(0) == '.' || s.charAt(s.length()-1) == '.' || s.indexOf(decodedStrings[6]) >= 0)
          throw new IllegalArgumentException(decodedStrings[2] + s + "");

        // Builds the name up token by token and checks each accumulated prefix, so a name is
        // refused when any of its prefixes is reserved.
        String prefix = "";
        StringTokenizer st = new StringTokenizer(s, "");
        while (st.hasMoreTokens()) {
          String name = prefix + st.nextToken();
          if (AnnotationUtils.isReserved(name))
            throw new IllegalArgumentException(decodedStrings[5] + name + "");
          prefix = name+"";
        }

        // A signature may not be added once any signature in the form is in state 1, because
        // getSignedElements returns null only when there are none.
        element.updateEncryptable();
        if (element instanceof FormSignature && Form.this.getSignedElements() != null)
          throw new IllegalStateException(decodedStrings[1]);
        Object prev = super.put(s, element);
        // Attaching happens after the put succeeds, so an element refused above is left
        // unattached.
        element.attachForm((Form)owner);
        return prev;
      }
      // Runs after an entry leaves the map and sets the page of each of the element's widgets to
      // null.
      protected void postRemove(Object obj) {
        Map.Entry e = (Map.Entry)obj;
        FormElement fe = (FormElement)e.getValue();
        List annots = fe.getAnnotations();
        for (int i=0;i<annots.size();i++) {
          WidgetAnnotation wa = (WidgetAnnotation)annots.get(i);
          wa.setPage(null);
        }
      }
      private static char[] stringToChars(String s) {
        char[] result_chars = s.toCharArray();
        if (result_chars.length == 1) {
          result_chars[0] = (char)(result_chars[0]^39);
        }
        return result_chars;
      }
      private static String charsToString(char[] result_chars) {
        int len = result_chars.length;
        for (int i = 0; i < len; i++) {
          int xorKey;
          switch (i%5) {
            case 0: xorKey = 59; break;
            case 1: xorKey = 70; break;
            case 2: xorKey = 11; break;
            case 3: xorKey = 28; break;
            default: xorKey = 39; break;
          }
          result_chars[i] = (char)(((int)result_chars[i]) ^ xorKey);
        }
        return new String(result_chars).intern();
      }
    };
  }

  /**
   * Add an element to the form under the specified name.
   */
  public void addElement(String name, FormElement element) {
    getElements().put(name, element);
  }

  /**
   * Return a single element, with the specified name, or null if not found.
   */
  public FormElement getElement(String name) {
    return (FormElement)getDictionary(decodedStrings[7]).getDictionary(name);
  }

  /**
   * Remove a single element, with the specified name
   */
  public FormElement removeElement(String name) {
    return (FormElement)getDictionary(decodedStrings[7]).removeEntry(name);
  }

  /**
   * Rename an element
   *
   */
  public void renameElement(String oldName, String newName) {
    getDictionary(decodedStrings[7]).renameKey(oldName, newName);
  }
 


  /**
   * A convenience method to rename a set of elements by adding
   * a predefined string to the beginning or end of every elements
   * name.
   * <p>
   * Either argument may be null if not required.
   * </p>
   */
  public void renameAllElements(String prefix, String suffix) {
    // A null argument becomes empty, so passing only a prefix or only a suffix changes just that
    // end of each name.
    if (prefix == null)
      prefix = "";
    if (suffix == null)
      suffix = "";
    PDFDictionary dic = getDictionary(decodedStrings[7]);
    Iterator i = dic.keys().iterator();
    while (i.hasNext()) {
      String key = (String)i.next();
      dic.renameKey(key,prefix+key+suffix);
    }
  }

  /**
   * Remove all elements, resulting in an empty form.
   */
  public void clear() {
    getDictionary(decodedStrings[7]).clear();
  }

  /**
   * Return the element's name, or null if it's not part of this form
   */
  public String getName(FormElement element) {
    // Compares by identity, not equals, so an equal but different element gives null.
    Iterator it = getDictionary(decodedStrings[7]).entrySetView().iterator();
    while (it.hasNext()) {
      Map.Entry e = (Map.Entry)it.next();
      if (e.getValue() == element)
        return (String)e.getKey();
    }
    return null;
  }


  /**
   * Walks one array of field dictionaries and adds terminal fields to elements under their full
   * names. Each dictionary's partial name is appended to prefix, and that entry is removed, so a
   * second pass cannot add the same part again. The first character of the accumulated text is
   * dropped when storing, so text shorter than two characters means the field has no name.
   */
  private void addElementsFrom(PDFDictionary elements, PDFArray array, String prefix, int levels) {
    for (int i=0;array!=null && i<array.size();i++) {
      if (array.get(i) instanceof PDFDictionary) {
        PDFDictionary dic = array.getDictionary(i);
        String rtexts = prefix;
        if (dic.hasKey("")) {
          rtexts += "" + dic.getIndirect("").asText(TextEncoding.DEFAULT);
          dic.removeEntry("");
        }
        if (dic instanceof FormElement) {
          // Unnamed fields are logged and their slot replaced with the null object rather than
          // removed, so the array keeps its size and the loop index stays valid.
          if (rtexts.length() < 2) {
            PDF.logMessage(decodedStrings[13],decodedStrings[21]);
            array.set(i, PDFObject.NULL);
          } else {
            elements.putValue(rtexts.substring(1), dic);
            ((FormElement)dic).extractAnnotation();
          }
        } else if (dic instanceof WidgetAnnotation) {
          // A widget whose decodedStrings[8] entry is a FormElement is registered through that
          // element; other widgets are only logged.
          if (dic.getDictionary(decodedStrings[8]) instanceof FormElement) {
            if (rtexts.length() < 2) {
              PDF.logMessage(decodedStrings[23],decodedStrings[20]);
              array.set(i, PDFObject.NULL);
            } else  {
              elements.putValue(rtexts.substring(1), dic.getDictionary(decodedStrings[8]));
            }
          } else {
            PDF.logMessage(decodedStrings[24], decodedStrings[19] + dic + decodedStrings[22] + rtexts);
          }
        } else if (dic.hasKey(decodedStrings[3])) {
          // A dictionary that is neither a field nor a widget but has a child array is treated as
          // an intermediate node, and its kids inherit the name built so far.
          addElementsFrom(elements, dic.getChildArray(decodedStrings[3]), rtexts, levels+2);
        }
      }
    }
  }

  /**
   * Top-level kids that have a decodedStrings[8] entry are logged and nulled out before the walk,
   * so addElementsFrom never sees them.
   */
  void resolveNames() {
    PDFArray Kids = getChildArray(decodedStrings[5]);
    for (int i=0;Kids!=null && i<Kids.size();i++) {
      if (Kids.get(i) instanceof PDFDictionary) {
        PDFDictionary kid = Kids.getDictionary(i);
        if (kid.hasKey(decodedStrings[8])) {
          PDF.logMessage(decodedStrings[17],
                         decodedStrings[18] + kid);
          Kids.set(i,PDFObject.NULL);
        }
      }
    }
    addElementsFrom(getDictionary(decodedStrings[7]), getChildArray(decodedStrings[5]), "", 0);
  }

  /**
   * A text style stored in the form's dictionary replaces the current one, but a missing one keeps
   * it; entries whose value is null are logged and removed through the iterator before the
   * superclass traversal.
   */
  void onTraverse() {
    PDFDictionary elements = getDictionary(decodedStrings[7]);
    PDFStyle ts = PDFStyle.fromFieldDictionary(this);
    if (ts != null)
      textStyle = ts;

    for (Iterator it=elements.entrySetView().iterator();it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      String key = (String)entry.getKey();
      FormElement value = (FormElement)entry.getValue();
      if (value != null) {
        value.attachForm(this);
      } else {
        PDF.logMessage(decodedStrings[13], decodedStrings[12] + key);
        it.remove();
      }
    }
    super.onTraverse();
  }

     
  /**
   * Set the background style, corresponding to the color which is drawn 
   * beneath the form fields - the outline and fill color, and the symbols to
   * use for radio buttons and checkboxes. The default is to draw a black
   * outline with a white background.
   *
   * @throws IllegalArgumentException if the fill color is set but is not a valid color
   */
  public void setBackgroundStyle(PDFStyle style) {
    // A null fill colour is accepted, so the background can be drawn without a fill.
    if (style.getFillColor() == null || PDFStyle.isColor(style.getFillColor())) {
      backgroundStyle = style;
    } else {
      throw new IllegalArgumentException(decodedStrings[0]);
    }
  }

  /**
   * Set the default text style to use for text within fields. The style
   * is copied, so changes made to it after calling this method have no
   * effect until the next time {@link #setTextStyle} is called.
   *
   * @throws IllegalArgumentException if the fill color is missing or not a valid color,
   * or if the font is null
   */
  public void setTextStyle(PDFStyle style) {
    if (style.getFillColor() == null || !PDFStyle.isColor(style.getFillColor()))
      throw new IllegalArgumentException(decodedStrings[10]);
    if (style.getFont() == null)
      throw new IllegalArgumentException(decodedStrings[11]);
    // The copy is what gets its font swapped for the cached base font, so the caller's style keeps
    // its own font.
    textStyle = new PDFStyle(style);
    textStyle.setFont(cachedFont(style.getFont()), style.getFontSize());
  }


  PDFStyle getBackgroundStyle() {
    return backgroundStyle;
  }

  PDFStyle getFieldTextStyle() {
    return textStyle;
  }

  void initFields() {
    resolveNames();
  }


  /**
   * Synchronized because both caches are static and shared by all forms. Standard fonts are kept
   * for good in a slot chosen by their index, and the first base font found for an index is reused
   * for every later font with that index.
   */
  static final synchronized PDFFont cachedFont(PDFFont f) {
    PDFFont fnt;
    if (f instanceof StandardFont) {
      int i = ((StandardFont)f).getIndex();
      fnt = standardFonts[i];
      if (fnt == null)
        fnt = standardFonts[i] = f.getBaseFont();
    } else {
      fnt = (PDFFont)fontCache.get(f);
      if (fnt == null) {
        // Other fonts are cached weakly, keyed on the original font
        fnt = f.getBaseFont();
        fontCache.put(f,fnt);
      }
    }
    return fnt;
  }

  /**
   * The copy gets its own text style, so changing one form's style does not change the other's;
   * the background style is not copied here.
   */
  PDFObject duplicate() {
    Form f = (Form)super.duplicate();
    if (textStyle != null)
      f.textStyle = new PDFStyle(textStyle);
    return f;
  }

  /**
   * Makes sure a font sub-dictionary exists under decodedStrings[2] and registers under its name
   * each font used by an element's style or its annotations' text styles. Each time, the value
   * putValue returns is passed with the font to replaceObject on the document's revisions.
   */
  void registerFonts() {
    PDFDictionary dr = getOrCreateDictionary(decodedStrings[2]);
    PDFDictionary fonts = dr.getOrCreateDictionary(decodedStrings[15]);
    Collection cline = getElements().values();
    for (Iterator it=cline.iterator();it.hasNext();) {
      FormElement ffe = (FormElement)it.next();
      PDFFont f = ffe.getStyle().getFont();
      if (f != null)
        getDocument().getRevisions().replaceObject(fonts.putValue(f.getName(), f), f);

      List annots = ffe.getAnnotations();
      for (int i=0;i<annots.size();i++) {
        PDFFont anf = ffe.getAnnotation(i).getTextStyle().getFont();
        if (anf != null) {
          getDocument().getRevisions().replaceObject(fonts.putValue(anf.getName(), anf), anf);
        }
      }

      PDFDictionary efonts = ffe.getDictionary(decodedStrings[2]);
      // An element's own dictionary under decodedStrings[2] loses its decodedStrings[14] entry
      // unless it is the form's own dictionary.
      if (efonts != null && efonts != getDictionary(decodedStrings[2]))
        efonts.removeEntry(decodedStrings[14]);
    }
  }

  // Called before the document is written
  void prepare() {
    buildFieldTree();
  }

  /**
   * Rebuilds the child array from scratch on every call, so names changed since the last build are
   * picked up.
   */
  void buildFieldTree() {
    PDFDictionary elements = getDictionary(decodedStrings[7]);
    // An empty form drops its tree, signature flag, decodedStrings[6] entry and decodedStrings[2]
    // dictionary rather than write empty ones.
    if (elements.entryCount() == 0) {
      removeEntry(decodedStrings[5]);
      removeEntry(decodedStrings[4]);
      removeEntry(decodedStrings[6]);
      removeEntry(decodedStrings[2]);
      return;
    }

    int sigFlag = 0;
    PDFStyle.storeInFieldDictionary(this,textStyle);
    putValue(decodedStrings[5], new PDFArray(elements.entryCount()));
    for (Iterator it=elements.entrySetView().iterator();it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      String key = (String)entry.getKey();
      FormElement value = (FormElement)entry.getValue();

      PDFArray Kids = getChildArray(decodedStrings[5]);
      PDFDictionary lastParent = null;
      int dot;
      // Each dot-separated part of the name becomes an intermediate field
      while ((dot = key.indexOf('.')) > 0) {
        PDFDictionary parent = null;
        String partialName = key.substring(0,dot);
        // Looks for an intermediate node with this partial name among the current level's kids;
        // for example "address.city" and "address.zip" share one "address" node holding the fields
        // "city" and "zip".
        for (int i=0;parent==null && i<Kids.size();i++) {
          PDFDictionary kid = Kids.getDictionary(i);
          if (kid.getIndirect("").asText(TextEncoding.DEFAULT).equals(partialName))
            parent = kid;
        }
        if (parent == null) {
          parent = new PDFDictionary();
          parent.updateEncryptable();
          parent.putValue("",new PDFString(partialName,TextEncoding.DEFAULT));
          parent.putValue(decodedStrings[3],new PDFArray(4));
          Kids.add(parent);
        }
        // Each new level's node points to the level above, and the element's decodedStrings[8]
        // entry is overwritten each time, so it ends pointing at the deepest node.
        if (lastParent != null)
          parent.putValue(decodedStrings[8], lastParent);
        value.putValue(decodedStrings[8], parent);
        key = key.substring(dot+1);
        Kids = parent.getChildArray(decodedStrings[3]);
        lastParent = parent;
      }

      value.putValue("", new PDFString(key,TextEncoding.DEFAULT));
      Kids.add(value);
      // The flag stays 0 with no signatures, is 1 when any exist and 3 when any is in state 1;
      // once 3, a later signature in another state cannot lower it.
      if (value instanceof FormSignature) {
        if (sigFlag == 0) sigFlag = 1;
        if (((FormSignature)value).getState() == 1)
          sigFlag = 3;
      }
    }
    putValue(decodedStrings[4], new PDFNumber(sigFlag));

    // Lists every element with an OTHERCHANGE action, in the map's order; if none has one, any
    // earlier list is removed.
    PDFArray co = new PDFArray(4);
    for (Iterator it=getElements().values().iterator();it.hasNext();) {
      FormElement fe = (FormElement)it.next();
      if (fe.getAction(Event.OTHERCHANGE) != null)
        co.add(fe);
    }
    if (co.size() > 0) {
      putValue(decodedStrings[1], co);
    } else {
      removeEntry(decodedStrings[1]);
    }
  }

  /**
   * Returns null instead of an empty list, which the put check in getElements relies on.
   */
  ArrayList getSignedElements() {
    PDFDictionary elements = getDictionary(decodedStrings[7]);
    ArrayList signedElements = new ArrayList();
    for (Iterator it=elements.entrySetView().iterator();it.hasNext();) {
      Map.Entry entry = (Map.Entry)it.next();
      FormElement value = (FormElement)entry.getValue();
      if (value instanceof FormSignature) {
        if (((FormSignature)value).getState() == 1) {
          signedElements.add(value);
        }
      }
    }
    if (signedElements.isEmpty())
      signedElements = null;
    return signedElements;
  }

  /**
   * Flatten every element and remove it from the form.
   */
  public void flatten() {
    // Each element gets a temporary text entry while it is flattened, then loses it, and leaves
    // the map through the iterator.
    PDFDictionary elements = getDictionary(decodedStrings[7]);
    Iterator it = elements.entrySetView().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      FormElement fe = (FormElement)entry.getValue();
      fe.putValue("", new PDFString(decodedStrings[9],TextEncoding.DEFAULT));
      fe.flatten();
      fe.removeEntry("");
      it.remove();
    }
  }

  /**
   * Only a string of exactly one character is changed, by XOR with 123.
   */
  private static char[] stringToChars(String s) {
    char[] result_chars = s.toCharArray();
    if (result_chars.length == 1) {
      result_chars[0] = (char)(result_chars[0]^123);
    }
    return result_chars;
  }
  /**
   * XORs each character with a key picked by its position modulo five, then interns the result.
   */
  private static String charsToString(char[] result_chars) {
    int len = result_chars.length;
    for (int i = 0; i < len; i++) {
      int xorKey;
      switch (i%5) {
        case 0: xorKey = 78; break;
        case 1: xorKey = 85; break;
        case 2: xorKey = 49; break;
        case 3: xorKey = 56; break;
        default: xorKey = 123; break;
      }
      result_chars[i] = (char)(((int)result_chars[i]) ^ xorKey);
    }
    return new String(result_chars).intern();
  }

}
