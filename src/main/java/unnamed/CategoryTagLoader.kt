/*
 * Loads up to three transaction categories, either from the preference cache or from the category
 * API, and loads the tag list for one transaction. It also wraps request-status and ACH-cancel
 * calls as Observables that report their outcome as UiEvent values on a caller-supplied Subject.
 * Both category loaders refill the same categoryList field and return it, and getCategoryAt reads
 * whatever the latest load left there, so a position is only meaningful against the most recent
 * load. Category and tag calls answered with HTTP 403 call renewAccountingToken before returning.
 */
package unnamed

import com.lannedor.mbank.network.service.TransferService
import io.reactivex.subjects.Subject
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.CancelAchTransferRequest
import com.lannedor.mbank.network.request.CategoryRequest
import com.lannedor.mbank.network.request.RequestStatusRequest
import com.lannedor.mbank.network.request.TagRequest
import com.lannedor.mbank.network.response.CancelAchTransferResponse
import com.lannedor.mbank.network.response.CategoryResponse
import com.lannedor.mbank.network.response.RequestStatusResponse
import com.lannedor.mbank.network.response.TagResponse
import com.lannedor.mbank.component.AbstractActivity
import com.lannedor.mbank.util.transaction.TransactionUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.Callable
import retrofit2.Call
import retrofit2.Response

open class CategoryTagLoader(val fragment: BaseFragment?) {

    /** The page's activity; a page of the other fragment family overrides this and popBackStack. */
    open val abstractActivity: AbstractActivity? get() = fragment?.abstractActivity

    /**
     * Either !! throws when there is no fragment or the fragment has no fragment manager.
     */
    open fun popBackStack() {
        fragment!!.fragmentManager!!.popBackStack()
    }

    /**
     * Shared by both category loaders and getCategoryAt; it stays null until the first load runs.
     */
    private var categoryList: ArrayList<Category>? = null

    fun cancelAchTransfer(
        request: CancelAchTransferRequest,
        partialChangeRelay: Subject<UiEvent>
    ): Observable<Response<CancelAchTransferResponse>> {
        // fromCallable defers the call until subscription. observeOn only moves delivery of the
        // result to the io scheduler, so the callable itself runs on the subscribing thread;
        // requestStatus works the same way.
        return Observable.fromCallable(
            CancelAchTransferCallable(
                this,
                partialChangeRelay,
                request
            )
        )
            .observeOn(Schedulers.io())
    }

    fun loadCategories(
        isWeekly: Boolean,
        internalId: String?,
        psp: String?
    ): Observable<List<Category>> {
        return Observable.fromCallable {
            if (categoryList == null) {
                categoryList = ArrayList()
            } else {
                categoryList!!.clear()
            }
            // Age of the cached list in milliseconds: the distance between now and the save time
            // stored for this internalId and psp, with W or D chosen by isWeekly. abs makes a
            // future save time count by its distance too.
            val nextLong = Math.abs(
                System.currentTimeMillis() - (if (isWeekly) PreferenceStore.getCatWSaveTime(
                    internalId,
                    psp
                ) else PreferenceStore.getCatDSaveTime(
                    internalId,
                    psp
                ))
            )
            // Example: a list saved 86400000 ms ago is under the limit, so a cached list of 7
            // yields its first 3 without any network call; an older save goes to the server
            // instead.
            if (nextLong < 2592000000L) {
                val arrayList: ArrayList<Category>? =
                    if (isWeekly) PreferenceStore.getCatWList(internalId, psp) else PreferenceStore.getCatDList(
                        internalId,
                        psp
                    )
                // A cached list of 2 gives 2 entries; a missing list leaves categoryList empty.
                val firstThree =
                    if (arrayList == null) null else if (arrayList.size > 3) arrayList.subList(0, 3) else arrayList
                if (firstThree != null) {
                    categoryList!!.addAll(firstThree)
                }
            } else {
                val accountingToken = TransactionUtil.accountingToken
                if (!accountingToken.isNullOrEmpty()) {
                    try {
                        // The request carries -1 for isWeekly and 1 otherwise. execute is
                        // synchronous and no scheduler is set here, so it blocks the subscribing
                        // thread.
                        val execute: Response<CategoryResponse> =
                            ApiClient4.getInstance().createService(CategoryApi::class.java)
                                .getCategoryList(
                                    TransactionUtil.toBearerToken(
                                        accountingToken
                                    ), CategoryRequest(
                                        internalId,
                                        psp,
                                        if (isWeekly) -1 else 1
                                    )
                                ).execute()
                        if (execute.isSuccessful()) {
                            val body: CategoryResponse? = execute.body()
                            if (body != null) {
                                if (body.list != null) {
                                    categoryList!!.clear()
                                    // Only a list of at least three is used: its first three
                                    // entries are returned and the whole list is saved to the
                                    // cache. Example: 5 categories give items 0 to 2, and all 5
                                    // are saved. With fewer entries, the result stays empty and
                                    // the cache is left as it was.
                                    if (body.list.size >= 3) {
                                        for (i in 0..2) {
                                            categoryList!!.add(body.list[i])
                                        }
                                        if (isWeekly) {
                                            PreferenceStore.saveCatWList(
                                                body.list,
                                                internalId,
                                                psp
                                            )
                                        } else {
                                            PreferenceStore.saveCatDList(
                                                body.list,
                                                internalId,
                                                psp
                                            )
                                        }
                                    }
                                }
                            }
                        } else {
                            // A 403 renews the token, but this call still returns the empty list;
                            // other failures and an IOException also return it empty.
                            if (execute.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                renewAccountingToken()
                            }
                        }
                    } catch (e: IOException) {
                    }
                }
            }
            // The same mutable list object is returned each time, so a later load changes what
            // earlier subscribers received.
            categoryList
        }
    }

    /**
     * Reads only the preference cache, whatever its age, and never the network.
     */
    fun loadRecentCategories(
        isWeekly: Boolean,
        internalId: String?,
        psp: String?
    ): Observable<List<Category>> {
        return Observable.fromCallable {
            if (categoryList == null)
                categoryList = ArrayList<Category>()
            else {
                categoryList?.clear()
            }
            val arrayList: ArrayList<Category>? =
                if (isWeekly) PreferenceStore.getCatWList(
                    internalId,
                    psp
                ) else PreferenceStore.getCatDList(internalId, psp)
            // subList is a view of the cached list; addAll copies its elements into categoryList.
            val todo: List<Category>? =
                if (arrayList == null) null else if (arrayList.size > 3) arrayList.subList(0, 3) else arrayList
            if (todo != null) {
                categoryList!!.addAll(todo)
            }
            categoryList
        }
    }

    fun loadTags(history: TransactionHistory): Observable<ArrayList<TagChip>> {
        // The token is read when loadTags is called, not when subscribed; without one, the
        // Observable emits an empty list.
        val accountingToken = TransactionUtil.accountingToken
        if (accountingToken.isNullOrEmpty()) {
            return Observable.fromCallable { ArrayList<TagChip>() }
        }
        // Here subscribeOn(io) moves the blocking call itself off the subscriber's thread. An
        // IOException thrown inside reaches subscribers as onError.
        return Observable.fromCallable(object : Callable<ArrayList<TagChip>> {
            @Throws(IOException::class)
            override fun call(): ArrayList<TagChip> {
                val arrayList = ArrayList<TagChip>()
                val execute: Response<TagResponse> =
                    ApiClient4.getInstance()
                        .createService(CategoryApi::class.java)
                        .getTagList(
                            TransactionUtil.toBearerToken(
                                accountingToken
                            ),
                            TagRequest(
                                history.terminalId,
                                history.psp,
                                history.category,
                                null
                            )
                        ).execute()
                if (execute.isSuccessful) {
                    val body: TagResponse? = execute.body()
                    if (body != null) {
                        for (tag: Tag in body.tags) {
                            // Each tag's text is used for both TagChip arguments. A null body, a
                            // 403 or any other failure returns the list empty.
                            arrayList.add(TagChip(tag.getText(), tag.getText()))
                        }
                    }
                } else {
                    if (execute.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                        renewAccountingToken()
                    }
                }
                return arrayList
            }
        }).subscribeOn(Schedulers.io())
    }

    /**
     * clearAccountingTokens runs before the key is built, so it happens even when
     * buildSecondaryKey returns null and no new token is requested.
     */
    fun renewAccountingToken() {
        TransactionUtil.clearAccountingTokens()
        val buildSecondaryKey: String? =
            SettingManager.getInstance().buildSecondaryKey(DeviceIdProvider.getDeviceId(MBankApplication.appContext))
        if (buildSecondaryKey != null) {
            TransactionUtil.requestAccountingToken(
                MBankApplication.appContext,
                SettingManager.getInstance().pinNumber,
                buildSecondaryKey
            )
        }
    }

    /**
     * The history entry's trackId becomes the requestId; the callbacks push their UiEvents onto
     * partialChangeRelay.
     */
    fun requestStatus(
        authenticatedBuilder: BaseRequest.Builder,
        history: TransactionHistory,
        partialChangeRelay: Subject<UiEvent>
    ): Observable<Response<RequestStatusResponse>> {
        return Observable.fromCallable<Response<RequestStatusResponse>>(
            RequestStatusCallable(
                this,
                partialChangeRelay,
                RequestStatusRequest.Builder(
                    authenticatedBuilder
                ).requestId(history.trackId)
            )
        )
            .observeOn(Schedulers.io())
    }

    fun getCategoryAt(position: Int): Observable<Category> {
        // The lookup runs when this method is called, not on subscription, so an index outside the
        // list throws here; no list yet gives an empty Observable.
        val list = categoryList ?: return Observable.empty()
        return Observable.just(list.get(position))
    }

    /**
     * Runs the status call through RequestStatusCallback and returns the Response from its
     * execute; the inner callback class reads this callable's partialChangeRelay.
     */
    private class RequestStatusCallable internal constructor(
        private val loader: CategoryTagLoader,
        private val partialChangeRelay: Subject<UiEvent>,
        private val builder: RequestStatusRequest.Builder
    ) : Callable<Response<RequestStatusResponse>> {
        public override fun call(): Response<RequestStatusResponse> {
            val statusCallback: RequestStatusCallback =
                RequestStatusCallback(loader.abstractActivity, "get_request_status")
            return statusCallback.execute(
                ApiClient3.getInstance().createService(StatusApi::class.java)
                    .getRequestStatus(builder.build())
            )
        }

        inner class RequestStatusCallback(context: AbstractActivity?, key: String?) :
            ApiResponseCallback<RequestStatusResponse>(context, key) {
            override fun onSuccessWithMessage(
                call: Call<RequestStatusResponse>,
                response: Response<RequestStatusResponse>,
                message: String?
            ) {
                // A null message still produces a ShowError, carrying an empty string, so the page
                // gets an event either way.
                if (message != null) {
                    partialChangeRelay.onNext((UiEvent.ShowError(message)))
                } else {
                    partialChangeRelay.onNext((UiEvent.ShowError("")))
                }
            }

            override fun onSuccess(
                call: Call<RequestStatusResponse>,
                response: Response<RequestStatusResponse>
            ) {
                // body!! throws if a success callback arrives with a null body.
                val body: RequestStatusResponse = response.body()!!
                partialChangeRelay.onNext((UiEvent.ShowStatus(body)))
            }
        }
    }

    /**
     * Same shape as RequestStatusCallable, but it cancels an ACH transfer through TransferService
     * and emits ShowMessage or CancelTransfer.
     */
    private class CancelAchTransferCallable internal constructor(
        private val loader: CategoryTagLoader,
        private val partialChangeRelay: Subject<UiEvent>,
        private val request: CancelAchTransferRequest
    ) : Callable<Response<CancelAchTransferResponse>> {
        public override fun call(): Response<CancelAchTransferResponse> {
            val cancelAchCallback: CancelAchTransferCallback = CancelAchTransferCallback(
                loader.abstractActivity, "cancel_ach_transfer"
            )
            return cancelAchCallback.execute(
                ApiClient3.getInstance().createService(TransferService::class.java)
                    .cancelAchTransfer(request)
            )
        }

        inner class CancelAchTransferCallback(context: AbstractActivity?, key: String?) :
            ApiResponseCallback<CancelAchTransferResponse>(context, key) {
            override fun onSuccessWithMessage(
                call: Call<CancelAchTransferResponse>,
                response: Response<CancelAchTransferResponse>,
                message: String?
            ) {
                // A null message becomes an empty ShowMessage; body!! below throws on a null body.
                if (message != null) {
                    partialChangeRelay.onNext((UiEvent.ShowMessage(message)))
                } else {
                    partialChangeRelay.onNext((UiEvent.ShowMessage("")))
                }
            }

            override fun onSuccess(
                call: Call<CancelAchTransferResponse>,
                response: Response<CancelAchTransferResponse>
            ) {
                val body: CancelAchTransferResponse = response.body()!!
                partialChangeRelay.onNext((UiEvent.CancelTransfer(body)))
            }
        }
    }
}
