import java.io.FileOutputStream;
import java.io.OutputStream;

import org.galteza.pdf2.PDF;
import org.galteza.pdf2.PDFPage;
import org.galteza.pdf2.PDFStyle;
import org.galteza.pdf2.StandardFont;

/**
 * The start: create a document with one A4 page, draw a line of text and a rectangle
 * in Helvetica (standard font 4), and write it to the file named on the command line.
 */
public class HelloPdf {
    public static void main(String[] args) throws Exception {
        PDF pdf = new PDF();
        // 595 by 842 points, at 72 points to the inch, is the A4 page size.
        PDFPage page = pdf.newPage(595, 842);

        PDFStyle style = new PDFStyle();
        style.setFont(new StandardFont(4), 24);
        page.setStyle(style);

        page.drawText("Hello, PDF", 72, 760);
        page.drawRectangle(72, 600, 372, 720);

        // The output file name is required: run without an argument, args[0] throws
        // ArrayIndexOutOfBoundsException before the file is opened.
        OutputStream out = new FileOutputStream(args[0]);
        pdf.render(out);
        out.close();
    }
}
