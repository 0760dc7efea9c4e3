/*
 * Stand-in for NetView's network library (com.netview.net, not served by any registry): the
 * server's answer to a relay allocation.
 */
package com.netview.net.packet.app;

public class CT2A_ALLOC_TRANSFER_ACKPKT {
    /** The relay's address as the app reaches it. */
    public String publicAddr;
    public int    publicPort;
    /** The relay ticket, encrypted with the device key (see TranTicketA2C.decode). */
    public byte[] ticket;
}
