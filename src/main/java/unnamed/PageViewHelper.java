package unnamed;

import android.content.Context;
import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Loads the charity page's data from the main server: the project list (loadData) and the
 * charity totals (loadDetails), and hands them to the page.
 */
public class PageViewHelper {

    public interface CharityApi {
        @POST("charity/projects")
        Call<ProjectsResponse> getProjects(@Body Map<String, Object> request);

        @POST("charity/summary")
        Call<CharityInfo> getSummary(@Body Map<String, Object> request);
    }

    public static class ProjectsResponse {
        @SerializedName("projects")
        private List<CharityProject> projects;

        public List<CharityProject> getProjects() {
            return projects;
        }
    }

    public final Context context;
    public final CharityView view;

    public PageViewHelper(Context context, CharityView view) {
        this.context = context;
        this.view = view;
    }

    private CharityApi api() {
        return ApiClient.getInstance().getService(CharityApi.class);
    }

    /**
     * Without a network only the snack of NetworkUtils shows; a failed load shows the retry state.
     */
    public void loadData(View anchor) {
        if (!NetworkUtils.isNetworkAvailable(context, anchor)) return;
        view.showLoading();
        api().getProjects(new HashMap<String, Object>()).enqueue(new Callback<ProjectsResponse>() {
            @Override
            public void onResponse(Call<ProjectsResponse> call, Response<ProjectsResponse> response) {
                view.hideLoading();
                if (response.isSuccessful() && response.body() != null && response.body().getProjects() != null)
                    view.onProjectsLoaded(response.body().getProjects());
                else
                    view.showLoadError();
            }

            @Override
            public void onFailure(Call<ProjectsResponse> call, Throwable t) {
                view.hideLoading();
                view.showLoadError();
            }
        });
    }

    /**
     * The totals are optional: a failure leaves the page without them.
     */
    public void loadDetails(View anchor) {
        if (!NetworkUtils.isNetworkAvailable()) return;
        api().getSummary(new HashMap<String, Object>()).enqueue(new Callback<CharityInfo>() {
            @Override
            public void onResponse(Call<CharityInfo> call, Response<CharityInfo> response) {
                if (response.isSuccessful() && response.body() != null)
                    view.bindCharityInfo(response.body());
            }

            @Override
            public void onFailure(Call<CharityInfo> call, Throwable t) {
            }
        });
    }
}
