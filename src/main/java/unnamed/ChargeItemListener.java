package unnamed;

/**
 * Clicks on the rows of the charge and internet product lists. Each screen overrides only the
 * events its list raises.
 */
public interface ChargeItemListener {

    default void onItemClicked(int position) {
    }

    default void onProductSelected(int position) {
    }

    default void onTouchChanged(boolean isTouched) {
    }

    default void onActionClicked() {
    }

    default void onChargeClicked(int position) {
    }

    default void onInternetClicked(int position) {
    }

    default void onAmazingChargeChecked(boolean checked) {
    }

    default void onMoreButtonClicked() {
    }

    default void onLoadingStarted() {
    }

    default void onProductClick(int position) {
    }

    default void onProductLongClick(int position) {
    }

    default void onSelectionChanged(boolean selected) {
    }

    default void onProductFlagChanged(boolean flag) {
    }

    default void onProductPositionChanged(int position) {
    }

    default void onProductUnselected() {
    }
}
