// Stand-in for the SIP library's address type (native, not served); only the members this app calls.
package org.linphone.core;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A parsed SIP URI with an optional display name, e.g. {@code "Alice" <sip:1001@example.com;transport=tcp>}.
 * Parse with {@link LinphoneCoreFactory#createLinphoneAddress(String)}.
 */
public final class LinphoneAddress {

    public enum TransportType {
        LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls
    }

    private static final String USER_CHARS = "-_.!~*'()&=+$,;?/%";

    private final String scheme;      // "sip" or "sips"
    private final String userName;    // null when the URI has no user part
    private final String host;        // IPv6 hosts keep their brackets
    private final int port;           // 0 when absent
    /** URI parameters in their order, names lower-cased; "transport" is only kept when not UDP. */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private String displayName;

    private LinphoneAddress(String scheme, String userName, String host, int port, String displayName) {
        this.scheme = scheme;
        this.userName = userName;
        this.host = host;
        this.port = port;
        this.displayName = displayName;
    }

    /**
     * Parsing here follows a small hand-written grammar of display name, scheme, user, host, port
     * and semicolon parameters. The library hands the text to its own full SIP parser instead.
     */
    static LinphoneAddress parse(String text) throws LinphoneCoreException {
        if (text == null) {
            throw new LinphoneCoreException("Not a SIP address: null");
        }
        String s = text.trim();
        String display = null;
        if (s.startsWith("\"")) {
            StringBuilder name = new StringBuilder();
            int i = 1;
            boolean closed = false;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (c == '\\' && i + 1 < s.length()) {
                    name.append(s.charAt(i + 1));
                    i += 2;
                    continue;
                }
                if (c == '"') {
                    closed = true;
                    break;
                }
                name.append(c);
                i++;
            }
            if (!closed) {
                throw bad(text);
            }
            display = name.toString();
            s = s.substring(i + 1).trim();
            if (!s.startsWith("<")) {
                throw bad(text);
            }
        } else {
            int lt = s.indexOf('<');
            if (lt > 0) {
                display = s.substring(0, lt).trim();
                s = s.substring(lt);
            }
        }
        if (s.startsWith("<")) {
            if (!s.endsWith(">")) {
                throw bad(text);
            }
            s = s.substring(1, s.length() - 1).trim();
        } else if (display != null || s.endsWith(">")) {
            throw bad(text);
        }

        String scheme;
        String lower = s.toLowerCase(Locale.ROOT);
        if (lower.startsWith("sip:")) {
            scheme = "sip";
        } else if (lower.startsWith("sips:")) {
            scheme = "sips";
        } else {
            throw bad(text);
        }
        String rest = s.substring(scheme.length() + 1);
        int q = rest.indexOf('?');
        if (q >= 0) {
            rest = rest.substring(0, q); // headers are not kept
        }
        for (int i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (Character.isWhitespace(c) || c == '<' || c == '>' || c == '"') {
                throw bad(text);
            }
        }

        String user = null;
        int at = rest.lastIndexOf('@');
        if (at >= 0) {
            user = rest.substring(0, at);
            if (user.isEmpty()) {
                throw bad(text);
            }
            for (int i = 0; i < user.length(); i++) {
                char c = user.charAt(i);
                if (!Character.isLetterOrDigit(c) && USER_CHARS.indexOf(c) < 0) {
                    throw bad(text);
                }
            }
            rest = rest.substring(at + 1);
        }

        String hostPort = rest;
        String paramText = null;
        int semi = rest.indexOf(';');
        if (semi >= 0) {
            hostPort = rest.substring(0, semi);
            paramText = rest.substring(semi + 1);
        }

        String host;
        String portText = null;
        if (hostPort.startsWith("[")) {
            int close = hostPort.indexOf(']');
            if (close < 0) {
                throw bad(text);
            }
            host = hostPort.substring(0, close + 1);
            String inner = host.substring(1, host.length() - 1);
            if (inner.isEmpty() || !inner.matches("[0-9A-Fa-f:.]+")) {
                throw bad(text);
            }
            String after = hostPort.substring(close + 1);
            if (after.startsWith(":")) {
                portText = after.substring(1);
            } else if (!after.isEmpty()) {
                throw bad(text);
            }
        } else {
            int colon = hostPort.indexOf(':');
            host = colon >= 0 ? hostPort.substring(0, colon) : hostPort;
            if (colon >= 0) {
                portText = hostPort.substring(colon + 1);
            }
            if (host.isEmpty() || !host.matches("[A-Za-z0-9]([A-Za-z0-9.-]*[A-Za-z0-9])?")) {
                throw bad(text);
            }
        }
        int port = 0;
        if (portText != null) {
            if (!portText.matches("[0-9]{1,5}")) {
                throw bad(text);
            }
            port = Integer.parseInt(portText);
            if (port < 1 || port > 65535) {
                throw bad(text);
            }
        }

        LinphoneAddress a = new LinphoneAddress(scheme, user, host, port, display);
        if (paramText != null) {
            for (String p : paramText.split(";", -1)) {
                if (p.isEmpty()) {
                    throw bad(text);
                }
                int eq = p.indexOf('=');
                String name = (eq >= 0 ? p.substring(0, eq) : p).toLowerCase(Locale.ROOT);
                String value = eq >= 0 ? p.substring(eq + 1) : null;
                if (name.isEmpty() || !name.matches("[a-z0-9._!~*'%+-]+")) {
                    throw bad(text);
                }
                if (name.equals("transport")) {
                    a.setTransport(transportOf(value, text));
                } else {
                    a.params.put(name, value);
                }
            }
        }
        return a;
    }

    private static TransportType transportOf(String value, String text) throws LinphoneCoreException {
        if (value != null) {
            if (value.equalsIgnoreCase("udp")) {
                return TransportType.LinphoneTransportUdp;
            }
            if (value.equalsIgnoreCase("tcp")) {
                return TransportType.LinphoneTransportTcp;
            }
            if (value.equalsIgnoreCase("tls")) {
                return TransportType.LinphoneTransportTls;
            }
        }
        // An unknown transport value such as sctp makes the whole parse fail here. The library's
        // SIP parser accepts any transport token as a URI parameter.
        throw new LinphoneCoreException("Unsupported transport in " + text);
    }

    private static LinphoneCoreException bad(String text) {
        return new LinphoneCoreException("Not a SIP address: " + text);
    }

    public String getUserName() {
        return userName;
    }

    /** The host part, without port. */
    public String getDomain() {
        return host;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public TransportType getTransport() {
        String t = params.get("transport");
        if (t == null) {
            return scheme.equals("sips") ? TransportType.LinphoneTransportTls : TransportType.LinphoneTransportUdp;
        }
        return t.equals("tcp") ? TransportType.LinphoneTransportTcp : TransportType.LinphoneTransportTls;
    }

    public void setTransport(TransportType transport) {
        if (transport == null || transport == TransportType.LinphoneTransportUdp
                || (transport == TransportType.LinphoneTransportTls && scheme.equals("sips"))) {
            params.remove("transport");
        } else {
            params.put("transport", transport == TransportType.LinphoneTransportTcp ? "tcp" : "tls");
        }
    }

    /** The URI alone, e.g. {@code sip:1001@example.com;transport=tcp}. */
    public String asStringUriOnly() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (userName != null) {
            sb.append(userName).append('@');
        }
        sb.append(host);
        if (port > 0) {
            sb.append(':').append(port);
        }
        for (Map.Entry<String, String> p : params.entrySet()) {
            sb.append(';').append(p.getKey());
            if (p.getValue() != null) {
                sb.append('=').append(p.getValue());
            }
        }
        return sb.toString();
    }

    /** With a display name {@code "Name" <uri>}, without one the URI alone. */
    public String asString() {
        if (displayName == null || displayName.isEmpty()) {
            return asStringUriOnly();
        }
        String quoted = displayName.replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + quoted + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String toString() {
        return asString();
    }
}
