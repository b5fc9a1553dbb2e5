/*
 * Shows the list of charities and a floating summary button, acting as the view that
 * CharityPresenter reports to. Once the view exists, the presenter is created and asked for both
 * the charity list and the summary. It answers through showCharities, showSummary, showEmptyState
 * and the progress callbacks. Each list arrival rebuilds the RecyclerView setup in onDataLoaded,
 * which hands off to onDataError to either reveal the empty view or attach a fresh adapter. An id
 * passed in the arguments opens the matching charity's details as soon as the list arrives, and
 * the floating button opens the successful-donations page with the stored summary.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.FloatingLayoutButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.Charity;
import unnamed.CharityAdapter;
import unnamed.CharityPresenter;
import unnamed.CharitySummary;
import unnamed.CharityView;
import unnamed.OnItemClickListener;
import unnamed.RecyclerDecorations;

public class CharityFragment extends AppPageFragment implements CharityView {

    /**
     * Created in onViewCreated and null before then; the retry click reuses it.
     */
    CharityPresenter presenter;

    private CustomRecycleView recyclerView;
    private CustomTextView emptyTextView;
    private FloatingLayoutButton floatingButton;

    /**
     * Starts empty so size() works before the presenter answers; showCharities replaces it whole,
     * and row clicks index straight into it.
     */
    private List<Charity> charities = new ArrayList<>();
    private CharitySummary charitySummary;
    /**
     * Optional id read from the arguments; when set, showCharities opens every charity whose id
     * matches it, ignoring case.
     */
    private String charityId = null;
    private OnItemClickListener itemClickListener;
    /**
     * Kept so onDataLoaded can remove the previous spacing decoration before adding a new one.
     */
    private RecyclerView.ItemDecoration spacingDecoration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new CharityPresenter(getContext(), this);
        // Both loads start together, and their results can arrive in either order, each through
        // its own callback.
        presenter.loadCharities(view);
        presenter.loadSummary(view);
    }

    @Override
    protected void readArguments() {
        super.readArguments();

        if (getArguments() != null) {
            charityId = getArguments().getString("id");
            // Clearing the bundle after reading means the same id is not read from it again.
            getArguments().clear();
        }
    }

    @Override
    protected void bindViews() {
        recyclerView = (CustomRecycleView) contentView.findViewById(R.id.fragment_charity_recyclerView);
        emptyTextView = (CustomTextView) contentView.findViewById(R.id.fragment_charity_text_emptyState);
        floatingButton = (FloatingLayoutButton) contentView.findViewById(R.id.fragment_charity_floating_button);
    }

    @Override
    protected void onDataLoaded() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Without removing the old decoration, every reload would stack another spacing decoration
        // on top and widen the gaps.
        if (spacingDecoration != null)
            recyclerView.removeItemDecoration(spacingDecoration);
        spacingDecoration = new RecyclerDecorations.SpacingDecoration(30, 15);
        recyclerView.addItemDecoration(spacingDecoration);
        // Caches as many off-screen row views as there are charities, e.g. 12 charities keep up to
        // 12 rows alive instead of rebinding them while scrolling.
        recyclerView.setItemViewCacheSize(charities.size());
        recyclerView.setEmptyView(emptyTextView);
        // onDataError doubles as the step that chooses between the empty view and a fresh adapter
        // for the current list.
        onDataError();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Must exist before onDataError builds an adapter, since the adapter receives this
        // listener; position is the row index into charities.
        itemClickListener = position -> onCharityClicked(position);

        floatingButton.setOnClickListener(v -> onFloatingButtonClicked(v));
    }

    private void onCharityClicked(int position) {
        openCharityDetails(charities.get(position));
    }

    private void onFloatingButtonClicked(View view) {
        openSuccessfulList();
    }

    private void openCharityDetails(Charity charity) {
        CharityDetailsFragment charityDetailsFragment = new CharityDetailsFragment();
        charityDetailsFragment.setCharity(charity);
        pushFragment(charityDetailsFragment);
    }

    private void openSuccessfulList() {
        CharitySuccessfulListFragment successfulListFragment = new CharitySuccessfulListFragment();
        successfulListFragment.showSummary(charitySummary);
        pushFragment(successfulListFragment);
    }

    @Override
    protected void onDataError() {
        // A null list leaves the current adapter and empty view as they are.
        if(charities == null)
            return;

        if(charities.size() == 0){
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
            return;
        }

        // A new adapter is built on every call over the current list; the successful-list page
        // passes true where this passes false.
        CharityAdapter adapter = new CharityAdapter(getActivity(),
                itemClickListener,
                charities,
                false);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyViewVisibility(View.GONE);
    }

    @Override
    public int getTitleResId() {
        return 1052;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_charity);
    }

    @Override
    public CharSequence getFooterText() {
        return "";
    }

    @Override
    public void showProgress() {
        startProgress();
    }

    @Override
    public void hideProgress() {
        resetActivityState();
    }

    @Override
    public void showEmptyState() {
        // Runs the normal setup first so the recycler has its empty view wired, then turns the
        // empty text into a retry control.
        onDataLoaded();

        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_refresh);
        emptyTextView.setText(getString(R.string.empty_state_loading));
        emptyTextView.setOnClickListener(v -> onEmptyStateClicked(v));
    }

    private void onEmptyStateClicked(View view) {
        // Retry reloads only the list, not the summary.
        presenter.loadCharities(view);
    }

    @Override
    public void showCharities(List<Charity> list) {
        this.charities = list;
        onDataLoaded();

        // Runs after onDataLoaded so the list is set up beneath any details page pushed here; each
        // matching charity opens its own details page.
        if(charityId != null)
            for (Charity charity : list)
                if(charity.getId().equalsIgnoreCase(charityId))
                    openCharityDetails(charity);
    }

    @Override
    public void showSummary(CharitySummary mySummary) {
        // Stored for openSuccessfulList, which hands it to the next page before pushing that page.
        charitySummary = mySummary;
        floatingButton.show();
        floatingButton.setSummary(mySummary);

        //scroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    floatingButton.show();
                } else {
                    floatingButton.hide();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
}
