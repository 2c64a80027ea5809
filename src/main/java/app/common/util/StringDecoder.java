package app.common.util;

import android.util.Base64;

/**
 * Reads the Base64 text that StringEncoder writes back into cipher bytes.
 */
public class StringDecoder {
    /**
     * Throws IllegalArgumentException when the text is not valid Base64.
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
