package com.draralin.record.utils;

/**
 * Hex text of pen data.
 */
public class HexUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex, two digits a byte. */
    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
