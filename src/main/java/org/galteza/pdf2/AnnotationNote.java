package org.galteza.pdf2;

/**
 * A Text annotation: a note shown as an icon on the page, which opens a
 * pop-up with its text.
 */
public class AnnotationNote extends PDFAnnotation {

    public AnnotationNote() {
        // The Text subtype is what makes viewers show this as a note icon.
        super("Text");
    }
}
