package unnamed;

import android.text.Editable;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

/**
 * A data object representing a text view text change event.
 * <p>
 * Use {@link #create(TextView, Editable)} to create an object.
 */
@AutoValue
public abstract class TextChangeEvent {

    @CheckResult
    @NonNull
    public static TextChangeEvent create(@NonNull TextView view, @Nullable Editable editable) {
        // The generated AutoValue class supplies value-based equals, hashCode and toString. It
        // rejects a null view, while editable may be null.
        return new AutoValue_TextChangeEvent(view, editable);
    }

    /**
     * The view from which this event occurred.
     */
    @NonNull
    public abstract TextView view();

    /**
     * The new text content, possibly {@code null}.
     */
    @Nullable
    public abstract Editable editable();
}
