package unnamed;

/**
 * The repeat count chosen in a PeriodCountDialog, or its cancellation.
 */
public interface PeriodCountListener {
    void onPeriodCountSelected(int periodCount);

    void onPeriodCountCanceled();
}
