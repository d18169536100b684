/*
 * Keeps the document's page list on top of the page tree's kids array. Adds and sets first check
 * the page, then merge the page canvas's features into the document profile, give the canvas the
 * document's shared resource dictionary when it has none, and rewrite the page count entry;
 * removals only rewrite the count.
 */
package org.galteza.pdf2;

class PageList extends PDFObjectList {
  private final PDF document;
  
  PageList(PDF document,PDFObject ownerObject,PDFArray pageArray) {
    super(ownerObject,pageArray);
    this.document = document;
  }
  
  private static String[] strings = { 
      charsToString(stringToChars("")), 
      charsToString(stringToChars("")), 
      charsToString(stringToChars("")), 
      charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")) };

  
  public Object remove(int index) {
    // The count is rewritten after the removal, so it matches the new size.
    PDFPage page = (PDFPage)super.remove(index);
    updatePageCount(page);
    return page;
  }
  
  public void add(int index, Object page) {
    checkPage(page);
    // The page's document is read before super.add, since adding to this list can change it.
    PDF oldParent = ((PDFPage)page).getDocument();
    super.add(index, page);
    updatePageParent((PDFPage)page, oldParent);
  }
  
  public Object set(int index, Object page) {
    checkPage(page);
    PDF oldParent = ((PDFPage)page).getDocument();
    Object previous = super.set(index, page);
    updatePageParent((PDFPage)page, oldParent);
    return previous;
  }
  
  /**
   * Null throws NullPointerException, a non-page ClassCastException, and a page already in the
   * list IllegalArgumentException, so a page object can appear only once.
   */
  private void checkPage(Object page) {
    if (page == null) {
      throw new NullPointerException(strings[1]);
    }
    if (page instanceof PDFPage == false) {
      throw new ClassCastException(strings[0]);
    }
    if (contains(page)) {
      throw new IllegalArgumentException(strings[2]);
    }
  }
  
  private void updatePageParent(PDFPage page, PDF oldParent) {
    // Features the page's canvas needs are merged into the document's output profile.
    this.document.outputProfile.inherit(page.getCanvas().getProfile());
    if (!(page.getCanvas().getStreamDictionary().hasKey(strings[6]))) {
      // A canvas without a resource dictionary gets the document's own dictionary, created on
      // demand and shared by all such pages.
      page.getCanvas().getStreamDictionary().putValue(strings[6], this.document.getOrCreateDictionary(strings[6]));
    }
    
    ((PDF)this.owner).getDictionary(strings[5]).getDictionary(strings[3]).putValue(strings[4], new PDFNumber(size()));
  }
  
  private void updatePageCount(PDFPage page) {
    ((PDF)this.owner).getDictionary(strings[5]).getDictionary(strings[3]).putValue(strings[4], new PDFNumber(size()));
  }
  
  private static char[] stringToChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 'k'); 
    return chars;
  }
  
  /**
   * XORs each char with a five-value key repeating by index and interns the result.
   */
  private static String charsToString(char[] chars) {
    for (int i = 0, length = chars.length; i < length; i++)
      chars[i] = (char)(chars[i] ^ (((i % 5 == 0) ? 49 : ((i % 5 == 1) ? 98 : ((i % 5 == 2) ? 76 : ((i % 5 == 3) ? 22 : 107)))))); 
    return (new String(chars)).intern();
  }
}
