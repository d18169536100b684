package org.galteza.pdf2;

import java.util.BitSet;

/**
 * The record of the features a document uses, with the features its
 * profile requires or forbids and the PDF version written in the file header.
 * Features are numbered.
 */
public class OutputProfile implements Cloneable {

    /**
     * The default profile: nothing required, everything allowed, PDF 1.4.
     */
    public static final OutputProfile Default = new OutputProfile(4);

    private BitSet used = new BitSet(), required = new BitSet(), denied = new BitSet();
    private int version;

    OutputProfile(int version) {
        this.version = version;
    }

    /**
     * The three BitSets are copied, so a clone can gain or lose features without changing this
     * profile or Default.
     */
    public Object clone() {
        try {
            OutputProfile p = (OutputProfile)super.clone();
            p.used = (BitSet)used.clone();
            p.required = (BitSet)required.clone();
            p.denied = (BitSet)denied.clone();
            return p;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as this class implements Cloneable.
            throw new Error(e.toString());
        }
    }

    /**
     * Record that the document uses a feature
     */
    void addFeature(int feature) {
        used.set(feature);
    }

    void record(int feature) { addFeature(feature); }
    void mark(int feature) { addFeature(feature); }
    void setFlag(int feature) { addFeature(feature); }

    /**
     * Return true if the document uses a feature
     */
    boolean hasFeature(int feature) {
        return used.get(feature);
    }

    /**
     * Return true if the profile requires a feature
     */
    boolean isRequired(int feature) {
        return required.get(feature);
    }

    /**
     * Return true if the profile allows a feature to be used
     */
    boolean isAllowed(int feature) {
        return !denied.get(feature);
    }

    /**
     * Return the minor PDF version written in the header, e.g. 4 for PDF-1.4
     */
    int getVersionNumber() {
        return version;
    }

    /**
     * Add the features used by <code>other</code> to this profile, and raise
     * the version to <code>other</code>'s if that is higher.
     */
    void inherit(OutputProfile other) {
        // Only the used features are merged; required and denied stay this profile's own. The
        // version only rises: 4 inheriting 6 gives 6, and 6 inheriting 4 stays 6.
        used.or(other.used);
        if (other.version > version)
            version = other.version;
    }

    /**
     * Called just before <code>pdf</code> is written.
     * @throws IllegalStateException if the document uses a feature the profile forbids
     */
    void prepare(PDF pdf) {
        // Cloned first so that and() leaves the used set as it was. Only the lowest clashing
        // feature number is reported.
        BitSet clash = (BitSet)used.clone();
        clash.and(denied);
        if (!clash.isEmpty())
            throw new IllegalStateException("Feature " + clash.nextSetBit(0) + " is not allowed");
    }
}
