package unnamed;

/**
 * A tag chip of the tag page: its text, whether it is selected, and whether it can be moved to
 * the other list (target).
 */
public class Tag2 {
    private String id;
    private String text;
    private boolean selected;
    private boolean target;

    public Tag2(String text, boolean selected, boolean target) {
        this(text, text, selected, target);
    }

    public Tag2(String id, String text, boolean selected, boolean target) {
        this.id = id;
        this.text = text;
        this.selected = selected;
        this.target = target;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTarget(boolean target) {
        this.target = target;
    }
}
