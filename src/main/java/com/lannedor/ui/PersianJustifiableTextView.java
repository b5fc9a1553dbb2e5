/*
 * Draws multi-paragraph text itself instead of through TextView's layout, justifying every line
 * except the last of each paragraph to the view width, in right-to-left or left-to-right order.
 * onDraw calls drawJustifiedText, which splits the text on newlines and then splits each paragraph
 * into lines with splitIntoLines. Each line is a list of measured words that ends in a marker
 * entry carrying the summed word width. When wrapHeight is set, onMeasure counts the same lines
 * through getTotalLineCount to size the height, so both paths depend on getMeasuredWidth. Text set
 * on the view is shaped by TextShaper in onTextChanged, and at draw time each word is shaped again
 * for right-to-left display unless detectDigitType matches one of its ranges.
 */
package com.lannedor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.FontManager;
import unnamed.TextShaper;

public class PersianJustifiableTextView extends TextView {


    /**
     * Holds a word and its pixel width. splitIntoLines also appends one entry per line with the
     * text "total", whose width is the summed width of the line's words, so the last element of
     * every line is a marker and not a word.
     */
    class MeasuredWord {
        public int width;
        public String text;


        public MeasuredWord(String text, int width) {
            this.text = text;
            this.width = width;
        }
    }

    /**
     * Guards against re-entry in onTextChanged. The setText call made there fires onTextChanged
     * again, and this flag makes that inner call skip shaping.
     */
    private boolean isUpdatingText = false;
    /**
     * Multiplier of the text size that gives the baseline-to-baseline distance; both drawing and
     * the wrapHeight measure use it.
     */
    private float lineSpacing = 1.0f;
    /**
     * Extra gap after each paragraph, as a multiple of the text size.
     */
    private float paraSpacing = 0.0f;
    /**
     * First-line indent of the first paragraph, as a fraction of the view width; only values
     * strictly between 0 and 1 take effect.
     */
    private float firstLineIndent = 0f;

    private Context context;


    private boolean rightToLeft = true;
    private String fontName = "";
    private float variableTextSize;
    /**
     * Fraction of the parent height, or of the display height, used as the text size when the
     * textSize attribute is given.
     */
    private float textSizeRatio = 0.02f;
    private int alignment = 2; // 0:left, 1:center, 2:right
    private boolean wrapHeight = false;
    /**
     * Pixels added to the height that onMeasure computes when wrapHeight is on.
     */
    private int extraHeight = 4;


    /* ---------------  Constructors --------------- */

    public PersianJustifiableTextView(Context context) {
        // This constructor skips init, so no attributes, typeface or paint flags are applied.
        super(context);
        this.context = context;
    }

    public PersianJustifiableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public PersianJustifiableTextView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs);
    }



    /* ---------------   init --------------- */


    private void init(Context context, AttributeSet attrs) {
        // In the layout editor no attributes are read, and onDraw falls back to plain TextView
        // drawing.
        if (this.isInEditMode())
            return;
        boolean needsInvalidate = false;
        boolean recreateStaticLayout = false;


        String lang = "";

        boolean customTypefaceSet = false;

        // read attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyControl);
        // getIndexCount and getIndex visit only the attributes actually set, so absent ones leave
        // the fields at their defaults.
        for (int i = 0; i < a.getIndexCount(); ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.MyControl_fontname) {
                fontName = a.getString(attr);
                customTypefaceSet = true;
            } else if (attr == R.styleable.MyControl_variableTextSize) {
                variableTextSize = a.getDimension(R.styleable.MyControl_variableTextSize, 0f);
            } else if (attr == R.styleable.MyControl_f_font) {
                // Only records the flag here; the typeface is chosen after the loop.
                lang = a.getBoolean(attr, false) ? "f" : lang;
            } else if (attr == R.styleable.MyControl_textSize) {
                if (a.hasValue(attr)) {
                    textSizeRatio = a.getFloat(attr, 0.0f);
                    if (textSizeRatio > 0) {
                        // Example: a ratio of 0.02 with a 1920 px tall parent gives 38.4 px. When
                        // the view has no parent yet, getParentHeight uses the display height
                        // instead.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, getParentHeight() * textSizeRatio);
                        needsInvalidate = true;
                    }
                }
            } else if (attr == R.styleable.MyControl_lineSpacing) {
                if (a.hasValue(attr)) {
                    lineSpacing = a.getFloat(attr, 1.0f);
                    needsInvalidate = true;
                }
            } else if (attr == R.styleable.MyControl_paraSpacing) {
                if (a.hasValue(attr)) {
                    paraSpacing = a.getFloat(attr, 0.0f);
                    needsInvalidate = true;
                }
            } else if (attr == R.styleable.MyControl_firstLineIndent) {
                if (a.hasValue(attr)) {
                    firstLineIndent = a.getFloat(attr, 0.0f);
                }
            } else if (attr == R.styleable.MyControl_leftToRight) {
                if (a.hasValue(attr)) {
                    // The attribute states left-to-right, so the stored flag is its inverse.
                    rightToLeft = a.getBoolean(attr, false) ? false : true;
                    recreateStaticLayout = true;
                }
            } else if (attr == R.styleable.MyControl_align) {
                if (a.hasValue(attr)) {
                    String align = a.getString(attr).trim().toLowerCase();
                    if (align.equals("left")) {
                        alignment = 0;
                    } else if (align.equals("center")) {
                        alignment = 1;
                    } else {
                        // Any value other than left or center, including right, selects right
                        // alignment.
                        alignment = 2;
                    }
                }
            } else if (attr == R.styleable.MyControl_wrapHeight) {
                if (a.hasValue(attr)) {
                    wrapHeight = a.getBoolean(attr, false);
                }
            } else if (attr == R.styleable.MyControl_extraHeight) {
                if (a.hasValue(attr)) {
                    extraHeight = a.getInt(attr, 4);
                }
            }
        }
        a.recycle();

        // The font is applied after the loop, so the f_font flag is known whichever order the
        // attributes came in.
        if (customTypefaceSet) {
            setFontname(fontName, lang == "f" ? true : false);
        }

        if (recreateStaticLayout) {
            if ("" != null && "".trim().length() > 0) {
                setText("");
            } else {
                // Setting the current text again sends it through onTextChanged once more.
                setText(getText());
            }
        }

        if (!customTypefaceSet && needsInvalidate) {
            invalidate();
        }

        // Adds subpixel positioning, anti-aliasing and kerning on top of the existing paint flags.
        this.setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    /* ---------------  getters and setters --------------- */


    public float getVariableTextSize() {
        // Only stored and returned; nothing else in this class reads it.
        return variableTextSize;
    }


    public void setVariableTextSize(float textSize) {
        variableTextSize = textSize;
    }


    /* ---------------  layouting --------------- */


    @Override
    protected void onDraw(Canvas canvas) {
        if (this.isInEditMode()) {
            super.onDraw(canvas);
            return;
        }

        // TextView's own drawing is bypassed, so the paint color has to be taken from the current
        // text color here.
        this.getPaint().setColor(getCurrentTextColor());
        drawJustifiedText(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!wrapHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            float textHeight = getPaint().getTextSize();
            // The width is recorded first because getTotalLineCount reaches splitIntoLines, which
            // reads getMeasuredWidth.
            setMeasuredDimension(width, getMeasuredHeight());
            // Example: text size 40, lineSpacing 1.2, 5 lines over 2 paragraphs, paraSpacing 0.5
            // and extraHeight 4 give 240 + 20 + 4 = 264 px.
            int height = (int) (textHeight * lineSpacing * this.getTotalLineCount() + (getText().toString().split("\n").length - 1) * textHeight * paraSpacing) + extraHeight;
            setMeasuredDimension(width, height);
        }
    }


    /**
     * Breaks lines greedily. Words are split on single spaces and added to the current line while
     * they fit in the remaining width, counting one space after each word. Example: with a usable
     * width of 100, a space of 4 and three words of 30, the remaining width goes 100 → 66 → 32,
     * and the third word (30 ≤ 32) still fits. A too-wide word starts a new line only if the
     * current line already has a word, so an over-wide word sits alone.
     */
    private List<List<MeasuredWord>> splitIntoLines(String source, boolean indented) {
        String[] words = source.split(" ");


        // Two pixels narrower than the measured width; drawJustifiedText uses the same width, so
        // line breaks and drawing agree.
        int w = getMeasuredWidth() - 2;


        int spaceW = measureTextWidth(" ");
        // String.split drops trailing empty strings, so a paragraph made only of spaces yields no
        // words and null is returned. An empty paragraph yields one empty word.
        if (words.length == 0) {
            return null;
        }
        // word breakdown for first line if it's indented
        int lineWidth = w;
        int wordLineWidth = 0;
        int i = 0;
        List<List<MeasuredWord>> lines = new ArrayList<>();
        lines.add(new ArrayList<MeasuredWord>());
        if (indented) {
            // The indent is removed from the available space and added to the line's total, so the
            // spacing computed in drawJustifiedText leaves room for it.
            lineWidth -= w * firstLineIndent;
            wordLineWidth += w * firstLineIndent;
        }

        for (String word : words) {
            // can we fit the word onto the line
            int wordW = measureTextWidth(word);
            if (wordW > lineWidth && lines.get(i).size() > 0) {
                // add the end marker for the current line
                lines.get(i).add(new MeasuredWord("total", wordLineWidth));
                // create a new line
                lines.add(new ArrayList<MeasuredWord>());
                // reset measured word line width counter
                wordLineWidth = 0;
                lineWidth = w;
                i = lines.size() - 1;
            }

            lines.get(i).add(new MeasuredWord(word, wordW));
            lineWidth -= (wordW + spaceW);

            wordLineWidth += wordW;
        }
        // add the end marker for the current line
        lines.get(i).add(new MeasuredWord("total", wordLineWidth));

        return lines;
    }

    /**
     * Widths are truncated to int and reduced by one pixel; every width in this class is measured
     * here.
     */
    private int measureTextWidth(String text) {
        return (int) (getPaint().measureText(text) - 1);
    }

    private String reshapeForDisplay(String word) {
        // Only in right-to-left mode, and only for words with no character in detectDigitType's
        // ranges, is the word shaped for right-to-left display.
        if (detectDigitType(word) <= 0 && rightToLeft) {
            return TextShaper.instance.prepareRtlText(word);
        } else {
            return word;
        }
    }

    /**
     * Draws each line word by word. Right to left, x starts at the right edge and each word is
     * placed by subtracting its width; left to right, x starts at 0 and grows. On all lines but a
     * paragraph's last, the gap between words is the leftover width spread evenly. Example: width
     * 200 and words of 40, 50 and 30 give a total of 120 and two gaps of 40 px; right to left, the
     * words are drawn at x 160, 70 and 0.
     */
    private void drawJustifiedText(Canvas canvas) {
        String justifiedText = getText().toString();
        String[] paragraphs = justifiedText.split("\n");
        int width = getMeasuredWidth() - 2;

        // Line height is the text size truncated to whole pixels; the first baseline sits one line
        // height below the top.
        float lineHeight = (int) getPaint().getTextSize();
        float yPos = lineHeight;

        int spaceW = measureTextWidth(" ");

        int startX = rightToLeft ? width : 0;
        for (int p = 0; p < paragraphs.length; p++) {
            boolean indented = (firstLineIndent > 0 && firstLineIndent < 1) ? true : false;
            List<List<MeasuredWord>> lines = splitIntoLines(paragraphs[p], p == 0 ? indented : false);
            // Covers the null case from splitIntoLines, so the paragraph still takes up one empty
            // line.
            if (lines == null) lines = splitIntoLines("", false);

            for (int l = 0; l < lines.size(); l++) {
                // The marker at the end of the line holds the summed word width.
                int lineW = lines.get(l).get(lines.get(l).size() - 1).width;
                float xPos = startX;
                int availableW = width - lineW;
                // size minus 2 is the number of gaps: one entry is the marker, and n words have n
                // − 1 gaps.
                float spacePW = availableW / (float) (lines.get(l).size() - 2);

                // last line of the paragraph
                if (l == lines.size() - 1) {
                    // The last line is not stretched. It uses the natural space width, and lineW
                    // becomes the line's real width including those spaces, which the alignment
                    // then uses.
                    spacePW = spaceW;
                    lineW = lineW + (int) (spacePW * (lines.get(l).size() - 2));

                    // Right to left, x is the line's right edge. Alignment 0 puts that edge at
                    // lineW so the line ends at x 0, center uses (lineW + width) / 2, and right
                    // keeps the full width. Left to right, x is the left edge.
                    if (rightToLeft) { // alignment for right to left languages
                        if (alignment == 0) {
                            xPos = lineW;
                        } else if (alignment == 1) {
                            xPos = (lineW + width) / 2;
                        }
                    } else { // alignment for left to right languages
                        if (alignment == 2) {
                            xPos = width - lineW;
                        } else if (alignment == 1) {
                            xPos = (width - lineW) / 2;
                        }
                    }
                }

                // first line of paragraph
                if (l == 0 && p == 0 && indented) {
                    if (rightToLeft) {
                        xPos -= (firstLineIndent * getMeasuredWidth());
                    } else {
                        xPos += (firstLineIndent * getMeasuredWidth());
                    }
                }

                // Stops before the marker entry.
                for (int i = 0; i < lines.get(l).size() - 1; i++) {
                    if (rightToLeft) {
                        xPos -= lines.get(l).get(i).width;
                    }

                    canvas.drawText(reshapeForDisplay(lines.get(l).get(i).text), xPos, yPos, this.getPaint());

                    // Right to left, the next word's right edge sits one gap left of this word's
                    // left edge; left to right, x moves past the word and the gap.
                    xPos = rightToLeft ? xPos - spacePW : xPos + (lines.get(l).get(i).width + spacePW);
                }
                yPos += (lineSpacing * lineHeight);
            }
            // The paragraph gap follows the last line of every paragraph, including the final one.
            yPos += (paraSpacing * lineHeight);
        }
    }

/* ---------------  auxiliaries --------------- */

    public void setRightToLeft() {
        this.rightToLeft = true;
        invalidate();
    }

    public void setLeftToRight() {
        this.rightToLeft = false;
        invalidate();
    }

    /**
     * Unrecognised strings select right alignment. No redraw is requested, so the change shows on
     * the next draw.
     */
    public void setAlign(String align) {
        if (align.equalsIgnoreCase("left")) {
            alignment = 0;
        } else if (align.equalsIgnoreCase("center")) {
            alignment = 1;
        } else {
            alignment = 2;
        }
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Setting the shaped text below re-enters this method. The flag lets the inner call pass
        // through without shaping, which prevents endless recursion.
        if (!isUpdatingText) {
            isUpdatingText = true;

            text = TextShaper.instance.prepareText(text.toString());
            this.setText(text);

            invalidate();
            isUpdatingText = false;
        }
    }

    /**
     * isFarsi is passed through to FontManager. A null result leaves both the current typeface and
     * fontName unchanged.
     */
    public void setFontname(String fontName, boolean isFarsi) {
        Typeface typeface = FontManager.getInstance().getTypeface(fontName, isFarsi);
        if (typeface != null) {
            setTypeface(typeface);
            this.fontName = fontName;
        }

    }

    /**
     * Used only for the textSize ratio; without a parent, the display height stands in.
     */
    private float getParentHeight() {
        return getParent() != null ? ((View) getParent()).getMeasuredHeight() : getScreenSize().y;
    }

    private PointF getScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return new PointF(display.getWidth(), display.getHeight());
    }

    /**
     * Scans characters in order and returns a code for the first character that falls in a range.
     * It returns 1 for 1632–1641, 2 for ASCII digits, 3 for uppercase and 4 for lowercase Latin
     * letters, and 0 if nothing matches. Example: "x12" returns 4 because x comes first.
     */
    private int detectDigitType(String word) {
        word = word.trim();
        for (int i = 0; i < word.length(); i++) {
            if (word.charAt(i) >= 1632 && word.charAt(i) <= 1641) {
                return 1;
            }
            if (word.charAt(i) >= 48 && word.charAt(i) <= 57) {
                return 2;
            }
            if (word.charAt(i) >= 'A' && word.charAt(i) <= 'Z') {
                return 3;
            }
            if (word.charAt(i) >= 'a' && word.charAt(i) <= 'z') {
                return 4;
            }
        }
        return 0;
    }


    /**
     * Counts lines the same way drawJustifiedText breaks them, so it needs getMeasuredWidth to be
     * set. A paragraph for which splitIntoLines returns null counts as one line.
     */
    public int getTotalLineCount() {
        int totalLineCount = 0;
        String[] paragraphs = getText().toString().split("\n");
        if (paragraphs != null) {
            for (int i = 0; i < paragraphs.length; i++) {
                List<List<MeasuredWord>> paragraphLines = splitIntoLines(paragraphs[i], i == 0 && firstLineIndent > 0 && firstLineIndent < 1);
                totalLineCount = totalLineCount + (paragraphLines == null ? 1 : paragraphLines.size());
            }
        }
        return totalLineCount;
    }

    public int getParagraphCount() {
        // Trims first, so leading or trailing newlines add no paragraphs, unlike the splitting in
        // drawing and onMeasure.
        return getText().toString().trim().split("\n").length;
    }

    public int getExactTextHeight() {
        Rect bounds = new Rect();
        Paint textPaint = getPaint();
        // Measures the bounds of the whole text as one run; newlines are not laid out, so the
        // result is a single-line height.
        textPaint.getTextBounds(getText().toString(), 0, getText().length(), bounds);
        return bounds.bottom - bounds.top;
    }

    public void setWrapHeight(boolean wrap) {
        // Read in onMeasure; no new layout is requested here.
        wrapHeight = wrap;
    }

    public void setExtraHeight(int dp) {
        extraHeight = dp;
    }
}
