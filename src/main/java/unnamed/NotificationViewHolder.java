/*
 * Fills one notification row: the type or title text, the send and receive times, and a text style
 * that depends on the notification's status flag. bind ignores any object that is not a
 * Notification. A click on the row sends the bound position to the listener, if one is set.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomTextView;

public class NotificationViewHolder extends BaseNotificationHolder {
    public CustomTextView sendDateText;
    public CustomTextView receiveDateText;
    public CustomTextView typeText;
    public View holderRoot;
    public ItemActionListener listener;

    public NotificationViewHolder(Context context, View itemView, ItemActionListener listener) {
        super(context, itemView);
        this.listener = listener;
    }

    private void notifyItemClick(int position, View view) {
        // Clicks are dropped when no listener was given.
        if (listener == null) return;
        listener.onItemClick(position);
    }

    @Override
    public void bindViews(View itemView) {
        holderRoot = itemView.findViewById(R.id.transaction_holder_root_view);
        typeText = itemView.findViewById(R.id.notification_type_text_view);
        sendDateText = itemView.findViewById(R.id.notification_send_date_text_view);
        receiveDateText = itemView.findViewById(R.id.notification_receive_date_text_view);
    }

    @Override
    public void bind(Object object, int position) {
        if (!(object instanceof Notification))
            return;

        Notification notification = (Notification) object;

        // The flag is inverted here: a status of true gives medium black text, and false gives
        // light dark-gray text.
        updateTextStyle(!notification.getStatus());

        SmsOperation smsOperation = notification.getSmsOperation();

        // On success, a plain notification shows its own title and any other operation shows
        // formatted operation text. On failure, the operation name is shown, followed by " : " and
        // the response detail when the body holds a message.
        if (notification.isSuccess()) {
            if (smsOperation == SmsOperation.NOTIFICATION)
                typeText.setText(notification.getTitle());
            else
                typeText.setText(Utils.formatSmsText(smsOperation, notification.isSuccess(), null));
        } else {
            Object errorMessage = Utils.getResponseMessage(notification.getResponseBody());

            if (errorMessage != null)
                typeText.setText(Utils.getOperationName(smsOperation) + " : " + Utils.getResponseDetail(notification.getResponseBody()));
            else
                typeText.setText(Utils.getOperationName(smsOperation));
        }

        // Both times use the short date-and-time format.
        sendDateText.setText(DateUtils.formatTime(notification.getSendTime(), TimeShowType.SHORT_DATE_TIME));
        receiveDateText.setText(DateUtils.formatTime(notification.getReceiveTime(), TimeShowType.SHORT_DATE_TIME));

        // Plain notifications hide the send time; every other operation shows it again, which also
        // resets a row reused from a plain notification.
        if (smsOperation == SmsOperation.NOTIFICATION)
            sendDateText.setVisibility(View.GONE);
        else
            sendDateText.setVisibility(View.VISIBLE);

        // The listener is set again on every bind, so a recycled holder reports its new position
        // rather than the old one.
        holderRoot.setOnClickListener(v -> notifyItemClick(position, v));
    }

    public final void updateTextStyle(boolean status) {

        // The same font and color are applied to all three text views.
        if (!status) {
            typeText.setTypeface(MBankApplication.getTypeface(FontType.MEDIUM));
            typeText.setTextColor(getColor(R.color.black));

            sendDateText.setTypeface(MBankApplication.getTypeface(FontType.MEDIUM));
            sendDateText.setTextColor(getColor(R.color.black));

            receiveDateText.setTypeface(MBankApplication.getTypeface(FontType.MEDIUM));
            receiveDateText.setTextColor(getColor(R.color.black));
        } else {
            typeText.setTypeface(MBankApplication.getTypeface(FontType.LIGHT));
            typeText.setTextColor(getColor(R.color.gray_dark));

            sendDateText.setTypeface(MBankApplication.getTypeface(FontType.LIGHT));
            sendDateText.setTextColor(getColor(R.color.gray_dark));

            receiveDateText.setTypeface(MBankApplication.getTypeface(FontType.LIGHT));
            receiveDateText.setTextColor(getColor(R.color.gray_dark));
        }
    }

}
