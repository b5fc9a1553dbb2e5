/*
 * Locates a QR code in a binary image and samples its module grid. detect takes an optional point
 * callback from the hints, finds three finder patterns and hands them to processFinderPatternInfo.
 * That method estimates module size from black-white-black runs between the patterns and derives
 * the dimension and version. It then looks for an alignment pattern near the expected bottom-right
 * and samples through a perspective transform built from those points. The callback is kept in a
 * field so the alignment search can report points.
 */
package unnamed;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

import java.util.Map;

public class QrCodeDetector {
    public final BinaryImage image;
    public PointCallback resultPointCallback;

    public static BinaryImage sampleGrid(BinaryImage binaryImage, ProjectionTransform projectionTransform, int dimension) throws NotFoundException {
        return GridSampler.getInstance().sampleGrid(binaryImage, dimension, dimension, projectionTransform);
    }

    public static int computeDimension(DetectedPoint topLeft, DetectedPoint topRight, DetectedPoint bottomLeft, float moduleSize) throws NotFoundException {
        // Averages the two finder-to-finder distances in modules and adds 7, then moves the result
        // to the form 4k+1. Rounded distances of 14 and 14 give 21, which is kept, while 22 and 20
        // both become 21. A remainder of 3, such as 23, is rejected.
        int dimension = ((MathUtils.round(DetectedPoint.distance(topLeft, topRight) / moduleSize) + MathUtils.round(DetectedPoint.distance(topLeft, bottomLeft) / moduleSize)) / 2) + 7;
        switch (dimension & 3) {
            case 0:
                return dimension + 1;
            case 1:
                return dimension;
            case 2:
                return dimension - 1;
            case 3:
                throw NotFoundException.getNotFoundInstance();
            default:
                return dimension;
        }
    }

    public static ProjectionTransform createProjectionTransform(DetectedPoint topLeft, DetectedPoint topRight, DetectedPoint bottomLeft, DetectedPoint alignmentPattern, int dimension) {
        float bottomRight;
        float x;
        float y;
        // In grid space the finder centres sit 3.5 modules from the edges, so for dimension 21 the
        // far centres are at 17.5.
        float dimMinusThree = ((float) dimension) - 3.5f;
        if (alignmentPattern != null) {
            x = alignmentPattern.getX();
            y = alignmentPattern.getY();
            // An alignment centre lies three modules further in, at 14.5 for dimension 21. Without
            // one, the fourth image point completes a parallelogram from the three finder centres.
            bottomRight = dimMinusThree - 3.0f;
        } else {
            x = (topRight.getX() - topLeft.getX()) + bottomLeft.getX();
            y = (topRight.getY() - topLeft.getY()) + bottomLeft.getY();
            bottomRight = dimMinusThree;
        }
        return ProjectionTransform.fromQuadrilaterals(3.5f, 3.5f, dimMinusThree, 3.5f, bottomRight, bottomRight, 3.5f, dimMinusThree, topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(), x, y, bottomLeft.getX(), bottomLeft.getY());
    }

    public QrCodeDetector(BinaryImage bitMatrix) {
        this.image = bitMatrix;
    }

    // Walks a line from the start point and measures a black-white-black run of pixels.
    public final float sizeOfBlackWhiteBlackRun(int fromX, int fromY, int toX, int toY) {
        // Swaps axes on steep lines so x is always the axis stepped each iteration, as in
        // Bresenham's line algorithm. realX and realY undo the swap when reading pixels.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            int tempTo = toX;
            toX = toY;
            toY = tempTo;
        }
        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        int error = (-dx) / 2;
        int xStep = fromX < toX ? 1 : -1;
        int yStep = fromY < toY ? 1 : -1;
        int y = fromY;
        int state = 0;
        int xLimit = toX + xStep;
        int x = fromX;
        while (true) {
            if (x == xLimit) {
                break;
            }
            int realX = steep ? y : x;
            int realY = steep ? x : y;
            boolean lookingForBlack = state == 1;
            // State 0 waits for a white pixel, state 1 for black, and state 2 for white again;
            // that third change ends the run and returns its length.
            if (lookingForBlack == this.image.isSet(realX, realY)) {
                if (state == 2) {
                    return MathUtils.distance(x, y, fromX, fromY);
                }
                state++;
            }
            error += dy;
            if (error > 0) {
                if (y == toY) {
                    break;
                }
                y += yStep;
                error -= dx;
            }
            x += xStep;
        }
        // Reaching the end of the line in state 2 measures the run to the line end. Ending in an
        // earlier state gives NaN.
        if (state == 2) {
            return MathUtils.distance(xLimit, toY, fromX, fromY);
        }
        return Float.NaN;
    }

    public final float calculateModuleSizeOneWay(int fromX, int fromY, int toX, int toY) {
        int otherToY;
        float result = sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY);
        // mirror the line through the start point, clipped to the image
        int otherToX = fromX - (toX - fromX);
        float scale = 1.0f;
        if (otherToX < 0) {
            // From (100,100) toward (300,150), the mirrored x is -100, so scale is 100/200 = 0.5.
            // x is clipped to 0 and the mirrored y becomes 100 - 50 * 0.5 = 75.
            scale = ((float) fromX) / ((float) (fromX - otherToX));
            otherToX = 0;
        } else if (otherToX >= this.image.getWidth()) {
            scale = ((float) ((this.image.getWidth() - 1) - fromX)) / ((float) (otherToX - fromX));
            otherToX = this.image.getWidth() - 1;
        }
        int scaledToY = (int) (((float) fromY) - (((float) (toY - fromY)) * scale));
        float scaleY;
        if (scaledToY < 0) {
            otherToY = 0;
            scaleY = ((float) fromY) / ((float) (fromY - scaledToY));
        } else if (scaledToY >= this.image.getHeight()) {
            otherToY = this.image.getHeight() - 1;
            scaleY = ((float) ((this.image.getHeight() - 1) - fromY)) / ((float) (scaledToY - fromY));
        } else {
            otherToY = scaledToY;
            scaleY = 1.0f;
        }
        // Both runs start on the same pixel, which is counted twice, hence the minus 1.
        return (result + sizeOfBlackWhiteBlackRun(fromX, fromY, (int) (((float) fromX) + (((float) (otherToX - fromX)) * scaleY)), otherToY)) - 1.0f;
    }

    public final float calculateModuleSize(DetectedPoint pattern, DetectedPoint otherPattern) {
        float calculateModuleSizeOneWay = calculateModuleSizeOneWay((int) pattern.getX(), (int) pattern.getY(), (int) otherPattern.getX(), (int) otherPattern.getY());
        float calculateModuleSizeOneWay2 = calculateModuleSizeOneWay((int) otherPattern.getX(), (int) otherPattern.getY(), (int) pattern.getX(), (int) pattern.getY());
        if (Float.isNaN(calculateModuleSizeOneWay)) {
            // Each one-way sum is divided as a span of seven modules, so one sum is divided by 7
            // and two by 14. A NaN side is left out.
            return calculateModuleSizeOneWay2 / 7.0f;
        }
        if (Float.isNaN(calculateModuleSizeOneWay2)) {
            return calculateModuleSizeOneWay / 7.0f;
        }
        return (calculateModuleSizeOneWay + calculateModuleSizeOneWay2) / 14.0f;
    }

    public final float calculateAverageModuleSize(DetectedPoint topLeft, DetectedPoint topRight, DetectedPoint bottomLeft) {
        return (calculateModuleSize(topLeft, topRight) + calculateModuleSize(topLeft, bottomLeft)) / 2.0f;
    }

    public final DetectorResult detect(Map<DecodeHintType, ?> map) throws NotFoundException, FormatException {
        this.resultPointCallback = map == null ? null : (PointCallback) map.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        return processFinderPatternInfo(new FinderPatternFinder(this.image, this.resultPointCallback).find(map));
    }

    public final AlignmentPattern findAlignmentInRegion(float moduleSize, int estimatedX, int estimatedY, float allowanceFactor) throws NotFoundException {
        // The window is clipped to the image and must be at least three modules wide and tall.
        // Module size 4 and factor 4 give allowance 16, so an estimate at x 10 yields left 0 and
        // width 26, above the minimum of 12.
        int allowance = (int) (allowanceFactor * moduleSize);
        int left = Math.max(0, estimatedX - allowance);
        int width = Math.min(this.image.getWidth() - 1, estimatedX + allowance) - left;
        float minSize = 3.0f * moduleSize;
        if (width < minSize) {
            throw NotFoundException.getNotFoundInstance();
        }
        int top = Math.max(0, estimatedY - allowance);
        int height = Math.min(this.image.getHeight() - 1, estimatedY + allowance) - top;
        if (height < minSize) {
            throw NotFoundException.getNotFoundInstance();
        }
        return new AlignmentPatternFinder(this.image, left, top, width, height, moduleSize, this.resultPointCallback).find();
    }

    public final DetectorResult processFinderPatternInfo(FinderPatternInfo finderPatternInfo) throws NotFoundException, FormatException {
        DetectedPoint topLeft = finderPatternInfo.getTopLeft();
        DetectedPoint topRight = finderPatternInfo.getTopRight();
        DetectedPoint bottomLeft = finderPatternInfo.getBottomLeft();
        float calculateAverageModuleSize = calculateAverageModuleSize(topLeft, topRight, bottomLeft);
        // A module size under one pixel ends in NotFoundException.
        if (!(calculateAverageModuleSize < 1.0f)) {
            int computeDimension = computeDimension(topLeft, topRight, bottomLeft, calculateAverageModuleSize);
            // Dimension 21 gives version (21 - 17) / 4 = 1. Subtracting 7 gives the module
            // distance between finder centres.
            QrVersion versionForNumber = QrVersion.getVersionForNumber((computeDimension - 17) / 4);
            int dimensionForVersion = versionForNumber.getDimensionForVersion() - 7;
            AlignmentPattern alignmentPattern = null;
            if (versionForNumber.getAlignmentPatternCenters().length > 0) {
                float x = (topRight.getX() - topLeft.getX()) + bottomLeft.getX();
                float y = (topRight.getY() - topLeft.getY()) + bottomLeft.getY();
                // Pulls the parallelogram corner toward the top-left centre by this factor. For
                // dimension 25 it is 1 - 3/18, about 0.83.
                float correctionToTopLeft = 1.0f - (3.0f / ((float) dimensionForVersion));
                float x2 = topLeft.getX() + ((x - topLeft.getX()) * correctionToTopLeft);
                float y2 = topLeft.getY() + (correctionToTopLeft * (y - topLeft.getY()));
                // Tries windows of 4, 8 and 16 module sizes and swallows each failure. If all
                // three fail, the transform uses the parallelogram estimate.
                for (int i = 4; i <= 16; i <<= 1) {
                    try {
                        alignmentPattern = findAlignmentInRegion(calculateAverageModuleSize, (int) x2, (int) y2, (float) i);
                        break;
                    } catch (NotFoundException e) {
                    }
                }
            }
            // Points are listed bottom-left, top-left, top-right, with the alignment pattern added
            // last when one was found.
            return new DetectorResult(sampleGrid(this.image, createProjectionTransform(topLeft, topRight, bottomLeft, alignmentPattern, computeDimension), computeDimension), alignmentPattern == null ? new DetectedPoint[]{bottomLeft, topLeft, topRight} : new DetectedPoint[]{bottomLeft, topLeft, topRight, alignmentPattern});
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
