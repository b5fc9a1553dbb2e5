/*
 * Displays one cartable record passed in the fragment arguments and lets the user approve, deny,
 * execute or cancel it. The Cartable's extra data is parsed from JSON into a CartableBean, and
 * bindCartable fills the header texts, the creator and executor timeline rows and the action
 * buttons; all other users go into a list adapter. A button click stores the chosen action and
 * opens a note dialog. The note callback stores the note and starts authentication with a request
 * code, and onAuthenticationComplete routes that code to the matching send method. A successful
 * response goes through onCartableUpdated, which saves the new state, rebinds the screen and
 * notifies the refresh listener.
 */
package com.lannedor.mbank.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.Cartable;
import com.lannedor.mbank.enums.Action;
import com.lannedor.mbank.enums.CartableStatus;
import com.lannedor.mbank.enums.Role;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.CartableApproveRequest;
import com.lannedor.mbank.network.request.CartableCancelRequest;
import com.lannedor.mbank.network.request.CartableExecuteRequest;
import com.lannedor.mbank.network.response.CartableBean;
import com.lannedor.mbank.network.response.CartableUserBean;
import com.lannedor.mbank.view.TimelineItemView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiCallback3;
import unnamed.AmountFormatter;
import com.lannedor.mbank.interfaces.AuthenticationListener;
import unnamed.CartableUsersAdapter;
import unnamed.CartableApi;
import androidx.core.content.ContextCompat;
import com.google.android.material.snackbar.Snackbar;
import unnamed.DateUtil;
import com.lannedor.mbank.common.AuthenticationManager;
import unnamed.ActionDialog;
import unnamed.ServiceManager;
import unnamed.SnackUtil;

public class CartableDetailsFragment extends AppPageFragment implements AuthenticationListener {

    /**
     * Optional listener called after each successful server update; it may stay null, and
     * onCartableUpdated checks for that before calling it.
     */
    private RefreshListener refreshListener;
    private RecyclerView recyclerView;
    private TimelineItemView creatorTimeline;
    private TextView creatorDate;
    private TextView creatorNote;
    private TextView creatorName;
    private TimelineItemView executorTimeline;
    private TextView executorDate;
    private TextView executorName;
    private TextView executorNote;
    private TextView idText;
    private TextView statusText;
    private TextView amountText;
    private TextView expirationText;
    private TextView sourceText;
    private TextView descriptionText;
    private TextView destinationText;
    private TextView destinationCommentText;
    private TextView approveButton;
    private View denyButton;
    private View cancelButton;
    private View actionsContainer;

    /**
     * Holds the users who are neither creator nor executor. bindCartable clears and refills this
     * same list instance, and onDataError gives it to a new adapter, so the list and the adapter
     * stay in step after each rebind.
     */
    private List<CartableUserBean> users = new ArrayList<>();

    /**
     * Persisted record taken from the arguments; onCartableUpdated overwrites its fields with the
     * server response and saves it.
     */
    private Cartable cartable;
    /**
     * Parsed form of the cartable's extra data. The button flags and the cartable id sent in every
     * request are read from it, and it is rebuilt on each bindCartable call.
     */
    private CartableBean cartableBean;

    /**
     * Set by a click handler before the note dialog opens. sendApprove reads it later, both for
     * the request and to pick its success message.
     */
    private String action;

    /**
     * Kept across the authentication round trip, because onAuthenticationComplete receives only
     * the request code and the credentials, not the note.
     */
    private String note;

    /**
     * These four icons are static, so all instances share them; getStatusDrawable loads them from
     * the application context on first use.
     */
    private static Drawable defaultIcon;
    private static Drawable pendingIcon;
    private static Drawable successIcon;
    private static Drawable failedIcon;

    /**
     * The Cartable is stored under the key "Cartable", which onViewCreated reads back, so it must
     * be serializable.
     */
    public static com.lannedor.mbank.fragment.CartableDetailsFragment newInstance(Cartable cartable) {
        Bundle args = new Bundle();
        args.putSerializable("Cartable", cartable);
        com.lannedor.mbank.fragment.CartableDetailsFragment fragment = new com.lannedor.mbank.fragment.CartableDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(2131493063, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindCartable writes into the view fields, so those fields must already be bound when
        // this runs.
        cartable = (Cartable) getArguments().get("Cartable");
        bindCartable();

        // Sets up the list's layout manager and then attaches the users adapter through
        // onDataError.
        onDataLoaded();
    }

    @Override
    protected void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.datetimeLineView);
        creatorTimeline = (TimelineItemView) findViewById(R.id.creatorTimeline);
        creatorDate = (TextView) findViewById(R.id.creatorDate);
        creatorNote = (TextView) findViewById(R.id.creatorNote);
        creatorName = (TextView) findViewById(R.id.creatorName);
        executorTimeline = (TimelineItemView) findViewById(R.id.executorTimeline);
        executorDate = (TextView) findViewById(R.id.executorDate);
        executorName = (TextView) findViewById(R.id.executorName);
        executorNote = (TextView) findViewById(R.id.executorNote);
        descriptionText = (TextView) findViewById(R.id.description);
        sourceText = (TextView) findViewById(R.id.source);
        destinationCommentText = (TextView) findViewById(R.id.destination_comment);
        destinationText = (TextView) findViewById(R.id.destination);
        statusText = (TextView) findViewById(R.id.status);
        idText = (TextView) findViewById(R.id.id);
        amountText = (TextView) findViewById(R.id.amount);
        expirationText = (TextView) findViewById(R.id.expiration);
        approveButton = (TextView) findViewById(R.id.approve);
        denyButton = findViewById(R.id.deny);
        cancelButton = findViewById(R.id.cancel);
        actionsContainer = findViewById(R.id.actions_container);

        // The line above the creator marker and the line below the executor marker are made
        // transparent, so the timeline seems to start at the creator and end at the executor.
        creatorTimeline.setStartLine(Color.TRANSPARENT, TimelineItemView.LINE_TYPE_START);
        executorTimeline.setEndLine(Color.TRANSPARENT, TimelineItemView.LINE_TYPE_END);
    }

    @Override
    protected void onDataLoaded() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // With no item animator, swapping in a new adapter after an update does not animate, and
        // with nested scrolling off the list scrolls together with its parent.
        recyclerView.setItemAnimator(null);
        recyclerView.setNestedScrollingEnabled(false);
        // Despite its name, onDataError only builds and attaches the users adapter; the same
        // method is reused after updates.
        onDataError();
    }

    private void bindCartable() {

        // Every later read depends on this parse: the extra data must hold a detail bean with a
        // service detail bean inside, or the lines below that reach into them cannot run.
        cartableBean = new Gson().fromJson(cartable.getExtraData(), CartableBean.class);

        // definitions
        idText.setText(String.format("%s %s", getString(2131690557), cartable.getCartableId()));
        statusText.setText(cartable.getStatus().toString());
        amountText.setText(String.format("%s: %s", getString(2131689547), AmountFormatter.format(cartable.getAmount())));
        expirationText.setText(String.format("%s %s",
                getString(2131690071),
                DateUtil.format(cartableBean.getExpirationDate(), TimeShowType.LONG_DATE_TIME)));
        sourceText.setText(cartableBean.getSourceDeposit());
        // Visibility is reset to VISIBLE before the null check because this method runs again
        // after each update, and a view hidden by an earlier bind would otherwise stay hidden.
        descriptionText.setVisibility(View.VISIBLE);
        if (cartableBean.getDescription() != null)
            descriptionText.setText(String.format("%s: %s", getString(2131690374), cartableBean.getDescription()));
        else
            descriptionText.setVisibility(View.GONE);
        destinationText.setText(cartableBean.getCartableDetailBean().getServiceDetailBean().getDestinationDeposit());
        destinationCommentText.setVisibility(View.VISIBLE);
        if (cartableBean.getCartableDetailBean().getServiceDetailBean().getDestinationComment() != null)
            destinationCommentText.setText(String.format("%s: %s", getString(2131689734), cartableBean.getCartableDetailBean().getServiceDetailBean().getDestinationComment()));
        else
            destinationCommentText.setVisibility(View.GONE);

        // users
        CartableUserBean creator = null;
        CartableUserBean executor = null;
        users.clear();
        // Roles are matched without regard to case. If two users share the creator or executor
        // role, the later one in the list wins; every other user is added to the list in its
        // original order.
        for (com.lannedor.mbank.network.response.CartableUserBean u : cartableBean.getCartableDetailBean().getCartablUserBeen()) {

            if (u.getRole().equalsIgnoreCase(Role.CREATOR.getVal()))
                creator = u;
            else if (u.getRole().equalsIgnoreCase(Role.EXECUTOR.getVal()))
                executor = u;
            else
                users.add(u);
        }

        // When no creator is found, the creator views keep whatever text they held before, such as
        // the values from an earlier bind.
        if (creator != null) {
            creatorName.setText(creator.getName());
            creatorDate.setText(getLastActionText(creator));
            creatorNote.setVisibility(View.VISIBLE);
            if (creator.getLastActionNote() != null)
                creatorNote.setText(creator.getLastActionNote());
            else
                creatorNote.setVisibility(View.GONE);
            creatorTimeline.setMarker(getStatusDrawable(creator, cartable.getStatus()));
        }

        if (executor != null) {
            executorName.setText(executor.getName());
            executorDate.setText(getLastActionText(executor));
            // The executor note shows only when a note exists; for example, a null note hides the
            // view even if an earlier bind had shown it.
            if (executor.getLastActionNote() != null) {
                executorNote.setText(executor.getLastActionNote());
                executorNote.setVisibility(View.VISIBLE);
            } else
                executorNote.setVisibility(View.GONE);
            executorTimeline.setMarker(getStatusDrawable(executor, cartable.getStatus()));
        }

        // The actions container shows when at least one button is visible. For example, with
        // approvable and executable both false but cancellable true, only cancel shows and
        // actionEnabled ends true.
        boolean actionEnabled;
        // Approvable is checked before executable, so a cartable with both flags set shows the
        // approve label and onApproveClick sends APPROVE.
        if (cartableBean.getCartableDetailBean().getApprovable()) {
            approveButton.setText(2131689709);
            approveButton.setVisibility(View.VISIBLE);
            denyButton.setVisibility(View.VISIBLE);
            actionEnabled = true;
        }
        else if (cartableBean.getCartableDetailBean().getExecutable()) {
            // In the executable case the label depends on the bean's status: one string when the
            // status is UNSUCCESSFUL, another for any other status.
            approveButton.setText(cartableBean.getStatus() == CartableStatus.UNSUCCESSFUL
                    ? 2131689725
                    : 2131689724);
            approveButton.setVisibility(View.VISIBLE);
            denyButton.setVisibility(View.VISIBLE);
            actionEnabled = true;
        } else {
            approveButton.setVisibility(View.GONE);
            denyButton.setVisibility(View.GONE);
            actionEnabled = false;
        }

        if (cartableBean.getCartableDetailBean().getCancellable()) {
            cancelButton.setVisibility(View.VISIBLE);
            actionEnabled = true;
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        actionsContainer.setVisibility(actionEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The user's last action decides first, then the cartable status or the user's role. For
     * example, last action DENY gives failedIcon whatever the status; no action and role APPROVER
     * gives pendingIcon; no action, another role and a status other than APPROVED gives
     * defaultIcon.
     */
    public static Drawable getStatusDrawable(CartableUserBean user, CartableStatus cartableStatus) {

        // initialize logos if needed
        if (defaultIcon == null || pendingIcon == null || successIcon == null || failedIcon == null) {
            defaultIcon = ContextCompat.getDrawable(MBankApplication.appContext, 2131231267);
            pendingIcon = ContextCompat.getDrawable(MBankApplication.appContext, 2131231265);
            successIcon = ContextCompat.getDrawable(MBankApplication.appContext, 2131231266);
            failedIcon = ContextCompat.getDrawable(MBankApplication.appContext, 2131231268);
        }

        Action action = Action.getByValue(user.getLastAction());

        if (action == Action.CREATE || action == Action.APPROVE || action == Action.EXECUTE)
            return successIcon;
        else if (action == Action.DENY || action == Action.CANCEL)
            return failedIcon;
        else if (cartableStatus == CartableStatus.APPROVED || Role.getByValue(user.getRole()) == Role.APPROVER)
            return pendingIcon;
        else
            return defaultIcon;
    }

    /**
     * Returns null when the last action value matches no Action, "---" for NO_ACTION, and
     * otherwise a formatted string built from the action name and the last action date in long
     * date-time form.
     */
    public static String getLastActionText(CartableUserBean user) {
        Action action = Action.getByValue(user.getLastAction());
        if (action != null)
            if (action == Action.NO_ACTION)
                return "---";
            else
                return MBankApplication.appContext.getString(2131689708,
                        action.toString(),
                        DateUtil.format(
                                user.getLastActionDate(),
                                TimeShowType.LONG_DATE_TIME
                        ));
        else
            return null;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Method references send the clicks to private handlers that record the action before they
        // open the note dialog.
        approveButton.setOnClickListener(this::onApproveClick);
        denyButton.setOnClickListener(this::onDenyClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    /**
     * The action is picked from the same approvable and executable flags that set the button label
     * in bindCartable: approvable leads to approve, otherwise executable leads to execute. The
     * action string is kept in the field because the credentials
     * callback only receives credentials, and sendApprove and its success message read it later.
     */
    private void onApproveClick(View v) {
        if (!cartableBean.getCartableDetailBean().getApprovable()
                && cartableBean.getCartableDetailBean().getExecutable()) {
            action = "EXECUTE";
            new ActionDialog(getActivity(), 2131492966, true, "EXECUTE", this::executeWithNote).show();
        } else {
            action = "APPROVE";
            new ActionDialog(getActivity(), 2131492966, true, "APPROVE", this::approveWithNote).show();
        }
    }

    /**
     * Request code 1159 makes onAuthenticationComplete call sendExecute with the note stored here.
     */
    private void executeWithNote(String note) {
        this.note = note;
        AuthenticationManager.getInstance()
                .generalAuthentication(this, 1159);
    }

    /**
     * Request code 1157 sends this through sendApprove, which reads action to tell approve from
     * deny.
     */
    private void approveWithNote(String note) {
        this.note = note;
        AuthenticationManager.getInstance()
                .generalAuthentication(this, 1157);
    }

    /**
     * The action is set to "DENY" before the dialog opens, because denyWithNote uses the same
     * request code as approve.
     */
    private void onDenyClick(View v) {
        action = "DENY";
        new ActionDialog(getActivity(), 2131492966, true, "DENY", this::denyWithNote).show();
    }

    private void denyWithNote(String note) {
        this.note = note;
        // deny goes through the approve request with action "DENY"
        AuthenticationManager.getInstance()
                .generalAuthentication(this, 1157);
    }

    /**
     * Cancel needs no action string; code 1158 leads to sendCancel, which never reads the field.
     */
    private void onCancelClick(View v) {
        action = "CANCEL";
        new ActionDialog(getActivity(), 2131492966, true, "CANCEL", this::cancelWithNote).show();
    }

    private void cancelWithNote(String note) {
        this.note = note;
        AuthenticationManager.getInstance()
                .generalAuthentication(this, 1158);
    }


    /**
     * The server bean is copied into the stored Cartable, including its JSON as extra data, before
     * bindCartable runs. The order matters because bindCartable re-parses that JSON, so reversing
     * the steps would show the old state.
     */
    public void onCartableUpdated(CartableBean bean) {
        cartable.setCartableId(bean.getCartableId());
        cartable.setAmount(bean.getAmount());
        cartable.setSourceDescription(bean.getSourceComment());
        cartable.setStatus(bean.getStatus());
        cartable.setExtraData(new Gson().toJson(bean));

        // The record is saved before the listener runs, so a list refreshed from storage sees the
        // new values.
        cartable.save();

        bindCartable();
        // The adapter is rebuilt because bindCartable refilled the users list and the cartable
        // status may have changed.
        onDataError();

        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    // request codes: 1157 approve/deny, 1158 cancel, 1159 execute
    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder cred, long dialogId) {
        // A request code not listed here is ignored, so nothing is sent.
        switch (requestCode) {
            case 1157:
                sendApprove(cred, note);
                break;
            case 1158:
                sendCancel(cred, note);
                break;
            case 1159:
                sendExecute(cred, note);
                break;
        }
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long dialogId) {

    }

    @Override
    public void onRegisterNotComplete(int requestCode, long dialogId, AppPageFragment fragment) {
        // Dismisses any snackbar this fragment is showing.
        SnackUtil.dismiss(this);
    }

    @Override
    protected void onDataError() {
        // The adapter is given the cartable's current status as well as the users list.
        CartableUsersAdapter adapter = new CartableUsersAdapter(users, cartable.getStatus(), activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The same request serves both approve and deny; the action field set at click time chooses
     * which one the server performs.
     */
    private void sendApprove(BaseRequest.Builder cred, String note) {
        startProgress();
        CartableApproveRequest.Builder approveBuilder = new CartableApproveRequest.Builder(cred);
        approveBuilder
                .action(action)
                .cartableId(cartableBean.getCartableId())
                .note(note);
        CartableApproveRequest approveRequest = approveBuilder.build();
        CartableApi cartableApi = ServiceManager.getInstance().create(CartableApi.class);
        // The success message depends on the action: "APPROVE" gets one string, and any other
        // value, that is "DENY", gets another.
        cartableApi.approveCartable(approveRequest).enqueue(new ApiCallback3<CartableBean>(getBaseActivity(), "approve_cartable", true) {
            @Override
            public void onSuccess(Call<CartableBean> call, Response<CartableBean> response) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.INFO, getString(
                        "APPROVE".equals(action) ? 2131689713 : 2131689721
                ));
                // A successful approve or deny saves the record, redraws the screen and notifies
                // the refresh listener.
                onCartableUpdated(response.body());
            }
        });
    }

    /**
     * The cancel request carries only the cartable id, the note and the credentials, with no
     * action field.
     */
    private void sendCancel(BaseRequest.Builder cred, String note) {
        startProgress();
        CartableCancelRequest request = new CartableCancelRequest.Builder(cred)
                .cartableId(cartableBean.getCartableId())
                .note(note)
                .build();
        CartableApi cartableApi = ServiceManager.getInstance().create(CartableApi.class);
        // A successful cancel shows its own message and then takes the same update path as the
        // other actions.
        cartableApi.cancelCartable(request).enqueue(new ApiCallback3<CartableBean>(getBaseActivity(), "cancel_cartable") {
            @Override
            public void onSuccess(Call<CartableBean> call, Response<CartableBean> response) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.INFO, getString(
                        2131689717
                ));
                onCartableUpdated(response.body());
            }
        });
    }

    /**
     * The execute request is built from the id and the note, with no action field; the action was
     * chosen earlier by onApproveClick.
     */
    private void sendExecute(BaseRequest.Builder cred, String note) {
        startProgress();
        CartableExecuteRequest.Builder executeBuilder = new CartableExecuteRequest.Builder(cred);
        executeBuilder
                .cartableId(cartableBean.getCartableId())
                .note(note);
        CartableExecuteRequest executeRequest = executeBuilder.build();
        CartableApi cartableApi = ServiceManager.getInstance().create(CartableApi.class);
        cartableApi.executeCartable(executeRequest).enqueue(new ApiCallback3<CartableBean>(getBaseActivity(), "execute_Cartable") {
            @Override
            public void onSuccess(Call<CartableBean> call, Response<CartableBean> response) {
                SnackUtil.show(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.INFO,
                        getString(2131689729)
                );
                // The response body is passed on to onCartableUpdated, which saves it and redraws
                // the screen.
                onCartableUpdated(response.body());
            }
        });
    }

    /**
     * Set through setRefreshListener and called at the end of onCartableUpdated, after the record
     * has been saved.
     */
    public interface RefreshListener{
        /*
        This function is called when any of the fields in the details page is changed.
         */
        void onRefresh();
    }

    @Override
    public CharSequence getFooterText() {
        // Returning null gives this page no footer text.
        return null;
    }

    @Override
    public CharSequence getTitleText() {
        // The title is a fixed string resource and does not depend on the cartable.
        return getString(2131689706);
    }

    @Override
    public int getTitleResId() {
        return 1036;
    }
}
