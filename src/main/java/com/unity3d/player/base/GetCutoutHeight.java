package com.unity3d.player.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Measures the top safe inset of the display cutout (notch) in pixels, 0 when there is none. The
 * answer comes once the activity's decor view is attached, since insets are known only then.
 */
public class GetCutoutHeight {

    public void getCutoutHeight(Context context, final GenericEventCallback<Integer> callback) {
        // DisplayCutout exists from API 28; without an activity window there is nothing to measure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
            callback.doEvent(0);
            return;
        }
        final View decorView = ((Activity) context).getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                callback.doEvent(cutout == null ? 0 : cutout.getSafeInsetTop());
            }
        });
    }
}
