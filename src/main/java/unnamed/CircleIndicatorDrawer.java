/*
 * Draws one indicator position as two circles with the shared paint: an unselected-color circle at
 * the given point, then a selected-color circle moved along the orientation axis to the animated
 * coordinate. Values that are not a CoordinateValue are ignored and nothing is drawn.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.rd.draw.data.Orientation;

public class CircleIndicatorDrawer extends BaseIndicatorDrawer {
    public CircleIndicatorDrawer(@NonNull Paint paint, @NonNull IndicatorConfig indicator) {
        super(paint, indicator);
    }

    public void drawIndicator(
            @NonNull Canvas canvas,
            @NonNull IndicatorValue positionData,
            int coordinateX,
            int coordinateY) {

        if (!(positionData instanceof CoordinateValue)) {
            return;
        }

        CoordinateValue data = (CoordinateValue) positionData;
        int positionColor = indicator.getUnselectedColor();
        int selectedColor = indicator.getSelectedColor();
        int radius = indicator.getRadius();

        paint.setColor(positionColor);
        canvas.drawCircle(coordinateX, coordinateY, radius, paint);

        paint.setColor(selectedColor);

        // Horizontal replaces x with the animated coordinate and vertical replaces y; the shared
        // paint keeps the selected color afterwards.
        if (indicator.getOrientation() == Orientation.HORIZONTAL) {
            canvas.drawCircle(data.getCoordinate(), coordinateY, radius, paint);

        } else {
            canvas.drawCircle(coordinateX, data.getCoordinate(), radius, paint);
        }
    }
}
