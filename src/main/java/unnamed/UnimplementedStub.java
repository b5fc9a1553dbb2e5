/*
 * Offers one method, fail, which throws a NullPointerException on every call.
 */
package unnamed;

public class UnimplementedStub
{
    public void fail()
    {
        throw null;
    }
}
