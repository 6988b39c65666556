/*
 * Builds random strings by drawing each character independently from a fixed alphabet with one
 * shared SecureRandom. randomAlphaNum draws from 36 lowercase letters and digits, and randomDigits
 * from 10 digits. A length of zero or less gives an empty string.
 */
package com.qh.qhgamesdk.utils;

import java.security.SecureRandom;

/**
 * 随机字符串（游客账号和密码）
 */
public class RandomUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomAlphaNum(int length) {
        return random("abcdefghijklmnopqrstuvwxyz0123456789", length);
    }

    public static String randomDigits(int length) {
        return random("0123456789", length);
    }

    private static String random(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
