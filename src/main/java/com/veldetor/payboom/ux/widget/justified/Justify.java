package com.veldetor.payboom.ux.widget.justified;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

import org.jetbrains.annotations.NotNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Justifies a TextView's Spannable text in place by widening its whitespace with ScaleSpans.
 */
public class Justify {

    /**
     * Largest horizontal scale factor that may be applied to the spaces of a line to justify it.
     * Lines that would need a larger factor are left unjustified.
     */
    public static final float DEFAULT_MAX_PROPORTION = 10f;

    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");

    /**
     * Replaces the justification spans of the text view with new ones that stretch the spaces of
     * every line, except empty lines, the last line and lines ending with a line feed '\n'.
     *
     * @param justified The {@link Justified} instance whose text view is justified
     */
    public static void setupScaleSpans(@NotNull final Justified justified,
                                       @NotNull final int[] spacesStartsPool,
                                       @NotNull final int[] spacesEndsPool,
                                       @NotNull final ScaleSpan[] charWidthSpansPool) {
        // Precondition: both position pools must hold every whitespace run of any line, because
        // they are written without a bound check.
        final TextView textView = justified.getTextView();
        final CharSequence text = textView.getText();
        // Trailing spaces are hidden with this scale factor: 0 normally, and a tiny nonzero value
        // in edit mode.
        final float textSkewXBackup = textView.isInEditMode() ? 1e-4f : 0f;
        // Text that is not Spannable, such as a plain String, is left untouched.
        if (!(text instanceof Spannable)) {
            return;
        }

        final Spannable result = (Spannable) text;
        final int textLen = result.length();
        if (textLen == 0) {
            return;
        }

        // Old ScaleSpans are removed first, so repeated calls don't compound and the widths below
        // are measured unstretched.
        final ScaleSpan[] spans = result.getSpans(0, result.length(), ScaleSpan.class);
        if (spans != null) {
            for (final ScaleSpan span : spans) {
                result.removeSpan(span);
            }
        }
        final ScaleXSpan[] hiddenSpans = result.getSpans(0, result.length(), ScaleXSpan.class);
        if (hiddenSpans != null) {
            for (final ScaleXSpan span : hiddenSpans) {
                if (span.getScaleX() == textSkewXBackup) {
                    result.removeSpan(span);
                }
            }
        }

        // The layout must already exist, so this may only be called after the view has been laid
        // out.
        final Layout layout = textView.getLayout();
        final int linesCount = layout.getLineCount();
        if (linesCount < 2) {
            return;
        }

        int lineStart, lineEnd, excessPx, lineVisibleEnd, spacesCount;
        final int paddingLeft = textView.getCompoundPaddingLeft();
        final int paddingRight = textView.getCompoundPaddingRight();
        // The cap is taken from the Justified instance.
        final float maxProportion = justified.getMaxProportion();

        final int layoutWidth = textView.getMeasuredWidth() - paddingLeft - paddingRight;
        for (int i = 0; i < linesCount; ++i) {
            lineStart = layout.getLineStart(i);
            // The last line's end is forced to textLen, so the check below always skips it.
            lineEnd = i == linesCount - 1 ? textLen : layout.getLineEnd(i);

            // Do not justify empty lines, the last line or lines ending with a line feed.
            if (lineEnd == lineStart || lineEnd == textLen || result.charAt(lineEnd - 1) == '\n') {
                continue;
            }

            // Do not justify lines that contain only whitespace.
            lineVisibleEnd = layout.getLineVisibleEnd(i);
            if (lineVisibleEnd == lineStart) {
                continue;
            }

            // Do not justify lines that already fill the view.
            excessPx = (int) Math.floor(layoutWidth - Layout.getDesiredWidth(result, lineStart, lineEnd, layout.getPaint()));
            if (excessPx <= 0) {
                continue;
            }

            if (lineVisibleEnd < lineEnd) {
                // In case lineVisibleEnd and lineEnd do not coincide exactly (for example, when the line
                // ends in a space), we insert an invisible span (scaleX = 0) to hide the spaces.
                result.setSpan(new ScaleXSpan(textSkewXBackup), lineVisibleEnd, lineEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            final CharSequence textInLine = result.subSequence(lineStart, lineVisibleEnd);
            final Matcher matcher = WHITESPACE_PATTERN.matcher(textInLine);

            int offsetStart, offsetEnd, spaceChar;
            spacesCount = 0;
            float spacesWidthTotal = 0f;
            while (matcher.find()) {
                offsetStart = matcher.start();
                offsetEnd = matcher.end();
                // Leading whitespace, such as indentation, keeps its width.
                if (offsetStart == 0) {
                    // Do not justify spaces at the start of the line.
                    continue;
                }

                // Hair, thin and non-breaking spaces keep their width.
                if (offsetEnd - offsetStart == 1) {
                    spaceChar = textInLine.charAt(offsetStart);
                    if (spaceChar == '\u200A' || spaceChar == '\u2009' || spaceChar == '\u00A0') {
                        continue;
                    }
                }
                spacesWidthTotal += layout.getPaint().measureText(result, lineStart + offsetStart, lineStart + offsetEnd);
                spacesStartsPool[spacesCount] = offsetStart;
                spacesEndsPool[spacesCount] = offsetEnd;
                ++spacesCount;
            }

            // Only as many runs as the span pool holds get stretched. All runs still count toward
            // spacesWidthTotal.
            if (spacesCount > charWidthSpansPool.length) {
                spacesCount = charWidthSpansPool.length;
            }

            // Justify all segments in the line to fill the view.
            float scaleX = (excessPx + spacesWidthTotal) / spacesWidthTotal;
            if (scaleX > maxProportion) {
                continue;
            }

            for (int j = 0; j < spacesCount; ++j) {
                charWidthSpansPool[j] = new ScaleSpan(scaleX);
                result.setSpan(charWidthSpansPool[j], spacesStartsPool[j] + lineStart, spacesEndsPool[j] + lineStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Ensure the added spaces do not exceed the view width.
            for (int k = 0, diff = (int) Math.ceil(Layout.getDesiredWidth(result, lineStart, lineEnd, layout.getPaint())) - layoutWidth; diff > 0; diff = (int) Math.ceil(Layout.getDesiredWidth(result, lineStart, lineEnd, layout.getPaint())) - layoutWidth) {
                if (++k == 4) {
                    final String message = "Could not compensate for excess space (" + diff + "px).";
                }

                // Remove the previous spans and try again.
                for (int j = 0; j < spacesCount; ++j) {
                    result.removeSpan(charWidthSpansPool[j]);
                }

                // Apply the compensation factor.
                excessPx -= diff + k * k;

                scaleX = (excessPx + spacesWidthTotal) / spacesWidthTotal;

                for (int j = 0; j < spacesCount; ++j) {
                    charWidthSpansPool[j] = new ScaleSpan(scaleX);
                    result.setSpan(charWidthSpansPool[j], spacesStartsPool[j] + lineStart, spacesEndsPool[j] + lineStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public interface Justified {
        float getMaxProportion();

        @NotNull
        TextView getTextView();
    }

    public static class ScaleSpan extends MetricAffectingSpan {
        private final float mProportion;

        public ScaleSpan(final float proportion) {
            mProportion = proportion;
        }

        @Override
        public void updateDrawState(@NotNull final TextPaint textPaint) {
            // The factor multiplies instead of setting, so it combines with any existing scale.
            // Draw and measure apply the same factor, so the measured width matches what is drawn.
            textPaint.setTextScaleX(textPaint.getTextScaleX() * mProportion);
        }

        @Override
        public void updateMeasureState(@NotNull final TextPaint textPaint) {
            textPaint.setTextScaleX(textPaint.getTextScaleX() * mProportion);
        }
    }
}
