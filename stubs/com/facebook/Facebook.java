// Stand-in for the Facebook SDK's login, link sharing and app event log: records and prints
// what it is given and answers on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Facebook {
    /** Links shared and events logged, in order. */
    public static final List<String> shared = new ArrayList<>();
    public static final List<String> events = new ArrayList<>();

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public interface LoginCallback {
        void onSuccess(String userId, String token);

        void onError(String message);
    }

    public interface ShareCallback {
        void onSuccess();

        void onError(String message);
    }

    /** Signs in this device's Facebook user (made once per device) with a new access token. */
    public static void login(Activity activity, final LoginCallback callback) {
        // Unlike the real SDK, no sign-in screen or consent is shown: the user id is made up once
        // per device and stored, and the token is a random UUID that no server issued.
        SharedPreferences prefs = activity.getSharedPreferences("facebook_user", Context.MODE_PRIVATE);
        final String userId;
        if (prefs.contains("user_id")) {
            userId = prefs.getString("user_id", null);
        } else {
            userId = String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 899999999999999L));
            prefs.edit().putString("user_id", userId).apply();
        }
        final String token = UUID.randomUUID().toString().replace("-", "");
        System.out.println("[Facebook] login " + userId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(userId, token);
            }
        });
    }

    public static void share(Activity activity, final String link, final ShareCallback callback) {
        shared.add(link);
        System.out.println("[Facebook] share " + link);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(link)) {
                    callback.onError("no link to share");
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Events are only kept in memory and printed, not sent to Facebook as the real SDK does.
     */
    public static void logEvent(Context context, String name, Map<String, Object> values) {
        String event = name + " " + values;
        events.add(event);
        System.out.println("[Facebook] event " + event);
    }
}
