/*
 * Hosts a Flutter screen and forwards SMS verification codes from a broadcast receiver to a
 * registered TextCallback. The receiver is built in onCreate, registered in each onResume and
 * unregistered in each onPause, so codes arrive only while the screen is in the foreground.
 * Permission and activity results go to FlutterNativeBridge before the superclass handles them.
 */
package com.lannedor.mbank.common.flutter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import unnamed.FlutterNativeBridge
import unnamed.TextCallback

open class BaseFlutterActivity : io.flutter.embedding.android.FlutterActivity() {

    private var listener: TextCallback? = null
    /**
     * Assigned in onCreate; onResume and onPause need it set, which holds because onCreate always
     * runs before them.
     */
    lateinit var smsReceiver: BroadcastReceiver

    init {
        FlutterNativeBridge.setupMethodChannels(activity)
    }

    fun setListener(baseFlutterActivityListener: TextCallback){
        listener = baseFlutterActivityListener
    }

    override fun onResume() {
        super.onResume()
        // Registering on every resume is balanced by the unregister in onPause.
        registerReceiver(smsReceiver, IntentFilter("action.sms"))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(smsReceiver)
    }

    /**
     * A null extra means no cached engine id, so Flutter creates its own engine instead of reusing
     * one.
     */
    override fun getCachedEngineId(): String? =
        intent.getStringExtra("extra_engine_mame")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        smsReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts coming from a shown SMS notification are not forwarded
                if (intent.getBooleanExtra("new_sms_notification", false) && intent.getLongExtra("NOTIFICATION_ID", -1) != -1L) {
                    return
                } else {
                    // With no listener set the code is dropped, and a missing extra reaches the
                    // listener as null.
                    listener?.onResult(intent.getStringExtra("verification_Code"))
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        FlutterNativeBridge.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        FlutterNativeBridge.onActivityResult(this, requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

}
