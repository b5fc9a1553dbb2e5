package unnamed;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Item decorations for lists.
 */
public class RecyclerDecorations {

    /**
     * Spacing around each list item: the horizontal spacing left and right, the vertical spacing
     * above and below (pixels).
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int horizontalSpacing;
        private final int verticalSpacing;

        public SpacingDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
        }
    }
}
