package org.galteza.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A fast, hash-based set in which the equality of key elements is
 * done on identity, that is, using the ==  operator instead
 * of the equals() method. See its counterpart class, 
 * {@link IdentityMap}.
 *
 */
public class IdentitySet {

    private Object[] slots;
    private int size;
    private float loadFactor;

    private static String[] strings={decryptString(toXorChars("")), decryptString(toXorChars("")),
        decryptString(toXorChars(""))};
    
    /**
     * Create a new, default sized IdentitySet
     */
    public IdentitySet() {
        this(109,0.75f);
    }
    /**
     * Create a new IdentitySet with the specified initial capacity
     * and load factor.
     * @param initialcapacity the initial size of the set
     * @param loadfactor the proportion of slots
     *    that must be full before the set is automatically resized larger.
     */
    public IdentitySet(int initialcapacity, float loadfactor) {
        slots=new Object[initialcapacity];
        size=0;
        this.loadFactor=loadfactor;
    }

    /**
     * Add an element to the set. Note that the uniqueness is decided
     * based on reference identity, not equals().
     *
     * @return <tt>true</tt> if the key is not already in the set.
     * @throws NullPointerException if the key is null
     */
    public boolean add(Object key) {
        if(key==null) {
            throw new NullPointerException(strings[2]);
        }
        if(size>slots.length*loadFactor) {
            resize();
        }
        int h=System.identityHashCode(key);
        if(h<0) {
            h=-h;
        }
        h=h%slots.length;
        while(true) {
            if(slots[h]==null || slots[h]==key) {
                break;
            }
            h=(h+1)%slots.length;
        }
        if(slots[h]==null) {
            slots[h]=key;
            size++;
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Tests if the specified object is a key in this set
     * @throws NullPointerException if the object is null
     */
    public boolean contains(Object key) {
        if(key==null) {
            throw new NullPointerException(strings[2]);
        }
        int h=System.identityHashCode(key);
        if(h<0) {
            h=-h;
        }
        h=h%slots.length;
        while(true) {
            if(slots[h]==null || slots[h]==key) {
                break;
            }
            h=(h+1)%slots.length;
        }
        return slots[h]==key;
    }

    // Note: no remove for this kind of set

    /**
     * Removes all elements in this set.
     */
    public void clear() {
        for(int i=0;i<slots.length;i++) {
            slots[i]=null;
        }
        size=0;
    }

    /**
     * Returns the number of entries in this set.
     */
    public int size() {
        return size;
    }
    
    private void resize() {
        Object[] old=slots;
        slots=new Object[(old.length*2)-1];
        size=0;
        for(int i=0;i<old.length;i++) {
            if(old[i]!=null) {
                add(old[i]);
            }
        }
    }

    

    /** An iterator through this set */
    public Iterator iterator() {
        return new IdentitySetIterator();
    }

    private class IdentitySetIterator implements Iterator {
        private int pos,modifiedcount;

        IdentitySetIterator() {
            modifiedcount=size;
            pos=0;
            while(pos<slots.length && slots[pos]==null) {
                pos++;
            }
        }

        public boolean hasNext() {
            return pos<slots.length;
        }

        public Object next() {
            if(pos==slots.length) {
                throw new NoSuchElementException();
            }
            if(size!=modifiedcount) {
                throw new ConcurrentModificationException();
            }
            Object obj=slots[pos];
            pos++;
            while(pos<slots.length && slots[pos]==null) {
                pos++;
            }
            return obj;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
    
    public String toString() {
        String out="";
        for(int i=0;i<slots.length;i++) {
            if(slots[i]!=null) {
                out=out+strings[1]+slots[i].toString();
            }
        }
        out=(out=="") ? strings[0] : (""+out.substring(2)+"");
        return out;
    }

    private static char[] toXorChars(String s) {
        char[] chars=s.toCharArray();
        if(chars.length==1) {
            chars[0]^=0x34;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for(int i=0;i<chars.length;i++) {
            int key;
            switch(i%5) {
                case 0: key=93; break;
                case 1: key=5; break;
                case 2: key=17; break;
                case 3: key=112; break;
                default: key=52; break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        return new String(chars).intern();
    }
}
