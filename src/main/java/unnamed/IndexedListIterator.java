/*
 * Read-only list iterator over positions 0 to size-1, where subclasses supply get(position) and
 * index is the cursor between elements. The constructor rejects a start index outside 0 to size.
 * next reads get(index) and then advances, while previous steps back first; for example, with size
 * 3 and start 0, three calls to next read positions 0, 1 and 2 and leave index at 3, where hasNext
 * is false.
 */
package unnamed;

import com.google.common.annotations.GwtCompatible;

import java.util.NoSuchElementException;

@GwtCompatible
public abstract class IndexedListIterator<E> extends ReadOnlyListIterator<E> {
    public final int size;
    public int index;
    
    public IndexedListIterator(final int size, final int index) {
        ArgumentChecks.checkPositionIndex(index, size);
        this.size = size;
        this.index = index;
    }
    
    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }
    
    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }
    
    @Override
    public final E next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        return this.get(this.index++);
    }
    
    @Override
    public final int nextIndex() {
        return this.index;
    }
    
    @Override
    public final E previous() {
        if (!this.hasPrevious()) {
            throw new NoSuchElementException();
        }
        return this.get(--this.index);
    }
    
    @Override
    public final int previousIndex() {
        // Yields -1 at the start of the list.
        return this.index - 1;
    }
    
    public abstract E get(final int position);
}
