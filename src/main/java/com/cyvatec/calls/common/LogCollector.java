/*
 * Dumps the log buffer through logcat into a string and hands it to an e-mail app through the
 * system chooser, addressed to the given recipient.
 */
package com.cyvatec.calls.common;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Sends the app's log to the bug-report address by e-mail. */
public final class LogCollector {
    private LogCollector() {
    }

    public static void sendLogs(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Logs");
        intent.putExtra(Intent.EXTRA_TEXT, readLog());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser is the intent actually started, so it also needs NEW_TASK when the context
        // is not an activity.
        context.startActivity(Intent.createChooser(intent, "Send logs").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The process's own log lines, or the reason they could not be read. */
    private static String readLog() {
        StringBuilder log = new StringBuilder();
        try {
            // -d dumps the buffer and exits, so the read loop reaches the end; -v time puts a
            // timestamp on each line.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            // Lines read before a failure are kept, and the error text follows them.
            log.append("Log not available: ").append(e);
        }
        return log.toString();
    }
}
