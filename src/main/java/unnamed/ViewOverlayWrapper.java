/*
 * Adapts a View's ViewOverlay, available from API 18, to DrawableOverlay. The constructor reads
 * the owner's overlay once, and add and remove forward each drawable to it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(18)
public class ViewOverlayWrapper implements DrawableOverlay {
  public final ViewOverlay overlay;

  public ViewOverlayWrapper(@NonNull View owner) {
    this.overlay = owner.getOverlay();
  }

  @Override
  public void add(@NonNull Drawable drawable) {
    overlay.add(drawable);
  }

  @Override
  public void remove(@NonNull Drawable drawable) {
    overlay.remove(drawable);
  }
}
