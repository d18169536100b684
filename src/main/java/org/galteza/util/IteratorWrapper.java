package org.galteza.util;

import java.util.Iterator;

/**
 * This class wraps another Iterator, skipping any elements for which
 * {@link #skip} returns true. {@link #hasNext} advances the wrapped
 * Iterator to the next element that is not skipped, and {@link #next}
 * returns the element found by the last call to {@link #hasNext}.
 * {@link #remove} invokes remove() on the wrapped Iterator.
 */
abstract public class IteratorWrapper implements Iterator {
    private Iterator iterator;
    private Object next;
    
    public IteratorWrapper(Iterator i) {
        this.iterator=i;
    }

    public boolean hasNext() {
        boolean more;
        do {
            more=iterator.hasNext();
            if(more) {
                next=iterator.next();
            }
        } while(more && skip(next));
        return more;
    }

    public Object next() {
        return next;
    }

    public void remove() {
        iterator.remove();
    }
    
    /** Returns true to skip the given element */
    protected abstract boolean skip(Object next);
}
