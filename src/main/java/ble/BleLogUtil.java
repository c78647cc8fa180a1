package ble;

import android.util.Log;

/**
 * Debug log of the Bluetooth and network traffic.
 */
public class BleLogUtil {

    public static final String TAG = "ble";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
