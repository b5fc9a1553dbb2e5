/*
 * Implements ItemListener with empty handlers, so item additions and removals are ignored.
 */
package unnamed;

import androidx.annotation.NonNull;

public class SelectionCallbacks implements ItemListener {
  @Override public void onItemAdded(@NonNull ItemListener.Item item) {
  }

  @Override public void onItemRemoved(@NonNull ItemListener.Item item) {
  }
}
