// Stand-in for the MPermissions library: requests permissions through the support library and hands the
// result to the class's X$$PermissionProxy (the class the library's compiler generates; a class without one fails).
package com.zhy.m.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class MPermissions {
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (!needRationale(activity, activity, requestCode, permissions)) {
            if (granted(activity, permissions)) {
                dispatch(activity, requestCode, true);
            } else {
                // This stub asks again for every listed permission, granted ones included, whereas
                // MPermissions asks only for the ones still denied.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        if (!needRationale(fragment, fragment.getActivity(), requestCode, permissions)) {
            if (granted(fragment.getActivity(), permissions)) {
                dispatch(fragment, requestCode, true);
            } else {
                fragment.requestPermissions(permissions, requestCode);
            }
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(activity, requestCode, allGranted(grantResults));
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(fragment, requestCode, allGranted(grantResults));
    }

    private static boolean granted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // In this stub an empty result array (a cut-off request) counts as denied; MPermissions
        // counts only non-granted entries, so there it would count as granted.
        return grantResults.length > 0;
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> proxyOf(Object source) {
        try {
            return (PermissionProxy<Object>) Class.forName(source.getClass().getName() + "$$PermissionProxy").newInstance();
        } catch (Exception e) {
            throw new RuntimeException("no " + source.getClass().getSimpleName() + "$$PermissionProxy", e);
        }
    }

    private static boolean needRationale(Object source, Activity activity, int requestCode, String[] permissions) {
        PermissionProxy<Object> proxy = proxyOf(source);
        if (!proxy.needShowRationale(requestCode)) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                proxy.rationale(source, requestCode);
                return true;
            }
        }
        return false;
    }

    private static void dispatch(Object source, int requestCode, boolean granted) {
        PermissionProxy<Object> proxy = proxyOf(source);
        if (granted) {
            proxy.grant(source, requestCode);
        } else {
            proxy.denied(source, requestCode);
        }
    }
}
