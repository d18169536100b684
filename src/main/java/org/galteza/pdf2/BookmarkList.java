/*
 * Restricts a PDF object list so that it holds only bookmarks. Add and set pass each value through
 * a check that throws on null or on any non-bookmark value before the inherited list stores it,
 * and the owning bookmark is kept alongside the owner and array given to the superclass.
 */
package org.galteza.pdf2;

class BookmarkList extends PDFObjectList {
    
    private final PDFBookmark bookmark;
    
    BookmarkList(PDFBookmark bookmark, PDFObject owner, PDFArray array) {
        super(owner, array);
        this.bookmark = bookmark;
    }
    
    public void add(int pos, Object o) {
        if (checkBookmark(o)) {
            super.add(pos, o);
        }
    }
    
    /**
     * Because the check throws rather than returning false, prev stays null only when the
     * inherited set returns null.
     */
    public Object set(int pos, Object o) {
        Object prev = null;
        if (checkBookmark(o)) {
            prev = super.set(pos, o);
        }
        return prev;
    }
    
    /**
     * Returns true only for a non-null PDFBookmark; any other value throws, so callers never
     * receive false.
     */
    private boolean checkBookmark(Object o) {
        if (o==null)
            throw new NullPointerException(strings[1]);
        if (!(o instanceof PDFBookmark))
            throw new ClassCastException(strings[0]);
        return true;
    }
    
    private static String[] strings = {
       decodeToString(decodeToChars("")),
       decodeToString(decodeToChars(""))
    };
    
    private static String decodeToString(char[] chrs) {
        for (int i=0;i<chrs.length;i++) {
            chrs[i] = (char)(chrs[i]^(i%5==0?83:i%5==1?40:i%5==2?58:i%5==3?28:50));
        }
        return new String(chrs).intern();
    }
    
    private static char[] decodeToChars(String str) {
        char[] chrs = str.toCharArray();
        if (chrs.length==1) {
            chrs[0] = (char)(chrs[0]^0x32);
        }
        return chrs;
    }
}
