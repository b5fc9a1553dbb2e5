package unnamed;

/**
 * Tells a caller that data it shows was updated in the background.
 */
public class UpdateNotifier {

    public interface Listener {
        void onUpdated();
    }
}
