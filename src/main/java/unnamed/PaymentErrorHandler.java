package unnamed;

import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.fragment.ErrorFragment;
import com.lannedor.mbank.sina.R;

/**
 * TransactionErrorHandler for a com.lannedor.mbank page (AppPageFragment): turns the results of a
 * Bamboo transfer into the error page, which shows the transfer's title, subtitle, image, amount
 * and reference number.
 */
public class PaymentErrorHandler implements ResultListener {

    private final CardTransaction transaction;
    private final AppPageFragment page;

    public PaymentErrorHandler(CardTransaction transaction, AppPageFragment page) {
        this.transaction = transaction;
        this.page = page;
    }

    @Override
    public void onShow() {
        page.showErrorMessage(page.getString(R.string.connection_error), page.getString(R.string.network_message));
    }

    @Override
    public void onHide() {
        page.resetActivityState();
        showErrorPage(6, null);
    }

    @Override
    public void onRetry() {
        page.resetActivityState();
        showErrorPage(13, null);
    }

    /**
     * Offline this shows the same page as onRetry; otherwise the message as an error snack.
     */
    @Override
    public void onError(String message) {
        page.resetActivityState();
        if (!NetworkUtils.isConnected()) {
            showErrorPage(13, null);
        } else {
            SnackUtil.show(page.getContext(), page.getView(), Snackbar.LENGTH_LONG, SnackType.ERROR, message);
        }
    }

    /**
     * The message that comes with a refused transfer goes to the error page; the sign-in is then
     * dropped. A non-numeric code shows code 9999 with the generic message.
     */
    @Override
    public void onSuccess(BambooMessage bambooMessage) {
        page.resetActivityState();
        try {
            showErrorPage(Integer.parseInt(bambooMessage.getCode()), bambooMessage.getDisplayMessage());
            AuthenticationManager.getInstance().clearAuthentication();
        } catch (Exception e) {
            showErrorPage(9999, page.getString(R.string.unknown_message));
        }
    }

    private void showErrorPage(int code, String message) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString("error_api_type", "bamboo");
        args.putInt("error_code", code);
        if (message != null)
            args.putString("error_msg", message);
        fragment.setArguments(args);
        ConfirmationHeader image = transaction.getImage();
        if (image.hasUrl()) {
            fragment.setDataWithImageUrl(transaction.getTitle(), transaction.getSubtitle(), image.getUrl());
        } else if (image.hasResourceId()) {
            fragment.setDataWithImageResource(transaction.getTitle(), transaction.getSubtitle(), image.getResourceId());
        } else {
            fragment.setDataWithImageResource(transaction.getTitle(), transaction.getSubtitle(), R.drawable.default_operator);
        }
        fragment.setAmount(transaction.getAmount());
        fragment.setTrackerId(transaction.getExtras().get("ref_num"));
        page.pushFragment(fragment);
    }
}
