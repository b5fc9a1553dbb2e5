/*
 * Scheduler whose workers are ThreadWorker instances built on one thread factory, by default a
 * named factory shared by every instance.
 */
package unnamed;

import io.reactivex.annotations.NonNull;

import java.util.concurrent.ThreadFactory;

public final class NewThreadScheduler extends BaseScheduler {

    public static final NamedThreadFactory DEFAULT_FACTORY;

    public final ThreadFactory threadFactory;

    static {

        // Reads the rx2.newthread-priority system property, defaulting to NORM_PRIORITY, and
        // clamps it to 1..10: 15 becomes min(10,15)=10, and 0 becomes max(1,0)=1.
        int priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Integer.getInteger("rx2.newthread-priority", Thread.NORM_PRIORITY)));

        DEFAULT_FACTORY =  new NamedThreadFactory("RxNewThreadScheduler", priority);
    }

    public NewThreadScheduler() {
        this(DEFAULT_FACTORY);
    }

    public NewThreadScheduler(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    @Override
    @NonNull
    public BaseScheduler.Worker createWorker() {
        return new ThreadWorker(threadFactory);
    }


}
