/*
 * Builds a SparseViewHolder from a sparse array of views and returns it as a ViewHolderWrapper.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;

public class ViewHolderFactory {
    @NonNull
    public ViewHolderWrapper create(SparseArray<View> views) {
        return new SparseViewHolder(views);
    }
}
