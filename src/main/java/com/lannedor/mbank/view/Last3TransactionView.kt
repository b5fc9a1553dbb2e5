/*
 * Lists the most recent transactions from TransactionRepository in a RecyclerView, with an
 * unread-count badge and the last sync time. Only the two-argument constructor inflates the
 * layout. Callers then run setTransactionData, which checks the visibility setting, builds rows
 * through TransactionSearch.RowBuilder and shows the view only when there is at least one row. A
 * tap on any row is forwarded as a click on the whole view.
 */
package com.lannedor.mbank.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.enums.TimeShowType
import com.lannedor.mbank.sina.R
import unnamed.TransactionRepository
import unnamed.DateUtils
import unnamed.ItemClickListener
import unnamed.TransactionSearchAdapter
import unnamed.PreferenceStore
import unnamed.SearchItem
import unnamed.SettingManager
import unnamed.TransactionSearch

class Last3TransactionView : LinearLayout {

    /**
     * Only this constructor inflates last_3_transaction_view; the other two leave the view with no
     * children.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    constructor(context: Context) : super(context) {}

    private fun inflateLayout() {
        View.inflate(context, R.layout.last_3_transaction_view, this)
        onViewInflated()
    }


    private fun onViewInflated() {}

    private fun setupRecyclerView(rows: ArrayList<SearchItem>) {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.setNestedScrollingEnabled(false);
        val mLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = null
        // The final state is enabled; the false set a few lines above is overridden.
        recyclerView.setNestedScrollingEnabled(true);
        // A tap on any row calls performClick on this view, so the click listener set on the whole
        // view handles it and the position and id are dropped.
        val searchItemHelper = TransactionSearchAdapter(context, rows, object :ItemClickListener {
            override fun onItemClick(position: Int, viewId: Long) {
                performClick()
            }
        })
        recyclerView.adapter = searchItemHelper
    }

    private fun updateLastUpdateTime() {
        val lastSync = PreferenceStore.getLastTrSyncTime()
        // A stored time of zero or less leaves the label with whatever text it already has.
        if (lastSync > 0) {
            val lastUpdateTimeTxtView: CustomTextView = findViewById(R.id.last_transaction_update_time_view)
            lastUpdateTimeTxtView.text = context.getString(R.string.to_date_parameter, DateUtils.formatDate(lastSync, TimeShowType.SHORT_DATE_TIME, false))
        }
    }

    fun setTransactionData() {
        val settingManager = SettingManager.getInstance()
        if (!settingManager.isLastTransactionVisible()) {
            visibility = View.GONE
            return
        }
        var rows: ArrayList<SearchItem>
        val rowBuilder = TransactionSearch.RowBuilder
        val appDataSource = TransactionRepository.getInstance()
        val trans: List<TransactionHistory> = appDataSource.lastTransactions
        rows = rowBuilder.buildRows(trans);
        val lastTransactionView: LinearLayout = findViewById(R.id.last_transaction_view)
        // Both views start hidden, so a reload that returns zero rows hides a widget that was
        // shown before.
        lastTransactionView.visibility = View.GONE
        visibility = View.GONE
        if (rows!!.size > 0) {
            visibility = View.VISIBLE
            lastTransactionView.visibility = View.VISIBLE
            setupRecyclerView(rows)
            val appDataSource = TransactionRepository.getInstance()
            val unreadTransactionCount = appDataSource.countUnreadTransactions()
            // The badge shows the count only when it is above zero; otherwise it is hidden.
            if (unreadTransactionCount > 0) {
                val unreadCountTxtView: CustomTextView = findViewById(R.id.unread_count_text_view)
                unreadCountTxtView.visibility = View.VISIBLE
                unreadCountTxtView.text = unreadTransactionCount.toString()
            } else {
                val unreadCountTxtView: CustomTextView = findViewById(R.id.unread_count_text_view)
                unreadCountTxtView.visibility = View.GONE
            }
            updateLastUpdateTime()
        }
    }
}
