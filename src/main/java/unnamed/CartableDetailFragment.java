/*
 * Shows one stored cartable and lets the user approve, deny, execute or cancel it. The Cartable
 * passed to newInstance is read back in onViewCreated, its JSON extra data is parsed into a
 * CartableBean, and bindDetails fills the text fields, the creator and executor timeline rows, the
 * list of other users and the action buttons. A button click stores the action, opens a note
 * dialog, and the chosen request method keeps the note and asks AuthenticationManager for
 * authentication with a request code; onAuthenticationComplete maps that code to the matching
 * network call. A successful call hands the returned bean to onCartableUpdated, which saves it,
 * rebinds the screen and notifies the refresh listener.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.MBankApplication;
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
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.TimelineItemView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CartableDetailFragment extends BaseFragment implements AuthenticationListener {
    /**
     * Marker drawables are static, so every instance and every timeline row share the same four
     * Drawable objects; getMarkerDrawable loads them from the application context on demand.
     */
    public static Drawable futureMarker;
    public static Drawable currentMarker;
    public static Drawable doneMarker;
    public static Drawable rejectedMarker;
    /**
     * Set by the click handler before its dialog opens. approveCartable sends it as the request
     * action and uses it to choose the success message.
     */
    public String action;
    /**
     * Lists the users whose role is neither creator nor executor; refreshUserList replaces its
     * adapter on each rebind.
     */
    public RecyclerView recyclerView;
    public TimelineItemView requestTimeMarker;
    public TextView requestDateTextView;
    public TextView requesterCancelNoteTextView;
    public TextView requesterNameTextView;
    public TimelineItemView executeTimeMarker;
    public TextView executeDateTextView;
    public TextView executorNameTextView;
    public TextView executeNoteTextView;
    public TextView sourceNoteTextView;
    public TextView sourceAccountTextView;
    public TextView destinationNoteTextView;
    public TextView destinationAccountTextView;
    public TextView stateTextView;
    public TextView cartableNumberTextView;
    public TextView amountTextView;
    public TextView expireDateTextView;
    /**
     * bindDetails sets this label to approve, execute or execute-again, and onApproveClick picks
     * its request from the same bean flags.
     */
    public TextView approveAction;
    public View denyAction;
    public View cancelAction;
    /**
     * Hidden by bindDetails when none of the approve, deny or cancel buttons is visible.
     */
    public View actionsLayout;

    /**
     * Optional; called only after a successful approve, cancel or execute has been saved and
     * rebound.
     */
    public OnRefreshListener refreshListener;
    /**
     * Refilled by bindDetails on each call and passed to every new adapter that refreshUserList
     * creates.
     */
    public List<CartableUserBean> cartableUsers = new ArrayList<>();
    /**
     * Read from the arguments in onViewCreated; its extra data is the JSON source that
     * cartableBean is parsed from.
     */
    public Cartable cartable;
    /**
     * Re-parsed from cartable's extra data on each bindDetails call; its id goes into every
     * approve, cancel and execute request.
     */
    public CartableBean cartableBean;
    /**
     * Holds the dialog text between the request method and the authentication callback, which
     * reads it back and passes it to the network call.
     */
    public String note;

    /**
     * Stores the cartable under the key Cartable, the same key onViewCreated reads, so the value
     * is kept with the fragment's arguments.
     */
    public static CartableDetailFragment newInstance(Cartable cartable) {
        Bundle args = new Bundle();
        args.putSerializable("Cartable", cartable);
        CartableDetailFragment fragment = new CartableDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each request method only records the note and starts authentication; the network call
     * happens later, when the matching code reaches onAuthenticationComplete.
     */
    private void requestExecute(String note) {
        this.note = note;
        // Code 1159 is routed to executeCartable.
        AuthenticationManager.getInstance().requestAuthentication(this, 1159);
    }

    private void requestApprove(String note) {
        this.note = note;
        // Code 1157 is routed to approveCartable, which sends whatever the action field holds at
        // that moment.
        AuthenticationManager.getInstance().requestAuthentication(this, 1157);
    }

    private void requestDeny(String note) {
        this.note = note;
        // a denial goes out as an approve request carrying the DENY action
        AuthenticationManager.getInstance().requestAuthentication(this, 1157);
    }

    private void requestCancel(String note) {
        this.note = note;
        // Code 1158 is routed to cancelCartable.
        AuthenticationManager.getInstance().requestAuthentication(this, 1158);
    }

    /**
     * Whether the button executes or approves follows the bean's approvable and executable flags,
     * the same ones that set the button's label: approvable approves, otherwise executable executes.
     */
    private void onApproveClick(View v) {
        // Example: approvable false and executable true stores EXECUTE and goes through
        // requestExecute. Approvable true takes the approve path whatever executable holds.
        if (!cartableBean.getCartableDetailBean().getApprovable()
                && cartableBean.getCartableDetailBean().getExecutable()) {
            action = "EXECUTE";
            new ConfirmNoteDialog(getHostActivity(), R.layout.confirm_with_note_dialog, true, action, this::requestExecute).show();
        } else {
            action = "APPROVE";
            new ConfirmNoteDialog(getHostActivity(), R.layout.confirm_with_note_dialog, true, "APPROVE", this::requestApprove).show();
        }
    }

    private void onDenyClick(View v) {
        // DENY stays in action until the response arrives, so approveCartable sends it and the
        // success snackbar, which tests only for APPROVE, shows the denied message.
        action = "DENY";
        new ConfirmNoteDialog(getHostActivity(), R.layout.confirm_with_note_dialog, true, "DENY", this::requestDeny).show();
    }

    private void onCancelClick(View v) {
        action = "CANCEL";
        new ConfirmNoteDialog(getHostActivity(), R.layout.confirm_with_note_dialog, true, "CANCEL", this::requestCancel).show();
    }

    /**
     * Static accessor for approveCartable's response callback. It reads action when the response
     * arrives, not when the request was sent.
     */
    public static String getAction(CartableDetailFragment cartableDetailFragment) {
        return cartableDetailFragment.action;
    }

    public final void bindDetails() {
        // Because parsing happens on every call, a rebind after onCartableUpdated shows the bean
        // that the server returned.
        cartableBean = new Gson().fromJson(cartable.getExtraData(), CartableBean.class);
        cartableNumberTextView.setText(String.format("%s %s", getString(R.string.request_detail), cartable.getCartableId()));
        stateTextView.setText(cartable.getStatus().toString());
        amountTextView.setText(String.format("%s: %s", getString(R.string.amount), MoneyFormatter.formatAmount(cartable.getAmount())));
        // Id, status and amount come from the stored cartable, while the expiration date and the
        // text fields below come from the parsed bean.
        expireDateTextView.setText(String.format("%s %s", getString(R.string.expire_date), DateUtils.formatTime(cartableBean.getExpirationDate(), TimeShowType.LONG_DATE_TIME)));
        sourceAccountTextView.setText(cartableBean.getSourceDeposit());
        // The view is made visible first, so a rebind shows it again if a description has appeared
        // since an earlier bind hid it.
        sourceNoteTextView.setVisibility(View.VISIBLE);
        if (cartableBean.getDescription() != null)
            sourceNoteTextView.setText(String.format("%s: %s", getString(R.string.note), cartableBean.getDescription()));
        else
            sourceNoteTextView.setVisibility(View.GONE);
        destinationAccountTextView.setText(cartableBean.getCartableDetailBean().getServiceDetailBean().getDestinationDeposit());
        destinationNoteTextView.setVisibility(View.VISIBLE);
        if (cartableBean.getCartableDetailBean().getServiceDetailBean().getDestinationComment() != null)
            destinationNoteTextView.setText(String.format("%s: %s", getString(R.string.cartable_note_for_destination), cartableBean.getCartableDetailBean().getServiceDetailBean().getDestinationComment()));
        else
            destinationNoteTextView.setVisibility(View.GONE);

        // Roles are compared without regard to case. If several users share the creator or
        // executor role, the last one in the list is the one shown.
        CartableUserBean creator = null, executor = null;
        // Cleared first so that a rebind does not add the same users a second time.
        cartableUsers.clear();
        for (CartableUserBean cartableUserBean : cartableBean.getCartableDetailBean().getCartablUserBeen()) {
            if (cartableUserBean.getRole().equalsIgnoreCase(Role.CREATOR.getVal())) {
                creator = cartableUserBean;
            } else if (cartableUserBean.getRole().equalsIgnoreCase(Role.EXECUTOR.getVal())) {
                executor = cartableUserBean;
            } else {
                cartableUsers.add(cartableUserBean);
            }
        }
        // If no creator or executor is found, the matching timeline row keeps whatever its views
        // held before this call.
        if (creator != null) {
            requesterNameTextView.setText(creator.getName());
            // getActionText returns null for an unrecognised action value, and a TextView shows
            // null text as empty.
            requestDateTextView.setText(getActionText(creator));
            requesterCancelNoteTextView.setVisibility(View.VISIBLE);
            if (creator.getLastActionNote() != null)
                requesterCancelNoteTextView.setText(creator.getLastActionNote());
            else
                requesterCancelNoteTextView.setVisibility(View.GONE);
            requestTimeMarker.setMarker(getMarkerDrawable(creator, cartable.getStatus()));
        }
        if (executor != null) {
            executorNameTextView.setText(executor.getName());
            executeDateTextView.setText(getActionText(executor));
            if (executor.getLastActionNote() != null) {
                executeNoteTextView.setText(executor.getLastActionNote());
                executeNoteTextView.setVisibility(View.VISIBLE);
            } else
                executeNoteTextView.setVisibility(View.GONE);
            executeTimeMarker.setMarker(getMarkerDrawable(executor, cartable.getStatus()));
        }


        // Becomes true if any of the three buttons is shown; it decides whether actionsLayout is
        // visible.
        boolean visible = false;
        if (cartableBean.getCartableDetailBean().getApprovable()) {
            approveAction.setText(R.string.cartable_approve);
            approveAction.setVisibility(View.VISIBLE);
            denyAction.setVisibility(View.VISIBLE);
            visible = true;
        } else if (cartableBean.getCartableDetailBean().getExecutable()) {
            // Execute-again is offered only when the bean's status is UNSUCCESSFUL. The deny
            // button is shown for executable cartables as well as approvable ones.
            approveAction.setText(cartableBean.getStatus() == CartableStatus.UNSUCCESSFUL ? R.string.cartable_execute_again : R.string.cartable_execute);
            approveAction.setVisibility(View.VISIBLE);
            denyAction.setVisibility(View.VISIBLE);
            visible = true;
        } else {
            approveAction.setVisibility(View.GONE);
            denyAction.setVisibility(View.GONE);
        }
        // Cancel does not depend on the other two flags. Example: approvable and executable false,
        // cancellable true shows only the cancel button, and the layout stays visible.
        if (cartableBean.getCartableDetailBean().getCancellable()) {
            cancelAction.setVisibility(View.VISIBLE);
            visible = true;
        } else
            cancelAction.setVisibility(View.GONE);

        actionsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns null when Action does not recognise the last action value and three dashes for
     * NO_ACTION. Otherwise it returns the action name and its long-format date, filled into a
     * string resource through the application context, which is why the method can be static.
     */
    public static String getActionText(CartableUserBean cartableUserBean) {
        Action action = Action.getByValue(cartableUserBean.getLastAction());
        if (action != null)
            return action == Action.NO_ACTION ? "---" : MBankApplication.appContext.getString(R.string.cartable_action_parameter_date_parameter, action.toString(), DateUtils.formatTime(cartableUserBean.getLastActionDate(), TimeShowType.LONG_DATE_TIME));
        return null;
    }

    public static Drawable getMarkerDrawable(CartableUserBean cartableUserBean, CartableStatus status) {
        // All four drawables are reloaded if any one is null, so the cache is filled in a single
        // step.
        if (futureMarker == null || currentMarker == null || doneMarker == null || rejectedMarker == null) {
            futureMarker = ContextCompat.getDrawable(MBankApplication.appContext, R.drawable.ic_marker_future);
            currentMarker = ContextCompat.getDrawable(MBankApplication.appContext, R.drawable.ic_marker_current);
            doneMarker = ContextCompat.getDrawable(MBankApplication.appContext, R.drawable.ic_marker_done);
            rejectedMarker = ContextCompat.getDrawable(MBankApplication.appContext, R.drawable.ic_marker_rejected);
        }
        Action action = Action.getByValue(cartableUserBean.getLastAction());
        // The user's own last action comes before the cartable status: create, approve and execute
        // give the done marker, while deny and cancel give the rejected marker.
        if (action == Action.CREATE || action == Action.APPROVE || action == Action.EXECUTE) {
            return doneMarker;
        } else if (action == Action.DENY || action == Action.CANCEL) {
            return rejectedMarker;
        } else if (status == CartableStatus.APPROVED || Role.getByValue(cartableUserBean.getRole()) == Role.APPROVER)
            return currentMarker;
        // A user with no decisive action gets the current marker when the cartable is APPROVED or
        // the user's role is APPROVER. Otherwise the user gets this future marker; for example, an
        // executor with NO_ACTION on a cartable in any other status.
        return futureMarker;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.cartable);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public int getPageId() {
        return 1036;
    }

    /**
     * Copies the server's bean into the stored cartable and writes the whole bean back as JSON
     * extra data, so bindDetails re-parses the new state. The adapter is rebuilt after bindDetails
     * because that call refills cartableUsers and the status may have changed.
     */
    public void onCartableUpdated(CartableBean bean) {
        cartable.setCartableId(bean.getCartableId());
        cartable.setAmount(bean.getAmount());
        cartable.setSourceDescription(bean.getSourceComment());
        cartable.setStatus(bean.getStatus());
        cartable.setExtraData(new Gson().toJson(bean));
        cartable.save();
        bindDetails();
        refreshUserList();
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * A new adapter is built on each call because the adapter receives the cartable status only
     * when it is constructed.
     */
    public void refreshUserList() {
        CartableUsersAdapter cartableUsersAdapter = new CartableUsersAdapter(cartableUsers, cartable.getStatus(), context);
        recyclerView.setAdapter(cartableUsersAdapter);
    }

    /**
     * This method is reached only through code 1157, from requestApprove or requestDeny, so action
     * holds APPROVE or DENY. That value is sent together with the bean's id and the note.
     */
    public final void approveCartable(BaseRequest.Builder authBuilder, String note) {
        startProgress();
        CartableApproveRequest.Builder approveRequest = new CartableApproveRequest.Builder(authBuilder);
        approveRequest
                .action(action)
                .cartableId(cartableBean.getCartableId())
                .note(note);
        Call<CartableBean> call = ServiceProvider.getInstance().create(CartableApi.class).approveCartable(approveRequest.build());
        call.enqueue(new ApiResponseCallback<CartableBean>(getRequestHost(), "approve_cartable", true) {
            @Override
            public void onSuccess(Call<CartableBean> call, Response<CartableBean> response) {
                // Any action value other than APPROVE gives the denied message.
                SnackbarHelper.showSnackbar(CartableDetailFragment.this.getHostActivity(), CartableDetailFragment.this.rootView, 0, SnackType.INFO, CartableDetailFragment.this.getString("APPROVE".equals(CartableDetailFragment.getAction(CartableDetailFragment.this)) ? R.string.cartable_approved_successfully : R.string.cartable_denied_successfully));
                onCartableUpdated(response.body());
            }
        });
    }

    @Override
    public void setupRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(null);
        recyclerView.setNestedScrollingEnabled(false);
        // Shows the users that the preceding bindDetails call collected.
        refreshUserList();
    }

    @Override
    public void findViews() {
        recyclerView = findView(R.id.recyclerView);
        requestTimeMarker = findView(R.id.requestTimeMarker);
        requestDateTextView = findView(R.id.request_date_text_view);
        requesterCancelNoteTextView = findView(R.id.requester_cancel_note_text_view);
        requesterNameTextView = findView(R.id.requester_name_text_view);
        executeTimeMarker = findView(R.id.executeTimeMarker);
        executeDateTextView = findView(R.id.execute_date_text_view);
        executorNameTextView = findView(R.id.executor_name_text_view);
        executeNoteTextView = findView(R.id.execute_note_text_view);
        sourceNoteTextView = findView(R.id.source_note_text_view);
        sourceAccountTextView = findView(R.id.source_account_text_view);
        destinationNoteTextView = findView(R.id.destination_note_text_view);
        destinationAccountTextView = findView(R.id.destination_account_text_view);
        stateTextView = findView(R.id.state_text_view);
        cartableNumberTextView = findView(R.id.cartable_number_text_view);
        amountTextView = findView(R.id.amount_text_view);
        expireDateTextView = findView(R.id.expire_date_text_view);
        approveAction = findView(R.id.approve_cartable_action);
        denyAction = findView(R.id.deny_cartable_action);
        cancelAction = findView(R.id.cancel_cartable_action);
        actionsLayout = findView(R.id.actions_layout);

        // The line before the request marker and the line after the execute marker are
        // transparent, so the timeline visibly begins at the request row and ends at the execution
        // row.
        requestTimeMarker.setStartLine(Color.TRANSPARENT, TimelineItemView.LINE_TYPE_START);
        executeTimeMarker.setEndLine(Color.TRANSPARENT, TimelineItemView.LINE_TYPE_END);
    }

    @Override
    public void onCardInformationNotComplete(int requestCode, long time) {

    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        approveAction.setOnClickListener(this::onApproveClick);
        denyAction.setOnClickListener(this::onDenyClick);
        cancelAction.setOnClickListener(this::onCancelClick);
    }

    @Override
    public void onAuthenticationComplete(int requestCode, BaseRequest.Builder authBuilder, long userInfoId) {
        // The codes match the ones the request methods pass; any other code is ignored.
        switch (requestCode) {
            case 1157:
                approveCartable(authBuilder, note);
                break;
            case 1158:
                cancelCartable(authBuilder, note);
                break;
            case 1159:
                executeCartable(authBuilder, note);
                break;
        }
    }

    @Override
    public void onRegisterNotComplete(int requestCode, long userInfoId) {
        // When registration is incomplete, the deposit prompt is shown and no cartable call is
        // made.
        SnackbarHelper.showDepositPromptFor(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cartable_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindDetails must run before setupRecycler so that the first adapter receives the
        // filtered user list. Both use the view fields, so findViews must already have filled
        // them.
        cartable = (Cartable) getArguments().get("Cartable");
        bindDetails();
        setupRecycler();
    }

    /**
     * Called after each successful action, once the cartable has been saved and the screen
     * rebound.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Reached through code 1158. It sends only the cartable id and the note; the action field is
     * not included.
     */
    public final void cancelCartable(BaseRequest.Builder authBuilder, String note) {
        startProgress();
        CartableCancelRequest cancelRequest = new CartableCancelRequest.Builder(authBuilder)
                .cartableId(cartableBean.getCartableId())
                .note(note).build();
        Call<CartableBean> call = ServiceProvider.getInstance().create(CartableApi.class).cancelCartable(cancelRequest);
        call.enqueue(new ApiResponseCallback<CartableBean>(getRequestHost(), "cancel_cartable") {
            @Override
            public void onSuccess(Call<CartableBean> call, Response<CartableBean> response) {
                SnackbarHelper.showSnackbar(CartableDetailFragment.this.getHostActivity(), CartableDetailFragment.this.rootView, 0, SnackType.INFO, CartableDetailFragment.this.getString(R.string.cartable_canceled_successfully));
                onCartableUpdated(response.body());
            }
        });
    }


    /**
     * Reached through code 1159. Like cancel, it sends only the id and the note, and success shows
     * a fixed executed message before the update.
     */
    public final void executeCartable(BaseRequest.Builder authBuilder, String note) {
        startProgress();
        CartableExecuteRequest.Builder cartableExecuteRequest = new CartableExecuteRequest.Builder(authBuilder);
        cartableExecuteRequest
                .cartableId(cartableBean.getCartableId())
                .note(note);
        Call<CartableBean> call = ServiceProvider.getInstance().create(CartableApi.class).executeCartable(cartableExecuteRequest.build());
        call.enqueue(new ApiResponseCallback<CartableBean>(getRequestHost(), "execute_Cartable") {
            @Override
            public void onSuccess(Call<CartableBean> call, Response<CartableBean> response) {
                SnackbarHelper.showSnackbar(CartableDetailFragment.this.getHostActivity(), CartableDetailFragment.this.rootView, 0, SnackType.INFO, CartableDetailFragment.this.getString(R.string.cartable_executed_successfully));
                onCartableUpdated(response.body());
            }
        });
    }
}
