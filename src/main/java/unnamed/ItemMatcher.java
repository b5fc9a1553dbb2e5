/*
 * A single test that says whether a ChildLayoutInfo is accepted.
 */
package unnamed;

public interface ItemMatcher {

    boolean accepts(ChildLayoutInfo components);
}
