package unnamed;

/**
 * Click on the password view's "forgot password / help" link.
 */
public interface QaListener {
    void onQaClick();
}
