/*
 * Frame that is visible in the asr24 services build and hidden otherwise; every method returns the
 * view itself so calls can be chained.
 */
package com.lannedor.mbank.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.lannedor.mbank.sina.R

class MigrationView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {


    /**
     * hide and show set visibility directly, regardless of the build flag.
     */
    fun hide(): MigrationView {
        this.visibility = View.GONE
        return this
    }

    fun show(): MigrationView {
        this.visibility = View.VISIBLE
        return this
    }

    /**
     * Shown only for the asr24 services build, as the dashboard shows it.
     */
    fun checkMigration(): MigrationView {
        return if (resources.getBoolean(R.bool.is_asr24_services)) show() else hide()
    }

}
