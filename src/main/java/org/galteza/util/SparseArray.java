package org.galteza.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The SparseArray class maps 64-bit keys to values.
 * <p>
 * Keys are stored in a tree of nodes holding 16 slots each, one level per
 * 4 bits of the key. The root node is chosen by the number of leading zero
 * nibbles in the key, so small keys need fewer levels.
 */

public final class SparseArray implements LongMap {
    private int count;
    private Node[] roots = new Node[16];

    /**
     * Create a new empty SparseArray. <code>size</code> is ignored.
     */
    public SparseArray(int size) {
        this();
    }

    /**
     * Create a new empty SparseArray.
     */
    public SparseArray() {
        clear();
    }

    /**
     * Get a value from the SparseArray using a 64-bit key.
     */
    public Object get(long n) {
        int pos = 0;    // number of leading zero nibbles, selects the root
        while (n!=0 && (n&0xf000000000000000L)==0) {
            n <<= 4;
            pos++;
        }
        Node node = roots[pos];
        do {
            int i = (int)((n>>60) & 0xf);
            n <<= 4;
            Object obj = node.objs[i];
            if (++pos == 16 || obj==null)
                return obj;
            node = (Node)obj;
        } while (true);
    }

    /**
     * Return <b>true</b> if the SparseArray contains a given key.
     */
    public boolean containsKey(long n) {
        return get(n)!=null;
    }

    /**
     * Store a value in the SparseArray using a 64-bit key.
     */
    public void set(long n, Object obj) {
        put(n, obj);
    }

    /**
     * Store a value in the SparseArray using a 64-bit key.
     */
    public Object put(long n, Object value) {
        int pos = 0;    // number of leading zero nibbles, selects the root
        while (n!=0 && (n&0xf000000000000000L)==0) {
            n <<= 4;
            pos++;
        }
        Node node = roots[pos];
        do {
            int i = (int)((n>>60) & 0xf);
            n <<= 4;
            if (++pos == 16) {
                if (value != null && node.objs[i] == null)
                    count++;
                else if (value == null && node.objs[i] != null)
                    count--;
                Object previous = node.objs[i];
                node.objs[i] = value;
                return previous;
            }
            Node newnode = (Node)node.objs[i];
            if (newnode == null) {
                newnode = new Node();
                node.objs[i] = newnode;
            }
            node = newnode;
        } while (true);
    }

    /**
     * Remove a key from the SparseArray.
     */
    public Object remove(long n) {
        return put(n, null);
    }

    /**
     * Does nothing.
     */
    public void close() {
    }

    /**
     * The number of set nodes in the SparseArray 
     */
    public int size() {
        return count;
    }

    /**
     * <b>true</b> if the SparseArray is empty.
     */
    public boolean isEmpty() {
        return count==0;
    }

    /**
     * Empty the SparseArray.
     */
    public void clear() {
        for (int i=0;i<roots.length;i++) {
            roots[i] = new Node();
        }
        count = 0;
    }

    /**
     * Get a list of all the set 64-bit integer keys in the SparseArray.
     * This list represents a snapshot of the state of the SparseArray
     * at the time of being called. 
     */
    public long[] keyArray() {
        long l[] = new long[size()];
        int c = 0;
        for (int i=0;i<roots.length;i++) {
            Node node = roots[i];
            if (node != null)
                c = node.collectKeys(l, 0L, c);
        }
        return l;
    }

    /* Documented in LongMap Interface */
    public Set keySet() {
        long[] keys = keyArray();
        Set set = new HashSet();
        for (int i=0;i<keys.length;i++)
            set.add(new Long(keys[i]));
        return set;
    }

    public String toString() {
        long[] keys = keyArray();
        Arrays.sort(keys);
        String s = "";
        for (int i=0;i<keys.length;i++) {
            s += keys[i] + "=" + get(keys[i]) + " ";
        }
        return keys.length == 0 ? emptyText : "{"+s.substring(0, s.length()-1) + "}";
    }

    public Object clone() {
        SparseArray array = new SparseArray();
        for (int i=0;i<roots.length;i++) {
            array.roots[i] = (Node)roots[i].clone();
        }
        array.count = count;
        return array;
    }

    private final class Node {
        public final Object[] objs = new Object[16];

        public Object clone() {
            Node node = new Node();
            for (int i=0;i<objs.length;i++) {
                Object obj = objs[i];
                if (obj != null) { 
                    if (obj instanceof Node) {
                        node.objs[i] = ((Node)obj).clone();
                    } else {
                        node.objs[i] = obj;
                    }
                }
            }
            return node;
        }

        int collectKeys(long[] l, long n, int c) {
            for (int i=0;i<objs.length;i++) {
                Object obj = objs[i];
                if (obj != null) {
                    if (obj instanceof Node) {
                        c = ((Node)obj).collectKeys(l, (n+i)<<4, c);
                    } else {
                        l[c++] = n+i;
                    }
                }
            }
            return c;
        }
    }

    private static String emptyText = xorChars(toXorChars(""));
    
    private static char[] toXorChars(String text) {
        char[] ch = text.toCharArray();
        if (ch.length == 1)
            ch[0] ^= 0x7a;
        return ch;
    }
    
    private static String xorChars(char[] chars) {
        for (int i=0,j=chars.length;i<j;i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
