/*
 * Code-entry EditText that replaces its background with one underline per character cell and draws
 * each typed character above its own cell. The constructors that take attributes call
 * initAttributes. It scales the sizes by screen density, reads theme colors and android:maxLength
 * as the cell count, and turns off the selection menu. It also wraps clicks so the cursor jumps to
 * the end. onDraw works out the cell width on every pass and calls updateLineStyle for each cell,
 * which picks the stroke and color from focus and from whether that cell is the next one to fill.
 */
package com.lannedor.mbank.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.lannedor.map.R
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.enums.FontType

class CodeEntryEditText : AppCompatEditText {
    private var linePaint: Paint? = null
    private var cellWidth = 0f
    private var cellGap = 12f
    /**
     * Default of 7 survives only with the single-argument constructor. initAttributes replaces it
     * with maxLength, or 4 when the attribute is absent.
     */
    private var cellCount = 7f
    private var textOffsetY = 8f
    private var maxLength = 7
    private var strokeWidth = 1f
    private var focusedStrokeWidth = 2f
    /**
     * Parallel to stateColors: index 0 is selected, 1 is focused, 2 is not focused. initAttributes
     * overwrites the colors from the theme.
     */
    private var stateList = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_focused), intArrayOf(-android.R.attr.state_focused))
    private var stateColors = intArrayOf(Color.GREEN, Color.BLACK, Color.GRAY)

    private var colorStateList: ColorStateList = ColorStateList(stateList, stateColors)
    private var clickListener: View.OnClickListener? = null

    override fun onDraw(canvas: Canvas) {
        val availableWidth = width - paddingRight - paddingLeft
        // Example: width 300, no padding, 4 cells, gap 12 gives (300 - 36) / 4 = 66 per cell. A
        // negative gap makes the gaps as wide as the cells, so the width is split into 2n - 1
        // parts.
        cellWidth = if (cellGap < 0) {
            availableWidth / (cellCount * 2 - 1)
        } else {
            (availableWidth - cellGap * (cellCount - 1)) / cellCount
        }
        // startX is an Int, and each step is truncated. A step of 66.5 + 12 advances by 78, so
        // small offsets build up across the cells.
        var startX = paddingLeft
        val bottom = height - paddingBottom
        val textLength = text!!.length
        val textWidths = FloatArray(textLength)
        paint.getTextWidths(text, 0, textLength, textWidths)
        var i = 0
        while (i < cellCount) {
            // The cell whose index equals the text length is the next one to fill. When every cell
            // is filled, no cell matches.
            updateLineStyle(if (i == textLength) true else false)
            val startX1 = startX.toFloat()
            val stopX = (startX + cellWidth).toFloat()
            canvas.drawLine(startX1, bottom.toFloat(), stopX, bottom.toFloat(), linePaint!!)
            if (text!!.length > i) {
                // Centers using half the first character's width for every cell.
                val middle = (startX + cellWidth / 2 - textWidths[0] / 2)
                // The baseline sits textOffsetY above the underline.
                canvas.drawText(text!!, i, i + 1, middle, (bottom - textOffsetY), paint)
            }
            startX += if (cellGap < 0) {
                (cellWidth * 2).toInt()
            } else {
                (cellWidth + cellGap).toInt()
            }
            i++
        }
    }

    /**
     * Only stores the listener. The wrapper installed in initAttributes calls it after moving the
     * cursor, so without that wrapper it is never invoked.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    /**
     * Skips initAttributes: no density scaling, default colors, 7 cells, and the background is
     * kept.
     */
    constructor(context: Context) : super(context) {
        linePaint = Paint(paint)
        linePaint!!.strokeWidth = strokeWidth
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(context, attrs)
    }

    private fun getColorForStates(vararg states: Int): Int {
        // Any state set that no entry matches yields gray.
        return colorStateList.getColorForState(states, Color.GRAY)
    }

    /**
     * A no-op, so callers cannot replace the callback. initAttributes installs its own through
     * super.
     */
    override fun setCustomSelectionActionModeCallback(actionModeCallback: ActionMode.Callback?) {
        // Ignored: the selection action mode stays disabled
    }

    private fun initAttributes(context: Context, attrs: AttributeSet) {
        val displayMetrics = context.resources.displayMetrics
        strokeWidth *= displayMetrics.density
        focusedStrokeWidth *= displayMetrics.density
        linePaint = Paint(paint)
        linePaint!!.strokeWidth = strokeWidth

        // In the layout editor preview, theme lookups are skipped and the default colors stay.
        if (!isInEditMode) {
            val colorAttribute = TypedValue()
            context.theme.resolveAttribute(R.attr.colorControlActivated, colorAttribute, true)
            stateColors[0] = colorAttribute.data
            context.theme.resolveAttribute(R.attr.colorPrimaryDark, colorAttribute, true)
            stateColors[1] = colorAttribute.data
            context.theme.resolveAttribute(R.attr.colorControlHighlight, colorAttribute, true)
            stateColors[2] = colorAttribute.data
        }

        // Removes the default EditText background so only the drawn cell lines show.
        setBackgroundResource(0)
        cellGap *= displayMetrics.density
        textOffsetY *= displayMetrics.density
        // TextView itself enforces this attribute as a length limit; here it only sets how many
        // cells are drawn.
        maxLength = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "maxLength", 4)
        cellCount = maxLength.toFloat()

        // The callback refuses to create the action mode, so no copy or paste menu appears.
        super.setCustomSelectionActionModeCallback(SelectionActionCallback())
        // Keeps the cursor at the end so characters are always appended in cell order, then
        // forwards the click.
        super.setOnClickListener { v ->
            setSelection(text!!.length)
            clickListener?.onClick(v)
        }
        typeface = MBankApplication.getTypeface(FontType.LIGHT)
    }

    /**
     * When focused, every cell uses the thicker stroke, and the next cell gets the selected color.
     * When unfocused, all cells use the thin stroke and the unfocused color.
     */
    private fun updateLineStyle(selected: Boolean) {
        if (isFocused) {
            linePaint!!.strokeWidth = focusedStrokeWidth
            linePaint!!.color = getColorForStates(android.R.attr.state_focused)
            if (selected) {
                linePaint!!.color = getColorForStates(android.R.attr.state_selected)
            }
        } else {
            linePaint!!.strokeWidth = strokeWidth
            linePaint!!.color = getColorForStates(-android.R.attr.state_focused)
        }
    }

    /**
     * Returning false from onCreateActionMode stops the action mode from starting.
     */
    private class SelectionActionCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
        }
    }
}
