package unnamed;

/**
 * A stored tag: its id and its text.
 */
public class TagItem {
    private String id;
    private String tag;

    public TagItem(String id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }
}
