/*
 * Wraps one private preferences file, app_prefs, with a getter and setter per key; every write
 * goes through putString or putBoolean, which open a new editor and commit it before returning, so
 * a read straight after a setter sees the new value.
 */
package com.cyvatec.calls.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvatec.calls.R;

/**
 * The app's stored settings: the login, the values of the last provisioning reply and a few flags.
 * Every setter commits at once. A string that was never stored reads back as "", except the STUN
 * server, which reads back as null.
 */
public final class AppPreferences {
    /**
     * Public so callers can read keys that have no getter here, such as serviceCode, which
     * ServiceRequest reads directly.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Holds the editor of the latest write; each put replaces it with a fresh one, so no changes
     * wait in it between calls.
     */
    public SharedPreferences.Editor editor;
    private final Context context;

    public AppPreferences(Context context) {
        this.context = context;
        // The file name is fixed, so every AppPreferences instance reads and writes the same
        // values.
        this.sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /** The provisioning server's host and port, from the app's settings (res/values). */
    public String getServerAddress() {
        // Not stored in the preferences, so a provisioning reply never changes it.
        return context.getString(R.string.server_address);
    }

    public String getStunServer() {
        return sharedPreferences.getString("stunServer", null);
    }

    public void setStunServer(String value) {
        putString("stunServer", value);
    }

    public String getUsername() {
        return sharedPreferences.getString("username", "");
    }

    public String getAuthKey() {
        return sharedPreferences.getString("authKey", "");
    }

    public String getAccountNo() {
        return sharedPreferences.getString("accountNo", "");
    }

    public void setAccountNo(String value) {
        putString("accountNo", value);
    }

    public String getBlink() {
        return sharedPreferences.getString("blink", "");
    }

    public void setBlink(String value) {
        putString("blink", value);
    }

    public void setBrandName(String value) {
        putString("brandName", value);
    }

    public String getDomain() {
        return sharedPreferences.getString("domain", "");
    }

    public void setDomain(String value) {
        putString("domain", value);
    }

    public String getProxy() {
        return sharedPreferences.getString("proxy", "");
    }

    public void setProxy(String value) {
        putString("proxy", value);
    }

    public String getTransport() {
        return sharedPreferences.getString("transport", "");
    }

    public void setTransport(String value) {
        putString("transport", value);
    }

    /**
     * The port is kept as a string, like the other provisioning values here.
     */
    public String getTunnelPort() {
        return sharedPreferences.getString("tunnelPort", "");
    }

    public void setTunnelPort(String value) {
        putString("tunnelPort", value);
    }

    public String getTunnelHost() {
        return sharedPreferences.getString("tunnelHost", "");
    }

    public void setTunnelHost(String value) {
        putString("tunnelHost", value);
    }

    public String getTunnelMode() {
        return sharedPreferences.getString("tunnelMode", "");
    }

    public void setTunnelMode(String value) {
        putString("tunnelMode", value);
    }

    public String getGaeapiNew() {
        return sharedPreferences.getString("gaeapiNew", "");
    }

    public void setGaeapiNew(String value) {
        putString("gaeapiNew", value);
    }

    public void setMediaEncryption(String value) {
        putString("mediaEncryption", value);
    }

    public void setBalance(String value) {
        putString("balance", value);
    }

    public void setShowFacebookAd(boolean value) {
        putBoolean("showFacebookAd", value);
    }

    public void setShowCallingFacebookAd(boolean value) {
        putBoolean("showCallingFacebookAd", value);
    }

    public void setExit(boolean value) {
        putBoolean("exit", value);
    }

    public void setLaunchStatus(boolean value) {
        putBoolean("launchStatus", value);
    }

    private void putBoolean(String key, boolean value) {
        editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, unlike apply, so the value is on disk when the setter
        // returns.
        editor.commit();
    }

    /** A null value removes the key. */
    private void putString(String key, String value) {
        editor = sharedPreferences.edit();
        // As in putBoolean, each key gets its own synchronous commit, so a run of setters makes
        // one disk write per setter.
        editor.putString(key, value);
        editor.commit();
    }
}
