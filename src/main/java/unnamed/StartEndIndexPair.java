/*
 * Mutable start and end index handed to indicator code as an IndicatorValue; the setters accept
 * any int without checks.
 */
package unnamed;

public class StartEndIndexPair implements IndicatorValue {
    public int startIndex;
    public int endIndex;

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setStartIndex(int i) {
        startIndex = i;
    }

    public void setEndIndex(int i) {
        endIndex = i;
    }
}
