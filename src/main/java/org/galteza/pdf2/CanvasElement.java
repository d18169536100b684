package org.galteza.pdf2;

/**
 * An element placed on a {@link PDFCanvas}.
 */

abstract class CanvasElement {

    abstract void setWidth(float width);
    abstract void setHeight(float height);

    /**
     * Lay out this element on the given canvas.
     */
    abstract float layout(PDFCanvas canvas, float x, float y);
}
