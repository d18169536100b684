package org.galteza.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A fast, hash-based map in which the equality of keys is
 * done on identity, that is, using the == operator instead
 * of the equals() method. Keys and values are stored in alternating
 * slots of a single array.
 */
public class IdentityMap {

    private Object[] slots;
    private int size;
    private float loadFactor;
    private int modCount;
    private boolean closed;

    private static String[] strings={decryptString(toXorChars("")), decryptString(toXorChars(""))};
    
    /**
     * Create a new, default sized IdentityMap
     */
    public IdentityMap() {
        this(109,0.75f);
    }
    /**
     * Create a new IdentityMap with the specified initial capacity
     * and load factor.
     * @param initialcapacity the initial capacity of the map. The overall
     *    capacity of the map will be twice this value 
     * @param loadfactor the proportion of slots
     *    that must be full before the map is automatically resized larger.
     */
    public IdentityMap(int initialcapacity, float loadfactor) {
        slots=new Object[initialcapacity*2];
        size=0;
        this.loadFactor=loadfactor;
    }

    /**
     * Adds or replaces a mapping between the specified key and value in this map. Note
     * that the equivalence of the key to existing keys in the map is
     * decided based on reference identity not using the {@link Object#equals} method.
     *
     * @return <tt>the previous value</tt>, or <tt>null</tt> if this is a new value
     * @throws IllegalStateException if the map has been closed, see {@link #close()}
     * @throws NullPointerException if the key is null
     */
    public Object put(Object key,Object value) {
        if(closed) {
            throw new IllegalStateException(strings[0]);
        }
        modCount++;
        if(key==null) {
            throw new NullPointerException(strings[1]);
        }
        if(size*2>slots.length*loadFactor) {
            resize();
        }
        int h=System.identityHashCode(key);
        if(h<0) {
            h=-h;
        }
        h=h%slots.length&~1;
        while(true) {
            if(slots[h]==null || slots[h]==key) {
                break;
            }
            h=(h+2)%slots.length;
        }
        if(slots[h]==null) {
            slots[h]=key;
            slots[h+1]=value;
            size++;
            return null;
        } else {
            Object o=slots[h+1];
            slots[h+1]=value;
            return o;
        }
    }
    
    /**
     * Returns the value of the specified key, or <tt>null</tt> if the
     * key does not exist. The identity of the key 
     * in the map is decided based on reference identity, not using 
     * the {@link Object#equals} method.
     */
    public Object get(Object key) {
        if(key==null) {
            return null;
        }
        int h=System.identityHashCode(key);
        if(h<0) {
            h=-h;
        }
        h=h%slots.length&~1;
        while(true) {
            if(slots[h]==null || slots[h]==key) {
                break;
            }
            h=(h+2)%slots.length;
        }
        if(slots[h]==key) {
            return slots[h+1];
        } else {
            return null;
        }
    }

    /**
     * Returns true if the specified key exists in this Map, false otherwise.
     * The identity of the key 
     * in the map is decided based on reference identity, not using 
     * the {@link Object#equals} method.
     * @throws NullPointerException if the key is null
     */
    public boolean containsKey(Object key) {
        if(key==null) {
            throw new NullPointerException(strings[1]);
        }
        int h=System.identityHashCode(key);
        if(h<0) {
            h=-h;
        }
        h=h%slots.length&~1;
        while(true) {
            if(slots[h]==null || slots[h]==key) {
                break;
            }
            h=(h+2)%slots.length;
        }
        return slots[h]==key;
    }
    
    /**
     * Removes all elements in this map.
     * @throws IllegalStateException if the map has been closed, see {@link #close()}
     */
    public void clear() {
        if(closed) {
            throw new IllegalStateException(strings[0]);
        }
        modCount=0;
        for(int i=0;i<slots.length;i++) {
            slots[i]=null;
        }
        size=0;
    }

    /**
     * Returns the number of entries in this map.
     */
    public int size() {
        return size;
    }
    
    private void resize() {
        Object[] old=slots;
        slots=new Object[old.length*2];
        size=0;
        for(int i=0;i<old.length;i+=2) {
            if(old[i]!=null) {
                put(old[i],old[i+1]);
            }
        }
    }

    
    /**
     * Returns an iterator over the keys in this map.
     */
    public Iterator keyIterator() {
        return new IdentityMapIterator() {
            Object elementAt(int pos) {
                return slots[pos];
            }
        };
    }

    /**
     * Returns an iterator over the values in this map.
     */
    public Iterator valueIterator() {
        return new IdentityMapIterator() {
            Object elementAt(int pos) {
                return slots[pos+1];
            }
        };
    }

    
    /**
     * Close this map - it will no longer be possible to add or clear
     * elements.
     */
    public void close() {
        closed=true;
    }

    private static char[] toXorChars(String s) {
        char[] chars=s.toCharArray();
        if(chars.length==1) {
            chars[0]^=0x33;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for(int i=0;i<chars.length;i++) {
            int key;
            switch(i%5) {
                case 0: key=94; break;
                case 1: key=31; break;
                case 2: key=28; break;
                case 3: key=78; break;
                default: key=51; break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        return new String(chars).intern();
    }
    

    private abstract class IdentityMapIterator implements Iterator {
        private int pos,modifiedcount;

        IdentityMapIterator() {
            modifiedcount=modCount;
            pos=0;
            while(pos<slots.length && slots[pos]==null) {
                pos+=2;
            }
        }

        public boolean hasNext() {
            return pos<slots.length;
        }

        public Object next() {
            if(pos==slots.length) {
                throw new NoSuchElementException();
            }
            if(modCount!=modifiedcount) {
                throw new ConcurrentModificationException();
            }
            Object obj=elementAt(pos);
            pos+=2;
            while(pos<slots.length && slots[pos]==null) {
                pos+=2;
            }
            return obj;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    
        abstract Object elementAt(int pos);
    }
}
