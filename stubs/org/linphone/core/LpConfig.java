// Stand-in for the SIP library's configuration store (native, not served); only the members this app calls.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

/** Section/key settings of one core, kept in memory. */
public final class LpConfig {
    private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

    LpConfig() {
    }

    private synchronized void put(String section, String key, String value) {
        Map<String, String> s = sections.get(section);
        if (s == null) {
            s = new HashMap<String, String>();
            sections.put(section, s);
        }
        if (value == null) {
            s.remove(key);
        } else {
            s.put(key, value);
        }
    }

    public void setBool(String section, String key, boolean value) {
        put(section, key, value ? "1" : "0");
    }

}
