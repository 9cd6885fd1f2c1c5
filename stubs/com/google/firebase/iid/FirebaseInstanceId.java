// Stand-in for the push client's instance ID (the served versions need AndroidX and drop FirebaseInstanceIdService); only the members the app's code reaches.
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The registration token and the topic queue, kept in the store "com.google.android.gms.appid". */
public final class FirebaseInstanceId {
    private static final String PREFS = "com.google.android.gms.appid";
    private static final String TOKEN_KEY = "token";
    private static final String QUEUE_KEY = "topic_operaion_queue";
    private static final String TOPICS_KEY = "subscribed_topics";
    /** Held while the token or the topic queue is read and rewritten. */
    private static final Object LOCK = new Object();
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseInstanceId instance;

    /** The app whose Context this instance uses. */
    private final FirebaseApp app;
    private final SharedPreferences store;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
        store = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The instance of the current FirebaseApp (rebuilt when the app was initialised anew). */
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    /** The stored registration token; the first call makes and stores a random one. */
    public String getToken() {
        synchronized (LOCK) {
            String token = store.getString(TOKEN_KEY, null);
            if (token == null) {
                token = random(22) + ":" + random(140);
                store.edit().putString(TOKEN_KEY, token).commit();
            }
            return token;
        }
    }

    /**
     * Appends ",operation" to the queue under one lock, so two appends can't overwrite each other,
     * then runs the queue.
     */
    public void queueTopicOperation(String operation) {
        synchronized (LOCK) {
            String queue = store.getString(QUEUE_KEY, "");
            store.edit().putString(QUEUE_KEY, queue + "," + operation).apply();
        }
        runTopicQueue();
    }

    /**
     * Runs the queued topic operations (",S!topic" subscribes, ",U!topic" unsubscribes): the
     * subscribed topics are kept as a string set under "subscribed_topics" and the queue is
     * emptied. Entries that are not valid operations are dropped.
     */
    private void runTopicQueue() {
        synchronized (LOCK) {
            String queue = store.getString(QUEUE_KEY, "");
            Set<String> topics = new HashSet<String>(store.getStringSet(TOPICS_KEY, Collections.<String>emptySet()));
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
            store.edit().putStringSet(TOPICS_KEY, topics).putString(QUEUE_KEY, "").commit();
        }
    }

    private static String random(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
