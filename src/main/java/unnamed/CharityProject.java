package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A charity project: id (as in deep links), the project id sent with a donation, texts, image and
 * the page of the project.
 */
public class CharityProject {
    @SerializedName("id")
    private String id;
    @SerializedName("project_id")
    private String projectId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("link")
    private String link;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
