/*
 * An in-memory output stream over a byte array that grows on demand, with helpers that write ints,
 * longs and shorts through ByteWriter in a chosen byte order, little-endian by default. count
 * marks the end of valid data. getBuffer exposes the live array, whose bytes past size() are not
 * valid data.
 */
package com.cmcm.kinfoc2;

import java.io.OutputStream;
import java.nio.ByteOrder;

public class GrowableByteStream extends OutputStream {

    private final ByteOrder byteOrder;

    private byte[] buffer;
    private int count;

    public GrowableByteStream(int initialSize) {
        this(initialSize, ByteOrder.LITTLE_ENDIAN);
    }

    public GrowableByteStream(int initialSize, ByteOrder byteOrder) {
        this.byteOrder = byteOrder;
        // Capacity is never below 16 bytes.
        this.buffer = new byte[initialSize <= 16 ? 16 : initialSize];
    }

    public void ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            // Grows to at least double: a 16-byte buffer asked for 20 becomes 32, and asked for 40
            // becomes 40; only the first count bytes are carried over.
            byte[] temp = new byte[Math.max(capacity, buffer.length * 2)];
            System.arraycopy(buffer, 0, temp, 0, count);
            buffer = temp;
        }
    }

    /**
     * Moves the write end within the current array, and later writes overwrite from there;
     * position must be below buffer.length, so a full buffer cannot be positioned at its end.
     */
    public void setPosition(int position) {
        if (position < 0 || position >= buffer.length)
            throw new IllegalArgumentException();
        this.count = position;
    }

    public int size() {
        return count;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public byte[] toByteArray() {
        byte[] dupl = new byte[count];
        System.arraycopy(buffer, 0, dupl, 0, count);
        return dupl;
    }

    @Override
    public void write(byte[] buffer) {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {
        // Here capacity means the new end of the data, not the array size.
        int capacity = this.count + count;
        ensureCapacity(capacity);
        System.arraycopy(buffer, offset, this.buffer, this.count, count);
        this.count = capacity;
    }

    @Override
    public void write(int oneByte) {
        ensureCapacity(count + 1);
        buffer[count++] = (byte)oneByte;
    }

    public final void writeInt(int value) {
        int capacity = count + 4;
        ensureCapacity(capacity);
        ByteWriter.putInt(buffer, count, value, byteOrder);
        count = capacity;
    }

    public final void writeLong(long value) {
        int capacity = count + 8;
        ensureCapacity(capacity);
        ByteWriter.putLong(buffer, count, value, byteOrder);
        count = capacity;
    }

    public final void writeShort(int value) {
        int capacity = count + 2;
        ensureCapacity(capacity);
        ByteWriter.putShort(buffer, count, (short)value, byteOrder);
        count = capacity;
    }

    /**
     * Appends only the other stream's valid bytes, returning false instead of throwing on failure.
     */
    public final boolean append(GrowableByteStream buffer) {
        try {
            this.write(buffer.buffer, 0, buffer.count);
            return true;
        } catch (Throwable tr) {
            return false;
        }
    }
}
