/*
 * Stand-in for Firebase Cloud Messaging's message. It is built from the fields of a push message:
 * "notification.body" and "notification.tag" make its notification part, every other string field
 * is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
    private static final String NOTIFICATION = "notification.";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle fields)
    {
        for (String key : fields.keySet())
        {
            Object value = fields.get(key);
            if (value instanceof String && !key.startsWith(NOTIFICATION))
                data.put(key, (String) value);
        }
        String body = fields.getString(NOTIFICATION + "body");
        String tag = fields.getString(NOTIFICATION + "tag");
        notification = body == null && tag == null ? null : new Notification(body, tag);
    }

    public Map<String, String> getData()
    {
        return data;
    }

    public Notification getNotification()
    {
        return notification;
    }

    public static class Notification
    {
        private final String body;
        private final String tag;

        Notification(String body, String tag)
        {
            this.body = body;
            this.tag = tag;
        }

        public String getBody()
        {
            return body;
        }

        public String getTag()
        {
            return tag;
        }
    }
}
