// Stand-in for the push client's messaging entry point (the served versions need AndroidX and drop FirebaseInstanceIdService); only the members the app's code reaches.
package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.regex.Pattern;

public final class FirebaseMessaging {
    /** What a topic name may be made of. */
    public static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;
    /** The instance ID whose store holds the topic queue. */
    private final FirebaseInstanceId instanceId;

    private FirebaseMessaging(FirebaseInstanceId id) {
        instanceId = id;
    }

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseInstanceId id = FirebaseInstanceId.getInstance();
        if (instance == null || instance.instanceId != id) {
            instance = new FirebaseMessaging(id);
        }
        return instance;
    }

    /** Queues the subscription as "S!topic" and runs the queue; a "/topics/" prefix is dropped. */
    public void subscribeToTopic(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring(8);
        }
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic + " does not match the allowed format " + TOPIC_NAME.pattern());
        }
        instanceId.queueTopicOperation("S!" + topic);
    }
}
