/*
 * A horizontal strip of top-charge contacts that is driven by a Mosby MVI presenter. User actions
 * are pushed into BehaviorSubject relays, and the intent methods of the MVP view interface expose
 * those relays as Observables. The presenter's FilterConfig comes back through render into
 * updateContacts, which refills the list the adapter holds. Most actions are also reported to a
 * ReportListener, which must be set through setOnItemClickListener before any row is tapped or any
 * add, set or delete runs, or the `!!` calls throw. Every constructor calls initView, so views,
 * list and adapter exist before any other method runs.
 */
package com.lannedor.mbank.view

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.sina.R
import unnamed.Callback2
import unnamed.ContactsChargePresenter
import unnamed.DeviceContact
import unnamed.ExpireDialog
import unnamed.FastChargeItemListener
import unnamed.FilterConfig
import unnamed.Logger
import unnamed.PreferenceStore2
import unnamed.ReportListener
import unnamed.SettingManager
import unnamed.TopChargeAdapter
import unnamed.TopChargeContacts
import unnamed.TopChargeContactsMvpView
import unnamed.TopChargeItem
import unnamed.findContactIdByNumber
import unnamed.getContactPhoneNumbers
import com.hannesdorfmann.mosby3.ViewGroupMviDelegateCallback
import com.hannesdorfmann.mosby3.ViewGroupMviDelegateImpl
import unnamed.queryContactIdByNumber
import com.lannedor.mbank.component.AppPageFragment

class TopChargeContactsView : LinearLayout, TopChargeContactsMvpView, ViewGroupMviDelegateCallback<TopChargeContactsMvpView, ContactsChargePresenter> {

    private lateinit var context: Context
    private lateinit var recycler: CustomRecycleView
    private lateinit var rootLayout: LinearLayout
    /**
     * The view passes itself as both the MVP view and the delegate callback, so attach, detach and
     * state saving all go through this delegate.
     */
    private val mvpDelegate = ViewGroupMviDelegateImpl<TopChargeContactsMvpView, ContactsChargePresenter>(this, this, true)
    /**
     * A BehaviorSubject replays its latest value to a new subscriber, so an action emitted before
     * the presenter subscribes is still delivered to it.
     */
    private val deselectAllRelay = BehaviorSubject.create<Boolean>()
    private val deleteRelay = BehaviorSubject.create<String>()
    private val contactSelectionRelay = BehaviorSubject.create<Int>()
    private val addContactIdRelay = BehaviorSubject.create<DeviceContact>()
    private val setContactIdRelay = BehaviorSubject.create<DeviceContact>()
    private val setSelfContactRelay = BehaviorSubject.create<String>()
    /**
     * This same list instance is handed to the adapter, so it is changed in place and never
     * reassigned after initRecyclerView.
     */
    private lateinit var contacts: MutableList<TopChargeItem>
    private lateinit var adapter: TopChargeAdapter
    private lateinit var itemListener: FastChargeItemListener
    private var itemClickListener: ReportListener? = null
    private lateinit var dialog: ExpireDialog
    private var appPageFragment: AppPageFragment? = null

    constructor(context: Context) : super(context) {
        this.context = context
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
        initView()
    }

    override fun getMvpView(): TopChargeContactsMvpView {
        return this
    }

    override fun createPresenter(): ContactsChargePresenter = ContactsChargePresenter(TopChargeContacts())

    override fun render(state: FilterConfig) {
        // The `!!` throws a NullPointerException if the state carries no items.
        updateContacts(state.items!!)
    }

    /**
     * Copies the new items into the list the adapter shares and lays them out by count: 3 items
     * give END gravity and VISIBLE, 1 item gives CENTER and VISIBLE, and 0 items give CENTER and
     * GONE.
     */
    fun updateContacts(contacts: List<TopChargeItem>) {
        this.contacts.clear()
        this.contacts.addAll(contacts)
        try {
            if (contacts.size > 1)
                rootLayout.gravity = Gravity.END
            else
                rootLayout.gravity = Gravity.CENTER
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after the list is refilled, so the adapter rebinds against the new contents.
        adapter.notifyDataSetChanged()
        if (this.contacts.isEmpty())
            rootLayout.visibility = View.GONE
        else
            rootLayout.visibility = View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mvpDelegate.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mvpDelegate.onDetachedFromWindow()
    }

    /**
     * The super call is left to the delegate, which calls back superOnRestoreInstanceState below;
     * the save path works the same way.
     */
    @SuppressLint("MissingSuperCall")
    override fun onRestoreInstanceState(state: Parcelable) {
        mvpDelegate.onRestoreInstanceState(state)
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(): Parcelable? {
        return mvpDelegate.onSaveInstanceState()
    }

    /**
     * The order matters: findViews must assign recycler and rootLayout before initRecyclerView
     * uses them.
     */
    fun initView() {
        View.inflate(context, R.layout.top_charge_contacts, this)
        findViews()
        initRecyclerView()
    }

    fun findViews() {

        recycler = findViewById(R.id.fast_charge_recycler) as CustomRecycleView
        rootLayout = findViewById(R.id.fast_charge_root) as LinearLayout
    }

    fun initRecyclerView() {
        contacts = ArrayList()
        // A span count of 1 with HORIZONTAL orientation gives a single row that scrolls sideways.
        val mLayoutManager = RtlGridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
        recycler.layoutManager = mLayoutManager
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recycler.itemAnimator = null
        setupAdapter()
    }


    fun setupAdapter() {
        // itemListener is lateinit and is passed to the adapter constructor on the next line, so
        // it must be created first.
        createItemListener()
        adapter = TopChargeAdapter(context, contacts, itemListener)
        recycler.adapter = adapter
    }

    fun createItemListener() {
        itemListener = object : FastChargeItemListener {
            // The position indexes the shared contacts list. Nothing is deleted until the user
            // confirms the dialog.
            override fun onDeleteRequest(candidate_position: Int) {
                val phoneNumber = contacts[candidate_position].phoneNumber
                val title = phoneNumber + "\n" + context.getString(R.string.delete_from_top_charge_list)
                val callback = object : Callback2 {
                    override fun onConfirm() {
                        deleteRelay.onNext(phoneNumber)
                        // A delete is reported with id -1, no number, false and code 4, and the
                        // preference stored under the phone number is then removed.
                        itemClickListener!!.onReport(-1L, null, false, 4)
                        PreferenceStore2.remove(phoneNumber)
                    }
                }
                dialog = ExpireDialog(context, title, true, callback)
                dialog.show()
            }

            override fun onItemClick(candidate_position: Int) {
                Logger.d("TopThreeCharge", "OnFastChargeItem Click position" + candidate_position)
                // The paid flag passed on is the inverse of the item's isPostpaid.
                val isPaid = !contacts[candidate_position].isPostpaid
                val number = contacts[candidate_position].phoneNumber
                var id = contacts[candidate_position].contactId

                // The stored id is replaced by a lookup whenever the number text is non-empty or
                // the id text is empty.
                if (!TextUtils.isEmpty(number.toString()) || TextUtils.isEmpty(id.toString()))
                    id = queryContactIdByNumber(contactNumber = number, context = context)

                // `id!!` throws if the lookup returned null.
                itemClickListener!!.onReport(id!!, number, isPaid, contacts[candidate_position].type)

                // The selection is emitted only after the listener has been notified.
                contactSelectionRelay.onNext(candidate_position)
            }

            override fun onExtraItemClick(candidate_position: Int) {
                itemClickListener!!.onComplete()
                contactSelectionRelay.onNext(candidate_position)
            }

        }

    }

    /**
     * Only rows that are currently laid out have a view holder; for any other position nothing
     * happens.
     */
    fun performClickAt(index: Int) {
        val viewHolder = recycler.findViewHolderForAdapterPosition(index)
        viewHolder?.itemView?.performClick()
    }

    /**
     * Searches only when the user's own pin number is in the list. For example, with the pin at
     * index 0 and the target at index 2, the row at index 2 is clicked and true is returned.
     */
    fun selectByPhoneNumber(phoneNumber: String): Boolean {
        var retVal = false
        if (isSelfInList()) {
            val index = indexOfPhone(phoneNumber)
            if (index != -1) {
                performClickAt(index)
                retVal = true
            }
        }
        return retVal
    }

    fun isSelfInList(): Boolean {
        var retVal = false
        for (item in contacts) {
            val phoneNumber = item.phoneNumber
            // Uses exact string equality, so the same number written in a different format does
            // not match.
            if (phoneNumber == SettingManager.getInstance().pinNumber) {
                retVal = true
                break
            }
        }
        return retVal
    }

    fun indexOfPhone(phoneNumber: String): Int {
        for (i in contacts.indices) {
            val currentPhone = contacts[i].phoneNumber
            if (currentPhone == phoneNumber) {
                return i
            }
        }
        return -1
    }


    fun setContactId(contactId: Long, contactName: String) {
        // The relay is fed before the number is resolved, so the presenter sees every call,
        // including "Self".
        setContactIdRelay.onNext(DeviceContact(contactId, contactName))
        // matches needs the whole name to equal "Self"; a name such as "Self 2" takes the contact
        // lookup branch.
        val consumerNum = (if (Regex("Self").matches(contactName)) {
            SettingManager.getInstance().pinNumber
        } else {
            try {
                // first() throws when the contact has no numbers, and the catch then falls back to
                // an empty string.
                context.getContactPhoneNumbers(contactId).first()
            } catch (ex: Exception) {
                ""
            }
        })
        // The user's own entry is not reported to the listener
        if (Regex("Self").matches(contactName)) {
            doNothing()
        } else {
            // A chosen device contact is reported with paid set to true and code 3.
            itemClickListener!!.onReport(contactId, consumerNum, true, 3)
        }
    }

    override fun addContactIdIntent(): Observable<DeviceContact> {
        return addContactIdRelay
    }

    fun doNothing() {

    }

    fun addContact(contactId: Long, name: String, phoneNumber: String) {
        addContactIdRelay.onNext(DeviceContact(contactId, name))
        // A new contact is reported with code 5, using the phone number the caller passed in.
        itemClickListener!!.onReport(contactId, phoneNumber, true, 5)
    }

    fun getFastChargeItemClickListener(): ReportListener? {
        return itemClickListener
    }

    fun setOnItemClickListener(onItemClickListener: ReportListener) {
        this.itemClickListener = onItemClickListener
    }

    override fun setSelfContactIntent(): Observable<String> {
        return setSelfContactRelay
    }

    fun setSelfContact(phoneNum: String) {
        setSelfContactRelay.onNext(phoneNum)
        // The self entry is also reported with code 3, with its id looked up from the number.
        itemClickListener!!.onReport(findContactIdByNumber(contactNumber = phoneNum, context = context), phoneNum, true, 3)
    }

    override fun setContactIdIntent(): Observable<DeviceContact> = setContactIdRelay

    override fun setRestoringViewState(restoringViewState: Boolean) {
    }

    override fun superOnRestoreInstanceState(parcelable: Parcelable?) {
        super.onRestoreInstanceState(parcelable)
    }

    override fun superOnSaveInstanceState(): Parcelable? {
        return super.onSaveInstanceState()
    }


    override fun deleteIntent(): Observable<String> {
        return deleteRelay
    }

    fun indexOfContactId(contactId: Long): Int {
        // Rows whose contactId is null are skipped. Returns the first matching index, or -1 when
        // no row matches.
        for (i in contacts.indices) {
            val currentContactId = contacts[i].contactId
            if (currentContactId != null && currentContactId == contactId) {
                return i
            }
        }

        return -1
    }

    override fun contactSelectionIntent(): Observable<Int> {
        return contactSelectionRelay
    }

    override fun deselectAllIntent(): Observable<Boolean> {
        return deselectAllRelay
    }

    /** Clears the selection of every row (through the presenter). */
    fun resetSelection() {
        deselectAllRelay.onNext(true)
    }

    /** The page that shows this strip. */
    fun setAppPageFragment(fragment: AppPageFragment) {
        this.appPageFragment = fragment
    }


}
