/*
 * Checks, under Robolectric, whether ll.a returns an instance depending on the target SDK version
 * that the passed Context reports. TestState.reset clears the app's static state after each test.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.gg.dualsim.TestState;

/** The class ll builds its instance only for apps targeting API 11 and up. */
@RunWith(RobolectricTestRunner.class)
public class LlTest {
    @After
    public void tearDown() {
        TestState.reset();
    }

    /**
     * The wrapper keeps the real application and replaces only getApplicationInfo. A null
     * targetSdk makes it return no ApplicationInfo at all, so the case where no target version can
     * be read is covered.
     */
    private static lf create(final Integer targetSdk) {
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                if (targetSdk == null) {
                    return null;
                }
                ApplicationInfo info = new ApplicationInfo();
                info.targetSdkVersion = targetSdk;
                return info;
            }
        };
        // A stub for lt in which s returns the stub itself and every other method returns null.
        lt callbacks = new lt() {
            public lt s() { return this; }
            public Object d() { return null; }
            public Object i() { return null; }
            public Object g() { return null; }
            public Object c() { return null; }
        };
        return new ll().a(context, callbacks, 0, false, new aqq(), new ls());
    }

    @Test
    public void instanceOnlyForTargetSdk11AndUp() {
        // 10 lies just below the threshold and 11 exactly at it. With no ApplicationInfo the test
        // expects an instance, so a missing target is not handled like an old one.
        assertNull(create(10));
        assertNotNull(create(11));
        assertNotNull(create(null));
    }
}
