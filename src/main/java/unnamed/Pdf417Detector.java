/*
 * Checks and cleans the codewords of one row-indicator column, the left or the right one as isLeft
 * says. Each codeword's value mod 30 carries one dimension field, picked by its row number mod 3,
 * with the right column's row number shifted by 2. detectDimension votes these fields into a
 * Region, and the remove methods null out codewords whose field, row number or row order disagree
 * with it. getColumnHistogram runs dimension detection and isolated-codeword removal, then counts
 * the codewords in each row.
 */
package unnamed;

public final class Pdf417Detector extends AbstractDetector {
  public final boolean isLeft;

  public Pdf417Detector(BoundingBox boundingBox, boolean isLeft) {
    super(boundingBox);
    this.isLeft = isLeft;
  }

  /**
   * First derives row numbers and drops codewords that do not match the region. It then scans the
   * entries from the top corner's y to the bottom corner's y on this side, keeping row numbers in
   * order.
   */
  public void removeUnreliableCodewords(Region region) {
    Codeword[] codewords = getCodewords();
    normalizeCodewords();
    removeMismatchedCodewords(codewords, region);

    BoundingBox bbb = getBoundingBox();
    ResultPoint startPoint = isLeft ? bbb.getTopLeft() : bbb.getTopRight();
    ResultPoint endPoint = isLeft ? bbb.getBottomLeft() : bbb.getBottomRight();
    int startColumn = getColumn((int) startPoint.getY());
    int endColumn = getColumn((int) endPoint.getY());

    int previousRowNumber = -1;
    // continuousRowCount counts codewords on the current row. maxRowCount holds the longest such
    // run recorded when stepping to the next row, starting at 1.
    for(int index = startColumn, continuousRowCount = 0, maxRowCount = 1; index < endColumn; index++) {
      if(codewords[index] != null) {
        Codeword codeword = codewords[index];
        int diff = codeword.getRowNumber() - previousRowNumber;
        switch(diff) {
          case 0:
            continuousRowCount++;
            break;
          case 1:
            maxRowCount = Math.max(maxRowCount, continuousRowCount);
            previousRowNumber = codeword.getRowNumber();
            continuousRowCount = 1;
            break;
          default:
            // A step back, a row at or past region.getEnd(), or a jump larger than the index drops
            // the codeword outright.
            if(diff < 0 || codeword.getRowNumber() >= region.getEnd() || diff > index) {
              codewords[index] = null;
              continue;
            }

            // The checked gap grows with the run length: with maxRowCount 4, a jump of 3 rows
            // becomes 6, so the six entries before index are examined.
            if(maxRowCount > 2) {
              diff *= maxRowCount - 2;
            }
            boolean isNeighbor = diff >= index;
            int neighborIndex = 1;
            while(neighborIndex <= diff && !isNeighbor) {
              isNeighbor = codewords[index - neighborIndex] != null;
              neighborIndex++;
            }
            // A jump is kept only when the gap is below index and every examined earlier entry is
            // empty; otherwise the codeword is removed.
            if(isNeighbor) {
              codewords[index] = null;
              continue;
            }

            previousRowNumber = codeword.getRowNumber();
            continuousRowCount = 1;
        }
      }
    }
  }

  public final void removeIsolatedCodewords(Region region) {
    BoundingBox bbb = getBoundingBox();
    ResultPoint startPoint = isLeft ? bbb.getTopLeft() : bbb.getTopRight();
    ResultPoint endPoint = isLeft ? bbb.getBottomLeft() : bbb.getBottomRight();
    int startColumn = getColumn((int) startPoint.getY());
    int endColumn = getColumn((int) endPoint.getY());
    Codeword[] codewords = getCodewords();

    int previousRowNumber = -1;
    for (int index = startColumn, continuousRowCount = 0, maxRowCount = 1; index < endColumn; index++) {
      if (codewords[index] != null) {
        Codeword codeword = codewords[index];
        // Unlike removeUnreliableCodewords, this pass sets row numbers itself, and on a jump it
        // drops only codewords whose row is at or past region.getEnd().
        codeword.setRowNumberAsRowIndicatorColumn();
        int diff = codeword.getRowNumber() - previousRowNumber;
        switch(diff) {
          case 0:
            continuousRowCount++;
            break;
          case 1:
            maxRowCount = Math.max(maxRowCount, continuousRowCount);
            previousRowNumber = codeword.getRowNumber();
            continuousRowCount = 1;
            break;
          default:
            if (codeword.getRowNumber() >= region.getEnd()) {
              codewords[index] = null;
              continue;
            }
            previousRowNumber = codeword.getRowNumber();
            continuousRowCount = 1;
        }
      }
    }
  }

  public Region detectDimension() {
    Codeword[] codewords = getCodewords();

    BarcodeValue barcodeRow = new BarcodeValue();
    BarcodeValue barcodeColumn = new BarcodeValue();
    BarcodeValue barcodeEncodeLevel = new BarcodeValue();
    BarcodeValue barcodeCodeCount = new BarcodeValue();

    for (Codeword codeword : codewords) {
      if (codeword == null) {
        continue;
      }
      codeword.setRowNumberAsRowIndicatorColumn();

      // Example: value 65 with row number 3 on the left gives 65 % 30 = 5 and 3 % 3 = 0, which is
      // a column vote of 16. On the right, 3 + 2 = 5 and 5 % 3 = 2, which is a row vote of 6.
      int value = codeword.getValue() % 30;
      int rowIndicatorColumn = codeword.getRowNumber();
      if (!isLeft) {
        rowIndicatorColumn += 2;
      }
      switch (rowIndicatorColumn % 3) {
        case 0:
          barcodeColumn.setValue(value * 3 + 1);
          break;
        case 1:
          barcodeCodeCount.setValue(value / 3);
          barcodeEncodeLevel.setValue(value % 3);
          break;
        case 2:
          barcodeRow.setValue(value + 1);
          break;
      }
    }

    // No region is returned if any field has no vote, if the row value is under 1, or if column
    // plus level falls outside 3 to 90. Only the first of each vote's values is used.
    if (barcodeRow.getValue().length == 0 || barcodeColumn.getValue().length == 0 ||
        barcodeEncodeLevel.getValue().length == 0 || barcodeCodeCount.getValue().length == 0 ||
        barcodeRow.getValue()[0] < 1 || barcodeColumn.getValue()[0] + barcodeEncodeLevel.getValue()[0] < 3 ||
        barcodeColumn.getValue()[0] + barcodeEncodeLevel.getValue()[0] > 90) {
      return null;
    }

    Region region = new Region(barcodeRow.getValue()[0], barcodeColumn.getValue()[0], barcodeEncodeLevel.getValue()[0], barcodeCodeCount.getValue()[0]);
    removeMismatchedCodewords(codewords, region);
    return region;
  }

  public int[] getColumnHistogram() {
    Region region = detectDimension();
    if (region == null) {
      return null;
    }
    removeIsolatedCodewords(region);
    // Returns null when dimension detection fails. The histogram has one slot per row below
    // region.getEnd(), and row numbers beyond that are not counted.
    int columnHistogramSize = region.getEnd();
    int[] columnHistogram = new int[columnHistogramSize];

    for (Codeword codeword : getCodewords()) {
      if (codeword != null) {
        int rowNumber = codeword.getRowNumber();
        if (rowNumber < columnHistogramSize) {
          columnHistogram[rowNumber]++;
        }
      }
    }
    return columnHistogram;
  }

  public boolean isLeft() {
    return isLeft;
  }

  public final void removeMismatchedCodewords(Codeword[] codewords, Region region) {
    for (int index = 0; index < codewords.length; index++) {
      Codeword codeword = codewords[index];
      if (codeword == null) {
        continue;
      }

      int value = codeword.getValue() % 30;
      int rowIndicatorColumn = codeword.getRowNumber();
      // Rows above region.getEnd() are removed; a row equal to it stays and is still checked by
      // its field.
      if (rowIndicatorColumn > region.getEnd()) {
        codewords[index] = null;
        continue;
      }
      if (!isLeft) {
        rowIndicatorColumn += 2;
      }
      switch (rowIndicatorColumn % 3) {
        case 0:
          if (value * 3 + 1 != region.getStart()) {
            codewords[index] = null;
          }
          break;
        case 1:
          if (value / 3 != region.getTop() || value % 3 != region.getLength()) {
            codewords[index] = null;
          }
          break;
        case 2:
          if (value + 1 != region.getLeft()) {
            codewords[index] = null;
          }
          break;
      }
    }
  }

  public final void normalizeCodewords() {
    for (Codeword codeword : getCodewords()) {
      if (codeword != null) {
        codeword.setRowNumberAsRowIndicatorColumn();
      }
    }
  }

  @Override
  public String toString() {
    return "IsLeft: " + isLeft + "\n" + super.toString();
  }
}
