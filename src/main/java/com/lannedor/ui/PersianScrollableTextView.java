/*
 * A TextView that, when scrollable is set, draws its text itself as one line. If that line is
 * wider than the view, it scrolls horizontally in a back-and-forth animation and can be dragged by
 * the user. onDraw works out the baseline and scroll bounds lazily whenever needsMeasure is set,
 * which changes to text and text size do. scrollX is shared between the UI thread (drawing and
 * dragging) and the ScrollTask background loop. touchHeld and animating coordinate them: the loop
 * stops while touchHeld is true, and startScrolling starts a new task only while animating is
 * false. Without scrollable, TextView draws the text, which is still shaped on every change.
 */
package com.lannedor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import unnamed.R;
import unnamed.ErrorLogger;
import unnamed.FontManager;
import unnamed.ScreenUtils;
import unnamed.TextShaper;

public class PersianScrollableTextView extends TextView {


    /**
     * Selects the custom single-line drawing and scrolling; otherwise TextView draws the text.
     */
    protected boolean scrollable = false;
    /**
     * Set by text and size changes. onDraw then recomputes baselineY, scrollMinX and the starting
     * scrollX once and clears it.
     */
    protected boolean needsMeasure = true;
    /**
     * X at which the text is drawn. It ranges from scrollMinX, where the text's right edge meets
     * the right padding, to getPaddingLeft(), where its left edge meets the left padding.
     */
    protected volatile int scrollX;
    /**
     * View width minus the text width and the right padding; negative when the text overflows.
     */
    protected int scrollMinX;
    protected float baselineY = 0f;
    protected boolean leftToRight = false;
    /**
     * When non-null, a rectangle inset by one pixel is drawn around the view after the text.
     */
    protected Paint borderPaint = null;
    protected Rect borderRect = null;
    /**
     * Set in onDraw; touch scrolling works only while it is true.
     */
    protected boolean overflowing = false;
    protected float lastTouchX;
    /**
     * Used to tell a quick tap (300 ms or less) from a drag.
     */
    protected long touchDownTime = 0;
    /**
     * Cleared while a tap is replayed to the ancestors, so events that reach this view again skip
     * the scroll handling.
     */
    protected boolean touchEnabled = true;
    /**
     * True from startScrolling until the ScrollTask finishes on the UI thread; prevents a second
     * task from running at the same time.
     */
    protected boolean animating = false;
    protected Typeface fontTypeface;
    protected float variableTextSize;
    /**
     * Pauses the scroll loop. It is set on touch down and by scrollBack at the end of a round
     * trip, which ends the task; touch up clears it and restarts scrolling.
     */
    protected volatile boolean touchHeld = false;
    /**
     * Pixels per dp. The one-pixel step delays are divided by it, so the speed in dp per second is
     * about the same on every screen.
     */
    protected float density = 1f;
    /**
     * Explicit horizontal placement for text that fits, checked alongside the view's gravity.
     */
    protected ScrollableTVGravity scrollGravity;
    boolean isUpdatingText = false;
    /* ---------------  Constructors --------------- */

    public PersianScrollableTextView(Context context) {
        // Skips init, so no attributes are read and the text is not prepared for the scrollable
        // mode.
        super(context);
    }

    public PersianScrollableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public PersianScrollableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    /* ---------------   init --------------- */

    protected void init(Context context, AttributeSet attrs) {
        if (this.isInEditMode()) {
            return;
        }

        // The super constructor has already shaped the text before scrollable was read. Saving it
        // here and setting it again at the end makes onTextChanged shape it for the final mode.
        String text = this.getText().toString();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyControl);
        for (int i = 0; i < a.getIndexCount(); ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.MyControl_fontname) {
                setFontname(context, a.getString(R.styleable.MyControl_fontname));
            } else if (attr == R.styleable.MyControl_variableTextSize) {
                variableTextSize = a.getDimension(R.styleable.MyControl_variableTextSize, 0f);
            } else if (attr == R.styleable.MyControl_leftToRight) {
                if (a.hasValue(attr)) {
                    leftToRight = a.getBoolean(attr, false);
                }
            } else if (attr == R.styleable.MyControl_sTextViewGravity) {
                if (a.hasValue(attr)) {
                    // The integer is used as an enum ordinal, so it must lie within
                    // ScrollableTVGravity's constants, or the array index throws.
                    scrollGravity = ScrollableTVGravity.values()[a.getInt(attr, 0)];
                }
            } else if (attr == R.styleable.MyControl_scrollable) {
                scrollable = a.getBoolean(attr, false);
            }
        }
        a.recycle();

        this.setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        this.setText(text);

    }


    /* ---------------  getters and setters --------------- */


    public float getVariableTextSize() {
        return variableTextSize;
    }


    public void setVariableTextSize(float textSize) {
        variableTextSize = textSize;
    }


    /* ---------------  touch events --------------- */


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // scrolling is enabled when the text is over-flowing, and touch events are enabled
        if (overflowing && touchEnabled) {

            // Actions other than down, up and move go to TextView.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops the background scroll loop at its next check.
                    touchHeld = true;
                    // allow immediate finger manipulation of text
                    lastTouchX = event.getX();
                    // record time, so we can pass a simple click through
                    touchDownTime = SystemClock.uptimeMillis();
                    // done
                    return true;
                case MotionEvent.ACTION_UP:
                    // pass a simple click through by replicating the down and up events to parent
                    if (SystemClock.uptimeMillis() - touchDownTime <= 300L) {
                        if (this.getParent() != null && this.getParent() instanceof View) {
                            // Event to pass along
                            MotionEvent down;
                            // disable touch events so we don't end up in a loop
                            touchEnabled = false;
                            // start with direct parent
                            ViewParent parent = this.getParent();
                            int[] viewCoords = new int[2];
                            // Walks up the ancestors. For each one it converts the screen
                            // coordinates to that ancestor's local coordinates and sends a
                            // synthetic down plus a copy of the up. The first ancestor that
                            // handles either one ends the walk.
                            do {
                                View anyView = (View) parent;
                                // convert location to those of container
                                anyView.getLocationOnScreen(viewCoords);
                                // copy from original event
                                float offsetX = (int) (event.getRawX() - viewCoords[0]);
                                float offsetY = (int) (event.getRawY() - viewCoords[1]);
                                // create replacement event
                                down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, offsetX, offsetY, event.getMetaState());
                                // dispatch replacement down, then original up events
                                boolean handledDown = anyView.dispatchTouchEvent(down);
                                MotionEvent up = MotionEvent.obtain(event);
                                up.setLocation(offsetX, offsetY);
                                boolean handledUp = anyView.dispatchTouchEvent(up);
                                up.recycle();
                                // did either handle the event?
                                if (handledDown || handledUp) {
                                    // done
                                    break;
                                }
                                // go to next highest parent
                                parent = parent.getParent();
                            }
                            // there is such a parent
                            // and it is a view
                            while (parent != null && parent instanceof View);
                            // re-enable touch events
                            touchEnabled = true;
                        }
                    }
                    // resume animation-based scrolling
                    touchHeld = false;
                    // Restarts the round-trip animation if no task is running.
                    startScrolling();
                    // done
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // get X location
                    float touchX = event.getX();
                    // determine scroll offset from last event
                    float scrollDist = touchX - lastTouchX;
                    // track event location
                    lastTouchX = touchX;
                    // scroll by the measured amount
                    scrollX += scrollDist;
                    // don't overshoot the text
                    if (scrollX > this.getPaddingLeft()) { // left text edge
                        scrollX = this.getPaddingLeft();
                    } else if (scrollX < scrollMinX) { // right text edge
                        scrollX = scrollMinX;
                    }
                    // request re-draw
                    this.postInvalidate();
                    // done
                    return true;
            }
        }
        // not an event we handle (or need to)
        return super.onTouchEvent(event);
    }


    /* ---------------  drawing --------------- */


    @Override
    protected void onDraw(Canvas canvas) {
        if (!scrollable) {
            super.onDraw(canvas);
        } else {


            // Measured lazily at draw time, when the view's size is known.
            if (needsMeasure) {
                needsMeasure = false;
                // determining the baseline y-pos of the text
                String text = this.getText().toString();

                Rect bounds = new Rect();
                this.getPaint().getTextBounds(text, 0, text.length(), bounds);

                // vertically centered baseline
                baselineY = this.getMeasuredHeight() - ((this.getMeasuredHeight() - bounds.height()) / 2) - Math.abs(bounds.bottom);

                // the leftmost scroll position
                scrollMinX = this.getMeasuredWidth() - (bounds.right - bounds.left + this.getPaddingRight());

                // text fits: position it according to gravity
                if (scrollMinX >= 0) {
                    overflowing = false;
                    if ((this.getGravity() & Gravity.RIGHT) == Gravity.RIGHT || scrollGravity == ScrollableTVGravity.right) {
                        scrollX = scrollMinX;
                    } else if ((this.getGravity() & Gravity.LEFT) == Gravity.LEFT || scrollGravity == ScrollableTVGravity.left) {
                        scrollX = this.getPaddingLeft();
                    } else {
                        scrollX = scrollMinX / 2;
                    }

                }
                // need to scroll
                else {
                    overflowing = true;
                    // initial text will either be right or left justified, depending on the direction of flow.
                    scrollX = leftToRight ? this.getPaddingLeft() : scrollMinX;
                    startScrolling();
                }
            }

            // draw text manually at scroll position
            this.getPaint().setColor(this.getCurrentTextColor());

            // Drawn as a single run; line breaks are not laid out.
            canvas.drawText(this.getText().toString(), scrollX, baselineY, this.getPaint());

            if (this.borderPaint != null) {

                if (borderRect == null) {
                    borderRect = new Rect();
                }

                // Inset by one pixel so the right and bottom strokes fall inside the view.
                borderRect.left = borderRect.top = 0;
                borderRect.right = this.getMeasuredWidth() - 1;
                borderRect.bottom = this.getMeasuredHeight() - 1;
                canvas.drawRect(borderRect, borderPaint);
            }

        }
    }

    @SuppressLint("NewApi")
    protected void startScrolling() {
        // only start if not already animating
        if (animating == false) {
            // Converts the per-pixel delays: with density 2, forward steps wait 16 ms and return
            // steps 6 ms per pixel.
            density = ScreenUtils.dp2pixel(this.getContext(), 1f);

            // scroll loop, runs on AsyncTask, doesn't bog down user interface.
            final AsyncTask<String, Void, String> scroller = new ScrollTask();
            // Set before the task starts, so a second call made before it runs does nothing.
            animating = true;
            // From Honeycomb on, execute() runs tasks one at a time. The long-running loop is
            // therefore placed on the thread pool so it does not hold up other AsyncTasks.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                scroller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                scroller.execute();
            }
        }
    }

    /**
     * Runs one animation cycle off the UI thread and clears animating on the UI thread when it is
     * done.
     */
    class ScrollTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return scrollLoop(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onScrollFinished(result);
        }

        /**
         * Runs one cycle. It waits 1 s, moves scrollX one pixel per step toward the far end and
         * pauses 2 s there. scrollBack then returns to the start and sets touchHeld, which breaks
         * this loop on its next pass. A touch or an interrupted sleep also ends the loop.
         */
        protected String scrollLoop(String... params) {
            try {
                // Waits one second before moving. animating is already set by startScrolling.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                ErrorLogger.e(e);
            }

            PersianScrollableTextView.this.animating = true;
            PersianScrollableTextView.this.postInvalidate();
            while (true) {
                if (!touchHeld) {
                    // Left to right, the text starts at the left padding and moves left until its
                    // end shows at scrollMinX. Right to left, it starts at scrollMinX and moves
                    // right to the left padding.
                    if (leftToRight) {
                        scrollX--;
                        if (scrollX < scrollMinX) {
                            scrollX = scrollMinX;
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                ErrorLogger.e(e);
                                break;
                            }
                            scrollBack();
                        }
                        PersianScrollableTextView.this.postInvalidate();
                        try {
                            Thread.sleep((long) (32f / density));
                        } catch (InterruptedException e) {
                            ErrorLogger.e(e);
                            break;
                        }

                    } else {
                        scrollX++;
                        if (scrollX > PersianScrollableTextView.this.getPaddingLeft()) {
                            scrollX = PersianScrollableTextView.this.getPaddingLeft();
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                ErrorLogger.e(e);
                                break;
                            }
                            scrollBack();
                        }
                        PersianScrollableTextView.this.postInvalidate();
                        try {
                            Thread.sleep((long) (32f / density));
                        } catch (InterruptedException e) {
                            ErrorLogger.e(e);
                            break;
                        }

                    }
                } else {
                    break;
                }
            }
            return null;

        }

        /**
         * Returns scrollX to the starting edge with shorter delays, stopping early if touched. It
         * sets touchHeld whenever it exits, so the calling loop ends.
         */
        protected void scrollBack() {
            while (true) {
                if (!touchHeld) {
                    if (leftToRight) {
                        scrollX++;
                        if (scrollX > PersianScrollableTextView.this.getPaddingLeft()) {
                            scrollX = PersianScrollableTextView.this.getPaddingLeft();
                            PersianScrollableTextView.this.postInvalidate();
                            break;
                        }
                        PersianScrollableTextView.this.postInvalidate();
                        try {
                            Thread.sleep((long) (12f / density));
                        } catch (InterruptedException e) {
                            ErrorLogger.e(e);
                            break;
                        }

                    } else {
                        scrollX--;
                        if (scrollX < scrollMinX) {
                            scrollX = scrollMinX;
                            PersianScrollableTextView.this.postInvalidate();
                            break;
                        }
                        PersianScrollableTextView.this.postInvalidate();
                        try {
                            Thread.sleep((long) (12f / density));
                        } catch (InterruptedException e) {
                            ErrorLogger.e(e);
                            break;
                        }

                    }
                } else {
                    break;
                }
            }
            touchHeld = true;
        }


        /**
         * Runs on the UI thread through onPostExecute, which lets startScrolling start a new task.
         */
        protected void onScrollFinished(String result) {
            PersianScrollableTextView.this.animating = false;
            super.onPostExecute(result);

        }

    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // The bounds depend on the text size, so the next draw measures again.
        needsMeasure = true;

    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        needsMeasure = true;

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (!isUpdatingText) {
            isUpdatingText = true;

            // Scrollable text, which is drawn directly with drawText, is prepared with
            // prepareRtlText; otherwise prepareText is used.
            text = scrollable ? TextShaper.instance.prepareRtlText(text.toString()) : TextShaper.instance.prepareText(text.toString());
            this.setText(text);

            isUpdatingText = false;
        }

        // Set on every change, including the re-entrant one.
        needsMeasure = true;
    }


    /**
     * The running scroll loop reads this on each step, so its direction changes at once. The start
     * position is recomputed only when needsMeasure is set.
     */
    public void setLeftToRight(boolean value) {
        leftToRight = value;
        this.postInvalidate();
    }

    /**
     * Does not set needsMeasure, and text prepared for the previous mode stays until the text
     * changes again.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        this.postInvalidate();
    }

    public void setFontname(Context context, String fontName) {
        FontManager fontManager = FontManager.getInstance();
        // fontTypeface keeps the lookup result even when it is null, while the TextView keeps its
        // current typeface in that case.
        fontTypeface = fontManager.getTypefaceByName(fontName);
        if (fontTypeface != null)
            setTypeface(fontTypeface);
    }

}
