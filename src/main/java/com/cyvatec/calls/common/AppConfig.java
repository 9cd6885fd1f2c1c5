package com.cyvatec.calls.common;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Process-wide state shared between the screens: the views other handlers reach, the values of the
 * last provisioning reply and the addresses of the init request.
 */
public final class AppConfig {
    /** Sent as X-API-Key with every provisioning request. */
    public static String authSecret = "cyvatec-calls";
    /** The company name of the last provisioning reply. */
    public static String companyName = "";
    /** "Wi_Fi" or "3G", set by NetworkTypeDetector and sent with the service code. */
    public static String networkType = "";
    /** Home's balance text. */
    public static TextView statusText;
    /** The contact search box. */
    public static EditText contactSearchInput;
    /** The dialer's number field. */
    public static EditText dialNumberInput;
    /** The search bar of the contact list. */
    public static LinearLayout contactSearchBar;
    /** The dialer's backspace panel. */
    public static LinearLayout backspacePanel;
    /** The dialer's tapped cursor offset. */
    public static int cursorOffset = 0;
    /** True when the call was placed from the dial pad, false from a contact. */
    public static boolean callingEnabled = false;
    public static boolean adsEnabled = false;
    public static boolean callAdsEnabled = false;
    /** The init request that *999# sends: apiBaseUrl + initRequestPath. */
    public static String apiBaseUrl = "https://localhost:8443/";
    public static String initRequestPath = "init";

    private AppConfig() {
    }
}
