/*
 * Runs a payment screen that starts from a scanned QR string. The string arrives as the "QR"
 * argument and is sent to KalaCardApi to fetch merchant details, and the response picks the path.
 * A fixed-amount merchant goes straight to PaymentConfirmationFragment with the server's payable
 * amount. Any other merchant gets an amount entry view, and its OK button builds the payment.
 * merchantInfo, imageClass and paymentRequest are shared state filled in that order, and a
 * transfer whose response carries a trace number ends on ReceiptFragment.
 */
package unnamed

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.enums.PayboomTransactionType
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.network.kalaCard.KalaCardPaymentResponse
import com.lannedor.mbank.network.request.KalaCardMerchantQRInfoRequest
import com.lannedor.mbank.network.response.KalaCardMerchantQRInfoResponse
import com.lannedor.mbank.sina.R

import java.util.regex.Pattern


import retrofit2.Call
import retrofit2.Response

/**
 * Each of these properties calls requireView().findViewById on every access, so each one throws if
 * used before the view is created or after it is destroyed.
 */
private val BookPayFragment.confirmation_layout: android.view.View get() = requireView().findViewById(R.id.confirmation_layout)
private val BookPayFragment.fragment_container: android.view.View get() = requireView().findViewById(R.id.fragment_container)
private val BookPayFragment.fragment_payboom_merchantView: android.view.View get() = requireView().findViewById(R.id.fragment_payboom_merchantView)
private val BookPayFragment.fragment_payment_confirmation_pay_button: android.view.View get() = requireView().findViewById(R.id.fragment_payment_confirmation_pay_button)
private val BookPayFragment.tp_btnOK: android.view.View get() = requireView().findViewById(R.id.tp_btnOK)
private val BookPayFragment.tp_edtAmount: android.widget.EditText get() = requireView().findViewById(R.id.tp_edtAmount)
private val BookPayFragment.tp_lytAvatar: android.view.View get() = requireView().findViewById(R.id.tp_lytAvatar)
private val BookPayFragment.tp_rial: android.widget.TextView get() = requireView().findViewById(R.id.tp_rial)
private val BookPayFragment.tp_txtTitle: android.widget.TextView get() = requireView().findViewById(R.id.tp_txtTitle)
private val BookPayFragment.tp_imgViewStore: android.widget.ImageView get() = requireView().findViewById(R.id.tp_imgViewStore)
private val BookPayFragment.tp_imgViewAvatar: android.widget.ImageView get() = requireView().findViewById(R.id.tp_imgViewAvatar)

class BookPayFragment : BaseFragment() {

    // Raw QR text read from the "QR" argument; when it is null the screen closes before any
    // request is made.
    private var qrContent: String? = null
    // Stays null until the merchant lookup succeeds, and both click listeners ignore taps while it
    // is null.
    private var merchantInfo: KalaCardMerchantQRInfoResponse? = null
    // Set by loadMerchantImages, which must run before createPaymentRequest reads this field, or
    // the lateinit access throws.
    private lateinit var imageClass: ConfirmationHeader
    private var avatarImageClass: ConfirmationHeader? = null
    private var paymentRequest: ShopPayment? = null

    private val terminalIdKey = "terminal-id"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookup starts only once the view exists, because the response handlers write to
        // views.
        requestMerchantInfoFromQr()
    }

    override fun setClickListeners() {
        super.setClickListeners()
        tp_btnOK.setOnClickListener { _ ->
            val info = merchantInfo ?: return@setOnClickListener
            KeyboardUtils.hideKeyboard(context!!, tp_edtAmount)
            val amountEdit = tp_edtAmount
            if (validateAmount(amountEdit)) {
                val unitText = tp_edtAmount.text.toString()
                var amount = MoneyFormatter.parseAmount(unitText.trim())
                // With the setting on, the field shows amounts divided by 10 (see
                // showMerchantView), so the entry is scaled back: typing 5000 yields 50000. The !!
                // throws if parseAmount returns null.
                if (SettingManager.getInstance().isTokenEnabled()) {
                    amount = amount!! * 10
                }
                // The request is built before the merchantSystem check, so a KALA-CARD payment
                // opens confirmation with it, while any other system shows an error and leaves.
                createPaymentRequest(amount)
                when (info.merchantSystem) {
                    "KALA-CARD" -> startKalaCardPayment()
                    else -> showUnavailableError()
                }
            }
        }

        // Opens confirmation with the paymentRequest built earlier and does not read the amount
        // field again.
        fragment_payment_confirmation_pay_button.setOnClickListener { _ ->
            val info = merchantInfo ?: return@setOnClickListener
            when (info.merchantSystem) {
                "KALA-CARD" -> startKalaCardPayment()
                else -> showUnavailableError()
            }
        }
    }

    // Rejects only blank input; it moves focus to the field and places the bubble at the field's
    // window coordinates.
    private fun validateAmount(text: EditText): Boolean {
        val amount = text.text.toString()
        if (amount.trim().isEmpty()) {
            val location = intArrayOf(0, 0)
            text.getLocationInWindow(location)
            text.requestFocus()
            ErrorBubble(getString(R.string.validation_error_enter_amount)).show(location[0], location[1], Toast.LENGTH_LONG)
            return false
        }
        return true
    }

    // With no QR content the screen goes back; otherwise the progress view stays up until a
    // display path hides it.
    private fun requestMerchantInfoFromQr(): Unit = qrContent?.let {
        baseActivity.showProgressView()
        requestMerchantInfo(it)
    } ?: goBack()

    private fun requestMerchantInfo(qrContent: String) {
        val service = MicroserviceApi.instance.createService(KalaCardApi::class.java)
        val request = KalaCardMerchantQRInfoRequest()
        request.content = qrContent
        service.getMerchantInfo(request).enqueue(object : ApiResponseCallback<KalaCardMerchantQRInfoResponse>(baseActivity, "get_kalacard_merchant_info") {
            override fun onSuccessResponse(call: Call<KalaCardMerchantQRInfoResponse>, response: Response<KalaCardMerchantQRInfoResponse>) {
                // The !! throws if a successful response has an empty body.
                onMerchantInfoReceived(response.body()!!)
            }
        })
    }

    // Finds the first "terminal-id=" followed by one or more digits and returns only the digits.
    // For "x?terminal-id=123&y" it returns "123". With no match, including "terminal-id=" with no
    // digits, it returns an empty string.
    fun extractTerminalId(qrContent: String): String {
        var terminalId = ""
        val matcher = Pattern.compile("$terminalIdKey=\\d+").matcher(qrContent)
        if (matcher.find()) {
            val idStr = matcher.group()
            terminalId = idStr.substring(matcher.group().indexOf("=") + 1)
        }
        return terminalId
    }

    fun onMerchantInfoReceived(merchantQRInfo: KalaCardMerchantQRInfoResponse) {
        merchantInfo = merchantQRInfo
        // fixedAmount chooses between skipping straight to confirmation and asking the user for an
        // amount.
        if (merchantQRInfo.fixedAmount) showFixedAmount(merchantQRInfo)
        else showMerchantView(merchantQRInfo)
    }

    private fun showFixedAmount(response: KalaCardMerchantQRInfoResponse) {
        // Images load first so that imageClass is set before logAndRequestPayment builds the
        // request.
        loadMerchantImages(response)
        logAndRequestPayment()
    }

    private fun showMerchantView(response: KalaCardMerchantQRInfoResponse) {
        // Only the merchant entry view is shown; the other two panels become invisible but keep
        // their layout space.
        fragment_container?.visibility = View.INVISIBLE
        fragment_payboom_merchantView?.visibility = View.VISIBLE
        confirmation_layout?.visibility = View.INVISIBLE

        var merchantName = response.storeName
        // A null or empty store name falls back to a generic label.
        if (TextUtils.isEmpty(merchantName)) {
            merchantName = getString(R.string.merchant)
        }
        tp_txtTitle?.text = merchantName

        loadMerchantImages(response)
        val isToman = SettingManager.getInstance().isTokenEnabled
        tp_rial?.text = getString(if (isToman) R.string.toman else R.string.rial)
        tp_edtAmount.addTextChangedListener(AmountTextWatcher(tp_edtAmount))
        tp_edtAmount?.isEnabled = !response.fixedAmount

        val payableAmount = response.payableAmount
        if (payableAmount != null) {
            // Integer division by 10 when the setting is on: 50000 shows as 5000 and 50005 also
            // shows as 5000, before formatting. This is the inverse of the multiply in the OK
            // handler.
            tp_edtAmount?.setText(MoneyFormatter.formatAmount(if (isToman) payableAmount / 10 else payableAmount))
        }
        val amount = tp_edtAmount?.text.toString()
        // A value that formats to exactly "0" is cleared, so the user types into an empty field.
        if ("0" == amount) {
            tp_edtAmount?.setText("")
        }
        KeyboardUtils.showKeyboard(context!!, tp_edtAmount)

        // Ends the progress view that requestMerchantInfoFromQr started.
        hideProgressView()
    }

    private fun loadMerchantImages(response: KalaCardMerchantQRInfoResponse) {
        // Starts from the bank logo header. A non-empty storeImageKey adds its URL and loads it
        // into the store image, while an empty or null key leaves the plain logo.
        imageClass = ConfirmationHeader(R.drawable.bank_logo_text)
        val storeImageKey = response.storeImageKey
        if (storeImageKey != null) {
            if (!TextUtils.isEmpty(storeImageKey)) {
                val storeImageUrl = PayBoomUtil.getInstance().getImageUrlBase(storeImageKey)
                imageClass.setImageUrl(storeImageUrl)
                ImageLoader.load(storeImageUrl, tp_imgViewStore, R.drawable.bank_logo_text)
            }
        } else {
            imageClass = ConfirmationHeader(R.drawable.bank_logo_text)
        }

        val avatarImageUrl = response.merchantAvatarUrl
        // The avatar is used only when its URL is non-empty and matches Patterns.WEB_URL. An empty
        // URL clears avatarImageClass, while a non-empty URL that fails the check leaves the
        // previous value.
        if (!TextUtils.isEmpty(avatarImageUrl)) {
            if (Patterns.WEB_URL.matcher(avatarImageUrl).matches()) {
                tp_lytAvatar.visibility = View.VISIBLE
                avatarImageClass = ConfirmationHeader(R.drawable.bank_logo_text)
                avatarImageClass?.setImageUrl(avatarImageUrl)
                ImageLoader.load(avatarImageUrl, tp_imgViewAvatar, R.drawable.bank_logo_text)
            }
        } else {
            avatarImageClass = null
        }
    }

    private fun logAndRequestPayment() {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("send_confirmation_view", "kalacard"))
        // Uses the server's payable amount; createPaymentRequest throws on it if it is null.
        createPaymentRequest(merchantInfo!!.payableAmount)
        openPaymentScreen()
    }

    private fun startKalaCardPayment() {
        openPaymentScreen()
    }

    // Gathers merchant details into the extra map, builds the ShopPayment and attaches a callback
    // for the transfer call. qrContent is non-null here because requestMerchantInfoFromQr goes
    // back otherwise.
    private fun createPaymentRequest(amount: Long?) {
        val extra = HashMap<String, String?>()
        extra["store_name"] = merchantInfo?.storeName
        extra["store_image_url"] = merchantInfo?.merchantAvatarUrl
        extra["merchant_id"] = merchantInfo?.merchantId?.toString()
        extra["terminal_id"] = extractTerminalId(qrContent!!)
        extra["date"] = DateUtils.nowMillis().toString()
        extra["TYPE"] = PayboomTransactionType.KALA_CARD.name
        // The avatar header is used when present; otherwise the store header is.
        paymentRequest = ShopPayment(this, amount!!, merchantInfo?.storeName, extra,
            avatarImageClass ?: imageClass)
        paymentRequest!!.setTransferCallback(
            object : TransferSubscriberCallback {
                override fun <T> onCallReady(call: Call<T>, transactionId: Long) {
                    // Runs when ShopPayment supplies the transfer call, and transactionId is later
                    // passed to the receipt screen.
                    call.enqueue(object : BambooTransferCallback<T>(currentActivity() as MainActivity?, paymentRequest) {
                        override fun onRequestFailed(call: Call<T>?, throwable: Throwable?) {
                            paymentRequest!!.onPaymentFailed()
                        }

                        override fun onRequestSucceeded(call: Call<T>?, response: Response<T>) {
                            // Success is judged by the trace field of the body cast to
                            // KalaCardPaymentResponse, not by the response alone.
                            val errorInfo = response.body() as KalaCardPaymentResponse

                            // A null or empty trace only shows an error snackbar asking the user
                            // to check the payment; it records no success and opens no receipt.
                            if (errorInfo.trace.isNullOrEmpty()) {
                                showSnackbar(context, if (currentActivity()?.currentFocus == null) rootView else currentActivity()?.currentFocus,
                                    0, SnackType.ERROR, getString(R.string.paymnet_faild_check_payment))
                            } else {
                                paymentRequest!!.setTraceNumber(errorInfo.trace)
                                paymentRequest!!.onPaymentSucceeded()
                                val receiptFragment = ReceiptFragment.newInstance(transactionId)
                                AppUtils.hideKeyboard(baseActivity)
                                openScreen(receiptFragment)
                            }
                        }
                    })
                }
            })
    }

    private fun openPaymentScreen() {
        val confirmationFragment = PaymentConfirmationFragment()
        confirmationFragment.setTransaction(paymentRequest)
        hideProgressView()
        openScreen(confirmationFragment)
    }

    // Reached for any merchantSystem other than KALA-CARD. The snackbar is anchored to the focused
    // view if there is one, else to rootView, and then the screen closes.
    private fun showUnavailableError() {
        showSnackbar(context, if (currentActivity()?.currentFocus == null) rootView else currentActivity()?.currentFocus,
            0, SnackType.ERROR, getString(R.string.paymnet_service_not_avalaible_please_update_app))
        hideProgressView()
        goBack()
    }

    override fun getTitle() = getString(R.string.kala_card)

    override fun getScreenId() = 1073

    override fun getSubtitle() = ""

    override fun onConfigured() {}

    override fun readArguments() {
        super.readArguments()
        // A missing "QR" entry gives null, which later sends the user back.
        qrContent = arguments?.getString("QR", null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_pay_boom, container, false)


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(qrContent: String?): BookPayFragment {
            val args = Bundle()
            // The key is left out for null input, which readArguments then reads as null.
            if (qrContent != null) {
                args.putString("QR", qrContent)
            }
            val fragment = BookPayFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
