/*
 * Bottom sheet with four on/off rows that shows widget visibility settings and reports each change
 * to a SettingListener. registerWidgets looks up every row container and its checkbox in mainView,
 * setData seeds every checkbox from SettingManager, and setListeners wires each row so that
 * tapping the container toggles its checkbox. The checkbox's checked-change listener is the only
 * place that calls the SettingListener, so a container tap and a direct checkbox tap are reported
 * the same way. setData and setListeners both call super first, so the base class's own work runs
 * before the rows are touched.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;

import com.lannedor.mbank.R;
import unnamed.SettingManager;
import com.lannedor.mbank.interfaces.SettingListener;

public class WidgetManagementDialog extends CustomBottomSheetDialog {

    /**
     * Receives every toggle; it is set once in the constructor and called without a null check, so
     * it must be non-null before any row is tapped.
     */
    private SettingListener settingListener;
    private View balancePreviewContainer;
    private AppCompatCheckBox balancePreviewCheckBox;
    private View toActionContainer;
    private AppCompatCheckBox toActionEventCheckBox;
    private View lastTransactionContainer;
    private AppCompatCheckBox lastTransactionCheckBox;
    private View tipOfDayContainer;
    private AppCompatCheckBox tipOfDayCheckBox;


    public WidgetManagementDialog(Context context, @LayoutRes int contentLayout, boolean closeOnBackPressed, SettingListener settingListener) {
        super(context, contentLayout, closeOnBackPressed);
        this.settingListener = settingListener;
    }

    @Override
    protected void registerWidgets() {
        // Containers and checkboxes are separate views: the container is the tappable row and the
        // checkbox holds the state. The casts below require these ids to be AppCompatCheckBox
        // views in the layout.
        balancePreviewContainer = mainView.findViewById(R.id.balance_preview_container);
        toActionContainer = mainView.findViewById(R.id.to_action_event_container);
        lastTransactionContainer = mainView.findViewById(R.id.last_transaction_container);
        tipOfDayContainer = mainView.findViewById(R.id.tip_of_day_container);
        balancePreviewCheckBox = (AppCompatCheckBox) mainView.findViewById(R.id.balance_preview_check_box);
        toActionEventCheckBox = (AppCompatCheckBox) mainView.findViewById(R.id.to_action_event_check_box);
        lastTransactionCheckBox = (AppCompatCheckBox) mainView.findViewById(R.id.last_transaction_check_box);
        tipOfDayCheckBox = (AppCompatCheckBox) mainView.findViewById(R.id.tip_of_day_check_box);
    }

    @Override
    protected void setData() {
        // If the checked-change listeners are already attached when this runs, a seeded value that
        // differs from the box's current state is reported to the SettingListener, because
        // CompoundButton notifies only on an actual change.
        super.setData();
        balancePreviewCheckBox.setChecked(SettingManager.getInstance().isBalanceVisible());
        toActionEventCheckBox.setChecked(SettingManager.getInstance().isTileAnimationEnabled());
        lastTransactionCheckBox.setChecked(SettingManager.getInstance().isLastTransactionVisible());
        tipOfDayCheckBox.setChecked(SettingManager.getInstance().isOrderDetailVisible());
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        balancePreviewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling through setChecked lets the checkbox listener below do the reporting.
                // For example, a checked box becomes unchecked and
                // onBalancePreviewVisibilityChange(false) follows.
                balancePreviewCheckBox.setChecked(!balancePreviewCheckBox.isChecked());
            }
        });
        balancePreviewCheckBox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is the new state, passed straight through.
                settingListener.onBalancePreviewVisibilityChange(isChecked);
            }
        });
        toActionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActionEventCheckBox.setChecked(!toActionEventCheckBox.isChecked());
            }
        });
        toActionEventCheckBox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingListener.onToActionEventVisibilityChange(isChecked);
            }
        });
        lastTransactionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastTransactionCheckBox.setChecked(!lastTransactionCheckBox.isChecked());
            }
        });
        lastTransactionCheckBox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingListener.onLastTransactionVisibilityChange(isChecked);
            }
        });
        tipOfDayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipOfDayCheckBox.setChecked(!tipOfDayCheckBox.isChecked());
            }
        });
        tipOfDayCheckBox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingListener.onTipOfDayPreviewVisibilityChange(isChecked);
            }
        });
    }
}
