/*
 * A List backed by an ArrayList whose size is mirrored in the inherited AtomicInteger value, so
 * size and isEmpty read that counter instead of the list. Each method that changes the element
 * count calls the ArrayList first and then writes the new size with lazySet. Lookups, set,
 * iteration and conversions delegate straight to items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extending AtomicInteger keeps the count in this object itself, and get() without arguments
 * returns that count.
 */
public final class CountingList<T> extends AtomicInteger implements List<T>, RandomAccess {

        /**
         * Changing this list directly does not update the counter that size and isEmpty report.
         */
        public final ArrayList<T> items;


        public CountingList() {
            this.items = new ArrayList<>();
        }

        @Override
        public boolean add(T e) {
            boolean b = items.add(e);
            // lazySet is an ordered write that another thread may observe slightly later than a
            // plain set would.
            lazySet(items.size());
            return b;
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            // The size is rewritten even when nothing changed; an empty collection returns false
            // and stores the same count again.
            boolean b = items.addAll(c);
            lazySet(items.size());
            return b;
        }

        @Override
        public void clear() {
            items.clear();
            // Writes zero directly, since the cleared list is known to be empty.
            lazySet(0);
        }

        @Override
        public boolean contains(Object o) {
            return items.contains(o);
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            return items.containsAll(c);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof CountingList) {
                return items.equals(((CountingList<?>)o).items);
            }
            return items.equals(o);
        }

        @Override
        public T get(int index) {
            return items.get(index);
        }

        @Override
        public int hashCode() {
            return items.hashCode();
        }

        @Override
        public int indexOf(Object o) {
            return items.indexOf(o);
        }

        @Override
        public boolean isEmpty() {
            // Reads the mirrored count, so it agrees with size rather than calling items.isEmpty.
            return get() == 0;
        }

        @Override
        public Iterator<T> iterator() {
            return items.iterator();
        }

        @Override
        public int lastIndexOf(Object o) {
            return items.lastIndexOf(o);
        }

        @Override
        public ListIterator<T> listIterator() {
            return items.listIterator();
        }

        @Override
        public boolean remove(Object o) {
            boolean b = items.remove(o);
            lazySet(items.size());
            return b;
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            boolean b = items.removeAll(c);
            lazySet(items.size());
            return b;
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            boolean b = items.retainAll(c);
            lazySet(items.size());
            return b;
        }

        @Override
        public T set(int index, T e) {
            // Replacing an element leaves the count unchanged, so no lazySet follows.
            return items.set(index, e);
        }

        @Override
        public int size() {
            // Returns the last count written by a mutating method of this class.
            return get();
        }

        @Override
        public List<T> subList(int fromIndex, int toIndex) {
            return items.subList(fromIndex, toIndex);
        }

        @Override
        public Object[] toArray() {
            return items.toArray();
        }

        @Override
        public String toString() {
            return items.toString();
        }

        @Override
        public ListIterator<T> listIterator(int index) {
            return items.listIterator(index);
        }

        @Override
        public <E> E[] toArray(E[] a) {
            return items.toArray(a);
        }

        @Override
        public void add(int index,T e) {
            items.add(index, e);
            lazySet(items.size());
        }

        @Override
        public boolean addAll(int index, Collection<? extends T> c) {
            boolean b = items.addAll(index, c);
            lazySet(items.size());
            return b;
        }

        @Override
        public T remove(int index) {
            // An out-of-range index throws here before lazySet runs, so the count keeps its
            // previous value.
            T r = items.remove(index);
            lazySet(items.size());
            return r;
        }
    }
