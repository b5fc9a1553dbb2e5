/*
 * Wraps a RequestSource as WorkerRunner.Work; execute passes the stored source to RequestSource.b
 * and returns whatever that call gives.
 */
package unnamed;

public final class ResultSupplier implements WorkerRunner.Work {

    public final RequestSource source;

    public ResultSupplier(RequestSource source) {
        this.source = source;
    }

    public static WorkerRunner.Work of(RequestSource source) {
        return new ResultSupplier(source);
    }

    @Override
    public Object execute() {

        return RequestSource.b(source);
    }

}
