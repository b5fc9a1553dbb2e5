/*
 * A CornerSize that gives the same size, fixed at construction, for any bounds. Two instances are
 * equal when their sizes compare equal with float ==, and the hash comes from Arrays.hashCode over
 * the boxed size.
 */
package unnamed;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSize {

    public final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }


    @Override
    public float getCornerSize(@NonNull RectF bounds) {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FixedCornerSize)) {
            return false;
        }
        FixedCornerSize that = (FixedCornerSize) o;
        return size == that.size;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{size});
    }
}
