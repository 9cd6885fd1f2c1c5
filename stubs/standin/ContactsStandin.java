// Stand-in for the device's contacts provider (a platform app, not part of this project); only the
// URIs and columns this app uses. Registered by tests under the authority "com.android.contacts".
package standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contact data rows in an in-memory SQLite table, seeded from the class-path resource
 * "standin/contacts.txt" (lines "contact_id|display_name|number|photo_uri-or-empty").
 * content://com.android.contacts/data/phones[/#] sees the phone rows only,
 * content://com.android.contacts/data[/#] every row.
 */
public class ContactsStandin extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    public static final String SEED = "standin/contacts.txt";
    public static final String TABLE = "data";
    public static final String PHONE_ITEM_TYPE = "vnd.android.cursor.item/phone_v2";
    public static final Uri DATA_URI = Uri.parse("content://" + AUTHORITY + "/data");
    public static final Uri PHONES_URI = Uri.parse("content://" + AUTHORITY + "/data/phones");

    private static final int DATA = 1;
    private static final int DATA_ID = 2;
    private static final int PHONES = 3;
    private static final int PHONES_ID = 4;

    private UriMatcher matcher;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "data", DATA);
        matcher.addURI(AUTHORITY, "data/phones", PHONES);
        matcher.addURI(AUTHORITY, "data/phones/#", PHONES_ID);
        matcher.addURI(AUTHORITY, "data/#", DATA_ID);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL, "
                + "display_name TEXT, mimetype TEXT NOT NULL, data1 TEXT, photo_thumb_uri TEXT)");
        try {
            seed();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        return true;
    }

    private void seed() throws IOException {
        InputStream in = ContactsStandin.class.getClassLoader().getResourceAsStream(SEED);
        if (in == null) {
            throw new IOException(SEED + " is not on the class path");
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f.length != 4) {
                    throw new IOException("bad line in " + SEED + ": " + line);
                }
                ContentValues v = new ContentValues();
                v.put("contact_id", Long.parseLong(f[0].trim()));
                v.put("display_name", f[1]);
                v.put("mimetype", PHONE_ITEM_TYPE);
                v.put("data1", f[2]);
                v.put("photo_thumb_uri", f[3].isEmpty() ? null : f[3]);
                db.insertOrThrow(TABLE, null, v);
            }
        } finally {
            r.close();
        }
    }

    /** The caller's selection narrowed to what the URI names. */
    private static final class Where {
        final String clause;
        final String[] args;

        Where(String clause, String[] args) {
            this.clause = clause;
            this.args = args;
        }
    }

    private Where where(int match, Uri uri, String selection, String[] selectionArgs) {
        List<String> parts = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        if (match == PHONES || match == PHONES_ID) {
            parts.add("mimetype = ?");
            args.add(PHONE_ITEM_TYPE);
        }
        if (match == DATA_ID || match == PHONES_ID) {
            parts.add("_id = ?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null && !selection.trim().isEmpty()) {
            parts.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(p);
        }
        return new Where(sb.length() == 0 ? null : sb.toString(), args.toArray(new String[0]));
    }

    private int match(Uri uri) {
        int m = matcher.match(uri);
        if (m == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return m;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where w = where(match(uri), uri, selection, selectionArgs);
        Cursor c = db.query(TABLE, projection, w.clause, w.args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case PHONES:
                return "vnd.android.cursor.dir/phone_v2";
            case PHONES_ID:
                return PHONE_ITEM_TYPE;
            case DATA:
                return "vnd.android.cursor.dir/data";
            default:
                return "vnd.android.cursor.item/data";
        }
    }

    /** Adds a data row; under .../data/phones the mimetype defaults to a phone row, and a missing contact_id makes a new contact. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int m = match(uri);
        if (m != DATA && m != PHONES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        if (m == PHONES || !v.containsKey("mimetype")) {
            v.put("mimetype", PHONE_ITEM_TYPE);
        }
        if (!v.containsKey("contact_id")) {
            Cursor c = db.rawQuery("SELECT IFNULL(MAX(contact_id), 0) + 1 FROM " + TABLE, null);
            try {
                c.moveToFirst();
                v.put("contact_id", c.getLong(0));
            } finally {
                c.close();
            }
        }
        long id = db.insertOrThrow(TABLE, null, v);
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where w = where(match(uri), uri, selection, selectionArgs);
        int n = db.update(TABLE, values, w.clause, w.args);
        if (n > 0) {
            notifyChange();
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where w = where(match(uri), uri, selection, selectionArgs);
        int n = db.delete(TABLE, w.clause, w.args);
        if (n > 0) {
            notifyChange();
        }
        return n;
    }

    /** Closes the in-memory database (tests may call it when done with the provider). */
    @Override
    public void shutdown() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private void notifyChange() {
        ContentResolver r = getContext().getContentResolver();
        r.notifyChange(DATA_URI, null);
        r.notifyChange(PHONES_URI, null);
    }
}
