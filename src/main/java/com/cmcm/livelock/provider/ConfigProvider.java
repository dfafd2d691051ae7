/*
 * Bridges preference reads and writes between processes through this provider. Client helpers pack
 * a type code, key and value into ContentValues and send them through the ContentResolver; the
 * provider side applies them to its own SharedPreferences file. Reads ride on insert and carry the
 * answer back in the returned Uri's query string, so every value travels as text and is parsed
 * again by the client. Both sides use the key names and type codes below, so they must change
 * together.
 */
package com.cmcm.livelock.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.cmcm.livelock.security.App;

import java.util.List;

/**
 * Gives the other processes the main process's preferences (the file PrefsStore uses). As in
 * ShareConfigProvider, insert reads a value (returned as the Uri's "value" parameter, which an
 * empty text keeps; none for null) and update writes one. The static helpers are the client side.
 */
public class ConfigProvider extends ContentProvider {

    public static final String AUTHORITY = "com.cmcm.provider.livelock.config";
    /**
     * The single path segment here is the only one checkUri accepts.
     */
    private static final Uri URI = Uri.parse("content://" + AUTHORITY + "/type_sp");

    /**
     * Column names inside the ContentValues; the same names are used when packing and unpacking.
     */
    private static final String KEY_TYPE = "value_type";
    private static final String KEY_NAME = "key_1";
    private static final String KEY_VALUE = "value";

    /**
     * Type codes pick which typed getter or setter is used; any other code throws.
     */
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_LONG = 3;
    private static final int TYPE_STRING = 4;

    @Override
    public boolean onCreate() {
        return true;
    }

    private SharedPreferences getPreferences() {
        Context context = getContext();
        // This is the file name Android's default preferences use for the package.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Any other path throws before the preferences are touched.
        checkUri(uri);
        SharedPreferences prefs = getPreferences();
        String key = values.getAsString(KEY_NAME);
        String result;
        switch (values.getAsInteger(KEY_TYPE)) {
            case TYPE_BOOLEAN:
                // The caller's default rides in the "value" column, so a missing key answers with
                // that default; e.g. a never-written boolean with default true returns "true".
                result = String.valueOf(prefs.getBoolean(key, values.getAsBoolean(KEY_VALUE)));
                break;
            case TYPE_INT:
                result = String.valueOf(prefs.getInt(key, values.getAsInteger(KEY_VALUE)));
                break;
            case TYPE_LONG:
                result = String.valueOf(prefs.getLong(key, values.getAsLong(KEY_VALUE)));
                break;
            case TYPE_STRING:
                result = prefs.getString(key, values.getAsString(KEY_VALUE));
                break;
            default:
                throw new IllegalArgumentException("value type");
        }
        // Only a string read can yield null here; then the Uri goes back without a value parameter
        // and the client sees null.
        return result == null ? uri : uri.buildUpon().appendQueryParameter(KEY_VALUE, result).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri);
        // The editor applies only the one key in this call.
        SharedPreferences.Editor editor = getPreferences().edit();
        String key = values.getAsString(KEY_NAME);
        switch (values.getAsInteger(KEY_TYPE)) {
            case TYPE_BOOLEAN:
                editor.putBoolean(key, values.getAsBoolean(KEY_VALUE));
                break;
            case TYPE_INT:
                editor.putInt(key, values.getAsInteger(KEY_VALUE));
                break;
            case TYPE_LONG:
                editor.putLong(key, values.getAsLong(KEY_VALUE));
                break;
            case TYPE_STRING:
                editor.putString(key, values.getAsString(KEY_VALUE));
                break;
            default:
                throw new IllegalArgumentException("value type");
        }
        // commit writes synchronously, so a read issued after this call returns the new value.
        editor.commit();
        // Always reports one row changed, whatever the key held before.
        return 1;
    }

    private static void checkUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Exactly one segment equal to "type_sp" is accepted.
        if (segments == null || segments.size() != 1 || !"type_sp".equals(segments.get(0))) {
            throw new IllegalArgumentException("uri error");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads go through insert, so query, getType and delete do nothing.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    // client side, used by PrefsStore outside the main process

    private static ContentValues values(int type, String key) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, type);
        values.put(KEY_NAME, key);
        return values;
    }

    /** The value the provider returned; the default's text when it cannot be reached. */
    private static String read(ContentValues values, String defText) {
        try {
            // A null Uri or any exception from the resolver or provider falls through to the
            // default's text.
            Uri result = App.getInstance().getContentResolver().insert(URI, values);
            if (result != null) {
                return result.getQueryParameter(KEY_VALUE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when the answer came back without a value parameter is not the case; that
        // returns null above.
        return defText;
    }

    private static void write(ContentValues values) {
        try {
            App.getInstance().getContentResolver().update(URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        ContentValues values = values(TYPE_BOOLEAN, key);
        values.put(KEY_VALUE, defValue);
        // A null answer means the value was missing, so the default is kept; any other text not
        // equal to "true", ignoring case, parses as false.
        String text = read(values, String.valueOf(defValue));
        return text == null ? defValue : Boolean.parseBoolean(text);
    }

    public static int getInt(String key, int defValue) {
        ContentValues values = values(TYPE_INT, key);
        values.put(KEY_VALUE, defValue);
        try {
            // For getInt("x", 5) with 7 stored, the answer Uri carries value=7 and 7 is returned;
            // a null or non-numeric answer throws NumberFormatException and yields 5.
            return Integer.parseInt(read(values, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long getLong(String key, long defValue) {
        ContentValues values = values(TYPE_LONG, key);
        values.put(KEY_VALUE, defValue);
        try {
            return Long.parseLong(read(values, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static String getString(String key, String defValue) {
        ContentValues values = values(TYPE_STRING, key);
        values.put(KEY_VALUE, defValue);
        // Can return null when the stored and default strings are both absent.
        return read(values, defValue);
    }

    /**
     * Writes fail silently: an unreachable provider is only logged, so the value is lost.
     */
    public static void putBoolean(String key, boolean value) {
        ContentValues values = values(TYPE_BOOLEAN, key);
        values.put(KEY_VALUE, value);
        write(values);
    }

    public static void putInt(String key, int value) {
        ContentValues values = values(TYPE_INT, key);
        values.put(KEY_VALUE, value);
        write(values);
    }

    public static void putLong(String key, long value) {
        ContentValues values = values(TYPE_LONG, key);
        values.put(KEY_VALUE, value);
        write(values);
    }

    public static void putString(String key, String value) {
        ContentValues values = values(TYPE_STRING, key);
        values.put(KEY_VALUE, value);
        write(values);
    }
}
