/*
 * An ItemFilterHost whose rejects returns false for every ChildLayoutInfo, including null.
 */
package unnamed;

public class NeverMatchingItemMatcher implements ItemFilterHost {
    @Override
    public boolean rejects(ChildLayoutInfo componentInfo) {
        return false;
    }
}
