/*
 * Reports a row finished once its current edge reaches or passes its edge limit.
 */
package unnamed;

public class CompletionChecker implements ItemFilterHost {

    @Override
    public boolean isFinished(ChildLayoutInfo row) {
        return row.getCurrentEdge() >= row.getEdgeLimit();
    }
}
