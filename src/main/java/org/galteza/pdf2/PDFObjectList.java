/*
 * Adapts a PDFArray to the java.util.List interface by forwarding size, get, add, set and remove
 * to the array, so list edits change the array itself.
 */
package org.galteza.pdf2;

import java.util.AbstractList;

/**
 * A List view backed by a PDFArray.
 */
abstract class PDFObjectList extends AbstractList {
   
   final PDFArray array;
   final PDFObject owner;

   PDFObjectList(PDFObject parent, PDFArray objects) {
      this.owner = parent;
      this.array = objects;
   }

   public int size() {
      return array.size();
   }

   public Object get(int i) {
      return array.get(i);
   }

   /**
    * Casting to PDFObject means a value of any other type fails with ClassCastException before the
    * array is touched.
    */
   public void add(int i, Object o) {
      array.add(i, (PDFObject) o);
   }

   public Object set(int i, Object o) {
      return array.set(i, (PDFObject) o);
   }

   public Object remove(int i) {
      return array.remove(i);
   }
}
