/*
 * Shows a greeting with today's date over an image on the dashboard, and hides itself unless both
 * the tile_menu_and_greeting_message flag and the welcome setting are on. The init block inflates
 * one of two layouts according to the asr24 build flag, binds the views, then calls refreshWidget.
 * refreshWidget enqueues a request whose ImageIdCallback stores a new image id. The image load
 * right after it uses whatever id is already stored, so a newly fetched image appears only on a
 * later refresh.
 */
package com.lannedor.mbank.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lannedor.mbank.enums.TimeShowType
import com.lannedor.mbank.sina.R
import com.squareup.picasso.Picasso
import unnamed.CalendarDate
import unnamed.DateUtils
import unnamed.DateWidgetApi
import unnamed.PreferenceStore
import unnamed.ServiceLocator
import unnamed.SettingManager

class DateWidgetView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private lateinit var imageView: ImageView
    private lateinit var dateTextView: TextView

    init {
        // Either layout must contain date_text_view and image, because bindViews looks both up
        // after inflation.
        if (resources.getBoolean(R.bool.is_asr24_services))
            inflate(context, R.layout.widget_date_bankette, this)
        else
            inflate(context, R.layout.widget_date, this)
        bindViews()
        setupListeners()
        refreshWidget()
    }


    private fun bindViews() {
        dateTextView = findViewById(R.id.date_text_view)
        imageView = findViewById(com.lannedor.map.R.id.image)
    }


    private fun setupListeners() {

    }

    fun refreshWidget() {
        // The widget stays visible only when the resource flag and isShowDashboardWelcome are both
        // true; otherwise it is hidden and nothing is fetched, formatted or loaded.
        if (resources.getBoolean(R.bool.tile_menu_and_greeting_message)) {
            val settingManager = SettingManager.getInstance()
            if (settingManager.isShowDashboardWelcome) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
                return
            }
        } else {
            visibility = View.GONE
            return
        }
        try {
            val last24ClientLastUpdatePiServiceApi = ServiceLocator.instance()
                    .create(DateWidgetApi::class.java)
            val call = last24ClientLastUpdatePiServiceApi.lastDateWidgetImageId
            call.enqueue(ImageIdCallback())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var greetingString = ""
        // The check above already returned unless this flag is true, so the text always reads
        // greeting, comma, today, then the long date.
        if (resources.getBoolean(R.bool.tile_menu_and_greeting_message))
            greetingString = DateUtils.getGreeting() + context.getString(R.string.comma) + "  "
        val currentTime = DateUtils.nowMillis()
        val dateString = greetingString + context.getString(R.string.today) + "  " + DateUtils.formatDate(currentTime, TimeShowType.LONG_DATE, false)
        dateTextView.text = dateString

        val today = CalendarDate()
        today.timeInMillis = currentTime
        // For example, month 5 gives the summer placeholder and month 8 gives autumn; any value
        // outside 1..9 falls to winter.
        val month = today.month()

        // seasonal fallback image chosen by month
        Picasso.with(context).load(context.getString(R.string.panel_media_server_ip) + "download-image?fileId=" + PreferenceStore.getDwImageId())
                .placeholder(if (month in 1..3) R.drawable.spring else if (month in 4..6) R.drawable.summer else if (month in 7..9) R.drawable.autumn else R.drawable.winter)
                .into(imageView)
    }
}
