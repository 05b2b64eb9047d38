/*
 * Hands out increasing ints starting at 1; the atomic counter gives concurrent callers distinct
 * values.
 */
package ru.gg.lib.dialog;

import java.util.concurrent.atomic.AtomicInteger;

public class DialogIdGenerator {
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    public static int nextId() {
        return idCounter.incrementAndGet();
    }
}
