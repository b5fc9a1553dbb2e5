/*
 * Maps every input integer to the constant 16, ignoring the argument.
 */
package unnamed;

public class DefaultLengthPolicy implements IntTransformer {
    @Override public int mapValue(int v) {
        return 16;
    }
}
