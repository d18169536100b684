package org.galteza.pdf2;

/**
 * A rubber Stamp annotation.
 */
public class AnnotationStamp extends PDFAnnotation {

    public AnnotationStamp() {
        // Only the Stamp subtype is set here; no other entries are added.
        super("Stamp");
    }
}
