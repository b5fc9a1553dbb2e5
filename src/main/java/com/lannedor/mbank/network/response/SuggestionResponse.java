package com.lannedor.mbank.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unnamed.ApiResponse;

/**
 * The personal accountant's suggestion for the user's account: shown only when code is 0.
 */
public class SuggestionResponse extends ApiResponse {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("imageId")
    @Expose
    private String imageId;
    @SerializedName("buttonText")
    @Expose
    private String buttonText;
    @SerializedName("buttonUrl")
    @Expose
    private String buttonUrl;

    public Integer getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageId() {
        return imageId;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }
}
