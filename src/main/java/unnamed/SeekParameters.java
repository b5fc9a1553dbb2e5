package unnamed;

import androidx.annotation.Nullable;

/**
 * Tolerances that let a seek move to a nearby sync frame instead of the exact requested position.
 */
public final class SeekParameters {
    public static final SeekParameters ZERO = new SeekParameters(0, 0);
    public static final SeekParameters DEFAULT;

    static {
        new SeekParameters(Long.MAX_VALUE, Long.MAX_VALUE);
        new SeekParameters(Long.MAX_VALUE, 0);
        new SeekParameters(0, Long.MAX_VALUE);
        // DEFAULT is the same instance as ZERO, so default seeks land exactly on the requested
        // position.
        DEFAULT = ZERO;
    }

    /**
     * The maximum time that the actual position seeked to may precede the requested seek position,
     * in microseconds.
     */
    public final long toleranceBefore;

    /**
     * The maximum time that the actual position seeked to may exceed the requested seek position, in
     * microseconds.
     */
    public final long toleranceAfter;

    /**
     * @param toleranceBefore The maximum time that the actual position seeked to may precede the
     *                        requested seek position, in microseconds. Must be non-negative.
     * @param toleranceAfter The maximum time that the actual position seeked to may exceed the
     *                       requested seek position, in microseconds. Must be non-negative.
     */
    public SeekParameters(long toleranceBefore, long toleranceAfter) {
        Assertions.checkArgument(toleranceBefore >= 0);
        Assertions.checkArgument(toleranceAfter >= 0);
        this.toleranceBefore = toleranceBefore;
        this.toleranceAfter = toleranceAfter;
    }

    /**
     * Returns the seek position to actually seek to.
     *
     * @param positionUs The seek position, in microseconds.
     * @param firstSyncUs The position of the first sync frame to consider, in microseconds.
     * @param secondSyncUs The position of the second sync frame to consider, in microseconds.
     * @return The position to actually seek to, in microseconds.
     */
    public long resolveSeekPositionUs(long positionUs, long firstSyncUs, long secondSyncUs) {
    /*
     * Ensures the following, where t1 and t2 are firstSyncUs and secondSyncUs respectively:
     * 1. If t1 and t2 are both before positionUs (within tolerance) then we return the greatest of
     *    the two.
     * 2. If t1 and t2 are both after positionUs (within tolerance) then we return the least of the
     *    two.
     * 3. Else if positionUs is within tolerance of one of the sync frames, return that sync frame.
     * 4. Otherwise fall back to positionUs.
     */
        if (toleranceBefore == 0 && toleranceAfter == 0) {
            // With both tolerances at zero, the sync frames are ignored.
            return positionUs;
        }
        // Both bounds saturate instead of wrapping. For example, position 1_000_000 with
        // tolerances 500_000 and 200_000 gives the window [500_000, 1_200_000].
        long minPositionUs = MediaUtil.subtractWithOverflowDefault(positionUs, toleranceBefore, Long.MIN_VALUE);
        long maxPositionUs = MediaUtil.addWithOverflowDefault(positionUs, toleranceAfter, Long.MAX_VALUE);
        boolean firstSyncPositionValid = minPositionUs <= firstSyncUs && firstSyncUs <= maxPositionUs;
        boolean secondSyncPositionValid =
                minPositionUs <= secondSyncUs && secondSyncUs <= maxPositionUs;
        if (firstSyncPositionValid && secondSyncPositionValid) {
            // The closer frame wins, and a tie goes to firstSyncUs. In the example window, 800_000
            // and 1_100_000 are 200_000 and 100_000 away, so 1_100_000 is returned.
            if (Math.abs(firstSyncUs - positionUs) <= Math.abs(secondSyncUs - positionUs)) {
                return firstSyncUs;
            } else {
                return secondSyncUs;
            }
        } else if (firstSyncPositionValid) {
            return firstSyncUs;
        } else if (secondSyncPositionValid) {
            return secondSyncUs;
        } else {
            // When neither frame is inside the window, the lower bound is returned (500_000 in the
            // example), not positionUs.
            return minPositionUs;
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        SeekParameters other = (SeekParameters) obj;
        return (toleranceBefore == other.toleranceBefore && toleranceAfter == other.toleranceAfter);
    }

    @Override
    public int hashCode() {
        // Each long is truncated to int. Equal objects still hash equally.
        int result = (int) toleranceBefore;
        result = 31 * result + (int) toleranceAfter;
        return result;
    }
}
