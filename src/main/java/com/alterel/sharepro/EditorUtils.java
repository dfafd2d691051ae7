package com.alterel.sharepro;

import android.content.SharedPreferences;

public class EditorUtils {

    /** Writes the edits at once so the caller's process can read them back. */
    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
