// Stand-in for the Unity engine's UnityPlayer: the current Activity and UnitySendMessage, printed and recorded.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** {gameObject, method, message} of each UnitySendMessage call. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
        System.out.println(line);
        Log.i("Unity", line);
        messages.add(new String[]{gameObject, method, message});
    }
}
