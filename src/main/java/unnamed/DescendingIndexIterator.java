/*
 * Yields indices counting down from the starting position to zero inclusive, then stops.
 */
package unnamed;

import androidx.annotation.IntRange;

public class DescendingIndexIterator extends IndexIterator {

    public DescendingIndexIterator(@IntRange(from = 0L) int position) {
        super(position);
    }

    @Override
    public Integer next() {
        if (!hasNext()) {
            throw new IllegalStateException("position out of bounds reached");
        }
        // Returns the current value before decrementing, so starting at 2 yields 2, 1, 0.
        return position--;
    }

    @Override
    public boolean hasNext() {
        return position >= 0;
    }
}
