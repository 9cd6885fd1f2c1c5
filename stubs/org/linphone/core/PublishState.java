// Stand-in for the SIP library's publish state (native, not served); the app only passes it through listener callbacks.
package org.linphone.core;

public enum PublishState {
    None, Progress, Ok, Error, Expiring, Cleared
}
