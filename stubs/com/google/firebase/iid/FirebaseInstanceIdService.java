// Stand-in for the push client's token service (the served versions need AndroidX and drop this class); only the members the app's code reaches.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Base of the app's token service; also runs the pending topic operations. */
public class FirebaseInstanceIdService extends Service {
    static final String TOPICS_KEY = "subscribed_topics";

    /**
     * Runs the queued topic operations (",S!topic" subscribes, ",U!topic" unsubscribes): the
     * subscribed topics are kept as a string set under "subscribed_topics" and the queue is
     * emptied. Entries that are not valid operations are dropped.
     */
    static void runTopicQueue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(FirebaseInstanceId.PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseInstanceId.LOCK) {
            String queue = prefs.getString(FirebaseInstanceId.QUEUE_KEY, "");
            Set<String> topics = new HashSet<String>(prefs.getStringSet(TOPICS_KEY, Collections.<String>emptySet()));
            for (String op : queue.split(",")) {
                op = op.trim();
                if (op.length() < 3) {
                    continue;
                }
                String topic = op.substring(2);
                if (!FirebaseMessaging.TOPIC_NAME.matcher(topic).matches()) {
                    continue;
                }
                if (op.startsWith("S!")) {
                    topics.add(topic);
                } else if (op.startsWith("U!")) {
                    topics.remove(topic);
                }
            }
            prefs.edit().putStringSet(TOPICS_KEY, topics).putString(FirebaseInstanceId.QUEUE_KEY, "").commit();
        }
    }

    /** Called when the registration token changes; the app's subclass overrides it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
