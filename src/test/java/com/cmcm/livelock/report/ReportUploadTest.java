/*
 * Sends one report at once and checks that it reaches the report server and that the kinfoc2 cache
 * ends empty; it also holds static helpers that ReportRetryTest uses. rows() walks an upload body
 * row by row, uploads() counts the POSTs logged for the endpoint, files() counts entries in the
 * cache's 0 and 1 folders, and waitFor() steps the host until a condition holds or ten seconds of
 * wall time pass.
 */
package com.cmcm.livelock.report;

import com.cmcm.livelock.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A report sent at once is serialised into the kinfoc file cache, the Uploader's trigger uploads the cache
 * to the report server, and the uploaded files are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUploadTest {

    /**
     * Host.SERVER logs requests to this path as "POST " + ENDPOINT, and getBody returns the upload
     * body for it.
     */
    static final String ENDPOINT = "report.example/livelock/kinfoc";

    @BeforeClass
    public static void server() {
        Host.SERVER.getBase();
    }

    @Test
    public void aReportSentNowIsUploadedByTheTriggerAndTheCacheCleared() {
        Host host = new Host();
        File cache = new File(host.app().getFilesDir(), "kinfoc2");
        host.run(2000);
        // Start-up reports drain first and the baseline is taken after that, so only this report's
        // upload raises the count.
        assertTrue(waitFor(host, () -> files(cache) == 0));
        long before = uploads();

        TipsReport report = new TipsReport();
        // report(true) takes the send-now path; action 3 is the value the decoded row must show.
        report.setAction((byte) 3).report(true);
        assertTrue(waitFor(host, () -> uploads() > before && files(cache) == 0));
        assertTrue(rows(Host.SERVER.getBody(ENDPOINT)).contains("livelock_tips {action=3}"));
    }

    /** The rows of an upload as "table {column=value, ...}", decoded from the row format InfocRecord writes. */
    static List<String> rows(byte[] upload) {
        // Little-endian rows, each made of a length-prefixed UTF-8 table name, a short that must
        // be 8, and a short column count. Each column is a length-prefixed name, a type byte and a
        // value: types 1 to 4 read a byte, short, int and long, type 5 reads an int-length UTF-8
        // string, and any other type reads an int-length byte array shown as a list. A row for
        // livelock_tips with one type-1 column named action holding 3 decodes to "livelock_tips
        // {action=3}". Truncated data throws BufferUnderflowException.
        ByteBuffer b = ByteBuffer.wrap(upload).order(ByteOrder.LITTLE_ENDIAN);
        List<String> rows = new ArrayList<>();
        while (b.hasRemaining()) {
            String table = text(b);
            assertEquals(8, b.getShort());
            Map<String, Object> columns = new LinkedHashMap<>();
            for (int n = b.getShort(); n > 0; n--) {
                String name = text(b);
                int type = b.get();
                Object value;
                if (type == 1) value = b.get();
                else if (type == 2) value = b.getShort();
                else if (type == 3) value = b.getInt();
                else if (type == 4) value = b.getLong();
                else {
                    byte[] t = new byte[b.getInt()];
                    b.get(t);
                    value = type == 5 ? new String(t, StandardCharsets.UTF_8) : Arrays.toString(t);
                }
                columns.put(name, value);
            }
            rows.add(table + " " + columns);
        }
        return rows;
    }

    static long uploads() {
        // Only exact "POST " + ENDPOINT entries count, so GETs and other paths are left out.
        return Host.SERVER.getRequests().stream().filter(r -> r.equals("POST " + ENDPOINT)).count();
    }

    static int files(File cache) {
        int n = 0;
        for (String dir : new String[]{"0", "1"}) {
            // A missing folder lists as null and counts as zero, so a cache that was never created
            // reads as empty.
            String[] names = new File(cache, dir).list();
            n += names == null ? 0 : names.length;
        }
        return n;
    }

    static String text(ByteBuffer b) {
        // The length is a signed short, so a negative length makes the array creation throw.
        byte[] t = new byte[b.getShort()];
        b.get(t);
        return new String(t, StandardCharsets.UTF_8);
    }

    static boolean waitFor(Host host, BooleanSupplier done) {
        // The deadline is ten seconds of real time, not of the app's clock. The condition is
        // checked before the deadline, so one that is already true returns true at once; each
        // round runs the host for 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            host.run(50);
        }
        return true;
    }
}
