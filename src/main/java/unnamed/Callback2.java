package unnamed;

public interface Callback2 {

    /**
     * Called with a single TopChargeItem result.
     */
    void onResult(TopChargeItem result);

}
