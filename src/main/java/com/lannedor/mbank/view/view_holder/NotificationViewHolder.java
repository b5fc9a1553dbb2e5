/*
 * Shows one notification row: a text built from the SMS operation, the send and receive times, and
 * a weight and color that reflect the notification's status. bind picks the text from whether the
 * operation succeeded. On failure it also checks whether an error code can be read from the
 * response body. A click switches the row to the normal gray style right away and then reports the
 * bound position to the listener, which may be null.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.interfaces.NotificationViewHolderListener;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class NotificationViewHolder extends CustomRecycleViewHolder {

    private View rootView;
    private CustomTextView notificationTypeTextView;
    private CustomTextView sendDateTextView;
    private CustomTextView receiveDateTextView;

    private NotificationViewHolderListener notificationViewHolderListener;


    public NotificationViewHolder(Context context, View itemView, NotificationViewHolderListener notificationViewHolderListener) {
        super(context, itemView);
        this.notificationViewHolderListener = notificationViewHolderListener;
    }

    @Override
    public void registerWidgets(View view) {
        rootView = view.findViewById(R.id.transaction_holder_root_view);
        notificationTypeTextView = (CustomTextView) view.findViewById(R.id.notification_type_text_view);
        sendDateTextView = (CustomTextView) view.findViewById(R.id.notification_send_date_text_view);
        receiveDateTextView = (CustomTextView) view.findViewById(R.id.notification_receive_date_text_view);
    }

    /**
     * With status false the three text views become bold and black, and with true they become
     * normal weight and dark gray. Both branches set every view, so no style from an earlier bind
     * lingers.
     */
    private void changeViewByStatus(boolean status){
        if (!status){
            notificationTypeTextView.setTypeface(notificationTypeTextView.getTypeface(), Typeface.BOLD);
            notificationTypeTextView.setTextColor(getColor(R.color.black));
            sendDateTextView.setTypeface(sendDateTextView.getTypeface(), Typeface.BOLD);
            sendDateTextView.setTextColor(getColor(R.color.black));
            receiveDateTextView.setTypeface(receiveDateTextView.getTypeface(), Typeface.BOLD);
            receiveDateTextView.setTextColor(getColor(R.color.black));
        }else{

            notificationTypeTextView.setTypeface(notificationTypeTextView.getTypeface(), Typeface.NORMAL);
            notificationTypeTextView.setTextColor(getColor(R.color.gray_dark));
            sendDateTextView.setTypeface(sendDateTextView.getTypeface(), Typeface.NORMAL);
            sendDateTextView.setTextColor(getColor(R.color.gray_dark));
            receiveDateTextView.setTypeface(receiveDateTextView.getTypeface(), Typeface.NORMAL);
            receiveDateTextView.setTextColor(getColor(R.color.gray_dark));
        }
    }
    @Override
    public void bind(Object model, final int position) {
        if (model instanceof Notification) {
            Notification notification = (Notification) model;

            // The status is negated before use. A notification whose getStatus() is true is drawn
            // bold and black, and one whose getStatus() is false is drawn in normal weight and
            // gray.
            changeViewByStatus(!notification.getStatus());

            if (notification.isSuccess())
                notificationTypeTextView.setText(StringUtil.getSmsNotificationBody(notification.getSmsOperation(), notification.isSuccess(), null));
            else {
                // If the response body yields a non-null error code, the operation name is
                // followed by the error message, as name + " : " + message. Otherwise only the
                // operation name is shown.
                if (StringUtil.getSMSErrorCode(notification.getResponseBody()) != null)
                    notificationTypeTextView.setText(StringUtil.getSmsTypeName(notification.getSmsOperation()) + " : " + StringUtil.getSMSErrorMsg(notification.getResponseBody()));
                else
                    notificationTypeTextView.setText(StringUtil.getSmsTypeName(notification.getSmsOperation()));
            }


            sendDateTextView.setText(TimeUtil.getFormattedTime(notification.getSendTime(), TimeShowType.SHORT_DATE_TIME));
            receiveDateTextView.setText(TimeUtil.getFormattedTime(notification.getReceiveTime(), TimeShowType.SHORT_DATE_TIME));
            // The listener is replaced on each bind and captures the position passed to that bind.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Restyles this row before the listener runs. The notification object itself
                    // is not changed here.
                    changeViewByStatus(true);

                    if (notificationViewHolderListener != null)
                        notificationViewHolderListener.onNotificationClick(position);
                }
            });
        }
    }

}
