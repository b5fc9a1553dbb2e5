package unnamed;

import java.util.List;

/**
 * What TagPresenter tells TagFragment: the load's progress and the tags suggested for the
 * transaction.
 */
public interface TagView {
    void showProgress();

    void hideProgress();

    void clearAvailableTags();

    void onTagsLoaded(List<TagChip> tags);
}
