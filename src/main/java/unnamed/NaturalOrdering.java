/*
 * Orders Comparable values by their own compareTo, with checkNotNull rejecting null on either side
 * before the comparison. One shared INSTANCE is used, and reverse returns the shared
 * ReverseNaturalOrdering instance cast to the requested type rather than wrapping this one.
 */
package unnamed;

import com.google.common.annotations.GwtCompatible;

import java.io.Serializable;

@GwtCompatible
public final class NaturalOrdering
        extends Ordering<Comparable> implements Serializable {
    public static final NaturalOrdering INSTANCE = new NaturalOrdering();

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Comparable left, Comparable right) {
        Preconditions.checkNotNull(left);
        Preconditions.checkNotNull(right);
        return left.compareTo(right);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <S extends Comparable> Ordering<S> reverse() {
        return (Ordering<S>) (Ordering) ReverseNaturalOrdering.INSTANCE;
    }

    @Override
    public String toString() {
        return "Ordering.natural()";
    }
}
