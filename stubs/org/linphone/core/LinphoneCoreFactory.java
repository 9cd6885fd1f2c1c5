// Stand-in for the SIP library's factory (native, not served); only the members this app calls.
package org.linphone.core;

public final class LinphoneCoreFactory {
    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    private LinphoneCoreFactory() {
    }

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    /**
     * Starts a core. With a non-null userConfigPath its accounts and credentials are loaded from
     * that file and saved back to it on every change. The listener (may be null) is added first,
     * so it sees GlobalStartup and GlobalOn.
     */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfigPath, String factoryConfigPath,
                                           Object userData, Object context) throws LinphoneCoreException {
        return new LinphoneCore(listener, userConfigPath, userData, context);
    }

    /** Parses "sip:user@domain", "sips:...", "<sip:...>", "\"Name\" <sip:...>", with optional ;transport=udp|tcp|tls. */
    public LinphoneAddress createLinphoneAddress(String uri) throws LinphoneCoreException {
        return LinphoneAddress.parse(uri);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new LinphoneAuthInfo(username, userid, passwd, ha1, realm, domain);
    }

    public TunnelConfig createTunnelConfig() {
        return new TunnelConfig();
    }
}
