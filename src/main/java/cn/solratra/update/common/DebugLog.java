/*
 * Gates logging behind a static switch that starts off and that only enable turns on. Level is
 * VERBOSE, the lowest priority, so once enabled debug, info and error all pass, each using its
 * title as the log tag.
 */
package cn.solratra.update.common;

import android.util.Log;

public final class DebugLog {
	private static boolean enabled;
	private static int level;
	private static String tag;

	static {
		enabled = false;
		tag = "BaseLib";
		level = Log.VERBOSE;
	}

	public static void enable() {
		enabled = true;
	}

	public static void debug(String title, String msg) {
		if (enabled && Log.DEBUG >= level)
			Log.d(title, msg);
	}

	public static void error(String title, String msg) {
		if (enabled && Log.ERROR >= level)
			Log.e(title, msg);
	}

	public static void info(String title, String msg) {
		if (enabled && Log.INFO >= level)
			Log.i(title, msg);
	}
}
