/*
 * Prints RecyclerView scroll activity to standard output: each scroll-state change prints a line
 * for idle, dragging or settling, and each onScrolled call prints a direction chosen from the sign
 * of dx alone.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollLogListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView rv, int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                System.out.println("The RecyclerView is not scrolling");
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
                System.out.println("Scrolling now");
                break;

            case RecyclerView.SCROLL_STATE_SETTLING:
                System.out.println("Scroll Settling");
                break;

        }
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        // A positive dx is labelled right to left and a negative one left to right; a purely
        // vertical scroll prints the no-horizontal line.
        if (dx > 0)
            System.out.println("Scrolled Right To Left");
        else if (dx < 0)
            System.out.println("Scrolled Left To right");
        else
            System.out.println("No Horizontal Scrolled");
    }
}
