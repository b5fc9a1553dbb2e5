/*
 * Builds and shows Material Snackbars for the app's status, error and prompt messages. Nearly
 * every public method picks a string resource and passes it to showSnackbar or showCustomSnackbar.
 * showCustomSnackbar then sizes the text from the user's font setting, colors it by SnackType and
 * adds a dismiss action to plain error messages. createUpdateSnackbar instead hides the default
 * text and inserts an inflated layout. The deposit prompts chain from showDepositPromptFor through
 * showDepositPrompt to showOpenDepositPrompt, which picks its message from UserSessionHelper
 * state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.AbstractActivity;
import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.sina.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

    /**
     * Returns null without showing anything when context is null. Otherwise it shows an indefinite
     * snackbar whose content is the inflated update layout, and returns it so the caller can
     * dismiss it later.
     */
    public static Snackbar createUpdateSnackbar(Context context, LayoutInflater inflater,
                                                View parentView, boolean forceUpdate, View.OnClickListener listener) {
        if (context == null) {
            return null;
        }
        Snackbar snackbar = Snackbar.make(parentView, "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        // INVISIBLE rather than GONE, so the empty default text view keeps its layout space while
        // the custom layout is drawn in front.
        snackbarView.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);

        // This assumes margin params, which covers both FrameLayout and CoordinatorLayout parents;
        // other param types throw ClassCastException to the caller.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbarView.getLayoutParams();
        // Only the bottom margin changes: 78dp, converted to pixels, is added to the existing
        // value so the bar sits higher than usual.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.rightMargin, layoutParams.bottomMargin + (int) DisplayUtils.dpToPx(context, 78.0F));
        snackbarView.setLayoutParams(layoutParams);

        // Inflated with a null root, so layout_ attributes on the layout's root element are not
        // applied.
        View snackLayout = inflater.inflate(R.layout.new_version_snackbar, null);
        snackLayout.findViewById(R.id.newVersionSnackBar_btn).setOnClickListener(listener);
        // The close image dismisses this same snackbar, while the update button runs the caller's
        // listener.
        snackLayout.findViewById(R.id.newVersionSnackBar_imgView).setOnClickListener(view -> snackbar.dismiss());
        // With forceUpdate the layout keeps its own texts; otherwise the message and button switch
        // to the optional-update wording.
        if (!forceUpdate) {
            ((TextView) snackLayout.findViewById(R.id.newVersionSnackBar_txt)).setText(R.string.new_version_available_on_market);
            ((TextView) snackLayout.findViewById(R.id.newVersionSnackBar_btn)).setText(R.string.update);
        }

        // Index 0 places the custom layout before the snackbar's existing children.
        snackbarView.addView(snackLayout, 0);
        snackbar.show();
        return snackbar;
    }

    public static void showNoInternet(Context context, View parentView) {
        // The action opens the system Wi-Fi settings screen through the given context.
        showCustomSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.WARNING,
                context.getString(R.string.internet_disconnect),
                context.getString(R.string.network_setting),
                view -> context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)), null);
    }

    public static void showNullResponse(Context context, View parentView) {
        showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                context.getResources().getString(R.string.null_response));
    }

    public static void showErrorMessage(Context context, View parentView, String errorMsg) {
        showCustomSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                errorMsg, null, null, FontSize.EXTRA_LARGE);
    }

    /**
     * With a listener the info snackbar gets an action that opens page 1027 with "set_password"
     * set to true. Without one, the same message shows with no action. Either way it stays until
     * dismissed.
     */
    public static void showSetPasswordWarning(Context context, View parentView,
                                              @Nullable ActionListener listener) {
        if (listener != null) {
            showCustomSnackbar(context, parentView, Snackbar.LENGTH_INDEFINITE, SnackType.INFO,
                    context.getString(R.string.set_password_warning),
                    context.getString(R.string.change_mobile_bank_password),
                    view -> {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("set_password", true);
                        listener.openPage(1027, bundle);
                    },
                    null);
        } else {
            showSnackbar(context, parentView, Snackbar.LENGTH_INDEFINITE, SnackType.INFO,
                    context.getString(R.string.set_password_warning));
        }
    }

    public static void showRegisterIncomplete(Context context, View parentView) {
        showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.WARNING,
                context.getString(R.string.register_not_complete));
    }

    public static void showRegisterRequired(Context context, View parentView, View.OnClickListener listener) {
        showCustomSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.WARNING,
                context.getString(R.string.register_not_complete),
                context.getString(R.string.complete_registration),
                listener, null);
    }

    /**
     * Three cases: when a deposit can be opened, it prompts with the caller's listener as the
     * action. When one is pending, it shows a plain message and ignores the listener. Otherwise it
     * shows the registration-incomplete prompt with the same listener.
     */
    public static void showOpenDepositPrompt(Context context, View parentView, View.OnClickListener listener) {
        if (UserSessionHelper.canOpenDeposit()) {
            showCustomSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.WARNING,
                    context.getString(R.string.open_deposit_msg),
                    context.getString(R.string.open_online_deposit),
                    listener, null);
        }
        else if (UserSessionHelper.isDepositPending()) {
            showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.WARNING,
                    context.getString(R.string.complete_open_deposit_process_msg));
        }
        else {
            showCustomSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.WARNING,
                    context.getString(R.string.register_not_complete),
                    context.getString(R.string.complete_registration),
                    listener, null);
        }
    }

    /**
     * A null actionListener shows nothing. Otherwise the action is wrapped so a tap opens page
     * 1005.
     */
    public static void showDepositPrompt(Context context, View parentView, ActionListener actionListener) {
        if (actionListener == null) {
            return;
        }
        View.OnClickListener listener = view -> actionListener.openPage(1005);
        showOpenDepositPrompt(context, parentView, listener);
    }

    public static void showDepositPromptFor(BaseFragment fragment) {
        // Uses the fragment's host context, its root view and its resultBus as the listener. A
        // null view makes showCustomSnackbar return without showing anything.
        showDepositPrompt(fragment.getHostContext(), fragment.getView(), fragment.resultBus);
    }

    public static void showResponseError(Context context, View parentView, BaseResponse baseResponse) {
        // TextUtils.isEmpty covers both null and "", so either falls back to the connection error
        // text from the application context. Because the type is ERROR and there is no action, a
        // dismiss action is added.
        showSnackbar(context, parentView, Snackbar.LENGTH_INDEFINITE, SnackType.ERROR,
                TextUtils.isEmpty(baseResponse.getErrorMessage()) ?
                        MBankApplication.appContext.getString(R.string.connection_error) : baseResponse.getErrorMessage());

    }

    public static void showIncorrectCredentials(Context context, View parentView) {
        showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                context.getString(R.string.password_or_username_is_incorrect));
    }

    public static void showSmsNotSent(Context context, View parentView, int reason) {
        // Reason values 1 to 4 each map to their own message; any other value, including 0 or
        // negative ones, gets the generic text.
        switch (reason) {
            case 4:
                showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                        context.getString(R.string.sms_not_sent_no_service));
                break;
            case 3:
                showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                        context.getString(R.string.sms_not_sent_encryption_fail));
                break;
            case 2:
                showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                        context.getString(R.string.sms_not_sent_radio_off));
                break;
            case 1:
                showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                        context.getString(R.string.sms_not_sent_general_fail));
                break;
            default:
                showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                        context.getString(R.string.sms_not_sent));
        }
    }

    public static void showSmsOverload(Context context, View parentView) {
        showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                context.getString(R.string.sms_overload));
    }

    /**
     * No action and no custom font size, so an ERROR message here always gets the dismiss action
     * and stays until the user dismisses it.
     */
    public static void showSnackbar(Context context, View parentView, int length, SnackType type, String message) {
        showCustomSnackbar(context, parentView, length, type, message, null, null, null);
    }

    /**
     * Returns silently for a null context, a null or empty message, or a null parentView. Any
     * exception thrown while building or styling is printed and swallowed, so callers get no
     * signal of failure.
     */
    public static void showCustomSnackbar(Context context, View parentView, int length, SnackType type, String message,
                                          CharSequence action, View.OnClickListener listener, FontSize snackFontSize) {

        if (context == null) {
            return;
        }

        try {
            if (message != null && !message.isEmpty()) {
                if (parentView == null) return;
                final Snackbar snackbar = Snackbar.make(parentView, message, length);
                // The Material Snackbar hides the action button when the text or the listener is
                // null, so calls without an action show none.
                snackbar.setAction(action, listener);
                // set default snackbar action when null
                if (action == null && listener == null && type == SnackType.ERROR) {
                    snackbar.setAction(context.getResources().getString(R.string.dismiss_snackbar), view -> snackbar.dismiss());
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE); // always be show error till user press action button to dismiss snackbar
                }

                View snackbarView = snackbar.getView();
                try {
                    // The margins are written back unchanged. FrameLayout params are tried first,
                    // then CoordinatorLayout params; if both casts fail, the outer catch swallows
                    // the error and nothing is shown.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
                    snackbarView.setLayoutParams(params);
                } catch (Exception e) {
                    // parent is not a FrameLayout, fall back to CoordinatorLayout params
                    ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
                    snackbarView.setLayoutParams(params);
                }

                TextView tv = snackbarView.findViewById(R.id.snackbar_text);
                tv.setTypeface(MBankApplication.getTypeface(FontType.LIGHT));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Math.min(tv.getTextSize() + FontSize.getDifferentSize(SettingManager.getInstance().getFontSize()),
                                context.getResources().getDimension(R.dimen.text_size_max)));

                tv = snackbarView.findViewById(R.id.snackbar_action);
                tv.setTypeface(MBankApplication.getTypeface(FontType.LIGHT), Typeface.BOLD);
                tv = snackbarView.findViewById(R.id.snackbar_text);
                // This replaces the size set above. The message ends at the banner dimension plus
                // the snack offset for the user's font setting, capped at text_size_max.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Math.min(context.getResources().getDimension(R.dimen.text_size_banner) +
                                        FontSize.getSnackDifferentSize(SettingManager.getInstance().getFontSize()),
                                context.getResources().getDimension(R.dimen.text_size_max)));
                tv = snackbarView.findViewById(R.id.snackbar_action);
                // The one-argument setTextSize uses scaled SP units and is not capped; with an
                // offset of 2 the action text would be 16sp.
                tv.setTextSize(14 + FontSize.getSnackDifferentSize(SettingManager.getInstance().getFontSize()));

                // set custom text size
                if (snackFontSize != null) {
                    // The explicit font size takes the place of the user's setting for the message
                    // text, under the same cap, and allows up to 5 lines.
                    tv = snackbarView.findViewById(R.id.snackbar_text);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            Math.min(context.getResources().getDimension(R.dimen.text_size_banner) +
                                            FontSize.getSnackDifferentSize(snackFontSize),
                                    context.getResources().getDimension(R.dimen.text_size_max)));
                    tv.setMaxLines(5);
                }

                // INFO is green and WARNING yellow; NORMAL and ERROR are white. ERROR also
                // recolors the action text and the background. A null type makes the switch throw,
                // which the outer catch swallows, so nothing is shown.
                switch (type) {
                    case NORMAL:
                        ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                        break;
                    case INFO:
                        ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.GREEN);
                        break;
                    case WARNING:
                        ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.YELLOW);
                        break;
                    case ERROR:
                        ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                        ((TextView) snackbarView.findViewById(R.id.snackbar_action)).setTextColor(context.getResources().getColor(R.color.snack_error_action));
                        snackbarView.setBackgroundColor(context.getResources().getColor(R.color.snack_error_background_red));
                        break;
                }

                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showInfo(Context context, View parentView, String message) {
        // Info messages get no action and no custom size, and follow the given LENGTH_LONG.
        showCustomSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.INFO, message, null, null, null);
    }

    /**
     * Takes an AbstractActivity rather than any Context so the action can call callSupport on it.
     */
    public static void showUnhandledException(AbstractActivity context, View parentView) {
        showCustomSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                context.getString(R.string.unhandled_exception),
                context.getString(R.string.support_call),
                view -> context.callSupport(), null);
    }

    public static void showVpnConnected(Context context, View parentView) {
        // Shown as ERROR with no action, so it gains the dismiss action and stays up despite
        // LENGTH_LONG. The text comes from the application context, not the passed one.
        showSnackbar(context, parentView, Snackbar.LENGTH_LONG, SnackType.ERROR,
                MBankApplication.appContext.getString(R.string.vpn_connected_message));
    }

}
