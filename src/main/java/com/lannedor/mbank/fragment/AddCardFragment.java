/*
 * Shows one tappable card and forwards each tap to an AddCardListener. A parent fragment that
 * implements the listener takes precedence over the host activity, and the reference is dropped on
 * detach.
 */
package com.lannedor.mbank.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;

import unnamed.AddCardListener;

public class AddCardFragment extends BaseFragment {

    private CardView addButton;
    private AddCardListener cardActionListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof AddCardListener) {
            cardActionListener = (AddCardListener) getParentFragment();
        } else if (context instanceof AddCardListener) {
            cardActionListener = (AddCardListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cardActionListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_card, container, false);
    }

    @Override
    protected void bindViews() {
        addButton = (CardView) findViewById(R.id.add_card_btn);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        addButton.setOnClickListener(this::submitAddCard);
    }

    // ======================
    // ACTION
    // ======================

    private void submitAddCard(View v) {

        // Taps do nothing when neither the parent fragment nor the activity implements
        // AddCardListener, or after detach.
        if (cardActionListener == null) return;

        cardActionListener.onAddCardClicked();
    }
}
