/*
 * Holds a three-part version of major, minor and patch numbers, parsed from dotted text and
 * ordered by comparing the parts in turn. compareTo casts its argument and calls compareVersions,
 * which relies on isNewer and equals; isNewer asks the three level checks in order.
 */
package ru.gg.lib.util;

import android.text.TextUtils;

public class Version implements Comparable {
	public static final Version ZERO = new Version(0, 0, 0);
	private final int major;
	private final int minor;
	private final int patch;

	public Version(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	private static int parseIntOrDefault(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (Exception ignored) {
			return defaultValue;
		}
	}

	/**
	 * Empty text gives ZERO, parts past the third are ignored, and a missing or unparsable part
	 * becomes 0; only the patch part has its non-digits stripped first. Examples: "3.x.7b" gives
	 * 3.0.7 and "2" gives 2.0.0.
	 */
	public static Version parse(String version) {
		if (TextUtils.isEmpty(version)) {
			return Version.ZERO;
		}
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('.');
		splitter.setString(version);

		int major = splitter.hasNext() ? parseIntOrDefault(splitter.next(), 0) : 0;
		int minor = splitter.hasNext() ? parseIntOrDefault(splitter.next(), 0) : 0;
		int patch = splitter.hasNext() ? parseIntOrDefault(DigitsKt.filterDigits(splitter.next()), 0) : 0;
		return new Version(major, minor, patch);
	}

	/**
	 * Each isNewer* check asks whether otherVersion is higher than this one at that level, with
	 * every higher level equal.
	 */
	public boolean isNewerMajor(Version otherVersion) {
		return otherVersion.major > major;
	}

	public boolean isNewerMinor(Version otherVersion) {
		return otherVersion.major == major && otherVersion.minor > minor;
	}

	public boolean isNewerPatch(Version otherVersion) {
		return major == otherVersion.major && minor == otherVersion.minor && otherVersion.patch > patch;
	}

	@Override
	public int compareTo(Object anotherObject) {
		Version otherVersion = (Version) anotherObject;
		return compareVersions(otherVersion);
	}

	public boolean isNewer(Version otherVersion) {
		return isNewerMajor(otherVersion) || isNewerMinor(otherVersion) || isNewerPatch(otherVersion);
	}

	/**
	 * Returns -1 when otherVersion is newer, 0 when equal and 1 otherwise; 1.2.3 against 1.3.0
	 * gives -1 because isNewerMinor holds.
	 */
	public int compareVersions(Version otherVersion) {
		int result = 1;
		if (isNewer(otherVersion)) {
			result = -1;
		} else if (equals(otherVersion)) {
			result = 0;
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Version)) {
			return false;
		}
		if (this == o) {
			return true;
		}
		Version that = (Version) o;
		return major == that.major && minor == that.minor && patch == that.patch;
	}

	@Override
	public String toString() {
		return String.format("%d.%d.%d", major, minor, patch);
	}
}
