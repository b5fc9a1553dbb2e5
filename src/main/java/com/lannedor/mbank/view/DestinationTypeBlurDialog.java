/*
 * Shows a dialog, with a blurred background, that lists destination types and reports a tap on an
 * enabled row back to the target fragment. A static instance makes getInstance hand back one
 * shared fragment, and onDestroy clears it. BlurDialogFragmentHelper is created in onCreate and
 * then told about activity creation, start and dismiss in that order. The button area does not
 * pick a row; it forwards to an optional ActionListener.
 */
package com.lannedor.mbank.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.DestinationTypeChooserAdapter;

import java.util.ArrayList;

import unnamed.CustomDialog;

/**
 * Lists the possible transfer destination types from AppDataSource. A tap on an enabled row hands
 * the tapped position and the whole list back to the target fragment.
 */
public class DestinationTypeBlurDialog extends DialogFragment {
    private static DestinationTypeBlurDialog instance;
    /**
     * Created in onCreate, so every later lifecycle callback that uses it relies on onCreate
     * having run first.
     */
    private BlurDialogFragmentHelper blurHelper;

    /**
     * Calls return the same fragment object until it is destroyed, so a listener or target
     * fragment set earlier stays attached while it lives.
     */
    public static DestinationTypeBlurDialog getInstance() {
        if (instance == null) {
            instance = new DestinationTypeBlurDialog();
        }
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The background color is set before blurHelper.onCreate, so the helper has it when its
        // setup runs.
        this.blurHelper = new BlurDialogFragmentHelper(this);
        this.blurHelper.setBgColorResId(R.color.fragmentWhiteBackgroundColor);
        blurHelper.onCreate();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = li.inflate(R.layout.destination_type_blur_dialog_contact_item_lisview, null, false);
        ListView listViewPersonList = (ListView) v.findViewById(R.id.destinationTypeDialogPersonListListView);
        // The same list object is given to the adapter and sent back in the result, so the
        // position passed back indexes exactly the rows that were shown.
        final ArrayList items = AppDataSource.getInstance().getPossibleDestinations();
        listViewPersonList.setAdapter(new DestinationTypeChooserAdapter(getContext(),items));

        listViewPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap on a disabled row does nothing and leaves the dialog open.
                if(view.isEnabled()){
                    Intent data = new Intent();
                    data.putExtra("item",i);
                    data.putParcelableArrayListExtra("list",items);
                    // Uses request code 1 and result code 1. A target fragment must be set before
                    // any row is tapped, because nothing here checks for one.
                    getTargetFragment().onActivityResult(1,1,data);
                    getDialog().dismiss();
                }
            }
        });


        v.findViewById(R.id.destinationTypeDialogButtonLayout)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onCancel only when a listener was set. The dialog is not dismissed here,
                // so closing it is up to the listener.
                if (DestinationTypeBlurDialog.this.listener != null) {
                    listener.onCancel();
                }
            }
        });

        CustomDialog dialog = new CustomDialog.Builder(getActivity(), getTheme())
                .setTitle(R.string.sotcut_layout_dialog_do_you_want_about_this_cabin)
                .setView(v)
                .create();


        // Sets the window height to wrap its content.
        dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return dialog;
    }

    /**
     * Stays null unless setListener is called; the cancel button then has no effect.
     */
    private ActionListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.blurHelper.onActivityCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.blurHelper.onStart();
    }

    @Override
    public void onDestroy() {
        // Clears the shared instance only when it still points to this object, so a newer instance
        // created meanwhile is kept.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The helper is notified before the framework handles the dismissal.
        this.blurHelper.onDismiss();
        super.onDismiss(dialog);
    }
    public interface ActionListener {
        void onCancel();
    }

    public void setListener(ActionListener listener){
        this.listener = listener;
    }
}
