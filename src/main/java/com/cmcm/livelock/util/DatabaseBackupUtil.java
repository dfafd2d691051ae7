/*
 * Copies one of the app's databases from the data directory to the root of external storage. The
 * copy is named from the database name, AppVersion.getVersionName() and a timestamp to the second.
 * It returns true only once the channel copy has run and both channels have closed. A null
 * context, an empty name, unwritable storage, a missing database file or any exception gives
 * false.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cmcm.livelock.security.AppVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatabaseBackupUtil {

    public static boolean copyDatabaseToSdcard(Context context, String databaseName) {
        boolean copyed = false;
        if (context == null)
            return copyed;

        if (TextUtils.isEmpty(databaseName)) {
            return copyed;
        }
        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            File dataDir = Environment.getDataDirectory();

            if (sdcardDir.canWrite()) {
                // File collapses the repeated separators, so with the data directory as parent
                // this points at data/<package>/databases/<name>.
                String currentDBPath = "//data//" + context.getPackageName() + "//databases//" + databaseName;
                // Names come out as <db>_<version>_yyyy-MM-dd_HHmmss, so backups taken in
                // different seconds do not overwrite each other.
                String backupDBname = databaseName + "_" + AppVersion.getVersionName() + "_" + getTimestampSuffix();
                File currentDB = new File(dataDir, currentDBPath);
                File backupDB = new File(sdcardDir, backupDBname);

                if (currentDB.exists()) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(currentDB).getChannel();
                        dst = new FileOutputStream(backupDB).getChannel();
                        // Copies the whole file in one transferFrom call, from position 0 for
                        // src.size() bytes.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        // The nested finally makes sure dst is still closed when closing src
                        // throws.
                        try {
                            if (src != null)
                                src.close();
                        } finally {
                            if (dst != null)
                                dst.close();
                        }
                    }
                    copyed = true;
                }
            }
        } catch (Exception e) {
        }
        return copyed;
    }

    private static String getTimestampSuffix() {
        java.util.Date date = new Date(System.currentTimeMillis());
        // Formats in the device's default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        String timestampString = dateFormat.format(date);
        return timestampString;
    }
}
