package com.lannedor.mbank.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class MigrationView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {


    /**
     * Returns this so the call can be chained.
     */
    fun hide(): MigrationView {
        this.visibility = View.GONE
        return this
    }

}
