package unnamed

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.lannedor.mbank.sina.R
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads the Bamboo server's error answers.
 */
class BambooCardTransferUtil {

    /**
     * The message of an error body; an unreadable or missing one gives the app's unknown-message
     * text.
     */
    fun parseError(retrofit: Retrofit, errorBody: ResponseBody?, context: Context): BambooMessage {
        val unknown = context.getString(R.string.unknown_message)
        if (errorBody == null) return BambooMessage("", unknown, unknown)
        return try {
            val converter: Converter<ResponseBody, BambooBaseResponse<Any>> = retrofit.responseBodyConverter(
                object : TypeToken<BambooBaseResponse<Any>>() {}.type, arrayOfNulls(0))
            converter.convert(errorBody)?.message ?: BambooMessage("", unknown, unknown)
        } catch (e: Exception) {
            BambooMessage("", unknown, unknown)
        }
    }

    companion object {
        private var instance: BambooCardTransferUtil? = null

        @JvmStatic
        fun getInstance(): BambooCardTransferUtil {
            if (instance == null) instance = BambooCardTransferUtil()
            return instance!!
        }
    }
}
