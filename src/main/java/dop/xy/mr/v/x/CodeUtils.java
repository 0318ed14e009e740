package dop.xy.mr.v.x;

import android.util.Base64;

public class CodeUtils {

    public static String decode(String string, String key) {
        try {
            byte[] bytes = Base64.decode(string, Base64.NO_WRAP);
            return new String(Xor(bytes, key), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String encode(byte[] data, String key) {
        return Base64.encodeToString(Xor(data, key), Base64.NO_WRAP);
    }

    private static byte[] Xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes();
        int i = 0;
        for (int j = 0; j < data.length; j++) {
            data[j] ^= keyBytes[i];
            data[j] ^= keyBytes[i];
            data[j] ^= keyBytes[i];
            i++;
            if (i == keyBytes.length)
                i = 0;
        }
        return data;
    }

}
