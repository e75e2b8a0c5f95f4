package com.melrarel.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrarel.driver.gcm.MyGcmListenerService;

/**
 * Receives the push messages (declared in the manifest) and hands each one's extras on to
 * MyGcmListenerService, whose onMessageReceived then handles it. The job screens subclass it for
 * their cancel receivers.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MyGcmListenerService.class).putExtras(intent));
    }
}
