package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomRecycleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The charity's successful projects, under the totals given by bindCharityInfo. The FAQ button
 * opens the charity FAQ page.
 */
public class SuccessfulProjectsFragment extends BaseFragment {
    public CharityInfo charityInfo;
    public CustomRecycleView recyclerView;
    public TextView emptyView;
    public TextView countView;
    public TextView amountView;
    public View faqButton;

    public void bindCharityInfo(CharityInfo info) {
        this.charityInfo = info;
        if (countView != null) showCharityInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charity_list, container, false);
    }

    @Override
    public void findViews() {
        recyclerView = rootView.findViewById(R.id.fragment_charity_list_recyclerView);
        emptyView = rootView.findViewById(R.id.fragment_charity_list_text_emptyState);
        countView = rootView.findViewById(R.id.fragment_charity_list_text_header_count);
        amountView = rootView.findViewById(R.id.fragment_charity_list_text_header_amount);
        faqButton = rootView.findViewById(R.id.fragment_charity_list_fab_faq);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        faqButton.setOnClickListener(v -> navigateTo(new CharityAboutFragment()));
    }

    @Override
    public void onReady() {
        super.onReady();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setEmptyView(emptyView);
        showCharityInfo();
        loadProjects();
    }

    private void showCharityInfo() {
        if (charityInfo == null) return;
        countView.setText(getString(R.string.text_title_charity_side_count, String.valueOf(charityInfo.getSuccessfulProjectCount())));
        amountView.setText(getString(R.string.text_title_charity_charity_side_amount, MoneyFormatter.formatAmount(charityInfo.getFundedAmount()).toString()));
    }

    private void loadProjects() {
        if (!NetworkUtils.isNetworkAvailable(context, rootView)) return;
        startProgress();
        Map<String, Object> request = new HashMap<>();
        request.put("successful", true);
        ApiClient.getInstance().getService(PageViewHelper.CharityApi.class).getProjects(request).enqueue(new Callback<PageViewHelper.ProjectsResponse>() {
            @Override
            public void onResponse(Call<PageViewHelper.ProjectsResponse> call, Response<PageViewHelper.ProjectsResponse> response) {
                stopProgress();
                if (!isAdded()) return;
                List<CharityProject> projects = response.body() == null ? null : response.body().getProjects();
                if (projects == null || projects.isEmpty()) {
                    recyclerView.setEmptyViewVisibility(View.VISIBLE);
                    return;
                }
                recyclerView.setEmptyViewVisibility(View.GONE);
                recyclerView.setAdapter(new ProjectAdapter(context, null, projects, true));
            }

            @Override
            public void onFailure(Call<PageViewHelper.ProjectsResponse> call, Throwable t) {
                stopProgress();
                if (isAdded()) recyclerView.setEmptyViewVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getPageId() {
        return 1052;
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_charity_successful_list);
    }

    @Override
    public CharSequence getSubtitle() {
        return "";
    }
}
