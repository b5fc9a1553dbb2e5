/*
 * SearchView that restyles its text field: light typeface, medium text size, card background,
 * title color and a search hint. Every constructor calls initView, which does nothing in the
 * layout editor's preview. All styling depends on a light typeface being available; without one
 * the platform look stays.
 */
package com.lannedor.mbank.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.SearchView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.enums.FontType
import com.lannedor.mbank.sina.R

class CustomSearchView : SearchView {

    constructor(context: Context): super(context) {
        this.initView()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        this.initView()
    }

    @SuppressLint("NewApi")
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        this.initView()
    }

    fun initView() {
        if (this.isInEditMode) {
            return
        }

        styleSearchText()
    }

    fun styleSearchText() {
        val typeface = MBankApplication.getTypeface(FontType.LIGHT)
        if (typeface != null) {
            // The field belongs to the platform's SearchView layout, so its id is looked up by the
            // full name "android:id/search_src_text" rather than through R.
            val textViewID = resources.getIdentifier("android:id/search_src_text", null, null)
            val textView = this.findViewById<TextView>(textViewID)
            textView.typeface = typeface
            // getDimension already returns pixels, so the size is applied in pixel units to avoid
            // scaling it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen.text_size_medium))
            textView.setBackgroundResource(R.drawable.card_number_background)
            textView.setTextColor(ContextCompat.getColor(this.context, R.color.text_title))
            textView.hint = resources.getString(R.string.search)
        }
    }
}
