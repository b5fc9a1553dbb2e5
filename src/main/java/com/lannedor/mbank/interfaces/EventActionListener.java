package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.databaseModel.Event;

/**
 * The action picked for an event in the event action dialog.
 */
public interface EventActionListener {
    void onEventDeleteClick(Event event, int position);

    void onShowEventDetailClicked(Event event, int position);

    void onChangeEventStatusClicked(Event event, int position);
}
