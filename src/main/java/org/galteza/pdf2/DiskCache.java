/*
 * Supplies cache entries that hold written bytes in memory and move them to a temporary file once
 * their length passes maxMemorySize. newEntry returns a SpillableEntry, which is itself the stream
 * callers write to. It starts on a GrowableByteStream and, in spillToDisk, copies that buffer into
 * a buffered file stream named pathPrefix plus a counter. Data is read back through getInputStream
 * or writeTo, either from the buffer directly or from the reopened file. Once close has run,
 * getOutputStream throws.
 */
package org.galteza.pdf2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cache which stores data in memory, moving entries larger than the
 * maximum specified size into temporary files on disk.
 */
public class DiskCache implements Cache
{
    /**
     * A single counter for all DiskCache instances. It is incremented under the class lock, so two
     * caches with the same prefix get distinct file names.
     */
    private static int nextFileId;
    private String pathPrefix;
    private int maxMemorySize;

    /**
     * Create a DiskCache - only streams no larger than <tt>maxMemorySize</tt>
     * will be stored in memory. Streams larger than this may be stored on
     * disk. Streams are stored in temporary files created in the filesystem with
     * names starting with <tt>pathPrefix</tt> - typically
     * this could be <tt>new File(System.getProperty("java.io.tmpdir")).getAbsolutePath()+File.separator</tt>.
     * If <tt>pathPrefix</tt> is null or <tt>maxMemorySize</tt> is 0, everything is kept in memory.
     */
    public DiskCache(String pathPrefix, int maxMemorySize) 
    {
        this.pathPrefix = pathPrefix;
        // A zero size or null prefix gives a limit of Integer.MAX_VALUE, so new DiskCache(null,
        // 1000) keeps everything in memory.
        this.maxMemorySize = (maxMemorySize==0 || pathPrefix==null) ? Integer.MAX_VALUE : maxMemorySize;
    }
        
    public Cache.Entry newEntry(int expectedSize) 
    {
        // expectedSize only decides whether the entry starts on disk and how large the first
        // memory buffer is.
        return new SpillableEntry(this, expectedSize);
    }
    
    private File newTempFile()
    {
        synchronized (DiskCache.class) {
            return (pathPrefix == null) ? null : new File(pathPrefix + nextFileId++);
        }
    }

    /**
     * buffer is package-visible so SpillableEntry can read it without copying; count tracks how
     * many bytes are valid.
     */
    private static final class GrowableByteStream extends OutputStream
    {
        private int count;
	byte[] buffer;
        private final DiskCache cache;
        
        GrowableByteStream(DiskCache cache, int initialSize)
        {
            super();
            this.cache = cache;
            // An expected size of zero becomes a 16-byte buffer.
            buffer = new byte[initialSize==0 ? 16 : initialSize];
        }
        
        public void write(int b)
        {
            if (count==buffer.length)
                grow(count + 8);
            buffer[count++] = (byte)b;
        }
        
        public void write(byte[] buf, int offset, int length)
        {
            if (length==0)
                return;
            // A zero-length write returns before this check, so it never fails, even with a bad
            // offset.
            if ((offset < 0) || length < 0 || (offset+length) > buf.length) 
                throw new IndexOutOfBoundsException(offset + "" + length + messageText + buf.length);
            
            if ((count + length) > buffer.length)
                grow(count + length);
            
            System.arraycopy(buf, offset, buffer, count, length);
            count += length;
        }
        public void write(byte[] buf)
        {
            write(buf, 0, buf.length);
        }
        private final void grow(int min)
        {
            if (min > buffer.length) 
            {
                // Growth is at least half the current size. A 100-byte buffer asked for 108
                // becomes 150; a 16-byte buffer asked for 24 becomes 24.
                if (min < buffer.length + (buffer.length >> 1))
                    min = buffer.length + (buffer.length >> 1);
                byte[] nb = new byte[min];
                System.arraycopy(buffer, 0, nb, 0, count);
                buffer = nb;
            }
        }
        private static char[] toCharBuffer(String s)
        {
            char[] data = s.toCharArray();
            if (data.length == 1)
                data[0] ^= '`';
            return data;
        }
        private static String decode(char[] data)
        {
            for (int i=0, n=data.length; i<n; i++)
                data[i] ^= ((i%5)==0) ? 'J' : (((i%5)==1) ? 0x1a : (((i%5)==2) ? 0x19 : (((i%5)==3) ? 'd' : 0x60))); 
            return new String(data).intern();
        }
        /**
         * Built through the same XOR scheme as the message table in SpillableEntry, with its own
         * key values.
         */
        private static String messageText = decode(toCharBuffer(""));
    }

    /**
     * length counts every byte written through this entry. file stays null until the entry spills.
     */
    private static class SpillableEntry extends OutputStream implements Cache.Entry
    {
        private OutputStream out;
        private File file;
        private int length;
        private boolean closed;
        private final DiskCache cache;
        
        public SpillableEntry(DiskCache cache, int size) 
        {
            this.cache = cache;
            // An entry expected to exceed the limit goes to disk before any write; a file error
            // here becomes an Error.
            if (cache.pathPrefix != null && size > cache.maxMemorySize) 
            {
                try
                {
                    spillToDisk();
                }
                catch(IOException e)
                {
                    throw new Error(messages[2] + file + messages[0] + e);
                }
            }   
            else
                out = new GrowableByteStream(cache, size);
        }
        
        public OutputStream getOutputStream() 
        {
            if (closed)
                throw new IllegalStateException(messages[7] + file + "");
            // Returns the entry itself, so every write passes through the length counting and
            // spill checks.
            return this;
        }
        
        public InputStream getInputStream() 
        {
            // An open file stream is flushed first so the file holds every byte. The memory case
            // wraps the live buffer without copying, limited to length.
            if (file != null) 
            {
                try 
                {
                    if (!closed)
                        out.flush();
                    return new BufferedInputStream(new FileInputStream(file));
                }
                catch(IOException e) 
                {
                    throw new Error(messages[1] + file + messages[0] + e);
                }
            } 
            else
                return new ByteArrayInputStream(((GrowableByteStream)out).buffer, 0, length);
        }

        public int size() 
        {
            return length;
        }

        /**
         * Memory data is copied straight from the buffer; file data is streamed in 8192-byte
         * chunks, and the reader is closed afterwards.
         */
        public void writeTo(OutputStream o) throws IOException {
            if (out instanceof GrowableByteStream) {
                o.write(((GrowableByteStream)out).buffer, 0, length);
            } else {
                InputStream i = getInputStream();
                byte[] b = new byte[8192];
                int l;
                while ((l = i.read(b)) >= 0)
                    o.write(b,0,l);
                i.close();
            }
        }

	public Cache.Entry cloneEntry()
	{
            // A closed entry is returned as itself instead of being copied.
            if (closed)
                return this;
	    // The copy is sized by length, so it spills at construction when length exceeds the limit.
	    // The copy is returned still open.
	    SpillableEntry e = new SpillableEntry(cache, length);
	    try {
	      	writeTo(e.getOutputStream());
	    } catch(IOException ioe) {
		throw new Error(messages[6] + e.file + messages[0] + ioe);
	    }
	    return e;
	}
        
        public void close()
        {
            // Repeated calls do nothing; the first one closes the underlying stream, which for a
            // file stream also flushes it.
            if (!closed) {
		try {
		    out.close();
		} catch(IOException e) {
		    throw new Error(messages[5] + file + messages[0] + e);
		}
                closed = true;
            }
        }
                
        public String toString() 
        {
            return messages[4] + size() + messages[3] + file + "";
        }
        
        public void finalize() 
        {
            // Removes the temporary file when the entry is collected; spillToDisk also marks it
            // for deletion at exit.
            if (file != null)
                file.delete();
        }
        
        public void write(int b) throws IOException 
        {
            out.write(b);
            length++;
            // Counts before checking. With a limit of 4, the fifth byte lands in memory, then all
            // 5 bytes are copied to the file.
            if (file == null && length > cache.maxMemorySize) 
                spillToDisk();
        }
        public void write(byte[] buf, int offset, int length) throws IOException 
        {
            // Checks before writing. With length 3, a limit of 4 and 2 new bytes, 3 bytes are
            // copied to the file and the 2 new bytes go there too.
            if (file == null && (this.length+length) > cache.maxMemorySize)    
                spillToDisk();
            out.write(buf, offset, length);
            this.length += length;
        }
        public void write(byte[] buf) throws IOException 
        {
            write(buf, 0, buf.length);
        }
        private void spillToDisk() throws IOException 
        {
            file = cache.newTempFile();
            file.deleteOnExit();
            // out is null only when the constructor spills, in which case there is nothing to
            // copy.
            byte[] buffer = (out==null) ? null : ((GrowableByteStream)out).buffer;
            out = new BufferedOutputStream(new FileOutputStream(file));
            if (buffer != null)
                out.write(buffer, 0, length);
        }
        
        private static char[] toCharBuffer(String s)
        {
            char[] data = s.toCharArray();
            if (data.length == 1)
                data[0] ^= 0x1e;
            return data;
        }
        private static String decode(char[] data)
        {
            for (int i=0, n=data.length; i<n; i++)
                data[i] ^= ((i%5)==0) ? 'E' : (((i%5)==1) ? 'C' : (((i%5)==2) ? 0x1f : (((i%5)==3) ? 'O' : 0x1e))); 
            return new String(data).intern();
        }
        /**
         * Messages are built once per class through toCharBuffer then decode, and are looked up
         * only by index.
         */
        private static String[] messages = {
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
        };
    }
}
