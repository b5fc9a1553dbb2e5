/*
 * Reports setting changes: lock time, a new app password or a cancelled change, font size, and
 * visibility toggles for last transaction, to-action event, tip of day and balance preview.
 */
package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.enums.FontSize;

public interface SettingListener {
    void onLockTimeChanged(int newLockTime);
    void onAppPasswordChanged(String newPass);
    void onAppPasswordChangeCancel();
    void onLastTransactionVisibilityChange(boolean status);
    void onToActionEventVisibilityChange(boolean status);
    void onTipOfDayPreviewVisibilityChange(boolean status);
    void onBalancePreviewVisibilityChange(boolean status);
    void onFontSizeChanged(FontSize fontSize);
}
