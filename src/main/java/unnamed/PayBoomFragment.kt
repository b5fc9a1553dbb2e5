/*
 * Runs a QR merchant payment screen that drives an external payment SDK through a shared
 * PBCore.CoreFactory and reacts to the SDK's callbacks in the listener object. On view creation it
 * builds the factory from a stored token, then embeds the SDK's home screen, opens the camera
 * scanner, or asks for merchant info from a QR string passed in the arguments. Merchant info leads
 * to either a fixed-amount confirmation card or an editable amount form, and both end in
 * createInvoice, whose success callback fetches a payment token. The token's psp value chooses
 * between an external payment activity, whose result is then settled or checked according to
 * transactionType, and an in-app card confirmation that starts the SDK payment. Outcomes are
 * recorded on the ExtraShopPayment in payBoomTransaction and shown on receipt or result fragments,
 * and the resultShown and confirmationShown flags make a later view rebuild close the host
 * activity.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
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

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.component.CustomScannerActivity
import com.lannedor.mbank.core.pojo.giftCard.settlePayment.settlePaymentResponse.SettlePaymentResponse
import com.lannedor.mbank.core.pojo.payboom.GetPaymentTokenResponse
import com.lannedor.mbank.core.pojo.vamkade.SettlePaymentVamkadeResponse
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.PayboomTransactionType
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.network.openDeposit.checkPayment.CheckPayment
import com.lannedor.mbank.network.openDeposit.checkPayment.CheckPaymentResponse
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CircularImageView
import com.veldetor.payboom.PBHomeFragment
import com.veldetor.payboom.PayBoomListener
import com.veldetor.payboom.core.PBCore
import com.veldetor.payboom.models.MerchantQRInfo
import com.veldetor.payboom.models.Promotion
import com.veldetor.payboom.models.SendInvoiceResponse
import com.squareup.picasso.Picasso
import com.top.lib.mpl.view.PaymentInitiator

import java.util.HashMap

import retrofit2.Call
import retrofit2.Response

class PayBoomFragment : BaseFragment() {

	/**
	 * Created once per fragment instance and reused: buildPaymentTransaction passes it into
	 * ExtraShopPayment, and showConfirmation gives it the same transaction before inserting it.
	 */
	internal val confirmationFragment = PaymentConfirmationFragment2()

	/**
	 * Receives every callback from the factory built in createCoreFactory, and it is the only way
	 * merchant info, invoice results and payment outcomes reach this fragment.
	 */
	private val listener =
		object : PayBoomListener {
			override fun onToken(token: String?) {
				// Stores the token under the "tokenPayboom" key, and a null token is passed on
				// unchanged.
				PreferenceStore2.putString("tokenPayboom", token)
			}

			override fun onAccountId(accountId: Long) {
			}

			override fun onGetLocation() {

			}

			override fun onGetMerchantAndInvoiceInfo(data: MerchantQRInfo) {
				// Kept as a Double so it can be reported as both value and price in analytics
				// events, here and in onPaymentSuccessfully. It is null when the info carries no
				// payable amount.
				payableAmount = data.payableAmount?.toDouble()
				logEcommerceEvent(
					CustomEvent.EcommerceAddToCardEvent(
						data.merchantId.toString(),
						data.storeName,
						itemCategory = "payboom",
						value = payableAmount,
						price = payableAmount,
						startDate = System.currentTimeMillis().toString(),
						transactionType = 12
					)
				)

				// A fixed amount goes straight to the confirmation card. Otherwise the editable
				// form is shown and the user confirms with confirmAmountBtn.
				if (data.isFixedAmount) {
					showFixedAmountMerchant(data)
				} else {
					showEditableAmountMerchant(data)
				}
			}

			override fun onGetOfferPromotion(promotions: List<Promotion>) {

			}

			override fun onError(errorCode: Int, message: String?, extra: String?) {

				logEvent(
					CustomEvent.EventLoggingLevel.HIGH,
					CustomError(
						12.toString(), CustomEvent.ErrorType.ERROR.name, extra.orEmpty(), errorCode.toString()
					)
				)

				stopProgress()

				// The snackbar anchors to the host activity's focused view when there is one, and
				// to mainView when there is no host or no focus. The same expression is used at
				// every snackbar in this file.
				SnackbarHelper.showSnackbar(
					getContext(),
					if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
					0,
					SnackType.ERROR,
					extra
				)
			}

			override fun onPaymentFailed(failReason: String, refNum: String) {
				// Only marks the transaction failed and shows the reason. Unlike onPaymentError it
				// does not call finishWithResult, so the user stays on the current screen.
				payBoomTransaction?.markFailed()

				logEvent(
					CustomEvent.EventLoggingLevel.HIGH,
					CustomError(
						12.toString(), CustomEvent.ErrorType.FAIL.name, failReason
					)
				)
				stopProgress()

				SnackbarHelper.showSnackbar(
					getContext(),
					if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
					0,
					SnackType.ERROR,
					failReason
				)
			}

			override fun onPaymentSuccessfully(refNum: String) {

				stopProgress()

				// Replaces the invoice paymentRef with the SDK reference, which checkPaymentStatus
				// then sends for open-deposit payments.
				paymentRef = refNum
				// Open-deposit payments are verified by the server before they are saved. Every
				// other type is saved at once with the reference and peopleId and then goes to the
				// receipt.
				if (transactionType == PayboomTransactionType.ONLINE_OPEN_DEPOSIT.name) {
					checkPaymentStatus()
				} else {
					logEcommerceEvent(
						EcommercePurchaseEvent(
							transactionId = refNum,
							value = payableAmount,
							transactionType = 12
						)
					)
					payBoomTransaction?.setPspPaymentRef(refNum)
					payBoomTransaction?.setPeopleId(peopleId)
					payBoomTransaction?.save()
					finishWithResult()
				}
			}

			override fun onPaymentError(message: String?, refNum: String?) {
				stopProgress()

				logEvent(
					CustomEvent.EventLoggingLevel.HIGH,
					CustomError(
						12.toString(), CustomEvent.ErrorType.ERROR.name, refNum
					)
				)

				// Records the error with the reference and still routes to the receipt through
				// finishWithResult, which does nothing if no transaction was built.
				payBoomTransaction?.markError(refNum, message)
				finishWithResult()
			}


			override fun onPromotionClicked(promotion: Promotion?) {
				logEvent(
					CustomEvent.EventLoggingLevel.HIGH,
					CustomEventData("on_promotion_clicked", "payboom", promotion?.title)
				)
			}

			override fun onRegisteredBefore() {

			}

			override fun onCreateInvoiceSuccessfully(createInvoiceResponse: Response<SendInvoiceResponse>?) {
				// Both !! assume a non-null response and body on success, and merchantQRInfo must
				// already have been set by one of the show methods.
				paymentRef = createInvoiceResponse!!.body()!!.paymentRef
				if (merchantQRInfo!!.isFixedAmount) {
					val amount: Long = merchantQRInfo!!.payableAmount
					fetchPaymentToken(amount, merchantQRInfo!!)
				} else {
					// The editable amount is parsed again from the field, not read from
					// payBoomTransaction. With the token setting on, an entry parsed as 5000 is
					// sent as 50000.
					var amount = MoneyFormatter.parseAmount(edtAmount.text.toString())
					if (SettingManager.getInstance().isTokenEnabled()) amount *= 10 // Convert text to Rial
					fetchPaymentToken(amount, merchantQRInfo!!)
				}
			}

			override fun onScanKeyClicked(view: View) {
				logEvent(
					CustomEvent.EventLoggingLevel.HIGH,
					CustomEventData(
						"open_barcode_scanner",
						"on_component_scan_key_clicked"
					)
				)
				// Goes through the permission check first. The scanner opens directly only when
				// camera permission is already granted.
				requestCameraAndScan()
			}
		}

	/**
	 * Read once when the fragment object is created and used only for display in
	 * showEditableAmountMerchant. The amount conversions elsewhere ask SettingManager again on
	 * each call, after createCoreFactory has reloaded it.
	 */
	private val isToman = SettingManager.getInstance().isTokenEnabled()

	/**
	 * resultShown is set when a receipt or VAMKADE result is inserted, and confirmationShown when
	 * the card confirmation is inserted. Because both live as long as the fragment instance,
	 * onViewCreated uses them to close the host activity instead of restarting the flow when this
	 * view is rebuilt.
	 */
	private var resultShown: Boolean = false
	private var confirmationShown: Boolean = false
	private var isWithoutGuarantorLoan: Boolean = false

	/**
	 * Set only by showFixedAmountMerchant and showEditableAmountMerchant. The click handlers
	 * return early while it is null, but the invoice, token and settlement paths dereference it
	 * with !!.
	 */
	var merchantQRInfo: MerchantQRInfo? = null

	private var qrContent: String? = null
	private var redirectUrl: String? = null
	private var openScanner: Boolean? = null
	/**
	 * The factory this instance created, kept so onDestroy can tell whether the shared coreFactory
	 * still belongs to it.
	 */
	private var ownCore: PBCore.CoreFactory<*>? = null
	private var payableAmount: Double? = null

	/**
	 * -1 means no person. The people or gift-receiver arguments set it in readArguments, and it is
	 * copied onto the transaction before saving.
	 */
	var peopleId: Long = -1
	var peopleName: String = ""
	var peopleMobile: String = ""
	var transactionType: String = ""
	var uuid: String = ""
	/**
	 * token, orderId and merchantAccountId are filled only by the first psp branch of
	 * fetchPaymentToken, then reused by openPaymentPage, checkPaymentStatus and both settlement
	 * calls. They keep their defaults otherwise.
	 */
	var token: String = ""
	/**
	 * Holds the invoice reference from onCreateInvoiceSuccessfully until onPaymentSuccessfully
	 * replaces it with the SDK's reference.
	 */
	var paymentRef: String = ""

	var orderId: Int = 0
	var merchantAccountId: Int = 0

	lateinit var confirmationContainer: View
	lateinit var payboomMerchantView: ScrollView
	lateinit var fragmentContainer: LinearLayout
	lateinit var txtTitle: TextView
	lateinit var txtRial: TextView
	lateinit var imgViewStore: ImageView
	lateinit var imgViewAvatar: ImageView
	lateinit var lytAvatar: RelativeLayout
	lateinit var edtAmount: EditText
	lateinit var confirmAmountBtn: Button
	lateinit var confirmButton: Button
	lateinit var peopleImage: CircularImageView
	lateinit var amountView: TextView
	lateinit var titleTextView: TextView
	lateinit var subtitleTextView: TextView

	private var tooltip: ErrorBubble? = null
	private var confirmDialog: AlertViewDialog? = null

	var storeName: String = ""
	var storeImageKey: String = ""
	/**
	 * Rebuilt on each bindMerchantImages call, and used as the header image whenever avatarImage
	 * is null.
	 */
	lateinit var imageClass: ConfirmationHeader
	var storeImageUrl: String = ""
	/**
	 * Non-null only when the merchant avatar text passes the web URL check, and then preferred
	 * over imageClass as the header.
	 */
	var avatarImage: ConfirmationHeader? = null
	var payBoomTransaction: ExtraShopPayment? = null

	companion object {
		/**
		 * Shared by all instances through the companion object, and written only from this class.
		 * Every SDK request here goes through its pbPaymentListener, and those calls are skipped
		 * while it is null.
		 */
		var coreFactory: PBCore.CoreFactory<*>? = null
			private set

		@JvmStatic
		fun newGiftFragment(
			qrContent: String?,
			redirectUrl: String?,
			peopleId: Long,
			peopleName: String?,
			peopleMobile: String?
		): PayBoomFragment {
			// Always tags the fragment with the gift type. A null name or mobile is stored as
			// null, and readArguments reads it back as an empty string.
			val args = Bundle()
			args.putString("qrContent", qrContent)
			args.putString("redirectUrl", redirectUrl)
			args.putLong("peopleId", peopleId)
			args.putString("name", peopleName)
			args.putString("mobile", peopleMobile)
			args.putString("TYPE", PayboomTransactionType.gift.name)
			val fragment = PayBoomFragment()
			fragment.arguments = args
			return fragment
		}

		@JvmStatic
		fun newGiftReceiverFragment(
			qrContent: String?,
			redirectUrl: String?,
			type: String?,
			peopleId: String,
			peopleName: String?,
			peopleMobile: String?
		): PayBoomFragment {
			val args = Bundle()
			args.putString("qrContent", qrContent)
			args.putString("redirectUrl", redirectUrl)
			if (type != null) {
				args.putString("TYPE", type)
			}
			// peopleId.toLong() throws NumberFormatException here, before any fragment exists, for
			// text that is not a whole number. readArguments reads these keys after the plain
			// people keys, so they win when both are present.
			args.putLong("giftReceiver_peopleId", peopleId.toLong())
			args.putString("giftReceiver_name", peopleName)
			args.putString("giftReceiver_mobile", peopleMobile)

			val fragment = PayBoomFragment()
			fragment.arguments = args
			return fragment
		}

		@JvmStatic
		fun newVamkadeFragment(
			qrContent: String?,
			redirectUrl: String?,
			type: String?,
			uuid: String?,
			isWithoutGuarantorLoanTypeVamkade: Boolean?
		): PayBoomFragment {
			// Only non-null values are stored, so readArguments falls back to null, empty strings
			// or false for the ones left out.
			val args = Bundle()
			if (qrContent != null) {
				args.putString("qrContent", qrContent)
			}
			if (redirectUrl != null) {
				args.putString("redirectUrl", redirectUrl)
			}
			if (type != null) {
				args.putString("TYPE", type)
			}
			if (uuid != null) {
				args.putString("uuid", uuid)
			}
			if (isWithoutGuarantorLoanTypeVamkade != null) {
				args.putBoolean("isWithoutGuarantorLoanTypeVamkade", isWithoutGuarantorLoanTypeVamkade)
			}

			val fragment = PayBoomFragment()
			fragment.arguments = args
			return fragment
		}

		@JvmStatic
		fun newScannerFragment(openScanner: Boolean): PayBoomFragment {
			val args = Bundle()
			// Used once by initPaymentView, which sets the flag back to false in the arguments
			// after requesting the scanner.
			args.putBoolean("openScanner", openScanner)
			val fragment = PayBoomFragment()
			fragment.arguments = args
			return fragment
		}
	}


	override fun getPageId(): Int = 1039
	override fun getTitle(): CharSequence = getString(R.string.pay_boom_title)
	override fun getSubtitle(): CharSequence = ""

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// When the view is rebuilt after a confirmation or result was shown, the host activity is
		// closed with RESULT_CANCELED rather than starting a new payment.
		if (!resultShown && !confirmationShown) {
			initPaymentView()
		} else {
			finishWithResultCode(Activity.RESULT_CANCELED)
		}
	}

	override fun readArguments() {
		super.readArguments()
		// Each group below sits in its own try block, so a failure in one still lets the others be
		// read. A stored name text of "null" becomes an empty string.
		val args = arguments
		if (args != null) {
			qrContent = args.getString("qrContent", null)
			redirectUrl = args.getString("redirectUrl", null)
			openScanner = args.getBoolean("openScanner", false)
			try {
				if (args.containsKey("peopleId")) {
					peopleId = args.getLong("peopleId", -1)
					if (args.containsKey("name")) {
						peopleName = if (args.getString("name", "")!!.equals("null")) {
							""
						} else {
							args.getString("name", "")!!
						}
					}
					peopleMobile = if (args.containsKey("mobile")) args.getString("mobile", "")!! else ""
				}
			} catch (e: Exception) {
			}
			try {
				// for gift receiver
				if (args.containsKey("giftReceiver_peopleId")) {
					peopleId = args.getLong("giftReceiver_peopleId", -1)
					peopleName = if (args.getString("giftReceiver_name", "")!!.equals("null")) {
						""
					} else {
						args.getString("giftReceiver_name", "")!!
					}
					peopleMobile = args.getString("giftReceiver_mobile", "")!!
				}
			} catch (e: Exception) {
			}
			try {
				transactionType = if (args.containsKey("TYPE")) {
					args.getString("TYPE", "")!!
				} else {
					""
				}
			} catch (e: Exception) {
			}
			try {
				uuid = if (args.containsKey("uuid")) {
					args.getString("uuid", "")!!
				} else {
					""
				}
			} catch (e: Exception) {
			}
			try {
				isWithoutGuarantorLoan =
					if (args.containsKey("isWithoutGuarantorLoanTypeVamkade")) {
						args.getBoolean("isWithoutGuarantorLoanTypeVamkade", false)
					} else {
						false
					}
			} catch (e: Exception) {
			}
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? = inflater.inflate(R.layout.fragment_pay_boom, container, false)

	override fun bindViews() {
		payboomMerchantView = mainView.findViewById(R.id.fragment_payboom_merchantView)
		fragmentContainer = mainView.findViewById(R.id.fragment_container)
		txtTitle = mainView.findViewById(R.id.tp_txtTitle)
		imgViewStore = mainView.findViewById(R.id.tp_imgViewStore)
		lytAvatar = mainView.findViewById(R.id.tp_lytAvatar)
		imgViewAvatar = mainView.findViewById(R.id.tp_imgViewAvatar)
		edtAmount = mainView.findViewById(R.id.tp_edtAmount)
		// The watcher is attached once here, so the later setText calls in
		// showEditableAmountMerchant also pass through it.
		edtAmount.addTextChangedListener(AmountTextWatcher(edtAmount))
		txtRial = mainView.findViewById(R.id.tp_rial)
		confirmAmountBtn = mainView.findViewById(R.id.tp_btnOK)
		confirmationContainer = mainView.findViewById(R.id.confirmation_layout)
		confirmButton = findViewById(R.id.fragment_payment_confirmation_pay_button) as Button
		peopleImage = findViewById(R.id.fragment_payment_confirmation_people_image) as CircularImageView
		val splitter: View = findViewById(R.id.splitter)
		amountView = findViewById(R.id.fragment_payment_confirmation_amount) as TextView
		titleTextView = findViewById(R.id.title_text_view) as TextView
		subtitleTextView = findViewById(R.id.subtitle_text_view) as TextView
		val transactionTypeTextView = findViewById(R.id.transaction_type_text_view) as TextView
		val numberTextView = findViewById(R.id.number_text_view) as TextView
	}

	override fun setupListeners() {
		super.setupListeners()
		// Editable-amount path: an empty field shows the tooltip and stops. Otherwise the
		// transaction is built before the invoice, so the confirmation and SDK callbacks that
		// follow can find it.
		confirmAmountBtn.setOnClickListener {
			if (merchantQRInfo == null) return@setOnClickListener

			val context = requireContext()
			KeyboardUtils.hideKeyboard(context, edtAmount)

			if (validateAmount(edtAmount)) {
				buildPaymentTransaction()
				createInvoice()
			}
		}

		// Fixed-amount path: showConfirmationView has already built the transaction, so only the
		// invoice is requested.
		confirmButton.setOnClickListener {
			if (merchantQRInfo == null) return@setOnClickListener

			createInvoice()
		}
	}

	/**
	 * Both handlers receive every result and each filters by request code itself. Only a
	 * cancelled scanner result closes this fragment.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		handlePaymentResult(requestCode, resultCode, data)
		handleScanResult(requestCode, resultCode, data)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Clears the shared factory only if no other instance has replaced it since, so destroying
		// an older fragment leaves a newer one's factory in place.
		if (coreFactory === ownCore) coreFactory = null
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray
	) {
		// 10000 is the request code passed in requestCameraAndScan.
		if (requestCode == 10000) {
			if (getHostActivity() != null) {
				// shouldShowRequestPermissionRationale returns false after a grant and after a
				// permanent denial, so only those cases act here. A denial for which a rationale
				// would be shown does nothing.
				val wasDenyForever = !ActivityCompat.shouldShowRequestPermissionRationale(
					requireActivity(),
					Manifest.permission.CAMERA
				)

				if (wasDenyForever) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //**Accept**
						logEvent(
							CustomEvent.EventLoggingLevel.MEDIUM,
							CustomEventData("permission_granted", "payboom", "camera")
						)
						openScanner()
					} else { // **Denied**
						// After a denial in this state, the dialog's positive button opens this
						// app's system settings page through openAppSettings.
						confirmDialog = AlertViewDialog(
							context, R.layout.alert_view, true,
							object : AlertDialogListener {
								override fun onPositiveClick() {
									if (confirmDialog != null) {
										confirmDialog!!.dismiss()
										openAppSettings()
									}
								}

								override fun onDismiss() {}
								override fun onNegativeClick() {}
							},
							getString(R.string.payboom_camera_permission_reason),
							getString(R.string.permission_request),
							getString(R.string.setting), R.drawable.ic_key_black_24dp
						)
						confirmDialog!!.setCanceledOnTouchOutside(true)
						confirmDialog!!.show()
					}
				}
			}
		}
	}

	private fun openAppSettings() {
		logEvent(
			CustomEvent.EventLoggingLevel.MEDIUM,
			CustomEventData("go_to_settings", "payboom", "camera")
		)

		val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		// Uses the application's package name so the details screen opens for this app. Neither
		// result handler acts on request code 2001.
		val uri = Uri.fromParts("package", MBankApplication.appContext.packageName, null)
		intent.data = uri
		startActivityForResult(intent, 2001)
	}

	private fun openScanner() {
		// 1001 is the request code that handleScanResult filters on.
		startActivityForResult(Intent(context, CustomScannerActivity::class.java), 1001)
	}

	private fun requestCameraAndScan() {
		// Returns when the fragment has no context, since the permission check and the dialog both
		// need one.
		if (context == null) {
			return
		}

		val permission = ContextCompat.checkSelfPermission(
			requireContext(),
			Manifest.permission.CAMERA
		)

		// The system request is sent from onDismiss, not from the positive button, which only
		// dismisses the dialog.
		if (permission != PackageManager.PERMISSION_GRANTED) {
			confirmDialog = AlertViewDialog(
				context, R.layout.alert_view, true,
				object : AlertDialogListener {
					override fun onPositiveClick() {
						confirmDialog?.dismiss()
					}

					override fun onDismiss() {
						logEvent(
							CustomEvent.EventLoggingLevel.MEDIUM,
							CustomEventData("request_permissions", "payboom", "camera")
						)
						requestPermissions(
							arrayOf(Manifest.permission.CAMERA),
							10000
						)
					}

					override fun onNegativeClick() {}
				},
				getString(R.string.payboom_camera_permission_reason),
				getString(R.string.permission_request),
				getString(R.string.got_it), R.drawable.ic_key_black_24dp
			)

			confirmDialog?.setCanceledOnTouchOutside(true)
			confirmDialog?.show()
		} else {
			openScanner()
		}
	}

	private fun handleScanResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// The merchant-code extra is checked before the QR extra. QR text containing the fixed
		// host substring is resolved through the SDK behind a progress indicator, and any other QR
		// text goes to BookPayFragment.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1001) { //scanner
				if (data != null && data.hasExtra("ScannerResultMerchantCode")) {
					val merchantCode = data.getStringExtra("ScannerResultMerchantCode")
					if (merchantCode != null) {
						logEvent(
							CustomEvent.EventLoggingLevel.HIGH,
							CustomEventData("scan_completed", "merchant_code")
						)
						coreFactory?.pbPaymentListener?.getMerchantInfoByCode(merchantCode)
						baseActivity.showProgress()
					}
				} else if (data != null && data.hasExtra("ScannerResultMerchantQR")) {
					val qrCodeResult = data.getStringExtra("ScannerResultMerchantQR")
					if (qrCodeResult != null) {
						logEvent(
							CustomEvent.EventLoggingLevel.HIGH,
							CustomEventData("scan_completed", "qr_code_content")
						)
						if (qrCodeResult.contains("asr24.com")) {
							coreFactory?.pbPaymentListener?.getMerchantInfo(qrCodeResult)
							baseActivity.showProgress()
						} else {
							insertFragment(BookPayFragment.newInstance(qrCodeResult))
						}
					}
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1001) {
			// Backing out of the scanner closes this fragment as well.
			finishFragment()
		}
	}

	private fun handlePaymentResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// 1000 is the request code used by openPaymentPage. Result codes 1 and 2 here are values
		// returned by PaymentInitiator, not the Activity constants.
		if (requestCode != 1000) {
			return
		} else if (resultCode == 1) {

			// data!! assumes PaymentInitiator always returns an intent with result code 1.
			val status = data!!.getIntExtra("status", 0)
			val message = data.getStringExtra("message")
			// Status 0 sets the transaction id to -1 and then checks or settles by type. Types
			// other than open deposit, the two gift types and VAMKADE take no further step here.
			if (status == 0) {
				payBoomTransaction?.setTransactionId(-1L)
				if (transactionType == PayboomTransactionType.ONLINE_OPEN_DEPOSIT.name) {
					checkPaymentStatus()
				} else if (transactionType == PayboomTransactionType.gift.name || transactionType == PayboomTransactionType.GIFT_FLUTTER.name) {
					settleGiftPayment()
				} else if (transactionType == PayboomTransactionType.VAMKADE.name) {
					settleVamkadePayment()
				}
			} else if (status == 51 || status == 55 || status == 54 || status == 56) {
				// For these four statuses the payment activity's own message is shown. Any other
				// non-zero status gets the generic check-payment failure text.
				SnackbarHelper.showSnackbar(
					context,
					if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
					0,
					SnackType.ERROR,
					message
				)
			} else {
				SnackbarHelper.showSnackbar(
					context,
					if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
					0,
					SnackType.ERROR,
					requireContext().resources.getString(R.string.paymnet_faild_check_payment)
				)
			}
		} else if (resultCode == 2) {
			val errorType = data!!.getIntExtra("errorType", 0)
			SnackbarHelper.showSnackbar(
				context,
				if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
				0,
				SnackType.WARNING,
				requireContext().resources.getString(R.string.paymnet_canceled)
			)
		}
	}

	private fun buildPaymentTransaction() {
		val bundle: MutableMap<String, String> = HashMap()
		bundle["store_name"] = storeName
		bundle["PEOPLE_NAME"] = peopleName
		bundle["PEOPLE_MOBILE"] = peopleMobile
		bundle["store_image_url"] = storeImageUrl
		bundle["date"] = DateUtils.nowMillis().toString()
		bundle["TYPE"] = transactionType
		// A fixed amount is taken from the merchant info unchanged. A typed amount is multiplied
		// by 10 when the token setting is on, so the stored amount matches the one createInvoice
		// sends.
		var amount = if (merchantQRInfo!!.isFixedAmount) merchantQRInfo!!.payableAmount!!.toLong() else MoneyFormatter.parseAmount(edtAmount.text.toString())
		if (!merchantQRInfo!!.isFixedAmount && SettingManager.getInstance().isTokenEnabled()) {
			amount *= 10 // Convert text to Rial
		}
		// Replaces any earlier transaction, and the header prefers the avatar over the image
		// chosen in bindMerchantImages.
		payBoomTransaction = ExtraShopPayment(
			confirmationFragment,
			amount,
			storeName,
			"$peopleName\n$peopleMobile",
			bundle,
			avatarImage ?: imageClass
		)
	}

	private fun createInvoice() {
		// Nothing in this method stops the progress indicator. fetchPaymentToken's callbacks and
		// the listener's error callbacks call stopProgress.
		startProgress()
		if (merchantQRInfo!!.isFixedAmount) {
			val qrInfo = merchantQRInfo!!
			// The last argument is an empty string in both branches.
			coreFactory?.pbPaymentListener?.createInvoiceByClient(qrInfo, qrInfo.payableAmount, "")
		} else {
			var amount = MoneyFormatter.parseAmount(edtAmount.text.toString())
			if (SettingManager.getInstance().isTokenEnabled()) {
				amount *= 10 // Convert text to Rial
			}
			coreFactory?.pbPaymentListener?.createInvoiceByClient(merchantQRInfo, amount, "")
		}
	}

	private fun createCoreFactory(): PBCore.CoreFactory<*>? {
		// Settings are reloaded first so later isTokenEnabled checks see current values. An empty
		// token yields null, and initPaymentView then sends the user to registration.
		SettingManager.getInstance().reload()

		val payBoomToken = PayBoomUtil.getInstance().getToken()

		return if (payBoomToken.equals("", true)) null
		else PBCore.CoreFactory(
			PayboomInitialData(context, payBoomToken),
			context,
			listener
		)
	}

	private fun initPaymentView() {
		// The new factory replaces any shared one, even one made by another instance, and ownCore
		// remembers it for onDestroy.
		coreFactory = createCoreFactory()
		ownCore = coreFactory
		if (coreFactory == null) {
			logEvent(
				CustomEvent.EventLoggingLevel.LOW,
				CustomEventData("register_not_complete", "payboom")
			)
			SnackbarHelper.showSnackbar(
				context,
				if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
				0,
				SnackType.ERROR,
				getString(R.string.register_not_complete)
			)

			insertFragment(RegisterAccountContactFragment())
		} else {
			val homeFragment = PBHomeFragment.init<Activity>(null)
			if (qrContent == null) {
				if (openScanner == true) {
					logEvent(
						CustomEvent.EventLoggingLevel.HIGH,
						CustomEventData("open_barcode_scanner", "arguments_extra")
					)
					// Setting the argument back to false keeps the scanner from opening again if
					// the arguments are read later.
					val args = arguments
					args?.putBoolean("openScanner", false)
					requestCameraAndScan()
				}
				val fragmentManager = childFragmentManager
				// The SDK home screen is added only when the container is empty, so a rebuilt view
				// does not stack a second copy on the one the child manager restored.
				val f = fragmentManager.findFragmentById(R.id.fragment_container)
				if (f == null) {
					fragmentManager.beginTransaction().add(R.id.fragment_container, homeFragment)
						.commit()
				}
			} else {
				logEvent(
					CustomEvent.EventLoggingLevel.HIGH,
					CustomEventData("get_merchant_info", "arguments_extra_qr_content")
				)
				// The answer arrives in the listener's onGetMerchantAndInvoiceInfo, which hides
				// the progress indicator through the show methods or onError.
				baseActivity.showProgress()
				coreFactory?.pbPaymentListener?.getMerchantInfo(qrContent)
			}
		}
	}

	private fun showFixedAmountMerchant(merchantQRInfo: MerchantQRInfo) {
		this.merchantQRInfo = merchantQRInfo
		// Hides both the amount form and the SDK container so that only the confirmation card
		// shows.
		payboomMerchantView.visibility = View.INVISIBLE
		fragmentContainer.visibility = View.INVISIBLE
		confirmationContainer.visibility = View.VISIBLE
		storeName = merchantQRInfo.storeName
		if (TextUtils.isEmpty(storeName)) {
			storeName = getString(R.string.tp_merchant_def)
		}
		bindMerchantImages(merchantQRInfo)
		showConfirmationView()
	}

	private fun showEditableAmountMerchant(merchantQRInfo: MerchantQRInfo) {
		this.merchantQRInfo = merchantQRInfo

		fragmentContainer.visibility = View.INVISIBLE
		payboomMerchantView.visibility = View.VISIBLE
		confirmationContainer.visibility = View.INVISIBLE

		storeName = merchantQRInfo.storeName
		if (TextUtils.isEmpty(storeName)) {
			storeName = getString(R.string.tp_merchant_def)
		}
		txtTitle.text = storeName
		bindMerchantImages(merchantQRInfo)

		txtRial.text = getString(if (isToman) R.string.toman else R.string.rial)

		edtAmount.isEnabled = !merchantQRInfo.isFixedAmount
		if (merchantQRInfo.payableAmount != null) {
			// With isToman on, the payable amount is divided by 10 for display, so 120000 shows as
			// 12000. Integer division drops any remainder.
			val payableOnKeyboard = if (isToman)
				merchantQRInfo.payableAmount!!.toLong() / 10
			else
				merchantQRInfo.payableAmount!!.toLong()

			edtAmount.setText(MoneyFormatter.formatAmount(payableOnKeyboard))
		}

		val value = edtAmount.text.toString()
		// Regex.matches needs the whole text to equal "0", so a zero amount leaves an empty field
		// for the user to fill in.
		if (Regex("0").matches(value)) {
			edtAmount.setText("")
		}

		val context = requireContext()
		KeyboardUtils.showKeyboard(context, edtAmount)

		stopProgress()
	}

	private fun bindMerchantImages(merchantQRInfo: MerchantQRInfo) {
		// Starts from the bank logo on each call, and a non-empty store image key turns it into a
		// URL header. With no key the header depends on transactionType, and an unlisted type
		// keeps the logo.
		imageClass = ConfirmationHeader(R.drawable.bank_logo_text)
		if (merchantQRInfo.storeImageKey != null) {
			storeImageKey = merchantQRInfo.storeImageKey
			if (!TextUtils.isEmpty(storeImageKey)) {
				storeImageUrl = PayBoomUtil.getInstance().getImageUrlBase(storeImageKey)
				imageClass.setImageUrl(storeImageUrl)
				ImageLoader.load(storeImageUrl, imgViewStore, R.drawable.bank_logo_text)
			}
		} else {
			if (TextUtils.isEmpty(transactionType)) {
				imageClass = ConfirmationHeader(R.drawable.bank_logo_text)
			} else if (transactionType == PayboomTransactionType.ONLINE_OPEN_DEPOSIT.name) {
				imageClass = ConfirmationHeader(R.drawable.open_deposit_account)
			} else if (transactionType == PayboomTransactionType.VAMKADE.name) {
				imageClass = ConfirmationHeader(R.drawable.other_loan)
			} else if (transactionType == PayboomTransactionType.gift.name || transactionType == PayboomTransactionType.GIFT_FLUTTER.name) {
				imageClass = ConfirmationHeader(R.drawable.gift_card)
			}
		}
		val merchantAvatarUrl = merchantQRInfo.merchantAvatarUrl
		if (!TextUtils.isEmpty(merchantAvatarUrl)) {
			// The avatar is used only when the text passes the web URL pattern. It then also
			// replaces storeImageUrl, which is saved with the transaction, and shows the avatar
			// layout.
			if (Patterns.WEB_URL.matcher(merchantAvatarUrl).matches()) {
				storeImageUrl = merchantAvatarUrl
				lytAvatar.visibility = View.VISIBLE
				avatarImage = ConfirmationHeader(R.drawable.placeholder_phonepay)
				avatarImage?.setImageUrl(merchantAvatarUrl)
				ImageLoader.load(merchantAvatarUrl, imgViewAvatar, R.drawable.placeholder_phonepay)
			}
		} else {
			avatarImage = null
		}
	}

	private fun validateAmount(editText: EditText): Boolean {
		if (tooltip == null) {
			tooltip = ErrorBubble("")
		}
		val loc = IntArray(2)
		// Trimming removes every character up to the space code, so a field holding only spaces or
		// control characters counts as empty and shows the tooltip at the field's window position.
		if (editText.text.toString().trim { it <= ' ' }.length == 0) {
			editText.getLocationInWindow(loc)
			editText.requestFocus()
			if (tooltip != null) {
				tooltip!!.setMessage(getString(R.string.validation_error_enter_amount))
				tooltip!!.show(loc[0], loc[1], Toast.LENGTH_LONG)
			}
			return false
		}
		return true
	}

	private fun fetchPaymentToken(amount: Long, merchantQRInfo: MerchantQRInfo) {
		startProgress()

		val tokenService = PaymentTokenService.getInstance()
		// onCreateInvoiceSuccessfully sets paymentRef just before calling here, so the token
		// request carries the reference of the invoice just created.
		tokenService.requestToken(amount, merchantQRInfo.merchantAccountId, paymentRef,
			object : PaymentTokenService.TokenSuccessCallback {
				override fun onSuccess(response: GetPaymentTokenResponse) {
					stopProgress()
					// The psp value picks the flow. The first value opens the external payment
					// page with the returned order and token, the second shows the in-app card
					// confirmation, and any other value only stops progress.
					if (response.psp == "PARSIAN_MPG") {
						orderId = response.pspProfile.orderId
						merchantAccountId = merchantQRInfo.merchantAccountId.toInt()
						token = response.pspProfile.token
						openPaymentPage()
					} else if (response.psp == "FANAVA_MPG") {
						showConfirmation(merchantQRInfo)
					}
				}
			},
			object : PaymentTokenService.TokenErrorCallback {
				override fun onError(errorMessage: String?) {
					stopProgress()
					SnackbarHelper.showSnackbar(
						context,
						if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
						0,
						SnackType.ERROR,
						getString(R.string.get_token_error)
					)
				}
			})
	}

	private fun checkPaymentStatus() {
		startProgress()
		// Sends the current paymentRef together with the order, merchant account and token saved
		// by fetchPaymentToken.
		CheckPayment.getInstance().init(baseActivity, paymentRef, merchantAccountId, orderId, token,
			object : CheckPayment.checkPaymentOnRecponse {
				override fun onResponse(checkPaymentResponse: CheckPaymentResponse) {
					stopProgress()
					// Exceptions while copying the references are ignored, so the transaction is
					// still saved and the result still shown.
					try {
						payBoomTransaction?.setPspPaymentRef(checkPaymentResponse.pspPaymentRef)
						payBoomTransaction?.setPaymentRef(paymentRef)

					} catch (e: Exception) {
						// Nothing
					}
					payBoomTransaction?.setPeopleId(peopleId)
					payBoomTransaction?.save()
					// Open-deposit and VAMKADE payments get their own result screens, and other
					// types go to the receipt.
					if (transactionType == PayboomTransactionType.ONLINE_OPEN_DEPOSIT.name) {
						showOpenDepositResult()
					} else if (transactionType == PayboomTransactionType.VAMKADE.name) {
						showVamkadeResult()
					} else {
						finishWithResult()
					}
				}
			},
			object : CheckPayment.checkPaymentOnError {
				override fun onError(error: String?) {
					logEvent(
						CustomEvent.EventLoggingLevel.HIGH,
						CustomError(
							12.toString(), CustomEvent.ErrorType.FAIL.name, error
						)
					)
					SnackbarHelper.showSnackbar(
						context,
						if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
						0,
						SnackType.ERROR,
						getString(R.string.paymnet_faild_check_payment)
					)

					stopProgress()
					// When the check fails, the error is recorded against the reference and the
					// receipt is still shown.
					payBoomTransaction?.markError(paymentRef, error)
					finishWithResult()
				}
			})
	}

	private fun openPaymentPage() {
		// Only these four types may use the external payment page, and its result comes back
		// through onActivityResult as request 1000.
		if ((transactionType == PayboomTransactionType.ONLINE_OPEN_DEPOSIT.name) || transactionType == PayboomTransactionType.gift.name || transactionType == PayboomTransactionType.GIFT_FLUTTER.name || transactionType == PayboomTransactionType.VAMKADE.name) {
			val intent = Intent(context, PaymentInitiator::class.java)

			intent.putExtra("Type", "1")
			// Token and OrderID come from the first psp branch of fetchPaymentToken.
			intent.putExtra("Token", token)
			intent.putExtra("OrderID", orderId)
			startActivityForResult(intent, 1000)
		} else {
			SnackbarHelper.showSnackbar(
				context,
				if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
				0,
				SnackType.ERROR,
				getString(R.string.paymnet_service_not_avalaible)
			)
		}
		stopProgress()
	}

	private fun showConfirmation(merchantQRInfo: MerchantQRInfo) {
		logEvent(
			CustomEvent.EventLoggingLevel.HIGH,
			CustomEventData("send_confirmation", "payboom")
		)

		// Clears the amount form before the transaction is handed to confirmationFragment.
		payboomMerchantView.removeAllViews()
		buildPaymentTransaction()

		// Runs when the confirmation screen submits. It reads the chosen card and PIN from the
		// transaction and starts the SDK payment, whose outcome returns through the listener's
		// payment callbacks.
		payBoomTransaction?.setPaymentCallback(object : TransferSubscriberCallback {
			override fun <T> onCall(call: Call<T>?, request: Long) {
				startProgress()
				val card: AccountCard? = payBoomTransaction?.getSelectedCard()

				val expireDate = card?.expireDate

				// The expiry text is split into its first two characters as year and the next two
				// as month, so "0312" gives year "03" and month "12". Text shorter than four
				// characters makes substring throw.
				val expireYear = card?.expireDate.takeIf { expireDate != null }?.substring(0, 2)
				val expireMonth = card?.expireDate.takeIf { expireDate != null }?.substring(2, 4)

				coreFactory?.pbPaymentListener?.startPayment(
					merchantQRInfo,
					payBoomTransaction?.getAmount(),
					card?.pan,
					payBoomTransaction?.getPin(),
					card?.cvv2,
					expireMonth,
					expireYear,
					""
				)
			}
		})

		stopProgress()
		confirmationFragment.setPayment(payBoomTransaction)
		// Records that the confirmation was shown, so a rebuilt view closes the host activity.
		confirmationShown = true
		insertFragment(confirmationFragment)
	}

	private fun finishWithResultCode(resultCode: Int) {
		// The log entry checks only for null, while the redirect below also skips an empty URL.
		if (redirectUrl != null) {
			logEvent(
				CustomEvent.EventLoggingLevel.HIGH,
				CustomEventData("set_result", "redirect_url", resultCode.toString())
			)
		} else {
			logEvent(
				CustomEvent.EventLoggingLevel.HIGH,
				CustomEventData(action = "set_result", value = resultCode.toString())
			)
		}

		if (!TextUtils.isEmpty(redirectUrl)) {
			startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)))
		}
		// An empty Intent is set as the result data before the host activity finishes.
		getHostActivity()?.setResult(resultCode, Intent())
		getHostActivity()?.finish()
	}

	private fun bindConfirmationView(
		title: String?,
		subtitle: String?,
		imageHeader: ConfirmationHeader,
		transaction: BaseTransaction
	) {
		val layoutParams =
			LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)

		layoutParams.setMargins(
			0, resources.getDimension(R.dimen.micro_padding).toInt(), 0,
			resources.getDimension(R.dimen.micro_padding).toInt()
		)

		// The amount comes from the transaction, not from the merchant info, and is formatted with
		// its unit.
		val text: CharSequence = MoneyFormatter.formatAmountWithUnit(transaction.getAmount())

		val builder = SpannableStringBuilder(text)

		amountView.text = builder

		if (!TextUtils.isEmpty(title)) {
			titleTextView.visibility = View.VISIBLE
			titleTextView.text = title
		} else {
			titleTextView.visibility = View.GONE
		}

		if (!TextUtils.isEmpty(subtitle)) {
			subtitleTextView.visibility = View.VISIBLE
			subtitleTextView.text = subtitle
		} else {
			subtitleTextView.visibility = View.GONE
		}

		// A URL header is loaded through Picasso, with the placeholder if there is one. Without a
		// URL the placeholder resource itself is loaded, and with neither, peopleImage is left
		// unchanged.
		if (imageHeader.hasImageUrl()) {
			var requestCreator = Picasso.with(context)
				.load(
					imageHeader.getImageUrl()
				)

			if (imageHeader.hasPlaceholder()) {
				requestCreator = requestCreator.placeholder(imageHeader.getPlaceholderRes())
			}

			requestCreator.into(peopleImage)
		} else if (imageHeader.hasPlaceholder()) {
			val requestCreator = Picasso.with(context)
				.load(
					imageHeader.getPlaceholderRes()
				)

			requestCreator.into(peopleImage)
		}
	}

	protected fun settleGiftPayment() {
		startProgress()
		// Settles a gift paid on the external page, using the merchant's payable amount narrowed
		// to Int and the saved order and token.
		GiftSettlement.getInstance().settle(
			baseActivity,
			paymentRef,
			merchantQRInfo!!.payableAmount!!.toInt(),
			orderId,
			token,
			object : GiftSettlement.GiftSuccessCallback {
				override fun onSuccess(settlePaymentResponse: SettlePaymentResponse?) {
					// Falls back to the local paymentRef when the response carries no PSP
					// reference.
					payBoomTransaction?.setPspPaymentRef(
						if (settlePaymentResponse?.data?.pspPaymentRef.isNullOrEmpty()) {
							paymentRef
						} else {
							settlePaymentResponse?.data?.pspPaymentRef
						}
					)

					payBoomTransaction?.setPaymentRef(settlePaymentResponse?.data?.paymentRef)
					payBoomTransaction?.setPeopleId(peopleId)
					payBoomTransaction?.save()
					stopProgress()
					finishWithResult()
				}
			},
			object : GiftSettlement.GiftErrorCallback {
				override fun onError(errorMessage: String?) {
					logEvent(
						CustomEvent.EventLoggingLevel.HIGH,
						CustomError(
							12.toString(), CustomEvent.ErrorType.FAIL.name, errorMessage
						)
					)

					SnackbarHelper.showSnackbar(
						context,
						if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
						0,
						SnackType.ERROR,
						errorMessage
					)
					// On error the references are set but the transaction is not saved, and the
					// user stays on this screen.
					payBoomTransaction?.setPspPaymentRef(paymentRef)
					payBoomTransaction?.setPeopleId(peopleId)
					stopProgress()
				}
			})
	}

	private fun settleVamkadePayment() {
		startProgress()
		// Sends the merchant account and order as strings, along with the uuid read from the
		// arguments.
		VamkadeSettlement.getInstance().settle(
			baseActivity,
			paymentRef,
			merchantQRInfo!!.merchantAccountId.toString(),
			orderId.toString(),
			token,
			uuid,
			object : VamkadeSettlement.VamkadeSuccessCallback {
				override fun onSuccess(settlePaymentVamkadeResponse: SettlePaymentVamkadeResponse?) {
					payBoomTransaction?.setPspPaymentRef(
						if (settlePaymentVamkadeResponse?.pspPaymentRef.isNullOrEmpty()) {
							paymentRef
						} else {
							settlePaymentVamkadeResponse?.pspPaymentRef
						}
					)

					// The local paymentRef is stored, and success ends on the VAMKADE result
					// screen rather than the receipt.
					payBoomTransaction?.setPaymentRef(paymentRef)
					payBoomTransaction?.save()
					stopProgress()
					showVamkadeResult()
				}
			},
			object : VamkadeSettlement.VamkadeErrorCallback {
				override fun onError(errorMessage: String?) {
					logEvent(
						CustomEvent.EventLoggingLevel.HIGH,
						CustomError(
							12.toString(), CustomEvent.ErrorType.FAIL.name, errorMessage
						)
					)

					SnackbarHelper.showSnackbar(
						context,
						if (getHostActivity()?.currentFocus == null) mainView else if (getHostActivity() != null) getHostActivity()!!.currentFocus else null,
						0,
						SnackType.ERROR,
						errorMessage
					)
					// An error leaves the transaction unsaved and the user on this screen.
					payBoomTransaction?.setPspPaymentRef(paymentRef)
					stopProgress()
				}
			})
	}

	private fun showConfirmationView() {
		logEvent(
			CustomEvent.EventLoggingLevel.HIGH,
			CustomEventData("send_confirmation_view", "payboom")
		)

		payboomMerchantView.removeAllViews()
		val bundle: MutableMap<String, String> = HashMap()
		// Gift types use their type name as store_name instead of the merchant's name, and all
		// other types use storeName.
		if (transactionType == PayboomTransactionType.gift.name || transactionType == PayboomTransactionType.GIFT_FLUTTER.name) {
			PaymentAnalytics.logGiftConfirmation()
			if (transactionType == PayboomTransactionType.GIFT_FLUTTER.name) {
				bundle["store_name"] = PayboomTransactionType.GIFT_FLUTTER.name
			} else {
				bundle["store_name"] = PayboomTransactionType.gift.name
			}
		} else {
			bundle["store_name"] = storeName
		}
		bundle["PEOPLE_NAME"] = peopleName
		bundle["PEOPLE_MOBILE"] = peopleMobile
		bundle["store_image_url"] = storeImageUrl
		bundle["date"] = DateUtils.nowMillis().toString()
		bundle["TYPE"] = transactionType

		// Built with no confirmation fragment, and with the fixed payable amount taken as it is,
		// without the ×10 step applied to typed amounts.
		payBoomTransaction = ExtraShopPayment(
			null,
			merchantQRInfo!!.payableAmount!!.toLong(),
			storeName,
			"$peopleName\n$peopleMobile",
			bundle,
			avatarImage ?: imageClass
		)

		// Fills the confirmation card from the transaction's own title, subtitle, image and
		// amount.
		bindConfirmationView(
			payBoomTransaction!!.getTitle(),
			payBoomTransaction!!.getSubtitle(),
			payBoomTransaction!!.image,
			payBoomTransaction!!
		)

		stopProgress()
	}

	private fun finishWithResult() {
		// Analytics are logged by type before the receipt step, whether or not a transaction
		// exists.
		if (transactionType == PayboomTransactionType.gift.name || transactionType == PayboomTransactionType.GIFT_FLUTTER.name) {
			PaymentAnalytics.logGiftPayment()
		} else if (transactionType == PayboomTransactionType.ONLINE_OPEN_DEPOSIT.name) {
			PaymentAnalytics.logOpenDepositPayment()
		} else if (transactionType == PayboomTransactionType.VAMKADE.name) {
			PaymentAnalytics.logVamkadePayment()
		}
		// The receipt is shown only when a transaction was built. The back stack is cleared first,
		// and resultShown makes a later rebuild of this view close the activity.
		if (payBoomTransaction != null) {
			resultShown = true
			baseActivity.clearBackStack()
			insertFragment(ReceiptFragment.newInstanceWithRedirect(payBoomTransaction!!.getTransactionId(),
						redirectUrl))
		}
	}

	private fun showOpenDepositResult() {
		// Clears the back stack before showing the open-deposit receipt, but does not set
		// resultShown.
		PaymentAnalytics.logOpenDepositPayment()
		baseActivity.clearBackStack()
		insertFragment(OpenDepositReceiptFragment())
	}

	private fun showVamkadeResult() {
		PaymentAnalytics.logVamkadePayment()
		// Unlike showOpenDepositResult, this keeps the back stack as it is.
		resultShown = true
		insertFragment(VamkadeResultFragment.newInstance(isWithoutGuarantorLoan))
	}
}
