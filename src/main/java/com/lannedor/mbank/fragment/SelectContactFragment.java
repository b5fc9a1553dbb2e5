/*
 * Contact picker page that lists contacts from ContactRepository in a three-column grid and
 * narrows that list as the user types a search. One shared contacts list is filled by
 * loadContacts, refilled in place by filterContacts, and handed to the adapter by onDataEmpty.
 * onDataLoaded sets up the grid and, through onDataError, creates the adapter. An empty-state view
 * appears when there are no contacts at all, or when a non-empty search matches nothing.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.map.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;

import com.lannedor.mbank.adapter.SelectContactRecyclerAdapter;
import unnamed.ContactCallback;
import unnamed.ContactRepository;

public class SelectContactFragment extends AppPageFragment {
    private CustomEditText searchInput;
    private View contactsContainer;
    private CustomRecycleView contactsList;
    private CustomTextView emptyView;
    /**
     * A single list created by loadContacts and reused afterwards; filterContacts clears and
     * refills it, so it must exist before the first text change.
     */
    private ArrayList<People> contacts;
    private SelectContactRecyclerAdapter contactAdapter;
    /**
     * Only stored and returned here; no method in this class calls it.
     */
    private ContactCallback callback;

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        return "";
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters. onDataLoaded creates contactAdapter, and loadContacts ends in
        // onDataEmpty, which needs the adapter to exist.
        onRefresh2();
        onDataLoaded();
        loadContacts();
    }

    @Override
    protected void bindViews() {
        contactsContainer = findViewById(R.id.contacts_container);
        searchInput = (CustomEditText) findViewById(R.id.search_input);
        emptyView = (CustomTextView) findViewById(R.id.no_contacts);
        contactsList = (CustomRecycleView) findViewById(R.id.contacts_list);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Runs on every character change, so each keystroke queries the repository and may
                // refresh the grid.
                filterContacts(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    @Override
    protected void onDataLoaded() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        contactsList.setLayoutManager(layoutManager);
        // With no item animator, the full notifyDataSetChanged refresh after each search redraws
        // without item animations.
        contactsList.setItemAnimator(null);
        contactsList.setEmptyView(emptyView);
        // The empty view starts hidden; loadContacts and filterContacts decide when it appears.
        contactsList.setEmptyViewVisibility(View.GONE);
        onDataError();
    }

    @Override
    protected void onDataError() {
        // This override is where the adapter is created and attached; onDataLoaded relies on it.
        contactAdapter = new SelectContactRecyclerAdapter(this);
        contactsList.setAdapter(contactAdapter);
    }

    @Override
    protected void onDataEmpty() {
        super.onDataEmpty();
        // Pushes the current contacts list into the adapter and refreshes the whole grid; this
        // runs after both loading and filtering.
        contactAdapter.setPeople(contacts);
        contactAdapter.notifyDataSetChanged();
    }

    private void loadContacts() {
        startProgress();
        contacts = new ArrayList<>();
        // Copies the repository result into the fresh list, so later filtering can clear and
        // refill this field.
        contacts.addAll(ContactRepository.getInstance().getContacts());
        resetActivityState();
        if (contacts == null || contacts.isEmpty()) {
            // When the repository returns nothing, the container is hidden and the empty view
            // shown, and the adapter still receives the empty list.
            contactsContainer.setVisibility(View.GONE);
            contactsList.setEmptyViewVisibility(View.VISIBLE);
        }
        onDataEmpty();
    }

    private void filterContacts(String input) {
        contacts.clear();
        contacts.addAll(ContactRepository.getInstance().searchContacts(input));

        if (contacts == null || contacts.isEmpty()) {
            // An empty result with search text shows the empty view and leaves the adapter
            // unrefreshed. An empty result with an empty search, such as after deleting all text,
            // hides the empty view and reshows the container.
            if (!searchInput.getText().toString().isEmpty()) {
                contactsList.setEmptyViewVisibility(View.VISIBLE);
            } else {
                contactsList.setEmptyViewVisibility(View.GONE);
                contactsContainer.setVisibility(View.VISIBLE);
                onDataEmpty();
            }
        } else {
            // With matches, the container reappears even if loadContacts had hidden it.
            contactsList.setEmptyViewVisibility(View.GONE);
            contactsContainer.setVisibility(View.VISIBLE);
            onDataEmpty();
        }
    }

    public ContactCallback getCallback() {
        return callback;
    }

    public void setCallback(ContactCallback callback) {
        this.callback = callback;
    }


}
