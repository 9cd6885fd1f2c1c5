/*
 * Holds the state of one provisioning run: the Android context and preferences, the server
 * settings that ProvisionCallback fills in from the reply, and the core listener and call address
 * it creates. A static helper removes stored accounts.
 */
package com.cyvatec.calls.network;

import android.content.Context;

import com.cyvatec.calls.Libs.AccountStore;
import com.cyvatec.calls.common.AppPreferences;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCoreListenerBase;

public final class SipProvisioner {
    public Context context;
    /**
     * Not set by the constructor; ProvisionCallback writes through it, so it must be assigned
     * first.
     */
    public AppPreferences prefs;
    LinphoneAddress callAddress;
    LinphoneCoreListenerBase coreListener;
    AccountStore coreManager = AccountStore.getInstance();
    String specialCode = "";
    String serverUrl = "";
    String domain = null;
    String mediator = null;
    String transportMode = null;
    String serverNum = null;   /*Tunnel Port Number*/
    String serverIp = null;
    String serverMode = null;
    String encryption=null;
    String stunServer=null;
    private String pendingUser = null;
    private String pendingPass = null;
    private String tunnelFlag = "false";
    public  String userId=null;
    String balance = null;
    String serverSig = null;
    boolean adEnabled=true;
    boolean callAdEnabled=true;

    public SipProvisioner(Context context,String userId) {
        this.context = context;
       this.userId=userId;
    }

    /**
     * The count is read once, then removeAccount is called for each index from zero; a failure on
     * one index is swallowed so the loop goes on.
     */
    public static void clearAccounts() {
        AccountStore.getInstance();
        int numAccounts = AccountStore.getAccountCount();
        for (int i=0; i<numAccounts; i++) {
            try {
                AccountStore.removeAccount(i);
            } catch (Exception e) { }
        }
    }
}
