/*
 * Recycler adapter that shows Notification entries through NotificationViewHolder, with one shared
 * listener. The list starts empty, so getItemCount is 0 until setNotifications is called. That
 * setter only swaps the reference, so the displayed rows update on a later layout pass. getContext
 * exposes the construction context.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.interfaces.NotificationViewHolderListener;
import com.lannedor.mbank.view.view_holder.NotificationViewHolder;

import java.util.ArrayList;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Notification> notifications;
    private NotificationViewHolderListener notificationViewHolderListener;

    public NotificationRecyclerAdapter(Context context, NotificationViewHolderListener notificationViewHolderListener) {

        this.context = context;
        this.notificationViewHolderListener = notificationViewHolderListener;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The empty initial list avoids a null list before setNotifications runs.
        notifications = new ArrayList<>();
    }

    /**
     * No notify call is made here; the new list is read on the next bind and count query.
     */
    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with a null root, so the RecyclerView parent does not supply layout
        // params at inflation.
        return new NotificationViewHolder(context, layoutInflater.inflate(R.layout.notification_holder, null, false), notificationViewHolderListener);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.bind(notifications.get(position), position);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public Context getContext() {
        return context;
    }
}
