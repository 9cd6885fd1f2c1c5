// Stand-in for the SIP library's call direction (native, not served); only the members this app calls.
package org.linphone.core;

public enum CallDirection {
    Incoming, Outgoing
}
