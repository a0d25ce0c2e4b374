package com.draralin.record.utils;

import java.util.Arrays;

/**
 * Byte helpers of the pen protocol.
 */
public class CommonUtil {

    /** The bytes from (inclusive) to (exclusive), as Arrays.copyOfRange. */
    public static byte[] copyRange(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }
}
