package com.lannedor.mbank.core.pojo.dailyRecommends;

import com.google.gson.annotations.SerializedName;

/**
 * A recommendation card of the dashboard: its texts, image, the link it opens (url, or
 * alternativeUrl / targetPackage for an app) and the ids that analytics report.
 */
public class DailyRecommendation {
    @SerializedName("id")
    public Integer id;
    @SerializedName("recommendationId")
    private Integer recommendationId;
    @SerializedName("recommendationType")
    private Integer recommendationType;
    @SerializedName("category")
    private Integer category;
    @SerializedName("widgetTitle")
    private String widgetTitle;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("url")
    private String url;
    @SerializedName("alternativeUrl")
    private String alternativeUrl;
    @SerializedName("targetPackage")
    private String targetPackage;

    public Integer getId() {
        return id;
    }

    public Integer getRecommendationId() {
        return recommendationId;
    }

    public Integer getRecommendationType() {
        return recommendationType;
    }

    public Integer getCategory() {
        return category;
    }

    public String getWidgetTitle() {
        return widgetTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getAlternativeUrl() {
        return alternativeUrl;
    }

    public String getTargetPackage() {
        return targetPackage;
    }
}
