package com.evmelor.portal.util;

import android.app.Activity;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * Asks for the permissions an activity needs with request code 124. The answer goes to the
 * activity's @PermissionSuccess / @PermissionFail methods of that code.
 */
public class PermissionHelper {

    public static final int REQUEST_CODE = 124;

    private static final PermissionHelper INSTANCE = new PermissionHelper();

    private Activity activity;

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    /** Grants already held go straight to the success method; the rest are asked for. */
    public void checkPermissions(String[] permissions, Activity activity) {
        this.activity = activity;
        PermissionGen.needPermission(activity, REQUEST_CODE, permissions);
    }

    /** Hands the platform's answer to the activity that asked last. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activity != null) {
            PermissionGen.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
