package com.melsatra.clientj.camera.control.impl.v1.net;

import com.netview.net.NetviewAddrPair;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_ACKPKT;

/**
 * Talks to the device server at a node's serverAddr.
 */
public class RequestMaker {
    private final NetviewAddrPair server;

    public RequestMaker(NetviewAddrPair server) {
        this.server = server;
    }

    /**
     * Asks the server for a relay to the camera with this serial number for the given task type;
     * returns the relay's public address and the ticket (encrypted with the device key), or null.
     */
    public CT2A_ALLOC_TRANSFER_ACKPKT doTCPTran2(String username, String serialNumber, int taskType, String key) {
        throw new UnsupportedOperationException("area E");
    }
}
