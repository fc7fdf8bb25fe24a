package com.selbero.azimov.util;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for mathematical operations.
 */
public class MathUtil {

    static {
        new Random();
    }

    /**
     * Returns a hexadecimal string of the data.
     *
     * @param data the data to convert to hex
     * @return the hexadecimal string of the data.
     */
    public static String toHex(final byte[] data) {
        // Writes two lowercase hex chars per byte, e.g. {0x0a, (byte) 0xff} gives "0aff". The &
        // 0xf after the shift drops the sign bits that a negative byte carries.
        final int n = data.length;
        final byte out[] = new byte[data.length * 2];

        final String HEXES = "0123456789abcdef";

        int j = 0;
        for (int i = 0; i < n; i++) {
            byte b = data[i];
            out[j++] = (byte) HEXES.charAt((b >> 4) & 0xf);
            out[j++] = (byte) HEXES.charAt(b & 0xf);
        }

        return new String(out);
    }

    /**
     * Used for generating a SHA-256 hash
     *
     * @param data the data to hash
     * @return the hex SHA-256 value for that data
     */
    public static String sha256Hex(String data) {
        return hash(data, "SHA-256");
    }

    /**
     * Used for generating a SHA-256 hash
     *
     * @param data the data to return the SHA-256 value for
     * @return the SHA-256 value for that data
     */
    public static byte[] sha256(byte[] data) {
        return digest(data, "SHA-256");
    }

    /**
     * Used for generating a MD5 hash.
     *
     * @param data the data to convert to hex
     * @return the hex MD5 string for that data
     */
    @Deprecated
    public static String md5Hex(String data) {
        return hash(data, "MD5");
    }

    public static String hash(String data, String algorithm) {
        String returnVal = "";
        if (!TextUtils.isEmpty(data)) {
            // Null or empty data gives "" without hashing. The string is encoded with the platform
            // default charset.
            returnVal = toHex(digest(data.getBytes(), algorithm));
        }
        return returnVal;
    }

    public static byte[] digest(byte[] data, String algorithm) {
        // data must not be null. An empty array, or an algorithm the platform lacks (which is
        // logged), yields an empty array instead of a digest.
        byte[] bRValue = new byte[0];
        int dataLength = data.length;

        try {
            if (dataLength < 1) {
                return bRValue;
            }

            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            messageDigest.update(data);
            byte[] resultByte = messageDigest.digest();
            bRValue = resultByte;
        } catch (NoSuchAlgorithmException e) {
            Log.warn("Math", algorithm, e);
        }

        return bRValue;
    }

    @Deprecated
    public static String md5Hex(FileInputStream fis) {
        return digest(fis, "MD5");
    }

    public static String digest(FileInputStream fis, String algorithm) {
        return digestStream(fis, algorithm);
    }

    /**
     * Reads the stream to its end and always closes it, so the caller cannot reuse it. A read
     * error is only logged, and the digest then covers just the bytes read before it.
     */
    public static String digestStream(InputStream fis, String algorithm) {
        String returnVal = "";
        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            Log.info("Math", algorithm, e);
        }

        byte[] buffer = new byte[1024];

        try {
            fis = new DigestInputStream(fis, md);

            while (true) {
                if (fis.read(buffer) == -1) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.info("Math", algorithm, e);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                Log.info("Math", algorithm, e);
            }
        }

        returnVal = (md != null) ? toHex(md.digest()) : "";

        return returnVal;
    }

    /**
     * Will return <code>_default</code> if str is null or cannot be parsed, otherwise the
     * parsed number.
     *
     * @param str      the string to parse
     * @param _default the value returned when parsing is not possible
     * @return the parsed value or <code>_default</code>
     */
    public static Integer parseIntOrDefault(String str, Integer _default) {
        // Integer.parseInt rejects surrounding spaces and out-of-range values, so " 5" and
        // "2147483648" both return _default, which may itself be null.
        if (str != null) {
            try {
                _default = Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
            }
        }

        return _default;
    }

    /**
     * Follows the same parsing rules as the Integer overload, without boxing.
     */
    public static int parseIntOrDefault(String str, int _default) {
        if (str != null) {
            try {
                _default = Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
            }
        }

        return _default;
    }

    /**
     * Will return <code>_default</code> if str is null or cannot be parsed, otherwise the
     * parsed number.
     *
     * @param str      the string to parse
     * @param _default the value returned when parsing is not possible
     * @return the parsed value or <code>_default</code>
     */
    public static Double parseDoubleOrDefault(String str, Double _default) {
        // Double.parseDouble trims whitespace and accepts "NaN" and "Infinity", so those parse
        // instead of falling back to _default.
        if (str != null) {
            try {
                _default = Double.parseDouble(str);
            } catch (NumberFormatException ignored) {
            }
        }

        return _default;
    }

    /**
     * Will return <code>_default</code> if str is null or cannot be parsed, otherwise the
     * parsed number.
     *
     * @param str      the string to parse
     * @param _default the value returned when parsing is not possible
     * @return the parsed value or <code>_default</code>
     */
    public static Long parseLongOrDefault(String str, Long _default) {
        // Values with spaces or outside the long range return _default, which may be null.
        if (str != null) {
            try {
                _default = Long.parseLong(str);
            } catch (NumberFormatException ignored) {
            }
        }

        return _default;
    }

    /**
     * The MAC uses whatever algorithm is passed, whatever the variable names say. Key and message
     * use the default charset. An unknown algorithm or invalid key is thrown to the caller, and
     * the output is lowercase hex.
     */
    public static String hmac(String key, String message, String algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac sha256_HMAC = Mac.getInstance(algorithm);
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), sha256_HMAC.getAlgorithm());
        sha256_HMAC.init(secret_key);

        byte[] sha256_HMAC_bytes = sha256_HMAC.doFinal(message.getBytes());

        return toHex(sha256_HMAC_bytes);
    }

    /**
     * Limits value to max, then raises it to at least min.
     *
     * @param value the value to clamp
     * @param min   the lower bound
     * @param max   the upper bound
     * @return the clamped value
     */
    public static int clamp(int value, int min, int max) {
        // max is applied first, so with min > max the result is min, e.g. clamp(5, 10, 3) returns
        // 10.
        int maxVal = Math.min(value, max);
        return Math.max(maxVal, min);
    }

    /**
     * Limits value to max, then raises it to at least min.
     *
     * @param value the value to clamp
     * @param min   the lower bound
     * @param max   the upper bound
     * @return the clamped value
     */
    public static float clamp(float value, float min, float max) {
        // Applies bounds in the same order as the int version. A NaN value stays NaN, since
        // Math.min and Math.max return NaN for it.
        float maxVal = Math.min(value, max);
        return Math.max(maxVal, min);
    }
}
