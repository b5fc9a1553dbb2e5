/*
 * Lays children out like a RelativeLayout but lets each child give its margins, width and height
 * as fractions of this layout's measured size. The layout measures once to learn its own size and
 * each child's size. applyPercentages then rewrites every child's LayoutParams from those
 * fractions, and the layout measures again with the new values. The nested LayoutParams reads the
 * fractions from XML attributes. Each instance holds an id from IdGenerator that, with a resource
 * id, keys the background bitmap from BitmapProvider, and an optional LayoutListener is called
 * after every layout pass.
 */
package com.lannedor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import unnamed.BitmapProvider;
import unnamed.IdGenerator;
import unnamed.LayoutListener;
import unnamed.R;

public class PercentLayout extends RelativeLayout {

    /**
     * Null until setLayoutListener is called; onLayout checks for null before calling it.
     */
    LayoutListener layoutListener = null;
    /**
     * Zero means no id yet; the constructors replace it, and setBackgroundResource passes it to
     * BitmapProvider along with the resource id.
     */
    int uid = 0;

    /**
     * Children added without params get the fraction-free default from createDefaultLayoutParams.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    /**
     * The framework calls this when checkLayoutParams rejects a child's params, so each child ends
     * up with this class's LayoutParams.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    public PercentLayout(Context context) {
        super(context);
        // The field initializer has just set uid to 0, so each instance draws one id here.
        if (uid == 0)
            uid = IdGenerator.getInstance().getUniqueId();
    }

    public PercentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (uid == 0)
            uid = IdGenerator.getInstance().getUniqueId();
    }

    public PercentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (uid == 0)
            uid = IdGenerator.getInstance().getUniqueId();
    }

    /**
     * The first pass fills the measured sizes of this layout and its children, which
     * applyPercentages reads. The second pass measures again with the margins and sizes just
     * written; without it the fractions would only take effect on the next layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyPercentages();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Converts each child's fractions to pixels against this layout's current measured size and
     * writes them into the child's own params object.
     */
    void applyPercentages() {
        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            View child = getChildAt(i);
            // The cast holds because checkLayoutParams and generateLayoutParams give every child a
            // PercentLayout.LayoutParams.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // Margins not given as fractions keep their pixel values, since setMargins below
            // writes all four.
            int left = params.leftMargin;
            int right = params.rightMargin;
            int top = params.topMargin;
            int bottom = params.bottomMargin;
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // For example, a left fraction of 0.1 in a layout measured 720 wide gives a left
            // margin of 72; the int cast truncates toward zero.
            if (params.isLeftPercentSet())
                left = (int) (params.getLeftPercent() * width);

            if (params.isRightPercentSet())
                right = (int) (params.getRightPercent() * width);

            if (params.isTopPercentSet())
                top = (int) (params.getTopPercent() * height);

            if (params.isBottomPercentSet())
                bottom = (int) (params.getBottomPercent() * height);
            params.setMargins(left, top, right, bottom);

            // A width fraction of 0.5 of 720 gives 360. With keepAspectRatio and a child measured
            // 200 by 100, the ratio is 2 and the height becomes 180.
            if (params.isWidthPercentSet()) {
                params.width = (int) (params.getWidthPercent() * width);

                if (params.isKeepAspectRatio()) {
                    float ratio = (float) child.getMeasuredWidth() / (float) child.getMeasuredHeight();
                    params.height = (int) ((float) params.width / ratio);
                }
            }

            // Runs after the width block, so when both fractions and keepAspectRatio are set, the
            // width derived here from the height replaces the width fraction's result.
            if (params.isHeightPercentSet()) {
                params.height = (int) (params.getHeightPercent() * (float) height);

                if (params.isKeepAspectRatio()) {
                    float ratio = (float) child.getMeasuredWidth() / (float) child.getMeasuredHeight();
                    params.width = (int) ((float) params.height * ratio);
                }
            }
            // Hands the changed params back to the child, which also makes it request a new
            // layout.
            child.setLayoutParams(params);
        }
    }

    /**
     * Any other params type is rejected, which makes the framework convert it through
     * generateLayoutParams(ViewGroup.LayoutParams).
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * The constructor passes its last two arguments on as width and height, so the default is 50
     * by 10 pixels with no fractions set.
     */
    protected RelativeLayout.LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(10, 10, 50, 10);
    }

    protected RelativeLayout.LayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        // Width, height and any margins are taken from p; no fractions are set.
        RelativeLayout.LayoutParams lp = new LayoutParams(10, 10, p.width, p.height);
        if (p instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) p;
            lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        return lp;
    }

    /**
     * Used when inflating from XML; the fraction attributes are read only through this path.
     */
    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // The bitmap is looked up by the resource id and shared with every view that uses it.
        // Gravity.FILL stretches it over the whole view.
        Bitmap bitmap = BitmapProvider.getInstance().getBitmap(uid, resid);
        BitmapDrawable background = new BitmapDrawable(bitmap);
        background.setGravity(Gravity.FILL);
        this.setBackgroundDrawable(background);
    }

    public void setLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }

    /**
     * The listener runs after super.onLayout, so children already have their final positions when
     * it is called.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutListener != null)
            layoutListener.onLayout();
    }


    /**
     * Adds per-side, width and height fractions to RelativeLayout params. Each value has a flag,
     * so a fraction given as 0 still replaces the pixel value while an absent one leaves it alone.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {

        boolean leftPercentSet = false;
        boolean rightPercentSet = false;
        boolean topPercentSet = false;
        boolean bottomPercentSet = false;
        boolean widthPercentSet = false;
        boolean heightPercentSet = false;

        float leftPercent = 0;
        float rightPercent = 0;
        float topPercent = 0;
        float bottomPercent = 0;
        float widthPercent = 0;
        float heightPercent = 0;

        /**
         * Read by applyPercentages only inside the width or height fraction branches.
         */
        boolean keepAspectRatio = false;

        public boolean isLeftPercentSet() {
            return leftPercentSet;
        }

        public boolean isRightPercentSet() {
            return rightPercentSet;
        }

        public boolean isTopPercentSet() {
            return topPercentSet;
        }

        public boolean isBottomPercentSet() {
            return bottomPercentSet;
        }

        public boolean isWidthPercentSet() {
            return widthPercentSet;
        }

        public boolean isHeightPercentSet() {
            return heightPercentSet;
        }

        public boolean isKeepAspectRatio() {
            return keepAspectRatio;
        }

        public float getLeftPercent() {
            return leftPercent;
        }

        public float getRightPercent() {
            return rightPercent;
        }

        public float getTopPercent() {
            return topPercent;
        }

        public float getBottomPercent() {
            return bottomPercent;
        }

        public float getWidthPercent() {
            return widthPercent;
        }

        public float getHeightPercent() {
            return heightPercent;
        }

        /**
         * width and height are truncated to int and passed on as the pixel size; no fraction flag
         * is set, so applyPercentages leaves these params unchanged.
         */
        public LayoutParams(float left, float top, float width, float height) {
            super((int) width, (int) height);
        }

        /**
         * Reads the standard layout attributes through super, then reads each fraction attribute
         * only when the XML gives it and sets its flag; keepAspectRatio defaults to false.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_LayoutParams);
            try {
                if (a.hasValue(R.styleable.PercentLayout_LayoutParams_left)) {
                    leftPercent = a.getFloat(R.styleable.PercentLayout_LayoutParams_left, 0);
                    leftPercentSet = true;
                }
                if (a.hasValue(R.styleable.PercentLayout_LayoutParams_right)) {
                    rightPercent = a.getFloat(R.styleable.PercentLayout_LayoutParams_right, 0);
                    rightPercentSet = true;
                }
                if (a.hasValue(R.styleable.PercentLayout_LayoutParams_top)) {
                    topPercent = a.getFloat(R.styleable.PercentLayout_LayoutParams_top, 0);
                    topPercentSet = true;
                }
                if (a.hasValue(R.styleable.PercentLayout_LayoutParams_bottom)) {
                    bottomPercent = a.getFloat(R.styleable.PercentLayout_LayoutParams_bottom, 0);
                    bottomPercentSet = true;
                }
                if (a.hasValue(R.styleable.PercentLayout_LayoutParams_width_pl)) {
                    widthPercent = a.getFloat(R.styleable.PercentLayout_LayoutParams_width_pl, 0);
                    widthPercentSet = true;
                }
                if (a.hasValue(R.styleable.PercentLayout_LayoutParams_height_pl)) {
                    heightPercent = a.getFloat(R.styleable.PercentLayout_LayoutParams_height_pl, 0);
                    heightPercentSet = true;
                }
                if (a.hasValue(R.styleable.PercentLayout_LayoutParams_keepAspectRatio)) {
                    keepAspectRatio = a.getBoolean(R.styleable.PercentLayout_LayoutParams_keepAspectRatio, false);
                }
            } finally {
                // Runs from finally, so the TypedArray is recycled even if reading a value throws.
                a.recycle();
            }
        }
    }
}
