/*
 * Shows an error page. onViewCreated picks its content from the fragment arguments and from fields
 * set beforehand through the setErrorDetails-style methods. The error_code argument chooses
 * between two layouts. Codes 13 and 6 show only a cause title and a follow-up control. Other codes
 * pull cause and solution lists from TransactionRepository or fall back to the error_msg argument.
 * Tapping the follow-up image starts authentication. When it completes, the request status is
 * queried by requestId, and a non-failed status marks the local transaction done and opens its
 * receipt. Back navigation pops the back stack twice unless the arguments set from_payment to
 * false.
 */
package unnamed;

import com.orm.SugarRecord;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.RequestStatusRequest;
import com.lannedor.mbank.network.response.RequestStatusResponse;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ErrorFragment extends BaseFragment implements AuthenticationCallback {

    public CircularImageView image;
    public CustomTextView titleView;
    public CustomTextView subtitleView;
    public LinearLayout followUpLayout;
    public ImageView followUpImage;
    public CustomTextView causeTitleView;
    public CustomTextView causeSubTitleView;
    public ListView causeContentList;
    public CardView solutionCard;
    public ListView solutionContentList;
    public CustomTextView supportNumberView;

    /**
     * -1 means no drawable was given. Any other value takes priority over imageUrl when the header
     * is drawn.
     */
    public int imageResId = -1;
    public String title;
    public String subtitle;
    public String imageUrl;
    /**
     * Used both as the id sent in the status query and as the TRACK_ID looked up in the local
     * transaction table.
     */
    public String requestId;

    /**
     * Created only in the code 13/6 branch of onViewCreated, which is also the only place that
     * shows the follow-up layout.
     */
    public StatusApi apiService;

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public int getPageId() {
        return 1021;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_error_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the arguments without a null check, so this fragment must be given an arguments
        // bundle. Without error_code, only the support number is filled in.
        if(getArguments().containsKey("error_code")) {
            //get error code from bundle
            int errorCode = getArguments().getInt("error_code");

            // A missing error_api_type defaults to "", which is not bamboo. Only the value
            // "bamboo", in any case, skips the repository cause lookup below.
            boolean errorBambooApiType = getArguments().getString("error_api_type", "").equalsIgnoreCase("bamboo");

            // For these two codes, the cause list, cause subtitle and solution card are all
            // hidden. Code 6 gets the time-out text. Otherwise the VPN message is shown when a VPN
            // is connected, and the connectivity message when it is not.
            if(errorCode == 13 || errorCode == 6) {
                causeContentList.setVisibility(View.GONE);
                causeSubTitleView.setVisibility(View.GONE);
                if(errorCode == 6)
                    causeTitleView.setText(getString(R.string.time_out_exception));
                else if(NetworkUtils.isVpnConnected())
                    causeTitleView.setText(getString(R.string.vpn_connected_message));
                else
                    causeTitleView.setText(getString(R.string.payment_connectivity_error_message));

                solutionCard.setVisibility(View.GONE);
                // The follow-up control is made visible only when the is_asr24_services boolean
                // resource is false.
                if(!getAppResources().getBoolean(R.bool.is_asr24_services))
                    followUpLayout.setVisibility(View.VISIBLE);
                apiService = ApiClient3.getInstance().createService(StatusApi.class);

                // Runs only when a title is set and either a URL or a drawable id is available.
                // The drawable id wins. If there is no id, the guard ensures the URL is non-empty,
                // and it is loaded through Picasso.
                if (!TextUtils.isEmpty(title) &&
                        ((!TextUtils.isEmpty(imageUrl) || imageResId != -1))) {
                    if (imageResId != -1) {
                        setImageResource(imageResId);
                    } else {
                        if (!imageUrl.isEmpty()) {
                            if (imageUrl != null) {
                                loadImage(imageUrl);
                            } else {
                                setImageResource(0);
                            }
                        } else {
                            setImageResource(0);
                        }
                    }
                    showTitleAndSubtitle();
                }
            } else {
                // Same header logic as the code 13/6 branch. Without a title, the title and
                // subtitle views keep their layout defaults.
                if (!TextUtils.isEmpty(title) &&
                        ((!TextUtils.isEmpty(imageUrl) || imageResId != -1))) {
                    if (imageResId != -1) {
                        setImageResource(imageResId);
                    } else {
                        if (!imageUrl.isEmpty()) {
                            if (imageUrl != null) {
                                loadImage(imageUrl);
                            } else {
                                setImageResource(0);
                            }
                        } else {
                            setImageResource(0);
                        }
                    }
                    showTitleAndSubtitle();
                }

                //show error cause
                if (TransactionRepository.getInstance().hasErrorCause(errorCode) && !errorBambooApiType) {
                    // Reached only when the repository has a cause for this code and the API type
                    // is not bamboo. Code 59 additionally hides the cause subtitle.
                    if (errorCode == 59) {
                        causeSubTitleView.setVisibility(View.GONE);
                    }
                    causeTitleView.setText(TransactionRepository.getInstance().getErrorDescription(errorCode));
                    causeContentList.setAdapter(new ErrorCauseAdapter(context, TransactionRepository.getInstance().getErrorCauses(errorCode)));
                } else {
                    // Fallback path: the cause title comes from the error_msg argument. If that
                    // argument is absent or null, the title keeps its layout text.
                    causeSubTitleView.setVisibility(View.GONE);
                    if (getArguments().containsKey("error_msg") && getArguments().getString("error_msg") != null) {
                        // The pattern must match the whole string. "Timeout", which is letters
                        // only, shows the unknown-problem text. "Error 500" contains a space and
                        // digits, so it is shown as is.
                        if (!getArguments().getString("error_msg").matches("[a-zA-Z]+")) {
                            causeTitleView.setText(getArguments().getString("error_msg"));
                        } else {
                            causeTitleView.setText(getString(R.string.unknown_problem));
                        }
                    }
                }

                //show error solution
                if (TransactionRepository.getInstance().hasErrorSolution(errorCode)) {
                    // Solutions come from the repository. Codes without any hide the whole
                    // solution card instead.
                    solutionContentList.setAdapter(new ErrorSolutionAdapter(context, TransactionRepository.getInstance().getErrorSolutions(errorCode)));
                } else {
                    solutionCard.setVisibility(View.GONE);
                }
            }
        }

        // Runs whether or not error_code was given, filling the support_number template with the
        // bank's support number.
        supportNumberView.setText(String.format(getString(R.string.support_number), getString(R.string.bank_support_tel_number)));
    }

    @Override
    public CharSequence getTitle() {
        return getResources().getString(R.string.error_title);
    }

    @Override
    public void initViews() {
        image = (CircularImageView) findView(R.id.fragment_error_image);
        titleView = (CustomTextView) findView(R.id.title_text_view);
        subtitleView = (CustomTextView) findView(R.id.subtitle_text_view);
        followUpLayout = (LinearLayout) findView(R.id.fragment_error_follow_up_layout);
        followUpImage = (ImageView) findView(R.id.fragment_error_follow_up_image);
        causeTitleView = (CustomTextView) findView(R.id.fragment_error_cause_title);
        causeSubTitleView = (CustomTextView) findView(R.id.fragment_error_cause_sub_title);
        causeContentList = (ListView) findView(R.id.fragment_error_cause_content);
        solutionCard = (CardView) findView(R.id.fragment_error_solution);
        solutionContentList = (ListView) findView(R.id.fragment_error_solution_content);
        supportNumberView = (CustomTextView) findView(R.id.support_number);
    }

    @Override
    public void setupClickListeners() {
        super.setupClickListeners();
        findView(R.id.fragment_error_support_image).setOnClickListener(this::dialSupportNumber);
        followUpImage.setOnClickListener(this::requestAuthentication);
    }

    private void requestAuthentication(View view) {
        // Code 10002 identifies this request when authentication reports back to
        // onAuthenticationComplete.
        AuthenticationManager.getInstance().authenticate(this, 10002, true);
    }

    @Override
    public void onAuthenticationComplete(int callbackCode, BaseRequest.Builder loginBuilder, long responseTrackId) {
        // Ignores completions for other callback codes.
        if (callbackCode == 10002) {
            startProgress();
            RequestStatusRequest.Builder builder =
                    new RequestStatusRequest.Builder(loginBuilder)
                            .requestId(requestId);

            // The call is built before the network check, but it is only enqueued when a network
            // is available.
            Call<RequestStatusResponse> call = apiService.getRequestStatus(builder.build());

            if (!NetworkUtils.isNetworkAvailable()) {
                SnackbarHelper.showNoInternet(context, getView());
                finishProgress();
            } else {
                call.enqueue(new ApiCallback3<RequestStatusResponse>(baseActivity, "get_request_status", true) {
                    @Override
                    public void onSuccessResponse(Call<RequestStatusResponse> call, Response<RequestStatusResponse> response) {
                       // Any non-empty status other than "FAILD" counts as success.
                       // updateTransactionById returns -1 when no local record has this track id.
                       // In that case no receipt opens and the page stays as it is.
                       if(!MoneyFormatter.isNullOrEmpty(response.body().getStatus()) && !response.body().getStatus().equals("FAILD")) {
                           long resultId = updateTransactionById(requestId);
                           if(resultId!=-1){
                               ReceiptFragment frg = ReceiptFragment.newInstance(resultId);
                               ErrorFragment.this.openFragment(frg, true);
                           }
                       }else{
                           // A failed status replaces the cause title and hides the follow-up
                           // control, so the user cannot retry from here.
                           causeTitleView.setText(getString(R.string.transaction_failed));
                           followUpLayout.setVisibility(View.GONE);
                       }
                    }
                });
            }
        }
    }

    private void dialSupportNumber(View view) {
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in. It does not
        // place the call.
        Intent supportDialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + getString(R.string.bank_support_tel_number)));
        startActivity(supportDialIntent);
    }

    /**
     * Each view is hidden when its text is empty or null, so no blank line takes up space.
     */
    public final void showTitleAndSubtitle() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * onViewCreated reads these fields, so they must be set before the view is created to be shown
     * there.
     */
    public void setErrorMessage(String msg, int imageResId) {
        this.title = msg;
        this.imageResId = imageResId;
    }

    public void setErrorDetails(String title, String subtitle, int imageResId) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageResId = imageResId;
    }

    /**
     * Leaves imageResId untouched. If an earlier call set a drawable id, that id still wins over
     * this URL.
     */
    public void setErrorDetailsWithImage(String title, String subtitle, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
    }

    public final void setImageResource(int drawableId){
        image.setImageResource(drawableId);
    }
    public final void loadImage(String url){
        Picasso.with(context).load(url).into(image);
    }

    @Override
    public boolean onBackPressed() {
        Bundle bundle = getArguments();
        // A missing bundle, or a from_payment value that is absent or true, pops two entries
        // before the base handling. Only an explicit false skips the pops.
        if (bundle != null && !bundle.getBoolean("from_payment", true)) {
        } else {
            //pop back stack 2 times
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }
        return super.onBackPressed();
    }

    @Override
    public void onCardInformationNotComplete(int triePayCount,long requestId) {

    }

    @Override
    public void onRegisterNotComplete(int triePayCount, long requestId) {
        // The register-required snackbar appears only when is_asr24_services is false. Its action
        // opens fragment 1005.
        if(!getResources().getBoolean(R.bool.is_asr24_services)){
            SnackbarHelper.showRegisterRequired(baseActivity, rootView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentCommand.openFragment(1005);
                }
            });
        }
    }

    public void onRequestDone(long resultId) {
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Marks the first local transaction whose TRACK_ID equals trackId as DONE and returns the id
     * that Sugar's save() gives back. It returns -1 when trackId is null or no row matches.
     */
    public final long updateTransactionById(String trackId) {
        long result = -1;
        if (trackId != null) {
            List<TransactionHistory> transactions =
                    SugarRecord.find(TransactionHistory.class, "TRACK_ID = ?", trackId);
            if (transactions != null && transactions.size() != 0) {
                transactions.get(0).setStatus(TransactionStatus.DONE);
                result = transactions.get(0).save();
            }
        }

        return result;
    }
}
