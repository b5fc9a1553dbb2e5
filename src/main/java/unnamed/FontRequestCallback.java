/*
 * Callback pair for a font request: one method receives the loaded Typeface and whether it came
 * from a provider, the other an integer failure reason.
 */
package unnamed;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class FontRequestCallback {

    public abstract void onFontRetrieved(Typeface typeface, boolean fromProvider);

    public abstract void onFontRequestFailed(int reason);
}
