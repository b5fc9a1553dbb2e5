/*
 * Scans QR codes and returns a merchant value to the caller. A DecoratedBarcodeView limited to
 * QR_CODE decodes continuously, and the first new text found is stored in lastMerchantCode and
 * sent back with RESULT_OK under "ScannerResultMerchantQR". The user can type a code instead,
 * which is returned under "ScannerResultMerchantCode" alongside the QR extra. Back returns
 * RESULT_CANCELED. The scanner's camera follows the activity's resume and pause, and the torch
 * button is hidden when the device has no flash.
 */
package com.lannedor.mbank.component

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel
import com.lannedor.mbank.sina.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import unnamed.CodeEntryDialog
import unnamed.CustomEventData
import unnamed.StringCallback

class CustomScannerActivity : MainActivity() {

    private var beepManager: BeepManager? = null
    /**
     * Starts empty and is always sent back as the QR extra, including when the result comes from a
     * typed code or from back.
     */
    private var lastMerchantCode: String = ""
    /**
     * True while the torch is off, so the next tap turns it on; it starts true, so the first
     * tap switches it on.
     */
    private var torchOff = true
    private var barcodeView: DecoratedBarcodeView? = null
    /**
     * Stays false unless the launching intent carries the key, so the manual-entry section shows
     * by default.
     */
    private var hidePayByMerchantCode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_scanner)
        barcodeView = findViewById(R.id.zxing_barcode_scanner) as DecoratedBarcodeView?
        val formats = listOf(BarcodeFormat.QR_CODE)
        // Restricting the decoder to QR_CODE means other barcode formats are not reported to the
        // callback.
        barcodeView?.barcodeView?.decoderFactory = DefaultDecoderFactory(formats)
        // Applies the scan options carried by the launching intent to the scanner view.
        barcodeView?.initializeFromIntent(intent)
        // Continuous decoding keeps calling the callback for each decode, which is why
        // barcodeResult compares against the last stored value.
        barcodeView?.decodeContinuous(barcodeCallback)
        val toggleFlash = findViewById<ImageView>(R.id.activityCustomScanner_toggleFlashLight)
        toggleFlash.setOnClickListener { toggleTorch() }
        val payMerchantCodeSection = findViewById<LinearLayout>(R.id.activityCustomScanner_payByMerchantCode)
        payMerchantCodeSection.setOnClickListener { showMerchantCodeDialog() }
        intent.extras?.let {
            if (it.containsKey("hidePayByMerchantCode")) {
                // When the key is present its value decides visibility, for example true hides the
                // section.
                hidePayByMerchantCode = it.getBoolean("hidePayByMerchantCode", true)
            }
        }
        payMerchantCodeSection.visibility = if (hidePayByMerchantCode) View.GONE else View.VISIBLE
        // hasFlashFeature also logs whether a flash was found.
        if (!hasFlashFeature()) toggleFlash.visibility = View.GONE
        beepManager = BeepManager(this)
    }

    private fun toggleTorch() {
        logEvent(EventLoggingLevel.MEDIUM,
                CustomEventData("toggle_flash_light", "scanner", if (torchOff) "torch_on" else "torch_off"))
        if (torchOff) {
            torchOff = false
            barcodeView?.setTorchOn()
        } else {
            torchOff = true
            barcodeView?.setTorchOff()
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera preview is started only while the activity is in the foreground and is paused
        // in onPause.
        barcodeView?.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView?.pause()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        logEvent(EventLoggingLevel.MEDIUM, CustomEventData("on_back_pressed", "scanner", "result_canceled"))
        // Cancelling still passes through returnResult, so the last scanned value is included in
        // the result.
        returnResult(Activity.RESULT_CANCELED, null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Key events go to the barcode view first; normal handling runs only if it does not
        // consume them.
        return barcodeView?.onKeyDown(keyCode, event)!! || super.onKeyDown(keyCode, event)
    }

    /**
     * These MainActivity hooks are left empty, so this screen does no launch-state, fragment or
     * release work through them.
     */
    override fun handleLaunchState() {
    }

    override fun showFragment(fragment: Fragment?) {
    }

    override fun releaseResources() {
    }

    override fun showFragmentInTransaction(fragment: Fragment?, fragmentTransaction: FragmentTransaction?) {
    }

    override fun showFragmentPopping(fragment: Fragment?, isPopping: Boolean) {
    }

    private fun returnResult(resultCode: Int, getMerchantCode: String?) {
        logEvent(EventLoggingLevel.HIGH, CustomEventData("return_result", "scanner", resultCode.toString()))
        val returnIntent = Intent()
        returnIntent.putExtra("ScannerResultMerchantQR", lastMerchantCode)
        // A null or empty code adds no "ScannerResultMerchantCode" extra, so the caller gets only
        // the QR extra.
        if (!TextUtils.isEmpty(getMerchantCode))
            returnIntent.putExtra("ScannerResultMerchantCode", getMerchantCode)
        setResult(resultCode, returnIntent)
        finish()
    }

    private fun showMerchantCodeDialog() {
        logEvent(EventLoggingLevel.HIGH, CustomEventData("get_merchant_code", "scanner"))
        val codeEntryDialog = CodeEntryDialog(this, R.layout.code_entry_view, true,
                object : StringCallback {
                    override fun onResult(entry: String) {
                        logEvent(EventLoggingLevel.HIGH, CustomEventData("on_submit_merchant_code", "scanner", entry))
                        // An empty entry returns nothing and keeps the scanner running.
                        if (!TextUtils.isEmpty(entry))
                            returnResult(Activity.RESULT_OK, entry)
                    }
                })
        codeEntryDialog.show()
    }

    private fun hasFlashFeature(): Boolean {
        // Asks the package manager whether the device declares a camera flash feature.
        val hasFlash = applicationContext.packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        logEvent(EventLoggingLevel.MEDIUM, CustomEventData("has_flash", "scanner", if (hasFlash) "true" else "false"))
        return hasFlash
    }

    private val barcodeCallback: BarcodeCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            logEvent(EventLoggingLevel.HIGH, CustomEventData("barcode_result", "scanner"))
            // Returns only for a non-null text that differs from the last stored value, so the same
            // result is never returned twice.
            if (result.text != null && result.text != lastMerchantCode) {
                beepManager?.playBeepSoundAndVibrate()
                lastMerchantCode = result.text
                // No typed code is passed here, so the caller reads the scanned text from the QR
                // extra only.
                returnResult(Activity.RESULT_OK, null)
            }
        }

        // Possible result points are not used, so nothing is drawn or logged for them.
        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
        }
    }
}
