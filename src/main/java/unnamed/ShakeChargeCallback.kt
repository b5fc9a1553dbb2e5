/*
 * Saves the shared ShakeChargeModel on every switch toggle, with isActivate set to the switch's
 * new state.
 */
package unnamed

import com.lannedor.mbank.view.ShakeChargeView

class ShakeChargeCallback(private val model: ShakeChargeModel) : ShakeChargeView.ToggleListener {

    override fun onUnchecked() {
        model.isActivate = false
        PreferenceStore.setShakeCharge(model)
    }

    override fun onChecked() {
        model.isActivate = true
        PreferenceStore.setShakeCharge(model)
    }
}
