/*
 * An IOException subclass carrying just a message, with no added state.
 */
package org.galteza.pdf2;

import java.io.IOException;

final class PdfParseException extends IOException {
    PdfParseException(String msg) {
        super(msg);
    }
}
