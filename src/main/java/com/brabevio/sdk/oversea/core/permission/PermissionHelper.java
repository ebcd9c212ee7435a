/*
 * Wraps Android runtime permission checks and requests. requestPermissions stores the callback and
 * asks the system; the host activity must then forward its onRequestPermissionsResult arguments to
 * this helper's method of the same name so the stored callback hears the outcome. Only one
 * callback is held at a time, so a newer request replaces the listener of an older one.
 */
package com.brabevio.sdk.oversea.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private PermissionCallback mPermissionCallback;

    public boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        // Below Marshmallow, permissions are granted at install time, so every permission is
        // reported as held. On M and later the first missing permission ends the loop with false,
        // and an empty list gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
                if (!hasPerm) {
                    return false;
                }
            }

            return true;
        }

        LogUtils.w("PermissionHelper-hasPermissions: API version < M, returning true by default");

        return true;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if ((grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                denied.add(perm);
            } else {
                granted.add(perm);
            }
        }
        // A single denial reports only the denied names: CAMERA granted with STORAGE denied calls
        // onPermissionsDenied with [STORAGE]. The granted list is passed only when nothing was
        // denied.
        if (!denied.isEmpty()) {
            if (mPermissionCallback != null) {
                mPermissionCallback.onPermissionsDenied(requestCode, denied);
            }
        } else {
            if (mPermissionCallback != null) {
                mPermissionCallback.onPermissionsAllGranted(requestCode, granted);
            }
        }
    }

    public void requestPermissions(@NonNull Activity activity, @NonNull String[] perms, int requestCode,
                                   PermissionCallback permissionCallback) {
        mPermissionCallback = permissionCallback;
        if (perms.length == 0) {
            if (mPermissionCallback != null) {
                mPermissionCallback.onPermissionsAllGranted(requestCode, new ArrayList<String>());
            }
        }
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public interface PermissionCallback {
        void onPermissionsAllGranted(int reqCode, List<String> perms);

        void onPermissionsDenied(int reqCode, List<String> perms);
    }
}
