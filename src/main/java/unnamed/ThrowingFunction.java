/*
 * Function whose apply may throw the declared exception type TException.
 */
package unnamed;

public interface ThrowingFunction<TInput, TResult, TException extends Throwable> {

    TResult apply(TInput inputTInput) throws TException;
}
