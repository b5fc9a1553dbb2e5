/*
 * Shows a review screen for a pending payment, filling the amount, title, subtitle, image and type
 * and number labels from a BaseTransaction that must be handed in through setTransaction before
 * the view is created. When the pay button is pressed, it either continues at once, flags that a
 * second transfer password is needed, or first authenticates and fetches transfer rules to decide
 * whether to mark the payment as a ticket. Each successful path ends in goToNextStep, which writes
 * flags into the transaction's extraData and passes the same transaction to
 * PaymentConfirmationFragment2. For top-up transactions it also sets up a ShakeChargeView whose
 * toggle saves a ShakeChargeModel through ShakeChargeCallback.
 */
package unnamed

import com.lannedor.mbank.network.service.TransferService
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.MoneyTransferRulesRequest
import com.lannedor.mbank.network.response.TransferConstraintResponseBeanClient
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CircularImageView
import com.lannedor.mbank.view.ShakeChargeView
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Response

class PaymentConfirmationFragment : BaseFragment(), AuthenticationCallback {

    private lateinit var confirmButton: Button
    private lateinit var imageView: CircularImageView
    private lateinit var amountTV: TextView
    private lateinit var titleTV: TextView
    private lateinit var subtitleTV: TextView
    private lateinit var typeTV: TextView
    private lateinit var numberTV: TextView
    private lateinit var shakeChargeView: ShakeChargeView

    /**
     * Must be set before onViewCreated runs, because almost every method reads it with !! and
     * throws if it is still null.
     */
    private var transaction: BaseTransaction? = null
    /**
     * Stays zero until a transfer rules response arrives; zero makes isAmountSufficient false, so
     * no payment is marked as a ticket before the rules are known.
     */
    private var minTicketAmount: Long = 0

    override fun getFragmentId(): Int {
        return 1013
    }

    fun setTransaction(transaction: BaseTransaction?) {
        this.transaction = transaction
    }

    override fun getTitleText(): CharSequence {
        return getString(R.string.review)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding needs resources and strings, which are only reachable while the fragment is
        // attached.
        if (!isAdded) {
            return
        }

        val title: String? = transaction!!.title
        val subtitle: String? = transaction!!.subtitle
        val imageConfig: ConfirmationHeader = transaction!!.image
        bindTransactionDetails(title, subtitle, imageConfig)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_confirmation, container, false)
    }

    override fun bindViews() {
        confirmButton = findViewById(R.id.fragment_payment_confirmation_pay_button)
        imageView = findViewById(R.id.fragment_payment_confirmation_people_image)

        findViewById<View>(R.id.splitter)
        amountTV = findViewById(R.id.fragment_payment_confirmation_amount)
        titleTV = findViewById(R.id.title_text_view)
        subtitleTV = findViewById(R.id.subtitle_text_view)
        typeTV = findViewById(R.id.transaction_type_text_view)
        numberTV = findViewById(R.id.number_text_view)
        shakeChargeView = findViewById(R.id.shakeChargeView)
    }

    override fun setListeners() {
        super.setListeners()
        confirmButton.setOnClickListener(ClickListenerWrapper(View.OnClickListener {
            onPayClicked()
        }))
    }

    private fun bindTransactionDetails(title: String?, subtitle: String?, imageConfig: ConfirmationHeader) {
        val subtitleParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        subtitleParams.setMargins(0, resources.getDimension(R.dimen.micro_padding).toInt(), 0, resources.getDimension(R.dimen.micro_padding).toInt())

        // region amount
        val rawAmount: SpannableString = MoneyFormatter.formatAmount(
                transaction!!.amount)
        val amount = SpannableStringBuilder(rawAmount)

        // A display price lower than the full amount means the amount includes extra charges. For
        // example, a display_price of 100000 and an amount of 109000 add a second line with the
        // with_tax label. A non-numeric value makes toInt throw.
        val displayPrice = transaction!!.extraData.get("display_price")?.toInt()
        if (displayPrice != null && displayPrice < transaction!!.amount) {
            val withTax = "\n(" + getString(R.string.with_tax) + ")"
            amount.append(withTax)
            // Measured after the append, so the half-size span covers exactly the appended suffix,
            // newline included.
            val start = amount.length - withTax.length
            amount.setSpan(RelativeSizeSpan(0.5f), start, amount.length, 0)
        }

        amountTV.text = amount
        // endregion

        // region title
        if (!TextUtils.isEmpty(title)) {
            titleTV.visibility = View.VISIBLE
            titleTV.text = title
        } else {
            titleTV.visibility = View.GONE
        }
        // endregion

        // region subtitle
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleTV.visibility = View.VISIBLE
            subtitleTV.text = subtitle
        } else {
            subtitleTV.visibility = View.GONE
        }
        // endregion

        // region image
        if (imageConfig.hasUrl()) {
            val requestCreator = Picasso.with(context)
                    .load(imageConfig.url)
            if (imageConfig.hasResourceId()) {
                requestCreator.placeholder(imageConfig.resourceId)
            }
            requestCreator.into(imageView)
        } else if (imageConfig.hasResourceId()) {
            Picasso.with(context)
                    .load(imageConfig.resourceId)
                    .into(imageView)
        }
        // endregion

        updateTransactionLabels()
    }

    /**
     * Updates the top labels of the transaction.
     */
    private fun updateTransactionLabels() {
        // The is-checks are tried in order and the first match wins, so a subclass must be listed
        // before any of its parent types. Transactions of no listed type hide both labels.
        when (transaction) {
            is CardTransaction -> {
                // target_type must be present and equal to an AccountType constant name; otherwise
                // the !! or valueOf throws.
                val typeText = when (AccountType.valueOf(transaction!!.extraData["target_type"]!!)) {
                    AccountType.CARD -> getString(R.string.to) + " " + getString(R.string.card)
                    AccountType.CARD_SHETAB -> getString(R.string.to) + " " + getString(R.string.card)
                    // When the flag is set the label is just the ach text. Otherwise amounts below
                    // 150000000 are labelled ach and larger ones rtgs, followed by "to sheba". For
                    // example, 200000000 gives rtgs, to, sheba.
                    AccountType.IBAN -> if (isAchSelectedWhenRtgsAvailable) {
                        getString(R.string.ach)
                    } else {
                        (if (transaction!!.amount < 150000000) getString(R.string.ach) else getString(R.string.rtgs)) +
                                " " + getString(R.string.to) + " " + getString(R.string.sheba)
                    }
                    AccountType.DEPOSIT -> getString(R.string.to) + " " + getString(R.string.deposit_number)
                    AccountType.INS_TRANSFER -> getString(R.string.to) + " " + getString(R.string.institute)
                    else -> getString(R.string.to)
                }
                // Shown as the transfer word followed by the target description, for example
                // transfer, to, card.
                val type = "${getString(R.string.transfer)} $typeText"
                // card targets are shown formatted, other targets as stored
                val number = when (AccountType.valueOf(transaction!!.extraData["target_type"]!!)) {
                    AccountType.CARD -> MoneyFormatter.formatCardNumber(transaction!!.extraData["target_num"])
                    AccountType.CARD_SHETAB -> MoneyFormatter.formatCardNumber(transaction!!.extraData["target_num"])
                    else -> transaction!!.extraData["target_num"]
                }
                typeTV.text = type
                numberTV.text = number
            }

            is TopupTransaction -> {
                // Every type_id other than "7" counts as a direct charge. "7" is labelled as an
                // internet package and gets no amount suffix in the product name.
                val isDirect: Boolean =
                        (7).toString() != transaction!!.extraData["type_id"]
                typeTV.text = getString(if (!isDirect) R.string.internet_pkg else R.string.charge_top_up)
                numberTV.visibility = View.GONE
                // Reads the title and amount already shown, so this relies on
                // updateTransactionLabels running after those views are filled, as it does at the
                // end of bindTransactionDetails. For example, title "X" with a shown amount
                // "10,000" gives "X(10,000)" for a direct charge.
                setupShakeCharge(titleTV.text.toString() + if (isDirect) "(" + amountTV.text.toString() + ")" else "", isDirect,
                        transaction!!.extraData)
            }

            is PinChargePayment -> {
                typeTV.text = getString(R.string.charge_pin)
                numberTV.visibility = View.GONE
            }

            is BillPayment -> {
                typeTV.text = getString(R.string.bill_id)
                numberTV.text = transaction!!.extraData["bill_id"]
            }

            is LoanPayment -> {
                typeTV.visibility = View.GONE
                numberTV.visibility = View.GONE
            }

            is CharityPayment -> {
                typeTV.text = getString(R.string.charity)
                numberTV.visibility = View.GONE
            }

            is ExtraShopPayment -> {
                typeTV.visibility = View.GONE
                numberTV.visibility = View.GONE
            }

            is ShopPayment -> {
                typeTV.text = getString(R.string.shop)
                numberTV.visibility = View.GONE
            }

            else -> {
                typeTV.visibility = View.GONE
                numberTV.visibility = View.GONE
            }
        }
    }


    /**
     * Needs dest_phone_number, operator, sim_type, product_id and service_type in params, because
     * each is read with !!. is_amazing falls back to false when absent, and internet_traffic and
     * display_price may be null.
     */
    private fun setupShakeCharge(productName: String, isDirect: Boolean, params: HashMap<String, String>) {
        val activateText = if (isDirect) context?.getString(R.string.shake_charge_activate_charge)!! else context?.getString(R.string.shake_charge_activate_package)!!
        val deactivateText = context?.getString(R.string.shake_charge_deactivate)!!
        shakeChargeView.configure(0, activateText, deactivateText)

        val isAmazing = params["is_amazing"].toBoolean()
        val simNumber = params["dest_phone_number"]!!
        val simCompany = params["operator"]!!
        val simType = params["sim_type"]!!
        val productId = params["product_id"]!!
        val vendorId = params["service_type"]!!
        val internetTraffic = params["internet_traffic"]
        val amount = params["display_price"]?.toInt()
        val totalAmount = transaction!!.amount.toInt()

        // A new model starts active. The stored copy only changes when the user toggles the
        // switch.
        val shakeCharge = ShakeChargeModel(true, // default value whenever opening this view, is true
                isDirect,
                isAmazing,
                simNumber,
                simCompany,
                simType,
                productId,
                productName,
                vendorId,
                internetTraffic,
                amount,
                totalAmount
        )

        // if already we have shakeCharge settings
        val shakeChargeBefore = PreferenceStore.getShakeCharge()
        // The switch is only checked when the stored settings were active and refer to the same
        // product and SIM number. Because the new model is always active, an inactive stored entry
        // never matches.
        if (shakeChargeBefore != null) {
            // just check compare current selection with before one, if it's same, than turned on it
            if (shakeCharge.isActivate == shakeChargeBefore.isActivate
                    && shakeCharge.productId == shakeChargeBefore.productId
                    && shakeCharge.simNumber == shakeChargeBefore.simNumber) {
                shakeChargeView.setSwitchChecked(true)
            }
        }

        // The callback keeps a reference to this model and saves it again with the new state on
        // each toggle.
        shakeChargeView.setSwitchCompatListener(ShakeChargeCallback(shakeCharge))

    }

    /**
     * A boolean resource chooses between two policies: a second-password check based on the target
     * account, or a ticket decision based on the charge configuration and the transfer minimum.
     */
    private fun onPayClicked() {
        if(getAppResources().getBoolean(R.bool.transfer_second_password_enabled)) {
            // Normalises the target so it can be compared with the user's own accounts. For
            // example, "IR12-34" becomes "1234". Deposit numbers have their dashes removed before
            // the comparison, while sheba and pan are compared as stored.
            val target = transaction!!.extraData["target_num"].toString().toLowerCase().replace("ir", "").replace("-", "")
            val mbankCards = TransactionRepository.getInstance().getAccountCards()
            for (mbankCard in mbankCards) {
                if ( mbankCard.depositNumber.toString().replace("-","") == target || mbankCard.shebaNumber == target || mbankCard.pan == target) {
                    goToNextStep(false, false)
                    return
                }
            }
            // No own account matched, so the next screen is told that the transfer password is
            // required.
            goToNextStep(false, true)
        } else {
            val config: ChargeStatus = PreferenceStore.getResourceConfig(resources)
            if (!config.isEnabled()) {
                goToNextStep(false, false)
            } else if (isDepositOrIbanTarget) {
                // minTicketAmount is zero until the rules have been fetched once, so the first
                // press on a deposit, IBAN or institute target always goes through authentication.
                if (isAmountSufficient) {
                    goToNextStep(true, false)
                } else {
                    requestAuthentication()
                }
            } else {
                goToNextStep(false, false)
            }
        }

    }

    /**
     * Flags are stored as the string "true" and are only ever added, never removed, so they remain
     * on the shared transaction if the user comes back and presses pay again.
     */
    private fun goToNextStep(isTicket: Boolean, isTransferPassNeeded: Boolean) {
        if (isTicket) {
            transaction!!.extraData["ticket"] = "true"
        }

        if (isTransferPassNeeded) {
            transaction!!.extraData["transferPassIsNeeded"] = "true"
        }

        val next = PaymentConfirmationFragment2()
        next.setPayment(transaction)

        // Transition objects only exist from API 21 onward; on older versions the fragment is
        // shown without these animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedElementReturnTransition = TransitionInflater.from(getActivityContext()).inflateTransition(R.transition.transition_transform)
            exitTransition = TransitionInflater.from(getActivityContext()).inflateTransition(android.R.transition.fade)
            next.sharedElementEnterTransition = TransitionInflater.from(getActivityContext()).inflateTransition(R.transition.transition_transform)
            next.enterTransition = TransitionInflater.from(getActivityContext()).inflateTransition(android.R.transition.fade)
        }

        // The transition names set here must match the ones given to addSharedElement, so the
        // views with the same names on the next screen animate from these ones.
        ViewCompat.setTransitionName(titleTV, getString(R.string.transition_title))
        ViewCompat.setTransitionName(subtitleTV, getString(R.string.transition_subtitle))
        getBaseActivity().showFragmentInTransaction(next, fragmentManager!!.beginTransaction()
                .addSharedElement(titleTV, getString(R.string.transition_title))
                .addSharedElement(subtitleTV, getString(R.string.transition_subtitle)))

    }

    override fun onCardInformationNotComplete(requestCode: Int, requestId: Long) {
    }

    /**
     * The registration prompt is shown as a snackbar on this fragment.
     */
    override fun onRegisterNotComplete(requestCode: Int, requestId: Long) {
        SnackbarHelper.showDepositPromptFor(this)
    }

    override fun getSubtitleText(): CharSequence? {
        return null
    }

    /**
     * Always false while the minimum is zero. For example, a minimum of 5000000 with an amount of
     * 6000000 gives true.
     */
    private val isAmountSufficient: Boolean
        get() = (minTicketAmount != 0L) && transaction!!.amount >= minTicketAmount

    /**
     * The institute flag is compared without regard to case, while the target type must exactly
     * equal the enum name.
     */
    private val isDepositOrIbanTarget: Boolean
        get() = AccountType.DEPOSIT.name == transaction!!.extraData["target_type"] ||
                AccountType.IBAN.name == transaction!!.extraData["target_type"] ||
                (transaction!!.extraData["institute"]?.equals("true", true) == true)

    /**
     * Only the exact lowercase string "true" counts.
     */
    private val isAchSelectedWhenRtgsAvailable: Boolean
        get() = true.toString() == transaction!!.extraData["ach_selected_when_rtgs_available"]

    /**
     * Request code 510 is the one onAuthenticationComplete waits for; completions with any other
     * code are ignored.
     */
    private fun requestAuthentication() {
        AuthenticationManager.getInstance().authenticate(this,
                510, true)
    }

    override fun onAuthenticationComplete(requestCode: Int, requestBuilder: BaseRequest.Builder?, requestId: Long) {
        if (requestCode == 510) {
            requestTransferRules(requestBuilder)
        }
    }

    private fun requestTransferRules(builder: BaseRequest.Builder?) {
        startProgress()
        val request = MoneyTransferRulesRequest.Builder(builder).build()
        val call = ApiClient3.getInstance().createService(TransferService::class.java).getRules(request)
        call.enqueue(object : ApiCallback3<TransferConstraintResponseBeanClient>(getBaseActivity(), "get_rules") {
            override fun onRequestSuccess(call: Call<TransferConstraintResponseBeanClient>,
                           response: Response<TransferConstraintResponseBeanClient>) {
                // The minimum is stored before the decision, so later presses can skip
                // authentication when isAmountSufficient is already true.
                minTicketAmount = getMinTicketAmount(response.body())
                goToNextStep(isAmountSufficient, false)
            }

            override fun onRequestError(call: Call<TransferConstraintResponseBeanClient>,
                           response: Response<TransferConstraintResponseBeanClient>,
                           errorMessage: String?) {
                // On error the user stays on this screen and the transaction is not changed.
                SnackbarHelper.showSnackbar(this@PaymentConfirmationFragment.getActivityContext(),
                        this@PaymentConfirmationFragment.rootView, 0, SnackType.ERROR, errorMessage)
            }

            override fun onRegisterRequired(call: Call<TransferConstraintResponseBeanClient>,
                           response: Response<TransferConstraintResponseBeanClient>) {
                // Starts a separate authentication with request code 1001, which
                // onAuthenticationComplete does not act on.
                AuthenticationManager.getInstance().startAuthentication(this@PaymentConfirmationFragment, 1001)

            }

            override fun onSessionExpired(call: Call<TransferConstraintResponseBeanClient>,
                           response: Response<TransferConstraintResponseBeanClient>) {
                AuthenticationManager.getInstance().resetSession()
            }
        })
    }

    /**
     * For a deposit the third dash-separated part of the shown number is compared with the
     * customer number to choose between the own-account and to-others minimums; for example,
     * "100-200-12345-1" gives "12345". For an IBAN, amounts from 1 to 149999999 use the ach
     * minimum and all others the rtgs minimum. Any missing part of the response gives 0, and so
     * does any exception, such as a number with fewer than three parts.
     */
    private fun getMinTicketAmount(responseBean: TransferConstraintResponseBeanClient?): Long {
        try {
            return when (transaction!!.extraData["target_type"]) {
                AccountType.DEPOSIT.name ->
                    if (numberTV.text.split("-")[2] == AuthenticationManager.getInstance().getCustomerNumber()) {
                        responseBean?.normalTransfer?.minTicketAmount
                    } else responseBean?.normalTransfer?.minTicketToOthersAmount

                AccountType.IBAN.name -> if (transaction!!.amount in 1..149999999) responseBean?.achNormalTransfer?.minTicketAmount else responseBean?.rtgsNormalTransfer?.minTicketAmount
                else -> {
                    if (transaction!!.extraData["institute"]?.equals("true", true) == true) responseBean?.instituteTransfer?.minTicketAmount else 0L
                }
            } ?: 0L

        } catch (e: Exception) {
            return 0L
        }

    }
}
