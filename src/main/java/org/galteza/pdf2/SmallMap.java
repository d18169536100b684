/*
 * Entries sit in slots[0..size) in insertion order; removal shifts later entries down, so there
 * are never gaps. get, put and remove are linear scans. Each call to entrySet makes a new view
 * that reads the map's shared slots, size and modCount fields, so every view and iterator sees the
 * map as it is at that moment.
 */
package org.galteza.pdf2;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A minimal array-backed Map implementation with no additional
 * features, comparing keys by identity. It's used instead of HashMap
 * for the small number of keys in a dictionary, at the expense of
 * scalability in higher numbers.
 */

final class SmallMap extends AbstractMap {

    /**
     * Equality and hash follow the Map.Entry contract and use equals rather than identity.
     * entrySet's contains and remove rely on this, and so does PDFDictionary.equals. The slots
     * hold these objects directly, so setValue writes straight into the map.
     */
    static final class MapEntry implements Map.Entry{
        final Object key;
        Object value;
        MapEntry(Object key, Object value) {
            this.key=key;
            this.value=value;
        }
        public Object getKey() {
            return key;
        }
        public Object getValue() {
            return value;
        }
        public Object setValue(Object v) {
            Object ret=value;
            value=v;
            return ret;
        }
        public int hashCode() {
           return (getKey()==null ? 0 : getKey().hashCode()) ^
                  (getValue()==null ? 0 : getValue().hashCode());
        }
        public String toString() {
            return "["+key+"="+value+"]";
        }
        public boolean equals(Object o) {
            if (o==this) 
                return true;
            if (o==null || !(o instanceof Map.Entry))
                return false;
            else {
                Map.Entry e = (Map.Entry)o;
                return (getKey()==null ? e.getKey()==null : getKey().equals(e.getKey())) &&
                        (getValue()==null ? e.getValue()==null : getValue().equals(e.getValue()));
            }
        }

    }

    MapEntry[] slots;
    /**
     * Stored as a short, which limits the count it can hold to 32767.
     */
    short size;
    /**
     * Bumped when put adds a new key and when a removal succeeds. Replacing a value leaves it
     * unchanged.
     */
    short modCount;

    public SmallMap() {
        // Default capacity is 8 slots.
        this(8);
    }

    public SmallMap(Map m) {
        // Capacity is exactly m.size(), so the first extra key triggers growth.
        this(m.size());
        putAll(m);
    }
    
    public SmallMap(int capacity) {
        // Capacity 0 is allowed: the first put grows the array to 0+0+1 = 1 slot.
        slots=new MapEntry[capacity];
    }
    
    public Object get(Object key) {
        // A missing key and a key stored with a null value both return null.
        for (int i=0;i<size;i++)
            if (slots[i].key == key)
                return slots[i].value;
        return null;
    }
    
    public Object put(Object key, Object value) {
        for (int i=0;i<size;i++) {
            // An existing key keeps its slot and position; only the value changes.
            if (slots[i].key == key) {
                Object ret = slots[i].value;
                slots[i].value = value;
                return ret;
            }
        }
        if (size == slots.length) {
            // New length is size*3+1; for example, 8 grows to 25 and 25 grows to 76.
            MapEntry[] arr = new MapEntry[size + (size<<1) + 1];
            System.arraycopy(slots, 0, arr, 0, size);
            slots = arr;
        }
        modCount++;
        slots[size++] = new MapEntry(key, value);
        return null;
    }

    public String toString() {
        if (size==0)
            return emptyDescription;
        String s = "";
        // Each entry prints as [key=value]. The leading comma is cut off, giving a result such as
        // {[a=1],[b=2]}.
        for (int i=0;i<size;i++)
            s += ","+slots[i];
        return "{"+s.substring(1)+"}";
    }

    public Object remove(Object key) {
        for (int i=0;i<size;i++) {
            if (slots[i].key == key) {
                Object ret = slots[i].value;
                // Example: with size 5, removing index 1 sets size to 4 and copies slots 2..4 into
                // 1..3, and slot 4 is then cleared.
                if (--size != i)
                    System.arraycopy(slots, i+1, slots, i, size-i);
                slots[size] = null; // in case the GC needs it
                modCount++;
                return ret;
            }
        }
        return null;
    }

    public Set entrySet() {
        return new AbstractSet() {
            public int size() {
                return size;
            }
            public Iterator iterator() {
                return new SlotIterator();
            }
            public boolean contains(Object e) {
                // Matches on equal key and equal value, not on key alone.
                if (!(e instanceof Map.Entry))
                    return false;
                for (int i=0;i<size;i++) {
                    if (slots[i].equals(e))
                        return true;
                }
                return false;
            }
            public boolean remove(Object e) {
                if (!(e instanceof Map.Entry))
                  return false;
                for (int i=0;i<size;i++) {
                    if (slots[i].equals(e)) {
                        size--;
                        if (i != size)
                            System.arraycopy(slots, i+1, slots, i, size-i);
                        slots[size] = null;
                        modCount++;
                        return true;
                    }
                }
                return false;
            }
            public void clear() {
                for (int i=0;i<size;i++)
                    slots[i]=null;
                size=0;
            }
        };
    }
    
    /**
     * Walks slots by index, and hasNext compares against the live size.
     */
    class SlotIterator implements Iterator {

        private short index;
        private short expectedModCount;

        SlotIterator() {
            expectedModCount = modCount;
            index = 0;
        }
        public boolean hasNext() {
            return index != size;
        }
        public Object next() {
            if (expectedModCount != modCount)
                throw new ConcurrentModificationException();
            return slots[index++];
        }
        public void remove() {
            // Removes the entry that the last next call returned by stepping index back and
            // shifting later entries down. modCount is not changed, so the iterator's own check
            // still passes.
            size--;
            index--;
            if (size != index)
                System.arraycopy(slots, index+1, slots, index, size-index);
            slots[size] = null;
        }
    }
    
    private static String emptyDescription = charsToString(stringToChars(""));
    
    private static char[] stringToChars(String s) {
        char[] cs = s.toCharArray();
        // Same scheme as in PDFDictionary, with a different XOR value, 22, for one-character
        // input.
        if (cs.length==1)
            cs[0] ^= 22;
        return cs;
    }

    private static String charsToString(char[] cs) {
        // Uses the five-value cycle 124, 70, 9, 42, 22 and interns the result.
        for (int i=0,l=cs.length;i<l;i++) {
            switch (i%5) {
                case 0: cs[i] ^= 124; break;
                case 1: cs[i] ^= 70; break;
                case 2: cs[i] ^= 9; break;
                case 3: cs[i] ^= 42; break;
                case 4: cs[i] ^= 22; break;
            }
        }
        return new String(cs).intern();
    }
    
}
