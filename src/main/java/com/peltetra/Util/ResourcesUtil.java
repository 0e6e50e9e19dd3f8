package com.peltetra.Util;

import android.content.Context;

public class ResourcesUtil {

    /**
     * The id of the app's string resource with that name, or 0 if there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
