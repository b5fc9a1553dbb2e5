package unnamed;

/**
 * Told when a refresh of the account list has finished, whether it succeeded or not.
 */
public interface RefreshCompleteListener {

    void onRefreshComplete();
}
