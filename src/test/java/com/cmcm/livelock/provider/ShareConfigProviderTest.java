/*
 * Drives the type_sp path of the shared-config content provider through a ContentResolver, as
 * another app would. It checks that update stores each typed value in the cm_share_preferences
 * file and that insert reads a stored value back as the last path segment of the returned Uri.
 * Each request carries a value_type code, the key under key_1 and a value; the code and the Java
 * type of the value travel together through the values helper.
 */
package com.cmcm.livelock.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cmcm.livelock.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Another app reads (insert) and writes (update) this app's shared preference cm_share_preferences through
 * ShareConfigProvider's type_sp.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareConfigProviderTest {

    /**
     * insert answers with this Uri plus one segment that holds the value it read; a path with any
     * further segment is refused.
     */
    private static final Uri TYPE_SP = Uri.parse("content://com.cmcm.livelock.sharepro/type_sp");

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void anotherAppWritesAndReadsTheSharedPreference() {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        SharedPreferences prefs = app.getSharedPreferences("cm_share_preferences", Context.MODE_PRIVATE);

        // Each update returns 1 and writes under key_1 with the type that value_type names: the
        // reads below pair codes 1 to 5 with boolean, int, long, string and float.
        assertEquals(1, resolver.update(TYPE_SP, values(1, "on", true), null, null));
        assertEquals(1, resolver.update(TYPE_SP, values(2, "count", 7), null, null));
        assertEquals(1, resolver.update(TYPE_SP, values(3, "since", 1234567890123L), null, null));
        assertEquals(1, resolver.update(TYPE_SP, values(4, "name", "night"), null, null));
        assertEquals(1, resolver.update(TYPE_SP, values(5, "ratio", 0.5f), null, null));
        // Read straight from the app's preferences, so these prove the writes reached the file and
        // not just the provider's answer.
        assertEquals(true, prefs.getBoolean("on", false));
        assertEquals(7, prefs.getInt("count", 0));
        assertEquals(1234567890123L, prefs.getLong("since", 0));
        assertEquals("night", prefs.getString("name", null));
        // Delta 0 asks for an exact match, which holds because 0.5 is exact in binary floating
        // point.
        assertEquals(0.5f, prefs.getFloat("ratio", 0), 0);

        // Changed locally from the 7 the provider wrote to 8, so the next insert proves it reads
        // what is stored now.
        prefs.edit().putInt("count", 8).commit();
        // The value sent with insert only acts as a default: "on" is stored as true, so the false
        // that was sent is ignored and the Uri ends in /true.
        assertEquals(TYPE_SP + "/true", resolver.insert(TYPE_SP, values(1, "on", false)).toString());
        assertEquals("8", resolver.insert(TYPE_SP, values(2, "count", 0)).getLastPathSegment());
        // All 13 digits come back, so the long is not narrowed to an int on the way.
        assertEquals("1234567890123", resolver.insert(TYPE_SP, values(3, "since", 0L)).getLastPathSegment());
        assertEquals("night", resolver.insert(TYPE_SP, values(4, "name", "day")).getLastPathSegment());
        assertEquals("0.5", resolver.insert(TYPE_SP, values(5, "ratio", 0f)).getLastPathSegment());
        // a key not stored gives the default the caller sent
        assertEquals("day", resolver.insert(TYPE_SP, values(4, "other", "day")).getLastPathSegment());
        try {
            // fail() throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch when insert returns normally.
            resolver.insert(Uri.withAppendedPath(TYPE_SP, "more"), values(4, "name", ""));
            fail();
        } catch (RuntimeException expected) {
            assertEquals("uri error", expected.getMessage());
        }
    }

    /**
     * value_type tells the provider how to read and write value. The instanceof chain keeps the
     * Java type so that ContentValues stores a Boolean, Integer, Long, Float or String; any other
     * object throws ClassCastException at the final String cast.
     */
    private static ContentValues values(int type, String key, Object value) {
        ContentValues values = new ContentValues();
        values.put("value_type", type);
        values.put("key_1", key);
        if (value instanceof Boolean) values.put("value", (Boolean) value);
        else if (value instanceof Integer) values.put("value", (Integer) value);
        else if (value instanceof Long) values.put("value", (Long) value);
        else if (value instanceof Float) values.put("value", (Float) value);
        else values.put("value", (String) value);
        return values;
    }
}
