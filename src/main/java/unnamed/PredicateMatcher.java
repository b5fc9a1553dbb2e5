/*
 * Matches a row when either the next matcher in the chain or the predicate on the row's current
 * position accepts it.
 */
package unnamed;

public class PredicateMatcher extends BaseItemMatcher {

    public ItemPredicate predicate;

    public PredicateMatcher(ItemPredicate predicate, ItemMatcher next) {
        super(next);
        this.predicate = predicate;
    }

    @Override
    public boolean matches(ChildLayoutInfo row) {
        // The predicate is evaluated first, so it runs even when the chain alone would match.
        boolean matches = predicate.test(row.getCurrentPosition());
        return super.matches(row) || matches;
    }
}
