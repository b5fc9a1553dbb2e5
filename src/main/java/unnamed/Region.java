/*
 * An immutable record of four ints plus a derived end. The constructor takes left, start, length
 * and top, in that order.
 */
package unnamed;

public final class Region {
    public final int end;
    public final int left;
    public final int length;
    public final int start;
    public final int top;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getEnd() {
        return end;
    }

    public int getLength() {
        return length;
    }

    public int getStart() {
        return start;
    }

    public Region(int left, int start, int length, int top) {
        this.left = left;
        this.top = top;
        this.start = start;
        this.length = length;
        // start 5 and length 3 give end 8.
        end = start + length;
    }
}
