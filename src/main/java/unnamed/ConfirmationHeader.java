package unnamed;

import android.text.TextUtils;

/**
 * The picture at the head of a payment confirmation or receipt: an image URL, a drawable resource
 * used alone or as the placeholder while the URL loads, or both. A resource id of 0 means none.
 */
public class ConfirmationHeader {

    private String url;
    private int resourceId;

    public ConfirmationHeader(int resourceId) {
        this.resourceId = resourceId;
    }

    public ConfirmationHeader(String url) {
        this.url = url;
    }

    public ConfirmationHeader(int resourceId, String url) {
        this.resourceId = resourceId;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }

    public String imageUrl() {
        return url;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    public boolean hasImageUrl() {
        return hasUrl();
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getPlaceholder() {
        return resourceId;
    }

    public int getPlaceholderRes() {
        return resourceId;
    }

    public int placeholderRes() {
        return resourceId;
    }

    public boolean hasResourceId() {
        return resourceId != 0;
    }

    public boolean hasPlaceholder() {
        return hasResourceId();
    }
}
