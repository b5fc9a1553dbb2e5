/*
 * Shows a list of charity projects with a floating button that opens the successful projects
 * screen. PageViewHelper is created in onViewCreated with this fragment as its view and starts the
 * loads. The CharityView callbacks onProjectsLoaded, showLoadError and bindCharityInfo then
 * rebuild the list, turn the empty view into a retry control, or set up the floating button. The
 * projects field feeds the adapter, the row-click handler and the check on the requested id. A
 * project id passed in the arguments opens that project's detail once the list arrives.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.FloatingLayoutButton;

import java.util.ArrayList;
import java.util.List;

public class CharityFragment extends BaseFragment implements CharityView {
    public CustomRecycleView recyclerView;
    public CustomTextView emptyView;
    public FloatingLayoutButton successfulProjectsFab;

    public CharityInfo charityInfo;
    public List<CharityProject> projects = new ArrayList<>();
    public OnProjectClickListener projectClickListener;
    public String projectId = null;
    public PageViewHelper viewHelper;
    private RecyclerView.ItemDecoration spacingDecoration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charity, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper = new PageViewHelper(activity, this);
        viewHelper.loadData(view);
        viewHelper.loadDetails(view);
     }

    @Override
    public void readArguments() {
        super.readArguments();
        if (getArguments() != null) {
            // The bundle is cleared after the id is copied, so the same id is not read from the
            // arguments again.
            projectId = getArguments().getString("id");
            getArguments().clear();
        }
    }

    @Override
    public void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Both onProjectsLoaded and showLoadError call this method, so the previous spacing
        // decoration is removed first; otherwise each call would add another one and the gaps
        // would grow.
        if (spacingDecoration != null)
            recyclerView.removeItemDecoration(spacingDecoration);
        spacingDecoration = new SpacingItemDecoration(30, 15);
        recyclerView.addItemDecoration(spacingDecoration);
        // The view cache is sized to the current project count, so all rows can stay built while
        // scrolling.
        recyclerView.setItemViewCacheSize(projects.size());
        recyclerView.setEmptyView(emptyView);
        updateProjectList();
    }

    @Override
    public int getScreenId() {
        return 1052;
    }

    @Override
    public void onProjectsLoaded(List<CharityProject> projects) {
        this.projects = projects;
        setupRecyclerView();
        // open the project whose id came in the arguments
        if (projectId != null)
            for (CharityProject project : projects) {
                // Matching ignores case, and the loop does not stop at the first hit, so every
                // project with a matching id is opened in turn.
                if (project.getId().equalsIgnoreCase(projectId)) {
                    openProjectDetail(project);
                }
            }
    }

    @Override
    public void setListeners() {
        super.setListeners();
        // updateProjectList hands this listener to each new adapter, so it must be set before
        // projects are shown for row clicks to reach onProjectClick.
        projectClickListener = position -> onProjectClick(position);
        successfulProjectsFab.setOnClickListener(v -> onSuccessfulProjectsClick(v));
    }

    @Override
    public void showLoadError() {
        setupRecyclerView();
        // On failure the empty view becomes a retry control: a refresh icon drawn below the text,
        // a load-failed message, and a click that reloads.
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.refresh);
        emptyView.setText(getString(R.string.load_failed));
        emptyView.setOnClickListener(v -> onRetryClick(v));
    }

    @Override
    public void bindCharityInfo(CharityInfo info) {
        this.charityInfo = info;

        successfulProjectsFab.show();
        successfulProjectsFab.bind(charityInfo);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The button hides in any non-idle state, whether dragging or settling, and
                // reappears only when scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    successfulProjectsFab.show();
                else
                    successfulProjectsFab.hide();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void showLoading() {
        startProgress();
    }

    @Override
    public void hideLoading() {
        stopProgress();
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.charity_title);
    }

    @Override
    public CharSequence getSubtitle() {
        return "";
    }

    private void onSuccessfulProjectsClick(View v) {
        openSuccessfulProjects();
    }

    private void onRetryClick(View v) {
        // The clicked empty view, not the root view, is what loadData receives.
        viewHelper.loadData(v);
    }

    private void onProjectClick(int position) {
        // The position comes from the adapter, which was built over this same projects list, so it
        // indexes that list.
        openProjectDetail(projects.get(position));
    }

    public void updateProjectList() {
        // A null list leaves the screen unchanged. An empty list only shows the empty view and
        // sets no adapter, so any earlier adapter stays attached.
        if (projects == null)
            return;
        if (projects.size() == 0)
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        else {
            // Each non-empty load builds a fresh adapter over the current list and replaces the
            // previous one.
            ProjectAdapter adapter = new ProjectAdapter(getBaseActivity(), projectClickListener, projects, false);
            recyclerView.setAdapter(adapter);
            recyclerView.setEmptyViewVisibility(View.GONE);
        }
    }

    @Override
    public void findViews() {
        recyclerView = rootView.findViewById(R.id.charity_recyclerView);
        emptyView = rootView.findViewById(R.id.charity_emptyTxtView);
        successfulProjectsFab = rootView.findViewById(R.id.charity_successfulProjectsFAB);
    }

    public final void openProjectDetail(CharityProject project) {
        CharityDetailFragment fragment = new CharityDetailFragment();
        fragment.setProject(project);
        openFragment(fragment);
    }

    public final void openSuccessfulProjects() {
        SuccessfulProjectsFragment fragment = new SuccessfulProjectsFragment();
        // The new screen receives whatever info bindCharityInfo last stored, which is null before
        // that callback runs.
        fragment.bindCharityInfo(charityInfo);
        openFragment(fragment);
    }

}
