/*
 * Pops fragments by delegating to the IntProcessor, returning true only when it returns a positive
 * count, so 0 gives false. Saving, restoring and tab selection do nothing.
 */
package unnamed

import android.os.Bundle

class FragNavPopHandler(
    fragNavPopController: IntProcessor
) : BaseTabHistoryController(fragNavPopController) {

    @Throws(UnsupportedOperationException::class)
    override fun popFragment(index: Int, options: TransitionOptions?): Boolean {
        return fragNavPopController.process(index, options) > 0
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun onRestoreState(savedInstanceState: Bundle?) {

    }

    override fun onTabSelected(index: Int) {

    }
}
