package org.galteza.pdf2;

/**
 * A Link annotation: a rectangle on a page that performs an action when clicked.
 * Set its position with {@link #setRectangle setRectangle} and add it to a
 * page with {@link #setPage setPage}.
 */
public class AnnotationLink extends PDFAnnotation {

    /**
     * Create a new link, drawn without a border.
     */
    public AnnotationLink() {
        super("Link");
        // A Border of three zeros means zero horizontal radius, zero vertical radius and zero
        // width, so viewers draw no border.
        PDFArray border = new PDFArray(3);
        border.add(new PDFNumber(0));
        border.add(new PDFNumber(0));
        border.add(new PDFNumber(0));
        putValue("Border", border);
    }

    /**
     * Set the action performed when the link is clicked, or null to clear it.
     */
    public void setAction(PDFAction action) {
        // Removing the entry rather than storing a null keeps the dictionary free of an empty A
        // value.
        if (action==null)
            removeEntry("A");
        else
            putValue("A", action);
    }

    // Cover the laid-out text t, drawn with its origin at x,y
    void fitToText(LayoutBox.Text t, float x, float y) {
        // The text box is relative to its own origin, so each edge is offset by x or y to get page
        // coordinates.
        setRectangle(x+t.getLeft(), y+t.getBottom(), x+t.getRight(), y+t.getTop());
    }
}
