/*
 * Every value is turned into text, encrypted with AES-CBC under a fresh random IV, and stored as
 * Base64 of the IV followed by the ciphertext; reads reverse this. Longs and booleans are stored
 * as their text form and parsed back after decrypting. Writes go through the inner Editor, which
 * uses the outer key and reaches storage only on commit.
 */
package com.norsanix.android.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values are stored encrypted (AES-CBC, a random IV in front, Base64),
 * with a key derived from the package name and the device's ANDROID_ID. Keys stay plain. A null
 * value removes the key; a value that can't be decrypted reads as the default.
 */
public class ObfuscatedSharedPreferences {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    /**
     * Built once in the constructor. A value written with another package name or ANDROID_ID does
     * not decrypt and reads as the default.
     */
    private final SecretKeySpec key;

    public ObfuscatedSharedPreferences(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        this.key = createKey(context);
    }

    private static SecretKeySpec createKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // SHA-256 of "package:androidId" has 32 bytes; the first 16 become an AES-128 key. The
            // same inputs always give the same key, so values stay readable across restarts.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ":" + androidId).getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[16];
            System.arraycopy(digest, 0, keyBytes, 0, keyBytes.length);
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each write means the same value is stored as different text each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Stored layout: the 16 IV bytes, then the ciphertext.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes are taken as the IV and the rest is decrypted. Bad Base64, input
            // shorter than the IV, or bad padding all end in the catch and give null.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public String getDecryptedString(String name, String defaultValue) {
        String stored = preferences.getString(name, null);
        // A missing key returns the default without trying to decrypt.
        String value = stored == null ? null : decrypt(stored);
        return value == null ? defaultValue : value;
    }

    public Long getDecryptedLong(String name, Long defaultValue) {
        String value = getDecryptedString(name, null);
        // Text that is not a number makes Long.valueOf throw NumberFormatException, which is not
        // caught here.
        return value == null ? defaultValue : Long.valueOf(value);
    }

    public Boolean getDecryptedBoolean(String name, Boolean defaultValue) {
        String value = getDecryptedString(name, null);
        // Boolean.valueOf is true only for "true" in any case; any other decrypted text reads as
        // false.
        return value == null ? defaultValue : Boolean.valueOf(value);
    }

    public Editor createEditor() {
        return new Editor(preferences.edit());
    }

    public class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putEncryptedString(String name, String value) {
            if (value == null) {
                // A null value removes the key instead of storing an encrypted null.
                editor.remove(name);
            } else {
                editor.putString(name, encrypt(value));
            }
            return this;
        }

        public Editor putEncryptedLong(String name, Long value) {
            // Example: 42L is stored as the encrypted text "42".
            return putEncryptedString(name, value == null ? null : String.valueOf(value));
        }

        public Editor putEncryptedBoolean(String name, Boolean value) {
            return putEncryptedString(name, value == null ? null : String.valueOf(value));
        }

        public Editor clearAll() {
            // SharedPreferences applies clear before the puts of the same commit, whatever order
            // they were called in.
            editor.clear();
            return this;
        }

        public boolean commit() {
            // Writes synchronously and reports whether the write succeeded.
            return editor.commit();
        }
    }
}
