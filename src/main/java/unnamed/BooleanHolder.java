/*
 * Wraps one mutable boolean so it can be shared and changed by reference.
 */
package unnamed;

public class BooleanHolder {
    public boolean enabled;
}
