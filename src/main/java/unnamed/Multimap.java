/*
 * Declares a key to many-values mapping, exposed only as a map of collections.
 */
package unnamed;

import com.google.common.annotations.GwtCompatible;

import java.util.Collection;
import java.util.Map;

@GwtCompatible
public interface Multimap<K, V> {

    Map<K,Collection<V>> asMap();
}
