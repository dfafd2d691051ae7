/*
 * Holds one report row (table name, version and named column values) and serialises it into a
 * GrowableByteStream; KInfocManager batches rows by calling writeTo on its worker thread. Columns
 * keep insertion order, and putting an existing key again replaces its value but keeps its place.
 */
package com.cmcm.kinfoc2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a report table: the table name and its columns in insertion order. No column schema
 * exists, so a row is written self-describing: name, a type tag taken from the value, the value.
 */
public class InfocRecord {

    /**
     * These type tags are written as one byte in front of each value, so a reader tells value
     * formats apart by them.
     */
    private static final int TYPE_BYTE = 1;
    private static final int TYPE_SHORT = 2;
    private static final int TYPE_INT = 3;
    private static final int TYPE_LONG = 4;
    private static final int TYPE_STRING = 5;
    private static final int TYPE_BINARY = 6;

    protected String tableName;
    protected final int version;
    private final LinkedHashMap<String, Object> values;

    public InfocRecord(String tableName, int version) {
        this.tableName = tableName;
        this.version = version;
        this.values = new LinkedHashMap<String, Object>();
    }

    /**
     * Byte-array values are cloned, so the copy's binary columns do not share arrays with the
     * source; all other values are shared as they are.
     */
    public InfocRecord(InfocRecord src) {
        this.tableName = src.tableName;
        this.version = src.version;
        this.values = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : src.values.entrySet()) {
            Object v = e.getValue();
            this.values.put(e.getKey(), v instanceof byte[] ? ((byte[]) v).clone() : v);
        }
    }

    /**
     * A null value keeps its key in the map, but writeTo skips it, so the column is neither
     * counted nor written.
     */
    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Writes the row: table name, version, column count, then each column.
     */
    public void writeTo(GrowableByteStream out) {
        writeText(out, tableName);
        out.writeShort(version);
        // Non-null values are counted first because the column count is written ahead of the
        // columns and has to match the columns that follow.
        int count = 0;
        for (Object v : values.values()) {
            if (v != null) count++;
        }
        out.writeShort(count);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v == null) continue;
            writeText(out, e.getKey());
            // The tag comes from the value's runtime class. Byte, Short, Integer, Long and byte[]
            // get their own tags, and anything else, such as a String or Boolean, is written as
            // text through toStringValue. Example: put("n", 5) autoboxes to Integer and writes tag
            // 3 followed by writeInt(5).
            if (v instanceof Byte) {
                out.write(TYPE_BYTE);
                out.write(((Byte) v).byteValue());
            } else if (v instanceof Short) {
                out.write(TYPE_SHORT);
                out.writeShort(KinfocUtils.toShort(v));
            } else if (v instanceof Integer) {
                out.write(TYPE_INT);
                out.writeInt(KinfocUtils.toInt(v));
            } else if (v instanceof Long) {
                out.write(TYPE_LONG);
                out.writeLong(KinfocUtils.toLong(v));
            } else if (v instanceof byte[]) {
                // Binary and string values carry an int length prefix, while names go through
                // writeText with a short prefix.
                byte[] b = KinfocUtils.toBytes(v);
                out.write(TYPE_BINARY);
                out.writeInt(b.length);
                out.write(b);
            } else {
                out.write(TYPE_STRING);
                byte[] b = KinfocUtils.toStringValue(v).getBytes(KinfocUtils.utf8Charset);
                out.writeInt(b.length);
                out.write(b);
            }
        }
    }

    private static void writeText(GrowableByteStream out, String text) {
        // A null name or table name is written as an empty string, that is, a zero length prefix
        // and no bytes.
        byte[] b = (text == null ? "" : text).getBytes(KinfocUtils.utf8Charset);
        out.writeShort(b.length);
        out.write(b);
    }
}
