/*
 * Reacts to a refreshed GCM instance ID token by starting RegistrationIntentService with a plain
 * intent carrying no extras.
 */
package com.telravia.happycash;

import android.content.Intent;

import com.telravia.comman.RegistrationIntentService;
import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
