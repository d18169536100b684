/*
 * Adapts a PDF dictionary to a java.util.Map. Size and iteration come straight from the
 * dictionary's entry-set view, and put stores through the dictionary. Removal through the entry
 * iterator calls the overridable preRemove and postRemove hooks around the real removal.
 * AbstractMap's remove and clear work through that iterator, so the hooks run for them too.
 */
package org.galteza.pdf2;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

abstract class DictionaryMap extends AbstractMap {
	final PDFDictionary dictionary;
	final PDFObject owner;
	private final EntrySet entries;

	DictionaryMap(PDFObject owner,PDFDictionary dictionary) {
		this.owner=owner;
		this.dictionary=dictionary;
		this.entries=new EntrySet(this,this);
	}

	/**
	 * Any key that is not a String or value that is not a PDFObject fails here with a
	 * ClassCastException.
	 */
	public Object put(Object key,Object value) { 
		return dictionary.putValue((String)key,(PDFObject)value); 
	}
	/**
	 * Both hooks receive the element last returned by next, as the dictionary view yields it, not
	 * a bare key.
	 */
	protected void preRemove(Object key) { }
	protected void postRemove(Object key) { }

	public Set entrySet() { return entries; }
	private static class EntrySet extends AbstractSet {
		private final DictionaryMap outer;
		private final DictionaryMap map;
		EntrySet(DictionaryMap outer,DictionaryMap map) {
			this.outer=outer;
			this.map=map;
		}

		public int size() {
			return map.dictionary.entrySetView().size();
		}
		public Iterator iterator() {
			return new EntryIterator(map,map.dictionary.entrySetView().iterator());
		}
		private class EntryIterator implements Iterator {
			private final Iterator iterator;
			private final DictionaryMap map;
			private Object current;
			EntryIterator(DictionaryMap map,Iterator iterator) {
				this.map=map;
				this.iterator=iterator;
			}
			public boolean hasNext() {
				return iterator.hasNext();
			}
			public Object next() {
				current=iterator.next();
				return current;
			}
			public void remove() {
				// Before next has been called, or after a previous remove has reset current, the
				// hooks are handed null.
				map.preRemove(current);
				iterator.remove();
				map.postRemove(current);
				current=null;
			}
		}
	}
}
