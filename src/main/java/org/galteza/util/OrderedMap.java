package org.galteza.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * <p>
 * A Map which maintains its entries in the order they were added. Similar in most ways to <code>java.util.LinkedHashMap</code></p>
 */
public class OrderedMap extends AbstractMap implements Cloneable {
    private Entry header = new Entry();
    private Entry[] table;
    int size;
    private int threshold;
    private int modCount;
    private final static Object NULL_KEY = new Object();
    private Set entries;

    /**
     * Construct a new OrderedMap with the default capacity (16) and fill
     * factor (75%)
     */
    public OrderedMap() {
        this(16);
    }

    /**
     * Construct a new OrderedMap containing the entries of the specified Map
     */
    public OrderedMap(Map map) {
        this((int)((float)map.size() / 0.75F) + 1);
        putAll(map);
    }

    /**
     * Construct a new OrderedMap with room for the specified number of entries, before the
     * table is resized
     */
    public OrderedMap(int capacity) {
        header.after = header.before = header;
        table = new Entry[capacity];
        threshold = (int)((float)capacity * 0.75F);
    }

    private final static int hash(Object k) {
        int h = k.hashCode();
        h += ~(h << 9);
        h ^= (h >>> 14);
        h += (h << 4);
        h ^= (h >>> 10);
        return h;
    }

    /**
     * Return the value associated with the specified key, or <code>null</code> if the
     * key does not exist. Null keys are stored as a special internal value, so
     * <code>om.put(null,"foo")</code> does work. Other implementations of the Map
     * interface may not support null keys.
     */
    public Object get(Object key) {
        if (key == null)
            key = NULL_KEY;
        int hash = hash(key);
        int index = hash & (table.length-1);
        for (Entry e = table[index]; e != null; e = e.next) {
            if (e.hash==hash && (key==e.key || key.equals(e.key)))
                return e.value;
        }
        return null;
    }

    /**
     * Return <code>true</code> if the OrderedMap contains the specified
     * key, and <code>false</code> otherwise
     */
    public boolean containsKey(Object key) {
        if (key == null)
            key = NULL_KEY;
        int hash = hash(key);
        int index = hash & (table.length-1);
        for (Entry e = table[index]; e != null; e = e.next) {
            if (e.hash==hash && (key==e.key || key.equals(e.key)))
                return true;
        }
        return false;
    }

    final Entry findEntry(Object key) {
        if (key == null)
            key = NULL_KEY;
        int hash = hash(key);
        int index = hash & (table.length-1);
        Entry e = table[index];
        while (e != null) {
            if (e.hash==hash && (key==e.key || key.equals(e.key)))
                break;
            e = e.next;
        }
        return e;
    }

    /**
     * Associate <code>value</code> with the specified key. If the key already
     * existed in the map its old value is replaced - the new value is not added
     * and keeps the existing position in the key order. Null keys are converted 
     * to a special marker and re-converted when returned by <code>Map.Entry.getKey()</code>,
     * so <code>om.put(null,"foo")</code> does work. Other implementations of the 
     * Map interface may not support null keys. Null values are supported. 
     */
    public Object put(Object key, Object value) {
        if (key == null)
            key = NULL_KEY;
        int hash = hash(key);
        int index = hash & (table.length-1);
        Entry e = table[index];
        while (e != null) {
            if (e.hash==hash && (key==e.key || key.equals(e.key))) {
                Object old = e.value;
                e.value = value;
                return old;
            }
            e = e.next;
        }
        modCount++;
        table[index] = new Entry(key, value, hash, table[index]);
        if (size++ >= threshold)
            resize(2 * table.length);
        return null;
    }

    /*** Replace an existing key and value with a new key and value, 
     * substituting the new entry into the existing position in the
     * table order.
     *
     * <p>If the old entry does not exist, nothing is changed and
     * <code>null</code> is returned. If the new key already exists
     * elsewhere in the table, that entry is moved into the position of
     * the old entry and keeps its value.
     */
    public Object replace_2(Object oldkey, Object newkey, Object value) {
        if (oldkey==newkey || (oldkey!=null && oldkey.equals(newkey)))
            return put(newkey, value);
        Entry old = removeEntry(oldkey);
        if (old != null) {
            if (newkey == null)
                newkey = NULL_KEY;
            int hash = hash(newkey);
            int index = hash & (table.length-1);
            Entry e = table[index];
            while (e != null) {
                if (e.hash==hash && (newkey==e.key || newkey.equals(e.key)))
                    break;
                e = e.next;
            }
            if (e == null) {
                modCount++;
                size++;
                e = table[index] = new Entry(newkey, value, hash, table[index]);
            }
            // Unlink the entry from its current place and link it where the old one was
            e.after.before = e.before;
            e.before.after = e.after;
            if (old.before == e)
                old.before = e.before;
            if (old.after == e)
                old.after = e.after;
            e.before = old.before;
            e.after = old.after;
            e.before.after = e;
            e.after.before = e;
            return old.value;
        } else {
            return null;
        }
    }

    /**
     * Return the number of entries in the OrderedMap
     */
    public int size() { return size; }
    /**
     * Return <code>true</code> if the OrderedMap is empty
     */
    public boolean isEmpty() { return size == 0; }

    /**
     * Remove all entries from this OrderedMap
     */
    public void clear() {
        modCount++;
        for (int i=0;i<table.length;i++)
            table[i] = null;
        size = 0;
        header.before = header.after = header;
    }

    /**
     * Return <code>true</code> if this OrderedMap contains one or more
     * entries with a value that equals <code>value</code>
     */
    public boolean containsValue(Object value) {
        Entry current = header.before;
        while (current != header) {
            if (value==current.value || (value!=null && value.equals(current.value)))
                return true;
            current = current.before;
        }
        return false;
    }

    /**
     * Remove the entry with the specified key
     */
    public Object remove(Object key) {
        Entry old = removeEntry(key);
        return old == null ? null : old.value;
    }

    final Entry removeEntry(Object key) {
        if (key == null)
            key = NULL_KEY;
        int hash = hash(key);
        int index = hash & (table.length-1);
        /*** Search the table entry looking for the key
         */
        Entry prev = null, e = table[index];
        while (e != null) {
            if (e.hash==hash && (key==e.key || key.equals(e.key))) {
                if (prev!=null)
                    prev.next = e.next;
                else
                    table[index] = e.next;
                e.after.before = e.before;
                e.before.after = e.after;
                modCount++;
                size--;
                return e;
            }
            prev = e;
            e = e.next;
        }
        return null;
    }

    /**
     * Put all the entries of the specified Map into this one
     */
    public void putAll(Map otherMap) { 
        int slen = otherMap.size();
        if (slen != 0) {
            if (slen >= threshold) {
                slen = 1+(int)((float)slen / 0.75F);
                if (slen > (1<<30))     // Don't want to integer overflow!
                    slen = (1<<30);
                int len = table.length;
                while (len < slen)
                    len <<= 1;
                resize(len);
            }
            Iterator i = otherMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry)i.next();
                put(e.getKey(),e.getValue());
            }
        }
    };

    /**
     * Rehash the table to the new length, which is used with the hash of
     * each entry to distribute the entries
     */
    private final void resize(int len) {
        if (size >= threshold && table.length <= len) {
            Entry[] newTable = new Entry[len];
            Entry e = header.before;
            while (e != header) {
                int idx = e.hash & (newTable.length-1);
                e.next = newTable[idx];
                newTable[idx] = e;
                e = e.before;
            }
            table = newTable;
            threshold = (int)((float)len * 0.75F);
        }
    }

    /**
     * Return a copy of this OrderedMap
     */
    public Object clone() {
        OrderedMap that = new OrderedMap(table.length);
        that.putAll(this);
        return that;
    }

    /**
     * Return a set of the entries in this map. The set is a view on the live map
     */
    public Set entrySet() {
        if (entries == null) {
            entries = new AbstractSet() {
                public Iterator iterator() {
                    return new EntryIterator();
                }
                public boolean contains(Object o) {
                    if (!(o instanceof Map.Entry))
                        return false;
                    Entry e = findEntry(((Map.Entry)o).getKey());
                    return e!=null && e.equals(o);
                }
                public int size() {
                    return size;
                }
                public boolean remove(Object o) {
                    if (!(o instanceof Map.Entry))
                        return false;
                    Entry e = removeEntry(((Map.Entry)o).getKey());
                    return e != null;
                }
                public void clear() {
                    OrderedMap.this.clear();
                }
            };
        }
        return entries;
    }

    public String toString() {
        String s = "";
        Entry current = header.before;
        while (current != header) {
            s += new String(current.toString()) + " ";
            current = current.before;
        }
        return new String() + s + sizeLabel + size;
    }

    class Entry implements Map.Entry {
        final Object key;
        Object value;
        final int hash;
        Entry before;
        Entry after;
        Entry next;

        Entry() {
            key = null;
            hash = 0;
        }

        Entry(Object key, Object value, int hash, Entry next) {
            this.key = key;
            this.value = value;
            this.hash = hash;
            this.next = next;
            this.before = header;
            this.after = header.after;
            before.after = this;
            after.before = this;
        }

        public Object getKey() { 
            return key == NULL_KEY ? null : key;
        }

        public Object getValue() {
            return value;
        }

        public Object setValue(Object value) {
            Object old = this.value;
            this.value = value;
            return old;
        }

        public int hashCode() { 
            return (key==NULL_KEY ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }

        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (o == null || !(o instanceof Map.Entry))
                return false;
            Map.Entry e = (Map.Entry)o;
            return (getKey()==null ? e.getKey()==null : getKey().equals(e.getKey())) && (value==null ? e.getValue()==null : value.equals(e.getValue()));
        }

        public String toString() { 
            return new String() + key+""+value+labels[1]+hash+labels[2]+before.key+labels[3]+after.key+labels[0]+(next==null ? null : next.key)+"";
        }
        private static String labels[] = { decodeLabel(toLabelChars("")), decodeLabel(toLabelChars("")),  decodeLabel(toLabelChars("")),  decodeLabel(toLabelChars(""))};

        private static char[] toLabelChars(String s) { char[] c = s.toCharArray(); if (c.length == 1) c[0] ^= 0x18; return c; }
        private static String decodeLabel(char[] c) {
            for (int i=0,len=c.length;i<len;i++) {
                int xor; switch (i % 5) { case 0:xor=89;break; case 1:xor=8;break; case 2:xor=28;break; case 3:xor=24;break; default:xor=24; }
                c[i] ^= xor;
            }
            return new String(c).intern();
        }
    }

    class EntryIterator implements Iterator {
        Entry lastReturned;
        Entry nextEntry;
        int expectedModCount;
        EntryIterator() {
            expectedModCount = modCount;
            lastReturned = header;
            nextEntry = lastReturned.before;
        }
        public boolean hasNext() {
            return nextEntry != header;
        }
        public Object next() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (nextEntry == null)
                throw new NoSuchElementException();
            lastReturned = nextEntry;
            nextEntry = lastReturned.before;
            return (lastReturned);
        }
        public void remove() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (lastReturned == null)
                throw new IllegalStateException();
            OrderedMap.this.removeEntry(lastReturned.getKey());
            expectedModCount = modCount;
            lastReturned = null;
        }
    }
    private static String sizeLabel = decodeXor(toXorChars(""));

    private static char[] toXorChars(String s) { char[] c = s.toCharArray(); if (c.length == 1) c[0] ^= 0x49; return c; }
    private static String decodeXor(char[] c) {
        for (int i=0,len=c.length;i<len;i++) {
            int xor; switch (i % 5) { case 0:xor=91;break; case 1:xor=14;break; case 2:xor=66;break; case 3:xor=31;break; default:xor=73; }
            c[i] ^= xor;
        }
        return new String(c).intern();
    }
}
