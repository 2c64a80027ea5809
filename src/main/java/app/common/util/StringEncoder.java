package app.common.util;

import android.util.Base64;

/**
 * Text form of AesCipher's cipher bytes: Base64 on one line.
 */
public class StringEncoder {
    /**
     * NO_WRAP keeps the text on one line, with no trailing newline.
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
