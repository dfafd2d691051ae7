/*
 * Fixed-size bit set packed into bytes, with the least significant bit first inside each byte.
 */
package com.cmcm.kinfoc2;

public class BitArray {

    protected final byte[] bits;

    /**
     * Rounds up to whole bytes: 10 bits gives 2 bytes, so indexes 0 to 15 pass the bounds check.
     */
    public BitArray(int bitCount) {
        this.bits = new byte[(bitCount + 7) / 8];
    }

    public byte[] getBytes() {
        return bits;
    }

    public boolean get(int index) {
        if (index < 0 || index >= bits.length * 8)
            throw new IndexOutOfBoundsException("invalid index: " + index);

        // Example: index 10 reads byte 1, bit 2, using mask 4.
        int byteIndex = index / 8;
        int bitIndex = index % 8;
        return (bits[byteIndex] & (1 << bitIndex)) != 0;
    }

    public void set(int index, boolean value) {
        if (index < 0 || index >= bits.length * 8)
            throw new IndexOutOfBoundsException("invalid index: " + index);

        int byteIndex = index / 8;
        int bitIndex = index % 8;
        if (value) {
            bits[byteIndex] |= (1 << bitIndex);
        } else {
            bits[byteIndex] &= ~(1 << bitIndex);
        }
    }
}
