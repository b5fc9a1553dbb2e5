package unnamed;

/**
 * Carries an index that is fixed once constructed.
 */
public abstract class IndexHolder {

  public final int index;

  public IndexHolder(int index) {
    this.index = index;
  }

  /**
   * @return The index of the Holder.
   */
  public final int getIndex() {
    return index;
  }
}
