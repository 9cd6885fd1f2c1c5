package com.cyvatec.calls.Libs;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneNatPolicy;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;
import org.linphone.core.TunnelConfig;
import org.linphone.mediastream.Log;

/**
 * The SIP accounts (proxy configs) of the core and the core-wide settings the provisioning reply
 * changes: proxy, domain, transport, tunnel, STUN and media encryption.
 */
public class AccountStore {
    private static AccountStore instance;
    private String tunnelHost;
    private int tunnelPort;

    public static synchronized AccountStore getInstance() {
        if (instance == null) instance = new AccountStore();
        return instance;
    }

    private static LinphoneCore core() {
        return CoreProvider.getCore();
    }

    private static LinphoneProxyConfig[] accounts() {
        return core() == null ? new LinphoneProxyConfig[0] : core().getProxyConfigList();
    }

    public static int getAccountCount() {
        return accounts().length;
    }

    /** Removes the account at that index and its password. */
    public static void removeAccount(int index) {
        LinphoneProxyConfig cfg = accounts()[index];
        LinphoneAuthInfo auth = core().findAuthInfo(cfg.getAddress().getUserName(), null, cfg.getDomain());
        if (auth != null) core().removeAuthInfo(auth);
        core().removeProxyConfig(cfg);
    }

    /**
     * Every account registers through this proxy (host[:port] or a SIP address), keeping its
     * transport. An account whose addresses the core can't read is left as it was; so in the two
     * setters below.
     */
    public static void setAccountProxy(String proxy) {
        for (LinphoneProxyConfig cfg : accounts()) {
            try {
                LinphoneAddress old = LinphoneCoreFactory.instance().createLinphoneAddress(cfg.getProxy());
                route(cfg, proxy.startsWith("sip:") || proxy.startsWith("sips:") ? proxy : "sip:" + proxy, old.getTransport());
            } catch (LinphoneCoreException e) {
                Log.e("AccountStore", "account not changed: " + e.getMessage());
            }
        }
    }

    /** Every account's identity (and password) moves to this domain. */
    public static void setAccountDomain(String domain) {
        for (LinphoneProxyConfig cfg : accounts()) {
            try {
                LinphoneAddress identity = cfg.getAddress();
                LinphoneAuthInfo auth = core().findAuthInfo(identity.getUserName(), null, cfg.getDomain());
                cfg.edit();
                cfg.setIdentity("sip:" + identity.getUserName() + "@" + domain);
                cfg.done();
                if (auth != null) {
                    core().removeAuthInfo(auth);
                    core().addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(auth.getUsername(), auth.getUserId(),
                            auth.getPassword(), auth.getHa1(), auth.getRealm(), domain));
                }
            } catch (LinphoneCoreException e) {
                Log.e("AccountStore", "account not changed: " + e.getMessage());
            }
        }
    }

    /** "udp", "tcp" or "tls"; anything else is UDP. */
    public static void setAccountTransport(String transport) {
        LinphoneAddress.TransportType type = LinphoneAddress.TransportType.LinphoneTransportUdp;
        if (transport.equalsIgnoreCase("tcp")) type = LinphoneAddress.TransportType.LinphoneTransportTcp;
        else if (transport.equalsIgnoreCase("tls")) type = LinphoneAddress.TransportType.LinphoneTransportTls;
        for (LinphoneProxyConfig cfg : accounts()) {
            try {
                route(cfg, cfg.getProxy(), type);
            } catch (LinphoneCoreException e) {
                Log.e("AccountStore", "account not changed: " + e.getMessage());
            }
        }
    }

    /** Sends the account through that proxy with that transport (its route too, when it has one). */
    private static void route(LinphoneProxyConfig cfg, String proxy, LinphoneAddress.TransportType transport)
            throws LinphoneCoreException {
        LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(proxy);
        address.setTransport(transport);
        cfg.edit();
        cfg.setProxy(address.asStringUriOnly());
        if (cfg.getRoute() != null) cfg.setRoute(address.asStringUriOnly());
        cfg.done();
    }

    public static void setLowCpuMode(boolean enabled) {
        core().getConfig().setBool("app", "low_cpu_mode", enabled);
    }

    public static void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
        core().setMediaEncryption(encryption);
    }

    public static LinphoneNatPolicy getNatPolicy() {
        LinphoneNatPolicy policy = core().getNatPolicy();
        return policy != null ? policy : core().createNatPolicy();
    }

    /** A blank server turns STUN off. */
    public static void setStunServer(String server) {
        LinphoneNatPolicy policy = getNatPolicy();
        policy.setStunServer(server);
        policy.enableStun(server != null && server.trim().length() > 0);
        core().setNatPolicy(policy);
    }

    public LpConfig getConfig() {
        return core().getConfig();
    }

    public void resetTunnelConfig() {
        core().tunnelCleanServers();
        tunnelHost = null;
        tunnelPort = 0;
    }

    public void setTunnelHost(String host) {
        tunnelHost = host;
    }

    public void setTunnelPort(int port) {
        tunnelPort = port;
    }

    /** "enable" routes SIP through the tunnel server set before; anything else turns the tunnel off. */
    public void setTunnelMode(String mode) {
        core().tunnelCleanServers();
        if (mode.equalsIgnoreCase("enable") && tunnelHost != null) {
            TunnelConfig server = LinphoneCoreFactory.instance().createTunnelConfig();
            server.setHost(tunnelHost);
            server.setPort(tunnelPort);
            core().tunnelAddServer(server);
            core().tunnelSetMode(LinphoneCore.TunnelMode.enable);
        } else {
            core().tunnelSetMode(LinphoneCore.TunnelMode.disable);
        }
    }

    /** What a new account is made of; ProvisionCallback fills it and adds it to the core. */
    public static class AccountConfig {
        public final LinphoneCore core;
        public String username;
        public String userId;
        public String password;
        public String ha1;
        public String realm;
        public String domain;
        public String proxy;
        public String displayName;
        public String contactUriParameters;
        public String expires;
        public String dialPrefix;
        public String qualityReportingCollector;
        public int qualityReportingInterval;
        public int priority;
        public boolean qualityReportingEnabled;
        public boolean outboundEnabled;
        public boolean registerEnabled;
        public boolean registerOnCreate;
        public boolean avpfEnabled;
        public boolean skipDefault;
        public LinphoneAddress.TransportType transport;

        public AccountConfig(LinphoneCore core) {
            this.core = core;
        }
    }
}
