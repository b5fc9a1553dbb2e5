package unnamed;

/**
 * Told after a layout (PercentLayout) has positioned its children, on every layout pass.
 */
public interface LayoutListener {

    void onLayout();
}
