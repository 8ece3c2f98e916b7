/*
 * Computes lowercase hex MD5 digests of files and strings and pads them to 32 characters, because
 * BigInteger's hex form drops leading zeros. Failures are logged and yield null for files, or the
 * input string itself for strings.
 */
package com.zenrovik.ads.internal;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * File MD5 check
 */
public class MD5Utils {

    public static final int BUFFER_SIZE = 4096;

    public static String getFileMD5String(File file) {

        FileInputStream inputStream = null;
        String md5 = null;

        // Directories and missing paths skip hashing and return null.
        if (file.isFile()) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                inputStream = new FileInputStream(file);

                while ((len = inputStream.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }

                // Signum 1 treats the digest as positive. A digest whose first byte is 0x0a prints
                // as 31 hex digits, and wrapTo32 restores the leading zero.
                md5 = new BigInteger(1, digest.digest()).toString(16);
                md5 = wrapTo32(md5);

            } catch (Throwable e) {
                Log.printStackTrace(e);
            } finally {
                IOUtils.closeStream(inputStream);
            }

        }

        return md5;
    }

    /**
     * Returns the MD5 hex of the string, or the string itself if hashing fails
     */
    public static String getStringMD5(String string) {
        String md5 = string;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in whatever
            // encoding that charset gives.
            digest.update(string.getBytes());
            md5 = new BigInteger(1, digest.digest()).toString(16);

            md5 = wrapTo32(md5);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }

        return md5;
    }

    /**
     * Left-pads the hex string with zeros up to 32 characters
     */
    public static String wrapTo32(String md5) {
        if (md5 == null) {
            return null;
        }

        if (md5.length() >= 32) {
            return md5;
        }

        // Each recursion prepends one zero, so a 30-character input takes two calls to reach 32.
        return wrapTo32("0" + md5);
    }

}
