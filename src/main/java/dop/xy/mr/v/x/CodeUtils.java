package dop.xy.mr.v.x;

import android.util.Base64;

public class CodeUtils {

    public static String decode(String string, String miyao) {
        try {
            byte[] stringb = Base64.decode(string, Base64.NO_WRAP);
            return new String(Xor(stringb, miyao), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String encode(byte[] publicEncrypt, String miyao) {
        return Base64.encodeToString(Xor(publicEncrypt, miyao), Base64.NO_WRAP);
    }

    private static byte[] Xor(byte[] publicEncrypt, String miyao) {
        byte[] stringb = miyao.getBytes();
        int i = 0;
        for (int j = 0; j < publicEncrypt.length; j++) {
            publicEncrypt[j] ^= stringb[i];
            publicEncrypt[j] ^= stringb[i];
            publicEncrypt[j] ^= stringb[i];
            i++;
            if (i == stringb.length)
                i = 0;
        }
        return publicEncrypt;
    }

}
