/*
 * Lists calendar events in a RecyclerView with a holder per EventType: payments, installments,
 * cheques, and week or month separators. getItemViewType returns the event type's ordinal and
 * onCreateViewHolder maps it back through EventType.values(), so the two agree only while that
 * enum's order stays fixed. Every holder except the separators gets the click listener. The cheque
 * mode chosen at construction is passed only to cheque holders.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.interfaces.EventHolderListener;
import com.lannedor.mbank.view.view_holder.ChequeEventViewHolder;
import com.lannedor.mbank.view.view_holder.CustomRecycleViewHolder;
import com.lannedor.mbank.view.view_holder.DateSeparatorViewHolder;
import com.lannedor.mbank.view.view_holder.EventViewHolder;
import com.lannedor.mbank.view.view_holder.LoanViewHolder;

import java.util.ArrayList;

public class CalenderRecyclerAdapter extends RecyclerView.Adapter<CustomRecycleViewHolder> {

    /**
     * Context for view
     */
    private Context context;

    /**
     * Layout inflater for views
     */
    private LayoutInflater layoutInflater;

    /**
     * Event holder click listener
     */
    private EventHolderListener eventHolderListener;

    /**
     * Events for calender
     */
    private ArrayList<Event> events;

    /**
     * Event type of the last created holder
     */
    private EventType eventType;

    /**
     * Calender mode
     */
    private boolean chequeMode;

    /**
     * Constructor
     *
     * @param context              context param
     */
    public CalenderRecyclerAdapter(Context context, EventHolderListener eventHolderListener) {
        this.context = context;
        events = new ArrayList<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.eventHolderListener = eventHolderListener;
        // The two-argument constructor always leaves cheque mode off.
        this.chequeMode = false;
    }

    /**
     * Constructor
     *
     * @param context              context param
     * @param eventHolderListener  holder click listener
     * @param chequeMode           cheque mode
     */
    public CalenderRecyclerAdapter(Context context, EventHolderListener eventHolderListener, boolean chequeMode) {
        this.context = context;
        events = new ArrayList<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.eventHolderListener = eventHolderListener;
        this.chequeMode = chequeMode;
    }

    /**
     * Set events in adapter
     *
     * @param events events for adapter
     */
    public void setEvents(ArrayList<Event> events) {
        // Replaces the list reference without notifying the RecyclerView.
        this.events = events;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal from getItemViewType. Each call also overwrites the eventType
        // field with the latest type created.
        eventType = EventType.values()[viewType];
        CustomRecycleViewHolder customRecycleViewHolder = null;
        switch (eventType) {
            case PAYMENT:
                // Inflating with the parent but without attaching gives the row the parent's
                // layout params; RecyclerView attaches the row itself.
                customRecycleViewHolder = new EventViewHolder(context, layoutInflater.inflate(R.layout.event_holder, parent, false), eventHolderListener);
                break;
            case INSTALLMENT:
                customRecycleViewHolder = new LoanViewHolder(context, layoutInflater.inflate(R.layout.loan_holder, parent, false), eventHolderListener);
                break;
            case CHEQUE:
                // Only the cheque holder receives chequeMode, which switches its behaviour for
                // cheque-only screens.
                customRecycleViewHolder = new ChequeEventViewHolder(context, layoutInflater.inflate(R.layout.cheque_holder, parent, false), eventHolderListener, chequeMode);
                break;
            // Both separator types share one layout and holder, and that holder gets no click
            // listener.
            case WEEK_SEPARATOR:
            case MONTH_SEPARATOR:
                customRecycleViewHolder = new DateSeparatorViewHolder(context, layoutInflater.inflate(R.layout.date_separator_view, parent, false));
                break;
        }
        return customRecycleViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        // Separators and events alike are bound from the same list, so separators must sit in
        // events at the right positions.
        holder.bind(events.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return events.get(position).getEventType().ordinal();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }
}
