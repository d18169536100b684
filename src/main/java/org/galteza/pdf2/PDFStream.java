/*
 * Holds a PDF stream object: a dictionary plus a body of encoded bytes kept in a cache entry. The
 * body can be written through a chain of encoding filters and read back through the matching chain
 * of decoders. getOutputStream builds the encoder chain and records the applied filters in the
 * dictionary. flush closes that chain and stores the byte count, while finish also freezes the
 * dictionary so no further writing is allowed. openInputStream builds decoders from the
 * dictionary's filter entry and clears the shared inputStream field when the returned stream is
 * closed. The encodeStream and inputStream fields together track whether a read or a write is in
 * progress, and most methods throw IllegalStateException when called in the wrong state.
 */
package org.galteza.pdf2;

import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.galteza.util.CCITTInputStream;
import org.galteza.util.CCITTOutputStream;
import org.galteza.util.IdentityMap;
import org.galteza.util.IdentitySet;
import org.galteza.util.LZWInputStream;
import org.galteza.util.RLEInputStream;

/**
 * <p>This class represents a PDF Stream, which basically is a PDFDictionary
 * describing the stream followed by the raw stream data in binary. It
 * can be used as an InputStream, an OutputStream, or both, and also as
 * a PDFObject. 
 * For writing, simply treat it as an OutputStream and write bytes into it,
 * either uncompressed or with one or more compression algorithms (which will be
 * recorded in the stream dictionary).
 * For reading, simply treat it as an InputStream containing the decompressed
 * data.</p>
 */

class PDFStream extends PDFObject {

    /**
     * Table of interned strings built once at class load, holding dictionary keys, filter names
     * and messages. Code throughout this class refers to entries by index, so the order of the
     * entries must not change.
     */
    private static String[] stringTable = {
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars("")), 
        decryptString(decryptChars("")), decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    /**
     * Shared by every stream in the process; each new stream asks it for a fresh entry to hold its
     * encoded bytes.
     */
    static Cache cache = new DiskCache(null, 0);

    /**
     * Describes the body. takeFrom sets it to null on the stream it takes from, so that stream can
     * no longer be used.
     */
    private PDFDictionary dictionary;
    /**
     * Backing store for the encoded bytes. takeFrom hands it to another stream, and
     * getOutputStream replaces it when an existing body is reopened for writing.
     */
    private Cache.Entry entry;
    /**
     * Outermost encoder while a write is in progress, and null otherwise. When it is the entry's
     * own output stream, no encoder wraps it and the stream still counts as writable.
     */
    private OutputStream encodeStream;
    /**
     * Current decoder chain. It is set while a reader is open and cleared when the wrapper
     * returned by openInputStream is closed; while it is non-null, getOutputStream and
     * getRawOutputStream refuse to run.
     */
    InputStream inputStream; // package private
    
    /**
     * Indexed by the four-bit filter code that filterCode produces. It is used only to name the
     * filter in the error thrown when decoding meets an unsupported code.
     */
    private static final String[] filterNames = {
        stringTable[11], stringTable[14], stringTable[2], stringTable[4], stringTable[16],
        stringTable[9], stringTable[3], stringTable[1], stringTable[17], stringTable[0],
        stringTable[6], null, null, null, null,
        decryptString(decryptChars(""))
    };

    PDFStream() {
        // Starts with a zero-sized cache entry.
        this(0);
    }

    /**
     * The initial value is passed to the cache as the expected size of the new entry.
     */
    PDFStream(int initial) {
        initialize();
        dictionary = new PDFDictionary();
        entry = cache.newEntry(initial);
    }

    Collection getChildren() {
        return getDictionary().getChildren();
    }

    Iterator childIterator() {
        return getDictionary().childIterator();
    }

    /**
     * The identity check stops recursion on cycles. Only the dictionary is traversed, since the
     * stream's dependencies are reached only through it.
     */
    void collectDependencies(IdentitySet encountered) {
        if (!encountered.contains(this)) {
            encountered.add(this);
            getDictionary().collectDependencies(encountered);
        }
    }

    /**
     * The map records copies already made, so a stream reached twice yields one copy. If
     * super.copy returns this same object, the dictionary stays shared rather than copied.
     */
    PDFObject copy(IdentityMap map) {
        PDFStream cloned = (PDFStream)map.get(this);
        if (cloned == null) {
            if ((cloned = (PDFStream)super.copy(map)) != this) {
                cloned.dictionary = (PDFDictionary)dictionary.copy(map);
            }
        }
        return cloned;
    }

    /**
     * Refused while a reader is open. The copy gets its own duplicated dictionary and cloned cache
     * entry, and it starts with no reader.
     */
    PDFObject duplicate() {
        if (!isWritable()) {
            throw new IllegalStateException(stringTable[42]);
        }
        PDFStream stream = (PDFStream)super.duplicate();
        if (stream != this) {
            stream.dictionary = (PDFDictionary)dictionary.duplicate();
            stream.entry = entry.cloneEntry();
            stream.inputStream = null;
        }
        return stream;
    }

    /**
     * Moves the body rather than copying it. The entries of old's dictionary are merged into this
     * one, and old loses both its entry and its dictionary. This stream must have no reader or
     * writer open, or its current body would be replaced mid-use.
     */
    void takeFrom(PDFStream old) {
        if (!old.isWritable()) {
            throw new IllegalStateException(stringTable[45]);
        }
        if (inputStream != null || encodeStream != null) {
            throw new IllegalStateException(stringTable[46]);
        }
        dictionary.putAll(old.dictionary);
        entry = old.entry;
        old.entry = null;
        old.dictionary = null;
    }

    PDFDictionary getDictionary() {
        return dictionary;
    }

    PDFDictionary getStreamDictionary() { return getDictionary(); }

    /**
     * Return true if the stream is empty; it may still have a dictionary with
     * values in it, but it contains no data
     */
    final boolean isEmpty() {
        // Bytes still pending in an open encoder count as data, even if nothing has reached the
        // entry yet.
        return encodeStream == null && entry.size()==0;
    }
 
    /**
     * Return true if the stream can be safely written to. If it returns
     * false, the stream has been opened for reading and has not finished
     * being read yet.
     */
    final boolean isWritable() {
        // False only while a reader is open on top of a filtered writer.
        return encodeStream == null || encodeStream == entry.getOutputStream();
    }

    /**
     * Return true if this stream is currently open for writing
     */
    final boolean isWriting() {
        return encodeStream!=null;
    }

    /**
     * Flushes all writes to the stream so that they can be read again;
     * an important distinction between this and a standard {@link java.io.OutputStream}
     * is that after a flush you're free to start reading again, but once
     * {@link #finish} has been called you can no longer reopen the stream
     * for writing.
     */
    void flush() {
        // Closing the encoder chain pushes its buffered and compressed bytes into the entry. IO
        // failures become an Error, because callers of flush do not declare IOException.
        try {
            if (encodeStream != null) {
                encodeStream.close();
                encodeStream = null;
            }
        }
        catch (IOException ex) {
            throw new Error(stringTable[18]+ex);
        }
        entry.close();
        // The length is written only while the dictionary is unfrozen, so after finish the
        // recorded value stays fixed.
        if (!isFinished()) {
            dictionary.putValue(stringTable[19], new PDFNumber(entry.size()));
        }
    }

    /**
     * Flush the stream and freeze its dictionary. Similar to {@link #flush}
     * except that afterwards the stream can no longer be written to.
     */
    void freeze() { finish(); }
    void release() { finish(); }

    void finish() {
        // A frozen dictionary marks the stream finished, so repeat calls do nothing.
        if (!isFinished()) {
            flush();
            dictionary.freeze();
        }
    }

    /**
     * Return true if the finish() method has been called
     */
    boolean isFinished() {
        return dictionary.isFrozen();
    }

    /**
     * Returns the raw OutputStream for the stream - that is, it will not apply
     * any compression. It is only available while the stream is neither being
     * read nor written through {@link #getOutputStream}.
     */
    protected OutputStream getRawOutputStream() {
        // Writing bypasses every filter, so the caller is responsible for making the bytes match
        // the dictionary's filter entry.
        if (isFinished()) {
            throw new IllegalStateException(stringTable[25]);
        }
        if (inputStream != null || encodeStream != null) {
            throw new IllegalStateException(stringTable[57]);
        }
        return entry.getOutputStream();
    }
    
    /**
     * Write to the stream from another InputStream, which
     * is read to the end.
     */
    void writeFrom(InputStream in) throws IOException {
        // Goes through getOutputStream, so the copied bytes are encoded by the current filter
        // chain; one 1024-byte buffer is reused for the whole copy.
        OutputStream out = getOutputStream();
        PDFObject.copyStream(in, out, new byte[1024]);
    }

    /**
     * Write to the stream from a byte array
     */
    void writeBytes(byte[] b) {
        writeRange(b, 0, b.length);
    }

    void setData(byte[] b) { writeBytes(b); }
    void setDataRange(byte[] b, int off, int len) { writeRange(b, off, len); }
    void write(String s) { writeString(s); }

    /**
     * Write to the stream from a section of a byte array
     */
    void writeRange(byte[] b, int off, int len) {
        try {
            OutputStream out = getOutputStream();
            out.write(b, off, len);
        }
        catch (IOException e) {
            throw new Error(stringTable[18]+e);
        }
    }

    /**
     * Write a single byte to the stream
     */
    void writeByte(byte b) {
        try {
            getOutputStream().write(b);
        }
        catch (IOException e) {
            throw new Error(stringTable[18]+e);
        }
    }

    /**
     * Write a string to the stream, as an 8 bit ISO-8859-1 string
     */
    void writeString(String s) {
        try {
            OutputStream out = getOutputStream();
            int len = s.length();
            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);
                out.write((c > 255) ? '?' : (byte)c);
            }
        }
        catch (IOException e) {
            throw new Error(stringTable[18]+e);
        }
    }
    
    /**
     * Write the PDFStream as a PDF section
     */
    void writeTo(CrossReferenceTable table, OutputStream out, EncryptionHandler encryption) throws IOException {
        boolean nodecrypt = false;
        // When the dictionary's stringTable[30] entry equals stringTable[27] and the standard
        // handler reports that this kind of data is not encrypted, the body is written in the
        // clear and the filter entry is set to stringTable[17].
        if (encryption!=null && dictionary.hasKey(stringTable[30]) && dictionary.getString(stringTable[30]).equals(stringTable[27]) && encryption instanceof StandardEncryptionHandler) {
            nodecrypt = !((StandardEncryptionHandler)encryption).isMetadataEncrypted();
        }
        if (nodecrypt) {
            dictionary.putValue(stringTable[24], new PDFName(stringTable[17]));
        }
        // Flushing first makes the stored length match the bytes about to be written, and the
        // dictionary is written afterwards so that it includes that length.
        flush();
        dictionary.writeTo(table, out, encryption);
        // only the stream data goes through the encryption stream
        OutputStream dataOut = out;
        if (encryption!=null && !nodecrypt) {
            dataOut = encryption.getEncryptionStream(out);
        }
        // The markers around the body go to out directly, so only the body bytes pass through
        // encryption.
        PDFObject.writeString(stringTable[43], out);
        // Writes the stored, already-encoded bytes; no decoding takes place.
        entry.writeTo(dataOut);
        PDFObject.writeString(stringTable[44], out);
    }    

    /**
     * Returns the OutputStream for the stream, applying the chosen compression
     * algorithms to the data (as well as recording them in the dictionary). There's an 
     * equivalent InputStream available, which will decompress.
     */
    protected final OutputStream getOutputStream() {
        if (isFinished()) {
            throw new IllegalStateException(stringTable[25]);
        }
        if (inputStream != null) {
            throw new IllegalStateException(stringTable[26]);
        }
        // The chain is built only once, and later calls return the same encoder until flush clears
        // it.
        if (encodeStream == null) {
            // If the stream already has data, that data is read back through its decoders so it
            // can be re-encoded together with the new writes.
            InputStream in = (isEmpty()) ? null : openInputStream();
            if (in != null) {
                // Copy the stream so it can be written to.
                if (dictionary.hasKey(stringTable[24])) {
                    dictionary.putValue(stringTable[34], dictionary.resolve(stringTable[24]));
                    dictionary.removeEntry(stringTable[24]);
                }
                // A new entry, sized at twice the old one, receives the re-encoded data while in
                // still reads the old entry. inputStream is cleared so the reader check does not
                // block the chain being built.
                entry = cache.newEntry(entry.size()*2);
                inputStream = null;
                if (PDF.debugIndent!=0) {
                    PDF.logDebug(stringTable[33], stringTable[29]+this);
                }
            }
            // The filter code packs one filter per four bits, first filter in the lowest bits. An
            // explicit stringTable[34] entry wins. Otherwise a stringTable[30] match gives no
            // filter (0), a stringTable[22] value of 1 gives CCITT (2), and anything else gives
            // deflate (1).
            int filter;
            if (dictionary.hasKey(stringTable[34])) {
                filter = filterCode(dictionary.resolve(stringTable[34]));
            }
            else if (dictionary.hasKey(stringTable[30]) && dictionary.getString(stringTable[30]).getName()==stringTable[27]) {
                filter = 0;
            }
            else if (dictionary.hasKey(stringTable[22]) && dictionary.getNumber(stringTable[22]).intValue()==1) {
                filter = 2;
            }
            else {
                filter = 1;
            }
            OutputProfile profile = OutputProfile.Default;
            if (getDocument()!=null) {
                profile = getDocument().getOutputProfile();
            }
            else if (this instanceof PDFCanvas) {
                profile = ((PDFCanvas)this).getProfile();
            }
            // A profile that disallows feature 50 forces unfiltered output, whatever was chosen
            // above.
            if (!profile.isAllowed(50)) {
                filter = 0;
            }
            encodeStream = entry.getOutputStream();
            PDFArray array = new PDFArray(1);    
            // Each pass takes the low four bits and then shifts right by four; codes 5 and 6 are
            // re-encoded as deflate. For example, 0x21 yields code 1 and then code 2. Each encoder
            // wraps the chain built so far, so the last one is outermost and sees written bytes
            // first.
            while (filter!=0) {
                int namecode = filter&0xF;
                filter/=16;
                if (namecode==6 || namecode==5) {
                    namecode = 1;
                }
                // Code 7 needs width, height and bit depth from the dictionary. If any of them is
                // missing or the encoder cannot be built, the catch falls back to deflate.
                if (namecode==7) {
                    try {
                        int width = dictionary.getNumber(stringTable[23]).intValue();
                        int height = dictionary.getNumber(stringTable[21]).intValue();
                        int bits = dictionary.getNumber(stringTable[28]).intValue();
                        encodeStream = new RasterImageStream(encodeStream, width, height, bits, (bits==3));
                        array.add(new PDFName(stringTable[1]));
                    }
                    catch (Throwable t) {
                        namecode=1;
                    }
                }
                if (namecode==2) {
                    // The CCITT width is the image width times the stringTable[28] value, or the
                    // width alone when that key is absent; for example, width 100 with value 2
                    // gives 200.
                    int width = dictionary.getNumber(stringTable[23]).intValue() * (dictionary.hasKey(stringTable[28])?dictionary.getNumber(stringTable[28]).intValue():1);
                    // The encoder is told whether stringTable[32] is present, and that key is then
                    // removed. The decode parameters record -1 and the width under
                    // stringTable[20].
                    encodeStream = new CCITTOutputStream(encodeStream, width, dictionary.hasKey(stringTable[32]));
                    dictionary.removeEntry(stringTable[32]);
                    PDFDictionary decodeparms = new PDFDictionary();
                    decodeparms.putValue("", new PDFNumber(-1));
                    decodeparms.putValue(stringTable[20], new PDFNumber(width));
                    dictionary.putValue(stringTable[31], decodeparms);
                    array.add(new PDFName(stringTable[2]));
                }
                else if (namecode==1) {
                    encodeStream = new BufferedOutputStream(new DeflaterOutputStream(encodeStream));
                    // When stringTable[32] is present, every byte is inverted before it reaches
                    // the deflater, because this wrapper sits outside it.
                    if (dictionary.hasKey(stringTable[32])) {
                        // invert every byte written
                        encodeStream = new FilterOutputStream(encodeStream) {
                            public void write(int b) throws IOException {
                                super.write(~b);
                            }
                        };
                    }
                    array.add(new PDFName(stringTable[14]));
                }
            }
            // A single filter is stored as a bare name and several as an array; with none, the
            // entry is left as it was.
            if (array.size()==1) {
                dictionary.putValue(stringTable[24], array.get(0));
            }
            else if (array.size()>1) {
                dictionary.putValue(stringTable[24], array);
            }
            // The old data, decoded by in, is fed back through the new chain. writeFrom calls
            // getOutputStream again, which returns the chain just stored in encodeStream.
            if (in!=null) {
                // Note this rewrites length etc as well
                try {
                    writeFrom(in);
                }
                catch (IOException e) {
                    throw new Error(stringTable[18]+e);
                }
            }
        }
        return encodeStream;
    }


    /**
     * Returns an InputStream for the PDF Stream. There can only ever be one reader.
     */
    final InputStream getInputStream() { return openInputStream(); }

    /**
     * Refused while a filtered writer is open. Repeated calls share one decoder chain, each
     * returning a fresh wrapper around the same inputStream, so all callers read from one
     * position.
     */
    final InputStream openInputStream() {
        if (!isWritable()) {
            throw new IllegalStateException(stringTable[51]);
        }
        if (inputStream == null) {
            inputStream = entry.getInputStream();
            // Decoders are added starting from the first filter (the low bits), each wrapping the
            // previous one, so the raw bytes pass through them in the order the filters are
            // listed.
            int filter = filterCode(dictionary.resolve(stringTable[24]));
            PDFDictionary decodeparams = dictionary.getDictionary(stringTable[31]);
            while (filter != 0) {
                int namecode = filter&0xF;
                filter/=16;
                if (namecode == 1 || namecode==6) {
                    if (namecode==6) {
                        // The LZW early-change value defaults to 1, which selects the TIFF
                        // variation.
                        int earlyChange = (decodeparams != null && decodeparams.hasKey(stringTable[55])) ? decodeparams.getNumber(stringTable[55]).intValue() : 1;
                        inputStream = new LZWInputStream(inputStream, 9, earlyChange==1 ? LZWInputStream.VARIATION_TIFF : LZWInputStream.VARIATION_NORMAL);
                    }
                    else {
                        inputStream = new InflaterInputStream(inputStream);
                    }
                    // A predictor of 10 or above adds a predictor stage. Row bytes are
                    // ceil(columns*colors*components/8) and the pixel step is
                    // ceil(colors*components/8); for example, 100 columns, 3 colors and 8
                    // components give 300 and 3.
                    int predictor = (decodeparams != null && decodeparams.hasKey(stringTable[47])) ? decodeparams.getNumber(stringTable[47]).intValue() : 1;
                    if (predictor >= 10) {
                        int colors = (decodeparams.hasKey(stringTable[22])) ? decodeparams.getNumber(stringTable[22]).intValue() : 1;
                        int components = (decodeparams.hasKey(stringTable[53])) ? decodeparams.getNumber(stringTable[53]).intValue() : 1;
                        int columns = (decodeparams.hasKey(stringTable[20])) ? decodeparams.getNumber(stringTable[20]).intValue() : 1;
                        inputStream = new PredictorInputStream(inputStream, predictor, (columns*colors*components+7)>>3, (colors*components+7)>>3);
                    }
                }
                else if (namecode == 7) {
                        // The component count comes from the colour space named under
                        // stringTable[52].
                        int width = dictionary.getNumber(stringTable[23]).intValue();
                        int height = dictionary.getNumber(stringTable[21]).intValue();
                        int count = PDFColorSpaceType.fromObject(dictionary.resolve(stringTable[52])).getComponents();
                        inputStream = new ImageDecodingStream(inputStream, width, height, count);                    
                }
                else if (namecode == 2) {
                    boolean encodedByteAlign = (decodeparams != null && decodeparams.hasKey(stringTable[49]))?decodeparams.getBoolean(stringTable[56]).booleanValue():false;
                    boolean blackIs1 = (decodeparams != null && decodeparams.hasKey(stringTable[48]))?decodeparams.getBoolean(stringTable[48]).booleanValue():false;
                    // Columns default to 1728. A negative k sets one mode flag, a positive k sets
                    // another, and zero sets neither.
                    int columns = (decodeparams == null || !decodeparams.hasKey(stringTable[20])) ? 1728 : decodeparams.getNumber(stringTable[20]).intValue();
                    int k = (decodeparams == null || !decodeparams.hasKey("")) ? 0 : decodeparams.getNumber("").intValue();
                    inputStream = new CCITTInputStream(inputStream, columns, k<0, encodedByteAlign, k>0, false, !blackIs1);
                }
                else if (namecode == 3) {
                    inputStream = new Ascii85InputStream(inputStream);
                }
                else if (namecode == 4) {
                    inputStream = new HexInputStream(inputStream);
                }
                else if (namecode == 5) {
                    inputStream = new RLEInputStream(inputStream);
                }
                else if (namecode == 8) {
                    // leave inputStream alone
                }
                else {
                    // Any other code fails here, including 15, which filterCode uses for
                    // unrecognised names.
                    throw new RuntimeException(stringTable[54]+filterNames[namecode]+stringTable[50]);
                }
            }
        }
        // The wrapper's close clears inputStream, which allows writing again and makes the next
        // open rebuild the chain from the start of the entry.
        final InputStream superstream = inputStream;
        return new FilterInputStream(superstream) {
            public void close() throws IOException {
                super.close();
                inputStream = null;
            }
        };
    }

    /**
     * Convert a filter entry (a single name or an array of names) to a "filter code".
     * Each filter takes four bits, with the first filter of the list in the lowest
     * four bits.
     */
    private int filterCode(PDFObject filterobj) {
        // Names are read from last to first, so the first name ends up in the lowest four bits.
        // For example, [stringTable[14], stringTable[2]] gives 2*16+1 = 0x21. A value that is not
        // an array is treated as a one-element array, and unknown names add 15.
        int code = 0;
        if (filterobj!=null) {
            PDFArray array;
            try {
                array = (PDFArray)filterobj;
            }
            catch (ClassCastException e) {
                (array = new PDFArray(1)).add(filterobj);
            }
            for (int ix=array.size()-1; ix>=0; ix--) {
                PDFName filter = array.name(ix);
                if (filter.equals(stringTable[14]) || filter.equals(stringTable[13])) {
                    code=code*16 + 1;
                }
                else if (filter.equals(stringTable[11])) {
                    code=code*16 + 0;
                }
                else if (filter.equals(stringTable[4]) || filter.equals(stringTable[15])) {
                    code=code*16 + 3;
                }
                else if (filter.equals(stringTable[3]) || filter.equals(stringTable[12])) {
                    code=code*16 + 6;
                }
                else if (filter.equals(stringTable[1]) || filter.equals(stringTable[5])) {
                    code=code*16 + 7;
                }
                else if (filter.equals(stringTable[2]) || filter.equals(stringTable[7])) {
                    code=code*16 + 2;
                }
                else if (filter.equals(stringTable[17])) {
                    code=code*16 + 8;
                }
                else if (filter.equals(stringTable[16]) || filter.equals(stringTable[10])) {
                    code=code*16 + 4;
                }
                else if (filter.equals(stringTable[9]) || filter.equals(stringTable[8])) {
                    code=code*16 + 5;
                }
                else if (filter.equals(stringTable[0])) {
                    code=code*16 + 9;
                }
                else if (filter.equals(stringTable[6])) {
                    code=code*16 + 10;
                }
                else {
                    code=code*16 + 15; // unrecognised filter
                }
            }
        }
        return code;
    }

    public String toString() {
        // Builds a one-line description of the object, its dictionary, the body size and the
        // current reader and writer.
        String ret = isFinished() ? "" : "";
        if (isEncryptable()) {
            try {
                CrossReferenceTable.XRefEntry e = getDocument().getRevisions().findEntry(this);            
                ret += super.toString()+""+e.getObjectNumber()+""+e.getGeneration()+stringTable[41];
            }
            catch (Exception e) {
                ret += super.toString()+"";
            }
        }
        else {
            ret += "";
        }
        // Encryptable values are shown by object number and generation when these can be found,
        // and otherwise by identity hash, instead of being printed in full.
        for (String key : (Set<String>)dictionary.keys()) {
            PDFObject obj = dictionary.resolve(key);
            if (obj.isEncryptable()) {
                if (obj instanceof IndirectReference) {
                    ret += key+stringTable[38]+
                        ((IndirectReference)obj).getObjectNumber()+""+
                        ((IndirectReference)obj).getGeneration()+stringTable[37];
                }
                else  {
                    CrossReferenceTable.XRefEntry e = (getDocument()==null) ? null : getDocument().getRevisions().findEntry(obj);
                    if (e != null) {
                        ret += key+stringTable[38]+e.getObjectNumber()+""+e.getGeneration()+stringTable[37];
                    }
                    else {
                        ret += key+stringTable[36]+
                               Integer.toHexString(System.identityHashCode(obj))+stringTable[37];
                    }
                }
            }
            else {
                ret += key+""+obj+" "; 
            }
        }
        // The last character is dropped unless it is '('.
        ret = ret.charAt(ret.length()-1)=='(' ? ret : ret.substring(0, ret.length()-1);
        return ret + stringTable[35]+entry.size()+stringTable[40]+
                    inputStream+stringTable[39]+encodeStream+"";
    }

    /**
     * A single-character input has that character XORed with 34; longer inputs pass through
     * unchanged.
     */
    private static char[] decryptChars(String s) {
        char[] bb = s.toCharArray();
        if (bb.length==1) bb[0]^=34;
        return bb;
    }
    /**
     * Each char is XORed in place with a key chosen by its position mod 5. The result is interned,
     * so equal table entries are the same String object.
     */
    private static String decryptString(char[] cc) {
        for (int ix=0,ll=cc.length; ix<ll; ix++) {
            switch (ix%5) {
                case 0: cc[ix]^=77; break;
                case 1: cc[ix]^=86; break;
                case 2: cc[ix]^=93; break;
                case 3: cc[ix]^=60; break;
                default:cc[ix]^=34;
            }
        }
        return new String(cc).intern();
    }
}
