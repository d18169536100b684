package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A reference "n g R" to an indirect object of a file that has been read,
 * resolved through the CrossReferenceTable it was read with.
 */
final class IndirectReference extends PDFObject {

    private final int number, generation;
    private final CrossReferenceTable xref;

    IndirectReference(int number, int generation, CrossReferenceTable xref) {
        this.number = number;
        this.generation = generation;
        this.xref = xref;
        updateEncryptable();
    }

    /**
     * Return the object this reference points to, or {@link PDFObject#REMOVED}
     * if the table holds no such object.
     */
    PDFObject resolve() {
        CrossReferenceTable.XRefEntry entry = xref.findEntryByNumber(number, generation);
        PDFObject obj = (entry == null) ? null : entry.getObject();
        // A missing entry and an entry with no object both give REMOVED, so this never returns
        // null.
        return (obj == null) ? REMOVED : obj;
    }

    PDFObject getObject() { return resolve(); }

    PDFObject dereference() { return resolve(); }

    int getNumber() {
        return number;
    }

    int getObjectNumber() { return number; }

    int getGeneration() {
        return generation;
    }

    int getGenerationNumber() { return generation; }

    void writeTo(CrossReferenceTable table, OutputStream out, EncryptionHandler eh) throws IOException {
        // The leading space separates the reference from the token before it; the output looks
        // like " 12 0 R".
        out.write(' ');
        PDFNumber.writeInt(number, out);
        out.write(' ');
        PDFNumber.writeInt(generation, out);
        out.write(' ');
        out.write('R');
    }

    public int hashCode() {
        // Example: object 5 generation 1 hashes to 5 + 65536 = 65541; references into different
        // tables can share a hash, and equals tells them apart.
        return number + (generation << 16);
    }

    public boolean equals(Object o) {
        // The table is compared by identity, so equal numbers read from two files give different
        // references.
        return (o instanceof IndirectReference) && ((IndirectReference)o).number == number
            && ((IndirectReference)o).generation == generation && ((IndirectReference)o).xref == xref;
    }
}
