/*
 * Shows the outcome of a failed transaction. The page has a header built from a title, subtitle
 * and image that the caller sets before the view exists, a message, and lists of causes and
 * solutions taken from TransactionRepository for the "error_code" argument. Error codes 6 and 13
 * take a separate branch that sets one of two fixed messages, hides the lists, may show the footer
 * and creates requestApi. The retry button starts general authentication with request code 10002.
 * onAuthenticationComplete then queries the request status for trackerId, and on a status other
 * than failed it marks the matching TransactionHistory row done and pushes its receipt.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.RequestStatusRequest;
import com.lannedor.mbank.network.response.RequestStatusResponse;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiLocator;
import unnamed.RequestStatusApi;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;
import unnamed.AmountFormatter;
import unnamed.TransactionRepository;
import unnamed.ErrorItemAdapter;
import unnamed.ErrorListAdapter;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.ApiCallback3;
import com.lannedor.mbank.interfaces.AuthenticationListener;

public class ErrorFragment extends AppPageFragment implements AuthenticationListener {
    private ImageView actionButton;
    private CustomTextView detailText;
    private ListView itemList;
    private ListView listView;
    /**
     * -1 means no drawable was given; any other value makes the drawable take priority over
     * imageUrl when the header is drawn.
     */
    private int imageResource = -1;
    private CustomTextView messageText;
    private CircularImageView iconImage;
    private CustomTextView titleText;
    private CustomTextView subtitleText;
    private String imageUrl;
    private String title;
    private String subtitle;
    private CardView listCard;
    private LinearLayout footerLayout;
    private CustomTextView captionText;
    /**
     * Must be set through setTrackerId before a retry; it is both the requestId of the status
     * query and the TRACK_ID searched in markTransactionDone.
     */
    private String trackerId;
    /**
     * Assigned only in the code 6/13 branch of onViewCreated, and dereferenced in
     * onAuthenticationComplete.
     */
    private RequestStatusApi requestApi;
    private long amount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_error, container, false);
    }

    /**
     * These setters only store values, which take effect when onViewCreated runs, so they must be
     * called before the view is created.
     */
    public void setDataWithImageUrl(String title, String subtitle, String url){
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = url;
    }

    public void setDataWithImageResource(String title, String subtitle, int img){
        this.title = title;
        this.subtitle = subtitle;
        this.imageResource = img;
    }

    /** A transaction's header lines: the first is the title, the others the subtitle. */
    public void setHeaderList(List<String> headerData, String url) {
        // For example ["Payment", "Card 1", "1000"] gives the title "Payment" and the subtitle
        // "Card 1\n1000". A one-item list gives an empty subtitle, and an empty list throws at
        // get(0).
        setDataWithImageUrl(headerData.get(0), TextUtils.join("\n", headerData.subList(1, headerData.size())), url);
    }

    public void setHeaderList(List<String> headerData, int img) {
        // Same split as above, using a drawable resource instead of a URL.
        setDataWithImageResource(headerData.get(0), TextUtils.join("\n", headerData.subList(1, headerData.size())), img);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must not be null; without an "error_code" key, only the caption below is
        // set.
        if (getArguments().containsKey("error_code")) {
            int errorCode = getArguments().getInt("error_code");
            // A missing "error_api_type" defaults to an empty string, which does not count as
            // bamboo.
            boolean isBamboo = getArguments().getString("error_api_type","").equalsIgnoreCase("bamboo")?true:false;

            if (errorCode == 6 || errorCode == 13) {
                itemList.setVisibility(View.GONE);
                detailText.setVisibility(View.GONE);

                if (errorCode == 6)
                    messageText.setText(getString(R.string.errorAuthenticationFailed));
                else
                    messageText.setText(getString(R.string.errorNeedVerification));

                listCard.setVisibility(View.GONE);

                // The footer is made visible only for these two codes and only when
                // enable_bankette is false; otherwise it keeps the visibility from the layout.
                if (!getActivityResources().getBoolean(R.bool.enable_bankette))
                    footerLayout.setVisibility(View.VISIBLE);

                requestApi = ApiLocator.getInstance().createService(RequestStatusApi.class);

                // The header is drawn only when there is a title and an image source; if both a
                // drawable and a URL are present, the drawable is used.
                if (!TextUtils.isEmpty(title) && ((imageUrl != null && !imageUrl.isEmpty()) || imageResource != -1)) {

                    if (imageResource != -1) {
                        showImageResource(imageResource);
                    } else {
                        if (!imageUrl.isEmpty() && imageUrl != null)
                            setImage(imageUrl);
                        else
                            showImageResource(0);
                    }

                    updateTitleAndSubtitle();
                }
            } else {

                // Follows the same header rule as the 6/13 branch.
                if (!TextUtils.isEmpty(title) && ((imageUrl != null && !imageUrl.isEmpty()) || imageResource != -1)) {

                    if (imageResource != -1) {
                        showImageResource(imageResource);
                    } else {
                        if (!imageUrl.isEmpty() && imageUrl != null)
                            setImage(imageUrl);
                        else
                            showImageResource(0);
                    }

                    updateTitleAndSubtitle();
                }

                // Local causes are used only when the repository has some for this code and the
                // error did not come from the bamboo API type; the first Error row matching the
                // code supplies the message.
                if (TransactionRepository.getInstance().hasErrorCause(errorCode) && !isBamboo) {
                    com.lannedor.mbank.databaseModel.Error error = com.lannedor.mbank.databaseModel.Error.find(com.lannedor.mbank.databaseModel.Error.class, "ERROR_CODE=" + errorCode).get(0);
                    messageText.setText(error.getDescription());
                    itemList.setAdapter(new ErrorItemAdapter(getContext(), TransactionRepository.getInstance().getErrorCauses(errorCode)));
                } else {
                    // Without local causes, the message comes from the "error_msg" argument.
                    detailText.setVisibility(View.GONE);

                    if ((getArguments().containsKey("error_msg"))) {

                        if (getArguments().getString("error_msg") != null) {
                            // A message made only of ASCII letters, such as "Timeout", is replaced
                            // by the unknown-error string, while "Time out" with its space, or any
                            // non-Latin text, is shown unchanged. A null value leaves the message
                            // as it was.
                            if (!getArguments().getString("error_msg").matches("[a-zA-Z]+")) {
                                messageText.setText(getArguments().getString("error_msg"));
                            } else {
                                messageText.setText(getString(R.string.unknown_error));
                            }
                        }
                    }
                }

                // The solutions card is hidden when the repository has no solutions for this code.
                if (TransactionRepository.getInstance().hasErrorSolution(errorCode)) {
                    listView.setAdapter(new ErrorListAdapter(getContext(), TransactionRepository.getInstance().getErrorSolutions(errorCode)));
                } else
                    listCard.setVisibility(View.GONE);
            }
        }
        // Runs for every error code, and also when no code was given.
        captionText.setText(String.format(getString(R.string.preFooter_service_error),getString(R.string.app_name)));
    }

    private void showImageResource(int resource) {
        iconImage.setImageResource(resource);
    }

    /**
     * Picasso loads the URL into the icon asynchronously.
     */
    private void setImage(String url) {
        Picasso.with(getContext())
                .load(url)
                .into(iconImage);
    }

    /**
     * Each line is hidden when its text is empty, so a header with only a title collapses the
     * subtitle.
     */
    private void updateTitleAndSubtitle() {
        if (!TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(subtitle);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getTitleText() {
        return getResources().getString(R.string.error);
    }

    @Override
    protected void bindViews() {
        messageText = (CustomTextView) findViewById(R.id.errorMessageText);
        detailText = (CustomTextView) findViewById(R.id.errorDetailText);
        actionButton = (ImageView) findViewById(R.id.errorActionButton);
        itemList = (ListView) findViewById(R.id.errorItemList);
        listView = (ListView) findViewById(R.id.errorInfoList);
        listCard = (CardView) findViewById(R.id.errorInfoListCard);
        footerLayout = (LinearLayout) findViewById(R.id.errorFooterLayout);
        captionText = (CustomTextView) findViewById(R.id.footerCaptionText);

        iconImage = (CircularImageView) findViewById(R.id.errorIcon);
        titleText = (CustomTextView) findViewById(R.id.itemTitleText);
        subtitleText = (CustomTextView) findViewById(R.id.itemSubtitleText);
    }

    @Override
    public int getTitleResId() {
        return 1021;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public boolean handleBackPress() {
        // Pops the two topmost back-stack entries before the base handling runs.
        getFragmentManager().popBackStack();
        getFragmentManager().popBackStack();

        return super.handleBackPress();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        actionButton.setOnClickListener(view -> onRetryClick(view));
    }

    private void onRetryClick(View view) {
        // 10002 is the request code that onAuthenticationComplete acts on.
        AuthenticationManager.getInstance().generalAuthentication(this, 10002, true);
    }

    /**
     * Sets the first TransactionHistory row whose TRACK_ID matches to DONE and returns the result
     * of its save(), which the caller uses as the receipt's id. A null id or no matching row
     * returns -1.
     */
    private long markTransactionDone(String trackId) {
        if (trackId != null) {
            List<TransactionHistory> transactionList = TransactionHistory.find(TransactionHistory.class, "TRACK_ID = ?", trackId);
            if (transactionList != null && transactionList.size() != 0) {
                transactionList.get(0).setStatus(TransactionStatus.DONE);
                return transactionList.get(0).save();
            }
        } else
            return -1;
        return -1;
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long cardId, AppPageFragment fragment) {
        // Nothing is shown when enable_bankette is set; otherwise the snackbar action passes 1005
        // to presenterHolder.openPage.
        if (!getResources().getBoolean(R.bool.enable_bankette))
            SnackUtil.showWithAction(activity, contentView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenterHolder.openPage(1005);
                }
            });
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder requestBuilder, long cardId) {
        // Other request codes are ignored.
        if (requestCode == 10002) {
            startProgress();

            // Adds trackerId to the authenticated builder as the request id.
            RequestStatusRequest.Builder builder = new RequestStatusRequest.Builder(requestBuilder).requestId(trackerId);
            Call<RequestStatusResponse> requestCall = requestApi.getRequestStatus(builder.build());
            // The network check runs after the call is built but before it is enqueued. When
            // offline, the call is never sent and resetActivityState is called.
            if (!NetworkUtils.isNetworkAvailable()) {
                SnackUtil.showNoConnection(getContext(), getView());
                resetActivityState();
                return;
            }

            requestCall.enqueue(new ApiCallback3<RequestStatusResponse>(activity, "get_request_status", true) {
                @Override
                public void onResponseSuccess(Call<RequestStatusResponse> call, Response<RequestStatusResponse> response) {
                    // Any non-empty status other than "FAILD" counts as success, while a null or
                    // empty status, or "FAILD", shows the failed message and hides the footer. On
                    // success, a receipt is pushed only when a local row was updated (id != -1);
                    // otherwise nothing visible changes.
                    if (!AmountFormatter.isNullOrEmpty(response.body().getStatus()) && !response.body().getStatus().equals("FAILD")) {
                        long id = markTransactionDone(trackerId);
                        if (id != -1) {
                            ReceiptFragment receiptFragment = ReceiptFragment.newInstanceById(id);
                            pushFragmentWithFlag(receiptFragment, true);
                        }
                    } else {
                        messageText.setText(getString(R.string.errorTransactionFailed));
                        footerLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long bankId) {
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }
}
