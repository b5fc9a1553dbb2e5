/*
 * Lists the stored contacts from TransactionRepository in a three-column right-to-left grid, with
 * a debounced search box, a clear button and a floating add button. onViewCreated asks for
 * READ_CONTACTS when it is missing but loads at once anyway, and loads again if the permission is
 * granted. Each load sets up the grid and attaches a new adapter through onDataLoaded and
 * onDataError. It then refills the shared people list, and onDataEmpty pushes that list to the
 * adapter. Search results refill the same list in place and go through the same onDataEmpty
 * refresh.
 */
package com.lannedor.mbank.fragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import io.reactivex.disposables.Disposable;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.RtlGridLayoutManager;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.TransactionRepository;
import com.lannedor.mbank.adapter.ContactRecyclerAdapter;
import unnamed.ContactPermissionHelper;

/**
 * Contact list shown as a three-column grid with live search and an add button. Contacts come from
 * TransactionRepository, not the device contacts provider.
 */
public class ContactFragment extends AppPageFragment {

    private View emptyContainer;
    private CustomTextView emptyText;
    private CustomRecycleView recyclerView;
    private CustomEditText searchField;
    private ImageView clearButton;
    private FloatingActionButton addButton;

    private ContactRecyclerAdapter adapter;

    private Disposable searchSubscription;

    /**
     * Reused for every load and search: cleared and refilled in place, never replaced.
     */
    private ArrayList<People> people = new ArrayList<>();

    /**
     * Matched against the request code in onRequestPermissionsResult; results for any other code
     * are ignored there.
     */
    private int permissionRequestCode = 100;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!ContactPermissionHelper.hasContactsPermission(getContext())) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_CONTACTS},
                    permissionRequestCode);
        }
        // Loading does not wait for the permission answer; a later grant runs the same two calls
        // again.
        onDataLoaded();
        loadContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads only for this request code when the first result is a grant; a denial, or the
        // empty result array of a cancelled request, leaves the first load as it was.
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager
                .PERMISSION_GRANTED) {
            onDataLoaded();
            loadContacts();
        }
    }

    @Override
    protected void bindViews() {
        emptyContainer = findViewById(R.id.empty_container);
        searchField = (CustomEditText) findViewById(R.id.contact_search_field);
        emptyText = (CustomTextView) findViewById(R.id.empty_text);
        recyclerView = (CustomRecycleView) findViewById(R.id.accounts_recycler);
        clearButton = (ImageView) findViewById(R.id.clear_button);
        addButton = (FloatingActionButton) findViewById(R.id.add_button);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The add button hides while the grid is dragged or settling and comes back once
                // scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    addButton.show(true);
                else
                    addButton.hide(true);
            }
        });
        // Text changes within 150 ms collapse into the last one, so quickly typing "ali" runs a
        // single search; results move to the main thread before filterContacts touches views.
        searchSubscription = RxTextView.afterTextChangeEvents(searchField)
                .debounce(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(ContactFragment::extractQueryText)
                .subscribe(this::filterContacts);
        addButton.setOnClickListener((View view) -> onAddClicked(view));
        clearButton.setOnClickListener((View view) -> onClearClicked(view));
    }

    @Override
    public void onDestroyView() {
        // Ends the search stream so a pending debounced event cannot reach views that are being
        // torn down.
        if (searchSubscription != null)
            searchSubscription.dispose();
        super.onDestroyView();
    }

    private static String extractQueryText(TextViewAfterTextChangeEvent event) throws Exception {
        // Leading and trailing spaces are dropped, so "  ali " searches for "ali" and a field
        // holding only spaces counts as an empty query.
        return event.view().getText().toString().trim();
    }

    private void onAddClicked(View view) {
        Bundle bundle = new Bundle();
        // Opens the add screen in ADD mode with PEOPLE_ID 0, the same key ContactAccountFragment
        // reads.
        bundle.putInt("CONTACT_MODE", ContactManagementFragment.Mode.ADD.ordinal());
        bundle.putLong("PEOPLE_ID", 0);
        presenterHolder.openFragment(1009, bundle);
    }

    private void onClearClicked(View view) {
        // Clearing the text fires a change event, which after the debounce reloads every contact
        // through filterContacts.
        if (!TextUtils.isEmpty(searchField.getText()))
            searchField.setText("");
    }


    @Override
    protected void onDataLoaded() {
        // Calling onDataError at the end creates and attaches a new adapter, so each reload starts
        // from a fresh one.
        RtlGridLayoutManager rtlGridLayoutManager = new RtlGridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(rtlGridLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setEmptyView(emptyText);
        // The empty view starts hidden; loadContacts and filterContacts decide when it shows.
        recyclerView.setEmptyViewVisibility(View.GONE);
        onDataError();
    }

    @Override
    protected void onDataError() {
        adapter = new ContactRecyclerAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDataEmpty() {
        super.onDataEmpty();
        adapter.setPeoples(people);
        adapter.notifyDataSetChanged();
    }

    private void loadContacts() {
        startProgress();
        people.clear();
        people.addAll(TransactionRepository.getInstance().getAllPeople());
        resetActivityState();
        // With no stored contacts at all, emptyContainer is hidden and the grid's empty view is
        // shown instead.
        if (people.isEmpty()) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        }
        onDataEmpty();
    }

    private void filterContacts(String query) {
        // The same icon acts as a search hint for an empty query and as a clear button otherwise.
        if (query.isEmpty())
            clearButton.setImageResource(R.drawable.ic_search_button);
        else
            clearButton.setImageResource(R.drawable.ic_clear_grey);

        people.clear();
        // An empty query lists every contact; any other query goes through searchPeople.
        List<People> result = query.isEmpty() ? TransactionRepository.getInstance().getAllPeople() : TransactionRepository.getInstance().searchPeople(query);
        people.addAll(result);

        // This check reads the field's current text, not the debounced query. A search with no
        // matches shows the empty view and refreshes the adapter with the empty list.
        if (people.isEmpty() && !searchField.getText().toString().isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
            adapter.setPeoples(people);
            adapter.notifyDataSetChanged();
            return;
        }
        // Any match restores the grid and emptyContainer; an empty query with no stored contacts
        // matches neither branch and keeps the current visibility.
        if (people.size() > 0) {
            recyclerView.setEmptyViewVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        }
        // Hands the refilled list to the adapter and redraws it.
        onDataEmpty();
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.accounts);
    }

    @Override
    public int getTitleResId() {
        return 1011;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
