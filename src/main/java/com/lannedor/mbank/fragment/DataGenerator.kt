package com.lannedor.mbank.fragment

import com.lannedor.mbank.MBankApplication
import org.json.JSONObject
import unnamed.AppUtils
import unnamed.SettingManager

/**
 * Fills the JSON body of a request sent without the session token: the customer's identity
 * token and this device's id.
 */
object DataGenerator {

    @JvmStatic
    fun attachTokenAndDeviceId(json: JSONObject): JSONObject {
        json.put("token", SettingManager.getInstance().identityToken)
        json.put("deviceId", AppUtils.getDeviceId(MBankApplication.appContext))
        return json
    }
}
