/*
 * Writes one line through SystemInfoLogger and waits in real time for it to reach a file in the op
 * log folder. It then runs LogExporter.exportLogs and checks both the progress callbacks and the
 * zip left at ActivityLauncher.getLogFilePath. The zip's entries are read back to find the one
 * that holds the written line. The collection folder at getLogBasePath must be gone once the
 * export is done.
 */
package com.cmcm.livelock.log;

import android.os.Environment;

import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.host.Host;
import com.cmcm.livelock.util.LogExporter;
import com.cmcm.livelock.util.SystemInfoLogger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The log export zips the app's logs (the op log the app writes, the system info) into log.zip on the
 * external storage and removes its collection folder.
 */
@RunWith(RobolectricTestRunner.class)
public class LogExportTest {

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void theLogsAreZipped() throws Exception {
        // The export's target is external storage, so that storage is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host host = new Host();
        // Lets the app's startup work run for 1000 ms of its clock before anything is logged.
        host.run(1000);
        SystemInfoLogger.writeLog("Export", "a line for the export");
        File opLogDir = SystemInfoLogger.getLogDir();
        // The line may reach the file later, so this waits up to 5 s of real time, not the app's
        // clock, checking every 50 ms. If the line never lands, the opLog check below fails.
        long end = System.currentTimeMillis() + 5000;
        while (!contains(opLogDir, "a line for the export") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        final List<String> progress = new ArrayList<>();
        LogExporter.exportLogs(host.app(), new LogExporter.ProgressListener() {
            public void onProgress(int max) { progress.add("max " + max); }
            public void onStep() { progress.add("step"); }
            public void onFinish() { progress.add("finish"); }
        });

        // exportLogs has finished by the time it returns: one onProgress with max 5, five onStep
        // calls, then onFinish, in that order.
        assertEquals("[max 5, step, step, step, step, step, finish]", progress.toString());
        assertFalse(new File(LogExporter.getLogBasePath()).exists());
        StringBuilder names = new StringBuilder();
        String opLog = null;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(ActivityLauncher.getLogFilePath()))) {
            // Each entry is read in full before the next getNextEntry, because ZipInputStream.read
            // stops at the end of the current entry.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.append(e.getName()).append('\n');
                String text = read(zip);
                if (text.contains("a line for the export")) {
                    opLog = e.getName();
                }
            }
        }
        // The system info is expected as a file inside the op.log folder of the zip.
        assertTrue(names.toString(), names.toString().contains("_cm_log_/op.log/system.info\n"));
        // The entry holding the written line must also sit in that folder.
        assertTrue(names.toString(), opLog != null && opLog.startsWith("_cm_log_/op.log/"));
    }

    /**
     * Returns true when any regular file directly inside dir contains the text. A dir that can't
     * be listed gives a null array, and the loop then returns false.
     */
    private static boolean contains(File dir, String text) throws IOException {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && read(new FileInputStream(files[i])).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects bytes in chunks of up to 4096 until read returns -1, then decodes them as UTF-8. It
     * doesn't close the stream, so the zip loop can go on to the next entry.
     */
    private static String read(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
