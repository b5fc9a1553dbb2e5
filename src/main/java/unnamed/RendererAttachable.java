/*
 * Holds an optional VideoRenderer that can be set, detached, destroyed, and read back as null when
 * none is attached.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RendererAttachable {
    void setRenderer(@NonNull VideoRenderer videoRenderer);

    void detach();

    void destroy();

    @Nullable
    VideoRenderer getAttachedRenderer();
}
