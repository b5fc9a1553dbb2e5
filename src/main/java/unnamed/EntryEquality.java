/*
 * Equality for any Multimap: the same reference is equal, another Multimap is equal when both
 * asMap views are equal, and anything else, including null, is not.
 */
package unnamed;

import com.google.common.annotations.GwtCompatible;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

@GwtCompatible
public final class EntryEquality {
    public static boolean entryEquals(final Multimap<?, ?> multimap, @NullableDecl final Object o) {
        if (o == multimap) {
            return true;
        }
        if (o instanceof Multimap) {
            final Multimap multimap2 = (Multimap)o;
            return multimap.asMap().equals(multimap2.asMap());
        }
        return false;
    }
}
