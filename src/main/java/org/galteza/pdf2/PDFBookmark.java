package org.galteza.pdf2;

import java.awt.Color;
import java.util.List;

public final class PDFBookmark extends PDFDictionary {

    private boolean open;
    private List bookmarks;

    /**
     * Construct a blank bookmark
     */
    PDFBookmark() {
        super(strings[2]);
        updateEncryptable();
    }

    /**
     * Construct a new PDFBookmark with the given Name and destination
     */
    public PDFBookmark(String name, PDFAction action) {
        this(name, action, false);
    }

    /**
     * Construct a new PDFBookmark with the given Name and destination. If the bookmark has child
     * bookmarks, this can be set to <code>true</code> to show them expanded. The default is
     * <code>false</code>
     */
    public PDFBookmark(String name, PDFAction action, boolean open) {
        this();
        setName(name);
        setAction(action);
        this.open = open;
    }

    /**
     * Return the list of child bookmarks of this one, in display order. The list may be
     * modified, but only accepts PDFBookmark objects.
     */
    public List getBookmarks() {
        if (!hasKey(strings[8])) {
            putValue(strings[8], new PDFArray(3));
        }
        if (this.bookmarks==null) {
            this.bookmarks = new BookmarkList(this, this, getArray(strings[8]));
        }
        return this.bookmarks;
    }

    /**
     * Set the bookmark color
     */
    public void setColor(Color c) {
        putValue("", new PDFArray(c));
    }

    /**
     * Set the bookmark style
     */
    public void setStyle(boolean bold, boolean italic) {
        putValue("", new PDFNumber((bold ? 1 : 0) + (italic ? 2 : 0)));
    }

    /**
     * Set the action associated with this bookmark, or null to clear the existing action.
     */
    public void setAction(PDFAction action) {
        if (action!=null) {
            putValue("", action);
        } else {
            removeEntry("");
        }
    }

    /**
     * Return the action associated with this bookmark
     */
    public PDFAction getAction() {
        // If no action is set, move the alternate entry into the action entry
        PDFAction a = getAction("");
        if (a==null && (a=getAction(strings[9]))!=null) {
            putValue("", a);
            removeEntry(strings[9]);
        }
        return a;
    }

    /**
     * Set the name associated with this bookmark. The name must not be null.
     */
    public void setName(String name) {
        if (name==null)
            throw new IllegalArgumentException(strings[1]);
        putValue(strings[0], new PDFString(name, TextEncoding.DEFAULT));
    }

    /**
     * Return the name associated with this bookmark
     */
    public String getName() {
        PDFString o = getIndirect(strings[0]);
        return (o==null ? null : o.getText(TextEncoding.DEFAULT));
    }

    void prepare() {
        countBookmarks();
    }

    /**
     * Link the child bookmarks to each other and to this one, store their count, and
     * return the number of entries this bookmark contributes to its parent's count.
     */
    private int countBookmarks() {
        int total = 0;
        PDFArray kids = getArray(strings[8]);
        if (kids!=null && kids.size()>0) {
            putValue(strings[5], kids.get(0));
            putValue(strings[6], kids.get(kids.size()-1));
            for (int i=0;i<kids.size();i++) {
                PDFBookmark kid = (PDFBookmark)kids.get(i);
                if (i!=0) {
                    kid.putValue(strings[7], kids.get(i-1));
                }
                if (i!=kids.size()-1) {
                    kid.putValue(strings[4], kids.get(i+1));
                }
                kid.putValue(strings[10], this);
                total += kid.countBookmarks();
            }
            if (!open) {
                total = -total;
            }
            putValue(strings[3], new PDFNumber(total));
        }
        return (open ? total+1 : 1);
    }

    // Rebuild the child list from the linked entries, then remove the link entries
    void onTraverse() {
        super.onTraverse();
        PDFArray kids = getOrCreateNumber(strings[8], 4);
        for (PDFBookmark kid=(PDFBookmark)resolve(strings[5]); kid!=null; kid=(PDFBookmark)kid.resolve(strings[4])) {
            kids.add(kid);
        }
        open = hasKey(strings[3]) && getNumber(strings[3]).intValue()>0;
        removeEntry(strings[5]);
        removeEntry(strings[6]);
        removeEntry(strings[3]);
        removeEntry(strings[4]);
        removeEntry(strings[7]);
    }

    static private String[] strings = {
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
            charsToString(stringToChars(""))
    };

    private static char[] stringToChars(String str) {
        char[] chrs = str.toCharArray();
        if (chrs.length==1) {
            chrs[0] = (char)(chrs[0]^0x10);
        }
        return chrs;
    }

    private static String charsToString(char[] chrs) {
        for (int i=0;i<chrs.length;i++) {
            chrs[i] = (char)(chrs[i]^(i%5==0?88:i%5==1?109:i%5==2?125:i%5==3?43:16));
        }
        return new String(chrs).intern();
    }

}
