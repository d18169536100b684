/*
 * Holds a byte array and writes it unchanged to the output, ignoring the cross-reference table and
 * encryption handler it is given.
 */
package org.galteza.pdf2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A little class that just writes out some raw data directly
 */
final class RawData extends PDFObject {

   private byte[] data;

   RawData(String data) {
      this.data = encode(data);
   }

   /**
    * The array is kept as passed, so later changes by the caller show up in what is written.
    */
   RawData(byte[] data) {
      this.data = data;
   }

   void writeTo(CrossReferenceTable xref, OutputStream out, EncryptionHandler encryption) throws IOException {
      out.write(data);
   }

   public boolean equals(Object obj) {
      return (obj instanceof RawData) ? Arrays.equals(data, ((RawData) obj).data) : false;
   }
}
