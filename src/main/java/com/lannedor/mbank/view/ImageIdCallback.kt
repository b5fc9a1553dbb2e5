/*
 * Saves the image id string returned by the date-widget request for DateWidgetView's next image
 * load; a null body or a failure leaves the stored id unchanged.
 */
package com.lannedor.mbank.view

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.PreferenceStore

class ImageIdCallback : Callback<String> {
    override fun onResponse(call: Call<String>?, response: Response<String>?) {
        val imageId = response?.body()
        if (imageId != null) {
            PreferenceStore.setDwImageId(imageId)
        }
    }

    override fun onFailure(call: Call<String>?, t: Throwable?) {

    }
}
