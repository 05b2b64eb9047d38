/*
 * Compares the current version with the one saved in preferences. On a difference it saves the new
 * version. Unless the saved version equals Version.ZERO, it also posts a sticky
 * VersionChangedEvent and records the update time. Loading the class stores the first-launch time
 * once.
 */
package ru.gg.lib.session;

import kotlin.jvm.internal.Intrinsics;

import ru.gg.lib.EventBusWrapper;
import ru.gg.lib.storage.AppPreferences;
import ru.gg.lib.util.AppVersion;
import ru.gg.lib.util.Version;

public final class VersionChecker {

    /**
     * Posted sticky, carrying the previously saved and the current version for subscribers.
     */
    public static final class VersionChangedEvent {

        private final Version oldVersion;
        private final Version newVersion;

        public VersionChangedEvent(Version oldVersion, Version newVersion) {
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
        }

        public final Version getOldVersion() {
            return this.oldVersion;
        }

        public final Version getNewVersion() {
            return this.newVersion;
        }
    }

    public static final VersionChecker instance = new VersionChecker();

    static {
        // The static block runs after instance is assigned above, so the first use of the class
        // records the first-launch time.
        instance.recordFirstLaunch();
    }

    private final void recordFirstLaunch() {
        // Zero means the time was never stored, so it is written only once for this preferences
        // file.
        if (AppPreferences.instance.getFirstLaunchTime() == 0) {
            AppPreferences.instance.setFirstLaunchTime(System.currentTimeMillis());
        }
    }

    private VersionChecker() {}

    public final void checkVersion() {
        Version currentVersion = AppVersion.getAgentVersion();
        Version savedVersion = Version.parse(AppPreferences.instance.getSavedVersion());
        // areEqual compares with equals and also accepts null on either side.
        if (!Intrinsics.areEqual(currentVersion, savedVersion)) {
            // app was suddenly updated
            // store new value to preferences
            AppPreferences.instance.setSavedVersion(currentVersion.toString());
            // A saved value equal to Version.ZERO counts as no previous install, so only the
            // version is stored.
            if (!Intrinsics.areEqual(savedVersion, Version.ZERO)) {
                // if app was previously installed: send broadcast with version change info
                EventBusWrapper.postSticky(new VersionChangedEvent(savedVersion, currentVersion));
                AppPreferences.instance.setUpdateTime(System.currentTimeMillis());
            }
        }
    }
}
