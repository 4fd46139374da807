package com.ralleren.game.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GamePushClientReceiver extends BroadcastReceiver {
    /**
     * Every broadcast delivered here is dropped without any action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
