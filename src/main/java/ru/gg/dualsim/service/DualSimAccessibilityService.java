/*
 * An accessibility service whose event and interrupt callbacks are both empty, so neither does
 * anything.
 */
package ru.gg.dualsim.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public final class DualSimAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
