/*
 * Shows two charge screens as tabs in a ViewPager. The view is inflated in onCreateView, and
 * onViewCreated builds the pager and its tabs. The tab fonts are restyled only after that, once
 * the tab views exist. Both child fragments receive this fragment's own arguments, which may be
 * null.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.enums.FontType
import com.lannedor.mbank.sina.R
import com.google.android.material.tabs.TabLayout

class SimChargeFragment : BaseFragment() {
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout

    override fun getTitle(): CharSequence {
        return getString(R.string.sim_charge_title)
    }

    override fun getSubtitle(): CharSequence? {
        return null
    }

    override fun isBackEnabled(): Boolean {
        return false
    }

    override fun bindViews() {
        // viewPager and tabLayout are lateinit, so setupViewPager and styleTabFonts throw if they
        // run before these assignments.
        viewPager = findViewById(R.id.vp_billsManagmentFrg) as ViewPager
        tabLayout = findViewById(R.id.tabs_billsManagmentFrg) as TabLayout
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bills_managment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
    }

    private fun styleTabFonts() {
        // This expects the TabLayout's first child to be a ViewGroup that holds one container per
        // tab. It walks those two levels and sets the normal typeface on every TextView it finds.
        val root = tabLayout.getChildAt(0) as ViewGroup
        for (i in 0 until root.childCount) {
            val tabContainer = root.getChildAt(i) as ViewGroup
            for (j in 0 until tabContainer.childCount) {
                val tabChild = tabContainer.getChildAt(j)
                if (tabChild is TextView) {
                    tabChild.typeface = MBankApplication.getTypeface(FontType.NORMAL)
                }
            }
        }
    }

    private fun setupViewPager() {
        val adapter = TabPagerAdapter(childFragmentManager)
        val bundle = arguments
        val chargeFragment: Fragment = ChargeFragment()
        // The same arguments object is handed to each child, so both tabs read the same values.
        chargeFragment.setArguments(bundle)
        adapter.addFragment(chargeFragment, getString(R.string.buy_charge_pin))
        val chargeInternetFragment: Fragment = ChargeInternetFragment()
        chargeInternetFragment.setArguments(bundle)
        adapter.addFragment(
            chargeInternetFragment,
            getString(R.string.direct_charge)
        )
        viewPager.adapter = adapter
        // Tabs are created here from the pager's adapter, so styleTabFonts must come after this
        // line or it finds no tab views.
        tabLayout.setupWithViewPager(viewPager)
        // Index 1 is the second page added, so the direct-charge tab is shown first.
        viewPager.currentItem = 1
        styleTabFonts()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPageId(): Int {
        return 1008
    }
}
