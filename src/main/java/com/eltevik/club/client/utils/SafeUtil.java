/*
 * Produces lowercase hex strings from byte digests: md5 hashes a string's UTF-8 bytes, and pbkdf2
 * derives a 256-bit key with SALT and 1000 iterations, giving 64 hex characters.
 */
package com.eltevik.club.client.utils;

import java.security.MessageDigest;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 摘要与密码散列（十六进制小写）
 */
public class SafeUtil {
    private static final String SALT = "momcare.client.salt";
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 256;

    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            // Checked exceptions, and a NullPointerException from null text, are rethrown
            // unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * PBKDF2WithHmacSHA1，固定盐值，结果固定以便服务端比对
     */
    public static String pbkdf2(String pass) {
        try {
            PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), SALT.getBytes("UTF-8"), ITERATIONS, KEY_BITS);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return hex(factory.generateSecret(spec).getEncoded());
        } catch (Exception e) {
            // Also wraps the NullPointerException thrown for a null pass.
            throw new RuntimeException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns negative bytes into 0 to 255 so %02x prints two digits, e.g.
            // byte -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
