package unnamed;

/**
 * The "add card" item shown at the end of the account strip.
 */
public class AddCardItem implements AccountListItem {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void getName() {
    }
}
