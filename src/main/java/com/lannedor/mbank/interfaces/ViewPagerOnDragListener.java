/*
 * Drag listener that tracks which index a dragged card would land on and asks the subclass to swap
 * accounts on drop. The start index is the Integer local state plus one. Each exit on the right or
 * left half of the view steps the drop index by one, but only when swapPager accepts the new
 * index.
 */
package com.lannedor.mbank.interfaces;

import android.view.DragEvent;
import android.view.View;

import com.lannedor.mbank.common.AppLog;

public abstract class ViewPagerOnDragListener implements View.OnDragListener {
    private int cardDropIndex;
    private int cardDragIndex;

    abstract public void swapAccount(int src, int dest);

    abstract public boolean swapPager(int pagerIndex);

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Local state 2 gives drag index 3. One right-side exit with swapPager(4) true
                // makes the drop index 4, and the drop then calls swapAccount(3, 4).
                cardDragIndex = ((Integer) dragEvent.getLocalState()) + 1;
                cardDropIndex = cardDragIndex;
                break;
            case DragEvent.ACTION_DROP:
                // Dropping back on the starting index reports the drop as not handled and swaps
                // nothing.
                if (cardDropIndex == cardDragIndex) {
                    return false;
                }
                swapAccount(cardDragIndex, cardDropIndex);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                AppLog.logI("drag exit", "event.getX(): " + dragEvent.getX() + " v.getWidth() " + 0.3 * view.getWidth());
                // An exit at exactly half the width moves the drop index in neither direction.
                if (dragEvent.getX() > 0.5 * view.getWidth()) {
                    if (swapPager(cardDropIndex + 1))
                        cardDropIndex = cardDropIndex + 1;
                } else if (dragEvent.getX() < 0.5 * view.getWidth()) {
                    if (swapPager(cardDropIndex - 1))
                        cardDropIndex = cardDropIndex - 1;
                }
                break;
        }
        return true;
    }

}
