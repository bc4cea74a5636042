/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and renders the 16-byte digest as text.
 */
package com.telmera.homework.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名用的 MD5
 */
public class MD5Utils {

    /**
     * 字符串(UTF-8)的 MD5，32 位小写十六进制
     */
    public static String getMD5String(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so %02x always gives two
                // digits; for example, byte -1 becomes ff and byte 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions are rethrown unchecked, so callers declare nothing.
            throw new RuntimeException(e);
        }
    }
}
