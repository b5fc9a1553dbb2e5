package unnamed;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * An edge that stays flat except for a rounded cradle cut into it, joined to the flat parts by
 * curved corners.
 */
public class CutoutEdgeTreatment extends EdgeTreatment implements Cloneable {

  // The vertical offset of the cradle; never negative.
  public float cradleVerticalOffset;
  // The radius of the cradle.
  public float cradleRadius;
  // The radius of the curvature between the flat side and the cradle.
  public float edgeRadius;
  // An offset from the middle at which the cradle should be drawn.
  public float horizontalOffset;

  // The margin between the cradle and the actual cutout; no cradle is drawn while it is 0.
  public float cradleMargin;

  /**
   * Create an edge with the given values.
   *
   * @param cradleRadius The radius of the cradle
   * @param edgeRadius The curvature of the edge near the cradle.
   * @param cradleVerticalOffset The vertical offset of the cradle.
   */
  public CutoutEdgeTreatment(float cradleRadius, float edgeRadius, float cradleVerticalOffset) {
    // The vertical offset goes through its setter so negative values are rejected.
    this.cradleRadius = cradleRadius;
    this.edgeRadius = edgeRadius;
    setCradleVerticalOffset(cradleVerticalOffset);
    horizontalOffset = 0;
  }

  @Override
  public void getEdgePath(
      float length, float center, float interpolation, @NonNull ShapePath shapePath) {
    // A zero margin draws a straight edge.
    if (cradleMargin == 0) {
      shapePath.m(length, 0);
      return;
    }

    // Half the cutout width: radius 28 and margin 10 give 38.
    float angleOffset = ((cradleRadius * 2 + cradleMargin * 2) / 2f);
    float edgeOffset = interpolation * edgeRadius;

    float cradleOriginX = center + horizontalOffset;
    // interpolation 1 uses the vertical offset. At 0 this equals angleOffset, so the check below
    // draws a flat edge.
    float cradleOriginY = cradleVerticalOffset * interpolation + ((1 - interpolation) * angleOffset);

    float denom = cradleOriginY / angleOffset;
    // At or past the cutout radius there is nothing to cut. The check also keeps the square root
    // below positive.
    if (denom >= 1) {
      shapePath.m(length, 0);
      return;
    }

    // Horizontal distance from the cradle center to the centers of the two edge arcs.
    float distanceBetweenCenters = angleOffset + edgeOffset;
    float distanceY = cradleOriginY + edgeOffset;
    // Example: angleOffset 38, edgeOffset 8 and origin Y 10 give sqrt(46² − 18²) ≈ 42.3.
    float distanceX = (float) Math.sqrt(
        distanceBetweenCenters * distanceBetweenCenters - distanceY * distanceY);

    float leftArcCenterX = cradleOriginX - distanceX;
    float rightArcCenterX = cradleOriginX + distanceX;

    // Find the start angle in the cradle circle.
    float startAngle = (float) Math.toDegrees(Math.atan(distanceX / distanceY));
    // With the numbers above, startAngle ≈ 67° and endAngle ≈ 23°.
    float endAngle = 90 - startAngle;

    // First, draw a line from the start of the edge to the beginning of the edge curvature.
    shapePath.m(leftArcCenterX, 0);

    float edgeArcBottom = edgeOffset * 2;

    // Next, draw the arc for the curvature from the edge to the cradle.
    shapePath.a(
        leftArcCenterX - edgeOffset, 0, leftArcCenterX + edgeOffset, edgeArcBottom, 270, startAngle);

    // Then, draw an arc to the other arc curvature.
    shapePath.a(
        cradleOriginX - angleOffset,
        -(angleOffset) - cradleOriginY,
        cradleOriginX + angleOffset,
        angleOffset - cradleOriginY,
        180 - endAngle,
        endAngle * 2 - 180);

    // Then, draw the arc for the curvature from the cradle to the edge.
    shapePath.a(
        rightArcCenterX - edgeOffset,
        0,
        rightArcCenterX + edgeOffset,
        edgeArcBottom,
        270 - startAngle,
        startAngle);

    // Then, draw a line to the edge of the box.
    shapePath.m(length, 0);
  }

  /** The vertical offset of the cradle. */
  public float getCradleVerticalOffset() {
    return cradleVerticalOffset;
  }

  /** The radius of the cradle curvature itself. */
  public float getCradleRadius() {
    return cradleRadius;
  }

  /** The radius of the curve between edge and cradle. */
  public float getEdgeRadius() {
    return edgeRadius;
  }

  /**
   * The margin between the cradle and the actual cutout. (not included in {@link
   * #getCradleRadius()}.
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public float getCradleMargin() {
    return cradleMargin;
  }

  /**
   * The horizontal offset from the middle of the edge.
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public float getHorizontalOffset() {
    return horizontalOffset;
  }

  /**
   * Set vertical offset.
   *
   * @param cradleVerticalOffset The vertical offset of the cradle; must not be negative.
   */
  public void setCradleVerticalOffset(@FloatRange(from = 0) float cradleVerticalOffset) {
    // Zero is accepted; only negative values fail.
    if (cradleVerticalOffset < 0) {
      throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
    }
    this.cradleVerticalOffset = cradleVerticalOffset;
  }

  /** See {@link #getCradleRadius()}. */
  public void setCradleRadius(float cradleRadius) {
    this.cradleRadius = cradleRadius;
  }

  /** See {@link #getEdgeRadius()}. */
  public void setEdgeRadius(float edgeRadius) {
    this.edgeRadius = edgeRadius;
  }

  /** See {@link #getCradleMargin()}. */
  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public void setCradleMargin(float cradleMargin) {
    this.cradleMargin = cradleMargin;
  }

  /** See {@link #getHorizontalOffset()}. */
  public void setHorizontalOffset(float horizontalOffset) {
    this.horizontalOffset = horizontalOffset;
  }
}
