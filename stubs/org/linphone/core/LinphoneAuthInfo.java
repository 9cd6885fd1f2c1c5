// Stand-in for the SIP library's credentials entry (native, not served); only the members this app calls.
package org.linphone.core;

public final class LinphoneAuthInfo {
    private final String username;
    private final String userId;
    private String password;
    private final String ha1;
    private final String realm;
    private final String domain;
    /** The core this entry was added to, so that a password change is saved. */
    LinphoneCore core;

    LinphoneAuthInfo(String username, String userId, String password, String ha1, String realm, String domain) {
        this.username = username;
        this.userId = userId;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getHa1() {
        return ha1;
    }

    public String getRealm() {
        return realm;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "AuthInfo[" + username + "@" + (domain != null ? domain : realm) + "]";
    }
}
