/*
 * Renders one kartabl entry from a KartablListResponse.KartablBean: a title built from its id, the
 * service's type name, the formatted amount, creation and expiration date-times, and a status
 * name. bind fills the views and installs a click handler that passes the whole bean, not a
 * position, to the listener. Unlike the other holders here, it does not override setListener.
 * registerWidgets must run first, since bind writes to the views it finds.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.interfaces.KartablViewHolderListener;
import com.lannedor.mbank.network.response.KartablListResponse;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class KartablViewHolder extends CustomRecycleViewHolder {

    private CustomTextView kartablTitleTextView;
    private CustomTextView kartablTransferTypeTextView;
    private CustomTextView amountTextView;
    private CustomTextView kartablStatusTextView;
    private CustomTextView kartablRegisterDateTextView;
    private CustomTextView kartablExpireDateTextView;
    private View rootView;
    private KartablViewHolderListener kartablViewHolderListener;

    public KartablViewHolder(Context context, View view, KartablViewHolderListener listener) {
        super(context, view);
        this.kartablViewHolderListener = listener;
    }

    @Override
    public void registerWidgets(View view) {
        rootView = view.findViewById(R.id.kartabl_root_view);
        kartablTitleTextView = (CustomTextView) view.findViewById(R.id.kartable_title_text_view);
        kartablTransferTypeTextView = (CustomTextView) view.findViewById(R.id.kartabl_transfer_type_text_view);
        amountTextView = (CustomTextView) view.findViewById(R.id.kartabl_amount_text_view);
        kartablStatusTextView = (CustomTextView) view.findViewById(R.id.kartabl_status_text_view);
        kartablRegisterDateTextView = (CustomTextView) view.findViewById(R.id.kartabl_register_date_text_view);
        kartablExpireDateTextView = (CustomTextView) view.findViewById(R.id.expire_date_text_view);
        kartablStatusTextView = (CustomTextView) view.findViewById(R.id.kartabl_status_text_view);
    }

    @Override
    public void bind(Object dataModel, int position) {

        // Any other model type is ignored, leaving the previous content and click handler in
        // place.
        if (dataModel instanceof KartablListResponse.KartablBean) {
            final KartablListResponse.KartablBean kartabl = (KartablListResponse.KartablBean) dataModel;
            // The kartabl_title string resource is used as a format pattern, with the kartabl id
            // as its argument.
            kartablTitleTextView.setText(String.format(getString(R.string.kartabl_title), kartabl.getKartablId()));
            kartablTransferTypeTextView.setText(StringUtil.getKartablTypeName(kartabl.getServiceName()));
            // The amount, creation date and expiration date arrive as numeric wrappers and are
            // converted with longValue(); a null value in any of them throws here.
            amountTextView.setText(StringUtil.getFormatAmount(kartabl.getAmount().longValue(), true));
            kartablRegisterDateTextView.setText(TimeUtil.getFormattedTime(kartabl.getCreationDate().longValue(), TimeShowType.SHORT_DATE_TIME));
            kartablExpireDateTextView.setText(TimeUtil.getFormattedTime(kartabl.getExpirationDate().longValue(), TimeShowType.SHORT_DATE_TIME));
            kartablStatusTextView.setText(StringUtil.getKartablStatusName(kartabl.getKartablStatus()));
            // Replaced on every bind and captures the final bean, so a tap reports the item shown;
            // the null check lets the holder work without a listener.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (kartablViewHolderListener != null) {
                        kartablViewHolderListener.onKartablClick(kartabl);
                    }
                }
            });
        }
    }
}
