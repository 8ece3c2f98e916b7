/*
 * Builds 16-character strings, with each character drawn uniformly by SecureRandom from 62 digits
 * and ASCII letters.
 */
package com.zenrovik.ads.internal;

import java.security.SecureRandom;

/**
 * Nonces for signed requests.
 */
public class RandomString {

    public static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final int LENGTH = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString() {
        StringBuilder builder = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            // nextInt(62) yields 0 to 61, so every draw is a valid index into ALPHABET.
            builder.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return builder.toString();
    }
}
