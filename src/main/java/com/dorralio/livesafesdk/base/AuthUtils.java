/*
 * Stores a string encrypted with AES-CBC plus a MAC in SharedPreferences, keeping the key string
 * and the ciphertext under two caller-chosen names in the same file. Each write generates a fresh
 * key, so a read needs both entries from the same write; the variants without a file name use the
 * file "preferences".
 */
package com.dorralio.livesafesdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tozny.crypto.android.AesCbcWithIntegrity;
import com.dorralio.livesafesdk.utils.Prefs;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public final class AuthUtils {

    public static String readEncryptedPref(Context ctx, String preferencesEncryptKey, String preferencesEncryptValue){
        return readEncryptedPrefFromFile(ctx, "preferences", preferencesEncryptKey, preferencesEncryptValue);
    }

    /**
     * Returns null when either entry is missing or empty, or when parsing or decryption fails, for
     * example when a key from one write is paired with ciphertext from another.
     */
    public static String readEncryptedPrefFromFile(Context ctx, String preferenceFile, String preferencesEncryptKey, String preferencesEncryptValue){
        SharedPreferences prefs = ctx.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
        String keyVal = prefs.getString(preferencesEncryptKey, "");
        String encVal = prefs.getString(preferencesEncryptValue, "");
        String decrypted = null;
        if(!TextUtils.isEmpty(keyVal) && !TextUtils.isEmpty(encVal)) {
            try {
                AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.keys(keyVal);
                decrypted = AesCbcWithIntegrity.decryptString(
                        new AesCbcWithIntegrity.CipherTextIvMac(encVal), key);
            } catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException ee) {
                ee.printStackTrace();
            }
        }

        return decrypted;
    }

    public static void writeEncryptedPref(Context context, String toEnc, String preferencesEncryptKey, String preferencesEncryptValue){
        writeEncryptedPrefToFile(context, "preferences", toEnc, preferencesEncryptKey, preferencesEncryptValue);
    }

    /**
     * The ciphertext's string form is what the CipherTextIvMac string constructor in
     * readEncryptedPrefFromFile parses back. If encryption throws, key and val stay null and are
     * still written.
     */
    public static void writeEncryptedPrefToFile(Context context, String preferenceFile, String toEnc, String preferencesEncryptKey, String preferencesEncryptValue){
        String key = null;
        String val = null;
        try {
            AesCbcWithIntegrity.SecretKeys sk = AesCbcWithIntegrity.generateKey();
            AesCbcWithIntegrity.CipherTextIvMac civ = AesCbcWithIntegrity.encrypt(toEnc, sk);
            val = civ.toString();
            key = AesCbcWithIntegrity.keyString(sk);
        }catch(GeneralSecurityException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE).edit();
        // Each putString is committed on its own, so the key is stored before the ciphertext.
        editor.putString(preferencesEncryptKey, key).commit();
        editor.putString(preferencesEncryptValue, val).commit();
    }

    /**
     * Removes both names through Prefs rather than from a named file as the write methods do.
     */
    public static void clearEncryptedPref(Context context, String preferencesEncryptKey, String preferencesEncryptValue) {
        Prefs.with(context).remove(preferencesEncryptKey);
        Prefs.with(context).remove(preferencesEncryptValue);
    }
}
