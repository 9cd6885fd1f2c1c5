package com.cyvatec.calls.model.calllog;

/** One row of the call_log table. */
public class CallLogEntry {
    public String number;
    public String name;
    /** When the call ended, in milliseconds since the epoch. */
    public long date;
}
