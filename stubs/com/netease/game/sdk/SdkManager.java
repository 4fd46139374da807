/* Stand-in for the channel SDK's SdkManager (see README): only the running app's context. */
package com.netease.game.sdk;

import android.app.ActivityThread;
import android.content.Context;

public class SdkManager {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
