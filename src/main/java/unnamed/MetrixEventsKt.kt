/*
 * Sends fixed analytics events through the Metrix SDK, with one parameterless top-level function
 * per event. Every sender checks a single shared flag, which is computed once from a string
 * resource. When the flag is false the call does nothing; otherwise it passes its own constant
 * token to Metrix.getInstance().newEvent. The JvmName annotation makes the generated class
 * MetrixEventsKt rather than the default MetrixEventsKtKt, so Java callers reach these as static
 * methods of that class.
 */
@file:JvmName("MetrixEventsKt")

package unnamed

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.sina.R

import ir.metrix.sdk.Metrix

/**
 * Evaluated once, when the JVM initializes this file's class on the first call into it, so the
 * resource is read a single time and a later change is never seen. An empty resource value makes
 * the flag false and turns every sender below into a no-op. The application context must already
 * exist at that first call.
 */
private val metrixEnabled = MBankApplication.appContext.getString(R.string.metrix_tracking_app_id).isNotEmpty()

/**
 * Each numbered function follows the same pattern: skip when tracking is off, else report one
 * constant token. None of them returns anything, so callers never learn whether the event was
 * actually sent.
 */
fun fireEvent01() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("xuuhu")
}

fun fireEvent02() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("iejgn")
}

fun fireEvent03() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("okonn")
}

fun fireEvent04() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("myngq")
}

fun fireEvent05() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("uoubt")
}

fun fireEvent06() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("gvrwf")
}

fun fireEvent07() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("qnuwv")
}

fun fireEvent08() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("wwqga")
}

fun fireEvent09() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("pvlvs")
}

fun fireEvent10() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("bpgwk")
}

fun fireEvent11() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("btdrr")
}

fun fireEvent12() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("ivdee")
}

fun fireEvent13() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("wgitz")
}

fun fireEvent14() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("ejdbs")
}

fun fireEvent15() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("zberl")
}

fun fireEvent16() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("lonmy")
}

fun fireEvent17() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("mpjuj")
}

fun fireEvent18() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("myrqa")
}

fun fireEvent19() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("gqmrc")
}

fun fireEvent20() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("vovkh")
}

fun fireEvent21() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("hjeqq")
}

fun fireEvent22() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("xzpxo")
}

fun fireEvent23() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("yvzfd")
}

fun fireEvent24() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("fpody")
}

fun fireEvent25() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("kpose")
}

fun fireEvent26() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("roech")
}

/**
 * Has no body and sends nothing, whatever the tracking flag holds.
 */
fun doNothing() {}

/**
 * The named events below have no token in this tree; each sends its own name as the token.
 */
fun fireOpenAgreementEvent() {
    // Unlike the numbered functions, these send a readable snake_case name, and the name recorded
    // by the SDK is exactly this string. Renaming a literal therefore changes which event is
    // reported.
    if (metrixEnabled)
        Metrix.getInstance().newEvent("open_agreement")
}

fun fireOpenPayboomDepositEvent() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("open_payboom_deposit")
}

fun firePayboomAccountExistsEvent() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("payboom_account_exists")
}

/**
 * The track, log and fire prefixes do not change behavior; each of these runs the same flag check
 * and a single newEvent call.
 */
fun trackDepositPromptShown() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("deposit_prompt_shown")
}

fun trackOpenDeposit() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("open_deposit")
}

fun trackSetupMobileBank() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("setup_mobile_bank")
}

fun logSetupStarted() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("setup_started")
}

fun logSetupCompleted() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("setup_completed")
}

fun logAccountAdded() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("account_added")
}

fun fireDepositRejectedEvent() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("deposit_rejected")
}

fun fireDepositActionShownEvent() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("deposit_action_shown")
}

fun logVerificationCodeRequested() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("verification_code_requested")
}

fun logActivateRequestSent() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("activate_request_sent")
}

fun logActivationSucceeded() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("activation_succeeded")
}

fun trackGenerateCardPinClick() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("generate_card_pin_click")
}

fun trackCardPinReceived() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("card_pin_received")
}

fun trackSecondPinSubmit() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("second_pin_submit")
}

fun trackSecondPinSet() {
    if (metrixEnabled)
        Metrix.getInstance().newEvent("second_pin_set")
}
