/*
 * Parses an existing PDF from a file or stream into a cross-reference table whose entries end up
 * holding the objects read. The main constructor finds the header near the start of the data.
 * readRevision then finds the last cross-reference marker near the end and reads each
 * cross-reference section and trailer, chaining older revisions as parent tables. If a section is
 * malformed, it rebuilds the table by scanning the whole file. When the trailer names an
 * encryption dictionary, a handler is set up before readIndirectObject loads the objects, and
 * parseObject and its helpers turn tokens into names, strings, arrays, dictionaries, streams,
 * numbers and references. All methods share one source cursor, so each step seeks where it needs
 * and several save and restore the position around look-ahead or nested reads.
 */
package org.galteza.pdf2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.galteza.util.ByteBuffer;
import org.galteza.util.SeekableByteArrayOutputStream;

/**
 * Utility class to parse a PDF Document
 */
public final class PDFReader {

   /**
    * Shared read cursor for every parse method. Each method leaves the position just past what it
    * consumed, and the next caller relies on that.
    */
   private PushbackSource source;
   /**
    * Table for the newest revision. readRevision hangs older revisions off it as parents, and
    * every IndirectReference built by parseObject points at this table.
    */
   private CrossReferenceTable xrefTable;
   /**
    * True only for the File constructors, so closeSource never closes a stream the caller passed
    * in. It is assigned after readRevision has finished.
    */
   private boolean ownsSource;
   /**
    * Starts at 1 and grows by one for each older section that readRevision chains as a separate
    * parent table.
    */
   private int revisionCount=1;
   /**
    * Single digit: the header token's character at index 7 minus '0', so a '7' there gives 7.
    */
   private int version;
   /**
    * Replaced or cleared in readRevision. It is null after loading when the trailer has no
    * encryption entry.
    */
   private EncryptionHandler encryption;
   /**
    * 8 KiB copy buffer, reused by parseDictionary for every stream body.
    */
   private byte[] buffer;

/**
 * Built once when the class loads; each entry is produced by decode(prepareChars(...)) and then
 * used by index throughout the class.
 */
private static String[] strings = {
 /* 0 */    decode(prepareChars("")),
 /* 1 */    decode(prepareChars("")),
 /* 2 */    decode(prepareChars("")),
 /* 3 */    decode(prepareChars("")),
 /* 4 */    decode(prepareChars("")),
 /* 5 */    decode(prepareChars("")),
 /* 6 */    decode(prepareChars("")),
 /* 7 */    decode(prepareChars("")),
 /* 8 */    decode(prepareChars("")),
 /* 9 */    decode(prepareChars("")),
 /* 10 */   decode(prepareChars("")),
 /* 11 */   decode(prepareChars("")),
 /* 12 */   decode(prepareChars("")),
 /* 13 */   decode(prepareChars("")),
 /* 14 */   decode(prepareChars("")),
 /* 15 */   decode(prepareChars("")),
 /* 16 */   decode(prepareChars("")),
 /* 17 */   decode(prepareChars("")),
 /* 18 */   decode(prepareChars("")),
 /* 19 */   decode(prepareChars("")),
 /* 20 */   decode(prepareChars("")),
 /* 21 */   decode(prepareChars("")),
 /* 22 */   decode(prepareChars("")),
 /* 23 */   decode(prepareChars("")),
 /* 24 */   decode(prepareChars("")),
 /* 25 */   decode(prepareChars("")),
 /* 26 */   decode(prepareChars("")),
 /* 27 */   decode(prepareChars("")),
 /* 28 */   decode(prepareChars("")),
 /* 29 */   decode(prepareChars("")),
 /* 30 */   decode(prepareChars("")),
 /* 31 */   decode(prepareChars("")),
 /* 32 */   decode(prepareChars("")),
 /* 33 */   decode(prepareChars("")),
 /* 34 */   decode(prepareChars("")),
 /* 35 */   decode(prepareChars("")),
 /* 36 */   decode(prepareChars("")),
 /* 37 */   decode(prepareChars("")),
 /* 38 */   decode(prepareChars("")),
 /* 39 */   decode(prepareChars("")),
 /* 40 */   decode(prepareChars("")),
 /* 41 */   decode(prepareChars("")),
 /* 42 */   decode(prepareChars("")),
 /* 43 */   decode(prepareChars("")),
 /* 44 */   decode(prepareChars("")),
 /* 45 */   decode(prepareChars("")),
 /* 46 */   decode(prepareChars("")),
 /* 47 */   decode(prepareChars("")),
 /* 48 */   decode(prepareChars("")),
 /* 49 */   decode(prepareChars("")),
 /* 50 */   decode(prepareChars("")),
 /* 51 */   decode(prepareChars("")),
 /* 52 */   decode(prepareChars("")),
 /* 53 */   decode(prepareChars("")),
 /* 54 */   decode(prepareChars("")),
 /* 55 */   decode(prepareChars("")),
};

   /**
    * Copies the characters. A one-character input is first XORed with 0x1B, and decode then XORs
    * it again with its index-0 key.
    */
   private static char[] prepareChars(String s) {
      char[] chars=s.toCharArray();
      if (chars.length==1) { chars[0]^=0x1B; }
      return chars;
   }

   private static String decode(char[] v) {
      int len=v.length;
      for (int i=0;len>i;i++) {
         int key;
         switch (i%5) {
            case 0: key=0x21; break;
            case 1: key=0x40; break;
            case 2: key=0x36; break;
            case 3: key=0x2A; break;
            default: key=0x1B; break;
         }
         v[i]^=key;
      }
      return new String(v).intern();
   }

   /**
    * Construct a new PDFReader for accessing the content of an existing PDF file.
    */
   public PDFReader(File file) throws IOException {
       // Passes strings[0] itself as the third argument. The main constructor searches for it as
       // the header marker and compares it by identity to choose verbose logging.
       this(new PushbackSource(file), null, strings[0], true);
   }

   /**
    * Construct a new PDFReader for a password-protected file.
    */
   public PDFReader(File file, String password) throws IOException {
       // The password only seeds a handler. readRevision swaps it for a default handler on a
       // different filter, or drops it when the file is unencrypted.
       this(new PushbackSource(file), new StandardEncryptionHandler(password), strings[0], true);
   }

   /** 
    * Construct a new PDFReader from an InputStream.
    */
   public PDFReader(InputStream in) throws IOException {
       // ownsSource is false here, so close, finishLoading and finalize leave the caller's stream
       // open.
       this(new PushbackSource(in), null, strings[0], false);
   }
   
   /**
    * Construct a new PDFReader from an InputStream for a password-protected file.
    */
   public PDFReader(InputStream in, String password) throws IOException {
       this(new PushbackSource(in), new StandardEncryptionHandler(password), strings[0], false);
   }
   
   /**
    * Construct a new PDFReader from an InputStream, explicitly declaring an EncryptionHandler
    * to use.
    */
   public PDFReader(InputStream in, EncryptionHandler encryption) throws IOException {
       // A caller-supplied handler is kept only if its filter name matches the file's encryption
       // dictionary; otherwise readRevision replaces it or throws.
       this(new PushbackSource(in), encryption, strings[0], false);
   }
   
   /**
    * Construct a new PDFReader from a File, explicitly declaring an EncryptionHandler
    * to use.
    */
   public PDFReader(File file, EncryptionHandler encryption) throws IOException {
       this(new PushbackSource(file), encryption, strings[0], true);
   }

   PDFReader(PushbackSource source, EncryptionHandler encryption, String userPassword, boolean ownsSource) throws IOException {

      // Throws an Error rather than an IOException, before any byte is read.
      if (!PDF.isFullyLicensed()) {
         throw new Error(strings[2]);
      }

      buffer = new byte[1024*8];
      this.source = source; 

      // Looks for the header marker within the first 1030 bytes. tell then gives where the match
      // starts, and that becomes the baseline added to every cross-reference offset.
      source.search(PDFObject.stringToBytes(userPassword), 1024+6);
      int offset = source.tell();
      ByteBuffer header = source.readToken();
      // Rejects the data when no header token follows, or when the marker starts past byte 1024.
      if (offset>1024 || header==null) {
         throw new IOException(strings[1] + userPassword + "");
      }
      version = header.charAt(7) - '0';

      // Probes up to 1200 bytes after the header for strings[3], then restores the position so the
      // probe has no side effect on later reads.
      int obaseline = source.tell();
      boolean hasXrefStream = source.search(PDFObject.stringToBytes(strings[3]), 1200);
      source.seek(obaseline);

      this.encryption = encryption;
      // offset is the baseline, so files with bytes before the header still resolve. The identity
      // check is true for every public constructor, since each passes strings[0] itself.
      readRevision(offset, strings[0]==userPassword, hasXrefStream);
      this.ownsSource = ownsSource;
   }
   
   CrossReferenceTable getXrefTable() {
      return xrefTable;
   }

   /**
    * getParser and getTrailer delegate to xrefTable; the trailer is the newest revision's.
    */
   CrossReferenceTable getParser() { return getXrefTable(); }

   PDFDictionary getTrailer() { return getXrefTable().getTrailer(); }

   // The features of the file read: a default profile with the header's version
   OutputProfile getProfile() {
      // Builds a fresh profile on each call, carrying only the header version.
      return new OutputProfile(version);
   }
   
   /**
    * Get the number of revisions (incremental updates) to the PDF document.
    * A return value of 1 indicates that there is only one revision of the
    * document.
    */
   public int getNumberOfRevisions() {
      return revisionCount;
   }
   
   int getVersion() {
      return version;
   }

   /**
    * Puts the current cursor position into the message, so errors point at where parsing stopped.
    */
   private void throwParseError(String msg) throws IOException {
      throw new IOException(strings[29] + source.tell() + strings[30] + msg);
   }

   /**
    * Get an InputStream containing the content of the PDF.
    */
   InputStream getInputStream() throws IOException {
       return source.getBuffer();
   }

   InputStream getSignatureSource() throws IOException { return getInputStream(); }

   EncryptionHandler getEncryption() {
       return encryption;
   }

   EncryptionHandler getDecryptionHandler() { return getEncryption(); }
   
   /**
    * Runs closeSource when the reader is garbage-collected. Because closeSource swallows
    * IOException, close, finishLoading and finalize may all reach it.
    */
   public void finalize() {
       closeSource();
   }

   void close() { closeSource(); }
   void finishLoading() { closeSource(); }

   void closeSource() {
      try {
         if (ownsSource) {
            source.close();
         }
      } catch (IOException e) {}
   }

   /*
    * Read all revisions of an existing PDF file.
    */
   private void readRevision(int offset, boolean verbose, boolean liveContent) throws IOException {
      // Starts from an empty table, so any earlier table is dropped.
      xrefTable = new CrossReferenceTable();

      // Search the last 1k of the file for the final occurrence of the keyword
      if (source.length()<1024) {
         source.seek(0);
      } else {
         source.seek(source.length()-1024);
      }

      boolean found;
      int lastOffset = -1;
      // Each hit moves the cursor 5 bytes past the match start, so the next search finds a later
      // occurrence. lastOffset ends at the final one, or stays -1 when there is none.
      do {
         found = source.search(PDFObject.stringToBytes(strings[46]));
         if (found) {
            lastOffset = source.tell();
            source.seek(lastOffset + 5);
         }
      } while(found);
      if (lastOffset==-1) {
          throw new IOException(strings[35]);
      }
      // Backs up 13 bytes and scans forward for the first ASCII digit (48–57). unread pushes that
      // digit back so nextToken parses the whole number. If the very first byte is already a
      // digit, or the scan hits the end of data, xrefOffset stays 0 and only a message is logged.
      source.seek(lastOffset - 13);
      int c = source.read();
      int xrefOffset = 0;
      if (c<48 || c>57) {
          for (; (c<48 || c > 57) && c>=0 ; c=source.read()) {
          }
          if (c<0) {
              if (verbose) {
                 PDF.logMessage(strings[36], strings[45]);
              }
          } else {
              source.unread();
              xrefOffset = source.nextToken().parseInt();
          }
      } else if (verbose) {
          PDF.logMessage(strings[43], strings[37]);
      }

      try {
          // Reads the newest section at xrefOffset plus the header offset, then the trailer that
          // follows it.
          readXrefSubsection(xrefOffset, offset, xrefTable);
          xrefTable.loadTrailer(readTrailer(xrefTable));

          CrossReferenceTable xrefTable2 = xrefTable;
          // Follows the strings[40] key to older sections. If the section just read lay below
          // offset 250, the older one is merged into the same table and the key removed so the
          // loop advances on its trailer. Otherwise each older section gets its own parent table
          // and revisionCount grows. For example, a first offset of 100 merges.
          while (xrefTable2.getTrailer().hasKey(strings[40])) {
              if (xrefOffset < 250) {
                  xrefOffset = xrefTable2.getTrailer().getNumber(strings[40]).intValue();
                  readXrefSubsection(xrefOffset, offset, xrefTable2);
                  xrefTable2.getTrailer().removeEntry(strings[40]);
                  xrefTable2.loadTrailer(readTrailer(xrefTable2));
              } else {
                  CrossReferenceTable newXrefTable = new CrossReferenceTable();
                  xrefTable2.setParent(newXrefTable);
                  xrefOffset = xrefTable2.getTrailer().getNumber(strings[40]).intValue();
                  readXrefSubsection(xrefOffset, offset, newXrefTable);
                  newXrefTable.loadTrailer(readTrailer(newXrefTable));
                  xrefTable2 = newXrefTable;
                  this.revisionCount++;      
              }
          }
      } catch (PDFSyntaxException e) {
          // Only PDFSyntaxException leads here; an IOException or a parse error from parseObject
          // passes up to the constructor.
          if (verbose) {
             PDF.logMessage(strings[33], e.getMessage());
          }
          // Fall back to scanning the whole file for objects
          try {
              // Rebuilds everything by scanning from the header. Removing strings[40] afterwards
              // stops any chaining from the rebuilt trailer.
              readXrefTable(offset, xrefTable);
          } catch (PDFSyntaxException e2) {
              throwParseError(e2.toString());
          }
          xrefTable.getTrailer().removeEntry(strings[40]);
      }

      // The cast assumes the trailer stores this entry as an indirect reference.
      IndirectReference ref = (IndirectReference)xrefTable.getTrailer().lookup(strings[44]);

      // If the file is encrypted, load the appropriate encryption handler
      if (ref!=null) {
         // Read with no handler, because decryption is not ready yet. It is stored in its table
         // entry, so the loading loop below skips it.
         PDFDictionary encryptionDict = (PDFDictionary)resolveReference(ref, null, xrefTable, false);

         // With no handler given, a default one with an empty password is used.
         if (encryption==null) {
            encryption = new StandardEncryptionHandler("");
         }
         
         if (!(encryptionDict.hasKey(strings[19]) &&
               encryptionDict.hasKey(""))) {
            throwParseError(strings[41]);
         }
         
         // When the dictionary's filter differs from the handler's, a filter equal to strings[34]
         // switches to the default handler; any other filter is a parse error naming both.
         if (!encryptionDict.getString(strings[19]).getBytes().equals(encryption.getFilterName())) {
             if (encryptionDict.getString(strings[19]).getBytes().equals(strings[34])) {
                 encryption = new StandardEncryptionHandler("");
             } else {
                 throwParseError(strings[39] + encryption.getFilterName() + strings[38] + encryptionDict.getString(strings[19]).getBytes() + "");
             }
         }

         encryption.setOwner(this);
         encryption.setFileId(xrefTable.getTrailer().getArray(strings[42]).getString(0).getBytes());
         encryption.getRoot().loadTrailer(encryptionDict);
         encryption.prepareToDecrypt();
      } else {
         encryption = null;
      }
      
      // Walks the newest table first, then each parent, reading entries in sorted order. Entries
      // already holding an object, such as the encryption dictionary, are skipped. A failed read
      // stores null.
      CrossReferenceTable t = xrefTable;
      while (t!=null) {
         for (Iterator i = t.sortedEntryIterator();i.hasNext();) {
            CrossReferenceTable.XRefEntry e = (CrossReferenceTable.XRefEntry)i.next();
            if (e.getObject()!=null) {
               continue;
            }
            e.setObject(readIndirectObject(e.getNumber(), e.getGeneration(), e.getOffset(), encryption));
         }
         t = t.getParent();
      }
      
      if (encryption!=null) {
         encryption.finishedDecrypt();
         encryption.setOwner(null);
      }
   }

   /*
    * Recover the xref table by scanning the file from `offset` for indirect objects
    * and trailers, loading them into `xref`.
    */
   private void readXrefTable(int offset, CrossReferenceTable xref) throws IOException, PDFSyntaxException {

       // t1 and t2 hold the previous two tokens, and f2 and f3 hold the positions taken before
       // reading them. On the object keyword, t2, t1 and f3 give number, generation and start. For
       // example, tokens "12", "0" and then the keyword read from positions 500, 503 and 505 give
       // setEntry(12, 0, 500).
       ByteBuffer t1 = null;
       ByteBuffer t2 = null;
       ByteBuffer t4;
       int f1,f2,f3;
       f2 = 0;
       f3 = 0;
       source.seek(offset);
       do {
           f1 = source.tell();
           t4 = source.nextToken();
           if (t4!=null && t4.equals(strings[22])) {
              try {
                  xref.setEntry(t2.parseInt(), t1.parseInt(), f3);
                  // Skips to the end-of-object keyword so tokens inside the object body are not
                  // scanned. Entries whose preceding tokens are not integers are ignored.
                  source.search(PDFObject.stringToBytes(strings[20]));
              } catch (NumberFormatException ignore) { } 
           } else if(t4!=null && t4.equals(strings[21])) {
              // Seeks back to the keyword so readTrailer sees it. Each trailer found is loaded in
              // file order.
              source.seek(f1);
              xref.loadTrailer(readTrailer(xref));
           }
           f3 = f2;
           f2 = f1;
           t2 = t1;
           t1 = t4;
       } while (t4!=null);
   }

   /*
    * Reads the xref subsections starting at offset+baseline and uses the
    * entries to populate `xref`. Entry offsets are relative to `baseline`.
    */
   private boolean readXrefSubsection(int offset, int baseline, CrossReferenceTable xref) throws IOException, PDFSyntaxException {
      
          // offset is relative to the header, so baseline is added here and to every entry offset
          // read below.
          source.seek(offset + baseline);

          ByteBuffer token = source.nextToken();

          // Any other first token throws PDFSyntaxException, which makes readRevision fall back to
          // a full scan.
          if (token != null && token.equals(strings[48])) {
             int start;
             int end;
             int number;
             int generation;
             ByteBuffer free;
             // Records the position before each look-ahead token, so that after the loop the
             // cursor rewinds to the token that ended the table and readTrailer can read it.
             int POSOFSTARTOFLINE = source.tell();
             ByteBuffer nextTok = source.nextToken();
             // A subsection may be empty
             if (nextTok.equals(strings[21])) {
                 ;// No unread or other action needed;
             } else {
                 do {
                    // Each subsection header gives a first number and a count; for example "5 3"
                    // reads entries for objects 5, 6 and 7.
                    start = nextTok.parseInt();
                    end = start + source.nextToken().parseInt();
                    while (start < end) {
                       number = source.nextToken().parseInt() + baseline;
                       generation = source.nextToken().parseInt();
                       free = source.nextToken();
                       // A raw offset of 0 gives number equal to baseline, so such entries are
                       // never stored. setEntry takes object number, generation and absolute
                       // position, in that order.
                       if (free != null && free.equals("") && number!=baseline) {
                          xref.setEntry(start,generation,number);
                       }
                       start++;
                    }
                    POSOFSTARTOFLINE = source.tell();
                    nextTok = source.nextToken();
                    // continue while the next token starts with a non-zero digit
                 } while (nextTok.charAt(0) >= '1' && nextTok.charAt(0) <= '9');
             }
             source.seek(POSOFSTARTOFLINE);
          } else {
              throw  new PDFSyntaxException(strings[49] + (offset + baseline) + strings[47] + token + "");
          }
          // Returns true whenever it does not throw.
          return true;
   }

   /*
    * Attempts to read a trailer from the current location in the file
    */
   PDFDictionary readTrailer(CrossReferenceTable xref) throws IOException, PDFSyntaxException {
       ByteBuffer token = source.nextToken();
       // A null token at end of data is let through; any other token but the trailer keyword is a
       // syntax error.
       if (token!=null && !token.equals(strings[21])) {
           throw new PDFSyntaxException(strings[28] + token + "");
       }
       // Parsed with no handler, so strings in the trailer are never decrypted.
       PDFDictionary dict = (PDFDictionary)parseObject(source.nextToken(),null);
       // Skip the tokens that follow the trailer dictionary
       source.nextToken();
       source.nextToken();
       source.readToken();
       // Stores the cursor position reached after the skipped tokens under strings[27].
       dict.putValue(strings[27], new PDFNumber(source.tell()));
       return dict;
   }

   // Reads the indirect object with the given number and generation at the given offset.
   private PDFObject readIndirectObject(int number, int generation, int offset, EncryptionHandler encryption) throws IOException {
      // Expects "number generation keyword" at the offset. On any mismatch it logs and returns
      // null, which leaves the table entry empty.
      source.seek(offset);
      ByteBuffer num1 = source.nextToken();
      ByteBuffer num2 = source.nextToken();
      ByteBuffer word = source.nextToken();
      PDFObject obj = null;
      if (word.equals(strings[22]) &&
          num1.parseInt()==number && num2.parseInt()==generation) {
         if (encryption!=null) {
            // Tells the handler which object the following strings and streams belong to, before
            // any of them is parsed.
            encryption.setObject(number, generation);
         }
         obj = parseObject(source.nextToken(), encryption);
      } else {
         PDF.logMessage(strings[53], strings[52] + number + "" + generation + strings[54] + num1 + " " + num2 + " " + word + strings[55]);
      }
      return obj;
   }
   
   // Parses the object starting with the given token, decrypting strings and
   // streams with the encryption handler if it is not null.
   private PDFObject parseObject(ByteBuffer token, EncryptionHandler encryption) throws IOException {

      PDFObject obj = null;
      // Chooses the object type from the token's first character; keyword tokens are matched whole
      // further down.
      char y = token.charAt(0);

      if (y == '/') {

         obj = parseName(token);

      } else if(y == '(') {

         obj = parseString(token, encryption);

      } else if(y == '[') {

         obj = parseArray(token, encryption);

      } else if (y == '<') {

         // A second '<' means a dictionary; otherwise the token is a hex string and is flagged as
         // such.
         if (token.charAt(1)=='<') {
            obj = parseDictionary(token, encryption);
         } else {
            obj = parseString(token, encryption);
            ((PDFString)obj).setHexMode(true);
         }

      } else if (y>='0' && y<='9') {

         // This could be either an actual number or an IndirectReference
         int cur = source.tell();
         try {
            int num = token.parseInt();
            int gen = source.nextToken().parseInt();
            // Reads two tokens ahead. If the second parses and the third matches, the result is a
            // reference into xrefTable. Otherwise the NumberFormatException path seeks back to
            // cur, so in an array of plain numbers the read-ahead tokens are parsed again as
            // elements.
            if (source.nextToken().equals("")) {
               obj = new IndirectReference(num, gen, xrefTable);
            } else {
               throw new NumberFormatException();
            }
         } catch (NumberFormatException ignore) {
            source.seek(cur);
            obj = parseNumber(token);
         }

      } else if (y=='+' || y=='-'  || y=='.') {

         obj = parseNumber(token);

      } else if (token.equals(strings[25])) {

         obj = PDFObject.NULL;

      } else if (token.equals(strings[26])) {

         obj = PDFConstants.TRUE;

      } else if (token.equals(strings[23])) {

         obj = PDFConstants.FALSE;

      } else if (token.equals(strings[20])) {
         obj = PDFObject.NULL;
         // Moves the cursor 7 bytes back from after this token, so the token is read again by
         // whoever called.
         source.seek(source.tell() - 7);
      } else {
         // This is not an IOException and not a PDFSyntaxException, so readRevision's fallback
         // does not catch it.
         throw new IllegalArgumentException(strings[24] + token + "");
      }
      return obj;
   }

   private PDFObject parseDictionary(ByteBuffer token, EncryptionHandler encryption) throws IOException {

      PDFDictionary dict = new PDFDictionary();
      token = source.nextToken();
      // Reads key/value pairs until the end token. A key not starting with '/' is a parse error,
      // and null values or empty keys are dropped.
      while(!token.equals(strings[18])) {
         char y = token.charAt(0);
         if (y!='/') {
            throwParseError(strings[8] + token + strings[7]);
         }
         String key = PDFName.unescapeBuffer(token);
         PDFObject value = parseObject(source.nextToken(), encryption);
         if (key.length()>0 && value!=PDFObject.NULL) {
            dict.putValue(key, value);
         }
         token = source.nextToken();
      }
         
      // Peeking leaves the cursor in place. Without the stream keyword, the result is a plain
      // dictionary.
      token = source.peekToken();
      if (token==null  || !token.equals(strings[12])) {
         return dict;
      }
      if (!dict.hasKey(strings[13])) {
         throwParseError(strings[9]);
      }
      try {
         // Resolve the length if it is given as an indirect reference
         IndirectReference ref1 = (IndirectReference)dict.lookup(strings[13]);
         int save=source.tell();
         PDFObject obj = resolveReference(ref1, null, xrefTable, true);
         dict.putValue(strings[13],obj);
         source.seek(save);
      } catch (ClassCastException e){}
      
      int size = dict.getNumber(strings[13]).intValue();
      // Consumes the stream keyword that was only peeked at.
      source.nextToken();
      if (size<0) {
         throwParseError("Invalid stream length " + size);
      }
      int available = source.length() - source.tell();
      // Clamps the length to the bytes left, so a declared 5000 with 3000 remaining reads 3000.
      if (size>available) {
         size = available<0 ? 0 : available;
      }

      PDFObject filter = dict.lookup(strings[19]);
      if (null!=filter) {
          if (filter instanceof PDFArray) {
              filter = ((PDFArray)filter).get(0);
          }
          if (filter instanceof PDFName) {
              // Only the first filter of an array is checked. If it equals strings[17], this
              // stream is copied without decryption.
              if (((PDFName)filter).equals(strings[17])) {
                  encryption = null;
              }
          }
      }

      PDFStream stream = new PDFStream(size);
      OutputStream out;
      if (encryption!=null) {
         out = encryption.getDecryptionStream(stream.getRawOutputStream());
      } else {
         out = stream.getRawOutputStream();        
      }
      
      // Skip the end-of-line marker; a lone 0x0D is followed directly by data
      if (source.read()==0x0D) {
         int b = source.read();
         if (b != 0x0a) {
            out.write((byte)b);
            size--;
         }
      }

      int toRead = size;
      int read;
      
      // Copies in chunks of at most 8192 bytes and stops early if the source returns nothing more.
      while (toRead>0 && (read = source.read(buffer,0,toRead>buffer.length?buffer.length:toRead))>0) {
         out.write(buffer,0,read);
         toRead -= read;
      }

      // Compare the end of the data read with the position of the following keyword
      int pos = source.tell(); 
      // Searches for the end keyword starting 4 bytes before where the data ended. len is its
      // distance from that end: data ending at 2000 with the keyword at 1998 gives -2, and the
      // cursor moves back to 1998.
      source.seek(pos - 4);
      source.search(PDFObject.stringToBytes(strings[10]));
      int len = source.tell() - pos;
      source.seek(pos);
      
      if (len<0) {
         PDF.logMessage(strings[6],strings[4]+(-len)+strings[11]);
         source.seek(pos+len);
      } else if (len>0 && len<5) {
         int b1 = source.read() & 0xFF;
         int b2 = len>1?(source.read() & 0xFF):'\n';
         if (b1!='\r' && b1!='\n' || b2!='\r' && b2!='\n') {
            PDF.logMessage(strings[5],strings[4]+len+strings[14]);
            out.write(b1);
            if (len>1) {
               out.write(b2);
            }
            for (int c=2;c<len;c++) {
               out.write(source.read());
            }
         }
      }
         
      token = source.nextToken();
      // A missing end keyword is only logged; the stream is still returned.
      if (token!=null  && !token.equals(strings[10])) {
         PDF.logMessage(strings[5],strings[15]+token+strings[16]);
      }
      // Copies the parsed entries, including the resolved length, into the stream's own dictionary
      // before flushing.
      stream.getDictionary().merge(dict);
      stream.flush();
      return stream;
   }

   private PDFString parseString(ByteBuffer token, EncryptionHandler encryption) throws IOException {
       PDFString obj = null;

       if (token.charAt(0) == '(') {
           // Remove the first and last characters
           token.substringInline(1,token.length()-1);
           if (encryption==null) {
              obj = new PDFString(token.toByteArray());
           } else {
              SeekableByteArrayOutputStream bos = new SeekableByteArrayOutputStream(token.length());
              OutputStream out = encryption.getDecryptionStream(bos);
              token.writeTo(out);
              obj = new PDFString(bos.getUnderlyingByteArray());
           }
       } else if (token.charAt(0) == '<'){
           // The length counts both brackets, so an odd total like "<ABC>" means an odd digit
           // count. The closing character is then replaced by strings[31].
           if (token.length() % 2 == 1) {
              token = new ByteBuffer(token.toString().substring(0, token.length() - 1) + strings[31]);
           }
           int end = token.length() - 1;
           SeekableByteArrayOutputStream bos = new SeekableByteArrayOutputStream((token.length()-2)/2);
           OutputStream out;
           if (encryption==null) {
              out = bos;
           } else {
              out = encryption.getDecryptionStream(bos);
           }
           int i = 1;
           while (i < end) {
              // Combines two digits per byte, so "<4142>" writes 0x41 and 0x42. A non-hex
              // character throws NumberFormatException, which is not caught here.
              byte b = (byte)((hexDigitValue(token.charAt(i++)) << 4) + hexDigitValue(token.charAt(i++)));
              out.write(b);
           }
           obj = new PDFString(bos.getUnderlyingByteArray());
       } else {
           throw new IllegalArgumentException(strings[32] + token + "");
       }

       return obj;
   }

   /**
    * Accepts either case, so 'b' and 'B' both give 11.
    */
   static final int hexDigitValue(char c) {
      int toret;
      if (c>='0' && c<='9') {
         toret = c-'0';
      } else if (c >= 'a' && c <= 'f') {
         toret = c - 'a' + 10;
      } else if (c >= 'A' && c <= 'F') {
         toret = c - 'A' + 10;
      } else {
         throw new NumberFormatException(strings[51] + c + "");
      }
      return toret;
   }

   private PDFName parseName(ByteBuffer token) throws IOException {
      return new PDFName(PDFName.unescapeBuffer(token));
   }

   private PDFNumber parseNumber(ByteBuffer token) throws IOException {
      // A '.' anywhere selects a float, so ".5" is a float and "-3" an integer.
      if (token.indexOf('.')>=0) {
         return PDFNumber.of(token.parseFloat());
      } else {
         return PDFNumber.of(token.parseInt());
      }
   }

   private PDFArray parseArray(ByteBuffer token, EncryptionHandler handler) throws IOException {
      // Starts with room for 10 elements; compact trims the spare capacity once the array is
      // complete.
      PDFArray pa = new PDFArray(10);
      token = source.nextToken();
      while (!token.equals("")) {
          int sPos = source.tell();
          PDFObject o = parseObject(token, handler);
          pa.add(o);
          token = source.nextToken();
          // If parsing an element and the next token left the cursor unmoved, it throws rather
          // than looping forever.
          if (sPos == source.tell()) {
             throwParseError(strings[50]);
          }
      }
      pa.compact();
      return pa;
   }

   // Reads the object an IndirectReference points to, storing it in the table
   // entry unless it is only needed while decoding a stream.
   private PDFObject resolveReference(IndirectReference ref, EncryptionHandler handler, CrossReferenceTable table, boolean isStreamDecoding) throws IOException {
       int number = ref.getNumber();
       int generation = ref.getGeneration();
       // The entry's offset is read directly. With isStreamDecoding true, the object is returned
       // but not stored, so the loading loop reads it again later.
       CrossReferenceTable.XRefEntry entry = table.findEntryByNumber(number, generation);
       PDFObject obj = readIndirectObject(number, generation, entry.getOffset(), handler);
       if (!isStreamDecoding)
          entry.setObject(obj);
       return obj;
   }

   /**
    * Checked and private: thrown only while reading cross-reference data and caught in
    * readRevision, where it triggers the full-file scan.
    */
   private static class PDFSyntaxException extends Exception {
       public PDFSyntaxException(String s) {
           super(s);
       }
   }

}
