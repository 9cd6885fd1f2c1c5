// Stand-in for the SIP library's call parameters (native, not served); only the members this app calls.
package org.linphone.core;

/** This stand-in carries audio only, so video is never enabled. */
public final class LinphoneCallParams {
    private final boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }
}
