/*
 * Holds fixed scratch arrays and static helpers for a one-dimensional barcode reader subclass:
 * element widths, odd and even widths with their rounding errors, a one-step nudge of the width
 * with the largest or smallest error, a ratio check on four widths and a first-match pattern
 * lookup. The getters return the same arrays every time, so whatever a caller writes into them
 * persists for later calls.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public abstract class AbstractRssReader extends OneDReader {

    public final int[] widthCounts = new int[4];
    public final int[] elementWidths = new int[8];
    public final float[] oddRoundingErrors = new float[4];
    public final float[] evenRoundingErrors = new float[4];
    public final int[] oddWidths = new int[elementWidths.length / 2];
    public final int[] evenWidths = new int[elementWidths.length / 2];

    public final int[] getElementWidths() {
        return elementWidths;
    }

    public final int[] getWidthCounts() {
        return widthCounts;
    }

    public final int[] getEvenWidths() {
        return evenWidths;
    }

    public final float[] getEvenRoundingErrors() {
        return evenRoundingErrors;
    }

    public final int[] getOddWidths() {
        return oddWidths;
    }

    public final float[] getOddRoundingErrors() {
        return oddRoundingErrors;
    }

    /** @see #decrementMinError(int[], float[]) */
    public static void incrementMaxError(int[] widths, float errs[]) {
        // Picks the index with the largest error, keeping the first one on ties because the test
        // is strict, and adds one to that width; errs must hold at least widths.length entries.
        // E.g. errs {0.1, 0.4, 0.4} raises widths[1].
        int maxIndex = 0;
        float maxError = errs[0];
        for (int i = 1, length = widths.length; i < length; i++) {
            float error = errs[i];
            if (error > maxError) {
                maxError = error;
                maxIndex = i;
            }
        }
        widths[maxIndex]++;
    }

    /** @see #incrementMaxError(int[], float[]) */
    public static void decrementMinError(int[] widths, float errs[]) {
        // The mirror of incrementMaxError: maxIndex and maxError here track the smallest error,
        // and the first such index loses one.
        int maxIndex = 0;
        float maxError = errs[0];
        for (int i = 1, length = widths.length; i < length; i++) {
            float error = errs[i];
            if (error < maxError) {
                maxError = error;
                maxIndex = i;
            }
        }
        widths[maxIndex]--;
    }

    public static boolean isValidRatio(int[] widths) {
        // The first two widths must make up a set share of the first four,
        // and the widest element must be less than ten times the narrowest.
        int firstTwoSum = widths[0] + widths[1];
        int sum = firstTwoSum + widths[2] + widths[3];
        float ratio = (float) firstTwoSum / sum;
        // E.g. widths {8, 3, 1, 1}: 11 / 13 ≈ 0.846 is inside the band, and max 8 < 10 × min 1, so
        // the result is true. The min/max scan covers every entry, not only the first four, and a
        // zero width fails when the others are non-negative.
        if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
            int minCounter = Integer.MAX_VALUE;
            int maxCounter = Integer.MIN_VALUE;
            for (int counter : widths) {
                if (counter > maxCounter) {
                    maxCounter = counter;
                }
                if (counter < minCounter) {
                    minCounter = counter;
                }
            }
            return maxCounter < 10 * minCounter;
        }
        return false;
    }

    public static int findMatchingPattern(int[] counters, int[][] patternList) throws NotFoundException {
        // Patterns are tried in list order and the first index whose variance is below 0.2 wins,
        // even if a later entry would match more closely.
        for (int i = 0; i < patternList.length; i++) {
            if (patternMatchVariance(counters, patternList[i], 0.45f) < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
