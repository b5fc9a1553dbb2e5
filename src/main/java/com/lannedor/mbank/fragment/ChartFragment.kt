/*
 * Base class for chart pages that bind no views. The footer text comes from emptySubtitle, which
 * is typed Void? and so can only be null.
 */
package com.lannedor.mbank.fragment

import com.lannedor.mbank.component.AppPageFragment

abstract class ChartFragment : AppPageFragment() {
    override fun bindViews() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getFooterText(): CharSequence? {
        return emptySubtitle as CharSequence?
    }

    open val emptySubtitle: Void?
        get() = null

}
