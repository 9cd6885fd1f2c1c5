// Stand-in for the device's contacts provider (a platform app, not part of this project); only the
// URIs and columns this app uses. Registered by tests under the authority "com.android.contacts".
package standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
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
 * content://com.android.contacts/data/phones sees the phone rows only,
 * content://com.android.contacts/data every row.
 */
public class ContactsStandin extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    public static final String SEED = "standin/contacts.txt";
    public static final String TABLE = "data";
    public static final String PHONE_ITEM_TYPE = "vnd.android.cursor.item/phone_v2";
    public static final Uri DATA_URI = Uri.parse("content://" + AUTHORITY + "/data");
    public static final Uri PHONES_URI = Uri.parse("content://" + AUTHORITY + "/data/phones");

    private static final int DATA = 1;
    private static final int PHONES = 2;

    private UriMatcher matcher;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "data", DATA);
        matcher.addURI(AUTHORITY, "data/phones", PHONES);
        // Rows live in an in-memory SQLite database built afresh from the seed file on each
        // onCreate, so updates are lost once the provider is recreated, whereas the device's
        // contacts provider keeps its data on disk.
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

    private Where where(int match, String selection, String[] selectionArgs) {
        List<String> parts = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        if (match == PHONES) {
            parts.add("mimetype = ?");
            args.add(PHONE_ITEM_TYPE);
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
        Where w = where(match(uri), selection, selectionArgs);
        Cursor c = db.query(TABLE, projection, w.clause, w.args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) == PHONES ? "vnd.android.cursor.dir/phone_v2" : "vnd.android.cursor.dir/data";
    }

    /** Nothing in the app adds contacts. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null, unlike the device's contacts provider, which stores the
        // row and returns a URI for it.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where w = where(match(uri), selection, selectionArgs);
        int n = db.update(TABLE, values, w.clause, w.args);
        if (n > 0) {
            notifyChange();
        }
        return n;
    }

    /** Nothing in the app deletes contacts. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and always reports 0 rows, unlike the device's contacts provider, which
        // deletes the matching rows.
        return 0;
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
