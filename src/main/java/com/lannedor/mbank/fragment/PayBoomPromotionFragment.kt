/*
 * Runs a merchant payment page on top of an external payment library's core. initPayBoom builds a
 * TpCore.CoreFactory wired to payBoomListener, then adds the library's home fragment, opens the
 * camera scanner, or asks the core for merchant info from a qrContent argument; scan results feed
 * the same lookup through handleScanResult. Merchant info comes back through
 * onGetMerchantAndInvoiceInfo into showMerchantInfo, which fills the amount form and, for a fixed
 * amount, goes straight to openPaymentFor. openPaymentFor wraps the amount in an ExtraShopPayment
 * whose callback calls startPayment, and the listener's outcome callbacks then save or mark that
 * payment and open a receipt, or delete it and show a snack. The created core sits in a companion
 * field shared by all instances, and resumable stops a fixed-amount payment from starting while
 * the page is paused.
 */
package com.lannedor.mbank.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.component.BaseFragmentNavigator
import com.lannedor.mbank.component.CustomScannerActivity
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.firebase.model.CustomEvent.ErrorType
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel.HIGH
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel.LOW
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel.MEDIUM
import com.veldetor.payboom.PayBoomListener
import com.veldetor.payboom.TPHomeFragment
import com.veldetor.payboom.core.TpCore
import com.veldetor.payboom.models.MerchantQRInfo
import com.veldetor.payboom.models.Promotion
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Response
import com.veldetor.payboom.models.SendInvoiceResponse
import unnamed.AmountFormatter
import unnamed.AmountTextWatcher
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import unnamed.DateUtil
import unnamed.ImageLoader
import unnamed.KeyboardUtil2
import unnamed.OperatorParams
import unnamed.TransferSubscriberCallback
import unnamed.ExtraShopPayment
import unnamed.PayBoomInitialData
import unnamed.PayBoomUtil
import unnamed.SettingManager
import unnamed.SnackUtil
import unnamed.ToastMessage

class PayBoomPromotionFragment : AppPageFragment() {

    /**
     * Set by showMerchantInfo. The OK button ignores taps until this is non-null and then passes
     * it to openPaymentFor.
     */
    private var merchantInfo: MerchantQRInfo? = null

    /**
     * Non-empty only when a "type" argument exists, as newGiftInstance sets "gift".
     * showMerchantInfo then uses the gift background when the merchant has no storeImageKey.
     */
    private var type: String = ""

    /**
     * Cleared in onPause and set again in onResume. Fixed-amount merchant info that arrives while
     * the page is paused goes back instead of starting a payment.
     */
    private var resumable = true

    /**
     * Stays -1 unless a "peopleId" argument exists. onPaymentSuccessfully copies it into the saved
     * payment.
     */
    private var peopleId: Long = -1

    /**
     * Both go into the reason map and into the payment's description line as "name\nmobile". They
     * stay empty strings when not given.
     */
    private var peopleName = ""
    private var peopleMobile = ""

    private lateinit var rialLabel: TextView
    /**
     * Created lazily by validateAmount on first use and reused afterward.
     */
    private var errorPopup: ToastMessage? = null

    /**
     * When non-empty, finishWithResult opens it with an ACTION_VIEW intent before finishing.
     * openReceipt passes it on to the receipt.
     */
    private var redirectUrl: String? = null

    /**
     * Created by openPaymentFor. The listener callbacks read it later to save, mark or delete the
     * transaction, so a callback before any openPaymentFor finds it null and skips those steps.
     */
    private var payment: ExtraShopPayment? = null

    /**
     * Request code 1001 is what handleScanResult matches to read the scanned merchant code or QR.
     */
    private fun startScanner() {
        val intent = Intent(context, CustomScannerActivity::class.java)
        startActivityForResult(intent, 1001)
    }

    private lateinit var merchantView: ScrollView
    private lateinit var fragmentContainer: LinearLayout
    /**
     * Read from arguments. When true and there is no qrContent, initPayBoom opens the scanner.
     */
    private var openScanner: Boolean? = null
    /**
     * Remembers the core this instance created, so onDestroy clears the shared coreFactory only
     * while it still points to that core.
     */
    private var ownCore: TpCore.CoreFactory<*>? = null


    /**
     * Handed to the core in createCoreFactory, so the core reports lookups and payment outcomes
     * here. Each lookup and payment outcome below calls resetActivityState.
     */
    private val payBoomListener = object : PayBoomListener {
        override fun onPaymentError(message: String?, detail: String?) {
            resetActivityState()
            logEvent(HIGH, CustomEvent.CustomError(12.toString(), ErrorType.ERROR.name, message))
            // A payment error still records the failure on the session and shows a receipt.
            // onError and onPaymentFailed instead delete the session and only show a snack.
            payment?.markError(detail, message)
            openReceipt()
        }

        override fun onPromotionClicked(promotion: Promotion?) {
            logEvent(HIGH, CustomEvent.CustomEvent("on_promotion_clicked", "payboom", promotion?.title))
        }

        // A scan key tapped inside the home fragment goes through the same permission check as the
        // openScanner argument.
        override fun onScanKeyClicked(view: View) {
            logEvent(HIGH, CustomEvent.CustomEvent("open_barcode_scanner", "on_component_scan_key_clicked"))
            checkCameraAndScan()
        }

        // If the fragment has no activity, activity!! throws inside the try, and the message is
        // only printed to the stack trace.
        override fun onError(errorCode: Int, message: String?, errorDesc: String?) {
            payment?.deletePendingTransaction()
            logEvent(HIGH, CustomEvent.CustomError(12.toString(), ErrorType.ERROR.name, errorDesc.orEmpty(), "$errorCode"))
            resetActivityState()

            try {
                SnackUtil.show(context, activity!!.currentFocus, Snackbar.LENGTH_LONG, SnackType.ERROR, errorDesc)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onPaymentFailed(failReason: String, refNum: String) {
            payment?.deletePendingTransaction()
            logEvent(HIGH, CustomEvent.CustomError(12.toString(), ErrorType.FAIL.name, failReason))
            resetActivityState()

            try {
                SnackUtil.show(context, activity!!.currentFocus, Snackbar.LENGTH_LONG, SnackType.ERROR, failReason)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onAccountId(accountId: Long) {

        }

        // Order matters: the payment reference and peopleId are set before save, so the stored
        // record carries them. openReceipt then reads the payment's transactionId.
        override fun onPaymentSuccessfully(refNum: String) {
            resetActivityState()

            logEvent(CustomEvent.EcommercePurchaseEvent(value = payableAmount, transactionId = refNum, transactionType = 12))
            payment?.setPspPaymentRef(refNum)
            payment?.setPeopleId(peopleId)
            payment?.save()
            openReceipt()
        }

        // Reached both for QR lookups and for merchant-code lookups from the scanner.
        override fun onGetMerchantAndInvoiceInfo(merchantInfo: MerchantQRInfo) {
            if (qrContent != null) resetActivityState()

            // Kept as Double only for the purchase analytics event in onPaymentSuccessfully.
            payableAmount = merchantInfo.payableAmount?.toDouble()

            logEvent(CustomEvent.EcommerceAddToCardEvent(itemId = merchantInfo.merchantId.toString(), itemName = merchantInfo.storeName, itemCategory = "payboom", price = payableAmount, value = payableAmount, startDate = System.currentTimeMillis().toString(), transactionType = 12))
            showMerchantInfo(merchantInfo)
            resetActivityState()
        }

        override fun onGetLocation() {

        }

        override fun onGetOfferPromotion(list: List<Promotion>) {

        }

        // Only PBCore reports these three; TpCore, which this page uses, never does.
        override fun onCreateInvoiceSuccessfully(response: Response<SendInvoiceResponse>?) {
        }

        override fun onRegisteredBefore() {
        }

        override fun onToken(token: String?) {
        }
    }

    /**
     * Runs on every onViewCreated. The core is created before anything else and stored in both the
     * shared coreFactory and ownCore. Without a core, the user gets a registration error and
     * AccountAndContactFragment is pushed.
     */
    private fun initPayBoom() {
        coreFactory = createCoreFactory()
        ownCore = coreFactory

        val factory = coreFactory
        if (factory == null) {
            logEvent(LOW, CustomEvent.CustomEvent("register_not_complete", "payboom"))
            SnackUtil.show(context, contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.err_msg_register_account))
            pushFragment(AccountAndContactFragment())
        } else {
            val paymentPageFragment = TPHomeFragment.init<Activity>(null)

            if (qrContent == null) {
                if (openScanner == true) {
                    logEvent(HIGH, CustomEvent.CustomEvent("open_barcode_scanner", "arguments_extra"))
                    // Writing false back into arguments keeps a later readArguments, such as after
                    // the fragment is recreated, from opening the scanner a second time.
                    arguments?.putBoolean("openScanner", false)
                    checkCameraAndScan()
                }
                val fm = childFragmentManager
                // After the view is recreated, the child fragment manager can already hold the
                // home fragment. It is therefore added only when the container is empty, which
                // avoids a second copy.
                val currentFragment = fm.findFragmentById(R.id.fragment_container)
                if (currentFragment == null) {
                    fm.beginTransaction().add(R.id.fragment_container, paymentPageFragment).commit()
                }

            } else {
                logEvent(HIGH, CustomEvent.CustomEvent("get_merchant_info", "arguments_extra_qr_content"))

                baseActivity.showProgressDialog()
                // With qrContent the home fragment is never added; the page stays on loading until
                // onGetMerchantAndInvoiceInfo or onError.
                factory.tpPaymentListener?.getMerchantInfo(qrContent)
            }
        }
    }

    /**
     * Returns without action when detached. Without camera permission it asks with request code
     * 10000, which onRequestPermissionsResult matches to start the scanner once permission is
     * granted.
     */
    private fun checkCameraAndScan() {

        val activity = activity ?: return
        val permissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)

        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            logEvent(MEDIUM, CustomEvent.CustomEvent("request_permissions", "payboom", "camera"))
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 10000)
        } else {
            startScanner()
        }
    }

    private var payableAmount: Double? = null
    /**
     * A non-null value means the page was opened for one QR. initPayBoom then looks it up
     * directly, and handleBackPress finishes the activity instead of popping a page.
     */
    private var qrContent: String? = null

    /**
     * Holds the last image URL set, whether store or avatar. openPaymentFor sends it as
     * "store_image_url".
     */
    private var imageUrl: String = ""
    private var storeImageKey: String = ""
    /**
     * Rebuilt on each showMerchantInfo that gets past the paused check. openPaymentFor falls back
     * to it when there is no avatar.
     */
    private lateinit var storeImage: OperatorParams

    private var avatarImage: OperatorParams? = null
    private var storeName = ""

    private lateinit var titleView: TextView
    private lateinit var okButton: Button
    private lateinit var amountInput: EditText
    private lateinit var storeImageView: ImageView
    private lateinit var avatarImageView: ImageView
    private lateinit var avatarLayout: RelativeLayout

    /**
     * Stores the info first, so the OK button can use it. When isFixedAmount is set and the page
     * is paused, it goes back at once without showing the form.
     */
    private fun showMerchantInfo(merchantInfo: MerchantQRInfo) {
        this@PayBoomPromotionFragment.merchantInfo = merchantInfo

        if (merchantInfo.isFixedAmount && !resumable) {
            handleBackPress()
            resetActivityState()
            return
        }

        // Swaps the home fragment container for the merchant form. INVISIBLE keeps the container's
        // layout space.
        merchantView.visibility = View.VISIBLE
        fragmentContainer.visibility = View.INVISIBLE

        storeName = merchantInfo.storeName
        if (TextUtils.isEmpty(storeName)) {
            storeName = getString(R.string.tp_merchant_def)
        }
        titleView.text = storeName

        storeImage = OperatorParams(R.drawable.default_store_images)

        // A non-null but empty storeImageKey keeps the default store image. A null key with a
        // non-empty type switches to the gift background instead.
        if (merchantInfo.storeImageKey != null) {
            storeImageKey = merchantInfo.storeImageKey

            if (!TextUtils.isEmpty(storeImageKey)) {
                imageUrl = PayBoomUtil.getInstance().getImageUrlBase(storeImageKey)
                storeImage.setAddress(imageUrl)
                ImageLoader.load(imageUrl, storeImageView, R.drawable.default_store_images)
            }

        } else {
            if (!TextUtils.isEmpty(type)) {
                storeImage = OperatorParams(R.drawable.gift_on_boarding_bg)
            }
        }

        val merchantAvatarUrl: String? = merchantInfo.merchantAvatarUrl
        if (!TextUtils.isEmpty(merchantAvatarUrl)) {
            // A non-empty avatar URL that fails Patterns.WEB_URL leaves avatarImage and the avatar
            // layout as they were.
            if (Patterns.WEB_URL.matcher(merchantAvatarUrl).matches()) {
                imageUrl = merchantAvatarUrl!!
                avatarLayout.visibility = View.VISIBLE
                avatarImage = OperatorParams(R.drawable.default_profile)
                avatarImage?.setAddress(merchantAvatarUrl)
                ImageLoader.load(merchantAvatarUrl, avatarImageView, R.drawable.default_profile)
            }
        } else {
            avatarImage = null
        }

        val sm = SettingManager.getInstance()
        // isTokenEnabled picks both the unit label and the scale of the amount. When true, the
        // stored amount is divided by 10 for display, so 50000 shows as 5000, and openPaymentFor
        // multiplies the parsed input back by 10.
        val isTomanEnabled = sm.isTokenEnabled()
        rialLabel.text = getString(if (isTomanEnabled) R.string.toman else R.string.rial)

        amountInput.let {
            // A fixed amount is shown but cannot be edited.
            it.isEnabled = !merchantInfo.isFixedAmount
            if (merchantInfo.payableAmount != null) {
                val initAmount = if (isTomanEnabled) {
                    merchantInfo.payableAmount!!.div(10)
                } else {
                    merchantInfo.payableAmount!!
                }
                it.setText(AmountFormatter.format(initAmount))
            }

            // Clears the field only when its text is exactly "0", so the user starts from an empty
            // field.
            if (it.text.toString().matches("0".toRegex()))
                it.setText("")

            // context!! throws if the fragment is detached when merchant info arrives.
            KeyboardUtil2.showKeyboard(context!!, it)
        }

        // Failures while hiding the shared bottom bar are ignored.
        try {
            if (BaseFragmentNavigator.bottomBar != null) {
                BaseFragmentNavigator.bottomBar.visibility = View.GONE
            }
        } catch (e: Exception) {
        }

        // With a fixed amount, the OK tap is skipped and the payment screen opens immediately with
        // the prefilled amount.
        if (merchantInfo.isFixedAmount && resumable) {
            openPaymentFor(merchantInfo)
        } else if (merchantInfo.isFixedAmount && !resumable) {
            handleBackPress()
        }
    }

    /**
     * Returns true for any text containing a character above code 32. Otherwise it focuses the
     * input and shows the error popup at the input's window coordinates.
     */
    private fun validateAmount(): Boolean {
        errorPopup ?: run {
            errorPopup = ToastMessage("")
        }

        val executePoint = IntArray(2)
        val text = amountInput.text.toString()
        val length = text.length
        var start = 0
        var end = length - 1
        var side = 0
        // Trim whitespace from both ends of the entered amount
        while (true) {
            if (start <= end) {
                // side 0 moves start past leading blanks; side 1 moves end back past trailing
                // blanks. For example, "  12 " ends with start=2 and end=3, giving "12".
                val index = if (side == 0) start else end
                val match = text[index].toInt() <= 32
                if (side == 0) {
                    if (!match) {
                        side = 1
                    } else {
                        start++
                    }
                } else {
                    if (!match) {
                        break
                    } else {
                        end--
                    }
                }
            } else {
                break
            }
        }

        // An all-blank input leaves start past end, so the range is empty.
        if (text.subSequence(start, end + 1).toString().isEmpty()) {
            amountInput.getLocationInWindow(executePoint)
            amountInput.requestFocus()
            errorPopup?.let {
                it.setMessage(getString(R.string.err_msg_amount))?.show(executePoint[0], executePoint[1], Toast.LENGTH_LONG)
            }
            return false
        } else {
            return true
        }
    }

    /**
     * Empties merchantView and pushes PaymentFragment with an ExtraShopPayment. The actual payment
     * begins only when that fragment invokes the callback's onCall.
     */
    private fun openPaymentFor(merchantInfo: MerchantQRInfo) {
        logEvent(HIGH, CustomEvent.CustomEvent("send_confirmation", "payboom"))
        merchantView.removeAllViews()

        val reasonMapPayboom = HashMap<String, String>().apply {
            this["store_name"] = storeName
            this["PEOPLE_NAME"] = peopleName
            this["PEOPLE_MOBILE"] = peopleMobile
        }
        reasonMapPayboom["store_image_url"] = imageUrl
        reasonMapPayboom["date"] = DateUtil.getCurrentDate().toString()

        val paymentFragment = PaymentFragment()
        // The amount is parsed back from the input's formatted text. With isTokenEnabled true, an
        // entry of 5000 becomes 50000 in the payment.
        val tAmount = AmountFormatter.parse(amountInput.text.toString())
        val sm = SettingManager.getInstance()

        // The avatar image is preferred over the store image as the payment's picture.
        payment = ExtraShopPayment(
            paymentFragment, if (sm.isTokenEnabled()) (tAmount * 10) else tAmount,
            storeName, "$peopleName\n$peopleMobile", reasonMapPayboom,
            avatarImage ?: storeImage
        )

        payment?.setCallback(object : TransferSubscriberCallback {
            override fun <T> onCall(call: Call<T>?, finalAmount: Long) {
                baseActivity.startProgress()
                val card = payment?.getCard()
                // expireDate is split by position, so "1226" gives month "12" and year "26". It
                // needs at least four characters, or substring throws.
                var expirationMonth = card?.expireDate?.substring(0, 2)
                var expirationYear = card?.expireDate?.substring(2, 4)

                // startPayment gets payment.amount, which is the scaled value from above, not the
                // displayed text.
                coreFactory?.let { core ->
                    core.tpPaymentListener?.let { pl ->
                        pl.startPayment(merchantInfo,
                            payment?.amount,
                            card?.pan,
                            payment?.password,
                            card?.cvv2,
                            expirationYear,
                            expirationMonth,
                            "")
                    }
                }
            }
        })

        resetActivityState()
        paymentFragment.setTransaction(payment)
        pushFragment(paymentFragment)
    }

    /**
     * Opens redirectUrl first when it is non-empty, then sets the result with an empty Intent and
     * finishes the host activity. The logged event only tells whether redirectUrl is non-null, so
     * an empty URL is logged as a redirect but not opened.
     */
    private fun finishWithResult(resultCode: Int) {
        if (redirectUrl != null) {
            logEvent(HIGH, CustomEvent.CustomEvent("set_result", "redirect_url", resultCode.toString()))
        } else {
            logEvent(HIGH, CustomEvent.CustomEvent("set_result", value = resultCode.toString()))
        }

        if (!TextUtils.isEmpty(redirectUrl)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)))
        }
        activity?.setResult(resultCode, Intent())
        activity?.finish()
    }

    override fun getTitleResId(): Int = 1039

    override fun getTitleText(): CharSequence = getString(R.string.pay_boom_title)

    override fun getFooterText(): CharSequence = ""

    /**
     * Handles only request code 10000 from checkCameraAndScan. An empty grantResults counts as a
     * denial and shows a snack whose action opens the app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 10000) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                logEvent(MEDIUM, CustomEvent.CustomEvent("permission_granted", "payboom", "camera"))
                startScanner()
            } else {

                logEvent(MEDIUM, CustomEvent.CustomEvent("permission_denied", "payboom", "camera"))
                SnackUtil.show(activity, contentView, Snackbar.LENGTH_LONG, SnackType.NORMAL, getString(R.string.permission_camera), getString(R.string.settings), View.OnClickListener {
                    openAppSettings()
                }, null)
            }
        }
    }

    /**
     * Opens this app's details screen under request code 2001. handleScanResult has no branch for
     * that code, so returning from settings does not reopen the scanner.
     */
    private fun openAppSettings() {
        logEvent(MEDIUM, CustomEvent.CustomEvent("go_to_settings", "payboom", "camera"))
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", MBankApplication.appContext.packageName, null)
        intent.data = uri
        startActivityForResult(intent, 2001)
    }

    /**
     * The amount watcher is attached once here. openPaymentFor later reads the field back through
     * AmountFormatter.parse.
     */
    override fun bindViews() {
        merchantView = contentView.findViewById(R.id.fragment_payboom_merchantView)
        fragmentContainer = contentView.findViewById(R.id.fragment_container)

        titleView = contentView.findViewById(R.id.tp_txtTitle)
        storeImageView = contentView.findViewById(R.id.tp_imgViewStore)
        avatarLayout = contentView.findViewById(R.id.tp_lytAvatar)
        avatarImageView = contentView.findViewById(R.id.tp_imgViewAvatar)
        amountInput = contentView.findViewById(R.id.tp_edtAmount)
        amountInput.addTextChangedListener(AmountTextWatcher(amountInput))
        rialLabel = contentView.findViewById(R.id.tp_rial)
        okButton = contentView.findViewById(R.id.tp_btnOK)
    }

    override fun setupListeners() {
        super.setupListeners()

        okButton.setOnClickListener {

            // Taps made before any merchant info has arrived are ignored.
            merchantInfo ?: return@setOnClickListener
            KeyboardUtil2.hideKeyboard(context!!, amountInput)
            if (validateAmount()) {
                openPaymentFor(merchantInfo!!)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleScanResult(requestCode, resultCode, data)
    }

    /**
     * Handles only resultCode 0 and RESULT_OK. For request 1001 with RESULT_OK, a
     * "ScannerResultMerchantCode" extra wins over "ScannerResultMerchantQR" when both are present.
     * Either one starts progress and asks the core, whose answer reaches
     * onGetMerchantAndInvoiceInfo, and a null extra value does nothing.
     */
    private fun handleScanResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            // A scan that returns result 0, such as a cancelled scan, goes back.
            0 -> if (requestCode == 1001) activity!!.onBackPressed()
            Activity.RESULT_OK ->
                when {
                    requestCode == 1001 -> when {
                        data != null && data.hasExtra("ScannerResultMerchantCode") -> {
                            val merchantCode = data.getStringExtra("ScannerResultMerchantCode")

                            if (merchantCode != null) {
                                startProgress()
                                logEvent(HIGH, CustomEvent.CustomEvent("scan_completed", "merchant_code"))

                                coreFactory?.let {
                                    it.tpPaymentListener?.getMerchantInfoByCode(merchantCode)
                                }
                            }
                        }
                        data != null && data.hasExtra("ScannerResultMerchantQR") -> {
                            val merchantQR = data.getStringExtra("ScannerResultMerchantQR")

                            if (merchantQR != null) {
                                startProgress()
                                logEvent(HIGH, CustomEvent.CustomEvent("scan_completed", "qr_code_content"))

                                coreFactory?.let {
                                    it.tpPaymentListener?.getMerchantInfo(merchantQR)
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * With qrContent, the whole activity finishes with result 0 instead of popping a page.
     * showMerchantInfo also calls this for the paused fixed-amount case.
     */
    override fun handleBackPress(): Boolean {
        val handled: Boolean
        if (qrContent != null) {
            finishWithResult(0)
            handled = true
        } else {
            handled = super.handleBackPress()
        }
        return handled
    }

    override fun onPause() {
        super.onPause()

        // Read by showMerchantInfo, so merchant info delivered while paused takes the back path.
        resumable = false
    }

    override fun onResume() {
        super.onResume()
        resumable = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // A later instance may have replaced the shared core. The identity check against ownCore
        // leaves that newer core in place.
        if (coreFactory === ownCore) coreFactory = null
    }

    /**
     * initPayBoom branches on qrContent and openScanner, so it depends on readArguments having set
     * them before the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPayBoom()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payboom, container, false)
    }

    /**
     * Bundle.getString with a default returns the default both for a missing key and for a stored
     * null, so a null name or mobile from newGiftInstance becomes an empty string. The literal
     * text "null" for name is also mapped to empty. Any exception is printed, and the remaining
     * fields keep their earlier values.
     */
    override fun readArguments() {
        super.readArguments()
        arguments?.let {
            qrContent = it.getString("qrContent")
            redirectUrl = it.getString("redirectUrl")
            openScanner = it.getBoolean("openScanner", false)
            try {
                if (arguments!!.containsKey("peopleId"))
                    peopleId = it.getLong("peopleId", -1L)

                if (arguments!!.containsKey("name"))
                    peopleName = if (arguments!!.getString("name", "")!! == "null") "" else arguments!!.getString("name", "")

                if (arguments!!.containsKey("mobile"))
                    peopleMobile = arguments!!.getString("mobile", "")!!

                if (arguments!!.containsKey("type"))
                    type = arguments!!.getString("type", "")!!


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object FragmentFactory {

        /**
         * Shared by all instances; getCoreFactory returns whichever core was created last, until
         * the fragment that created it is destroyed.
         */
        private var coreFactory: TpCore.CoreFactory<*>? = null

        fun getCoreFactory(): TpCore.CoreFactory<*>? {
            return coreFactory
        }

        /**
         * Stores only non-null values, so a missing key leaves qrContent or redirectUrl null in
         * readArguments.
         */
        @JvmStatic
        fun newInstance(qrContent: String?, redirectUrl: String?): PayBoomPromotionFragment {

            val b = Bundle()
            qrContent?.let {
                b.putString("qrContent", qrContent)
            }

            redirectUrl?.let {
                b.putString("redirectUrl", redirectUrl)
            }

            return PayBoomPromotionFragment().apply { arguments = b }
        }

        /**
         * Stores every key, nulls included. Setting "type" to "gift" makes type non-empty, which
         * switches the default store image.
         */
        @JvmStatic
        fun newGiftInstance(qrContent: String?, redirectUrl: String?, peopleId: Long, name: String?, mobile: String?): PayBoomPromotionFragment {

            val b = Bundle()

            b.putString("qrContent", qrContent)
            b.putString("redirectUrl", redirectUrl)
            b.putLong("peopleId", peopleId)
            b.putString("name", name)
            b.putString("mobile", mobile)
            b.putString("type", "gift")

            return PayBoomPromotionFragment().apply { arguments = b }
        }

        /**
         * Has no qrContent, so initPayBoom opens the scanner when openScanner is true and still
         * adds the home fragment.
         */
        @JvmStatic
        fun newScannerInstance(openScanner: Boolean): PayBoomPromotionFragment {

            val b = Bundle()
            b.putBoolean("openScanner", openScanner)

            return PayBoomPromotionFragment().apply { arguments = b }
        }
    }

    /**
     * Compares the API key case-insensitively with the empty string. On a match it returns null,
     * which initPayBoom treats as a missing registration.
     */
    private fun createCoreFactory(): TpCore.CoreFactory<*>? {
        val apiKey = PayBoomUtil.getInstance().getApiKey()

        return if (apiKey.equals("", true)) {
            null

        } else {
            TpCore.CoreFactory<PayBoomInitialData>(
                    PayBoomInitialData(context, apiKey),
                    context,
                    payBoomListener)
        }
    }

    /**
     * Needs payment from openPaymentFor. With no payment, or a null transactionId, it throws
     * NullPointerException.
     */
    private fun openReceipt() {
        pushFragment(ReceiptFragment.newInstanceWithRedirect(payment?.transactionId ?: throw NullPointerException(), redirectUrl))
    }
}
