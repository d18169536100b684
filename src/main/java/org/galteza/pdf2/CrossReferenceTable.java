package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.galteza.util.CountingOutputStream;
import org.galteza.util.IdentityMap;
import org.galteza.util.IdentitySet;
import org.galteza.util.SparseArray;

/**
 * This class represents the PDF Cross Reference Table. A table may have a
 * parent table, and methods are provided to merge them down into a single
 * XRef table. Methods are also provided to manage the contents of that table,
 * for example to determine what objects are reachable or need an object
 * reference.
 */
final class CrossReferenceTable {

   private int maxObjectNumber = 0;
   private int xrefSize;
   private CrossReferenceTable parent;
   private PDFDictionary trailer;

   private final static NumberFormat offsetFormat = new DecimalFormat(decodeString(toXorChars("")));
   private final static NumberFormat generationFormat = new DecimalFormat(decodeString(toXorChars("")));
   private final static byte[] refSuffix = { 32, 82 };

   private static String[] strings = new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

   /**
    * Create a new, empty CrossReferenceTable with no parent.
    * <p>
    * All constructors end up in the cloning constructor, which guarantees
    * that <code>entriesByNumber</code> and <code>entriesByObject</code> are
    * initialised.
    */
   CrossReferenceTable() {
      this(null);
   }

   /**
    * Create a copy of the supplied table, including copies of its parent tables.
    */
   CrossReferenceTable(CrossReferenceTable parent) {
      this(parent, null);
   }

   /**
    * Clone a new CrossReferenceTable, substituting in values from the map.
    */
   CrossReferenceTable(CrossReferenceTable baseTable, IdentityMap cloneMap) {
      initCollections();
      this.parent = null;
      this.trailer = new PDFDictionary();
      if (baseTable != null) {
         this.maxObjectNumber = baseTable.maxObjectNumber;
         for (Iterator i = baseTable.entryIterator(); i.hasNext();) {
            XRefEntry baseEntry = (XRefEntry) i.next();
            XRefEntry clonedEntry = new XRefEntry(baseEntry);
            if (cloneMap != null) {
               PDFObject substituteObject = (PDFObject) cloneMap.get(baseEntry.getObject());
               if (substituteObject != null) {
                  clonedEntry.setObject(substituteObject);
               }
            }
            addEntry(clonedEntry);
         }
         if (baseTable.parent != null) {
            this.parent = new CrossReferenceTable(baseTable.parent, cloneMap);
         }
      }
   }

   /**
    * Work out the highest number of an object in the table.
    */
   private int findMaxObjectNumber() {
      int maxNumber = 0;
      for (CrossReferenceTable xref = this; xref != null; xref = xref.parent) {
         if (xref.maxObjectNumber > maxNumber) {
            maxNumber = xref.maxObjectNumber;
         }
      }
      return maxNumber;
   }

   /**
    * Merge the parent tables into this one and clear the trailer
    */
   void reset() {
      mergeParent();
      trailer.clear();
   }

   /*
    * Copy the entries from the parent tables that are not already in
    * this table, then drop the parent
    */
   private void mergeParent() {
      if (parent != null) {
         parent.mergeParent();
         CrossReferenceTable oldParent = parent;
         parent = null;
         if (oldParent.maxObjectNumber > maxObjectNumber) {
            maxObjectNumber = oldParent.maxObjectNumber;
         }
         for (Iterator i = oldParent.entryIterator(); i.hasNext();) {
            XRefEntry baseEntry = (XRefEntry) i.next();
            if (findEntryByNumber(baseEntry.getNumber(), baseEntry.getGeneration()) == null) {
               XRefEntry copy = new XRefEntry(baseEntry);
               copy.setInUse(baseEntry.isInUse());
               addEntry(copy);
            }
         }
      }
   }

   /**
    * Clear all markings
    */
   void clearMarks() {
      for (Iterator i = entryIterator(); i.hasNext();) {
         ((XRefEntry) i.next()).setInUse(false);
      }
   }

   /**
    * Walk all objects reachable from <code>obj</code> through references,
    * preparing each one once.
    */
   void markReachable(PDFObject obj, IdentitySet objectsMarked, int level) {
      if (obj == null || objectsMarked.contains(obj)) {
         return;
      }
      objectsMarked.add(obj);
      obj.prepare();
      for (Iterator i = obj.childIterator(); i != null && i.hasNext();) {
         PDFObject child = (PDFObject) (i.next());
         if (child.isReference()) {
            markReachable(child, objectsMarked, level + 1);
         }
      }
   }

   /**
    * <p>Walk down the tree from <code>obj</code>, marking every indirect
    * object reached as in use and adding an entry for any indirect object
    * that doesn't have one yet. Only child objects that are themselves
    * indirect or references are followed, and empty dictionaries are skipped.
    */
   void markReferenced(PDFObject obj, IdentitySet objectsMarked, int level) {
      if (obj == null || !(obj.isIndirect() || obj.isReference()) || objectsMarked.contains(obj) || (obj instanceof PDFDictionary && ((PDFDictionary) obj).entryCount() == 0)) {
         return;
      }
      objectsMarked.add(obj);
      if (obj.isIndirect()) {
         XRefEntry x1 = findEntry(obj);
         if (x1 != null) {
            x1.setInUse(true);
         }
         else {
            addObject(obj);
         }
      }
      for (Iterator i = obj.childIterator(); i != null && i.hasNext();) {
         PDFObject child = (PDFObject) (i.next());
         if ((child.isIndirect() || child.isReference())) {
            markReferenced(child, objectsMarked, level + 1);
         }
      }
   }

   /**
    * Write a reference to <code>obj</code> to the supplied OutputStream.
    * Throws an <code>IllegalStateException</code> if <code>obj</code>
    * has no entry in this table or its parents.
    */
   void writeReference(PDFObject obj, OutputStream out) throws IOException {
      XRefEntry x1 = findEntry(obj);
      if (x1 != null) {
         PDFNumber.write(x1.getNumber(), out);
         out.write(32);
         PDFNumber.write(x1.getGeneration(), out);
         out.write(refSuffix);
      }
      else {
         throw new IllegalStateException(new StringBuffer().append(strings[1]).append(obj).append(strings[0]).toString());
      }
   }

   /**
    * Get the Trailer for this table
    */
   PDFDictionary getTrailer() {
      return trailer;
   }

   /**
    * Get the size of the Xref
    */
   int getXrefSize() {
      return xrefSize;
   }

   /**
    * Copy the entries from <code>dictionary</code> into
    * the trailer for this document, then read the xref size
    * from it and remove that entry from <code>dictionary</code>.
    */
   void loadTrailer(PDFDictionary dictionary) {
      for (Iterator i = dictionary.entrySetView().iterator(); i.hasNext();) {
         Map.Entry entry = (Map.Entry) i.next();
         String key = (String) entry.getKey();
         PDFObject value = (PDFObject) entry.getValue();
         trailer.putValue(key, value);
      }
      this.xrefSize = dictionary.getNumber(strings[17]).intValue();
      dictionary.removeEntry(strings[17]);
   }

   /**
    * Set the parent for this table. When writing out the PDF,
    * the parents are written first, then this.
    */
   void setParent(CrossReferenceTable parent) {
      this.parent = parent;
   }

   /**
    * Get the parent for this table.
    */
   CrossReferenceTable getParent() {
      return parent;
   }

   public String toString() {
      return new StringBuffer().append(strings[15]).append(Integer.toHexString(System.identityHashCode(this))).append(strings[16]).append(entriesByObject.size()).append(strings[14]).append(parent).append("").toString();
   }

   /**
    * Set the offset for the entry with the given number and generation,
    * creating the entry if it doesn't exist.
    */
   void setEntry(int number, int generation, int offset) {
      XRefEntry x1 = findEntryByNumber(number, generation);
      if (x1 != null) {
         x1.setOffset(offset);
      }
      else {
         x1 = new XRefEntry(number, generation, offset);
         if (maxObjectNumber < number) {
            maxObjectNumber = number;
         }
         addEntry(x1);
      }
   }

   /**
    * Add the supplied object to the table under the next
    * available number and mark it in use, unless it already
    * has an entry. Increments maxObjectNumber.
    */
   void addObject(PDFObject obj) {
      XRefEntry x1 = findEntry(obj);
      if (x1 != null) {
         return;
      }
      x1 = new XRefEntry(++maxObjectNumber, 0, Integer.MAX_VALUE);
      x1.setObject(obj);
      x1.setInUse(true);
      addEntry(x1);
   }

   /**
    * Replace the object held by an entry with a new one,
    * copying the flags of the old object to the new one.
    * <code>oldObj</code> may be a <code>IndirectReference</code>,
    * in which case the entry is found by number and generation.
    * <p>
    * If the <code>oldObj</code> param is not found, nothing will
    * be done.
    */
   void replaceObject(PDFObject oldObj, PDFObject newObj) {
      if (oldObj == newObj) {
         return;
      }
      XRefEntry x1;
      if (oldObj instanceof IndirectReference) {
         x1 = findEntryByNumber(((IndirectReference) oldObj).getNumber(), ((IndirectReference) oldObj).getGeneration());
         oldObj = (x1 != null ? x1.getObject() : null);
      }
      else {
         x1 = findEntry(oldObj);
      }
      if (x1 != null) {
         newObj.setFlags(oldObj.getFlags());
         x1.setObject(newObj);
      }
   }

   /**
    * Write the objects and the table out to the stream, writing the parent tables first
    */
   void writeXref(PDF pdf, CountingOutputStream out, EncryptionHandler encryption) throws IOException {
      pdf.startSection(strings[4]);
      if (parent != null) {
         parent.writeXref(pdf, out, encryption);
      }
      String[] xMap = new String[findMaxObjectNumber() + 1];
      for (Iterator i = sortedEntryIterator(); i.hasNext();) {
         XRefEntry xRefEntry = (XRefEntry) i.next();
         if (xRefEntry.isInUse()) {
            xRefEntry.setOffset(out.tell());
            out.write(new StringBuffer().append(xRefEntry.getNumber()).append(" ").append(xRefEntry.getGeneration()).append(strings[3]).toString());
            EncryptionHandler e2 = (encryption != null && xRefEntry.getObject() != encryption.getRoot() ? encryption : null);
            if (e2 != null) {
               e2.setObject(xRefEntry.getNumber(), xRefEntry.getGeneration());
            }
            xRefEntry.getObject().writeTo(this, out, e2);
            out.write(strings[9]);
            xMap[xRefEntry.getNumber()] = new StringBuffer().append(offsetFormat.format(xRefEntry.getOffset())).append(" ").append(generationFormat.format(xRefEntry.getGeneration())).append(strings[12]).toString();
         }
      }
      int xRefOffset = out.tell();
      int nextField = 0;
      int lastField = xMap.length - 1;
      // Unused numbers are chained together as free entries, ending at entry 0
      for (int i = lastField; i > 0; --i) {
         if (xMap[i] == null) {
            xMap[i] = new StringBuffer().append(offsetFormat.format(nextField)).append(" ").append(generationFormat.format(1L)).append(strings[10]).toString();
            nextField = i;
         }
      }
      xMap[0] = new StringBuffer().append(offsetFormat.format(nextField)).append(" ").append(generationFormat.format(65535L)).append(strings[10]).toString();
      PDFObject.writeString(strings[6], out);
      PDFObject.writeString(new StringBuffer().append(strings[5]).append(xMap.length).append("\n").toString(), out);
      for (int i = 0; i < xMap.length; i++) {
         PDFObject.writeString(new StringBuffer().append(xMap[i]).append(strings[8]).toString(), out);
      }
      PDFObject.writeString(strings[13], out);
      pdf.putEntry(strings[4], new PDFNumber(xMap.length));
      pdf.startSection(strings[11]);
      pdf.writeTrailer(this, out, null);
      PDFObject.writeString(new StringBuffer().append(strings[7]).append(xRefOffset).append(strings[2]).toString(), out);
   }

   private HashSet entries;
   private HashMap entriesByObject;
   private SparseArray entriesByNumber;

   private void initCollections() {
      entries = new HashSet();
      entriesByObject = new HashMap();
      entriesByNumber = new SparseArray();
   }

   /**
    * Return an unsorted Iterator over the entries in this table.
    */
   Iterator entryIterator() {
      return entries.iterator();
   }

   /**
    * Return an Iterator over the entries in this table, sorted by offset then number
    */
   Iterator sortedEntryIterator() {
      return new TreeSet(entries).iterator();
   }

   /**
    * Add an entry to this table.
    */
   private void addEntry(XRefEntry xRefEntry) {
      entries.add(xRefEntry);
      if (xRefEntry.getObject() != null) {
         entriesByObject.put(xRefEntry.getObject(), xRefEntry);
      }
      if (xRefEntry.getNumber() != 0) {
         entriesByNumber.put(xRefEntry.getNumber() + (xRefEntry.getGeneration() << 16), xRefEntry);
      }
   }

   /**
    * Remove an entry from this table
    */
   private void removeEntry(XRefEntry xRefEntry) {
      if (entries.contains(xRefEntry)) {
         entries.remove(xRefEntry);
         entriesByObject.remove(xRefEntry.getObject());
         entriesByNumber.put(xRefEntry.getNumber() + (xRefEntry.getGeneration() << 16), null);
      }
   }

   /**
    * Find the entry for a given object in this or a parent table
    */
   XRefEntry findEntry(PDFObject object) {
      XRefEntry out = (XRefEntry) entriesByObject.get(object);
      if (out == null && parent != null) {
         out = parent.findEntry(object);
      }
      return out;
   }

   /**
    * Find the entry for a given number and generation in this or a parent table
    */
   XRefEntry findEntryByNumber(int number, int generation) {
      XRefEntry out = (XRefEntry) entriesByNumber.get(number + (generation << 16));
      if (out == null && parent != null) {
         out = parent.findEntryByNumber(number, generation);
      }
      return out;
   }

   /*
    * A single mapping between an object reference and a file location
    */
      class XRefEntry implements Comparable {

      private int number;
      private int generation;
      private int offset;
      private boolean inUse;
      private PDFObject object;

      private static String strings = decodeString(toXorChars(""));

      /**
       * Create a new entry, cloning the supplied one
       */
      XRefEntry(XRefEntry base) {
         this.number = base.number;
         this.generation = base.generation;
         this.offset = base.offset;
         this.object = base.object;
      }

      /**
       * Create a new entry
       */
      XRefEntry(int number, int generation, int offset) {
         this.number = number;
         this.generation = generation;
         this.offset = offset;
      }

      /**
       * is this entry used?
       */
      boolean isInUse() {
         return inUse;
      }

      /**
       * Set the inUse flag on this entry
       */
      void setInUse(boolean inUse) {
         this.inUse = inUse;
      }

      /**
       * Get the object number
       */
      int getNumber() {
         return number;
      }

      int getObjectNumber() { return number; }

      /**
       * Get the generation of the object
       */
      int getGeneration() {
         return generation;
      }

      /**
       * Get the offset into the file the object starts
       */
      int getOffset() {
         return offset;
      }

      /**
       * Get the object referenced by this
       */
      PDFObject getObject() {
         return object;
      }

      /**
       * Set the offset of this entry
       */
      void setOffset(int offset) {
         this.offset = offset;
      }

      /**
       * Set the PDFObject that this entry references.
       * Also calls the <code>reset()</code> method on
       * <code>obj</code>.
       */
      void setObject(PDFObject obj) {
         removeEntry(this);
         this.object = obj;
         obj.updateEncryptable();
         addEntry(this);
      }

      /**
       * Compare to another XRefEntry by numeric order of their offset, then their number
       */
      public int compareTo(Object obj) {
         return compareTo((XRefEntry) obj);
      }

      public int compareTo(XRefEntry entry) {
         return (offset == entry.offset ? number - entry.number : offset - entry.offset);
      }

      public String toString() {
         return new StringBuffer().append(strings).append(Integer.toHexString(System.identityHashCode(this))).append("").append(number).append("").append(generation).append("").append(object.getClass().toString().substring(object.getClass().toString().lastIndexOf("") + 1)).append("").append(Integer.toHexString(System.identityHashCode(object))).append("").toString();
      }

      private static char[] toXorChars(String s) {
         char[] c = s.toCharArray();
         if (c.length == 1)
            c[0] ^= 'A';
         return c;
      }

      private static String decodeString(char[] c) {
         for (int i = 0, l = c.length; i < l; i++)
               c[i] ^= ((i%5 == 0) ? '(' : (i%5 == 1) ? ';' : (i%5 == 2) ? '^' : (i%5 == 3) ? 'A' : 'A');
         return new String(c).intern();
      }

   }

   private static char[] toXorChars(String s) {
      char[] c = s.toCharArray();
      if (c.length == 1)
         c[0] ^= '\013';
      return c;
   }

   private static String decodeString(char[] c) {
      for (int i = 0, l = c.length; i < l; i++)
            c[i] ^= ((i%5 == 0) ? 'X' : (i%5 == 1) ? 'X' : (i%5 == 2) ? '6' : (i%5 == 3) ? 'O' : '\013');
      return new String(c).intern();
   }
}
