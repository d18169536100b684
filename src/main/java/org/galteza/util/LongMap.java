/*
 * Declares a map keyed by primitive long values, with put, get, remove, key listing, clearing and
 * close.
 */
package org.galteza.util;

public interface LongMap {
    public Object put(long d, Object o);
    public Object get(long l);
    public Object remove(long l);
    public void close();
    public int size();
    public void clear();
    public long[] keyArray();
    public boolean containsKey(long key);
    public boolean isEmpty();
}
