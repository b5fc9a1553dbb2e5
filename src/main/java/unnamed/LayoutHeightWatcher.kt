/*
 * Watches the activity's content view for layout passes and reports a settled height. After start
 * is called, each global layout event begins a 150 ms CountDownTimer whose ticks sample
 * heightProvider into heightHistory. When the timer finishes, the last sample is handled in one of
 * three ways: sent to the progress listener, turned into a dismissal when it is zero or below, or
 * dropped when unchanged. Listeners default to no-ops, and dispose detaches the layout listener
 * and cancels the timer.
 */
package unnamed

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.view.ViewTreeObserver

/**
 * Samples the content view height after layout changes and reports the settled height.
 */
class LayoutHeightWatcher(private val activity: Activity) : ProgressTask {
    private var onHeightChanged: (Int) -> Unit = NoOpIntConsumer
    private var onDismissed: Function0<Unit> = NoOpAction
    private var timer: CountDownTimer? = null
    /**
     * True while a sampling window runs. Layout events during a window are ignored unless no
     * sample has been taken yet.
     */
    private var layoutPending = false
    private val heightHistory: MutableList<Int> = ArrayList()
    private var lastHeight = 0
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private val rootView: View = activity.findViewById(android.R.id.content)
    private val heightProvider: Countable = ContentHeightProvider(
        activity,
        rootView
    )

    init {
        createTimer()
    }

    override fun setProgressListener(action: (Int) -> Unit) {
        onHeightChanged = action
    }

    override fun setCompletionListener(action: Function0<Unit>) {
        onDismissed = action
    }

    override fun dispose() {
        layoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        if (timer != null) {
            timer!!.cancel()
        }
    }

    fun createTimer() {
        timer = object : CountDownTimer(150, 1) {
            override fun onFinish() {
                val lastHeight: Int? = heightHistory.lastOrNull()

                if (lastHeight != null) {
                    // Example: if the samples end in 820 and the previous height was 800, a 24 px
                    // status bar reports 820, while a 120 px status bar reports 940.
                    if (lastHeight > 0 && this@LayoutHeightWatcher.lastHeight != lastHeight) {
                        val resourceId = activity.resources.getIdentifier(
                            "status_bar_height",
                            "dimen", "android"
                        )
                        val statusbarHeight =
                            if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else 0
                        // a large status bar height is added to the reported height
                        val finalHeight =
                            if (statusbarHeight > 100) lastHeight + statusbarHeight else lastHeight
                        onHeightChanged(finalHeight)
                        this@LayoutHeightWatcher.lastHeight = -1
                    } else if (lastHeight <= 0) {
                        onDismissed()
                    }

                    // Whatever the branch, the window is reset and the last sample becomes the
                    // baseline, so an unchanged positive height is neither reported nor treated as
                    // a dismissal.
                    layoutPending = false
                    timer?.cancel()
                    heightHistory.clear()

                    this@LayoutHeightWatcher.lastHeight = lastHeight
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                val currentHeight = heightProvider.size()

                heightHistory.add(currentHeight)
            }
        }
    }

    fun startWatching() {
        val vto = rootView.viewTreeObserver

        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // If a window ended with no ticks, onFinish skipped its reset and left
                // layoutPending true. The empty-history check lets the next layout event restart
                // the timer.
                if (!layoutPending || (heightHistory.size == 0 && layoutPending)) {
                    layoutPending = true
                    if (timer != null) {
                        timer!!.start()
                    }
                }
            }
        }
        layoutListener = listener
        vto?.addOnGlobalLayoutListener(listener)
    }

    override fun start() {
        startWatching()
    }
}
