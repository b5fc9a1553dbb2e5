/*
 * Turns a product tap into a payment flow. It looks up the tapped row in the fragment's items,
 * logs an add-to-cart event, and builds a request map and a PinChargePayment with a
 * PaymentCallbackFactory attached. It then pushes a confirmation fragment that holds the payment.
 * The other listener methods do nothing.
 */
package unnamed;

import com.lannedor.mbank.firebase.model.CustomEvent.EcommerceAddToCardEvent;
import com.lannedor.mbank.network.response.ChargeProductResponse;

import java.util.HashMap;

public class ProductSelectionListener implements ChargeItemListener {
    public final ChargeFragment chargeFragment;

    public ProductSelectionListener(ChargeFragment chargeFragment) {
        this.chargeFragment = chargeFragment;
    }

    @Override
    public void onItemClicked(int pos) {

    }

    @Override
    public void onProductSelected(int pos) {
        // pos indexes items directly, where index 0 is the header row with a null product.
        final ChargeProductResponse.Product selectedProduct =
                chargeFragment.items.get(pos).getProduct();
        String productId = selectedProduct.getId();
        // The label is a fixed string prefix followed by the operator's display name; both the
        // event and the payment use it.
        String productType = "\u067e\u06cc\u0646 \u0634\u0627\u0631\u0698 " + ColorMapper.getOperatorName(chargeFragment.selectedOperator);
        String typeId = String.valueOf(8);
        Double productPrice = selectedProduct.getFinalPrice().doubleValue();
        chargeFragment.logEcommerceEvent(new EcommerceAddToCardEvent(productId, productType, typeId, 1L, productPrice, productPrice, "USD", null, DateUtils.nowString(), 8));

        String refNum = AppUtils.getRefNumber(chargeFragment.getHostActivity());
        // Request fields for the purchase; type_id carries the same 8 as typeId and the event
        // codes.
        HashMap<String, String> json = new HashMap<>();
        json.put("ref_num", refNum);
        json.put("operator", chargeFragment.selectedOperator);
        json.put("date", String.valueOf(DateUtils.nowMillis()));
        json.put("type_id", "8");
        json.put("product_id", productId);
        json.put("service_type", selectedProduct.getVendorId());

        // The payment takes the price as a long, while the event and the callback use the double
        // value.
        final long amount = selectedProduct.getFinalPrice().longValue();
        final PinChargePayment payment =
                new PinChargePayment(chargeFragment, amount, productType, json,
                        new ConfirmationHeader(ColorMapper.getOperatorIcon(chargeFragment.selectedOperator)));

        payment.setRequestListener(new PaymentCallbackFactory(this, payment, productPrice));
        final PaymentConfirmationFragment paymentConfirmationFragment = new PaymentConfirmationFragment();
        paymentConfirmationFragment.setTransaction(payment);

        chargeFragment.addFragment(paymentConfirmationFragment);
    }

    @Override
    public void onTouchChanged(boolean isTouched) {
    }

    @Override
    public void onActionClicked() {

    }
}
