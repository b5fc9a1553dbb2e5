package unnamed;

import java.util.List;

/**
 * The charity page as its data loader sees it.
 */
public interface CharityView {
    void showLoading();

    void hideLoading();

    void onProjectsLoaded(List<CharityProject> projects);

    void bindCharityInfo(CharityInfo info);

    void showLoadError();
}
