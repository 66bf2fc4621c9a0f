package com.tornerel.ads.core.internal.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The payload encoding of the ads server protocol: AES/CBC/PKCS5 under a 16-character key and IV,
 * carried as Base64. Both ends take the key and IV from the app id (SignUtil).
 */
public class DataDecoder {

    /** Decodes what the server sent for this app. */
    public static String decode(String data, String appId) throws Exception {
        // Key and IV both come from the app id, so the server must use the same id.
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, SignUtil.getKey(appId), SignUtil.getIv(appId));
        // NO_WRAP: the text has no line breaks. A wrong key or damaged data makes doFinal throw.
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** Encodes data for the server; a key or IV that is not 16 bytes throws IllegalArgumentException. */
    public static String encrypt(String data, String key, String iv) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto errors, including a wrong key or IV length, become unchecked for
            // callers.
            throw new IllegalArgumentException(e);
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Uses the UTF-8 bytes of the text, so 16 ASCII characters give a 128-bit key. The IV must
        // also be 16 bytes.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
