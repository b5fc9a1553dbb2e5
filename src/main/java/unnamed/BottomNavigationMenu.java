/*
 * Restricts a MenuBuilder to bottom-navigation use. Adding a sixth item throws
 * IllegalArgumentException. Each added item that is a MenuItemImpl becomes exclusively checkable,
 * so only one item in the group stays checked. Any attempt to add a submenu throws
 * UnsupportedOperationException.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Menu of a BottomNavigationView: at most five exclusively checkable items and no submenus.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class BottomNavigationMenu extends MenuBuilder {

  public BottomNavigationMenu(Context context) {
    super(context);
  }

  @Override
  public MenuItem addInternal(
          int group, int itemId, int order, CharSequence title) {
    // With four items, size() + 1 is 5 and the add proceeds; with five items it is 6 and the add
    // throws.
    if (size() + 1 > 5) {
      throw new IllegalArgumentException(
              "Maximum number of items supported by BottomNavigationView is 5. Limit can be checked with BottomNavigationView#getMaxItemCount()");
    }
    // Item-change dispatch is paused while the item is added and made exclusive, so listeners hear
    // about the finished item rather than each step.
    stopDispatchingItemsChanged();
    final MenuItem result = super.addInternal(group, itemId, order, title);
    if (result instanceof MenuItemImpl) {
      ((MenuItemImpl) result).setExclusiveCheckable(true);
    }
    startDispatchingItemsChanged();
    return result;
  }

  @NonNull
  @Override
  public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
    throw new UnsupportedOperationException(
            "BottomNavigationView does not support submenus");
  }
}
