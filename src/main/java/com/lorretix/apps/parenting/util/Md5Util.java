/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lower-case hex
 * digits.
 */
package com.lorretix.apps.parenting.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first. The 0xf mask removes sign
                // extension, so byte -1 gives "ff" and not a negative digit.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both failures are wrapped in an unchecked exception. Every Java platform must
            // support MD5 and UTF-8, so callers need no catch.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
