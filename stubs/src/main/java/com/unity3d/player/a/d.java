// Stand-in for the Unity engine's permission request: asks an Activity for permissions and reports each denied one through b.
package com.unity3d.player.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class d {
    public interface PermissionCallbacks {
        void onPermissionDenied(String permission);
    }

    final PermissionCallbacks requestPermission;

    public d(PermissionCallbacks requestPermission) {
        this.requestPermission = requestPermission;
    }

    public void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** Takes the Activity's permission result; the denied ones reach the callbacks later on the main looper. */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (!denied.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new b(this, denied.toArray(new String[0])));
        }
    }
}
