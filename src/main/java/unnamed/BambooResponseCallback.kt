/*
 * Receives the result of an RxJava Single and turns it into calls on a ResultListener, which is
 * held only through a weak reference; once the listener is collected, every outcome routed to it
 * is dropped. Errors are sorted by type: an HTTP error has its body parsed and delivered through
 * onSuccess, timeouts call onHide, socket, host and SSL failures call onRetry, other I/O errors
 * call onShow, and anything else reports its message. Successful responses are routed by status to
 * the subclass's handleSuccess or handleFailure.
 */
package unnamed

import io.reactivex.observers.DisposableSingleObserver
import android.content.Context
import com.lannedor.mbank.network.bamboo.base.BambooStatus
import com.lannedor.mbank.sina.R
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import retrofit2.HttpException

abstract class BambooResponseCallback<T : Any>(private val mContext: Context, IBambooErrorResponse: ResultListener) : DisposableSingleObserver<T>() {
    private val errorResponseRef: WeakReference<ResultListener> = WeakReference(IBambooErrorResponse)
    override fun onError(t: Throwable) {
        val resultListener = errorResponseRef.get()
        if (t is HttpException) {
            val errorBody = t.response()?.errorBody()
            if (resultListener != null) {
                resultListener.onSuccess(BambooCardTransferUtil.getInstance().parseError(BambooRetrofitProvider.instance.getRetrofit(mContext), errorBody, mContext))
            }
        } else if (t is SocketTimeoutException) {
            if (resultListener != null) {
                resultListener.onHide()
            }
        } else if (t is SocketException) {
            if (resultListener != null) {
                resultListener.onRetry()
            }
        } else if (t is UnknownHostException) {
            if (resultListener != null) {
                resultListener.onRetry()
            }
        } else if (t is SSLException) {
            if (resultListener != null) {
                resultListener.onRetry()
            }
        } else if (t is IOException) {
            if (resultListener != null) {
                resultListener.onShow()
            }
        } else {
            // A throwable with no message reports the unknown message.
            resultListener?.onError(t.message ?: mContext.getString(R.string.unknown_message))
        }
    }

    override fun onSuccess(response: T) {
        // Responses that are not a BambooBaseResponse are ignored. Any status other than the three
        // known codes reports the unknown message.
        if (response is BambooBaseResponse<*>) {
            val listener = errorResponseRef.get()
            when (response.status) {
                BambooStatus.SUCCESS.code -> handleSuccess(response)
                BambooStatus.FAIL.code, BambooStatus.ERROR.code -> handleFailure(response)
                else -> listener?.onError(mContext.getString(R.string.unknown_message))
            }
        }
    }

    /**
     * Called for both the FAIL and ERROR statuses, with the whole response already known to be a
     * BambooBaseResponse.
     */
    abstract fun handleFailure(response: T)
    abstract fun handleSuccess(responseData: T)
}
