/*
 * Shows a review screen for a pending payment and, once the user confirms, hands the same
 * transaction object on to PaymentFragment. The caller must supply the transaction through
 * setTransaction before the view is created. The header is drawn from it: amount, title, subtitle,
 * image, then a type and number line that depends on the transaction's concrete class, with a
 * charge shortcut switch for top-ups. On confirm, isTicketRequired decides whether a deposit
 * ticket has to be fetched first, by session or by PIN, through TicketService. A successful ticket
 * call marks the transaction's extraData before navigation.
 */
package com.lannedor.mbank.fragment

import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import androidx.core.view.ViewCompat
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
import com.google.android.material.snackbar.Snackbar

import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.PinInputType
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.GenerateTicketMainRequest
import com.lannedor.mbank.network.response.GenerateTicketResponse
import com.lannedor.mbank.view.CircularImageView
import com.lannedor.mbank.view.ShakeChargeView
import com.squareup.picasso.Picasso

import retrofit2.Call
import retrofit2.Response

import unnamed.AmountFormatter
import unnamed.ApiCallback3
import unnamed.PreferenceStore
import unnamed.ClickListenerWrapper
import unnamed.NetworkUtils
import unnamed.ConfirmationHeader
import unnamed.BaseTransaction
import unnamed.PinChargePayment
import unnamed.PreferenceStore2
import unnamed.ApiClient
import unnamed.SessionIdManager
import unnamed.SettingManager
import unnamed.ShakeChargeModel
import unnamed.SnackUtil
import unnamed.TicketService
import unnamed.TopupTransaction
import unnamed.CardTransaction
import unnamed.BillPayment
import unnamed.LoanPayment
import unnamed.CharityPayment
import unnamed.ExtraShopPayment
import unnamed.ShopPayment
import unnamed.PinInputDialog
import unnamed.TicketInputListener

class PaymentConfirmationFragment : AppPageFragment() {
    /**
     * Shared with PaymentFragment by reference in navigateToPayment, so flags written into its
     * extraData here, such as "ticket", are seen there too.
     */
    private var transaction: BaseTransaction? = null

    private lateinit var confirmButton: Button

    private lateinit var peopleImage: CircularImageView

    private lateinit var splitterView: View

    private lateinit var amountView: TextView

    private lateinit var titleView: TextView

    private lateinit var subtitleView: TextView

    private lateinit var typeView: TextView

    private lateinit var numberView: TextView

    private lateinit var shakeChargeView: ShakeChargeView

    /**
     * Read once when the fragment is constructed, so a threshold changed later in preferences is
     * not seen by an existing instance.
     */
    private val thresholdAmount: Long = PreferenceStore.getThresholdAmount()

    /**
     * Used only in the PIN prompt text, so the user sees the limit that made the PIN necessary.
     */
    private val formattedThreshold = AmountFormatter.formatAmount(thresholdAmount)

    override fun getTitleText(): CharSequence {
        return getString(R.string.review)
    }

    override fun getTitleResId(): Int {
        return 1013
    }

    fun getTransaction(): BaseTransaction? {
        return transaction
    }

    fun setTransaction(transaction: BaseTransaction?) {
        this.transaction = transaction
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stops before the !! reads below when the fragment is not attached; otherwise a
        // transaction that was never set throws NullPointerException here.
        if (!isAdded) return
        val transactionTitle = transaction!!.title
        val transactionSubTitle = transaction!!.subtitle
        val transactionImage = transaction!!.image
        bindHeader(transactionTitle, transactionSubTitle, transactionImage)
    }

    /**
     * Uses the lateinit views assigned in bindViews, so calling it before bindViews throws
     * UninitializedPropertyAccessException. It also calls bindTypeAndNumber last, because the
     * top-up branch there reads the title and amount text set here.
     */
    private fun bindHeader(transactionTitle: String?, transactionSubTitle: String?, transactionImage: ConfirmationHeader) {
        // These splitter layout params get 8dp vertical margins but are never attached to
        // splitterView or any other view.
        val splitterLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val padding = resources.getDimension(R.dimen.dimen_8dp)
        splitterLayoutParams.setMargins(0, padding.toInt(), 0, padding.toInt())
        val amount: SpannableString? = AmountFormatter.formatAmount(transaction!!.amount)
        val stringBuilder = SpannableStringBuilder(amount)
        // A "display_price" value that is lower than the amount adds a "discounted" note on a new
        // line. With amount 50000 and display_price "45000", 45000 < 50000, so the note is
        // appended. A non-numeric value makes toInt throw NumberFormatException.
        if (transaction!!.extraData.containsKey("display_price")) {
            val extraData: String? = transaction!!.extraData["display_price"]
            extraData?.toInt()?.let {
                if (it.toLong() < transaction!!.amount) {
                    val displayPriceText = "\n(" + getString(R.string.discounted) + ")"
                    stringBuilder.append(displayPriceText)
                    // The span starts at the builder length minus the appended text length, so
                    // only the note is shrunk to half size and the amount keeps full size.
                    stringBuilder.setSpan(
                            RelativeSizeSpan(0.5f), stringBuilder.length - displayPriceText.length, stringBuilder.length,
                            0
                    )
                }
            }
        }
        amountView.text = stringBuilder
        // Empty and null titles both hide the view, so no blank line is left in the header.
        if (!TextUtils.isEmpty(transactionTitle)) {
            titleView.visibility = View.VISIBLE
            titleView.text = transactionTitle
        } else {
            titleView.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(transactionSubTitle)) {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = transactionSubTitle
        } else {
            subtitleView.visibility = View.GONE
        }
        // A URL loads remotely, with the resource id as a placeholder while loading. A resource id
        // alone loads directly. With neither, peopleImage keeps its layout default.
        if (transactionImage.hasUrl()) {
            val imageRequest = Picasso.with(context).load(transactionImage.url)
            if (transactionImage.hasResourceId()) {
                imageRequest.placeholder(transactionImage.resourceId)
            }
            imageRequest.into(peopleImage)
        } else if (transactionImage.hasResourceId()) {
            Picasso.with(context).load(transactionImage.resourceId).into(peopleImage)
        }
        bindTypeAndNumber()
    }

    /**
     * Chooses the type and number lines by testing the transaction's class in a fixed order. The
     * first matching branch wins, and any class not listed hides both lines.
     */
    private fun bindTypeAndNumber() {
        val type: String
        val number: String?
        if (transaction is CardTransaction) {
            val typeStringBuilder = StringBuilder().append(getString(R.string.dest_account)).append(' ')
            val targetStringBuilder: String
            // "target_type" must be present and must match an AccountType constant name. A missing
            // key throws NullPointerException from !!, and an unknown name throws
            // IllegalArgumentException from valueOf.
            val target = when (AccountType.valueOf(transaction!!.extraData["target_type"]!!)) {
                AccountType.CARD_SHETAB -> {
                    targetStringBuilder = getString(R.string.to) + " " + getString(R.string.shetab)
                    targetStringBuilder
                }
                AccountType.CARD -> {
                    targetStringBuilder = getString(R.string.to) + " " + getString(R.string.shetab)
                    targetStringBuilder
                }
                AccountType.IBAN -> {
                    // Only the IBAN text depends on the amount. For example, 100000000 is below
                    // 150000000L and picks R.string.sheba, while 150000000 or more picks
                    // R.string.satna.
                    getString(if (transaction!!.amount < 150000000L) R.string.sheba else R.string.satna) +
                            " " + getString(R.string.to) + " " + getString(R.string.daily_limited)
                }
                AccountType.DEPOSIT -> {
                    getString(R.string.to) + " " + getString(R.string.deposit)
                }
                AccountType.INS_TRANSFER -> {
                    getString(R.string.to) + " " + getString(R.string.insurance_transfer)
                }
                else -> {
                    getString(R.string.to)
                }
            }
            typeStringBuilder.append(target)
            type = typeStringBuilder.toString()
            // Card numbers go through formatCardNumber for display. Every other target type shows
            // "target_num" exactly as stored, which may be null.
            number = when (AccountType.valueOf(transaction!!.extraData["target_type"]!!)) {
                AccountType.CARD_SHETAB -> AmountFormatter.formatCardNumber(transaction!!.extraData["target_num"])
                AccountType.CARD -> AmountFormatter.formatCardNumber(transaction!!.extraData["target_num"])
                else -> transaction!!.extraData["target_num"]
            }
            typeView.text = type
            numberView.text = number
        } else if (transaction is TopupTransaction) {
            // isSim is false only when "type_id" is exactly the string "7". A missing key compares
            // as unequal, so it counts as SIM.
            val isSim = 7.toString() != transaction!!.extraData["type_id"]
            typeView.setText(if (isSim) R.string.sim_card else R.string.sim_card_irancell)
            numberView.visibility = View.GONE
            // Builds the charge title from the header already on screen. For a SIM top-up with
            // title "T" and amount text "10,000", the result is "T(10,000)". A discount note in
            // the amount view is included as well.
            val text = StringBuilder().append(titleView.text.toString())
                    .append(if (isSim) "(" + amountView.text.toString() + ")" else "")
                    .toString()
            bindShakeCharge(text, isSim, transaction!!.extraData)
        } else if (transaction is PinChargePayment) {
            typeView.setText(R.string.irancell)
            numberView.visibility = View.GONE
        } else if (transaction is BillPayment) {
            typeView.setText(R.string.bill)
            numberView.text = transaction!!.extraData["bill_id"]
        } else if (transaction is LoanPayment) {
            typeView.visibility = View.GONE
            numberView.visibility = View.GONE
        } else if (transaction is CharityPayment) {
            typeView.setText(R.string.charge)
            numberView.visibility = View.GONE
        } else if (transaction is ExtraShopPayment) {
            typeView.setText(R.string.internet_service)
            numberView.visibility = View.GONE
        } else if (transaction is ShopPayment) {
            typeView.setText(R.string.title_traffic)
            numberView.visibility = View.GONE
        } else {
            typeView.visibility = View.GONE
            numberView.visibility = View.GONE
        }
    }

    /**
     * Needs an attached context, because the !! on getString throws when context is null.
     */
    private fun bindShakeCharge(title: String, isSim: Boolean, metaData: HashMap<String, String>) {
        shakeChargeView.configure(
                0,
                context?.getString(if (isSim) R.string.immediate_charge_info_1 else R.string.immediate_charge_info_1_irancell)!!,
                context?.getString(R.string.immediate_charge_info_2)!!
        )

        // Boolean.valueOf is true only for "true" in any letter case, so a missing or other value
        // gives false.
        val isAmazing: Boolean = java.lang.Boolean.valueOf(metaData["is_amazing"])

        // Missing "dest_phone_number", "operator", "sim_type", "product_id" or "service_type"
        // throws NullPointerException. "internet_traffic" and "display_price" may be absent and
        // pass null.
        val chargeInfo = ShakeChargeModel(
                true,
                isSim,
                isAmazing,
                metaData["dest_phone_number"]!!,
                metaData["operator"]!!,
                metaData["sim_type"]!!,
                metaData["product_id"]!!,
                title,
                metaData["service_type"]!!,
                metaData["internet_traffic"],
                metaData["display_price"]?.toInt(),
                transaction!!.amount.toInt()
        )

        val lastShakeCharge = PreferenceStore.getShakeCharge()

        // Turns the switch on only when a stored charge has the same price, product id and SIM
        // number as this one. Any difference, or no stored charge, leaves the switch in its
        // default state.
        lastShakeCharge?.let {
            if (chargeInfo.price == it.price &&
                    chargeInfo.productId == it.productId &&
                    chargeInfo.simNumber == it.simNumber) {
                shakeChargeView.setSwitchChecked(true)
            }
        }

        // Each toggle stores this same chargeInfo instance with isActivate updated.
        shakeChargeView.setSwitchCompatListener(ChargeSwitchListener(chargeInfo))
    }

    /**
     * Must run before any binding method, since every view field is lateinit.
     */
    override fun bindViews() {
        confirmButton = findViewById(R.id.fragment_payment_confirmation_pay_button)
        peopleImage = findViewById(R.id.fragment_payment_confirmation_people_image)
        splitterView = findViewById(R.id.splitter)
        amountView = findViewById(R.id.fragment_payment_confirmation_amount)
        titleView = findViewById(R.id.title_text_view)
        subtitleView = findViewById(R.id.subtitle_text_view)
        typeView = findViewById(R.id.transaction_type_text_view)
        numberView = findViewById(R.id.number_text_view)
        shakeChargeView = findViewById(R.id.shakeChargeView)
    }


    override fun setupListeners() {
        super.setupListeners()
        // When a ticket is needed, the user must be logged in first. Then the flow either asks for
        // a PIN or requests the ticket with the session alone. When no ticket is needed, it goes
        // straight to the payment screen.
        confirmButton.setOnClickListener(ClickListenerWrapper {

            if(isTicketRequired())
            {
                if(!SettingManager.getInstance().isLoggedIn) {
                    SnackUtil.promptLogin(this@PaymentConfirmationFragment)
                }
                else
                {
                    // The PIN can be skipped only with a saved password, a valid session and an
                    // available network
                    val pinRequired = !(SettingManager.getInstance().isPasswordSaved &&
                            SessionIdManager.getInstance().isSessionValid &&
                            NetworkUtils.isNetworkAvailable())

                    if (pinRequired)
                    {
                        showPinDialog()
                    }
                    else
                    {
                        generateTicket(null)
                    }
                }
            }
            else{
                navigateToPayment()
            }


        })


    }

    /**
     * The PIN dialog's result feeds generateTicket. The cvv2 argument is ignored, and cancelling
     * leaves the user on this screen without a request.
     */
    private fun showPinDialog(){
        PinInputDialog(
                context,
                true,
                PinInputType.ACCOUNT,
                getString(R.string.prompt_confirm_pin, formattedThreshold),
                false,
                null,
                object : TicketInputListener {
                    override fun onPinEntered(pin: String?, cvv2: String) {
                        generateTicket(pin)
                    }

                    override fun onCancel() {

                    }
                }
        ).show()
    }

    /**
     * Shows progress and asks the server for a deposit ticket. Only a successful response moves on
     * to the payment screen. Every failure path shows an error snack and keeps the user here.
     */
    private fun generateTicket(password: String?){
        startProgress()

        val service = ApiClient.getInstance().create(TicketService::class.java)
        val baseRequest = BaseRequest.Builder()

        // With a PIN, the request carries the stored username and the password, and adds the
        // session id only when password() returns null. Without a PIN, it is authenticated by
        // session id alone, the path setupListeners takes only after checking the session is
        // valid.
        if (password != null) {
            baseRequest.let {
                it.username(PreferenceStore2.getString("U_K", ""))
                if (it.password(password) == null) {
                    it.sessionId(SessionIdManager.getInstance().sessionId)
                }
            }
        } else {
            baseRequest.sessionId(SessionIdManager.getInstance().sessionId)
        }

        val mainRequest = GenerateTicketMainRequest(baseRequest)

        val call = service.generateDepositTicket(mainRequest)
        call.enqueue(object : ApiCallback3<GenerateTicketResponse>(getBaseActivity(), "generate_ticket", true) {
            override fun onSuccess(call: Call<GenerateTicketResponse>, response: Response<GenerateTicketResponse>) {
                // Written into the shared transaction before navigation, so PaymentFragment can
                // tell that a ticket was issued.
                transaction!!.extraData["ticket"] = "true"
                navigateToPayment()
            }

            override fun onError(call: Call<GenerateTicketResponse>?, response: Response<GenerateTicketResponse>?) {
                // onError and onServerError differ in message source: the first uses a fixed
                // string, the second shows the text the server returned.
                SnackUtil.showSnack(context, activity?.window?.decorView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.message_generate_ticket_error))
            }

            override fun onServerError(call: Call<GenerateTicketResponse>?, response: Response<GenerateTicketResponse>?, errorMessage: String?) {
                SnackUtil.showSnack(context, activity?.window?.decorView, Snackbar.LENGTH_LONG, SnackType.ERROR, errorMessage)
            }

            // Network failures and unsuccessful responses share the same "exception" message.
            override fun onFailure(call: Call<GenerateTicketResponse>?, t: Throwable?) {
                SnackUtil.showSnack(context, activity?.window?.decorView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.message_generate_ticket_exception))
            }

            override fun onUnsuccessful(call: Call<GenerateTicketResponse>?, response: Response<GenerateTicketResponse>?) {
                SnackUtil.showSnack(context, activity?.window?.decorView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.message_generate_ticket_exception))
            }

            override fun onCancel(call: Call<GenerateTicketResponse>?) {

            }

            override fun onFinally(call: Call<GenerateTicketResponse>?, response: Response<GenerateTicketResponse>?) {

            }
        })
    }

    /**
     * Passes the same transaction instance on, not a copy, so extraData changes made here stay
     * visible to the next screen.
     */
    private fun navigateToPayment(){
        val fragment = PaymentFragment()
        fragment.setTransaction(transaction)
        // Transition objects exist only from Lollipop on. On older devices the screen is pushed
        // without shared-element or fade animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sharedElementReturnTransition = TransitionInflater.from(
                    activity).inflateTransition(R.transition.change_image_transform)
            exitTransition = TransitionInflater.from(
                    activity).inflateTransition(android.R.transition.fade)
            fragment.sharedElementEnterTransition = TransitionInflater.from(
                    activity).inflateTransition(R.transition.change_image_transform)
            fragment.enterTransition = TransitionInflater.from(
                    activity).inflateTransition(android.R.transition.fade)
        }

        // The transition names must match the shared-element names given to the fragment
        // transaction, or the title and subtitle will not be paired across screens.
        ViewCompat.setTransitionName(titleView, getString(R.string.transition_title))
        ViewCompat.setTransitionName(subtitleView, getString(R.string.transition_subtitle))
        val fragmentTransaction: FragmentTransaction = fragmentManager!!.beginTransaction().addSharedElement(titleView,
                getString(R.string.transition_title)).addSharedElement(subtitleView, getString(R.string.transition_subtitle))
        pushFragment(fragment)
    }

    /**
     * The ticket is needed only when the resource config is enabled and the target type is DEPOSIT
     * or IBAN, or "institute" is "true" in any case, and the amount is at least the threshold.
     * With a threshold of 500, a DEPOSIT of 500 needs a ticket. A CARD target without the
     * institute flag never does, whatever the amount.
     */
    private fun isTicketRequired(): Boolean
    {
        val serviceUnavailableConfig = PreferenceStore.getResourceConfig(resources)

        if(!serviceUnavailableConfig.isEnabled) return false

        if(transaction!!.extraData["target_type"] == null ||
                        transaction!!.extraData["target_type"] != AccountType.DEPOSIT.name)
        {
            if(transaction!!.extraData["target_type"] == null ||
                    transaction!!.extraData["target_type"] != AccountType.IBAN.name)
            {
                // A null "institute" value and any value other than "true" both mean no ticket, so
                // amounts from other targets are never checked.
                if(transaction!!.extraData["institute"] == null ||
                    !transaction!!.extraData["institute"].equals("true", true))
                    return false
            }
        }

        // The comparison is inclusive, so an amount exactly equal to the threshold requires a
        // ticket.
        return transaction!!.amount >= thresholdAmount
    }

    override fun getFooterText(): CharSequence? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Keeps the one chargeInfo built in bindShakeCharge and writes it to preferences on every
     * toggle, so the stored value always matches the switch's last state.
     */
    private class ChargeSwitchListener(private val chargeInfo: ShakeChargeModel) : ShakeChargeView.ToggleListener {
        override fun onChecked() {
            chargeInfo.isActivate = true
            PreferenceStore.setShakeCharge(chargeInfo)
        }

        override fun onUnchecked() {
            chargeInfo.isActivate = false
            PreferenceStore.setShakeCharge(chargeInfo)
        }
    }
}
