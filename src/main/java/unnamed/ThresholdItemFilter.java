package unnamed;

/**
 * Item filter that accepts only items positioned before the last {@code threshold}
 * items of the adapter.
 */
public class ThresholdItemFilter extends ItemFilter {
  public int threshold;

  public ThresholdItemFilter(ItemFilterHost host, int threshold) {
    super(host);
    this.threshold = threshold;
  }

  @Override
  public boolean accept(ChildLayoutInfo layoutInfo) {
    int itemCount = layoutInfo.getItemCount();
    // With 10 items and threshold 3, positions 0 to 6 pass. A threshold of 0 keeps every item the
    // parent accepts, and a threshold at or above the count rejects all of them.
    return super.accept(layoutInfo) && layoutInfo.getPosition() < itemCount - threshold;

  }
}
