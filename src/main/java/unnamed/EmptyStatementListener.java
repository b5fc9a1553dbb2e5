/*
 * Implements RectOffsetModifier with a statements callback that does nothing.
 */
package unnamed;

import java.util.List;

public class EmptyStatementListener implements RectOffsetModifier {
    @Override
    public void onStatementsLoaded(ChildLayoutInfo rect, List<ChildRect> statementList) {
        // Intentionally empty.
    }
}
