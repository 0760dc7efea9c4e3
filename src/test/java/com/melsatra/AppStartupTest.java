/*
 * Checks that application start reads its settings from the manifest and installs CrashHandler as
 * the default handler. It then makes one REST call with no endpoint override, to prove the client
 * uses the configured service address.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Environment;

import com.melsatra.app.NetViewApp;
import com.melsatra.application.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    @Test
    public void applicationReadsManifestAndPointsRestClientAtServiceAddress() throws Exception {
        assertNotNull(NetViewApp.app);
        assertEquals("camlight", NVAppConfig.UCID);
        assertEquals("100000000001", NVAppConfig.GCM_SENDER_ID);
        assertEquals("us-east-1", NVAppConfig.APP_REGION);
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/AppMedia/medialib/video/",
                NVAppConfig.MEDIALIB_VIDEO_PATH);
        assertEquals("http://127.0.0.1:18080", NVAppConfig.SERVICE_ADRESS);
        assertSame(Thread.getDefaultUncaughtExceptionHandler(),
                com.melsatra.application.CrashHandler.getInstance());

        // No setRestEndpoint here: the call reaches a stand-in only at the manifest's address.
        StandIn standIn = StandIn.start(18080, 0);
        try {
            // Version code 1 can only come from the StandIn listening on port 18080, the port in
            // SERVICE_ADRESS.
            assertEquals(1, NVRestFactory.getRestClient().getClientUpdate().clientVersion.vcode);
        } finally {
            // Stopping in finally frees the port even when the assertion fails, so later tests can
            // start on it again.
            standIn.stop();
        }
    }
}
