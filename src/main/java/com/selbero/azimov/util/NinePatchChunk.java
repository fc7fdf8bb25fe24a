/*
 * Parses a serialized nine-patch chunk from a byte array into stretch divisions, colors and
 * padding. fromBytes reads the buffer strictly in sequence: a flag byte, three count bytes, two
 * skipped ints, four padding ints, one more skipped int, then the x-div, y-div and color arrays,
 * each filled by readInts.
 */
package com.selbero.azimov.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;
    public Rect padding = new Rect();

    private static void readInts(int[] ints, ByteBuffer byteBuffer) {
        int size = ints.length;
        for (int i = 0; i < size; i++) {
            ints[i] = byteBuffer.getInt();
        }
    }

    private static void checkDivCount(int length) {
        // A div count must be non-zero and even: 4 passes, while 0 or 3 throw.
        if (length == 0 || (length & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    public static NinePatchChunk fromBytes(byte[] chunkData) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(chunkData).order(ByteOrder.nativeOrder());

        byte wasDeserialized = byteBuffer.get();
        // A zero first byte yields null instead of a chunk.
        if (wasDeserialized == 0) {
            return null;
        }

        NinePatchChunk chunk = new NinePatchChunk();

        // Counts are read as signed bytes, so a count byte above 127 becomes negative and the
        // array allocation throws.
        chunk.xDivs = new int[byteBuffer.get()];
        chunk.yDivs = new int[byteBuffer.get()];
        chunk.colors = new int[byteBuffer.get()];

        checkDivCount(chunk.xDivs.length);
        checkDivCount(chunk.yDivs.length);

    /* Skip 8 bytes (2 ints) to get to the start of the 5 dword fields.
     */
        byteBuffer.getInt();
        byteBuffer.getInt();

    /* The array is stored as:
     * <8 x int32_t header> <x-divs> <y-divs> <colors>
     */
        chunk.padding.left = byteBuffer.getInt();
        chunk.padding.right = byteBuffer.getInt();
        chunk.padding.top = byteBuffer.getInt();
        chunk.padding.bottom = byteBuffer.getInt();

        byteBuffer.getInt(); //unused

        readInts(chunk.xDivs, byteBuffer);
        readInts(chunk.yDivs, byteBuffer);
        readInts(chunk.colors, byteBuffer);

        return chunk;
    }
}
