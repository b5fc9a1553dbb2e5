/*
 * Runs a 120-second OTP countdown on a button. startOtpCountdown stores the start time under a
 * key, and resumeOtpTimer later recomputes the seconds left from it. When the count ends,
 * resetOtpButton re-enables the button. A single shared disposable holds the running timer, and
 * each start, resume or reset disposes it, so only one button counts down at a time. The other
 * helpers read a boolean resource flag, append a smaller colored label line and show a dialog.
 */
package unnamed

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.sina.R

import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.abs

object OtpButtonHelper {

    /**
     * Shared by every button, and null until the first countdown starts.
     */
    var timerDisposable: Disposable? = null

    // Continues a countdown that was started less than 120 seconds ago, otherwise re-enables the button
    @JvmStatic
    fun resumeOtpTimer(otpButton: TextView, isRetry: Boolean, key: String?) {
        timerDisposable?.dispose()
        val startTime = PreferenceStore.getStoredTimestamp(key!!)
        val currentTime = System.currentTimeMillis()
        // abs makes a start time later than now count as elapsed too. For example, a start 45000
        // ms ago gives 45 seconds, so 75 remain.
        val distance = abs((currentTime - startTime) / 1000)
        // A stored time of zero or less is handled as if no countdown had been recorded.
        if (startTime <= 0L || distance >= 120L) {
            resetOtpButton(otpButton, isRetry)
        } else {
            val remaining = 120L - distance
            otpButton.text = MBankApplication.appContext.getString(R.string.new_otp_msg_parameter, remaining)
            otpButton.isEnabled = false
            // Ticks are counted from 1, so the label reads remaining minus elapsed.
            // take(remaining) completes on the last tick, and completion resets the button; the
            // empty handler ignores errors.
            timerDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                    .take(remaining)
                    .map { it + 1L }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ timer -> otpButton.text = MBankApplication.appContext.getString(R.string.new_otp_msg_parameter, remaining - timer) }, {}, { resetOtpButton(otpButton, isRetry) })
        }
    }

    @JvmStatic
    fun isCardOtpEnabled() = MBankApplication.appContext.resources.getBoolean(R.bool.card_otp)

    @JvmStatic
    fun appendDisposableLabel(otpButton: TextView) {
        val initialText = otpButton.text.toString()
        val mutableText = SpannableStringBuilder(initialText).append("\n").append(MBankApplication.appContext.getString(R.string.disposable))
        // Spans start after the inserted newline, so only the appended label is shrunk to 75% and
        // recolored.
        mutableText.setSpan(RelativeSizeSpan(0.75f), initialText.length + 1, mutableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mutableText.setSpan(ForegroundColorSpan(ContextCompat.getColor(otpButton.context, R.color.otp_text_color)), initialText.length + 1, mutableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        otpButton.text = mutableText
    }

    @JvmStatic
    fun startOtpCountdown(otpButton: TextView, isRetry: Boolean, key: String?) {
        timerDisposable?.dispose()
        // The stored start time is what lets resumeOtpTimer continue this countdown later, for
        // example after the screen is rebuilt.
        PreferenceStore.setStoredTimestamp(key!!, System.currentTimeMillis())
        otpButton.text = MBankApplication.appContext.getString(R.string.new_otp_msg_parameter, 120L)
        otpButton.isEnabled = false
        timerDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                .take(120L)
                .map { it + 1L }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ timer -> otpButton.text = MBankApplication.appContext.getString(R.string.new_otp_msg_parameter, 120L - timer) }, {}, { resetOtpButton(otpButton, isRetry) })
    }

    @JvmStatic
    fun showCardOtpView(context: Context, anchorView: View) {
        SupportDialog(context, LayoutInflater.from(context).inflate(R.layout.qa_card_otp, null)).show(anchorView)
    }

    @JvmStatic
    fun resetOtpButton(otpButton: TextView, isRetry: Boolean) {
        otpButton.isEnabled = true
        otpButton.text = MBankApplication.appContext.getString(if (isRetry) R.string.retry_otp_inquiry else R.string.otp_ticket_inquiry)
        if (isRetry) {
            appendDisposableLabel(otpButton)
        }
        // Also stops a running timer when reset is called directly in the middle of a countdown.
        timerDisposable?.dispose()
    }
}
