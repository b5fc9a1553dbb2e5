/*
 * Shows a card statement as a vertical list with an empty-state note, and hides a floating action
 * button while the list scrolls. Construction inflates the layout, binds views, attaches the
 * scroll listener and installs the adapter; setItems then feeds rows and hands over the button.
 */
package com.lannedor.mbank.fragment.balanceStatement

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.sina.R
import com.github.clans.fab.FloatingActionButton
import unnamed.CardAdapter
import unnamed.TransactionListener
import unnamed.KalaStatementItem

class KalaCardStatementView(ctx: Context, attrs: AttributeSet) : FrameLayout(ctx, attrs) {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var emptyNote: TextView
    private var adapter: CardAdapter? = null
    var ctx: Context = ctx
    private var fab: FloatingActionButton? = null

    /**
     * Order matters: the views exist only after inflate, and the lateinit fields must be bound
     * before the listener and adapter use them.
     */
    init {
        inflate(ctx, R.layout.statemert_kalacard_view, this)
        initViews()
        setListener()
        setupRecyclerView()
    }

    fun initViews() {
        mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        emptyNote = findViewById<TextView>(R.id.empty_note_tv)
    }


    fun setupRecyclerView() {

        mRecyclerView.layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)

        adapter = CardAdapter(context, ItemListener())
        mRecyclerView.adapter = adapter

        // The note starts visible and is hidden only when setItems receives rows.
        emptyNote.visibility = VISIBLE
    }

    class ItemListener : TransactionListener

    fun setItems(beanClients: List<KalaStatementItem>, fab: FloatingActionButton) {
        adapter?.setItems(beanClients)
        this.fab = fab
        // An empty list changes no visibility, so an earlier non-empty state stays shown.
        if (beanClients.isNotEmpty()) {
            emptyNote.visibility = GONE
            mRecyclerView.visibility = VISIBLE
        }
    }

    fun setListener() {
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Idle shows the button and any other scroll state hides it; before setItems no
                // button is stored, so nothing happens.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab?.show(true)
                } else {
                    fab?.hide(true)
                }
            }
        })
    }
}
