/*
 * Declares a callback that maps one int to another int.
 */
package unnamed;

public interface IntTransformer {
    int mapValue(int i);
}
