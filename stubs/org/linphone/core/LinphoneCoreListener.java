// Stand-in for the SIP library's core listener (native, not served); only the callbacks this app uses.
package org.linphone.core;

/** Callbacks from a LinphoneCore, delivered synchronously on the thread that caused the change. */
public interface LinphoneCoreListener {
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);

    void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);

    void transferState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state);

    void publishStateChanged(LinphoneCore lc, LinphoneEvent ev, PublishState state);
}
