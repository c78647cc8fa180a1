/*
 * Checks and requests the camera permission for an Activity, using request code 0x123 so the
 * activity can match the result in onRequestPermissionsResult. Each request helper first checks
 * the permission and does nothing when it is already granted. isCameraPermission returns true when
 * the permission is missing. requestPermission and requestPermissionLogin run the same steps with
 * the same code.
 */
package com.evmelor.portal.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Log

class PermissionUtil {
    companion object {
        /**
         * Readable from outside, but only the companion can change it.
         */
        var TAG: String = "PermissionUtil"
            private set
        /**
         * The only request code used here, so a result arriving with it cannot tell which helper
         * made the request.
         */
        const val MY_PERMISSIONS_REQUEST_CAMERA = 0x123
        @JvmStatic
        fun isCameraPermission(mContext: Activity) : Boolean{
            // True means the camera permission is not granted yet.
            return ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
        }
        @JvmStatic
        fun requestPermission(mContext: Activity) {
            if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "checkSelfPermission")
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                                Manifest.permission.CAMERA)) {
                    Log.i(TAG, "shouldShowRequestPermissionRationale")
                    ActivityCompat.requestPermissions(mContext,
                            arrayOf(Manifest.permission.CAMERA),
                            MY_PERMISSIONS_REQUEST_CAMERA)
                } else {
                    Log.i(TAG, "requestPermissions")
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(mContext,
                            arrayOf(Manifest.permission.CAMERA),
                            MY_PERMISSIONS_REQUEST_CAMERA)
                }
            }
        }
        @JvmStatic
        fun requestPermissionLogin(mContext: Activity) {
            // Same check and request as requestPermission, with the same code and log tags.
            if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "checkSelfPermission")
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                                Manifest.permission.CAMERA)) {
                    Log.i(TAG, "shouldShowRequestPermissionRationale")
                    ActivityCompat.requestPermissions(mContext,
                            arrayOf(Manifest.permission.CAMERA),
                            MY_PERMISSIONS_REQUEST_CAMERA)
                } else {
                    Log.i(TAG, "requestPermissions")
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(mContext,
                            arrayOf(Manifest.permission.CAMERA),
                            MY_PERMISSIONS_REQUEST_CAMERA)
                }
            }
        }
    }
}
