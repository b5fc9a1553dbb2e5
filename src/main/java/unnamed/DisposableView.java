/*
 * Contract for a wrapper around a View that can be added to a frame, shown, hidden, reset and
 * disposed.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

public interface DisposableView {

    @SuppressLint("NewApi")
    void addTo(@NonNull View frame);

    @SuppressLint("NewApi")
    void show();

    @SuppressLint("NewApi")
    void hide();

    @SuppressLint("NewApi")
    void reset();

    void dispose();

    View getView();
}
