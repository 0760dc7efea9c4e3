/*
 * Stand-in for NetView's network library (com.netview.net, not served by any registry): a host
 * and port pair.
 */
package com.netview.net;

public class NetviewAddrPair {
    public final String addr;
    public final int    port;

    public NetviewAddrPair(String addr, int port) {
        this.addr = addr;
        this.port = port;
    }

    /** Parses "host:port"; null when the text is not of that form or the port is out of range. */
    public static NetviewAddrPair getInstance(String hostAndPort) {
        if (hostAndPort == null) {
            return null;
        }
        int colon = hostAndPort.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            int port = Integer.parseInt(hostAndPort.substring(colon + 1).trim());
            if (port <= 0 || port > 65535) {
                return null;
            }
            return new NetviewAddrPair(hostAndPort.substring(0, colon).trim(), port);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return addr + ":" + port;
    }
}
