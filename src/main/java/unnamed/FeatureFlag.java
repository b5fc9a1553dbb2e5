/*
 * Holds one process-wide on/off switch in a mutable static field, read through isEnabled.
 */
package unnamed;

public class FeatureFlag {

    public static boolean enabled = false;

    public FeatureFlag() {

    }

    public static boolean isEnabled() {
        return enabled;
    }
}
