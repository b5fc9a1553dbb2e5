package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The pin-charge product list: a header row and product rows. A product click selects the product.
 */
public class ChargeProductAdapter extends ChargeInternetAdapter {

    public ChargeProductAdapter(Context context, ArrayList<ChargeListItem> items, String operator, ChargeItemListener listener) {
        super(context, items, operator, listener);
    }

    @Override
    protected void onProductClicked(int type, int position) {
        if (listener != null && position != androidx.recyclerview.widget.RecyclerView.NO_POSITION)
            listener.onProductSelected(position);
    }
}
