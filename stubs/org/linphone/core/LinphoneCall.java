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
    private long connectedAt = -1;
    private long endedAt = -1;
    private LinphoneCallParams params = new LinphoneCallParams(false);

    LinphoneCall(LinphoneAddress remote, CallDirection direction) {
        this.remote = remote;
        this.direction = direction;
    }

    /** Milliseconds of the device's monotonic clock (the test clock under Robolectric). */
    static long now() {
        try {
            return android.os.SystemClock.elapsedRealtime();
        } catch (RuntimeException | LinkageError e) {
            return System.nanoTime() / 1000000L;
        }
    }

    void setState(State s) {
        if (s == State.Connected && connectedAt < 0) {
            connectedAt = now();
        } else if ((s == State.CallEnd || s == State.Error) && endedAt < 0) {
            endedAt = now();
        }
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

    public CallDirection getDirection() {
        return direction;
    }

    /** Whole seconds since the call was connected (frozen when it ended); 0 if it never was. */
    public int getDuration() {
        if (connectedAt < 0) {
            return 0;
        }
        long end = endedAt >= 0 ? endedAt : now();
        return (int) Math.max(0, (end - connectedAt) / 1000);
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
