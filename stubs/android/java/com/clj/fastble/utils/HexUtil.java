// Stand-in for FastBle's HexUtil: bytes as lower-case hex.
package com.clj.fastble.utils;

public class HexUtil {

    /**
     * Empty data yields an empty string here; FastBle returns null.
     */
    public static String formatHexString(byte[] data, boolean addSpace) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (addSpace && i > 0) {
                sb.append(' ');
            }
            sb.append(Character.forDigit((data[i] >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(data[i] & 0x0f, 16));
        }
        return sb.toString();
    }
}
