/*
 * Decodes up to twelve bar-coded digits from an EAN-13 row and derives the leading digit from
 * which pattern set each left-half digit matched.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;

public final class Ean13Reader extends UpcEanReader {

  /**
   * Entry d is the left-half parity mask that yields leading digit d; a mask matching no entry
   * rejects the row.
   */
  public static final int[] FIRST_DIGIT_PARITY =
  {
    0, 0xB, 0xD, 0xE, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A
  };

  public final int[] decodeMiddleCounters;

  public Ean13Reader() {
    decodeMiddleCounters = new int[4];
  }

  @Override
  public int decodeMiddle(BitSource row, int[] startRange, StringBuilder resultString)
      throws NotFoundException {
    int[] counters = decodeMiddleCounters;
    // The counter array is shared across calls, so it is zeroed before each row.
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int end = row.getSize();
    int rowOffset = startRange[1];

    int lgPatternFound = 0;

    // The loop ends early if the offset reaches the end of the row, leaving fewer than six digits.
    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = decodeDigit(row, counters, rowOffset, L_AND_G_PATTERNS);
      resultString.append((char) ('0' + bestMatch % 10));
      for (int counter : counters) {
        rowOffset += counter;
      }
      if (bestMatch >= 10) {
        // A match of 10 or more sets a bit, with the first digit as the highest bit. Second-set
        // matches at digits 0 and 2 give 32 + 8 = 40, which is not in the table, so the row fails.
        lgPatternFound |= 1 << (5 - x);
      }
    }

    determineFirstDigit(resultString, lgPatternFound);

    int[] middleRange = findGuardPattern(row, rowOffset, true, MIDDLE_PATTERN);
    rowOffset = middleRange[1];

    for (int x = 0; x < 6 && rowOffset < end; x++) {
      int bestMatch = decodeDigit(row, counters, rowOffset, R_PATTERNS);
      resultString.append((char) ('0' + bestMatch));
      for (int counter : counters) {
        rowOffset += counter;
      }
    }

    // The returned offset lies just past the last right-hand digit.
    return rowOffset;
  }

  @Override
  public BarcodeFormat getBarcodeFormat() {
    return BarcodeFormat.EAN_13;
  }

  public static void determineFirstDigit(StringBuilder resultString, int lgPatternFound)
      throws NotFoundException {
    for (int d = 0; d < 10; d++) {
      if (lgPatternFound == FIRST_DIGIT_PARITY[d]) {
        resultString.insert(0, (char) ('0' + d));
        return;
      }
    }
    throw NotFoundException.getNotFoundInstance();
  }

}
