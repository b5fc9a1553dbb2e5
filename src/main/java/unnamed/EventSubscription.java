/*
 * Pairs a subscriber object with one handler method, plus a volatile active flag that starts true.
 */
package unnamed;

/**
 * A subscriber paired with one of its subscriber methods.
 */
public final class EventSubscription {
  public final Object subscriber;
  public final SubscriberMethod handler;
  public volatile boolean active;

  public EventSubscription(Object subscriber, SubscriberMethod handler) {
    this.subscriber = subscriber;
    this.handler = handler;
    active = true;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof EventSubscription) {
      EventSubscription that = (EventSubscription) o;
      // Subscribers are compared by identity.
      return subscriber == that.subscriber && handler.equals(that.handler);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Adds the subscriber's own hashCode to the handler's methodString hash; a null subscriber or
    // handler throws NullPointerException here.
    return subscriber.hashCode() + handler.methodString.hashCode();
  }
}
