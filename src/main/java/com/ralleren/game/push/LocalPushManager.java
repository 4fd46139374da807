package com.ralleren.game.push;

import android.app.Activity;

import com.igexin.sdk.PushManager;

import org.json.JSONObject;

public class LocalPushManager {
    private static final String TAG = "LocalPushManager";
    private static Activity mActivity;

    /**
     * Must run before getPushClientId, which dereferences mActivity; the push SDK is given the
     * application context.
     */
    public static void init(Activity activity, String tag) {
        mActivity = activity;
        PushManager.getInstance().initialize(mActivity.getApplicationContext());
    }

    public static void registerLocalPush(JSONObject args) {

    }

    public static void cancelLocalPush(JSONObject args) {

    }

    public static void cancelAllLocalPush(JSONObject args) {

    }

    public static String getPushClientId() {
        return PushManager.getInstance().getClientid(mActivity.getApplicationContext());
    }
}
