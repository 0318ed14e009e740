package com.welvarix.a.b;

public class a {
    public static String a(byte[] bytes)
    {
        String str = null;
        if (bytes == null) {
            return str;
        }

        char[] tbs = "0123456789abcdef".toCharArray();
        char[] sb = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int ub = bytes[i] & 0xFF;
            sb[(i * 2)] = tbs[(ub >>> 4)];
            sb[(i * 2 + 1)] = tbs[(ub & 0xF)];
        }
        return new String(sb);
    }
}
