package unnamed;

import com.lannedor.mbank.core.pojo.dailyRecommends.DailyRecommendation;

/**
 * Actions on the daily recommendation card.
 */
public interface RecommendationListener {
    void onRecommendationDismissed(int categoryId);

    void onRecommendationClicked(DailyRecommendation dailyRecommendation);
}
