// Stand-in for the SIP library's account (proxy config) type (native, not served); only the members this app calls.
package org.linphone.core;

import java.util.Locale;

/**
 * One SIP account: identity, proxy, optional route and registration settings. Made by
 * {@link LinphoneCore#createProxyConfig}; once added to a core, changes take effect (and are saved)
 * at {@link #done()}.
 */
public final class LinphoneProxyConfig {
    private LinphoneAddress identity;
    private LinphoneAddress proxy;
    private String route;
    private boolean registerEnabled;
    private int expires = 3600;
    private boolean avpf;
    private boolean qualityReporting;
    private String qualityReportingCollector;
    private int qualityReportingInterval;
    private String dialPrefix;
    private String realm;
    private String contactUriParameters;

    LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    /** The core this config was added to, or null. */
    LinphoneCore core;
    /** Set by every setter, cleared when the core has applied the change. */
    boolean changed;

    LinphoneProxyConfig(String identity, String proxy, String route, boolean enableRegister) throws LinphoneCoreException {
        setIdentity(identity);
        if (proxy == null || proxy.trim().isEmpty()) {
            setProxy("sip:" + this.identity.getDomain());
        } else {
            setProxy(proxy);
        }
        setRoute(route);
        registerEnabled = enableRegister;
        changed = false;
    }

    /** Accepts a full SIP URI or a bare host[:port], which gets the "sip:" scheme. */
    private static LinphoneAddress parseServer(String text) throws LinphoneCoreException {
        String t = text.trim();
        String lower = t.toLowerCase(Locale.ROOT);
        if (!lower.startsWith("sip:") && !lower.startsWith("sips:") && !t.startsWith("<")) {
            t = "sip:" + t;
        }
        return LinphoneAddress.parse(t);
    }

    public LinphoneProxyConfig edit() {
        return this;
    }

    /** Applies the changes made since {@link #edit()}: saves them and re-registers if needed. */
    public void done() {
        LinphoneCore c = core;
        if (c != null) {
            c.proxyConfigDone(this);
        } else {
            changed = false;
        }
    }

    public String getIdentity() {
        return identity.asString();
    }

    public void setIdentity(String identity) throws LinphoneCoreException {
        LinphoneAddress a = LinphoneAddress.parse(identity);
        if (a.getUserName() == null) {
            throw new LinphoneCoreException("Identity has no user part: " + identity);
        }
        this.identity = a;
        changed = true;
    }

    /** The identity as an address; changes to it go to this config. */
    public LinphoneAddress getAddress() {
        return identity;
    }

    public String getDomain() {
        return identity.getDomain();
    }

    public String getProxy() {
        return proxy.asStringUriOnly();
    }

    public void setProxy(String proxy) throws LinphoneCoreException {
        if (proxy == null) {
            throw new LinphoneCoreException("Proxy address is null");
        }
        this.proxy = parseServer(proxy);
        changed = true;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) throws LinphoneCoreException {
        if (route == null || route.trim().isEmpty()) {
            this.route = null;
        } else {
            this.route = parseServer(route).asStringUriOnly();
        }
        changed = true;
    }

    /** The transport of the proxy address, which requests to this account use. */
    LinphoneAddress.TransportType transport() {
        return proxy.getTransport();
    }

    void setTransport(LinphoneAddress.TransportType t) {
        proxy.setTransport(t);
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
        changed = true;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public void setExpires(int seconds) {
        expires = seconds;
        changed = true;
    }

    public int getExpires() {
        return expires;
    }

    public void enableAvpf(boolean enable) {
        avpf = enable;
        changed = true;
    }

    public boolean avpfEnabled() {
        return avpf;
    }

    public void enableQualityReporting(boolean enable) {
        qualityReporting = enable;
        changed = true;
    }

    public boolean qualityReportingEnabled() {
        return qualityReporting;
    }

    public void setQualityReportingCollector(String collector) {
        qualityReportingCollector = collector;
        changed = true;
    }

    public String getQualityReportingCollector() {
        return qualityReportingCollector;
    }

    public void setQualityReportingInterval(int seconds) {
        qualityReportingInterval = seconds;
        changed = true;
    }

    public int getQualityReportingInterval() {
        return qualityReportingInterval;
    }

    public void setDialPrefix(String prefix) {
        dialPrefix = prefix;
        changed = true;
    }

    public String getDialPrefix() {
        return dialPrefix;
    }

    public void setRealm(String realm) {
        this.realm = realm;
        changed = true;
    }

    public String getRealm() {
        return realm;
    }

    public void setContactUriParameters(String params) {
        contactUriParameters = params;
        changed = true;
    }

    public String getContactUriParameters() {
        return contactUriParameters;
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }

    @Override
    public String toString() {
        return "ProxyConfig[" + getIdentity() + " via " + getProxy() + ", " + state + "]";
    }
}
