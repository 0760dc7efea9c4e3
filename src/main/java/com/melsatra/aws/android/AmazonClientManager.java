/*
 * Wraps SharedPreferences that hold temporary AWS credentials and lazily builds a single S3 client
 * from them, set to the configured region. setCredentials stores new keys. Both s3 methods reuse
 * the cached client once it exists. An expiry check clears both the cached client and the stored
 * credentials.
 */
package com.melsatra.aws.android;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.s3.AmazonS3Client;
import com.melsatra.application.NVAppConfig;

public class AmazonClientManager {
    private SharedPreferences sharedPreferences = null;
    private AmazonS3Client s3Client = null;
    private static final String LOG_TAG = "AmazonClientManager";

    public AmazonClientManager(SharedPreferences settings) {
        sharedPreferences = settings;
    }
    
    /**
     * Builds the client once without checking expiry, then returns the same instance even if the
     * stored credentials change, until clearCredentials runs.
     */
    public AmazonS3Client s3() {
        if(s3Client == null){
            AWSCredentials credentials = AmazonSharedPreferencesWrapper.getCredentialsFromSharedPreferences(sharedPreferences);
            s3Client = new AmazonS3Client(credentials);
            s3Client.setRegion(RegionUtils.getRegion(NVAppConfig.APP_REGION));
        }
        return s3Client;
    }
    
    /**
     * Expiry is checked only when no client is cached. If the credentials have expired, they are
     * cleared and this returns null.
     */
    public AmazonS3Client s3(String poolId, String accountId) {
        if(s3Client == null){
            if(validateCredentials(poolId, accountId)){
                AWSCredentials credentials = AmazonSharedPreferencesWrapper.getCredentialsFromSharedPreferences(sharedPreferences);
                s3Client = new AmazonS3Client(credentials);
                s3Client.setRegion(RegionUtils.getRegion(NVAppConfig.APP_REGION));
            }
        }
        return s3Client;
    }

    public boolean validateCredentials(String poolId, String accountId) {
        if (AmazonSharedPreferencesWrapper.areCredentialsExpired(sharedPreferences)) {
            Log.i(LOG_TAG, "Credentials were expired.");
            clearCredentials();
            return false;
        }
        return true;
    }
    
    public boolean setCredentials(String aKey, String sKey,String token, String experation){
        AmazonSharedPreferencesWrapper.storeCredentialsInSharedPreferences(sharedPreferences, aKey, sKey, token, experation);
        return true;
    }
    
    public void clearCredentials(){
        // Dropping the cached client makes the next s3 call rebuild it from whatever credentials
        // are stored at that time.
        s3Client = null;
        wipe();
    }

    public void wipe() {
        AmazonSharedPreferencesWrapper.wipe(sharedPreferences);
    }
}
