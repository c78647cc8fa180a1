package com;

import android.Manifest;
import android.app.Activity;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * Asks, when the tabs open, for the permissions the measuring screens' Bluetooth devices need
 * and that are not held yet.
 */
public class PermissionUtils {

    public static final int REQUEST_CODE = 125;

    public static void permission(Activity activity) {
        PermissionGen.needPermission(activity, REQUEST_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
    }
}
