package com.cyvatec.calls.model;

import android.net.Uri;

/** One phone row of the contact list. */
public class ContactItem {
    public String name;
    public String number;
    public String contactId;
    public boolean selected;
    public Uri photoUri;
}
