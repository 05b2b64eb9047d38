package ru.gg.lib;

import de.greenrobot.event.c;

/**
 * Wrapper around a lazily built EventBus instance.
 */
public class EventBusWrapper {

  private static c bus;

  /**
   * Built on first use. Every static method here goes through this single bus.
   */
  private static c getBus() {
    if (bus == null) {
      bus = c.b().c(false).b(true).a(true).a();
      c.a = "EventBus";
    }
    return bus;
  }

  public static void register(Object subscriber) {
    getBus().a(subscriber, 0);
  }

  public static void unregister(Object subscriber) {
    getBus().b(subscriber);
  }

  public static void post(Object event) {
    getBus().c(event);
  }

  public static void postSticky(Object event) {
    getBus().d(event);
  }

}
