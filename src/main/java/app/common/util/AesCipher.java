/*
 * Encrypts bytes into text and decrypts text back to a string with AES in CBC mode with PKCS5
 * padding, using one key and one IV that the constructor builds. getInstance lazily creates a
 * shared instance. encryptToBase64 passes the cipher output to StringEncoder, and decryptText runs
 * StringDecoder output through the cipher. Any cipher failure inside the helpers comes back as
 * null instead of an exception.
 */
package app.common.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {


    /**
     * The IV is this string's default-charset bytes. CBC needs exactly 16 bytes, so any other
     * length makes every init fail and every call return null.
     */
    private static String AES_IV = "YOUR_AES_IV_16B_";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AesCipher INSTANCE;
    private final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public String secretText;
    private SecretKeySpec secretKey = null;
    private byte[] ivBytes;
    private IvParameterSpec ivSpec;


    public AesCipher() {
        ivBytes = AES_IV.getBytes();
        secretText = "YOUR_AES_KEY_16B";

        try {
            // The key's byte length picks the AES variant: 16 ASCII characters give a 16-byte key,
            // which is AES-128.
            byte[] bytes = secretText.getBytes("ASCII");
            secretKey = new SecretKeySpec(bytes, "AES");
        } catch (UnsupportedEncodingException e) {
            // If ASCII were unavailable, secretKey would stay null, every later init would throw,
            // and every call would return null.
            e.printStackTrace();
        }

        ivSpec = new IvParameterSpec(ivBytes);
    }

    private byte[] encryptBytes(String transformation, SecretKey key, IvParameterSpec ivSpec, byte[] plaintext){
        try {
            // A new Cipher is made on each call, so calls share no mutable cipher state.
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            return cipher.doFinal(plaintext);
        } catch (Exception e){
            return null;
        }
    }

    private byte[] decryptBytes(String transformation, SecretKey key, IvParameterSpec ivSpec, byte[] ciphertext){
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            return cipher.doFinal(ciphertext);
        } catch (Exception e){
            return null;
        }
    }

    public String encryptToBase64(byte[] plainBytes){
        byte[] enc = encryptBytes(TRANSFORMATION, secretKey, ivSpec, plainBytes);
        return StringEncoder.encode(enc);
    }

    public String decryptText(String encryptText){
        byte [] cipherBytes = StringDecoder.decode(encryptText);
        byte[] decrypted = decryptBytes(TRANSFORMATION, secretKey, ivSpec, cipherBytes);
        // The decrypted bytes are decoded with the platform default charset.
        return decrypted == null ? null : new String(decrypted);
    }


    public static AesCipher getInstance(){

        if (INSTANCE == null)
        {
            synchronized (AesCipher.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new AesCipher();
                }
            }
        }

        return INSTANCE;

    }

}
