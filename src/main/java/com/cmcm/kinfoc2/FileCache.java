/*
 * Stores record batches as files in two subdirectories of a root: 0 for prior entries and 1 for
 * the rest. saveEntry writes a fixed marker int and a row count, followed by raw bytes, into a new
 * time-named file. getFiles lists one directory oldest first, and readEntryCount checks the header
 * and copies the body into a GrowableByteStream, returning the row count.
 */
package com.cmcm.kinfoc2;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

public class FileCache {
    private static final File[] EMPTY_FILES = {};

    private final File[] dirs = new File[2];
    private final boolean enabled;

    public FileCache(File root, boolean enabled) {
        this.enabled = enabled;
        for (int i = 0; i < dirs.length; i++) {
            dirs[i] = new File(root, Integer.toString(i));
            dirs[i].mkdirs();
        }
    }

    /**
     * Orders files oldest first by modification time, and breaks ties by path so files with equal
     * times still sort in a stable order.
     */
    private final Comparator<File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            return compareFiles(lhs, rhs);
        }

        public int compareFiles(File lhs, File rhs) {
            long value = lhs.lastModified() - rhs.lastModified();
            return value == 0 ? lhs.compareTo(rhs) : (value < 0 ? -1 : 1);
        }
    };

    public File[] getFiles(boolean prior) {
        File files[] = dirs[prior ? 0 : 1].listFiles();
        if (files != null && files.length > 0) {
            Arrays.sort(files, fileComparator);
        }
        // The result is never null: a missing or unreadable directory gives the shared empty
        // array.
        return files == null ? EMPTY_FILES : files;
    }

    /**
     * Returns 0 for a wrong marker, a row count that is not positive, a short copy or any error;
     * bytes already copied into out before such a failure stay there.
     */
    public int readEntryCount(File file, GrowableByteStream out) {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile(file, "r");
            if (reader.readInt() == 0x494E464F) {
                int rowCount = reader.readInt();
                if (rowCount > 0) {
                    // The body length excludes the 8 header bytes of the two ints, and the copied
                    // size must match it exactly.
                    int length = (int) (reader.length() - 8);
                    if (copyTo(reader, out) == length)
                        return rowCount;
                }
            }
        } catch (Throwable tr) {
            Log.e("Cache", "load failed " + file.getName(), tr);
        } finally {
            KinfocUtils.closeQuietly(reader);
        }
        return 0;
    }

    public boolean saveEntry(int rowCount, byte[] buffer, int offset, int length, boolean prior) {
        if (buffer == null || offset + length > buffer.length)
            return false;

        RandomAccessFile writer = null;
        try {
            // Names start with the current time in hex, followed by a numeric suffix filled into
            // the %d slot.
            String format = Long.toHexString(System.currentTimeMillis()) + "_%d";
            File file = KinfocUtils.nextAvailableFile(dirs[prior ? 0 : 1], format, 1000);

            writer = new RandomAccessFile(file, "rw");
            writer.writeInt(0x494E464F);
            writer.writeInt(rowCount);
            writer.write(buffer, offset, length);
            return true;
        } catch (Throwable tr) {
            Log.e("Cache", "save failed!", tr);
            return false;
        } finally {
            KinfocUtils.closeQuietly(writer);
        }
    }

    /**
     * Copies from the reader's current position to the end in 8 KB chunks and returns the byte
     * count; readEntryCount calls it after the header, so only the body is counted.
     */
    public static long copyTo(RandomAccessFile reader, OutputStream output) throws IOException {
        long totalRead = 0;
        byte buffer[] = new byte[8192];
        while (true) {
            int size = reader.read(buffer);
            if (size <= 0)
                return totalRead;
            output.write(buffer, 0, size);
            totalRead += size;
        }
    }
}
