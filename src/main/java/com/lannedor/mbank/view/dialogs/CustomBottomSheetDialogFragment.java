/*
 * Base class for bottom-sheet dialogs: subclasses supply getLayoutId and initViews. Android calls
 * onCreateDialog to build the themed dialog and onCreateView to inflate the layout. It then calls
 * onViewCreated, which stores the view and activity, runs initViews and then the optional
 * setupAfterViews, and registers the sheet with the host activity.
 */
package com.lannedor.mbank.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.BaseActivity;

import org.jetbrains.annotations.NotNull;

import unnamed.AppBottomSheetDialog;

public abstract class CustomBottomSheetDialogFragment extends BottomSheetDialogFragment {
    protected Activity hostActivity;
    protected View contentView;

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppBottomSheetDialog(getContext(), getTheme());
    }

    @Override
    public int getTheme() {
        return R.style.MyBottomSheetDialogTheme;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // contentView and hostActivity are set before the hooks so that initViews can use them.
        contentView = view;
        hostActivity = getActivity();
        initViews();
        setupAfterViews();
        // Registration works only when the host is a BaseActivity; any other host throws
        // ClassCastException here, which is caught and printed so the sheet still shows.
        try {
            ((BaseActivity) hostActivity).registerBottomSheet(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional hook that runs after initViews; by default it does nothing.
     */
    protected void setupAfterViews() {
        // NO OP
    }

    public abstract void initViews();
}
