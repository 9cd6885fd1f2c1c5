// Stand-in for the SIP library's tunnel server entry (native, not served); only the members this app calls.
package org.linphone.core;

public final class TunnelConfig {
    private String host;
    private int port = 443;

    TunnelConfig() {
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
