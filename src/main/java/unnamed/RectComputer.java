/*
 * Maps a non-negative start and end index to a Rect, also taking a caller-supplied Rect.
 */
package unnamed;

import android.graphics.Rect;

import androidx.annotation.IntRange;

public interface RectComputer {
    Rect computeRect(@IntRange(from = 0) int startIndex, @IntRange(from = 0) int endIndex, Rect outRect);
}
