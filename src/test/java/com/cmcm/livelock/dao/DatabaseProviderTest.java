/*
 * Round-trips one row through LabelNameDao: insert, read back, update, read the label straight out
 * of cmlockerapp.db with a raw SQLiteDatabase, then delete and see the table empty. It runs
 * against Robolectric's application with no Host; only Host.SERVER.getBase() runs once for the
 * class.
 */
package com.cmcm.livelock.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.settings.func.LabelNameModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's tables are reached through DaoFactory's DAOs, which go through DatebaseProvider into
 * cmlockerapp.db.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    /** The name puts "files" into Robolectric's data path too: the database still sits beside the files dir. */
    @Test
    public void rowsAreInsertedQueriedUpdatedAndDeletedThroughTheProviderInTheAppsfilesDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        LabelNameDao dao = DaoFactory.getLabelNameDao(app);
        LabelNameModel model = new LabelNameModel();
        model.packageName = "com.example.mail";
        model.label = "Mail";
        model.lastUpdateTime = 5L;
        // The DAO starts from an empty table here, which the single-row count below relies on.
        assertTrue(dao.addProcess(model));

        List<LabelNameModel> rows = dao.findAllData();
        assertEquals(1, rows.size());
        LabelNameModel stored = rows.get(0);
        assertEquals("Mail", stored.label);
        stored.label = "Mail Pro";
        // Updating the stored row of the same package reports 1 changed row.
        assertEquals(1, dao.insertOrUpdateLabelNameInfo(stored));
        assertEquals("Mail Pro", dao.findAllData().get(0).label);
        // Reading the file directly shows the update reached cmlockerapp.db itself, not only what
        // the DAO returns.
        assertEquals("Mail Pro", labelInFile(app, "com.example.mail"));

        assertTrue(dao.deleteLabelInfo("com.example.mail"));
        assertEquals(0, dao.findAllData().size());
    }

    /**
     * Opens the database read-only at the path the Context gives for cmlockerapp.db and returns
     * the labelname of the first row for pkg, or null when there is none; the cursor and the
     * database are both closed.
     */
    private static String labelInFile(Context app, String pkg) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cmlockerapp.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT labelname FROM labelname_cache WHERE pkgname = ?", new String[]{pkg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
