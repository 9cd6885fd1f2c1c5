// Stand-in for the SIP library's listener adapter (native, not served); only the callbacks this app uses.
package org.linphone.core;

/** Does nothing on every callback; subclasses override the ones they need. */
public class LinphoneCoreListenerBase implements LinphoneCoreListener {
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
    }

    @Override
    public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
    }

    @Override
    public void transferState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state) {
    }

    @Override
    public void publishStateChanged(LinphoneCore lc, LinphoneEvent ev, PublishState state) {
    }
}
