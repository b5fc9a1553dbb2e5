/*
 * Builds and shows styled Material snackbars for the app's screens. Every helper passes its
 * message, type and optional action to the seven-argument makeSnackBar, which does all the shared
 * work: it checks the input, adds a default dismiss action, raises the bar above the soft buttons,
 * applies fonts and sizes, and colours the bar by SnackType. Some helpers show their message only
 * when Config.DEVELOP_MODE is set. Action callbacks open a fragment through a
 * FragmentCommandListener using a numeric id, open the Wi-Fi settings, or call support through
 * MainActivity.
 */
package com.lannedor.mbank.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.common.Config;
import unnamed.SettingManager;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.interfaces.FragmentCommandListener;
import com.lannedor.mbank.network.BaseModel.BaseResponse;

public class SnackUtil {

    /**
     * Central builder that all other helpers call. It returns without showing anything when
     * context is null or result is null or empty, so a caller that passes an unset message gets no
     * feedback at all.
     */
    public static void makeSnackBar(final Context context, View view, int duration, SnackType snackType, String result, CharSequence title, View.OnClickListener onClickListener) {
        if (context == null) {
            return;
        }
        if (result == null || result.isEmpty()) {
            return;
        }

        final Snackbar snack = Snackbar.make(view, result, duration)
                .setAction(title, onClickListener);

        // This applies only to an ERROR snack with neither a title nor a listener. It replaces the
        // action with a dismiss button and forces LENGTH_INDEFINITE, overriding whatever duration
        // the caller passed. For example, makeSetAppPasswordSnackBar(context, view) asks for
        // LENGTH_LONG but stays up until the user taps dismiss.
        if (title == null && onClickListener == null && snackType == SnackType.ERROR) {
            snack.setAction(context.getResources().getString(R.string.dismiss_snackbar), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snack.dismiss();
                }
            });
            snack.setDuration(Snackbar.LENGTH_INDEFINITE);
        }

        View v = snack.getView();
        // The cast requires the snackbar view's layout params to be FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        // Adds the soft-buttons bar height to the existing bottom margin so the bar sits above the
        // navigation buttons rather than behind them.
        params.setMargins(
                params.leftMargin,
                params.topMargin,
                params.rightMargin,
                params.bottomMargin + Utils.getSoftButtonsBarHeight(context)
        );
        v.setLayoutParams(params);


        // Looks up the text and action views by their Material snackbar ids so the font, size and
        // colour settings below can be applied to them.
        TextView textView = (TextView) v.findViewById(R.id.snackbar_text);
        TextView actionTextView = (TextView) v.findViewById(R.id.snackbar_action);

        textView.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT));
        actionTextView.setTypeface(MBankApplication.getTypeFace(FontType.LIGHT), Typeface.BOLD);

        // Both sizes move by the same offset, which comes from the user's font-size setting. The
        // message starts at 16 and the action at 14, so an offset of 2 gives 18 and 16.
        textView.setTextSize(16 + FontSize.getSnackDifferentSize(SettingManager.getInstance().getFontSize()));
        actionTextView.setTextSize(14 + FontSize.getSnackDifferentSize(SettingManager.getInstance().getFontSize()));

        // NORMAL and ERROR use white text, INFO uses green and WARNING uses yellow. Only ERROR
        // also changes the action colour and the background; any other type keeps the default
        // styling.
        switch (snackType) {
            case NORMAL:
                textView.setTextColor(Color.WHITE);
                break;
            case INFO:
                textView.setTextColor(Color.GREEN);
                break;
            case WARNING:
                textView.setTextColor(Color.YELLOW);
                break;
            case ERROR:
                textView.setTextColor(Color.WHITE);
                actionTextView.setTextColor(context.getResources().getColor(R.color.snack_error_action));
                v.setBackgroundColor(context.getResources().getColor(R.color.snack_error_background_red));
                break;

            default:
                break;
        }
        snack.show();
    }

    /**
     * Shortcut with no action. For an ERROR type this still gets the dismiss action and indefinite
     * duration from the main builder.
     */
    public static void makeSnackBar(final Context context, View view, int duration, SnackType snackType, String result) {
        makeSnackBar(context, view, duration, snackType, result, null, null);
    }

    /**
     * A WARNING snack whose action opens the system Wi-Fi settings screen from the given context.
     */
    public static void makeNetworkDisconnectSnackBar(final Context context, View view) {
        makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.WARNING, context.getString(R.string.internet_disconnect)
                , context.getString(R.string.network_setting), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        context.startActivity(intent);
                    }
                });

    }

    /**
     * Shows nothing unless Config.DEVELOP_MODE is set.
     */
    public static void makeNullResponseSnackBar(Context context, View view) {
        if (Config.DEVELOP_MODE)
            makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, context.getResources().getString(R.string.null_response));
    }

    /**
     * Shows nothing unless Config.DEVELOP_MODE is set; the message is a fixed literal rather than
     * a string resource.
     */
    public static void makeServiceDownSnackBar(Context context, View view) {
        if (Config.DEVELOP_MODE)
            makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, "404 : service not found");
    }

    public static void makeSuccessfullSmsResponseSnackBar(Context context, View view, String response) {
        makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.INFO, response);
    }

    /**
     * Shows the response's error message as an ERROR snack. When that message is null or empty,
     * nothing is shown.
     */
    public static void makeResultSnackBar(Context context, View view, BaseResponse baseResponse) {
        makeSnackBar(context, view, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, baseResponse.getErrorMessage());
    }

    /**
     * Does nothing when the listener is null. Otherwise the action opens fragment 1005 through the
     * listener.
     */
    public static void makeRegisterNotCompleteSnackBar(final Context context, final View view, final FragmentCommandListener fragmentCommandListener) {
        if (fragmentCommandListener != null) {
            makeRegisterNotCompleteSnackBar(context, view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentCommandListener.openFragment(1005);
                }
            });
        }
    }

    /**
     * A WARNING snack with a complete-registration action that runs the caller's listener.
     */
    public static void makeRegisterNotCompleteSnackBar(Context context, View view, View.OnClickListener onClickListener) {
        makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.WARNING, context.getString(R.string.register_not_complete)
                , context.getString(R.string.complete_registration), onClickListener);
    }


    /**
     * Takes the context, anchor view and handler from the fragment itself, through getActivity,
     * getView and getBaseActivity.
     */
    public static void makeRegisterNotCompleteSnackBar(AppPageFragment appPageFragment) {
        makeRegisterNotCompleteSnackBar(appPageFragment.getActivity(), appPageFragment.getView(), appPageFragment.getBaseActivity());
    }


    /**
     * A WARNING snack without an action. Because the type is not ERROR, no dismiss button is added
     * and it closes after LENGTH_LONG.
     */
    public static void makeRegisterNotCompleteSnackBar(Context context, View view) {
        makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.WARNING, context.getString(R.string.register_not_complete));
    }

    /**
     * The snack is anchored to activity.getCurrentFocus(), or to the activity's content view when
     * no view has focus.
     */
    public static void makeUnHandledExceptionSnackBar(final MainActivity activity) {
        View anchor = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.findViewById(android.R.id.content);
        makeSnackBar(activity, anchor, Snackbar.LENGTH_LONG, SnackType.ERROR, activity.getString(R.string.unhandled_exception)
                , activity.getString(R.string.support_call), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Support is reached through MainActivity, which is why this helper takes
                        // that type rather than a plain Context.
                        activity.callSupport();
                    }
                });
    }

    /**
     * A NORMAL snack, shown in white text on the default background.
     */
    public static void makeResultSnackBar(Context context, View view, String result) {
        makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.NORMAL, result);
    }

    /**
     * Shows nothing unless Config.DEVELOP_MODE is set; it displays the throwable's toString text.
     */
    public static void makeNetworkErrorSnackBar(Context context, View view, Throwable t) {
        if (Config.DEVELOP_MODE)
            makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, t.toString());
    }

    /**
     * An indefinite INFO snack. Its action opens fragment 1027 with the Bundle flag "set_password"
     * set to true.
     */
    public static void makePasswordChangeSnackBar(final Context context, View view, final FragmentCommandListener fragmentCommandListener) {
        makeSnackBar(context, view, Snackbar.LENGTH_INDEFINITE, SnackType.INFO, context.getString(R.string.set_password_warning)
                , context.getString(R.string.set_lock_pass), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("set_password", true);
                        fragmentCommandListener.openFragment(1027, bundle);
                    }
                });
    }

    /**
     * An indefinite WARNING snack. Its action opens fragment 1012 with the Bundle flag
     * "set_app_password" set to true.
     */
    public static void makeSetAppPasswordSnackBar(final Context context, View view, final FragmentCommandListener fragmentCommandListener) {
        makeSnackBar(context, view, Snackbar.LENGTH_INDEFINITE, SnackType.WARNING, context.getString(R.string.set_app_password_warning)
                , context.getString(R.string.set_lock_pass), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("set_app_password", true);
                        fragmentCommandListener.openFragment(1012, bundle);
                    }
                });
    }

    /**
     * Despite sharing its name with the overload above, this shows the incorrect username or
     * password message. As an ERROR snack with no action, it becomes indefinite with a dismiss
     * button.
     */
    public static void makeSetAppPasswordSnackBar(Context context, View view) {
        makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, context.getString(R.string.password_or_username_is_incorrect));
    }

    public static void makeSmsSentSnackBar(Context context, View view) {
        makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.INFO, context.getString(R.string.sms_sent));
    }

    /**
     * Picks a specific message for four SmsManager send-failure codes. Any other code, including
     * unknown ones, falls through to the general not-sent message.
     */
    public static void makeSmsNotSentSnackBar(Context context, View view, int smsSendError) {

        switch (smsSendError) {
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, context.getString(R.string.sms_not_sent_general_fail));
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, context.getString(R.string.sms_not_sent_no_service));
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, context.getString(R.string.sms_not_sent_encryption_fail));
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, context.getString(R.string.sms_not_sent_radio_off));
                break;
            default:
                makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, context.getString(R.string.sms_not_sent));
                break;
        }
    }

    /**
     * An ERROR snack with no action, so it gets the dismiss button and indefinite duration.
     */
    public static void makeSmsOverloadSnackBar(Context context, View view) {
        makeSnackBar(context, view, Snackbar.LENGTH_LONG, SnackType.ERROR, context.getString(R.string.sms_overload));
    }

}
