package com.ralvoro;

import android.content.Context;
import android.util.Log;

/**
 * Verbose logs made of several parts, and error codes shown to the user.
 */
public class LogUtils {

    public static void v(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            sb.append(p);
        }
        Log.v(tag, sb.toString());
    }

    public static void showerror(Context context, int code) {
        XApp.showToast("error " + code);
    }
}
