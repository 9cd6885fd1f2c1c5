// Stand-in for the SIP library's call type (native, not served); only the members this app calls.
package org.linphone.core;

/** One audio call of a {@link LinphoneCore}; its state changes are driven by the core. */
public final class LinphoneCall {

    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
        StreamsRunning, Paused, Error, CallEnd, CallReleased
    }

    private final LinphoneAddress remote;
    private final CallDirection direction;
    private volatile State state = State.Idle;
    private LinphoneCallParams params = new LinphoneCallParams(false);

    LinphoneCall(LinphoneAddress remote, CallDirection direction) {
        this.remote = remote;
        this.direction = direction;
    }

    void setState(State s) {
        state = s;
    }

    void setParams(LinphoneCallParams p) {
        params = new LinphoneCallParams(p.getVideoEnabled());
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remote;
    }

    /** Audio only: the camera is never on. */
    public boolean cameraEnabled() {
        return false;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams(params.getVideoEnabled());
    }

    @Override
    public String toString() {
        return "Call[" + direction + " " + remote.asStringUriOnly() + ", " + state + "]";
    }
}
