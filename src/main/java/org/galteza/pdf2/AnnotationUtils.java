package org.galteza.pdf2;

/**
 * Checks on the names given to annotations and form elements.
 */
final class AnnotationUtils {

    private AnnotationUtils() {
    }

    /**
     * Return true if the name can't be used for a form element. Element names are
     * the keys of a dictionary, and the code keeps its private entries under keys
     * of its own: PDFDictionary never writes or iterates over a key starting with
     * '_', and Form.elementIterator skips keys starting with '\0'. A name starting
     * with either would be taken for one of those entries, so it is reserved.
     */
    static boolean isReserved(String name) {
        // An empty name is not reserved, and only the first character is checked, so "a_b" is
        // allowed.
        return name.length()>0 && (name.charAt(0)=='_' || name.charAt(0)=='\0');
    }
}
