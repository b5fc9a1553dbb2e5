/*
 * Pairs a detected BitMatrix with the points found for it, and the getters return the same
 * references that were passed in.
 */
package unnamed;

public class DetectorResult {

  public final BitMatrix matrix;
  public final ResultPoint[] resultPoints;

  public DetectorResult(BitMatrix matrix, ResultPoint[] resultPoints) {
    this.matrix = matrix;
    this.resultPoints = resultPoints;
  }

  public final BitMatrix getMatrix() {
    return matrix;
  }

  public final ResultPoint[] getPoints() {
    return resultPoints;
  }
}
