/*
 * Presents a dialog over a blurred background that lists the possible transfer destination types
 * and reports the chosen row back to a target fragment. BlurDialogFragmentHelper is created in
 * onCreate and then driven from onActivityCreated, onStart and onDismiss, so each of those
 * lifecycle methods must keep forwarding to it. onCreateDialog builds an AlertDialog around a
 * ListView whose items come from AppDataSource. Tapping an enabled row sends its position and the
 * whole list to the target fragment's onActivityResult, then dismisses the dialog.
 */
package com.lannedor.mbank.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.DestinationTypeChooserAdapter;
import com.lannedor.mbank.adapter.DestinationTypeChooserItem;
import com.lannedor.mbank.databaseModel.DestinationTypeDescription;

import java.util.ArrayList;

public class CustomDialogBlur extends DialogFragment {
    private static CustomDialogBlur blurDialog = null;
    private ListView listView;
    private LayoutInflater layoutInflater;
    SparseBooleanArray boolList = new SparseBooleanArray();
    private BlurDialogFragmentHelper mHelper;
    public static int selectedTypePosition = 0;
    private ArrayList<DestinationTypeDescription> destinationTypeDescriptions;


    /**
     * Returns a new instance on every call, so each caller shows its own fragment.
     */
    public static CustomDialogBlur newInstance() {
        return new CustomDialogBlur();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built here, before the later callbacks that use mHelper, and gets the dark
        // glass background color before its own onCreate runs.
        mHelper = new BlurDialogFragmentHelper(this);
        mHelper.setBgColorResId(R.color.bg_dark_glass);
        mHelper.onCreate();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On older API levels the default dialog is returned, without the destination list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.transfer_money_destination_type_custom_dialog, null, false);
            listView = (ListView) v.findViewById(R.id.transfer_money_destination_type_custom_dialog_list);
            final ArrayList<DestinationTypeChooserItem> possibleDestinations = AppDataSource.getInstance().getPossibleDestinations();
            listView.setAdapter(new DestinationTypeChooserAdapter(getContext(), possibleDestinations));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Disabled rows are ignored, so the dialog stays open until an enabled type is
                    // tapped.
                    if(view.isEnabled()) {
                        Intent intent = new Intent();
                        intent.putExtra("item", position);
                        intent.putParcelableArrayListExtra("list", possibleDestinations);
                        // The result is delivered with request code 1 and result code 1 straight
                        // to the target fragment, so whoever shows this dialog must have set one.
                        // For example, tapping the third row sends item 2 together with the full
                        // destination list.
                        getTargetFragment().onActivityResult(1, 1, intent);
                        getDialog().dismiss();
                    }
                }
            });
            final AlertDialog d = new AlertDialog.Builder(getActivity(),getTheme())
                    .setIcon(R.drawable.bank_logo)
                    .setView(v)
                    .create();

            // Asks the dialog window to take only the height of its content.
            d.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            return d;
        }
        else
            return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHelper.onActivityCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        mHelper.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The helper is notified before the framework's own dismissal handling runs.
        mHelper.onDismiss();
        super.onDismiss(dialog);
    }



}
