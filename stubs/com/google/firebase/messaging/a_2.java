// Stand-in for the push client's messaging entry point (shrunk name, library not served); only the members the app's code reaches.
package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.regex.Pattern;

public final class a_2 {
    /** What a topic name may be made of. */
    public static final Pattern a = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static a_2 instance;
    /** The instance ID whose store holds the topic queue. */
    public final FirebaseInstanceId b;

    private a_2(FirebaseInstanceId id) {
        b = id;
    }

    public static synchronized a_2 a() {
        FirebaseInstanceId id = FirebaseInstanceId.getInstance();
        if (instance == null || instance.b != id) {
            instance = new a_2(id);
        }
        return instance;
    }
}
