package org.galteza.pdf2;

/**
 * The base of the bar codes that can be drawn with {@link PDFPage#drawBarCode}.
 */
public abstract class PDFBarCode extends CanvasElement {

    /**
     * Draw the symbol on the canvas at the given position.
     * @return the size of the symbol drawn
     */
    abstract float drawSymbol(PDFCanvas canvas, float x, float y);

    /**
     * Laying out a bar code draws it at once, and the size comes from drawSymbol.
     */
    float layout(PDFCanvas canvas, float x, float y) {
        return drawSymbol(canvas, x, y);
    }
}
