// Stand-in of Google Cloud Messaging (not served), a plain stand-in of the push service: register
// gives this app instance a registration id (kept in its own preferences, the same id each time);
// getMessageType reads the type a delivered message carries, "gcm" for a plain message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        SharedPreferences registry = context.getSharedPreferences("gcm-stand-in", Context.MODE_PRIVATE);
        String id = registry.getString(senderIds[0], null);
        if (id == null) {
            id = "APA91-" + UUID.randomUUID();
            registry.edit().putString(senderIds[0], id).commit();
        }
        return id;
    }
}
