/*
 * Implements AlertDialogListener with positive, negative and dismiss callbacks that all do
 * nothing.
 */
package unnamed

class CardPinDialogListener : AlertDialogListener {
    override fun onPositiveClick() {

    }

    override fun onNegativeClick() {

    }

    override fun onDismiss() {

    }
}
