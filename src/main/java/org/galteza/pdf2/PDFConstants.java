package org.galteza.pdf2;

/**
 * Shared constant objects. TRUE and FALSE are PDFBoolean's own constants;
 * AT_START and AT_END mark where a stream is placed in relation to the others.
 */
final class PDFConstants {
    static final PDFBoolean TRUE = PDFBoolean.TRUE, FALSE = PDFBoolean.FALSE;
    /**
     * Each is one shared instance, created once when the class loads.
     */
    static final PDFObject AT_START = new PDFName("Start"), AT_END = new PDFName("End");

    /**
     * Holds only static constants, so no instances are made.
     */
    private PDFConstants() {
    }
}
