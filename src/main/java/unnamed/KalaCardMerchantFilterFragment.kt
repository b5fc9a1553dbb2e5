/*
 * This fragment lets the user filter a merchant list by business type, installment count, province
 * and free search text. When the view is created it fetches all three option lists in the
 * background without opening any dialog. Tapping a field does one of three things: it fetches the
 * list and then opens FilterOptionsDialog, it clears a value already chosen, or it opens the
 * dialog over the cached list. A chosen value lives only as the text of its CustomTextView. The
 * submit button reads those texts and passes them to KalaCardMerchantListView.setFilterParam, and
 * the callback's result decides whether the scroll-up button shows and the filter panel toggles.
 */
package unnamed

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.R
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.fragment.kalaCard.KalaCardMerchantListView
import com.lannedor.mbank.sina.R as AppR
import com.lannedor.mbank.view.CustomButton
import com.lannedor.mbank.view.CustomTextInputEditText
import com.lannedor.mbank.view.CustomTextView
import com.github.clans.fab.FloatingActionButton
import retrofit2.Call
import retrofit2.Response

class KalaCardMerchantFilterFragment : BaseFragment() {
    /**
     * These keys tell showOptionsDialog which field a selection is written back to.
     * installmentCountKey also switches that method to numeric sorting.
     */
    val installmentCountKey = "installmentCount"
    val provinceKey = "Province"
    val businessTypeKey = "BusinessType"

    /**
     * The load methods fill these caches and the click handlers read them. While a list is empty,
     * a click on its field fetches it again rather than opening the dialog, so a server that
     * returns no items causes a new request on every click.
     */
    val installmentCounts = arrayListOf<String>()
    val provinces = arrayListOf<String>()
    val businessTypes = arrayListOf<String>()

    override fun getPageId(): Int {
        return 1075
    }

    override fun getTitle(): CharSequence {
        return getString(AppR.string.merchants_list)
    }

    override fun getSubtitle(): CharSequence {
        return ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppR.layout.fragment_kala_card_merchant_list_with_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing false preloads all three lists so later clicks can open dialogs at once, and no
        // dialog pops up on its own when the page opens.
        loadAllFilterData()
    }

    /**
     * The submit button applies the filter only when NetworkUtils.isAvailable returns true for the
     * fragmentView frame.
     */
    fun hasFragmentView(): Boolean {
        return NetworkUtils.isAvailable(fragmentContext, requireView().findViewById<FrameLayout>(R.id.fragmentView))
    }

    /**
     * Only GONE counts as closed, so any other visibility is treated as open and becomes GONE. The
     * arrow points up while the panel is open and down while it is closed.
     */
    fun toggleFilterFields() {
        if (requireView().findViewById<ConstraintLayout>(R.id.container_filter_fields).visibility == View.GONE) {
            requireView().findViewById<ConstraintLayout>(R.id.container_filter_fields).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.expandFilterFiled).setImageResource(AppR.drawable.ic_baseline_keyboard_arrow_up_24)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.expandFilterFiled).setImageResource(AppR.drawable.ic_baseline_keyboard_arrow_down_24)
            requireView().findViewById<ConstraintLayout>(R.id.container_filter_fields).visibility = View.GONE
        }
    }


    /**
     * Fetches the installment plans from the server into [installmentCounts];
     * when [requestInstallmentPlans] is true the options dialog is shown afterwards.
     */
    fun loadInstallmentPlans(requestInstallmentPlans: Boolean) {
        baseActivity.showProgressDialog()
        // The request is asynchronous. When the body or its items are null, the success handler
        // leaves the previous installmentCounts unchanged.
        MicroserviceApi.instance.create(KalaCardApi::class.java).getInstallmentPlan().enqueue(object : ApiCallback3<FilterListResponse>(baseActivity, "get_kalacard_merchant_filter_installment_plan") {
            override fun onSuccessResponse(call: Call<FilterListResponse>, response: Response<FilterListResponse>) {
                val filterListResponse = response.body()
                if (filterListResponse != null) {
                    val items = filterListResponse.items
                    if (items != null) {
                        // Clearing before addAll replaces the cache instead of appending to it, so
                        // repeated loads never duplicate entries.
                        installmentCounts.clear()
                        installmentCounts.addAll(items)
                        // The response can arrive after the view is destroyed. Checking view for
                        // null first keeps requireView from throwing IllegalStateException.
                        if(requestInstallmentPlans && this@KalaCardMerchantFilterFragment.view != null){
                            // The installment dialog is opened non-searchable, unlike the province
                            // and business-type dialogs.
                            showOptionsDialog(installmentCounts, installmentCountKey, requireView().findViewById<CustomTextView>(R.id.installmentCount_et), false)
                        }
                    }
                }
            }

        })
    }

    /**
     * Fetches the business types from the server into [businessTypes];
     * when [requestBusinessType] is true the options dialog is shown afterwards.
     */
    fun loadBusinessTypes(requestBusinessType: Boolean) {
        baseActivity.showProgressDialog()
        MicroserviceApi.instance.create(KalaCardApi::class.java).getBusinessType().enqueue(object : ApiCallback3<FilterListResponse>(baseActivity, "get_kalacard_merchant_filter_Business_type") {
            override fun onSuccessResponse(call: Call<FilterListResponse>, response: Response<FilterListResponse>) {
                val filterListResponse = response.body()
                if (filterListResponse != null) {
                    val items = filterListResponse.items
                    if (items != null) {
                        businessTypes.clear()
                        businessTypes.addAll(items)
                        // This is the same destroyed-view guard as for installment plans. The
                        // business-type dialog opens searchable.
                        if (requestBusinessType && this@KalaCardMerchantFilterFragment.view != null) {
                            showOptionsDialog(businessTypes, businessTypeKey, requireView().findViewById<CustomTextView>(R.id.business_et), true)
                        }
                    }
                }
            }

        })
    }

    /**
     * Fetches the provinces from the server into [provinces];
     * when [requestProvice] is true the options dialog is shown afterwards.
     */
    fun loadProvinces(requestProvice: Boolean) {
        baseActivity.showProgressDialog()
        MicroserviceApi.instance.create(KalaCardApi::class.java).getProvince().enqueue(object : ApiCallback3<FilterListResponse>(baseActivity, "get_kalacard_merchant_filter_province") {
            override fun onSuccessResponse(call: Call<FilterListResponse>, response: Response<FilterListResponse>) {
                val filterListResponse = response.body()
                if (filterListResponse != null) {
                    val items = filterListResponse.items
                    if (items != null) {
                        provinces.clear()
                        provinces.addAll(items)
                        // This is the same destroyed-view guard. The province dialog opens
                        // searchable.
                        if (requestProvice && this@KalaCardMerchantFilterFragment.view != null) {
                            showOptionsDialog(provinces, provinceKey, requireView().findViewById<CustomTextView>(R.id.province_et), true)
                        }
                    }
                }
            }

        })
    }

    /**
     * The three requests run in parallel, and their callbacks may complete in any order. Each one
     * fills only its own list.
     */
    fun loadAllFilterData() {
        loadBusinessTypes(false)
        loadInstallmentPlans(false)
        loadProvinces(false)
    }

    /**
     * Shows the sorted options without "N/A" entries; installment counts are sorted numerically.
     */
    fun showOptionsDialog(items: List<String>, actionBy: String, view: TextView, searchable: Boolean) {
        // Any exception thrown while building the options or showing the dialog reaches the outer
        // catch, which prints it, and no dialog appears.
        try {
            val strs = arrayListOf<String>()
            // An empty list shows a "not exist" error snackbar and returns without opening a
            // dialog.
            if (items.isEmpty()) {
                SnackbarHelper.showSnackbar(fragmentContext,
                        fragmentRootView,
                        -2,
                        SnackType.ERROR,
                        getString(AppR.string.not_exist))
                return
            } else try {
                // For example, ["b", "N/A", "a"] becomes ["a", "b"]. "N/A" entries are dropped and
                // the rest are sorted as text.
                for (item in items) {
                    if (item != "N/A")
                        strs.add(item)
                }
                strs.sort()
            } catch (e: Exception) {
                // If the first pass throws, the list is rebuilt from scratch, this time also
                // skipping null and blank entries, and then sorted again.
                strs.clear()
                items.forEach { item -> if (!item.isNullOrBlank() && item != "N/A") strs.add(item) }
                strs.sort()
            }

            // Installment counts are rebuilt from items as numbers, skipping non-numeric entries. A text sort
            // of "3", "12", "6" gives "12", "3", "6"; this numeric sort gives 3, 6, 12.
            if (actionBy == installmentCountKey) {
                // The numeric pass discards the text-sorted list. It drops "N/A" and any other
                // entry that toIntOrNull rejects, and keeps duplicates. If no entry is numeric,
                // the dialog receives an empty list.
                val sortIntList = arrayListOf<Int>()
                items.forEach {
                    val count = it.toIntOrNull()
                    if (count != null) {
                        sortIntList.add(count)
                    }
                }
                sortIntList.sort()
                strs.clear()
                sortIntList.forEach {
                    strs.add(it.toString())
                }
            }

            // The dialog receives the field's current text, its hint and the searchable flag.
            FilterOptionsDialog(fragmentContext,
                    strs,
                    view.text.toString(),
                    searchable,
                    view.hint.toString(),
                    object : OptionSelectListener {
                        // Cancelling leaves the field's text and icon unchanged.
                        override fun onCancel() {
                        }

                        // The option is written into the field named by actionBy, and the left
                        // drawable becomes the clear icon. A filled field's next click clears it
                        // instead of reopening the dialog. A key that matches none of the three
                        // branches does nothing.
                        override fun onOptionSelected(option: String?) {
                            when (actionBy) {
                                installmentCountKey -> {
                                    requireView().findViewById<CustomTextView>(R.id.installmentCount_et).text = option
                                    requireView().findViewById<CustomTextView>(R.id.installmentCount_et).setCompoundDrawablesWithIntrinsicBounds(AppR.drawable.clear, 0, 0, 0)
                                }
                                provinceKey -> {
                                    requireView().findViewById<CustomTextView>(R.id.province_et).text = option
                                    requireView().findViewById<CustomTextView>(R.id.province_et).setCompoundDrawablesWithIntrinsicBounds(AppR.drawable.clear, 0, 0, 0)
                                }
                                businessTypeKey -> {
                                    requireView().findViewById<CustomTextView>(R.id.business_et).text = option
                                    requireView().findViewById<CustomTextView>(R.id.business_et).setCompoundDrawablesWithIntrinsicBounds(AppR.drawable.clear, 0, 0, 0)
                                }
                            }
                        }
                    }).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPageReady() {

    }

    override fun bindListeners() {
        super.bindListeners()

        // The arrow icon and the title both toggle the same filter panel.
        requireView().findViewById<AppCompatImageView>(R.id.expandFilterFiled).setOnClickListener {
            toggleFilterFields()
        }

        requireView().findViewById<CustomTextView>(R.id.title_tv).setOnClickListener {
            toggleFilterFields()
        }

        // Clears the search text when the touch ends over the left compound drawable.
        requireView().findViewById<CustomTextInputEditText>(R.id.searchable_et).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // The condition holds while the view-relative x lies within totalPaddingLeft, which
                // covers the left drawable. Returning true consumes the touch.
                if (event.x <= requireView().findViewById<CustomTextInputEditText>(R.id.searchable_et).totalPaddingLeft) {
                    requireView().findViewById<CustomTextInputEditText>(R.id.searchable_et).setText("")
                    return@setOnTouchListener true
                }
            }

            // Returning false for every other touch leaves normal editing, focus and cursor
            // placement to the view.
            false
        }

        requireView().findViewById<CustomButton>(R.id.btn_submit_filter).setOnClickListener {
            // Nothing happens when hasFragmentView returns false.
            if (hasFragmentView()) {
                // The arguments go in this order: business type, installment count, search text
                // and province. An empty field is passed as an empty string.
                requireView().findViewById<KalaCardMerchantListView>(R.id.kalaCardMerchantListView).setFilterParam(baseActivity, requireView().findViewById<CustomTextView>(R.id.business_et).text.toString(),
                        requireView().findViewById<CustomTextView>(R.id.installmentCount_et).text.toString(),
                        requireView().findViewById<CustomTextInputEditText>(R.id.searchable_et).text.toString(),
                        requireView().findViewById<CustomTextView>(R.id.province_et).text.toString(),
                        object : FilterResultCallback {
                            override fun onResult(success: Boolean) {
                                // On success the scroll-up button appears and the panel toggles.
                                // This collapses an open panel but reopens one that was already
                                // closed.
                                if (success) {
                                    requireView().findViewById<FloatingActionButton>(R.id.scrollUpList).visibility = View.VISIBLE
                                    toggleFilterFields()
                                } else {
                                    requireView().findViewById<FloatingActionButton>(R.id.scrollUpList).visibility = View.GONE
                                }
                            }
                        })
            }
        }

        // There are three outcomes. With an empty cache the list is fetched and the dialog opens
        // afterwards. A filled field is cleared and gets its down arrow back. Otherwise the dialog
        // opens over the cached list.
        requireView().findViewById<CustomTextView>(R.id.installmentCount_et).setOnClickListener {
            if (installmentCounts.isEmpty()) {
                loadInstallmentPlans(true)
            } else if (!requireView().findViewById<CustomTextView>(R.id.installmentCount_et).text.isNullOrEmpty()) {
                requireView().findViewById<CustomTextView>(R.id.installmentCount_et).text = null
                requireView().findViewById<CustomTextView>(R.id.installmentCount_et).setCompoundDrawablesWithIntrinsicBounds(AppR.drawable.ic_baseline_keyboard_arrow_down_24, 0, 0, 0)
            } else {
                showOptionsDialog(installmentCounts, installmentCountKey, requireView().findViewById<CustomTextView>(R.id.installmentCount_et), false)
            }

        }

        // This follows the same three-way rule as the installment field, using provinces and a
        // searchable dialog.
        requireView().findViewById<CustomTextView>(R.id.province_et).setOnClickListener {
            if (provinces.isEmpty()) {
                loadProvinces(true)
            } else if (!requireView().findViewById<CustomTextView>(R.id.province_et).text.isNullOrEmpty()) {
                requireView().findViewById<CustomTextView>(R.id.province_et).text = null
                requireView().findViewById<CustomTextView>(R.id.province_et).setCompoundDrawablesWithIntrinsicBounds(AppR.drawable.ic_baseline_keyboard_arrow_down_24, 0, 0, 0)
            } else {
                showOptionsDialog(provinces, provinceKey, requireView().findViewById<CustomTextView>(R.id.province_et), true)
            }
        }

        // This follows the same three-way rule, using businessTypes and a searchable dialog.
        requireView().findViewById<CustomTextView>(R.id.business_et).setOnClickListener {
            if (businessTypes.isEmpty()) {
                loadBusinessTypes(true)
            } else if (!requireView().findViewById<CustomTextView>(R.id.business_et).text.isNullOrEmpty()) {
                requireView().findViewById<CustomTextView>(R.id.business_et).text = null
                requireView().findViewById<CustomTextView>(R.id.business_et).setCompoundDrawablesWithIntrinsicBounds(AppR.drawable.ic_baseline_keyboard_arrow_down_24, 0, 0, 0)
            } else {
                showOptionsDialog(businessTypes, businessTypeKey, requireView().findViewById<CustomTextView>(R.id.business_et), true)
            }
        }

        requireView().findViewById<FloatingActionButton>(R.id.scrollUpList).setOnClickListener {
            // The scroll runs after a 100 ms delay. By then the view may be gone, so it is checked
            // before requireView is called.
            Handler().postDelayed({
                if (view == null) return@postDelayed
                requireView().findViewById<NestedScrollView>(R.id.netdScrl_kalaCardMerchantList).fullScroll(View.FOCUS_UP)
                // After scrolling to the top, the filter panel is reopened if it was closed, so
                // the fields are visible again.
                if (requireView().findViewById<ConstraintLayout>(R.id.container_filter_fields).visibility == View.GONE) {
                    toggleFilterFields()
                }

            }, 100)

        }

        val kalaCardMerchantRecyclerView = requireView().findViewById<KalaCardMerchantListView>(R.id.kalaCardMerchantListView).mRecyclerView
        kalaCardMerchantRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // While the list is dragging or settling, the button hides with animation. It
                // shows again, animated, once scrolling returns to idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) requireView().findViewById<FloatingActionButton>(R.id.scrollUpList).show(true) else requireView().findViewById<FloatingActionButton>(R.id.scrollUpList).hide(true)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
