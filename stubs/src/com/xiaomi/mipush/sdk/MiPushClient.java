// Stand-in for the Xiaomi push SDK client: no pushes are sent; it only remembers alias and topics.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiPushClient {
    private static final List<String> aliases = new ArrayList<>();
    private static final List<String> topics = new ArrayList<>();

    public static void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    /** For tests: the aliases set so far. */
    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    public static void subscribe(Context context, String topic, String category) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
    }

    /**
     * Empty here; the real client clears the app's push notifications.
     */
    public static void clearNotification(Context context) {
    }

    public static void unregisterPush(Context context) {
        aliases.clear();
        topics.clear();
    }
}
