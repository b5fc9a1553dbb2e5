/*
 * Hands posted events to the bus's executor. enqueue queues one pending post and schedules one
 * run, and each run takes one post off the queue and invokes its subscriber.
 */
package unnamed;

public class EventPoster implements Runnable, EventSubscriber {
    public final EventBus eventBus;
    public final PostQueue pendingQueue;

    public EventPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        this.pendingQueue = new PostQueue();
    }

    @Override
    public void enqueue(EventSubscription subscription, Object payload) {
        PostEvent postEvent = PostEvent.obtainPendingPost(subscription, payload);

        pendingQueue.enqueue(postEvent);

        eventBus.getExecutorService().execute(this);
    }

    @Override
    public void run() {
        // Each enqueue schedules exactly one run, so a post should be waiting here; an empty queue
        // throws.
        PostEvent pendingPost = pendingQueue.poll();
        if (pendingPost == null) {
            throw new IllegalStateException("No pending post available");
        }

        eventBus.invokeSubscriber(pendingPost);
    }
}
