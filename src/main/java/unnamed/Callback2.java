package unnamed;

public interface Callback2 {

    /**
     * The user confirmed (ExpireDialog).
     */
    void onConfirm();

    /**
     * Called with a single TopChargeItem result.
     */
    default void onResult(TopChargeItem result) {
    }

}
