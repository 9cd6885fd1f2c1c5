// Stand-in for the SIP library's event handle (native, not served); the app only passes it through listener callbacks.
package org.linphone.core;

public interface LinphoneEvent {
}
