/*
 * Fragment base that keeps value callbacks in insertion order; because it is a set, adding the
 * same callback again is ignored, and addListener returns false then.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashSet;

public abstract class ListenerSetFragment<S> extends Fragment
{
    public final LinkedHashSet<ValueCallback<S>> listeners;
    
    public ListenerSetFragment() {
        this.listeners = new LinkedHashSet<ValueCallback<S>>();
    }
    
    public boolean addListener(final ValueCallback<S> valueCallback) {
        return this.listeners.add(valueCallback);
    }
    
    public void clearListeners() {
        this.listeners.clear();
    }
}
