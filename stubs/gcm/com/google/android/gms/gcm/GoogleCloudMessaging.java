/*
 * Stand-in for Google Cloud Messaging (Google's push service can't be had here): only the members
 * that Redalc calls. register hands out a new token of this device instead of asking Google's
 * servers; a push arrives as a broadcast to the app's receiver, typed like a GCM one by the
 * "message_type" extra (absent for an ordinary message). See README.md, "Stand-ins".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("No sender id given");
        }
        // The token is made up locally here; the real method asks Google's servers.
        return senderIds[0] + ":" + UUID.randomUUID();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
