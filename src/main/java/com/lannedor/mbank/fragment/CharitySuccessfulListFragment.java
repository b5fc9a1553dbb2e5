/*
 * Shows the successful charity donations with a header summarising them and a floating menu whose
 * FAQ button opens a web page. The summary has to be set through showSummary before the view is
 * created, as CharityFragment does, because initHeader reads it only once, right after the
 * presenter starts loading the list. The list arrives through showCharities, which runs
 * onDataLoaded; that configures the RecyclerView and hands off to onDataError to show the empty
 * view or attach an adapter with no click listener. Scrolling hides the menu button, and an idle
 * list shows it again.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import unnamed.AmountFormatter;
import unnamed.Charity;
import unnamed.CharityAdapter;
import unnamed.CharityPresenter;
import unnamed.CharitySummary;
import unnamed.CharityView;
import unnamed.RecyclerDecorations;

public class CharitySuccessfulListFragment extends AppPageFragment implements CharityView {

    CharityPresenter presenter;

    private CustomRecycleView recyclerView;
    private CustomTextView emptyTextView;
    private TextView countText;
    private TextView amountText;
    private TextView dateText;
    private FloatingActionMenu actionMenu;
    private FloatingActionButton faqButton;

    /**
     * Empty until showCharities replaces it; its size also sets the row-view cache.
     */
    private List<Charity> charities = new ArrayList<>();
    /**
     * Set through showSummary; a call after the view exists only stores it, since the header is
     * drawn once in initHeader.
     */
    private CharitySummary charitySummary;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charity_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new CharityPresenter(getContext(), this);
        presenter.loadSuccessfulCharities(view);
        // The header is filled right away from the stored summary and is not redrawn when the
        // presenter answers.
        initHeader();
    }

    private void initHeader() {
        // With no summary, the header views keep whatever text the layout gives them.
        if(charitySummary == null)
            return;

        // The count is passed as a format argument to the string resource.
        countText.setText(getString(R.string.text_title_charity_side_count,
                charitySummary.getCount()));

        amountText.setText(getString(R.string.text_title_charity_charity_side_amount,
                AmountFormatter.formatAmount(charitySummary.getAmount())));

        // The summary's date must be non-null, since it is unboxed to a long before formatting.
        dateText.setText(AmountFormatter.formatDate(charitySummary.getDate().longValue()));
    }

    @Override
    protected void bindViews() {
        recyclerView = (CustomRecycleView) findViewById(R.id.fragment_charity_list_recyclerView);
        emptyTextView = (CustomTextView) findViewById(R.id.fragment_charity_list_text_emptyState);
        countText = (TextView) findViewById(R.id.fragment_charity_list_text_header_count);
        amountText = (TextView) findViewById(R.id.fragment_charity_list_text_header_amount);
        dateText = (TextView) findViewById(R.id.fragment_charity_list_text_header_date);
        actionMenu = (FloatingActionMenu) findViewById(R.id.fragment_charity_list_fam);
        faqButton = (FloatingActionButton) findViewById(R.id.fragment_charity_list_fab_faq);
    }

    @Override
    protected void onDataLoaded() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Checking the count keeps a reload from stacking a second spacing decoration; no
        // reference is kept, so any existing decoration counts.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new RecyclerDecorations.SpacingDecoration(30, 15));
        recyclerView.setItemViewCacheSize(charities.size());
        recyclerView.setEmptyView(emptyTextView);
        // onDataError doubles as the step that shows the empty view or attaches an adapter for the
        // current list.
        onDataError();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        //scroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    actionMenu.showMenuButton(true);
                } else {
                    actionMenu.hideMenuButton(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        faqButton.setOnClickListener(v -> onFaqButtonClicked(v));
    }

    private void onFaqButtonClicked(View view) {
        openFaq();
    }

    private void openFaq() {
        CharityWebViewFragment webViewFragment = new CharityWebViewFragment();
        // The web page reads these two keys; passing both overrides its default title and address.
        Bundle args = new Bundle();
        args.putString("CharityExternalLink", "http://apps.provider.example/faq/FAQ.html");
        args.putString("CharityAboutActTitle", getString(R.string.title_charity_act_about));
        webViewFragment.setArguments(args);
        pushFragment(webViewFragment);
    }

    @Override
    protected void onDataError() {
        if(charities == null)
            return;

        if(charities.size() == 0){
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
            return;
        }

        // No click listener is given, so this page never handles row taps; the flag is true here
        // and false on the main charity page.
        CharityAdapter adapter = new CharityAdapter(getActivity(),
                null,
                charities,
                true);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyViewVisibility(View.GONE);
    }

    @Override
    public int getTitleResId() {
        return 1055;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_charity_successful_list);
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
        onDataLoaded();

        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_refresh);
        emptyTextView.setText(getString(R.string.empty_state_loading));
        emptyTextView.setOnClickListener(v -> onEmptyStateClicked(v));
    }

    private void onEmptyStateClicked(View view) {
        // Retry reloads the successful list only; the header stays as first drawn.
        presenter.loadSuccessfulCharities(view);
    }

    @Override
    public void showCharities(List<Charity> list) {
        this.charities = list;
        onDataLoaded();
    }

    @Override
    public void showSummary(CharitySummary mySummary) {
        charitySummary = mySummary;
    }
}
