/*
 * Thin static wrappers over android.util.Log at the info, warn and error levels, taking a tag and
 * a message.
 */
package app.multiapp;

import android.util.Log;

public class Logger {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
