/*
 * Shows a two-tab page that switches between a pin charge list and a SIM charge view. The view is
 * inflated once and reused. On the first onViewCreated the fragment keeps the activity, builds a
 * ViewPager adapter from two child fragments that get this fragment's arguments, links the
 * TabLayout to it and restyles the tab labels. bindViews must assign both views before
 * setupViewPager runs.
 */
package com.lannedor.mbank.fragment.chargeInternet

import android.content.Context
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.enums.FontType
import unnamed.ViewPagerAdapter

class ChargeInternetTabManagmentFragment : AppPageFragment() {

    private var view: View? = null
    private var context: Context? = null
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout

    // The layout is inflated only once; later calls reuse the kept view
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The context field also marks the first run: it stays null until onViewCreated sets it,
        // so only the first call inflates.
        if (context == null) {
            view = inflater.inflate(R.layout.frg_bill_managment, container, false)
            return view
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (context == null) {
            context = activity
            setupViewPager()
        }
    }

    override fun setupListeners() {
        super.setupListeners()
    }

    private fun setupViewPager() {
        val adapter = ViewPagerAdapter(childFragmentManager)

        val arguments = arguments

        val chargePinListFragment = ChargePinListFragment()
        // Both child pages are given this fragment's arguments.
        chargePinListFragment.arguments = arguments
        adapter.addFragment(chargePinListFragment, getString(R.string.all_charge_internet))

        val chargeInternetList = SimChargeInternetFragment()
        chargeInternetList.arguments = arguments
        adapter.addFragment(chargeInternetList, getString(R.string.charge_sim))

         viewPager.adapter = adapter
        // Linking makes one tab per adapter page, titled by the strings passed to addFragment, so
        // it must come after the adapter is set.
        tabLayout.setupWithViewPager(viewPager)
        // Index 1 opens on the SIM charge page, the second one added.
        viewPager.currentItem = 1
        // This runs last because the tab TextViews exist only after setupWithViewPager.
        styleTabTypefaces()

    }

    private fun styleTabTypefaces() {
        // The TabLayout's first child is treated as the strip of tab views, and each TextView
        // inside a tab gets the normal typeface.
        val tabs = tabLayout.getChildAt(0) as ViewGroup
        val tabsCount = tabs.childCount
        for (t in 0 until tabsCount) {
            val tabChild = tabs.getChildAt(t) as ViewGroup
            val tabChildCount = tabChild.childCount
            for (i in 0 until tabChildCount) {
                val tab = tabChild.getChildAt(i)
                if (tab is TextView) {
                    tab.typeface = MBankApplication.getTypeface(FontType.NORMAL)
                }
            }
        }
    }

    override fun bindViews() {
        viewPager = findViewById(R.id.vp_billsManagmentFrg) as ViewPager
        tabLayout = findViewById(R.id.tabs_billsManagmentFrg) as TabLayout
    }

    override fun getTitleText(): CharSequence = getString(R.string.sim_charge_title)
    override fun getFooterText(): CharSequence? = null
    override fun handleBackPress(): Boolean = false
    override fun getTitleResId(): Int = 1008
}
