package unnamed;

import androidx.fragment.app.Fragment;

import com.lannedor.mbank.enums.TileItemType;

/**
 * A menu tile (TileBuilder, TileView, the card actions): its screen id, icon, title, tag (also its
 * key: the PreferenceStore key of its shown state) and what a tap does. A START_FRAGMENT tile
 * carries its own page.
 */
public class TileItem {

    private int id;
    private int icon;
    private String title;
    private String description;
    private String tag;
    private boolean enabled = true;
    private boolean clickable;
    private TileItemType type;
    private Fragment fragment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIconResId() {
        return icon;
    }

    public void setIconResId(int iconResId) {
        this.icon = iconResId;
    }

    /**
     * The icon, under the name that RecommendHotView passes as the shortcut's icon.
     */
    public int getPosition() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title, as it is logged.
     */
    public String getLabel() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKey() {
        return tag;
    }

    public void setKey(String key) {
        this.tag = key;
    }

    /**
     * The stored shown state of the tile.
     */
    public void setStoredState(boolean storedState) {
        this.enabled = storedState;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public TileItemType getType() {
        return type;
    }

    public TileItemType getItemType() {
        return type;
    }

    public void setType(TileItemType type) {
        this.type = type;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
