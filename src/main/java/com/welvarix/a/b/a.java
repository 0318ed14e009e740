/*
 * Turns a byte array into a lowercase hex string with two characters per byte, and returns null
 * for null input.
 */
package com.welvarix.a.b;

public class a {
    public static String a(byte[] bytes)
    {
        if (bytes == null) {
            return null;
        }

        char[] digits = "0123456789abcdef".toCharArray();
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes into 0-255, so -1 becomes 255 and prints "ff".
            int value = bytes[i] & 0xFF;
            hex[(i * 2)] = digits[(value >>> 4)];
            hex[(i * 2 + 1)] = digits[(value & 0xF)];
        }
        return new String(hex);
    }
}
