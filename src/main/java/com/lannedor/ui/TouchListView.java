/*
 * Lets the user reorder list rows by dragging a grabber view, and can also remove a row by
 * flinging it or releasing it toward one side. onInterceptTouchEvent starts a drag when a down
 * event lands within the grabber's horizontal span; it snapshots the row into a bitmap that
 * beginDrag shows in a floating window. onTouchEvent then moves that window, computes the target
 * with getNewPosition, and resizes rows through updateItemHeights. It also autoscrolls near the
 * list edges. On up or cancel it calls endDrag, then the drop or remove listener, then resetViews.
 * Dragging works only while a drag or drop listener is set, and headers are always rejected.
 */
package com.lannedor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import unnamed.R;

/**
 * Custom ListView which supports drag-and-drop reordering of rows.
 */
public class TouchListView extends ListView {

    /**
     * Called with srcPosition and newPosition, and only when newPosition lies within 0 to
     * getCount() - 1.
     */
    public interface DropListener {
        void onDrop(int from, int to);
    }

    /**
     * Called with the previous and the new target position whenever the target changes, and on a
     * down event that reaches onTouchEvent during a drag.
     */
    public interface DragListener {

        void onDrag(int from, int to);
    }

    /**
     * Receives the source position of the removed row; the list then re-binds its adapter through
     * resetViews(true).
     */
    public interface RemoveListener {
        void remove(int which);
    }

    private DragListener dragListener;
    private DropListener dropListener;
    private RemoveListener removeListener;
    /**
     * A touch y above upperScrollBound or below lowerScrollBound, in list coordinates, scrolls the
     * list while dragging.
     */
    private int upperScrollBound;
    private int lowerScrollBound;
    /**
     * Stays -1 when there are no attributes; the normal_height attribute defaults to 0. resetViews
     * restores rows to this height, and getNewPosition uses half of it.
     */
    private int normalHeight = -1;
    /**
     * Height given to the row at the insertion point to open a gap; it defaults to normalHeight.
     */
    private int expandedHeight = -1;
    /**
     * Id of the handle view inside a row; only rows containing it can be dragged or resized.
     */
    private int grabberId = -1;
    /**
     * 0 removes a row with a right fling, 1 by releasing in the right quarter, and 2 by releasing
     * in the left quarter; -1 enables no removal gesture.
     */
    private int removeMode = -1;
    private int dragBackgroundColor = 0;

    public TouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The touch slop widens the initial scroll bounds around the touch point so a drag does
        // not scroll immediately.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // With null attrs, every field keeps its declared default.
        if (attrs != null) {
            TypedArray a = getContext()
                    .obtainStyledAttributes(attrs,
                            R.styleable.TouchListView, 0, 0);
            normalHeight = a.getDimensionPixelSize(
                    R.styleable.TouchListView_normal_height, 0);
            expandedHeight = a.getDimensionPixelSize(
                    R.styleable.TouchListView_expanded_height,
                    normalHeight);
            grabberId = a.getResourceId(R.styleable.TouchListView_grabber,
                    -1);
            dragBackgroundColor = a.getColor(R.styleable.TouchListView_dragndrop_background, Color.TRANSPARENT);
            removeMode = a.getInt(R.styleable.TouchListView_remove_mode, -1);
            a.recycle();
        }
    }

    // Public constructor used by XML layout manager.
    public TouchListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public final void addHeaderView(View v, Object data, boolean isSelectable) {
        // Both header overloads throw whatever the remove mode is.
        throw new RuntimeException("Headers are not supported with TouchListView");
    }

    @Override
    public final void addHeaderView(View v) {
        throw new RuntimeException("Headers are not supported with TouchListView");
    }

    @Override
    public final void addFooterView(View v, Object data, boolean isSelectable) {
        // Modes 1 and 2 throw; other modes add the footer normally.
        if (removeMode == 2 || removeMode == 1) {
            throw new RuntimeException("Footers are not supported with TouchListView in conjunction with remove_mode");
        }
        super.addFooterView(v, data, isSelectable);
    }

    @Override
    public final void addFooterView(View v) {
        if (removeMode == 2 || removeMode == 1) {
            throw new RuntimeException("Footers are not supported with TouchListView in conjunction with remove_mode");
        }
        super.addFooterView(v);
    }

    /**
     * A shared scratch rectangle for fling checks, hit tests, findPositionAt and drop decisions;
     * each use overwrites it.
     */
    private Rect tempRect = new Rect();

    /**
     * The snapshot shown in the floating view; this view owns it and recycles it in endDrag.
     */
    private Bitmap dragBitmap;
    /**
     * Distance from the touched row's top to the touch y; for example, a touch at y 250 on a row
     * whose top is 200 gives 50.
     */
    private int dragPointOffset; // Used to adjust dragView location.

    private final int touchSlop;

    /**
     * Created lazily only when removeMode is 0 and a remove listener exists; once created, it is
     * kept.
     */
    private GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The check runs on every intercept, so a remove listener set after the first touch still
        // creates the detector on the next touch.
        if (removeListener != null && gestureDetector == null) {
            if (removeMode == 0) {
                gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (dragView != null) {
                            // A rightward fling above 1000 pixels per second removes the row only
                            // if it is released past two thirds of the image's drawing-rect right
                            // edge; for a 900-pixel-wide image, that means x greater than 600.
                            if (velocityX > 1000) {
                                Rect r = tempRect;
                                dragView.getDrawingRect(r);
                                if (e2.getX() > r.right * 2 / 3) {
                                    // fast fling right with release near the right
                                    // edge of the dragged row
                                    endDrag();
                                    removeListener.remove(srcPosition);
                                    resetViews(true);
                                }
                            }
                            // flinging is not a supported op for dnd
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
        // Without a drag or drop listener, interception falls straight through to ListView.
        if (dragListener != null || dropListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    // pointToPosition gives an adapter position, and subtracting the first visible
                    // position turns it into a child index.
                    int itemnum = pointToPosition(x, y);
                    if (itemnum == AdapterView.INVALID_POSITION) {
                        break;
                    }

                    View item = getChildAt(itemnum - getFirstVisiblePosition());

                    // Rows without a grabber fall through to the default interception.
                    if (hasGrabber(item)) {
                        dragPointOffset = y - item.getTop();
                        int absPaddingY = (int) ev.getRawY();
                        // rawYOffset converts list-local y to screen y; for example, a touch at y
                        // 250 with a raw y of 550 gives 300.
                        rawYOffset = absPaddingY - y;
                        View dragHandle = item.findViewById(grabberId);
                        Rect hitRect = tempRect;

                        hitRect.left = dragHandle.getLeft();
                        hitRect.right = dragHandle.getRight();
                        hitRect.top = dragHandle.getTop();
                        hitRect.bottom = dragHandle.getBottom();
                        // Only the handle's left-to-right span is compared with the touch x; any y
                        // within the row is accepted.
                        if (!(hitRect.left < x && x < hitRect.right)) {
                            dragView = null;
                            break;
                        }

                        item.setDrawingCacheEnabled(true);
                        // Create a copy of the drawing cache so that it does
                        // not get recycled by the framework when the list
                        // tries to clean up memory
                        Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
                        item.setDrawingCacheEnabled(false);
                        Rect listBounds = new Rect();
                        getGlobalVisibleRect(listBounds, null);
                        // beginDrag receives a list-local y and turns it into a window y using
                        // dragPointOffset and rawYOffset.
                        beginDrag(bitmap, listBounds.left, y);

                        newPosition = itemnum;
                        srcPosition = newPosition;
                        viewHeight = getHeight();
                        // Example: with viewHeight 900, y 100 and touchSlop 16, the upper bound is
                        // min(84, 300) = 84 and the lower bound is max(116, 600) = 600.
                        upperScrollBound = Math.min(y - touchSlop, viewHeight / 3);
                        lowerScrollBound = Math.max(y + touchSlop, viewHeight * 2 / 3);
                        // Returning here skips ListView's own interception for this down event;
                        // from now on, the non-null dragView makes onTouchEvent handle the drag.
                        return false;
                    }

                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Check if the given item has a grabber handle.
     */
    protected boolean hasGrabber(View v) {
        return v.findViewById(grabberId) != null;
    }

    // Find the position at the given point on the screen.
    private int findPositionAt(int x, int y) {
        // Children are scanned from last to first using their hit rectangles, and the adapter
        // position of the first match is returned.
        Rect r = tempRect;

        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).getHitRect(r);

            if (r.contains(x, y)) {
                return getFirstVisiblePosition() + i;
            }
        }

        return AdapterView.INVALID_POSITION;
    }

    /**
     * Derive new location of item from a y-offset.
     */
    private int getNewPosition(int y) {
        // Example: y 400, offset 50 and normalHeight 100 give a probe at 300. If the row there is
        // position 2 and srcPosition is 4, the result is 3. A probe above the list gives 0; a
        // probe over no row otherwise gives INVALID_POSITION.
        y -= (dragPointOffset + normalHeight / 2); // adjust y so it's relative to
        // top of current item
        int newPos = findPositionAt(0, y);

        if (newPos >= 0) {
            if (newPos <= srcPosition) {
                return newPos + 1;
            }
        } else if (y < 0) {
            newPos = 0;
        }

        return newPos;
    }

    /**
     * Current position of item being dragged. This differs from
     * srcPosition because items can be dragged across other items without
     * dropping on them.
     */
    private int newPosition;

    /**
     * Original position of item being dragged.
     */
    private int srcPosition;

    /**
     * Height of this list, used to compute the scroll bounds while dragging.
     */
    private int viewHeight;

    /**
     * Reset the scroll bounds to the list's thirds once the touch has moved past them.
     */
    private void adjustScrollBounds(int y) {
        // Each bound widens back to the list's thirds once the touch crosses it. With viewHeight
        // 900, an upper bound of 84 becomes 300 when y reaches 300.
        if (y >= viewHeight / 3) {
            upperScrollBound = viewHeight / 3;
        }
        if (y <= viewHeight * 2 / 3) {
            lowerScrollBound = viewHeight * 2 / 3;
        }
    }

    /*
     * restore size of  all list entries;
     * invoked after reordering is complete
     */
    private void resetViews(boolean adapterReset) {
        // At the first missing child, the loop optionally re-binds the adapter at the same scroll
        // offset, then lays out and retries that index; it ends only when the child is still
        // missing after layout.
        for (int i = 0; true; ++i) {
            View v = getChildAt(i);
            if (v == null) {
                if (adapterReset) {
                    // re-bind the adapter, keeping the scroll position
                    int position = getFirstVisiblePosition();
                    int y = getChildAt(0).getTop();
                    setAdapter(getAdapter());
                    setSelectionFromTop(position, y);
                }
                layoutChildren(); // force children to be recreated where needed
                v = getChildAt(i);
                if (v == null) {
                    break;
                }
            }

            if (hasGrabber(v)) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                // Only grabber rows get their height and visibility restored.
                params.height = normalHeight;
                v.setLayoutParams(params);
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adjust visibility and size to make it appear as though
     * an item is being dragged around and other items are making
     * room for it.
     * While the dragged item is over its original place it is hidden;
     * otherwise it is shrunk to nearly zero height.
     */
    private void updateItemHeights() {
        // When moving down, the row after the target is expanded; for example, first visible 0,
        // source 2 and target 5 expand child 6.
        int itemIndex = newPosition - getFirstVisiblePosition();

        if (newPosition > srcPosition) {
            itemIndex++;
        }

        View src = getChildAt(srcPosition - getFirstVisiblePosition());

        for (int i = 0; true; ++i) {
            View alphaItem = getChildAt(i);
            if (alphaItem == null) {
                break;
            }

            if (hasGrabber(alphaItem)) {
                int height = normalHeight;
                int v = View.VISIBLE;

                if (alphaItem.equals(src)) {
                    if (newPosition == srcPosition) {
                        // hovering over the original location
                        v = View.INVISIBLE;
                    } else {
                        // don't make zero height, else we won't see the
                        // divider indicating possible insertion point
                        height = 1;
                    }
                } else if (i == itemIndex) {
                    // No gap is opened when the target is the last position.
                    if (newPosition < getCount() - 1) {
                        height = expandedHeight;
                    }
                }

                ViewGroup.LayoutParams params = alphaItem.getLayoutParams();
                params.height = height;
                alphaItem.setLayoutParams(params);
                alphaItem.setVisibility(v);
            }
        }

        // Laying out immediately applies the new heights while the drag continues.
        layoutChildren();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event, even outside a drag, so flings can be detected.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        if ((dragListener != null || dropListener != null) && dragView != null) {
            int action = ev.getAction();

            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The rectangle is read before endDrag, because endDrag clears dragView.
                    Rect r = tempRect;
                    dragView.getDrawingRect(r);
                    endDrag();

                    if (removeMode == 1) {
                        // For an 800-pixel-wide image, mode 1 removes the row when it is released
                        // past x 600, and mode 2 removes it before x 200. Otherwise the row is
                        // dropped and the adapter is kept.
                        if (ev.getX() > r.left + (r.width() * 3 / 4)) {
                            if (removeListener != null) {
                                removeListener.remove(srcPosition);
                            }
                            resetViews(true);
                        } else {
                            if (dropListener != null && newPosition >= 0 && newPosition < getCount()) {
                                dropListener.onDrop(srcPosition, newPosition);
                            }
                            resetViews(false);
                        }
                    } else if (removeMode == 2) {
                        if (ev.getX() < r.left + (r.width() / 4)) {
                            if (removeListener != null) {
                                removeListener.remove(srcPosition);
                            }
                            resetViews(true);
                        } else {
                            if (dropListener != null && newPosition >= 0 && newPosition < getCount()) {
                                dropListener.onDrop(srcPosition, newPosition);
                            }
                            resetViews(false);
                        }
                    } else {
                        if (dropListener != null && newPosition >= 0 && newPosition < getCount()) {
                            dropListener.onDrop(srcPosition, newPosition);
                        }
                        resetViews(false);
                    }
                    break;

                // Down and move events both reposition the floating image and recompute the
                // target.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    updateDragView(x, y);
                    int itemnum = getNewPosition(y);

                    // An invalid target skips resizing and autoscroll for this event.
                    if (itemnum >= 0) {
                        if (action == MotionEvent.ACTION_DOWN || itemnum != newPosition) {
                            if (dragListener != null) {
                                dragListener.onDrag(newPosition, itemnum);
                            }
                            newPosition = itemnum;
                            updateItemHeights();
                        }

                        int speed = 0;
                        adjustScrollBounds(y);
                        // Example with viewHeight 900 and a lower bound of 600: y 700 scrolls by 4
                        // pixels per event and y above 750 by 16. Near the top, y below half the
                        // upper bound scrolls by 16.
                        if (y > lowerScrollBound) {
                            // scroll the list up a bit
                            int factor = 4;
                            if (y > (viewHeight + lowerScrollBound) / 2) {
                                factor = 16;
                            }
                            speed = factor;
                        } else if (y < upperScrollBound) {
                            // scroll the list down a bit
                            int factor = 4;
                            if (y < upperScrollBound / 2) {
                                factor = 16;
                            }
                            speed = -factor;
                        }
                        if (speed != 0) {
                            // The row at the vertical middle is the reference; shifting its top by
                            // speed through setSelectionFromTop scrolls the list.
                            int ref = pointToPosition(0, viewHeight / 2);
                            if (ref == AdapterView.INVALID_POSITION) {
                                // we hit a divider or an invisible view, check
                                // somewhere else
                                ref = pointToPosition(0, viewHeight / 2 + getDividerHeight() + 64);
                            }
                            View v = getChildAt(ref - getFirstVisiblePosition());

                            if (v != null) {
                                int pos = v.getTop();
                                setSelectionFromTop(ref, pos - speed);
                            }
                        }
                    }
                    break;
            }

            // While dragging, every event is consumed, so ListView's own scrolling and clicks do
            // not run.
            return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Set by beginDrag and used by updateDragView; endDrag fetches its own window manager.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;
    private ImageView dragView;

    private int rawYOffset;

    /**
     * Show a floating copy of the dragged row.
     */
    private void beginDrag(Bitmap bitmap, int x, int y) {
        // Any earlier floating view is removed and its bitmap recycled before a new one is shown.
        endDrag();

        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragLayoutParams.x = x;
        dragLayoutParams.y = y - dragPointOffset + rawYOffset;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Because the window is neither focusable nor touchable, touches keep reaching the list
        // during the drag.
        dragLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        final ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(dragBackgroundColor);
        imageView.setImageBitmap(bitmap);
        // Ownership of the bitmap passes to this view until endDrag recycles it.
        dragBitmap = bitmap;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, dragLayoutParams);

        dragView = imageView;
    }

    /**
     * Adjust the transparency of dragView so we can see the items passed underneath
     * as we drag by.
     */
    private void updateDragView(int x,
                                int y) {
        // In mode 1 the image fades from opaque at half width to clear at the right edge; for
        // example, width 800 and x 600 give 0.5. Mode 2 mirrors this, so x 100 gives 0.25.
        int viewWidth = dragView.getWidth();
        if (removeMode == 1) {
            float alpha = 1.0f;
            int width = viewWidth / 2;
            if (x > width) {
                alpha = (float) (viewWidth - x) / (float) (width);
            }
            dragLayoutParams.alpha = alpha;
        } else if (removeMode == 2) {
            float alpha = 1.0f;
            int width = viewWidth / 2;
            if (x < width) {
                alpha = (float) x / (float) (width);
            }
            dragLayoutParams.alpha = alpha;
        }
        // Only y follows the finger; x stays where beginDrag placed it.
        dragLayoutParams.y = y - dragPointOffset + rawYOffset;
        windowManager.updateViewLayout(dragView, dragLayoutParams);
    }

    /**
     * Stop drawing the floating copy of the view being dragged.
     */
    private void endDrag() {
        if (dragView != null) {
            WindowManager windowManager =
                    (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // The drawable is cleared after the view is removed, so the ImageView no longer
            // references the bitmap when it is recycled.
            windowManager.removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }

        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Either this listener or a drop listener turns on drag handling.
     */
    public void setDragListener(
            DragListener l) {
        dragListener = l;
    }

    /**
     * Sets the listener notified when a dragged row is dropped.
     */
    public void setDropListener(
            DropListener l) {
        dropListener = l;
    }

    /**
     * In mode 0, the remove listener can be set at any time, because the fling detector is created
     * on the next intercepted touch.
     */
    public void setRemoveListener(RemoveListener l) {
        removeListener = l;
    }
}
