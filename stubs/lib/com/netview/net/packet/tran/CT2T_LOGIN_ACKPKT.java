/*
 * Stand-in for NetView's network library (com.netview.net, not served by any registry): the
 * relay's answer to the app's login (CT2T_LOGIN_REQPKT), as the app's codec decodes it.
 */
package com.netview.net.packet.tran;

public class CT2T_LOGIN_ACKPKT {
    /** 0: the camera has joined and the session is ready; anything else: refused. */
    public int result;
}
