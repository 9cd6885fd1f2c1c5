// Stand-in for the SIP library's platform version helper (native, not served); only the members this app calls.
package org.linphone.mediastream;

import android.os.Build;

public final class Version {
    private Version() {
    }

    /** The running platform's API level, or 0 when it cannot be read (plain JVM). */
    private static int sdk() {
        try {
            return Build.VERSION.SDK_INT;
        } catch (RuntimeException | LinkageError e) {
            return 0;
        }
    }

    public static boolean sdkStrictlyBelow(int level) {
        return sdk() < level;
    }

    /**
     * True unless the only ABI the device supports is the old ARMv5 one ("armeabi"), whose CPUs
     * are too slow for the wide-band codecs.
     */
    public static boolean hasFastCpu() {
        String[] abis;
        try {
            abis = Build.SUPPORTED_ABIS;
        } catch (RuntimeException | LinkageError e) {
            abis = null;
        }
        if (abis == null || abis.length == 0) {
            return Runtime.getRuntime().availableProcessors() > 1;
        }
        for (String abi : abis) {
            if (abi != null && !abi.isEmpty() && !abi.equals("armeabi")) {
                return true;
            }
        }
        return false;
    }
}
