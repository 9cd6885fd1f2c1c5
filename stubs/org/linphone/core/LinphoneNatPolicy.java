// Stand-in for the SIP library's NAT traversal policy (native, not served); only the members this app calls.
package org.linphone.core;

public final class LinphoneNatPolicy {
    private boolean upnp;
    private boolean stun;
    private String stunServer;

    LinphoneNatPolicy() {
    }

    public void enableUpnp(boolean enable) {
        upnp = enable;
    }

    public void enableStun(boolean enable) {
        stun = enable;
    }

    public void setStunServer(String server) {
        stunServer = server;
    }
}
