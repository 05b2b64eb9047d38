/*
 * Routes registration and posting through one EventBus built on first use, so all callers share
 * it.
 */
package ru.gg.lib;

import de.greenrobot.event.EventBus;

/**
 * Wrapper around a lazily built EventBus instance.
 */
public class EventBusWrapper {

  private static EventBus bus;

  private static EventBus getBus() {
    if (bus == null) {
      // No fallback event is posted when an event has no subscriber; that case and subscriber
      // exceptions are only logged.
      bus = EventBus.builder().sendNoSubscriberEvent(false).logNoSubscriberMessages(true).logSubscriberExceptions(true).build();
      EventBus.TAG = "EventBus";
    }
    return bus;
  }

  public static void register(Object subscriber) {
    getBus().register(subscriber, 0);
  }

  public static void unregister(Object subscriber) {
    getBus().unregister(subscriber);
  }

  public static void post(Object event) {
    getBus().post(event);
  }

  public static void postSticky(Object event) {
    getBus().postSticky(event);
  }

}
