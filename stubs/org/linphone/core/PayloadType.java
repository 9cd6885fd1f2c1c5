// Stand-in for the SIP library's codec description (native, not served); only the members this app calls.
package org.linphone.core;

public final class PayloadType {
    private final String mime;
    private final int rate;
    boolean enabled = true;

    PayloadType(String mime, int rate) {
        this.mime = mime;
        this.rate = rate;
    }

    public String getMime() {
        return mime;
    }

    public int getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return mime + "/" + rate;
    }
}
