// Stand-in's own SIP registrar (the server side the real library would talk to over the network).
package org.linphone.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Decides REGISTER outcomes against the known accounts in the class-path resource
 * "standin/accounts.txt" (lines "username password balance...", '#' comments).
 */
final class Registrar {
    static final String ACCOUNTS = "standin/accounts.txt";

    private Registrar() {
    }

    /** username -> password, read afresh on every call. */
    static Map<String, String> accounts() {
        Map<String, String> map = new HashMap<String, String>();
        ClassLoader cl = Registrar.class.getClassLoader();
        InputStream in = cl != null ? cl.getResourceAsStream(ACCOUNTS) : ClassLoader.getSystemResourceAsStream(ACCOUNTS);
        if (in == null) {
            return map;
        }
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\s+", 3);
                    if (f.length >= 2) {
                        map.put(f[0], f[1]);
                    }
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            org.linphone.mediastream.Log.e("Registrar", "cannot read " + ACCOUNTS, e);
        }
        return map;
    }

    /** Null when the registration is accepted, else the SIP reason phrase. */
    static String check(LinphoneCore core, LinphoneProxyConfig cfg) {
        String user = cfg.getAddress().getUserName();
        String password = user == null ? null : accounts().get(user);
        if (password == null) {
            return "Not Found";
        }
        LinphoneAuthInfo info = core.findAuthInfo(user, cfg.getRealm(), cfg.getDomain());
        if (info == null) {
            return "Unauthorized";
        }
        if (info.getPassword() != null) {
            return info.getPassword().equals(password) ? null : "Unauthorized";
        }
        if (info.getHa1() != null) {
            String realm = info.getRealm() != null ? info.getRealm() : cfg.getRealm() != null ? cfg.getRealm() : cfg.getDomain();
            String digestUser = info.getUserId() != null && !info.getUserId().isEmpty() ? info.getUserId() : user;
            return info.getHa1().equalsIgnoreCase(md5(digestUser + ":" + realm + ":" + password)) ? null : "Unauthorized";
        }
        return "Unauthorized";
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
