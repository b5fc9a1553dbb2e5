package com.lannedor.mbank.core.pojo.dailyRecommends;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the daily recommendation request: the recommendation of the day, stored as it came
 * (PreferenceStore "Daily_Recomends").
 */
public class DailyRecommends {
    @SerializedName("dailyRecommendation")
    private DailyRecommendation dailyRecommendation;

    public DailyRecommendation getDailyRecommendation() {
        return dailyRecommendation;
    }
}
