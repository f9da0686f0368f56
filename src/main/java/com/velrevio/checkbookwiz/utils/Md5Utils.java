/*
 * Hashes the UTF-8 bytes of the password. Every Java platform must provide MD5, so the catch
 * branch is only there to satisfy the checked exception.
 */
package com.velrevio.checkbookwiz.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lowercase hex digits.
 */
public class Md5Utils {
    public static String md5Password(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps negative bytes from sign-extending, and %02x keeps the leading
                // zero: the byte 0x0a prints as "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
