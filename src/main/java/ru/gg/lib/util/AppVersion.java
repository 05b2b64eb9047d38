/*
 * Reads the installed app's version name and code from the PackageManager and turns the version
 * name into a Version. getAgentVersion gets the name through getAgentString, which uses the
 * context from AppContextHolder, cuts it at the first '/', and passes the rest to Version.parse.
 */
package ru.gg.lib.util;

import android.content.Context;

import ru.gg.lib.app.AppContextHolder;

public class AppVersion {

    public static String getVersionName(Context context) {
        String verName = "";

        // A failed lookup leaves the empty string, which Version.parse maps to ZERO.
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }

        return verName;
    }

	public static Version getAgentVersion(){
		String agentString = getAgentString();
		// Everything after the first '/' is not part of the version number
		int indexOf = agentString.indexOf('/');
		// For example "2.5.1/beta" gives "2.5.1"; with no '/' indexOf is -1 and the whole string
		// is kept.
		if (indexOf >= 0) {
			agentString = agentString.substring(0, indexOf);
		}
		return Version.parse(agentString);
	}

    public static int getVersionCode(Context context) {
        int verCode = -1;

        // -1 is returned when the lookup throws.
        try {
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {

        }

        return verCode;
    }

    public static String getAgentString() {
        return getVersionName(AppContextHolder.instance.getContext());
    }
}
