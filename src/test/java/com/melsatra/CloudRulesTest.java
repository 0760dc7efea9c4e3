/*
 * Checks that local validation codes and server errors become the app's English messages, and that
 * REST calls carry the stored token. NVBusinessUtil and NVBusinessUtilA return 0 for the valid
 * samples and a code for each broken rule. getMessageByUtilCode turns that code into text. Server
 * failures arrive as NVAPIException, and getAPIReturnMessage turns them into text, including the
 * case where nothing answers.
 */
package com.melsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.NVRestClient;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPNSInfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.netview.business.NVBusinessUtil;

import org.junit.Test;

public class CloudRulesTest extends StandInTestBase {

    @Test
    public void eachBrokenRuleHasItsOwnCodeAndMessage() {
        assertEquals(0, NVBusinessUtil.validateUsername("alice_01"));
        assertEquals(0, NVBusinessUtil.validatePassword("alice123"));
        assertEquals(0, NVBusinessUtil.validateEmail("a@b.cd"));
        // A 34-character name breaks the length rule.
        assertRule("User name is too long.", NVBusinessUtil.validateUsername("a123456789012345678901234567890123"));
        assertRule("User name contains characters that are not allowed.", NVBusinessUtil.validateUsername("al ice"));
        // A null password is reported as empty.
        assertRule("Password must not be empty.", NVBusinessUtil.validatePassword(null));
        assertRule("Password contains characters that are not allowed.", NVBusinessUtil.validatePassword("pass word"));
        assertRule("E-mail address is not valid.", NVBusinessUtil.validateEmail("a@b"));
        assertRule("Camera name must not be empty.", NVBusinessUtil.validateCameraName(""));
        // Camera ID checks come from NVBusinessUtilA, yet their codes resolve through the same
        // lookup; five digits are too short.
        assertRule("Camera ID is too short.", NVBusinessUtilA.validateCameraID("12345"));
    }

    /**
     * Messages are resolved against NetViewApp.app, so they come from the app's own resources.
     */
    private static void assertRule(String message, int code) {
        assertEquals(message, NVBusinessUtilA.getMessageByUtilCode(code, NetViewApp.app));
    }

    private static void assertMessage(String message, NVAPIException e) {
        assertEquals(message, NVBusinessUtilA.getAPIReturnMessage(e, NetViewApp.app));
    }

    @Test
    public void serverErrorCodesBecomeMessages() {
        // The client is fetched once; the later setRestEndpoint must redirect this same instance,
        // as the unreachable case shows.
        NVRestClient rest = NVRestFactory.getRestClient();
        try {
            // An unknown user name has its own message, distinct from the wrong-password one.
            rest.createUserToken(new NVRestAPICreateUserTokenRequest("nobody", "x", null, null));
            fail();
        } catch (NVAPIException e) {
            assertMessage("There is no account with this user name.", e);
        }
        try {
            // bob already exists, since loginAs signs in as him, so creating him again hits the
            // duplicate-name error.
            rest.createUser(new NVRestAPICreateUserRequest("bob", "x", "b@c.de", null, null));
            fail();
        } catch (NVAPIException e) {
            assertMessage("This user name is already taken.", e);
        }
        NVRestFactory.setRestEndpoint("http://127.0.0.1:1");
        try {
            rest.getClientUpdate();
            fail();
        } catch (NVAPIException e) {
            assertMessage("The server cannot be reached. Check the network and try again.", e);
        }
    }

    @Test
    public void callsCarryTheStoredToken() throws Exception {
        // The same request is sent twice: without a stored token the server answers with the
        // session-ended error, and after loginAs it is accepted.
        NVRestAPICreateUserPNSInfoRequest pns = new NVRestAPICreateUserPNSInfoRequest();
        try {
            NVRestFactory.getRestClient().createUserPNSInfo(pns);
            fail();
        } catch (NVAPIException e) {
            assertMessage("Your session has ended. Please log in again.", e);
        }
        loginAs("bob", "bob12345");
        NVRestFactory.getRestClient().createUserPNSInfo(pns);
        // One entry shows the accepted call wrote it and the rejected call wrote nothing.
        assertEquals(1, standIn.data.pnsInfo.size());
    }
}
