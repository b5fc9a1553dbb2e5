/*
 * Sits between a window and its original callback. On each ACTION_DOWN it checks the focused view
 * against the touch's screen coordinates before forwarding. A DetailedChipView is dismissed, and
 * for a ChipsInputEditText the keyboard is hidden unless keepsKeyboardOpen returns true. The local
 * handling never consumes the touch, so the result always comes from the wrapped callback. When
 * there is no wrapped callback, boolean callbacks report false, view or ActionMode ones return
 * null, and the rest do nothing.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.InputMethodManager

import androidx.annotation.RequiresApi

import com.lannedor.mbank.view.chipview.views.ChipsInputEditText
import com.lannedor.mbank.view.chipview.views.DetailedChipView

/**
 * A [Window.Callback] that wraps another Window.Callback and intercepts touch down events,
 * dismissing a focused chip view or hiding the soft keyboard when the touch lands outside it.
 *
 * All events are delegated to the wrapped Window.Callback.
 */
class FocusAwareWindowCallback(
    private val wrapped: Window.Callback?,
    private val activity: Activity?
) : Window.Callback {

    /**
     * If wrapped is null, the elvis fallback reports the event as unhandled. The methods below
     * follow the same pattern with false, Unit or null.
     */
    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean =
        wrapped?.dispatchGenericMotionEvent(event) ?: false

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean =
        wrapped?.dispatchKeyEvent(event) ?: false

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean =
        wrapped?.dispatchKeyShortcutEvent(event) ?: false

    override fun dispatchPopulateAccessibilityEvent(accessibilityEvent: AccessibilityEvent): Boolean =
        wrapped?.dispatchPopulateAccessibilityEvent(accessibilityEvent) ?: false

    /**
     * The focus checks need an activity and react only to the first finger going down; moves and
     * ups pass straight through.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // checking for activity and touch down event
        if (event != null && event.action == MotionEvent.ACTION_DOWN && activity != null) {

            // view that currently holds focus
            val currentFocus: View? = activity.currentFocus

            //checking if current focused view is DetailedChipView
            if(currentFocus is DetailedChipView){

                //getting visible bounds of the focused view
                val outRect = Rect()

                // getGlobalVisibleRect fills screen coordinates, which match rawX and rawY. For
                // example, a view visible at (100,200)-(300,260) touched at raw (150,400) is
                // dismissed.
                currentFocus.getGlobalVisibleRect(outRect)

                //checking if touch even is outside of current focused view bounds
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    //dismissing the detailed chip view
                    currentFocus.dismiss()
                }
            }

            // This is checked independently of the chip branch above, using the same focused view
            // captured before any dismissal.
            if(currentFocus is ChipsInputEditText){

                //getting visible bounds of the focused view
                val outRect = Rect()
                // Same screen-coordinate test: a touch inside the field's visible bounds leaves
                // the keyboard alone.
                currentFocus.getGlobalVisibleRect(outRect)

                //checking if touch even is outside of current focused view bounds
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt()) ) {

                    //hiding the soft keyboard
                    if(!currentFocus.keepsKeyboardOpen()) {
                        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(currentFocus.windowToken, 0)
                    }
                }
            }
        }
        // The touch is forwarded even when it dismissed a chip or hid the keyboard, so the view
        // under the finger still receives it.
        return wrapped?.dispatchTouchEvent(event) ?: false
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean =
        wrapped?.dispatchTrackballEvent(event) ?: false

    override fun onActionModeFinished(mode: ActionMode?) =
        wrapped?.onActionModeFinished(mode) ?: Unit

    override fun onActionModeStarted(mode: ActionMode?) =
        wrapped?.onActionModeStarted(mode) ?: Unit

    override fun onAttachedToWindow() =
        wrapped?.onAttachedToWindow() ?: Unit

    override fun onContentChanged() =
        wrapped?.onContentChanged() ?: Unit

    override fun onCreatePanelMenu(featureId: Int, menu: Menu?): Boolean =
        wrapped?.onCreatePanelMenu(featureId, menu) ?: false

    override fun onCreatePanelView(featureId: Int): View? =
        wrapped?.onCreatePanelView(featureId)

    override fun onDetachedFromWindow() =
        wrapped?.onDetachedFromWindow() ?: Unit

    override fun onMenuItemSelected(featureId: Int, item: MenuItem?): Boolean =
        wrapped?.onMenuItemSelected(featureId, item) ?: false

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean =
        wrapped?.onMenuOpened(featureId, menu) ?: false

    override fun onPanelClosed(featureId: Int, menu: Menu?) =
        wrapped?.onPanelClosed(featureId, menu) ?: Unit

    override fun onPreparePanel(featureId: Int, view: View, menu: Menu?): Boolean =
        wrapped?.onPreparePanel(featureId, view, menu) ?: false

    override fun onSearchRequested(): Boolean =
        wrapped?.onSearchRequested() ?: false

    override fun onWindowAttributesChanged(layoutParams: WindowManager.LayoutParams) =
        wrapped?.onWindowAttributesChanged(layoutParams) ?: Unit

    override fun onWindowFocusChanged(hasFocus: Boolean) =
        wrapped?.onWindowFocusChanged(hasFocus) ?: Unit

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? =
        wrapped?.onWindowStartingActionMode(callback)

    /**
     * This overload and the one below exist only from API 23, and they forward in the same way as
     * their older counterparts.
     */
    @RequiresApi(23)
    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean =
        wrapped?.onSearchRequested(searchEvent) ?: false

    @RequiresApi(23)
    override fun onWindowStartingActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? =
        wrapped?.onWindowStartingActionMode(callback, type)
}
