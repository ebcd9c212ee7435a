/*
 * Turns a byte array into hex text, with two lower-case digits for each byte.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

public class ByteEncoder {
    /**
     * Lower-case hex string of the bytes.
     */
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff gives 0 to 255 and %02x pads to two digits, so 10 becomes 0a and
            // -1 becomes ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
