/*
 * Text view that reshapes its text and shrinks its size to fit the view's content box, searching
 * pixel sizes between a minimum of 8sp and variableTextSize after every change. resizeText sets
 * the available box and width. findBestSize then looks in a cache keyed by text length, and
 * binarySearchSize probes sizes with the TextFitChecker built in initSizer, which lays the text
 * out on a copy of the view's paint. initSizer must run before resizeText does anything. Text,
 * size, line-count, typeface and text-size changes each start a new fit.
 */
package com.lannedor.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import unnamed.FontProvider;
import unnamed.R;
import unnamed.TextReshaper;

public class PersianAutoFitTextView extends TextView {
    protected Typeface typeface;
    /**
     * Copy of the view's paint made on the first setTypeface call; checkFit sets sizes on it, so
     * measuring never changes the paint the view draws with.
     */
    private TextPaint paint;
    /**
     * Content box the text must fit: right is the width and bottom the height inside compound
     * padding, with the top-left corner at 0,0.
     */
    private final RectF availableSpaceRect = new RectF();
    /**
     * Maps a text length to the fitted pixel size; a lookup that returns 0 means no entry.
     */
    private final SparseIntArray textSize = new SparseIntArray();
    private float mMinTextSize;
    /**
     * -1 means no line limit; getMaxLines returns this value.
     */
    private int mMaxLines;

    private float mLineSpacingMultiplier = 1.0f;
    private float mLineSpacingExtra = 0.0f;
    private TextFitChecker mAutofitChecker;
    /**
     * Content width from the last resizeText, used as the wrap width in checkFit.
     */
    private int width;
    private boolean mEnableSizeCache = true;
    private boolean mInitialized = false;
    protected boolean _dirty = true; //text changed
    protected ScrollableTVGravity gravity;
    protected boolean leftToRight = false;//text alignment
    protected float density = 1;
    /**
     * Upper bound of the size search in pixels, converted from the given unit by the setters.
     */
    protected float variableTextSize;
    /**
     * Guard that stops the reshaping setText in onTextChanged from reshaping its own result again.
     */
    boolean updateText = false;

    /**
     * Without attributes, the upper bound is 14 taken as pixels, not scaled by density.
     */
    public PersianAutoFitTextView(Context context) {
        super(context);
        variableTextSize = 14;
        initSizer();
    }

    public PersianAutoFitTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init(context, attrs);
    }

    public PersianAutoFitTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        if (isInEditMode())
            return;

        // The text from XML is saved so it can be set again once the font and sizer exist.
        String s = getText() + "";

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyControl);
        for (int i = 0; i < a.getIndexCount(); ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.MyControl_fontname) {//FONTNAME
                String fontname = a.getString(R.styleable.MyControl_fontname);
                setFontname(context, fontname);
            } else if (attr == R.styleable.MyControl_variableTextSize) {//VariableTextSize
                // getDimension returns pixels. Without this attribute the field stays 0; with a
                // minimum of 16 px the search gets down 16 and up 0, its loop never runs, and 16
                // is used.
                variableTextSize = a.getDimension(R.styleable.MyControl_variableTextSize, 0);
            } else  if(attr == R.styleable.MyControl_leftToRight) {
                if (a.hasValue(attr))
                    leftToRight = a.getBoolean(attr, false);
            }
            else  if(attr == R.styleable.MyControl_sTextViewGravity) {
                if (a.hasValue(attr))
                    gravity = ScrollableTVGravity.values()[a.getInt(attr, 0)];
            }
        }
        initSizer();
        a.recycle();
        setPaintFlags(getPaint().getFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // Setting the saved text again goes through onTextChanged, so it is reshaped and fitted
        // now that initSizer has run.
        setText(s);
    }

    public void initSizer() {


        // 8sp in pixels; at a scaled density of 2 this is 16.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        if (mMaxLines == 0) {
            // no value was assigned during construction
            mMaxLines = -1;
        }
        // The checker returns 1 when the text at the given size does not fit the space and -1 when
        // it does.
        mAutofitChecker = new TextFitChecker() {

            private final RectF r = new RectF();

            @Override
            public int checkFit(final int size, final RectF availableSpace) {
                paint.setTextSize(size);


                String text = getText().toString();

                // A single line is measured as the font spacing high and the full text width wide,
                // without wrapping.
                final boolean singleline = getMaxLines() == 1;
                if (singleline) {
                    r.bottom = paint.getFontSpacing();
                    r.right = paint.measureText(text);
                } else {
                    // Multiple lines are wrapped at the content width. Exceeding the line limit
                    // counts as too big; otherwise the box is the layout height by the widest
                    // line.
                    final StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, mLineSpacingExtra, true);

                    if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines())
                        return 1;
                    r.bottom = layout.getHeight();
                    int maxLineWidth = -1;
                    for (int i = 0; i < layout.getLineCount(); i++) {
                        if (maxLineWidth < (layout.getLineRight(i) - layout.getLineLeft(i)))
                            maxLineWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);

                    }

                    r.right = maxLineWidth;
                }
                // Moves the box to the origin so contains compares it with availableSpaceRect,
                // whose left and top are also 0.
                r.offsetTo(0, 0);

                if (availableSpace.contains(r) == false)
                    return 1;
                return -1;
            }
        };

        mInitialized = true;
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The copy is made here, before resizeText needs it.
        if (paint == null)
            paint = new TextPaint(getPaint());
        paint.setTypeface(tf);
        resizeText();

        super.setTypeface(tf);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
        requestResize();
    }

    /**
     * Returns the tracked value, -1 when unlimited, which checkFit relies on instead of the
     * framework's value.
     */
    @Override
    public int getMaxLines() {
        return mMaxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        mMaxLines = 1;
        requestResize();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            mMaxLines = 1;
        } else {
            mMaxLines = -1;
        }
        requestResize();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        mMaxLines = lines;
        requestResize();
    }

    /**
     * Does not call super.setTextSize directly. The size becomes the new search upper bound in
     * pixels, and the cache is cleared because old sizes were bounded by the old maximum.
     * resizeText then applies the fitted size.
     */
    @Override
    public void setTextSize(int unit, float baseSize) {
        final Context c = getContext();
        final Resources r;
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        variableTextSize = TypedValue.applyDimension(unit, baseSize, r.getDisplayMetrics());
        textSize.clear();
        resizeText();
    }

    /**
     * The new spacing is used by the next fit; this neither clears the cache nor resizes.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        mLineSpacingMultiplier = mult;
        mLineSpacingExtra = add;
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        requestResize();
    }

    private void requestResize() {
        resizeText();
    }

    /**
     * Returns early before initSizer has run, or while the content width is 0 or less, as before
     * the first measure.
     */
    private void resizeText() {

        if (!mInitialized)
            return;
        final int minTextSize = (int) mMinTextSize;

        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width <= 0)
            return;
        availableSpaceRect.right = width;
        availableSpaceRect.bottom = heightLimit;
        superSetTextSize(minTextSize);
    }

    private void superSetTextSize(int minTextSize) {
        int s = findBestSize(minTextSize, (int) variableTextSize, mAutofitChecker, availableSpaceRect);
        // Applied in pixels, as the search result.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, s);
    }

    public void setEnableSizeCache(boolean enableSizeCache) {
        this.mEnableSizeCache = enableSizeCache;
        textSize.clear();
        resizeText();
    }

    /**
     * Texts of equal length share one cache entry, even if their characters measure differently.
     */
    private int findBestSize(int minTextSize, int maxTextSize, TextFitChecker checker, RectF availableSpace) {
        if (!mEnableSizeCache)
            return binarySearchSize(minTextSize, maxTextSize, checker, availableSpace);
        int key = getText().toString().length();
        final int size = textSize.get(key);
        if (size != 0) {
            return size;
        }

        final int bestSize = binarySearchSize(minTextSize, maxTextSize, checker, availableSpace);
        textSize.put(key, bestSize);
        return bestSize;
    }

    /**
     * Searches from down to up - 1. For example, with down 10 and up 13: guess 11 fits (best 10,
     * low 12), guess 12 fails (high 11, best 11), so the search returns 11 and the view gets 11
     * px.
     */
    private int binarySearchSize(int down, int up, TextFitChecker checker, RectF availableSpace) {
        int high, low, best, guess;
        high = up - 1;
        low = down;
        best = low;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even if the addition overflows int.
            guess = (low + high) >>> 1;
            final int check = checker.checkFit(guess, availableSpace);
            if (check < 0)  // textSize is smaller than needed
            {
                best = low;
                low = guess + 1;
            } else if (check > 0) // textSize is bigger than needed
            {
                high = guess - 1;
                best = high;
            } else { //the same
                return guess;
            }
        }

        return best;
    }


    public float getVariableTextSize() {
        return variableTextSize;
    }

    /**
     * Only stores the bound; it is used at the next resize, and cached sizes stay.
     */
    public void setVariableTextSize(float variableTextSize) {
        this.variableTextSize = variableTextSize;


    }

    @Override
    public void setTextSize(float size) {
        // Converts sp to pixels, as setTextSize(int, float) converts its unit.
        this.variableTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        textSize.clear();
        resizeText();
        _dirty = true;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {

        super.onTextChanged(text, start, before, after);

        // The inner setText calls this method again; with updateText set, that call skips
        // reshaping, so reshape runs once per outside change.
        if (!updateText) {
            updateText = true;
            setText(TextReshaper.INSTANCE.reshape(text.toString()));
            updateText = false;
            requestResize();
        }

        _dirty = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cleared first because the cached sizes were fitted to the old dimensions.
        textSize.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            requestResize();
    }

    public void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
        // postInvalidate schedules a redraw and may be called from any thread.
        this.postInvalidate();
    }

    public void setFontname(Context context, String fontname) {
        this.typeface = FontProvider.getInstance().getTypeface(fontname);
        if (typeface != null)
            setTypeface(typeface);
    }

    /**
     * Contract for size probes: negative means the size fits, positive means it is too large, and
     * zero means an exact fit that ends the search.
     */
    interface TextFitChecker {

        int checkFit(final int size, final RectF availableSpace);
    }

}
