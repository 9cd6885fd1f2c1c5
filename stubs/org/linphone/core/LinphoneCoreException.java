// Stand-in for the SIP library's core exception (native, not served); only the members this app calls.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public LinphoneCoreException(String message) {
        super(message);
    }

    public LinphoneCoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
