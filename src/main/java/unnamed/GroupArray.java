package unnamed;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * An array of {@link ItemGroup} instances.
 */
public final class GroupArray {

  public final int length;
  public final ItemGroup[] groups;

  /**
   * Zero means not yet computed. If 527 plus the array hash is zero, the hash is recomputed on
   * every call.
   */
  public int hashCodeCache;

  public GroupArray(ItemGroup... groups) {
    // The array is stored without a copy. Changing it after hashCode has run leaves the cached
    // value stale.
    this.groups = groups;
    length = groups.length;
  }

  /**
   * Returns the group at a given index.
   *
   * @param index The index to query.
   * @return The group at the given index.
   */
  @Nullable
  public ItemGroup get(int index) {
    // An index outside 0 to length - 1 throws ArrayIndexOutOfBoundsException.
    return groups[index];
  }

  /**
   * Returns a copy of the groups array.
   */
  public ItemGroup[] copyGroups() {
    return groups.clone();
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GroupArray other = (GroupArray) o;
    return Arrays.equals(groups, other.groups);
  }

  @Override
  public int hashCode() {
    if (hashCodeCache == 0) {
      hashCodeCache = 527 + Arrays.hashCode(groups);
    }
    return hashCodeCache;
  }

}
