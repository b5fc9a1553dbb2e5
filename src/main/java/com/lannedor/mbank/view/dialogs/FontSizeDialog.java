/*
 * Shows four font-size choices as radio buttons, each in a tappable row, and reports the user's
 * pick to a SettingListener. setData checks the button that matches the size stored in
 * SettingManager. The click handlers keep exactly one button checked by setting all four
 * themselves, then send the matching FontSize to the listener. A tap on a row forwards to its
 * radio button, so rows and buttons share one code path. registerWidgets must have filled the view
 * fields before setData or setListeners run, since both use them without null checks.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.view.View;

import com.lannedor.mbank.R;
import unnamed.SettingManager;
import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.interfaces.SettingListener;

public class FontSizeDialog extends CustomBottomSheetDialog {

    private View extraLargeFontContainer, largeFontContainer, mediumFontContainer, smallFontContainer;
    private AppCompatRadioButton extraLargeFontRadioButton, largeFontRadioButton, mediumFontRadioButton, smallFontRadioButton;

    /**
     * May be null. Every handler checks it before calling, so the dialog still updates its checks
     * when no one is listening.
     */
    private SettingListener settingListener;

    public FontSizeDialog(Context context, int layoutId, boolean cancelable, SettingListener settingListener) {
        super(context, layoutId, cancelable);
        this.settingListener = settingListener;
    }

    @Override
    protected void registerWidgets() {
        extraLargeFontContainer = findViewById(R.id.font_size_extra_large_container);
        largeFontContainer = findViewById(R.id.font_size_large_container);
        mediumFontContainer = findViewById(R.id.font_size_medium_container);
        smallFontContainer = findViewById(R.id.font_size_small_container);
        extraLargeFontRadioButton = (AppCompatRadioButton) findViewById(R.id.font_size_extra_large_radio_button);
        largeFontRadioButton = (AppCompatRadioButton) findViewById(R.id.font_size_large_radio_button);
        mediumFontRadioButton = (AppCompatRadioButton) findViewById(R.id.font_size_medium_radio_button);
        smallFontRadioButton = (AppCompatRadioButton) findViewById(R.id.font_size_small_radio_button);
    }

    @Override
    protected void setData() {
        super.setData();

        // Only marks the stored choice. setChecked does not fire the OnClickListeners set below,
        // so opening the dialog never reports a change. A value outside these four cases leaves
        // every button unchecked.
        switch (SettingManager.getInstance().getFontSize()) {
            case EXTRA_LARGE:
                extraLargeFontRadioButton.setChecked(true);
                break;
            case LARGE:
                largeFontRadioButton.setChecked(true);
                break;
            case MEDIUM:
                mediumFontRadioButton.setChecked(true);
                break;
            case SMALL:
                smallFontRadioButton.setChecked(true);
                break;
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // performClick runs the radio button's own OnClickListener, so a row tap checks the button
        // and notifies the listener just as a direct tap on the button does.
        extraLargeFontContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extraLargeFontRadioButton.performClick();
            }
        });
        largeFontContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                largeFontRadioButton.performClick();
            }
        });
        mediumFontContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediumFontRadioButton.performClick();
            }
        });
        smallFontContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smallFontRadioButton.performClick();
            }
        });
        // Each button handler sets all four states explicitly rather than relying on grouping, so
        // the earlier choice is cleared whichever button was on before. Tapping the
        // already-checked option still calls onFontSizeChanged again with the same size.
        extraLargeFontRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extraLargeFontRadioButton.setChecked(true);
                largeFontRadioButton.setChecked(false);
                mediumFontRadioButton.setChecked(false);
                smallFontRadioButton.setChecked(false);

                if (settingListener != null)
                    settingListener.onFontSizeChanged(FontSize.EXTRA_LARGE);
            }
        });
        largeFontRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extraLargeFontRadioButton.setChecked(false);
                largeFontRadioButton.setChecked(true);
                mediumFontRadioButton.setChecked(false);
                smallFontRadioButton.setChecked(false);

                if (settingListener != null)
                    settingListener.onFontSizeChanged(FontSize.LARGE);
            }
        });
        mediumFontRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extraLargeFontRadioButton.setChecked(false);
                largeFontRadioButton.setChecked(false);
                mediumFontRadioButton.setChecked(true);
                smallFontRadioButton.setChecked(false);

                if (settingListener != null)
                    settingListener.onFontSizeChanged(FontSize.MEDIUM);
            }
        });
        smallFontRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extraLargeFontRadioButton.setChecked(false);
                largeFontRadioButton.setChecked(false);
                mediumFontRadioButton.setChecked(false);
                smallFontRadioButton.setChecked(true);

                if (settingListener != null)
                    settingListener.onFontSizeChanged(FontSize.SMALL);
            }
        });
    }
}
