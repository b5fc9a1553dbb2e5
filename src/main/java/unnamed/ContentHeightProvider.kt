package unnamed

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * The height of the window that the visible frame leaves uncovered at the bottom (the keyboard's),
 * 0 while nothing covers it.
 */
class ContentHeightProvider(private val activity: Activity, private val view: View) : Countable {

    override fun size(): Int {
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        return view.rootView.height - frame.bottom
    }
}
