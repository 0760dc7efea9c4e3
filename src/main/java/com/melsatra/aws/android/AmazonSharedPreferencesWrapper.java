/*
 * Stores four string entries together and wipes them together; credentials are rebuilt only when
 * all three key parts are present, and expiry is judged separately from the stored text.
 */
package com.melsatra.aws.android;

import android.content.SharedPreferences;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;

/**
 * Keeps temporary AWS credentials in SharedPreferences. The expiration is epoch milliseconds as
 * text.
 */
public class AmazonSharedPreferencesWrapper {
    private static final String AWS_ACCESS_KEY = "AWS_ACCESS_KEY";
    private static final String AWS_SECRET_KEY = "AWS_SECRET_KEY";
    private static final String AWS_SECURITY_TOKEN = "AWS_SECURITY_TOKEN";
    private static final String AWS_EXPIRATION = "AWS_EXPIRATION";

    public static void storeCredentialsInSharedPreferences(SharedPreferences sp, String accessKey,
            String secretKey, String securityToken, String expiration) {
        // commit writes synchronously, so the values are stored when this returns.
        sp.edit()
                .putString(AWS_ACCESS_KEY, accessKey)
                .putString(AWS_SECRET_KEY, secretKey)
                .putString(AWS_SECURITY_TOKEN, securityToken)
                .putString(AWS_EXPIRATION, expiration)
                .commit();
    }

    /** Null when no credentials are stored. */
    public static AWSCredentials getCredentialsFromSharedPreferences(SharedPreferences sp) {
        String accessKey = sp.getString(AWS_ACCESS_KEY, null);
        String secretKey = sp.getString(AWS_SECRET_KEY, null);
        String securityToken = sp.getString(AWS_SECURITY_TOKEN, null);
        // The expiration is not consulted here; a caller wanting fresh credentials also checks
        // areCredentialsExpired.
        if (accessKey == null || secretKey == null || securityToken == null) {
            return null;
        }
        return new BasicSessionCredentials(accessKey, secretKey, securityToken);
    }

    /** Missing or unreadable expiration counts as expired. */
    public static boolean areCredentialsExpired(SharedPreferences sp) {
        String expiration = sp.getString(AWS_EXPIRATION, null);
        if (expiration == null) {
            return true;
        }
        try {
            // Surrounding spaces are trimmed first: a stored " 5000 " reads as 5000, so it is
            // expired at any clock reading of 5000 ms or later, equality included.
            return System.currentTimeMillis() >= Long.parseLong(expiration.trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public static void wipe(SharedPreferences sp) {
        // Removes the same four keys that storeCredentialsInSharedPreferences writes, in one edit.
        sp.edit()
                .remove(AWS_ACCESS_KEY)
                .remove(AWS_SECRET_KEY)
                .remove(AWS_SECURITY_TOKEN)
                .remove(AWS_EXPIRATION)
                .commit();
    }
}
