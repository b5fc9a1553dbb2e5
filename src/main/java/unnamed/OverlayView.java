package unnamed;

/**
 * Something shown over the activity's content that the activity hides when it moves on.
 */
public interface OverlayView {
    void hide();
}
