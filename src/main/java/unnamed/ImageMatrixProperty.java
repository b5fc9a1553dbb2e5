/*
 * Exposes an ImageView's image matrix as a Property, so animators can read and write it by name.
 */
package unnamed;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public class ImageMatrixProperty extends Property<ImageView, Matrix> {
    public final Matrix matrix = new Matrix();
    public ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");
    }

    @NonNull
    @Override
    public Matrix get(@NonNull ImageView imageView) {
        // Copies into one shared Matrix, so every get returns the same object and overwrites the
        // previous result.
        matrix.set(imageView.getImageMatrix());
        return matrix;
    }

    @Override
    public void set(@NonNull ImageView imageView, @NonNull Matrix value) {
        imageView.setImageMatrix(value);
    }
}
