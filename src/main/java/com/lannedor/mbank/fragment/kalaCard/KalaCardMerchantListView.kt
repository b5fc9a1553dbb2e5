/*
 * Shows a paged list of merchants matching a filter, fetched from a remote service, with a
 * load-more footer row and an empty-state note. setFilterParam must be called first: it stores the
 * filter and activity that the lateinit fields need, resets paging and starts the first request.
 * Each response goes to setItems, which replaces or extends the accumulated rows and tells the
 * ValueListener whether anything was found. The adapter's onLoadMore advances the page and
 * requests again, so rows build up across pages until a short or empty page ends the footer.
 */
package com.lannedor.mbank.fragment.kalaCard

import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.observers.DisposableCompletableObserver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.sina.R
import retrofit2.Call
import retrofit2.Response
import unnamed.ApiResponseCallback
import unnamed.KalaCardApi
import unnamed.MerchantInfo
import unnamed.MerchantInfoListResponse
import unnamed.MerchantListAdapter
import unnamed.MerchantListItem
import unnamed.MerchantSearchRequest
import unnamed.MicroserviceApi
import unnamed.ValueListener

class KalaCardMerchantListView(ctx: Context, attrs: AttributeSet) : FrameLayout(ctx, attrs) {
    lateinit var mRecyclerView: RecyclerView
    private lateinit var emptyNote: TextView
    private lateinit var mBaseActivity: BaseActivity
    private lateinit var mBusinessType: String
    private lateinit var mInstallmentCount: String
    private lateinit var mNameAddressPhonePattern: String
    private lateinit var mProvinceName: String
    private lateinit var loadMoreLoading: ProgressBar
    private var page: Int = 0
    private var adapter: MerchantListAdapter? = null
    private var valueListener: ValueListener? = null
    var ctx: Context = ctx
    /**
     * Rows accumulated over every page since the last setFilterParam, passed whole to the adapter.
     */
    private val items = ArrayList<MerchantListItem>()
    // row of type 2 is the "load more" footer
    private val loadMoreItem = MerchantListItem(2)
    /**
     * Serves both as the request limit and as the threshold below which a page counts as the last.
     */
    private var pageSize = 20

    init {
        inflate(ctx, R.layout.merchant_list_view, this)
        initViews()
        setListener()
        setupRecyclerView()
    }

    fun initViews() {
        mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        emptyNote = findViewById<TextView>(R.id.empty_note_tv)
        loadMoreLoading = findViewById(R.id.loadMoreLoading_progress)
    }

    fun setupRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)

        adapter = object : MerchantListAdapter(context) {
            override fun onLoadMore() {
                // Incremented before the request so it asks for the next page; a spinner shows
                // until setItems finishes.
                page++
                loadMoreLoading.visibility = VISIBLE
                getMerchantInfoList()
            }

            override fun onCallClick(phone: String?) {
                val dialIntent = Intent(Intent.ACTION_DIAL)
                dialIntent.data = Uri.parse("tel:$phone")
                ctx.startActivity(dialIntent)
            }

        }
        mRecyclerView.adapter = adapter

        // Hidden until a response comes back empty.
        emptyNote.visibility = GONE
    }

    fun setFilterParam(
        baseActivity: BaseActivity,
        businessType: String,
        installmentCount: String,
        nameAddressPhonePattern: String,
        provinceName: String,
        valueListener: ValueListener
    ) {
        this.mBaseActivity = baseActivity
        this.mBusinessType = businessType
        this.mInstallmentCount = installmentCount
        this.mNameAddressPhonePattern = nameAddressPhonePattern
        this.mProvinceName = provinceName
        // Page 0 makes setItems clear the old rows before adding new ones.
        page = 0
        this.valueListener = valueListener
        items.clear()


        getMerchantInfoList()
    }

    private fun getMerchantInfoList() {
        mBaseActivity.showProgressDialog()
        val merchantInfoList = MicroserviceApi.instance
            .createService(KalaCardApi::class.java)
            .getMerchantInfoList(
                MerchantSearchRequest().apply {
                    this.setBusinessType(mBusinessType)
                    this.setInstallmentCount(mInstallmentCount)
                    this.setLimit(pageSize)
                    // Receives the page counter itself (0, 1, 2 and so on), not a row count.
                    this.setOffset(page)
                    this.setNameAddressPhonePattern(mNameAddressPhonePattern)
                    this.setProvinceName(mProvinceName)
                }
            )

        merchantInfoList.enqueue(object :
            ApiResponseCallback<MerchantInfoListResponse>(
                mBaseActivity,
                "get_kalacard_merchant_info_list"
            ) {
            override fun onSuccessResponse(
                call: Call<MerchantInfoListResponse>,
                response: Response<MerchantInfoListResponse>
            ) {
                // A null body or null merchant list is treated as an empty page.
                if (response.body()?.getMerchantInfoList() != null) {
                    setItems(response.body()?.getMerchantInfoList()!!)
                } else setItems(ArrayList())
            }

        })
    }

    private fun setItems(list: ArrayList<MerchantInfo>) {
        // Default text for the no-results case; the empty-after-rows branch replaces it.
        emptyNote.text = ctx.getString(R.string.not_found_any_merchant)
        // Empty page after earlier rows: drop the footer and keep the rows visible with a no-more
        // note.
        if (list.isEmpty() && items.isNotEmpty()) {
            items.remove(loadMoreItem)
            emptyNote.visibility = VISIBLE
            emptyNote.text = ctx.getString(R.string.not_found_more_merchant)
            valueListener?.onValueChanged(false)
            adapter?.notifyDataSetChanged()
        } else if (list.isEmpty()) {
            items.remove(loadMoreItem)
            if (page == 0) {
                items.clear()
            }
            emptyNote.visibility = VISIBLE
            mRecyclerView.visibility = GONE
            adapter?.notifyDataSetChanged()
            valueListener?.onValueChanged(false)
        } else {
            emptyNote.visibility = GONE
            mRecyclerView.visibility = VISIBLE

            if (page == 0) {
                // The listener hears true only for a non-empty first page and false for any empty
                // page.
                valueListener?.onValueChanged(true)
                items.clear()
            }
            items.remove(loadMoreItem)

            // Example with pageSize 20: a 20-row page leaves the footer for another load, while a
            // 13-row page has it added and then removed.
            for (item in list) {
                items.add(MerchantListItem(item))
            }

            if (hasMoreItems()) {
                items.add(loadMoreItem)
            }
            if (list.size < pageSize) {
                items.remove(loadMoreItem)
            }

            adapter?.setItems(items)
        }

        // No scheduler is given, so the refresh runs at subscribe time on the calling thread;
        // either outcome hides the load-more spinner.
        Completable.fromAction(object : Action {
            override fun run() {
                adapter?.notifyDataSetChanged()

            }

        }).subscribe(object : DisposableCompletableObserver() {
            override fun onComplete() {
                loadMoreLoading.visibility = INVISIBLE
            }

            override fun onError(e: Throwable) {
                loadMoreLoading.visibility = INVISIBLE
            }

        })
    }

    fun hasMoreItems(): Boolean {
        // True unless the last row is already a type-2 footer; an empty list also returns true.
        if ((items.size > 0 && items[items.size - 1].getViewType() == 2)) {
            return false
        }
        return true
    }

    fun setListener() {

    }
}
