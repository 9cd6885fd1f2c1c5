/*
 * Handles the server's provisioning reply for a SipProvisioner. The body is parsed as JSON and its
 * data field is decoded into a second JSON object; on success, the SIP, tunnel, STUN, encryption,
 * ad and balance settings are copied onto the provisioner and saved to preferences. When accounts
 * already exist, they only get the new proxy, domain and transport. When none exist, the core's
 * codec, NAT and port settings are configured and a first account is built from the saved username
 * and auth key. A delayed listener then moves from Login to Home on successful registration or
 * clears accounts on failure, and a delayed refresh triggers that registration.
 */
package com.cyvatec.calls.network;

import okhttp3.ResponseBody;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cyvatec.calls.Libs.AccountStore;
import com.cyvatec.calls.Libs.AccountStore.AccountConfig;
import com.cyvatec.calls.Libs.CoreProvider;
import com.cyvatec.calls.Libs.OdioLibService;
import com.cyvatec.calls.common.AppConfig;
import com.cyvatec.calls.common.AppPreferences;
import com.cyvatec.calls.ui.home.Home;
import com.cyvatec.calls.ui.login.Login;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneNatPolicy;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.PublishState;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.Version;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every value read and every setting saved goes through the shared provisioner, so its prefs and
 * context must be set before the request runs; each successful reply overwrites its fields.
 */
public final class ProvisionCallback implements Callback<ResponseBody> {

    /**
     * Shared with the code that started the request; this callback writes the parsed server
     * settings back into its fields.
     */
    final SipProvisioner provisioner;

    public  ProvisionCallback(SipProvisioner provisioner){
        this.provisioner= provisioner;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // If the body cannot be read, for example because Retrofit gives a null body for an error
        // status, this placeholder stays. It is not empty, so it reaches the parser below and
        // fails there as a JSONException, which hides the progress bar.
        String json1 = "NULL";
        try {
            // bytes() reads the whole body into memory and closes it; the String constructor
            // decodes it with the platform default charset.
            json1 = new String(response.body().bytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unexpected runtime failure at this level (for example a tunnel port that is not a
        // number) only hides the progress bar. An empty body skips everything and leaves the UI
        // and prefs unchanged.
        try {
            if(!TextUtils.isEmpty(json1)) {
                try {
                    // Outer envelope: a missing status key throws JSONException, caught at the end
                    // of this try, which hides the progress bar without a toast.
                    JSONObject json = new JSONObject(json1);
                    // The comparison ignores case, so TRUE or True also count as success; any
                    // other value takes the error-toast branch further down.
                    if (json.getString("status").equalsIgnoreCase("true")) {
                        String val = json.getString("data");
                        // The data field is decoded into a second JSON document with its own
                        // status, checked again below; decoded text that does not parse lands in
                        // the JSONException catch that hides the progress bar.
                        String data = ResponseDecoder.decode(val);
                        try {
                            json = new JSONObject(data);
                            if (json.getString("status").equalsIgnoreCase("true")) {
                                // switch, mediator, mode, url, serverNum, serverIP, serverSig and
                                // serverMode are required, as are balance and company below. All
                                // of them are read before the first preference write, so a missing
                                // one throws with no preference changed, though provisioner fields
                                // already assigned keep their new values.
                                provisioner.domain = json.getString("switch");
                                provisioner.mediator = json.getString("mediator");
                                provisioner.transportMode = json.getString("mode");
                                provisioner.serverUrl = json.getString("url");
                                provisioner.serverNum = json.getString("serverNum");
                                provisioner.serverIp = json.getString("serverIP");
                                provisioner.serverSig = json.getString("serverSig");
                                provisioner.serverMode = json.getString("serverMode");
                                // Optional keys: when one is absent, the field keeps whatever it
                                // held before, which on a fresh provisioner is null for char_set
                                // and stunServer and true for both ad flags. A present ad flag
                                // that cannot be read as a boolean throws JSONException.
                                if (json.has("char_set")) {
                                    provisioner.encryption = json.getString("char_set");
                                }
                                if (json.has("stunServer")) {
                                    provisioner.stunServer = json.getString("stunServer");
                                }
                                if (json.has("ad_status")) {
                                    provisioner.adEnabled = json.getBoolean("ad_status");
                                }
                                if (json.has("call_ad_status")) {
                                    provisioner.callAdEnabled = json.getBoolean("call_ad_status");
                                }
                                // Maps the server's mode words to the lower-case forms used later,
                                // ignoring case: Enabled becomes enable and Disabled becomes
                                // disable. Any other value is saved as received, and the tunnel
                                // step below then leaves the tunnel alone unless the value matches
                                // enable or disable.
                                if (provisioner.serverMode.equalsIgnoreCase("Enabled")) {
                                    provisioner.serverMode = "enable";
                                } else if (provisioner.serverMode.equalsIgnoreCase("Disabled")) {
                                    provisioner.serverMode = "disable";
                                }
                                // An empty signature value is stored as the string false rather
                                // than left blank.
                                if (provisioner.serverSig.equalsIgnoreCase("")) {
                                    provisioner.serverSig = "false";
                                }
                                // company is read twice with the same key: the first read sets the
                                // global AppConfig.companyName and the second feeds the saved
                                // brand name.
                                provisioner.balance = json.getString("balance");
                                AppConfig.companyName = json.getString("company");
                                String brand = json.getString("company");
                                // From here on, every provisioned value is saved to preferences.
                                // The tunnel step and the existing-account update below read their
                                // settings back from these saved values.
                                provisioner.prefs.setBrandName(brand);
                                provisioner.prefs.setShowFacebookAd(provisioner.adEnabled);
                                provisioner.prefs.setDomain(provisioner.domain);
                                provisioner.prefs.setProxy(provisioner.mediator);
                                provisioner.prefs.setTransport(provisioner.transportMode);
                                provisioner.prefs.setTunnelPort(provisioner.serverNum);
                                provisioner.prefs.setTunnelHost(provisioner.serverIp);
                                AppPreferences prefs = provisioner.prefs;
                                String tunnelSig = provisioner.serverSig;
                                // The signature flag is written under the key tunnelSip through
                                // the editor directly; commit writes synchronously, so the value
                                // is stored before the next setter runs.
                                prefs.editor = prefs.sharedPreferences.edit();
                                prefs.editor.putString("tunnelSip", tunnelSig);
                                prefs.editor.commit();
                                provisioner.prefs.setGaeapiNew(provisioner.serverUrl);
                                provisioner.prefs.setTunnelMode(provisioner.serverMode);
                                provisioner.prefs.setMediaEncryption(provisioner.encryption);
                                provisioner.prefs.setBlink(provisioner.balance);
                                provisioner.prefs.setShowCallingFacebookAd(provisioner.callAdEnabled);
                                // A null or blank STUN value leaves the saved STUN server as it
                                // was.
                                if (provisioner.stunServer != null) {
                                    if (provisioner.stunServer.trim().length() > 0) {
                                        provisioner.prefs.setStunServer(provisioner.stunServer);
                                    }
                                }
                                // Tunnel settings go to the core only after a reset and use the
                                // values just saved: enable applies host, port and mode, while
                                // disable applies only the mode. A port that is not a number
                                // throws NumberFormatException here, after all preferences have
                                // already been saved.
                                if (provisioner.serverMode.equalsIgnoreCase("enable")) {
                                    provisioner.coreManager.resetTunnelConfig();
                                    provisioner.coreManager.setTunnelHost(provisioner.prefs.getTunnelHost());
                                    provisioner.coreManager.setTunnelPort(Integer.parseInt(provisioner.prefs.getTunnelPort()));
                                    provisioner.coreManager.setTunnelMode(provisioner.prefs.getTunnelMode());
                                } else if (provisioner.serverMode.equalsIgnoreCase("disable")) {
                                    provisioner.coreManager.resetTunnelConfig();
                                    provisioner.coreManager.setTunnelMode(provisioner.prefs.getTunnelMode());
                                }
                                // Splits on whether any account is already stored: existing
                                // accounts are updated in place; otherwise the core is configured
                                // and a first account is created.
                                if (provisioner.domain != null) {
                                    int numAccounts = AccountStore.getAccountCount();
                                    if (numAccounts != 0) {
                                        try {
                                            // Existing accounts take the proxy, domain and
                                            // transport just saved to preferences; a failure here
                                            // is printed and does not stop the rest of the update.
                                            AccountStore.setAccountProxy(provisioner.prefs.getProxy());
                                            AccountStore.setAccountDomain(provisioner.prefs.getDomain());
                                            AccountStore.setAccountTransport(provisioner.prefs.getTransport());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // specialCode starts empty on the provisioner, so this
                                        // notice appears only when the caller has set that code.
                                        if (provisioner.specialCode.equalsIgnoreCase("*999#")) {
                                            Toast.makeText(provisioner.context, "New VoxLine settings received Please exit VoxLine and re-open to get the new settings activated." + "Exit", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        try {
                                            // This is core setup for a first account. A
                                            // NullPointerException anywhere in this block, for
                                            // example when getCore returns null,
                                            // abandons the rest of it, but account creation below
                                            // still runs.
                                            provisioner.coreManager.getConfig().setBool("app", "auto_start", false);
                                            LinphoneCore lc = CoreProvider.getCore();
                                            // Codec setup: g729 is enabled, and speex at 8 and 16
                                            // kHz, PCMU and PCMA are disabled. Each call has its
                                            // own try, so a LinphoneCoreException on one codec
                                            // does not stop the others.
                                            PayloadType pt = lc.findPayloadType("g729");
                                            try {
                                                lc.enablePayloadType(pt, true);
                                            } catch (LinphoneCoreException e) {
                                                e.printStackTrace();
                                            }
                                            pt = lc.findPayloadType("speex", 8000);
                                            try {
                                                lc.enablePayloadType(pt, false);
                                            } catch (LinphoneCoreException e) {
                                                e.printStackTrace();
                                            }
                                            pt = lc.findPayloadType("speex", 16000);
                                            try {
                                                lc.enablePayloadType(pt, false);
                                            } catch (LinphoneCoreException e) {
                                                e.printStackTrace();
                                            }
                                            pt = lc.findPayloadType("pcmu");
                                            try {
                                                lc.enablePayloadType(pt, false);
                                            } catch (LinphoneCoreException e) {
                                                e.printStackTrace();
                                            }
                                            pt = lc.findPayloadType("pcma");
                                            try {
                                                lc.enablePayloadType(pt, false);
                                            } catch (LinphoneCoreException e) {
                                                e.printStackTrace();
                                            }
                                            lc.setUserAgent(CoreProvider.getInstance().getUserAgent(), "");
                                            // Low-CPU mode is turned on when the device runs an
                                            // SDK older than Jelly Bean or lacks a fast CPU, and
                                            // off otherwise, so the setting is written either way.
                                            if (Version.sdkStrictlyBelow(Build.VERSION_CODES.JELLY_BEAN) || !Version.hasFastCpu()) {
                                                AccountStore.setLowCpuMode(true);
                                            } else {
                                                AccountStore.setLowCpuMode(false);
                                            }
                                            // DTMF tones are set to be sent per RFC 2833.
                                            CoreProvider.getCore().setUseRfc2833ForDtmfs(true);
                                            CoreProvider.getCore().getUseRfc2833ForDtmfs();
                                            // The saved STUN server, whether from this reply or an
                                            // earlier one, is passed on only when the preference
                                            // is not null.
                                            if (provisioner.prefs.getStunServer() != null) {
                                                AccountStore.setStunServer(provisioner.prefs.getStunServer());
                                            }
                                            CoreProvider.getCore().enableIpv6(false);
                                            // The NAT policy is fetched from the account store,
                                            // UPnP is turned off on it, and it is then set on the
                                            // core; IPv6 is disabled just before this.
                                            LinphoneNatPolicy mLinphoneNatPolicy = AccountStore.getNatPolicy();
                                            mLinphoneNatPolicy.enableUpnp(false);
                                            CoreProvider.getCore().setNatPolicy(mLinphoneNatPolicy);
                                            // App config flags: wifi_only is off here, random_port
                                            // and background_mode are on below, and auto_start was
                                            // turned off at the start of this block.
                                            provisioner.coreManager.getConfig().setBool("app", "wifi_only", false);
                                            lc.setFirewallPolicy(LinphoneCore.FirewallPolicy.NoFirewall);
                                            provisioner.coreManager.getConfig().setBool("app", "random_port", true);
                                            // The signaling ports are read, set to -1 for UDP, TCP
                                            // and TLS, and written back, together with the
                                            // random_port flag set just above.
                                            LinphoneCore.Transports t = CoreProvider.getCore().getSignalingTransportPorts();
                                            t.udp = -1;
                                            t.tcp = -1;
                                            t.tls = -1;
                                            CoreProvider.getCore().setSignalingTransportPorts(t);
                                            provisioner.coreManager.getConfig().setBool("app", "background_mode", true);
                                            // Media encryption follows the char_set value,
                                            // ignoring case: SRTP, ZRTP or DTLS select that mode
                                            // and anything else selects None. If no char_set was
                                            // ever received, encryption is null, so this
                                            // comparison throws into the NullPointerException
                                            // catch after all earlier steps have run.
                                            if (provisioner.encryption.equalsIgnoreCase("SRTP")) {
                                                AccountStore.setMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
                                                Log.e("MediaEncryption", "SRTP set");
                                            } else if (provisioner.encryption.equalsIgnoreCase("ZRTP")) {
                                                AccountStore.setMediaEncryption(LinphoneCore.MediaEncryption.ZRTP);
                                                Log.e("MediaEncryption", "zrtp set");
                                            } else if (provisioner.encryption.equalsIgnoreCase("DTLS")) {
                                                AccountStore.setMediaEncryption(LinphoneCore.MediaEncryption.DTLS);
                                                Log.e("MediaEncryption", "dtls set");
                                            } else {
                                                AccountStore.setMediaEncryption(LinphoneCore.MediaEncryption.None);
                                                Log.e("MediaEncryption", "none set");
                                            }

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }


                                        // The first account uses the username and auth key saved
                                        // in preferences, with domain, proxy and transport taken
                                        // from this reply rather than from preferences.
                                        String username = provisioner.prefs.getUsername();
                                        String password = provisioner.prefs.getAuthKey();
                                        String domain = provisioner.domain;
                                        String proxy = provisioner.mediator;
                                        String transport = provisioner.transportMode;

                                        String identity = "sip:" + username + "@" + domain;
                                        try {
                                            // The parsed address is kept on the provisioner; if
                                            // parsing fails, the exception is printed and
                                            // callAddress keeps its previous value.
                                            provisioner.callAddress = LinphoneCoreFactory.instance().createLinphoneAddress(identity);
                                        } catch (LinphoneCoreException e) {
                                            e.printStackTrace();
                                        }

                                        LinphoneAddress.TransportType transportType = null;

                                        // Transport matching ignores case: udp, tcp and tls map to
                                        // their types, and any other mode, such as an empty
                                        // string, falls back to UDP.
                                        if (transport.equalsIgnoreCase("udp")) {
                                            transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
                                        } else if (transport.equalsIgnoreCase("tcp")) {
                                            transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
                                        } else if (transport.equalsIgnoreCase("tls")) {
                                            transportType = LinphoneAddress.TransportType.LinphoneTransportTls;
                                        } else {
                                            transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
                                        }

                                        CoreProvider.getInstance();
                                        AccountConfig accountConfig = new AccountStore.AccountConfig(CoreProvider.getCore());
                                        accountConfig.username = username;
                                        accountConfig.password = password;
                                        accountConfig.domain = domain;


                                        // With an empty or null proxy no account is created at
                                        // all, though the service restart and delayed steps below
                                        // still run. Otherwise the account is set up as outbound
                                        // and registering, without AVPF, at priority 5.
                                        if (!TextUtils.isEmpty(proxy)) {
                                            accountConfig.proxy = proxy;
                                            accountConfig.outboundEnabled = true;
                                            accountConfig.registerEnabled = true;
                                            accountConfig.avpfEnabled = false;
                                            accountConfig.priority = 5;
                                            accountConfig.transport = transportType;

                                            try {
                                                Log.e("Save New Account", "");
                                                // A missing or empty username or domain stops the
                                                // save with a warning, so a null or empty stored
                                                // username ends the save here.
                                                if (accountConfig.username == null || accountConfig.username.length() <= 0 || accountConfig.domain == null || accountConfig.domain.length() <= 0) {
                                                    Log.w("Skipping account save: username or domain not provided");
                                                } else {
                                                    String identity1 = "sip:" + accountConfig.username + "@" + accountConfig.domain;
                                                    Log.e("identity", identity1);
                                                    if (accountConfig.proxy == null) {
                                                        proxy = new StringBuilder("sip:").append(accountConfig.domain).toString();

                                                    } else if ((!accountConfig.proxy.startsWith("sip:") && !accountConfig.proxy.startsWith("<sip:")) && (!accountConfig.proxy.startsWith("sips:") && !accountConfig.proxy.startsWith("<sips:"))) {
                                                        proxy = new StringBuilder("sip:").append(accountConfig.proxy).toString();

                                                    } else {
                                                        proxy = accountConfig.proxy;
                                                    }
                                                    // An address that cannot be parsed throws
                                                    // LinphoneCoreException, caught below, and then no
                                                    // proxy config or auth info is added.
                                                    LinphoneAddress proxyAddr = LinphoneCoreFactory.instance().createLinphoneAddress(proxy);
                                                    LinphoneAddress identityAddr = LinphoneCoreFactory.instance().createLinphoneAddress(identity1);
                                                    if (accountConfig.displayName != null) {
                                                        identityAddr.setDisplayName(accountConfig.displayName);
                                                    }
                                                    // The transport is set on the proxy address before
                                                    // its URI is taken for both the proxy and the route.
                                                    if (accountConfig.transport != null) {
                                                        proxyAddr.setTransport(accountConfig.transport);
                                                    }
                                                    String route = null;
                                                    // Outbound is on for this account, so the route is
                                                    // the proxy URI; with outbound off the route stays
                                                    // null.
                                                    if (accountConfig.outboundEnabled) {
                                                        route = proxyAddr.asStringUriOnly();
                                                    }
                                                    LinphoneProxyConfig prxCfg = accountConfig.core.createProxyConfig(identityAddr.asString(), proxyAddr.asStringUriOnly(), route, accountConfig.registerOnCreate);
                                                    if (accountConfig.contactUriParameters != null) {
                                                        prxCfg.setContactUriParameters(accountConfig.contactUriParameters);
                                                    }
                                                    // An expires value that is not a number is ignored,
                                                    // leaving the config's own expiry.
                                                    if (accountConfig.expires != null) {
                                                        try {
                                                            prxCfg.setExpires(Integer.parseInt(accountConfig.expires));

                                                        } catch (NumberFormatException e2) {
                                                        }
                                                    }
                                                    prxCfg.enableAvpf(accountConfig.avpfEnabled);
                                                    prxCfg.enableRegister(accountConfig.registerEnabled);
                                                    prxCfg.enableQualityReporting(accountConfig.qualityReportingEnabled);
                                                    prxCfg.setQualityReportingCollector(accountConfig.qualityReportingCollector);
                                                    prxCfg.setQualityReportingInterval(accountConfig.qualityReportingInterval);

                                                    if (accountConfig.dialPrefix != null) {
                                                        prxCfg.setDialPrefix(accountConfig.dialPrefix);
                                                    }
                                                    if (accountConfig.realm != null) {
                                                        prxCfg.setRealm(accountConfig.realm);
                                                    }
                                                    // Builds the credentials for the account; userId,
                                                    // ha1 and realm are not set in this method and are
                                                    // passed as the AccountConfig holds them.
                                                    LinphoneAuthInfo authInfo = LinphoneCoreFactory.instance().createAuthInfo(accountConfig.username, accountConfig.userId, accountConfig.password, accountConfig.ha1, accountConfig.realm, accountConfig.domain);
                                                    // The proxy config and its auth info are both added
                                                    // to the core, and the new config becomes the
                                                    // default unless skipDefault is set.
                                                    accountConfig.core.addProxyConfig(prxCfg);
                                                    accountConfig.core.addAuthInfo(authInfo);
                                                    if (!accountConfig.skipDefault) {
                                            /*  Make it the default proxy config   */
                                                        accountConfig.core.setDefaultProxyConfig(prxCfg);
                                                    }
                                                }

                                            } catch (LinphoneCoreException e1) {
                                                e1.printStackTrace();
                                            } catch (NullPointerException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    // Still inside the no-account branch: the service is stopped
                                    // and started again only when it is already running, and a
                                    // stopped service is left stopped. This step and the two
                                    // delayed tasks below are skipped when accounts already
                                    // existed.
                                    if (OdioLibService.isRunning()) {
                                        provisioner.context.stopService(new Intent(Intent.ACTION_MAIN).setClass(provisioner.context, OdioLibService.class));
                                        provisioner.context.startService(new Intent(Intent.ACTION_MAIN).setClass(provisioner.context,OdioLibService.class));
                                        Log.e("startService","startService");
                                    }

                                    // new Handler() binds to the calling thread's Looper, so this
                                    // callback must run on a thread that has one. After 1.5
                                    // seconds, and only if the core exists by then, a registration
                                    // listener is attached.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public final void run() {
                                            LinphoneCore lc = CoreProvider.getCore();
                                            if (lc != null) {
                                                // Kept on the provisioner so the listener can remove
                                                // itself once registration succeeds or fails.
                                                provisioner.coreListener = new LinphoneCoreListenerBase() {

                                                    @Override
                                                    public final void transferState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State new_call_state) {
                                                        super.transferState(lc, call, new_call_state);
                                                    }

                                                    @Override
                                                    public final void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
                                                        super.globalState(lc, state, message);
                                                    }

                                                    @Override
                                                    public final void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage) {
                                                        // On RegistrationOk the app opens Home, closes the
                                                        // login screen and detaches the listener.
                                                        if (cstate == LinphoneCore.RegistrationState.RegistrationOk) {
                                                            Intent intent = new Intent(provisioner.context, Home.class);
                                                            provisioner.context.startActivity(intent);
                                                            ((Login) provisioner.context).finish();
                                                            LinphoneCore corex = CoreProvider.getCore();
                                                            if (corex != null) {
                                                                corex.removeListener(provisioner.coreListener);
                                                            }
                                                        } else if (cstate != LinphoneCore.RegistrationState.RegistrationFailed) {

                                                        } else {
                                                            // On RegistrationFailed the state name is shown, the
                                                            // listener is detached, stored accounts are cleared,
                                                            // the saved account number is cleared and the
                                                            // progress bar is hidden.
                                                            Toast.makeText(provisioner.context, String.valueOf(cstate), Toast.LENGTH_LONG).show();
                                                            LinphoneCore corex = CoreProvider.getCore();
                                                            if (corex != null) {
                                                                corex.removeListener(provisioner.coreListener);
                                                            }
                                                            SipProvisioner.clearAccounts();
                                                            provisioner.prefs.setAccountNo(null);
                                                            try {
                                                                Login.progressBar.setVisibility(View.GONE);
                                                            } catch (NullPointerException e) {
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public final void publishStateChanged(LinphoneCore lc, LinphoneEvent ev, PublishState state) {
                                                        super.publishStateChanged(lc, ev, state);
                                                    }
                                                };
                                                lc.addListener(provisioner.coreListener);
                                            }
                                        }
                                    }, 1500);
                                    // Posted after the listener task with the same 1.5-second
                                    // delay, so on the same Looper it runs after the listener has
                                    // been attached, and the listener sees the result this refresh
                                    // leads to. A missing core is caught as a
                                    // NullPointerException.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public final void run() {
                                            AccountStore.getInstance();
                                            try {
                                                CoreProvider.getCore().refreshRegisters();
                                                Log.e("refreshRegisters", "call resume ");
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 1500);

                                }
                            }
                            } else if (json.getString("status").equalsIgnoreCase("false")) {
                                try {
                                    // Login.progressBar is static and may be null; the empty catch
                                    // lets the error handling go on in that case.
                                    Login.progressBar.setVisibility(View.GONE);
                                } catch(NullPointerException e) {
                                }
                                // The stored account number is cleared on this path, on the other
                                // status-based failures and on a failed registration. The
                                // JSON-parse catches, the runtime catch and onFailure leave it as
                                // it was.
                                provisioner.prefs.setAccountNo(null);
                                try {
                                    Toast.makeText(provisioner.context, "" + json.getString("error"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    Toast.makeText(provisioner.context, "Oops! something went wrong. We couldn't connect to VoxLine network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                // Any status other than true or false in the decoded reply gets
                                // only the generic connection message.
                                provisioner.prefs.setAccountNo(null);
                                try {
                                    Login.progressBar.setVisibility(View.GONE);
                                } catch(NullPointerException e) {
                                }
                                Toast.makeText(provisioner.context, "Oops! something went wrong. We couldn't connect to VoxLine network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            try {
                                Login.progressBar.setVisibility(View.GONE);
                            } catch(NullPointerException e1) {
                            }
                            e.printStackTrace();
                        }
                    } else {
                        // The outer status is not true, so the data field is never decoded; the
                        // outer error text is shown, or the generic message if there is none.
                        provisioner.prefs.setAccountNo(null);
                        try {
                            Login.progressBar.setVisibility(View.GONE);
                        } catch (NullPointerException e) {
                        }
                        try {
                            Toast.makeText(provisioner.context, "" + json.getString("error"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            Toast.makeText(provisioner.context, "Oops! something went wrong. We couldn't connect to VoxLine network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    try {
                        Login.progressBar.setVisibility(View.GONE);
                    } catch (NullPointerException e1) {
                    }
                    e.printStackTrace();
                }
            }
        } catch (RuntimeException e) {
            try {
                Login.progressBar.setVisibility(View.GONE);
            } catch (NullPointerException e1) {
            }
            e.printStackTrace();
        }
    }
    /**
     * A network failure changes no preference; it hides the progress bar and shows the generic
     * message.
     */
    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        try {
            Login.progressBar.setVisibility(View.GONE);
        } catch (NullPointerException e) {
        }
        Toast.makeText(provisioner.context, "Oops! something went wrong. We couldn't connect to VoxLine network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
    }
}
