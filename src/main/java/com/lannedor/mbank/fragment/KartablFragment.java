/*
 * Shows the user's kartabl entries in a list and lets the user fetch the commands for one entry,
 * then approve, deny, cancel or execute it. Every server call starts the same way. A handler
 * passes one of the request codes to AuthenticationManager, which later calls
 * onAuthenticationComplete with an authenticated request builder. A switch then routes that code
 * to the method that builds the matching request and enqueues it through KartablService. The
 * action dialog is the state shared between steps: a row click stores the chosen entry in it
 * before the commands request, and the approve, cancel and execute requests read that entry's id
 * back from it. After an action succeeds, the dialog is dismissed, a snackbar reports the result
 * and refreshKartabl reloads the list.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.KartablRecyclerAdapter;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.SettingManager;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.interfaces.AppCallback;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import com.lannedor.mbank.interfaces.KartablActionListener;
import com.lannedor.mbank.interfaces.KartablViewHolderListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.ServiceGenerator;
import com.lannedor.mbank.network.request.KartablApproveRequest;
import com.lannedor.mbank.network.request.KartablCancelRequest;
import com.lannedor.mbank.network.request.KartablCommandRequest;
import com.lannedor.mbank.network.request.KartablExecuteRequest;
import com.lannedor.mbank.network.request.KartablListRequest;
import com.lannedor.mbank.network.response.KartablApproveResponse;
import com.lannedor.mbank.network.response.KartablCancelResponse;
import com.lannedor.mbank.network.response.KartablCommandResponse;
import com.lannedor.mbank.network.response.KartablExecuteResponse;
import com.lannedor.mbank.network.response.KartablListResponse;
import com.lannedor.mbank.network.service.KartablService;
import com.lannedor.mbank.util.NetworkUtil;
import com.lannedor.mbank.util.SnackUtil;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.dialogs.KartablActionDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements AuthenticationListener so that the fragment itself is the target handed to
 * generalAuthentication in every call below; only onAuthenticationComplete does work on that path,
 * and the other two listener methods have empty bodies.
 */
public class KartablFragment extends AppPageFragment implements AuthenticationListener {

    /**
     * Request codes are passed to generalAuthentication and matched again in
     * onAuthenticationComplete. The five values must stay distinct, because the switch picks the
     * first case that matches, and a code with no case sends no request at all.
     */
    static final public int KARTABL_LIST_REQUEST = 1155;
    static final public int KARTABL_COMMANDS_REQUEST = 1156;
    static final public int KARTABL_APPROVE_REQUEST = 1157;
    static final public int KARTABL_CANCEL_REQUEST = 1158;
    static final public int KARTABL_EXECUTE_REQUEST = 1159;

    private RecyclerView.LayoutManager layoutManager;

    private CustomTextView emptyView;
    private CustomRecycleView recycleView;
    private KartablRecyclerAdapter kartablRecyclerAdapter;

    /**
     * The list currently handed to the adapter. Each list response replaces this reference with a
     * new list rather than editing it in place, and the new list is passed to the adapter again.
     */
    private ArrayList<KartablListResponse.KartablBean> kartablArrayList = new ArrayList<>();
    /**
     * Holds the entry picked in onKartablClick, the command response and the chosen action. The
     * commands, approve, cancel and execute request methods all read the kartabl id from here, so
     * an entry must be set before any of those codes is authenticated.
     */
    private KartablActionDialog kartablActionDialog;

    /**
     * Both listeners are created in setupListeners but are handed on as values: the adapter and
     * the dialog keep whatever these fields hold at the moment each is constructed.
     */
    private KartablViewHolderListener kartablViewHolderListener;
    private KartablActionListener kartablActionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_kartabl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // kartablActionListener is read at this point, so setupListeners must already have
        // assigned it. A later assignment to the field would not reach this dialog, and its
        // buttons would not call the handlers below.
        kartablActionDialog = new KartablActionDialog(getActivity(), R.layout.kartabl_action_view, true, kartablActionListener);

        initRecycleView();
    }

    @Override
    protected void bindViews() {
        recycleView = (CustomRecycleView) mainView.findViewById(R.id.kartabl_recycler_view);
        emptyView = (CustomTextView) mainView.findViewById(R.id.kartabl_empty_text_view);
    }

    @Override
    protected void initRecycleView() {
        layoutManager = new LinearLayoutManager(baseActivity);
        recycleView.setLayoutManager(layoutManager);
        // A null item animator turns off RecyclerView item animations, so the full
        // notifyDataSetChanged refreshes below redraw the rows without any change animation.
        recycleView.setItemAnimator(null);
        // Registers the text view that the custom recycler view shows for an empty list. Its
        // visibility is then switched explicitly by setEmptyViewVisibility in notifyRecycleAdapter
        // and in the empty branch of getKartablList.
        recycleView.setEmptyView(emptyView);

        setRecycleAdapter();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        kartablViewHolderListener = new KartablViewHolderListener() {
            @Override
            public void onKartablClick(KartablListResponse.KartablBean kartablBean) {
                // Entries that are neither approvable nor executable are ignored. For any other
                // entry, the entry is stored in the dialog first, because getKartablCommands reads
                // its id from the dialog once authentication completes.
                if (kartablBean.isKartablApprovable() || kartablBean.isKartablExecutable()) {
                    kartablActionDialog.setKartabl(kartablBean);
                    AuthenticationManager.getInstance().generalAuthentication(KartablFragment.this, KARTABL_COMMANDS_REQUEST);
                }
            }
        };

        kartablActionListener = new KartablActionListener() {
            @Override
            public void onKartablApproveClick(KartablListResponse.KartablBean kartabl) {
                AuthenticationManager.getInstance().generalAuthentication(KartablFragment.this, KARTABL_APPROVE_REQUEST);
            }

            @Override
            public void onKartablDenyClick(KartablListResponse.KartablBean kartabl) {
                // Deny reuses the approve request code. approveKartablRequest sends the dialog's
                // current action, so approve and deny differ only by that value on the server call
                // and in the success message.
                AuthenticationManager.getInstance().generalAuthentication(KartablFragment.this, KARTABL_APPROVE_REQUEST);
            }

            @Override
            public void onKartablCancelClick(KartablListResponse.KartablBean kartabl) {
                AuthenticationManager.getInstance().generalAuthentication(KartablFragment.this, KARTABL_CANCEL_REQUEST);
            }

            @Override
            public void onKartablExecuteClick(KartablListResponse.KartablBean kartabl) {
                AuthenticationManager.getInstance().generalAuthentication(KartablFragment.this, KARTABL_EXECUTE_REQUEST);
            }
        };
    }

    /**
     * Does nothing unless NetworkUtil reports a connection. If registration is not COMPLETE, a
     * snackbar is shown instead and no list request is made. The method is also called after each
     * successful approve, cancel or execute, so every reload goes through these same checks and a
     * fresh authentication.
     */
    public void refreshKartabl() {
        if (NetworkUtil.isInternetConnected(getActivity(), mainView)) {
            if (!SettingManager.getInstance().getRegisterStatus().equals(RegisterStatus.COMPLETE)) {
                SnackUtil.makeRegisterNotCompleteSnackBar(getActivity(), mainView, fragmentCommandListener);
            } else
                AuthenticationManager.getInstance().generalAuthentication(this, KARTABL_LIST_REQUEST);
        }
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder authenticatedRequestBulder, long transactionId) {
        // Each target method wraps the authenticated builder in its own request builder, so
        // authentication must come first. A code outside the five cases falls through the switch
        // and nothing is sent.
        switch (requestCode) {
            case KARTABL_LIST_REQUEST:
                getKartablList(authenticatedRequestBulder);
                break;
            case KARTABL_COMMANDS_REQUEST:
                getKartablCommands(authenticatedRequestBulder);
                break;
            case KARTABL_APPROVE_REQUEST:
                approveKartablRequest(authenticatedRequestBulder);
                break;
            case KARTABL_CANCEL_REQUEST:
                cancelKartablRequest(authenticatedRequestBulder);
                break;
            case KARTABL_EXECUTE_REQUEST:
                executeKartablRequest(authenticatedRequestBulder);
                break;
        }
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long transactionId, AppPageFragment fragmentAfterRegistration) {

    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long transactionId) {

    }

    @Override
    protected void setRecycleAdapter() {
        // The adapter receives kartablViewHolderListener as it stands now. setupListeners must
        // therefore run before initRecycleView, or row clicks will not reach onKartablClick.
        kartablRecyclerAdapter = new KartablRecyclerAdapter(getActivity(), kartablViewHolderListener);
        recycleView.setAdapter(kartablRecyclerAdapter);
    }

    /**
     * Used only for a non-empty list: the empty view is hidden, the adapter receives the current
     * list reference and the whole list is redrawn. The empty case is handled inline in
     * getKartablList instead.
     */
    @Override
    protected void notifyRecycleAdapter() {
        super.notifyRecycleAdapter();
        recycleView.setEmptyViewVisibility(View.GONE);
        kartablRecyclerAdapter.setKartablArrayList(kartablArrayList);
        kartablRecyclerAdapter.notifyDataSetChanged();
    }

    private void getKartablList(BaseRequest.Builder authenticatedRequestBuilder) {

        startProgress();
        KartablListRequest.Builder requestBuilder = new KartablListRequest.Builder(authenticatedRequestBuilder);
        // Asks for a length of 1000 in a single request. No follow-up page requests are made here,
        // so the list shows only what this one response contains.
        requestBuilder.length(1000);
        KartablListRequest kartablListRequest = requestBuilder.build();
        KartablService kartablService = ServiceGenerator.getInstance().createService(KartablService.class);
        Call<KartablListResponse> kartablListRequestCall = kartablService.getKartablList(kartablListRequest);

        kartablListRequestCall.enqueue(new AppCallback<KartablListResponse>(getBaseActivity(), true) {
            @Override
            public void onRequestSuccess(Call<KartablListResponse> call, Response<KartablListResponse> response) {
                KartablListResponse kartablListResponse = response.body();
                // A null list and an empty list are handled alike. In that case kartablArrayList
                // is cleared, the adapter is given the empty list and the empty view is shown.
                if (kartablListResponse.getKartablBeans() != null && !kartablListResponse.getKartablBeans().isEmpty()) {
                    // The response's own list becomes kartablArrayList, and the adapter then gets
                    // that same reference through notifyRecycleAdapter.
                    kartablArrayList = kartablListResponse.getKartablBeans();
                    notifyRecycleAdapter();
                } else {
                    kartablArrayList = new ArrayList<>();
                    kartablRecyclerAdapter.setKartablArrayList(kartablArrayList);
                    kartablRecyclerAdapter.notifyDataSetChanged();
                    recycleView.setEmptyViewVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestFail(Call<KartablListResponse> call, Response<KartablListResponse> response, String message) {

            }

            @Override
            public void onAuthenticationReject(Call<KartablListResponse> call, Response<KartablListResponse> response) {

            }

            @Override
            public void onSessionIdExpired(Call<KartablListResponse> call, Response<KartablListResponse> response) {

            }

            @Override
            public void onRequestTimeOut(Call<KartablListResponse> call, Throwable t) {

            }

            @Override
            public void onNullResponse(Call<KartablListResponse> call) {

            }

            @Override
            public void onPasswordExpired(Call<KartablListResponse> call, Response<KartablListResponse> response) {

            }

        });
    }

    private void getKartablCommands(BaseRequest.Builder authenticatedRequestBuilder) {

        startProgress();
        KartablCommandRequest.Builder requestBuilder = new KartablCommandRequest.Builder(authenticatedRequestBuilder);
        // Uses the entry that onKartablClick stored in the dialog before it started
        // authentication.
        requestBuilder.kartablId(kartablActionDialog.getKartabl().getKartablId());
        KartablCommandRequest kartablCommandRequest = requestBuilder.build();
        KartablService kartablService = ServiceGenerator.getInstance().createService(KartablService.class);
        Call<KartablCommandResponse> kartablCommandResponseCall = kartablService.getKartablCommands(kartablCommandRequest);

        kartablCommandResponseCall.enqueue(new AppCallback<KartablCommandResponse>(getBaseActivity()) {
            @Override
            public void onRequestSuccess(Call<KartablCommandResponse> call, Response<KartablCommandResponse> response) {
                KartablCommandResponse kartablCommandResponse = response.body();
                // When the server offers no action, an error snackbar is shown and the dialog
                // stays closed. Otherwise the dialog is given the command response first and only
                // then shown.
                if (kartablCommandResponse.noActionAvailable()) {
                    SnackUtil.makeSnackBar(getActivity(), mainView, Snackbar.LENGTH_LONG, SnackType.ERROR, getString(R.string.kartabl_no_action_available));
                } else {
                    kartablActionDialog.setKartablCommandResponse(kartablCommandResponse);
                    kartablActionDialog.show();
                }
            }

            @Override
            public void onRequestFail(Call<KartablCommandResponse> call, Response<KartablCommandResponse> response, String message) {

            }

            @Override
            public void onAuthenticationReject(Call<KartablCommandResponse> call, Response<KartablCommandResponse> response) {

            }

            @Override
            public void onSessionIdExpired(Call<KartablCommandResponse> call, Response<KartablCommandResponse> response) {

            }

            @Override
            public void onRequestTimeOut(Call<KartablCommandResponse> call, Throwable t) {

            }

            @Override
            public void onNullResponse(Call<KartablCommandResponse> call) {

            }

            @Override
            public void onPasswordExpired(Call<KartablCommandResponse> call, Response<KartablCommandResponse> response) {

            }

        });
    }

    private void approveKartablRequest(BaseRequest.Builder authenticatedRequestBuilder) {
        startProgress();
        KartablApproveRequest.Builder requestBuilder = new KartablApproveRequest.Builder(authenticatedRequestBuilder);
        // The action comes from the dialog and reflects the button the user pressed. The same
        // value also selects the success message below.
        requestBuilder.action(kartablActionDialog.getAction()).kartablId(kartablActionDialog.getKartabl().getKartablId());
        KartablApproveRequest kartablApproveRequest = requestBuilder.build();
        KartablService kartablService = ServiceGenerator.getInstance().createService(KartablService.class);
        Call<KartablApproveResponse> kartablListResponseCall = kartablService.approveKartabl(kartablApproveRequest);

        kartablListResponseCall.enqueue(new AppCallback<KartablApproveResponse>(getBaseActivity(), true) {
            @Override
            public void onRequestSuccess(Call<KartablApproveResponse> call, Response<KartablApproveResponse> response) {
                KartablApproveResponse kartablListResponse = response.body();
                kartablActionDialog.dismiss();
                // Only the exact string APPROVE selects the approved message. Any other action,
                // including null, selects the denied message. The action is still read from the
                // dialog after dismiss is called.
                SnackUtil.makeSnackBar(getActivity(), mainView, Snackbar.LENGTH_LONG, SnackType.INFO,
                        getString("APPROVE".equals(kartablActionDialog.getAction()) ? R.string.kartabl_approved_successfully : R.string.kartabl_denied_successfully));
                // Reloads the list through the full network, registration and authentication path,
                // so the list shows the entry's new state.
                refreshKartabl();
            }

            @Override
            public void onRequestFail(Call<KartablApproveResponse> call, Response<KartablApproveResponse> response, String message) {

            }

            @Override
            public void onAuthenticationReject(Call<KartablApproveResponse> call, Response<KartablApproveResponse> response) {

            }

            @Override
            public void onSessionIdExpired(Call<KartablApproveResponse> call, Response<KartablApproveResponse> response) {

            }

            @Override
            public void onRequestTimeOut(Call<KartablApproveResponse> call, Throwable t) {

            }

            @Override
            public void onNullResponse(Call<KartablApproveResponse> call) {

            }

            @Override
            public void onPasswordExpired(Call<KartablApproveResponse> call, Response<KartablApproveResponse> response) {

            }

        });
    }

    private void cancelKartablRequest(BaseRequest.Builder authenticatedRequestBuilder) {
        startProgress();
        KartablCancelRequest.Builder requestBuilder = new KartablCancelRequest.Builder(authenticatedRequestBuilder);
        // Cancel sends only the entry id. The dialog's action is not included in this request.
        requestBuilder.kartablId(kartablActionDialog.getKartabl().getKartablId());
        KartablCancelRequest kartablCancelRequest = requestBuilder.build();
        KartablService kartablService = ServiceGenerator.getInstance().createService(KartablService.class);
        Call<KartablCancelResponse> kartablCancelRequestCall = kartablService.cancelKartabl(kartablCancelRequest);

        kartablCancelRequestCall.enqueue(new AppCallback<KartablCancelResponse>(getBaseActivity()) {
            @Override
            public void onRequestSuccess(Call<KartablCancelResponse> call, Response<KartablCancelResponse> response) {
                KartablCancelResponse kartablCommandResponse = response.body();
                // The dialog is closed before the message and the refresh, just as in the approve
                // and execute paths.
                kartablActionDialog.dismiss();
                SnackUtil.makeSnackBar(getActivity(), mainView, Snackbar.LENGTH_LONG, SnackType.INFO, getString(R.string.kartabl_canceled_successfully));
                // Refreshes the list so that the canceled entry's new state is loaded from the
                // server.
                refreshKartabl();
            }

            @Override
            public void onRequestFail(Call<KartablCancelResponse> call, Response<KartablCancelResponse> response, String message) {

            }

            @Override
            public void onAuthenticationReject(Call<KartablCancelResponse> call, Response<KartablCancelResponse> response) {

            }

            @Override
            public void onSessionIdExpired(Call<KartablCancelResponse> call, Response<KartablCancelResponse> response) {

            }

            @Override
            public void onRequestTimeOut(Call<KartablCancelResponse> call, Throwable t) {

            }

            @Override
            public void onNullResponse(Call<KartablCancelResponse> call) {

            }

            @Override
            public void onPasswordExpired(Call<KartablCancelResponse> call, Response<KartablCancelResponse> response) {

            }

        });
    }

    private void executeKartablRequest(BaseRequest.Builder authenticatedRequestBuilder) {
        startProgress();
        KartablExecuteRequest.Builder requestBuilder = new KartablExecuteRequest.Builder(authenticatedRequestBuilder);
        // Execute sends only the entry id, taken from the dialog like the other requests.
        requestBuilder.kartablId(kartablActionDialog.getKartabl().getKartablId());
        KartablExecuteRequest kartablExecuteRequest = requestBuilder.build();
        KartablService kartablService = ServiceGenerator.getInstance().createService(KartablService.class);
        Call<KartablExecuteResponse> kartablListResponseCall = kartablService.executeKartabl(kartablExecuteRequest);

        kartablListResponseCall.enqueue(new AppCallback<KartablExecuteResponse>(getBaseActivity()) {
            @Override
            public void onRequestSuccess(Call<KartablExecuteResponse> call, Response<KartablExecuteResponse> response) {
                KartablExecuteResponse kartablListResponse = response.body();
                kartablActionDialog.dismiss();
                SnackUtil.makeSnackBar(getActivity(), mainView, Snackbar.LENGTH_LONG, SnackType.INFO, getString(R.string.kartabl_executed_successfully));
                // Starts a new authenticated list request so that the executed entry's new state
                // appears in the list.
                refreshKartabl();
            }

            @Override
            public void onRequestFail(Call<KartablExecuteResponse> call, Response<KartablExecuteResponse> response, String message) {

            }

            @Override
            public void onAuthenticationReject(Call<KartablExecuteResponse> call, Response<KartablExecuteResponse> response) {

            }

            @Override
            public void onSessionIdExpired(Call<KartablExecuteResponse> call, Response<KartablExecuteResponse> response) {

            }

            @Override
            public void onRequestTimeOut(Call<KartablExecuteResponse> call, Throwable t) {

            }

            @Override
            public void onNullResponse(Call<KartablExecuteResponse> call) {

            }

            @Override
            public void onPasswordExpired(Call<KartablExecuteResponse> call, Response<KartablExecuteResponse> response) {

            }

        });
    }

    @Override
    public int getTitleResId() {
        return 1033;
    }

    @Override
    public CharSequence getTitleText() {
        // The page title text is read from the kartabl string resource each time it is requested.
        return getString(R.string.kartabl);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
