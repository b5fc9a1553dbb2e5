/*
 * Small page that shows a tip text taken from its arguments and forwards taps on the tip container
 * to a TipListener. readArguments fills tipMessage, bindViews finds the two views, and
 * onViewCreated writes the text.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.map.R;
import com.lannedor.mbank.view.CustomTextView;

import com.lannedor.mbank.interfaces.TipListener;

public class TipOfDayFragment extends BaseFragment{

    private View tipContainer;
    private CustomTextView tipText;
    private String tipMessage;
    private TipListener tipListener;

    @Override
    @Nullable
    public  View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.item_tip_of_day, container, false);
    }

    @Override
    protected void readArguments() {
        super.readArguments();

        // The fragment must be created with an arguments bundle, because getArguments() is
        // dereferenced without a check; a missing tip_of_day key leaves tipMessage null.
        tipMessage = getArguments().getString("tip_of_day");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTip();
    }

    @Override
    protected void bindViews() {
        tipContainer = rootView.findViewById(R.id.tip_of_day_container);
        tipText = (CustomTextView) rootView.findViewById(R.id.tip_message);
    }

    private void showTip() {
        tipText.setText(tipMessage);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        tipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTipListener has to be called before the first tap, because the listener is
                // used without a null check.
                tipListener.onTipClick();
            }
        });
    }

    public void setTipListener(TipListener tipListener)
    {
        this.tipListener = tipListener;
    }
}
