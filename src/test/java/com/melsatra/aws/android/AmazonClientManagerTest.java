/*
 * Tests AmazonClientManager with credentials kept in the preferences from
 * NVBusinessUtilA.getAWSCredentialSP. Unexpired credentials give an S3 client in the configured
 * region, or in the default region when the manifest names none. wipe and expiry both remove the
 * stored credentials. Each test stores through one manager and reads through a new one over the
 * same preferences.
 */
package com.melsatra.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.amazonaws.services.s3.AmazonS3Client;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVApp;
import com.melsatra.application.NVAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AmazonClientManagerTest {
    private final SharedPreferences sp =
            NVBusinessUtilA.getAWSCredentialSP(RuntimeEnvironment.getApplication());

    /**
     * The expiry is stored as epoch milliseconds in a string. A negative argument puts it in the
     * past; -1000 means one second ago.
     */
    private void store(long expiresInMs) {
        new AmazonClientManager(sp).setCredentials("AKIDSTANDIN", "secret", "session-token",
                String.valueOf(System.currentTimeMillis() + expiresInMs));
    }

    @Test
    public void storedCredentialsGiveS3ClientForConfiguredRegion() {
        store(3600000);
        AmazonS3Client s3 = new AmazonClientManager(sp).s3("pool", "account");
        assertEquals("us-east-1", s3.getRegionName());
        // Signing happens locally: the URL carries the stored key and session token.
        String url = s3.generatePresignedUrl("bucket", "thumb.jpg",
                new Date(System.currentTimeMillis() + 60000)).toString();
        // The URL itself is the failure message, so a mismatch shows what was signed.
        assertTrue(url, url.contains("AKIDSTANDIN") && url.contains("session-token"));

        new AmazonClientManager(sp).wipe();
        assertNull(AmazonSharedPreferencesWrapper.getCredentialsFromSharedPreferences(sp));
    }

    @Test
    public void manifestWithoutRegionKeepsTheDefaultRegion() {
        NVApp app = (NVApp) RuntimeEnvironment.getApplication();
        // Removing the region meta-data and running NVAppConfig.init again makes the configuration
        // read a manifest without a region.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("region");
        NVAppConfig.init(app);
        store(3600000);
        assertEquals("us-east-1", new AmazonClientManager(sp).s3("pool", "account").getRegionName());
    }

    @Test
    public void expiredCredentialsAreWipedAndGiveNoClient() {
        store(-1000);
        // Asking for a client with expired credentials gives null and also removes them from the
        // preferences.
        assertNull(new AmazonClientManager(sp).s3("pool", "account"));
        assertNull(AmazonSharedPreferencesWrapper.getCredentialsFromSharedPreferences(sp));
    }
}
