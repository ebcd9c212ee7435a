// Stand-in for the Unity Android player: the current game activity and the messages sent to
// the game's scripts, which are recorded and printed.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message sent, as "obj.method(msg)". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        String message = obj + "." + method + "(" + msg + ")";
        messages.add(message);
        System.out.println("[Unity] " + message);
    }
}
