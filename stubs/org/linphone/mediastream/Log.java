// Stand-in for the SIP library's logging helper (native, not served); only the members this app calls.
package org.linphone.mediastream;

/** Joins its arguments with spaces and writes them to android.util.Log under the tag "Linphone". */
public final class Log {
    public static final String TAG = "Linphone";

    private Log() {
    }

    public static void w(Object... args) {
        write(android.util.Log.WARN, args);
    }

    public static void e(Object... args) {
        write(android.util.Log.ERROR, args);
    }

    private static void write(int level, Object[] args) {
        StringBuilder sb = new StringBuilder();
        Throwable thrown = null;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object o = args[i];
                // A trailing Throwable is printed with its stack trace, as with android.util.Log.
                if (i == args.length - 1 && o instanceof Throwable) {
                    thrown = (Throwable) o;
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(o);
            }
        }
        String msg = sb.toString();
        try {
            if (thrown != null) {
                msg = msg + '\n' + android.util.Log.getStackTraceString(thrown);
            }
            android.util.Log.println(level, TAG, msg);
        } catch (RuntimeException | LinkageError e) {
            // Outside an Android runtime (plain JVM) android.util.Log has no native side.
            System.err.println(TAG + ": " + msg);
            if (thrown != null) {
                thrown.printStackTrace();
            }
        }
    }
}
