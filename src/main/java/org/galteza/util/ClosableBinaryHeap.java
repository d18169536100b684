/*
 * Keeps long keys mapped to objects in an AVL-balanced binary search tree of linked Node objects,
 * and can copy that tree into a compact array-based map that refuses changes. put walks down from
 * the root by key comparison, links a new leaf, then rebalance walks back up the parent chain and
 * rotates any node whose subtree heights differ by two. Each Node caches its height and marks the
 * cache stale whenever a child link changes. getClosedClone lays the tree out in heap order
 * (children of slot i at 2i and 2i+1) for ClosedLongMap, whose lookups follow the same comparisons
 * using array index arithmetic instead of references.
 */
package org.galteza.util;

import java.util.Arrays;

/**
 * A LongMap backed by a self-balancing (AVL) binary tree. Elements cannot
 * be removed. A compact, read-only copy of the map can be created with
 * {@link #getClosedClone}.
 */
public class ClosableBinaryHeap implements LongMap {
    
    
    /**
     * Create a new, empty BinaryHeap
     */
    public ClosableBinaryHeap() {}

    /**
     * Descends from the root, going left for smaller keys and right for larger ones, until it
     * finds either an empty child slot for the new leaf or a node with an equal key; returns the
     * replaced value, or null when a new node was added.
     */
    public Object put(long key, Object val) {
        if(root==null) {
            root=new Node(key,val);
            size++;
        } else {
            Node node=root;
            while(true) {
                if(key<node.key) {
                    Node next=node.left();
                    if(next==null) {
                        node.setLeft(new Node(key,val));
                        break;
                    } else {
                        node=next;
                    }
                } else if(key>node.key) {
                    Node next=node.right();
                    if(next==null) {
                        node.setRight(new Node(key,val));
                        break;
                    } else {
                        node=next;
                    }
                } else {
                    // An equal key only swaps the value and returns the old one, so size is
                    // unchanged and no rebalancing is needed.
                    Object o=node.val;
                    node.val=val;
                    return o;
                }
            }
            // At this point node is the parent of the new leaf, so rebalancing starts at the new
            // leaf's grandparent and climbs to the root.
            rebalance(node.parent());
            size++;
        }
        return null;
    }

    // Do rotations up our parent chain
    private void rebalance(Node node) {
        // Visits every ancestor up to the root, not just the first unbalanced one; if the relevant
        // child's balance is 0, neither rotation branch applies and p stays null.
        while(node!=null) {
            // The parent must be saved first because a rotation rewires node's own parent link
            // through setLeft/setRight.
            Node parent=node.parent();
            Node p=null;
            // balance() is right height minus left height, so -2 means the left subtree is two
            // levels taller; LL rotates the left child up, and LR first lifts the left child's
            // right child above both.
            if(node.balance()==-2) {
                if(node.left().balance()==-1) { // LL
                    Node left=node.left();
                    Node grandl=left.left();
                    Node grandr=left.right();
                    left.setRight(node);
                    node.setLeft(grandr);
                    p=left;
                } else if(node.left().balance()==1) { // LR
                    Node left=node.left();
                    Node right=node.left().right();
                    Node grandrl=right.left();
                    Node grandrr=right.right();
                    Node grandlr=left.right();
                    left.setRight(grandrl);
                    node.setLeft(grandrr);
                    right.setLeft(left);
                    right.setRight(node);
                    p=right;
                }
            } else if(node.balance()==2) {
                // Mirror of the left cases: a right child leaning right gets a single rotation,
                // and one leaning left gets a double rotation that puts its left child on top.
                if(node.right().balance()==1) { // RR
                    Node right=node.right();
                    Node grandl=right.left();
                    Node grandr=right.right();
                    right.setLeft(node);
                    node.setRight(grandl);
                    p=right;
                } else if(node.right().balance()==-1) { // RL
                    Node right=node.right();
                    Node left=node.right().left();
                    Node grandll=left.left();
                    Node grandlr=left.right();
                    Node grandrl=right.left();
                    Node grandrr=right.right();
                    right.setLeft(grandlr);
                    node.setRight(grandll);
                    left.setRight(right);
                    left.setLeft(node);
                    p=left;
                }
            }
            // p is the new top of the rotated subtree and must take node's old place, either as
            // the tree root or as the matching child of the saved parent.
            if(p!=null) {
                if(parent==null) {
                    p.setAsRoot();
                } else if(parent.left()==node) {
                    parent.setLeft(p);
                } else if(parent.right()==node) {
                    parent.setRight(p);
                }
            }
            node=parent;
        }
    }
    
    
    /**
     * Returns the value of the specified key, or <tt>null</tt> if the
     * key does not exist.
     */
    public Object get(long key) {
        if(root!=null) {
            Node node=root;
            while(true) {
                if(key<node.key) {
                    Node next=node.left();
                    if(next==null) {
                        return null;
                    }
                    node=next;
                } else if(key>node.key) {
                    Node next=node.right();
                    if(next==null) {
                        return null;
                    }
                    node=next;
                } else {
                    return node.val;
                }
            }
        } else {
            return null;
        }
    }
    
    /**
     * Returns true if the specified key exists in this Map, false otherwise.
     */
    public boolean containsKey(long key) {
        // Relies on get, so a key that is stored with a null value reports false.
        return get(key)!=null;
    }

    public int size() {
        return size;
    }
    public boolean isEmpty() {
        return size==0;
    }

    public Object remove(long key) {
        throw new UnsupportedOperationException(strings[3]);
    }
    public void clear() {
        root=null;
        size=0;
    }
    
    /**
     * Not supported by this class - use {@link #getClosedClone} instead.
     */
    public void close() {
        throw new UnsupportedOperationException(strings[4]);
    }
    
    /**
     * Create a closed clone of this map; that is, a new map with the
     * same elements as this one but which cannot be modified. This
     * {@code ClosableBinaryHeap} itself remains modifiable.
     */
    public LongMap getClosedClone() {
        // A tree of height h fills heap slots 1 to 2^h-1, so an array of 2^h fits it with slot 0
        // unused; for example, height 3 gives length 8 and slots 1 to 7. An empty tree still gets
        // length 2.
        int len=(root==null) ? 2 : (int)Math.pow(2,root.height());
        long[] keys=new long[len];
        Object[] values=new Object[len];
        // Every slot not filled by a node is marked empty
        Arrays.fill(keys,Long.MIN_VALUE);
        // The root goes in slot 1, so that 2*pos and 2*pos+1 address the left and right children.
        fillSlots(1,root,keys,values);
        return new ClosedLongMap(keys,values,size);
    }
    private void fillSlots(int pos, Node node, long[] keys, Object[] values) {
        if(node==null) {
            // A missing child of a deepest leaf would fall past the end of the array, so the
            // bounds check skips it.
            if(pos<keys.length) {
                keys[pos]=Long.MIN_VALUE;
            }
        } else {
            keys[pos]=node.key;
            values[pos]=node.val;
            fillSlots(pos*2,node.left(),keys,values);
            fillSlots(pos*2+1,node.right(),keys,values);
        }
    }


    /**
     * Dump the structure of this binary tree in a format suitable for
     * debugging to System.out.
     */
    public void dump() {
        System.out.println();
        if(root==null) {
            System.out.println(strings[1]);
        } else {
            dumpNode(root,0);
        }
        System.out.println();
    }
    
    private void dumpNode(Node n, int depth) {
        if(n==null) {
            return;
        }
        // Printing the right subtree first, then the node, then the left subtree shows the tree
        // turned sideways with larger keys on top, indented two columns per level.
        dumpNode(n.right(),depth+2);
        // strings[0] must hold at least depth characters, or substring throws.
        System.out.println(strings[0].substring(0,depth)+n);
        dumpNode(n.left(),depth+2);
    }
    
    /**
     * Not supported by this class.
     */
    public long[] keyArray() {
        throw new UnsupportedOperationException(strings[2]);
        
    }


    private int size;
    private Node root;

    private static String[] strings={
        decryptString(toXorChars("")),
        decryptString(toXorChars("")), decryptString(toXorChars("")),
        decryptString(toXorChars("")), decryptString(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] chars=s.toCharArray();
        // Only a one-character input gets this extra XOR with a fixed constant; longer inputs pass
        // through unchanged.
        if(chars.length==1) {
            chars[0]^=0x45;
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the
     * resulting String is interned.
     */
    private static String decryptString(char[] chars) {
        for(int i=0;i<chars.length;i++) {
            int key;
            switch(i%5) {
                case 0: key=19; break;
                case 1: key=22; break;
                case 2: key=75; break;
                case 3: key=47; break;
                default: key=69; break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        return new String(chars).intern();
    }

    /**
     * An inner (non-static) class, so setAsRoot can assign the enclosing map's root field.
     */
    private final class Node {
        public long   key;
        public Object val;
        private Node parent,left,right;
        private byte cachedHeight;

        private static String[] strings={
            decryptString(toXorChars("")), decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

        public Node(long l, Object o) {
            this.key=l;
            this.val=o;
            cachedHeight=1;
        }

        /**
         * A cachedHeight of 0 means the cache is stale; the height is then rebuilt recursively
         * from the children as the larger child height plus one, and a leaf has height 1.
         */
        public byte height() {
            if(cachedHeight==0) {
                byte h1=(left==null)  ? 0 : left.height();
                byte h2=(right==null) ? 0 : right.height();
                cachedHeight=(byte)(((h1<h2) ? h2 : h1)+1);
                // A changed height makes the parent's cached height stale too, so it is cleared
                // for the next call to recompute.
                if(parent!=null) {
                    parent.cachedHeight=0;
                }
            }
            return cachedHeight;
        }
        /**
         * Positive values mean the right side is taller, and an empty side counts as height 0.
         */
        public int balance() {
            byte h1=(left==null)  ? 0 : left.height();
            byte h2=(right==null) ? 0 : right.height();
            return h2-h1;
        }
        public Node left() {
            return left;
        }
        public Node right() {
            return right;
        }
        public Node parent() {
            return parent;
        }
        /**
         * Also sets the new child's parent link and invalidates this node's cached height; the old
         * child's parent link is left as it was.
         */
        public void setLeft(Node n) {
            this.left=n;
            if(n!=null) {
                n.parent=this;
            }
            cachedHeight=0;
        }
        public void setRight(Node n) {
            this.right=n;
            if(n!=null) {
                n.parent=this;
            }
            cachedHeight=0;
        }
        /**
         * Detaches from any parent and installs this node as the tree root of the enclosing map.
         */
        public void setAsRoot() {
            parent=null;
            root=this;
        }
        public String toString() {
            return strings[4]+key+strings[0]+val+strings[3]+height()+
                    ((balance()==-2) ? strings[1] : ((balance()==2) ? strings[2] : "")+
                    "");
        }

        private static char[] toXorChars(String s) {
            char[] chars=s.toCharArray();
            if(chars.length==1) {
                chars[0]^=0x6a;
            }
            return chars;
        }

        private static String decryptString(char[] chars) {
            for(int i=0;i<chars.length;i++) {
                int key;
                switch(i%5) {
                    case 0: key=59; break;
                    case 1: key=91; break;
                    case 2: key=32; break;
                    case 3: key=80; break;
                    default: key=106; break;
                }
                chars[i]=(char)(chars[i]^key);
            }
            return new String(chars).intern();
        }
    }
    
    /**
     * The ClosedLongMap is similar to a Binary Heap, in that the element i has two
     * children 2*i and 2*i+1, but it usually has empty space if 
     * it's not evenly 
     * balanced, that way each lookup takes time log(n) but no object 
     * references are needed internally to the map.
     */
    private static class ClosedLongMap implements Cloneable,LongMap {
        /**
         * Heap-ordered keys with slot 0 unused; Long.MIN_VALUE marks a slot that holds no node.
         */
        private long[] keys;
        private Object[] values;
        private int size;

        private static String[] strings={
            decryptString(toXorChars("")),
            decryptString(toXorChars("")), decryptString(toXorChars(""))};

        ClosedLongMap(long[] keys, Object[] values, int size) {
            this.keys=keys;
            this.values=values;
            this.size=size;
        }
        
        public Object put(long key, Object o) {
            throw new UnsupportedOperationException(strings[2]);
        }
        public Object remove(long key) {
            throw new UnsupportedOperationException(strings[0]);
        }
        public void close() {
            // no-op
        }
        public void clear() {
            throw new UnsupportedOperationException(strings[1]);
        }

        /**
         * Follows the same path a tree search would: for example, with keys [MIN,5,3,8], looking
         * up 8 goes from slot 1 (5<8) to slot 3 and matches. The search ends with null once pos
         * runs past the array.
         */
        public Object get(long key) {
            int pos=1;
            while(pos<keys.length) {
                if(keys[pos]==key) {
                    return values[pos];
                } else {
                    if(keys[pos]<key) {
                        pos=(pos*2)+1;
                    } else {
                        pos*=2;
                    }
                }
            }
            return null;
        }
        
        public long[] keyArray() {
            long[] keyarray=new long[size];
            fillKeys(keyarray,1,0);
            return keyarray;
        }
        
        /**
         * An in-order walk (left slot, this slot, right slot), so keys come out in ascending
         * order; it stops at empty slots, at the array end, or once size keys are written, and it
         * returns the next free index.
         */
        private int fillKeys(long[] keyarray, int pos, int i) {
            if(pos<keys.length && i<keyarray.length && keys[pos]!=Long.MIN_VALUE) {
                i=fillKeys(keyarray,pos*2,i);
                keyarray[i++]=keys[pos];
                i=fillKeys(keyarray,pos*2+1,i);
            }
            return i;
        }

        public int size() {
            return size;
        }
        public boolean isEmpty() {
            return size==0;
        }
        public boolean containsKey(long key) {
            int pos=1;
            while(pos<keys.length) {
                if(keys[pos]==key) {
                    return true;
                } else {
                    if(keys[pos]<key) {
                        pos=(pos*2)+1;
                    } else {
                        pos*=2;
                    }
                }
            }
            return false;
        }

        /**
         * Object.clone is shallow, so the copy shares the same keys and values arrays.
         */
        public Object clone() {
            try {
                return super.clone();
            } catch(CloneNotSupportedException e) {
                return null;
            }
        }

        private static char[] toXorChars(String s) {
            char[] chars=s.toCharArray();
            if(chars.length==1) {
                chars[0]^=0x4b;
            }
            return chars;
        }

        private static String decryptString(char[] chars) {
            for(int i=0;i<chars.length;i++) {
                int key;
                switch(i%5) {
                    case 0: key=17; break;
                    case 1: key=70; break;
                    case 2: key=8; break;
                    case 3: key=55; break;
                    default: key=75; break;
                }
                chars[i]=(char)(chars[i]^key);
            }
            return new String(chars).intern();
        }
    }
}
