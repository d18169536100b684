package org.galteza.pdf2;

import java.util.AbstractList;

/**
 * A List view backed by a PDFArray.
 */
abstract class PDFObjectList extends AbstractList {
   
   final PDFArray objects;
   final PDFObject parent;

   PDFObjectList(PDFObject parent, PDFArray objects) {
      this.parent = parent;
      this.objects = objects;
   }

   public int size() {
      return objects.size();
   }

   public Object get(int i) {
      return objects.get(i);
   }

   public void add(int i, Object o) {
      objects.add(i, (PDFObject) o);
   }

   public Object set(int i, Object o) {
      return objects.set(i, (PDFObject) o);
   }

   public Object remove(int i) {
      return objects.remove(i);
   }
}
