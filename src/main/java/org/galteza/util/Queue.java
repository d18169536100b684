package org.galteza.util;

import java.lang.reflect.Array;

/** A FIFO queue, which pushes objects on the end and pops them from the start,
 * but also supports reading from any position and undoing a push or a pop
 */
public class Queue implements Cloneable {
    private Object[] elements;
    private int head;
    private int size;
    private int capacity = 16;
    private int mask = 15;

    public Queue() {
        elements = new Object[capacity];
    }

    /**
     * Push an object on the end of the queue
     */
    public void push(Object o) {
        if (size == capacity) {
            Object[] newelements = new Object[capacity << 1];
            // head may have grown past the array length, so wrap it first
            int start = head & mask;
            int len = capacity - start;
            System.arraycopy(elements, start, newelements, 0, len);
            if (start != 0)
                System.arraycopy(elements, 0, newelements, len, size - len);
            head = 0;
            capacity <<= 1;
            mask = capacity - 1;
            this.elements = newelements;
        }
        elements[(head + size++) & mask] = o;
    }
    
    public void pushAll(Queue queue) {
        for (int i=0,n=queue.size();i<n;i++)
            push(queue.pop());
    }
    
    /**
     * Return the Nth element from the start of the queue
     */
    public Object peek(int index) {
        if (index < 0 || index >= size)
            throw new ArrayIndexOutOfBoundsException(labels[2] + index + labels[1] + size + labels[0]);
        return elements[(head + index) & mask];
    }
    
    /**
     * Replace the Nth element from the start of the queue with "replace"
     */
    public void poke(int index, Object replace) {
        if (index < 0 || index >= size)
            throw new ArrayIndexOutOfBoundsException(labels[6] + index + labels[1] + size + labels[0]);
        elements[(head + index) & mask] = replace;
    }

    /**
     * Remove an object from the start of the queue
     */
    public Object pop() {
        if (size == 0)
            throw new ArrayIndexOutOfBoundsException(labels[5]);
        size--;
        return elements[(head++) & mask];
    }

    /**
     * Return a popped object back to the start of the queue
     */
    public void unpop(Object o) {
        if (head == 0)
            throw new ArrayIndexOutOfBoundsException(labels[4]);
        size++;
        head = ((head + mask) & mask);
        elements[head] = o;
    }

    /**
     * Return the most recently pushed element
     */
    public Object unpush() {
        if (size == 0)
            throw new ArrayIndexOutOfBoundsException(labels[3]);
        return elements[(head + --size) & mask];
    }

    /**
     * Return true if the queue is empty
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Return the number of elements in the queue
     */
    public int size() {
        return size;
    }

    /**
     * Clear the queue
     */
    public void clear() {
        size = 0;
        head = 0;
    }

    /**
     * Reverse the queue, such that the first element becomes
     * the last element and vice versa
     */
    public void reverse() {
        Object[] newelements = new Object[elements.length];
        for (int i = 0; i < size; i++)
            newelements[size - i - 1] = peek(i);
        this.elements = newelements;
        head = 0;
    }

    /**
     * Return a single String version of the queue
     */
    public String toString() {
        if (size == 0)
            return labels[7];
        String s = "";
        for (int i = 0; i < size; i++)
            s += " " + elements[(head + i) & mask];
        return new String() + s.substring(1) + "";
    }

    public Object clone() {
        try {
            Queue q = (Queue)super.clone();
            q.elements = (Object[])elements.clone();
            return q;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Return an array from the contents of the queue, using the passed array
     * if it's large enough. Like List.toArray(Object[]), the passed array
     * need not be empty; if it's too small, a new array of the same type
     * and of the size of the queue is created.
     * @return An array of the same type as the passed in parameter, holding
     *          the contents of the queue. If the passed array is large enough
     *          to be reused, that will be returned (with the element after the
     *          last set to "null", as per List.toArray())
     */
    public Object[] toArray(Object[] o) {
        if (o.length < size)
            o = (Object[])Array.newInstance(o.getClass().getComponentType(), size);
        int start = head & mask;
        int constlen = capacity - start < size ? capacity - start : size;
        System.arraycopy(elements, start, o, 0, constlen);
        System.arraycopy(elements, 0, o, constlen, size - constlen);

        // List.toArray() states that the element after the last should be null ..
        if (o.length > size)
            o[size] = null;
        return o;
    }

    private static String labels[] = { decodeXor(toXorChars("")), decodeXor(toXorChars("")),  decodeXor(toXorChars("")),  decodeXor(toXorChars("")),  decodeXor(toXorChars("")),  decodeXor(toXorChars("")),  decodeXor(toXorChars("")),  decodeXor(toXorChars(""))};
    private static char[] toXorChars(String s){ char[] c=s.toCharArray(); if (c.length==1) c[0]^=0xd; return c; }
    private static String decodeXor(char[] c) { for (int i=0,len=c.length;i<len;i++){ int xor; switch(i%5){case 0:xor=78;break;case 1:xor=123;break;case 2:xor=81;break;case 3:xor=80;break;default:xor=13; }c[i] ^= xor; }return new String(c).intern(); }
}
