// Stand-in for the SIP library's core (native, not served); only the members this app calls,
// plus receiveCall(String), which plays the part of a SIP server presenting an incoming call.
package org.linphone.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.linphone.mediastream.Log;

/**
 * Accounts, credentials, codecs, network settings and calls of one SIP user agent. Listeners are
 * told synchronously on the calling thread, in the order they were added. Registration outcomes
 * come from {@link Registrar}, the stand-in's own server side.
 */
public class LinphoneCore {

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    public enum GlobalState {
        GlobalOff, GlobalStartup, GlobalOn, GlobalShutdown
    }

    public enum FirewallPolicy {
        NoFirewall, UseNatAddress, UseStun, UseIce, UseUpnp
    }

    public enum MediaEncryption {
        None, SRTP, ZRTP, DTLS
    }

    public enum TunnelMode {
        disable, enable, auto
    }

    /** SIP listening ports; 0 disables a transport, -1 asks for a random port. */
    public static class Transports {
        public int udp;
        public int tcp;
        public int tls;

        public Transports() {
        }

        public Transports(Transports t) {
            udp = t.udp;
            tcp = t.tcp;
            tls = t.tls;
        }

        @Override
        public String toString() {
            return "udp=" + udp + " tcp=" + tcp + " tls=" + tls;
        }
    }

    private final List<LinphoneCoreListener> listeners = new ArrayList<LinphoneCoreListener>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<LinphoneAuthInfo>();
    private final List<PayloadType> payloadTypes = new ArrayList<PayloadType>();
    private final List<TunnelConfig> tunnelServers = new ArrayList<TunnelConfig>();
    private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
    private final LpConfig config = new LpConfig();
    private final File configFile;
    private LinphoneProxyConfig defaultProxy;
    private boolean loading;
    private boolean destroyed;
    private boolean ipv6 = true;
    private LinphoneNatPolicy natPolicy = new LinphoneNatPolicy();
    private FirewallPolicy firewallPolicy = FirewallPolicy.NoFirewall;
    private final Transports ports = new Transports();
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private TunnelMode tunnelMode = TunnelMode.disable;
    private int deviceRotation;
    private String userAgentName = "";
    private String userAgentVersion = "";
    private boolean rfc2833ForDtmfs;

    LinphoneCore(LinphoneCoreListener listener, String userConfigPath, Object userData, Object context) throws LinphoneCoreException {
        this.configFile = userConfigPath == null ? null : new File(userConfigPath);
        ports.udp = 5060;
        ports.tcp = 5060;
        ports.tls = 5061;
        payloadTypes.add(new PayloadType("PCMU", 8000));
        payloadTypes.add(new PayloadType("PCMA", 8000));
        payloadTypes.add(new PayloadType("speex", 8000));
        payloadTypes.add(new PayloadType("speex", 16000));
        payloadTypes.add(new PayloadType("g729", 8000));
        payloadTypes.add(new PayloadType("opus", 48000));
        if (listener != null) {
            listeners.add(listener);
        }
        fireGlobal(GlobalState.GlobalStartup, "Starting up");
        load();
        fireGlobal(GlobalState.GlobalOn, "Ready");
        // Nothing here sends a REGISTER, so an account with registration enabled stops at
        // RegistrationProgress. RegistrationOk or RegistrationFailed only comes from
        // refreshRegisters. The library registers over the network and reports the result by
        // itself.
        for (LinphoneProxyConfig cfg : new ArrayList<LinphoneProxyConfig>(proxyConfigs)) {
            if (cfg.registerEnabled()) {
                fireRegistration(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
            }
        }
    }

    // ---- listeners --------------------------------------------------------------------------

    public synchronized void addListener(LinphoneCoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    /** A copy, since listeners may remove themselves inside a callback. */
    private synchronized List<LinphoneCoreListener> listenersCopy() {
        return new ArrayList<LinphoneCoreListener>(listeners);
    }

    private void fireGlobal(GlobalState state, String message) {
        for (LinphoneCoreListener l : listenersCopy()) {
            l.globalState(this, state, message);
        }
    }

    private void fireRegistration(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        cfg.state = state;
        for (LinphoneCoreListener l : listenersCopy()) {
            l.registrationState(this, cfg, state, message);
        }
    }

    private void fireCall(LinphoneCall call, LinphoneCall.State state, String message) {
        call.setState(state);
        for (LinphoneCoreListener l : listenersCopy()) {
            l.callState(this, call, state, message);
        }
    }

    // ---- accounts and registration ----------------------------------------------------------

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        return new LinphoneProxyConfig(identity, proxy, route, enableRegister);
    }

    /** Adds the account; with registration enabled it goes to RegistrationProgress. */
    public synchronized void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
        if (cfg == null) {
            throw new LinphoneCoreException("Proxy config is null");
        }
        if (cfg.core != null) {
            throw new LinphoneCoreException("Proxy config already added to a core");
        }
        cfg.core = this;
        cfg.changed = false;
        proxyConfigs.add(cfg);
        save();
        // As at start-up, the added account waits in RegistrationProgress until refreshRegisters
        // is called.
        if (cfg.registerEnabled()) {
            fireRegistration(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        }
    }

    public synchronized void removeProxyConfig(LinphoneProxyConfig cfg) {
        if (cfg == null || !proxyConfigs.remove(cfg)) {
            return;
        }
        if (defaultProxy == cfg) {
            defaultProxy = null;
        }
        cfg.core = null;
        save();
        unregister(cfg);
    }

    private void unregister(LinphoneProxyConfig cfg) {
        if (cfg.state == RegistrationState.RegistrationOk || cfg.state == RegistrationState.RegistrationProgress) {
            fireRegistration(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
        }
    }

    /** Called by {@link LinphoneProxyConfig#done()} on an added config. */
    synchronized void proxyConfigDone(LinphoneProxyConfig cfg) {
        boolean changed = cfg.changed;
        cfg.changed = false;
        save();
        if (!changed) {
            return;
        }
        if (cfg.registerEnabled()) {
            fireRegistration(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        } else {
            unregister(cfg);
        }
    }

    public synchronized LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    /** Null clears the default; a config not added to this core is refused (ignored). */
    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        if (cfg != null && !proxyConfigs.contains(cfg)) {
            Log.w("setDefaultProxyConfig: config not added to this core", cfg);
            return;
        }
        defaultProxy = cfg;
        save();
    }

    /**
     * Asks the registrar about every account with registration enabled; each gets
     * RegistrationOk, or RegistrationFailed with the reason ("Not Found", "Unauthorized").
     */
    public synchronized void refreshRegisters() {
        for (LinphoneProxyConfig cfg : new ArrayList<LinphoneProxyConfig>(proxyConfigs)) {
            if (!cfg.registerEnabled() || cfg.core != this) {
                continue;
            }
            String failure = Registrar.check(this, cfg);
            if (failure == null) {
                fireRegistration(cfg, RegistrationState.RegistrationOk, "Registration successful");
            } else {
                fireRegistration(cfg, RegistrationState.RegistrationFailed, failure);
            }
        }
    }

    /** Replaces an entry with the same username, realm and domain. */
    public synchronized void addAuthInfo(LinphoneAuthInfo info) {
        if (info == null) {
            return;
        }
        for (int i = authInfos.size() - 1; i >= 0; i--) {
            LinphoneAuthInfo a = authInfos.get(i);
            if (same(a.getUsername(), info.getUsername()) && same(a.getRealm(), info.getRealm())
                    && same(a.getDomain(), info.getDomain())) {
                a.core = null;
                authInfos.remove(i);
            }
        }
        info.core = this;
        authInfos.add(info);
        save();
    }

    public synchronized void removeAuthInfo(LinphoneAuthInfo info) {
        if (info != null && authInfos.remove(info)) {
            info.core = null;
            save();
        }
    }

    /** Matches the username exactly; a null realm or domain (asked or stored) matches any. */
    public synchronized LinphoneAuthInfo findAuthInfo(String username, String realm, String domain) {
        for (LinphoneAuthInfo a : authInfos) {
            if (!same(a.getUsername(), username)) {
                continue;
            }
            if (realm != null && a.getRealm() != null && !a.getRealm().equals(realm)) {
                continue;
            }
            if (domain != null && a.getDomain() != null && !a.getDomain().equals(domain)) {
                continue;
            }
            return a;
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    // ---- settings ---------------------------------------------------------------------------

    public LpConfig getConfig() {
        return config;
    }

    public synchronized PayloadType findPayloadType(String mime) {
        for (PayloadType pt : payloadTypes) {
            if (pt.getMime().equalsIgnoreCase(mime)) {
                return pt;
            }
        }
        return null;
    }

    public synchronized PayloadType findPayloadType(String mime, int rate) {
        for (PayloadType pt : payloadTypes) {
            if (pt.getMime().equalsIgnoreCase(mime) && pt.getRate() == rate) {
                return pt;
            }
        }
        return null;
    }

    public synchronized void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (pt == null || !payloadTypes.contains(pt)) {
            throw new LinphoneCoreException("Unknown payload type: " + pt);
        }
        pt.enabled = enable;
    }

    /**
     * The user agent, IPv6 flag, NAT and firewall policies, media encryption and tunnel settings
     * are only stored in this stub and change no behaviour. The library applies them to its SIP
     * and media stack.
     */
    public synchronized void setUserAgent(String name, String version) {
        userAgentName = name == null ? "" : name;
        userAgentVersion = version == null ? "" : version;
    }

    public synchronized void setUseRfc2833ForDtmfs(boolean use) {
        rfc2833ForDtmfs = use;
    }

    public synchronized boolean getUseRfc2833ForDtmfs() {
        return rfc2833ForDtmfs;
    }

    public synchronized void enableIpv6(boolean enable) {
        ipv6 = enable;
    }

    public LinphoneNatPolicy createNatPolicy() {
        return new LinphoneNatPolicy();
    }

    public synchronized LinphoneNatPolicy getNatPolicy() {
        return natPolicy;
    }

    public synchronized void setNatPolicy(LinphoneNatPolicy policy) {
        natPolicy = policy == null ? new LinphoneNatPolicy() : policy;
    }

    public synchronized void setFirewallPolicy(FirewallPolicy policy) {
        firewallPolicy = policy == null ? FirewallPolicy.NoFirewall : policy;
    }

    /** A copy: change it and hand it back with setSignalingTransportPorts. */
    public synchronized Transports getSignalingTransportPorts() {
        return new Transports(ports);
    }

    /**
     * The ports are only stored and no socket is opened or closed here, so 0 and -1 have no
     * effect. The library listens on the ports it is given.
     */
    public synchronized void setSignalingTransportPorts(Transports t) {
        if (t != null) {
            ports.udp = t.udp;
            ports.tcp = t.tcp;
            ports.tls = t.tls;
        }
    }

    public synchronized void setMediaEncryption(MediaEncryption enc) {
        mediaEncryption = enc == null ? MediaEncryption.None : enc;
    }

    public synchronized void tunnelCleanServers() {
        tunnelServers.clear();
    }

    public synchronized void tunnelAddServer(TunnelConfig cfg) {
        if (cfg != null) {
            tunnelServers.add(cfg);
        }
    }

    public synchronized void tunnelSetMode(TunnelMode mode) {
        tunnelMode = mode == null ? TunnelMode.disable : mode;
    }

    public synchronized void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public synchronized int getDeviceRotation() {
        return deviceRotation;
    }

    // ---- calls ------------------------------------------------------------------------------

    /**
     * A full SIP URI is parsed; a bare user part ("+15550100", "555010") is completed with the
     * default account's domain. Anything else, or a bare number without a default account, is
     * refused.
     */
    public synchronized LinphoneAddress interpretUrl(String url) throws LinphoneCoreException {
        if (url == null) {
            throw new LinphoneCoreException("No destination");
        }
        String s = url.trim();
        String lower = s.toLowerCase(java.util.Locale.ROOT);
        if (lower.startsWith("sip:") || lower.startsWith("sips:") || s.startsWith("<") || s.startsWith("\"")
                || s.contains("<")) {
            return LinphoneAddress.parse(s);
        }
        // Only digits with an optional leading plus are completed here. The library also completes
        // a bare user name such as alice with the default account's domain.
        if (!s.matches("\\+?[0-9]+")) {
            throw new LinphoneCoreException("Invalid destination: " + url);
        }
        if (defaultProxy == null) {
            throw new LinphoneCoreException("No default account to complete " + url);
        }
        return LinphoneAddress.parse("sip:" + s + "@" + defaultProxy.getDomain());
    }

    /** Places a call: OutgoingInit, OutgoingProgress, OutgoingRinging. */
    public synchronized LinphoneCall invite(LinphoneAddress to) throws LinphoneCoreException {
        if (destroyed) {
            throw new LinphoneCoreException("Core destroyed");
        }
        if (to == null) {
            throw new LinphoneCoreException("No destination");
        }
        LinphoneCall call = new LinphoneCall(to, CallDirection.Outgoing);
        calls.add(call);
        // All three outgoing states reach listeners before invite returns. No remote side ever
        // answers, so an outgoing call stays in OutgoingRinging until terminateCall, while in the
        // library the callee's answer moves it on to Connected.
        fireCall(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        if (calls.contains(call)) {
            fireCall(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
        }
        if (calls.contains(call)) {
            fireCall(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
        }
        return call;
    }

    /**
     * Stand-in only: presents an incoming call from fromUri as a SIP server would. The call is in
     * IncomingReceived, so isInComingInvitePending() is true and getCurrentCall() returns it.
     */
    public synchronized LinphoneCall receiveCall(String fromUri) throws LinphoneCoreException {
        if (destroyed) {
            throw new LinphoneCoreException("Core destroyed");
        }
        LinphoneCall call = new LinphoneCall(LinphoneAddress.parse(fromUri), CallDirection.Incoming);
        calls.add(call);
        fireCall(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /** Answers a ringing incoming call: Connected, then StreamsRunning. */
    public synchronized void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        if (call == null || !calls.contains(call) || call.getState() != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("No incoming call to accept: " + call);
        }
        // Both states reach listeners before acceptCall returns, and no audio stream is started
        // here. The library reports StreamsRunning once its media streams actually run.
        fireCall(call, LinphoneCall.State.Connected, "Connected");
        if (calls.contains(call)) {
            fireCall(call, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    /** Ends the call: it leaves the list, then CallEnd and CallReleased are delivered. */
    public synchronized void terminateCall(LinphoneCall call) {
        if (call == null || !calls.remove(call)) {
            return;
        }
        fireCall(call, LinphoneCall.State.CallEnd, "Call terminated");
        fireCall(call, LinphoneCall.State.CallReleased, "Call released");
    }

    public synchronized void terminateAllCalls() {
        for (LinphoneCall call : new ArrayList<LinphoneCall>(calls)) {
            terminateCall(call);
        }
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    /** The most recent call that is not paused, or null. */
    public synchronized LinphoneCall getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).getState() != LinphoneCall.State.Paused) {
                return calls.get(i);
            }
        }
        return null;
    }

    public synchronized boolean isInComingInvitePending() {
        for (LinphoneCall c : calls) {
            if (c.getState() == LinphoneCall.State.IncomingReceived) {
                return true;
            }
        }
        return false;
    }

    /** Applies new parameters (null keeps the current ones); 0 on success, -1 for a call not in progress. */
    public synchronized int updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || !calls.contains(call)) {
            return -1;
        }
        if (params != null) {
            // Only the video flag is copied onto the call and no re-INVITE is sent. The library
            // renegotiates the call with the new parameters.
            call.setParams(params);
        }
        return 0;
    }

    /** Ends every call, tells GlobalShutdown and GlobalOff, then drops all listeners. */
    public synchronized void destroy() {
        if (destroyed) {
            return;
        }
        fireGlobal(GlobalState.GlobalShutdown, "Shutting down");
        terminateAllCalls();
        destroyed = true;
        fireGlobal(GlobalState.GlobalOff, "Off");
        listeners.clear();
    }

    // ---- persistence ------------------------------------------------------------------------

    /** Writes accounts and credentials to the user config file, if the core has one. */
    synchronized void save() {
        if (configFile == null || loading) {
            return;
        }
        Properties p = new Properties();
        for (int i = 0; i < proxyConfigs.size(); i++) {
            LinphoneProxyConfig c = proxyConfigs.get(i);
            String k = "proxy_" + i + ".";
            p.setProperty(k + "identity", c.getIdentity());
            p.setProperty(k + "proxy", c.getProxy());
            put(p, k + "route", c.getRoute());
            p.setProperty(k + "register", Boolean.toString(c.registerEnabled()));
            p.setProperty(k + "expires", Integer.toString(c.getExpires()));
            p.setProperty(k + "avpf", Boolean.toString(c.avpfEnabled()));
            put(p, k + "dial_prefix", c.getDialPrefix());
            put(p, k + "realm", c.getRealm());
            put(p, k + "contact_parameters", c.getContactUriParameters());
            p.setProperty(k + "quality_reporting", Boolean.toString(c.qualityReportingEnabled()));
            put(p, k + "quality_reporting_collector", c.getQualityReportingCollector());
            p.setProperty(k + "quality_reporting_interval", Integer.toString(c.getQualityReportingInterval()));
            p.setProperty(k + "transport", c.transport().name());
        }
        p.setProperty("default_proxy", Integer.toString(proxyConfigs.indexOf(defaultProxy)));
        for (int i = 0; i < authInfos.size(); i++) {
            LinphoneAuthInfo a = authInfos.get(i);
            String k = "auth_info_" + i + ".";
            put(p, k + "username", a.getUsername());
            put(p, k + "userid", a.getUserId());
            put(p, k + "passwd", a.getPassword());
            put(p, k + "ha1", a.getHa1());
            put(p, k + "realm", a.getRealm());
            put(p, k + "domain", a.getDomain());
        }
        try {
            File dir = configFile.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(configFile);
            try {
                p.store(out, "SIP core accounts and credentials");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("LinphoneCore", "cannot save " + configFile, e);
        }
    }

    private static void put(Properties p, String key, String value) {
        if (value != null) {
            p.setProperty(key, value);
        }
    }

    private void load() throws LinphoneCoreException {
        if (configFile == null || !configFile.isFile()) {
            return;
        }
        Properties p = new Properties();
        try {
            InputStream in = new FileInputStream(configFile);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new LinphoneCoreException("Cannot read " + configFile, e);
        }
        loading = true;
        try {
            for (int i = 0; p.getProperty("proxy_" + i + ".identity") != null; i++) {
                String k = "proxy_" + i + ".";
                LinphoneProxyConfig c;
                try {
                    c = new LinphoneProxyConfig(p.getProperty(k + "identity"), p.getProperty(k + "proxy"),
                            p.getProperty(k + "route"), Boolean.parseBoolean(p.getProperty(k + "register")));
                    c.setTransport(LinphoneAddress.TransportType.valueOf(
                            p.getProperty(k + "transport", c.transport().name())));
                } catch (LinphoneCoreException | IllegalArgumentException e) {
                    Log.w("LinphoneCore", "skipping saved account " + i, e);
                    continue;
                }
                c.setExpires(intOf(p.getProperty(k + "expires"), 3600));
                c.enableAvpf(Boolean.parseBoolean(p.getProperty(k + "avpf")));
                c.setDialPrefix(p.getProperty(k + "dial_prefix"));
                c.setRealm(p.getProperty(k + "realm"));
                c.setContactUriParameters(p.getProperty(k + "contact_parameters"));
                c.enableQualityReporting(Boolean.parseBoolean(p.getProperty(k + "quality_reporting")));
                c.setQualityReportingCollector(p.getProperty(k + "quality_reporting_collector"));
                c.setQualityReportingInterval(intOf(p.getProperty(k + "quality_reporting_interval"), 0));
                c.core = this;
                c.changed = false;
                proxyConfigs.add(c);
                if (Integer.toString(i).equals(p.getProperty("default_proxy"))) {
                    defaultProxy = c;
                }
            }
            for (int i = 0; p.getProperty("auth_info_" + i + ".username") != null; i++) {
                String k = "auth_info_" + i + ".";
                LinphoneAuthInfo a = new LinphoneAuthInfo(p.getProperty(k + "username"), p.getProperty(k + "userid"),
                        p.getProperty(k + "passwd"), p.getProperty(k + "ha1"), p.getProperty(k + "realm"),
                        p.getProperty(k + "domain"));
                a.core = this;
                authInfos.add(a);
            }
        } finally {
            loading = false;
        }
    }

    private static int intOf(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
