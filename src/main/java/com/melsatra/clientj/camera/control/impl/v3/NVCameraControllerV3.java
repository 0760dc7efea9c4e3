/*
 * Connects a client to a camera over MINA TCP, first directly on the LAN and, if that fails,
 * through a relay server whose address comes from the device node, then sends one JSON command
 * packet chosen by the task type. connectMedia stores the task, channel selection and time range
 * in fields that doConnect, changeChannel and the reconnect path all read. The session, connector
 * and handler fields are shared by every send method and are rebuilt on each connect. The I/O
 * handler calls back into onConnectionOpen, onErrorHappend and onConnectionLost, and the last of
 * these may reconnect over the relay before anything reaches the user callback. The connection
 * type is read from the handler, so it is UNKNOWN until a connect has built one.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import com.netview.net.NetviewAddrPair;
import com.netview.net.packet.app.CT2A_ALLOC_TRANSFER_ACKPKT;
import com.netview.net.packet.tran.CT2T_LOGIN_REQPKT;
import com.netview.net.ticket.TranTicketA2C;
import com.melsatra.clientj.camera.control.NVCameraAudioDirection;
import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf.NVStreamCounterResultFormat;
import com.melsatra.clientj.camera.control.impl.NVStreamCountTask;
import com.melsatra.clientj.camera.control.impl.v1.net.RequestMaker;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelTaskType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_CMD_PKT;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_DATA_PKT;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.clientj.shade.org.json.JSONArray;
import com.melsatra.clientj.webapi.NVKeyManager;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.nvs.minaprots.NVPMINACodecFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class NVCameraControllerV3 implements NVCameraControllerInterf, NVCameraControlIOHandlerCallbackInterf {
    /**
     * Timeouts in seconds: 5 for the LAN connect, 30 for the relay connect, and 45 for the wait
     * after the relay login is sent.
     */
    private static final int CONNECT_TIMEOUT_CAMERA_TCPLAN_IN_SECOND  = 5;
    private static final int WAIT_CAMERA_TIMEOUT_TRAN_IN_SECOND       = 45;
    private static final int CONNECT_TIMEOUT_TRAN_IN_SECOND           = 30;
    private static final int CONNECT_TIMEOUT_APP_IN_SECOND            = 30;
    
    /**
     * Fallback credential whose username is read only when building the LAN login unit and the key
     * manager returned no credential.
     */
    private static final NVUserCredential dummyUserCredential = new NVUserCredential();
    static {
        dummyUserCredential.username = "localuser";
        dummyUserCredential.passhash = "nope";
        dummyUserCredential.userID   = 0l;
        dummyUserCredential.email    = "xx@xx.xx";
    }
    
    private final NVDeviceNode                      deviceNode;
    private final NVKeyManager                      keyManager;
    private final NVCameraControlCallbackInterf     controlCallback;
    
    /**
     * Loaded once in the constructor and may be null; then the relay path is refused and LAN
     * logins use the fallback username.
     */
    private NVUserCredential        userCredential;
    /**
     * Ticket decoded from the last relay allocation; its raw data goes into the relay login
     * request.
     */
    private TranTicketA2C           ticket;
    private IoConnector             ioConnector;
    private IoSession               ioSession;
    private NVCameraControlIOHandler    ioHandler;
    private NVStreamCountTask       countTask;
    
    /**
     * Task codes read by doConnect: 1 live, 2 replay, 4 download, and 3 is what connectConfig
     * passes; any other value builds no command packet.
     */
    private int               taskType         = 0;
    /**
     * Set by doConnect from taskType and reused by changeChannel; task 3 leaves it as it was.
     */
    private NVMediaChannelTaskType channelTaskType = NVMediaChannelTaskType.UNKNOWN;
    private Map<NVMediaChannelMediaType, Integer> typeAndLevel     = null;
    /**
     * Held in seconds, since connectMedia and changeChannel divide their millisecond arguments by
     * 1000.
     */
    private Long              startTime        = 0l;
    private Long              endTime          = 0l;
    
    /**
     * Volatile because onConnectionLost, called from the handler rather than the connecting
     * thread, reads it to decide whether to retry over the relay.
     */
    private volatile boolean  running = false;
    
    public NVCameraControllerV3(
            NVKeyManager keyManager,
            NVCameraControlCallbackInterf controlCallbackInterf,
            NVDeviceNode node) {
        this.keyManager = keyManager;
        this.controlCallback = controlCallbackInterf;
        this.deviceNode = node;
        // Read once here, so later changes in the key manager are not seen by this controller.
        userCredential = this.keyManager.loadUserCredential();
    }
    
    /**
     * Succeeds only when a session exists within 5 seconds. On timeout or a failed connect the
     * connector is disposed and the fields are cleared, so the connection type reads UNKNOWN again.
     */
    private boolean connectToTCPLan() {
        // try LAN
        NetviewAddrPair addrPair = NetviewAddrPair.getInstance(deviceNode.address);
        if (addrPair != null) {
            System.out.println("Try TCP-LAN:" + addrPair.toString());
            try {
                // A connector with a single I/O processor thread.
                ioConnector = new NioSocketConnector(1);
                ioHandler = new NVCameraControlIOHandler(controlCallback, NVCameraConnectionType.TCP_LAN, this);
                ioConnector.setHandler(ioHandler);
                // The LAN and relay connectors use the same codec settings, so every packet
                // written below is encoded by this filter.
                ioConnector.getFilterChain().addLast("NVPC", new ProtocolCodecFilter(
                        new NVPMINACodecFactory("TDC TCP", 0, 0)));
                ConnectFuture future = ioConnector.connect(new InetSocketAddress(addrPair.addr, addrPair.port));
                // A false return means the 5 seconds ran out; a finished but failed connect makes
                // getSession throw, and the catch then leads to dropConnector.
                if (future.awaitUninterruptibly(CONNECT_TIMEOUT_CAMERA_TCPLAN_IN_SECOND, TimeUnit.SECONDS)) {
                    ioSession = future.getSession();
                    if (ioSession != null) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
            dropConnector();
        } else {
            System.out.println("TCP-LAN target address invalid..");
        }
        return false;
    }
    
    /**
     * Disposes the connector, if one was made, and clears the fields, so the connection type reads
     * UNKNOWN again.
     */
    private void dropConnector() {
        if (ioConnector != null) {
            ioConnector.dispose(false);
        }
        ioConnector = null;
        ioHandler = null;
        ioSession = null;
    }

    private boolean connectToTCPTran() {
        // try TRAN
        NetviewAddrPair addrPair = NetviewAddrPair.getInstance(deviceNode.serverAddr);
        if (addrPair != null && userCredential != null) {
            System.out.println("Try TCP-TRAN, server:" + addrPair.toString());
            // Asks the server to allocate a relay transfer for this user, device serial and task
            // type; a null ack returns false without touching the current connector.
            CT2A_ALLOC_TRANSFER_ACKPKT ack = 
                    new RequestMaker(addrPair).doTCPTran2(userCredential.username, deviceNode.serialNumber, taskType, deviceNode.key);
            if (ack != null) {
                // The ticket is decoded with the bytes of the device key and kept for
                // sendTranServerLogin, which must follow on this connection.
                ticket = new TranTicketA2C(TranTicketA2C.decode(ack.ticket, deviceNode.key.getBytes()));
                System.out.println("TranSessionAllocACK:" + ack.publicAddr + ":" 
                        + ack.publicPort);
                // The client connects to the public address and port named in the ack, not to the
                // server it asked.
                NetviewAddrPair publicAddrPair = new NetviewAddrPair(ack.publicAddr, ack.publicPort);
                try {
                    // A lost LAN session's connector is let go before the relay's replaces it.
                    dropConnector();
                    ioConnector = new NioSocketConnector(1);
                    ioHandler = new NVCameraControlIOHandler(controlCallback, NVCameraConnectionType.TCP_TRAN, this);
                    ioConnector.setHandler(ioHandler);
                    ioConnector.getFilterChain().addLast("NVPC", new ProtocolCodecFilter(
                            new NVPMINACodecFactory("TDC TCP", 0, 0)));
                    ConnectFuture future = ioConnector.connect(new InetSocketAddress(publicAddrPair.addr, publicAddrPair.port));
                    if (future.awaitUninterruptibly(CONNECT_TIMEOUT_TRAN_IN_SECOND, TimeUnit.SECONDS)) {
                        ioSession = future.getSession();
                        if (ioSession != null) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Not connected: the connector and its I/O thread go, as on LAN.
                dropConnector();
            }
        } else {
            System.out.println("TCP-TRAN target address or credential invalid..");
        }
        return false;
    }
    
    /**
     * Needs the ticket and session set by connectToTCPTran and a non-null credential, which
     * connectToTCPTran already required before connecting.
     */
    private void sendTranServerLogin() {
        CT2T_LOGIN_REQPKT req = new CT2T_LOGIN_REQPKT();
        req.clientID = userCredential.username;
        req.ticket = ticket.rawdata;
        ioSession.write(req.encode());
    }
    
    /**
     * Polls every 500 ms until the handler reports the relay session ready. With 45 seconds that
     * is 90 polls. It stops early with false if the session becomes null or the thread is
     * interrupted.
     */
    private boolean waitForTranSessionReady(int timeoutInSecond) {
        int waitLoop = timeoutInSecond * 2; // every 500ms
        int count = 0;
        while (count++ < waitLoop) {
            try {
                if (ioSession != null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag for the caller; the wait then reports false.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    // tranSessionReady is set by the handler on another path; the sleep comes
                    // first, so the first check happens 500 ms after the login was sent.
                    if (ioHandler != null) {
                        if (ioHandler.tranSessionReady) {
                            return true;
                        }
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return false;
    }
    
    /**
     * Connects by the given type, with LAN falling back to the relay and relay never trying LAN,
     * then builds the command for taskType and the connection that came up. Returns true once the
     * command is written, or once the connection is ready when there is nothing to send.
     */
    private boolean doConnect(NVCameraConnectionType type) {
        if (type == NVCameraConnectionType.TCP_LAN) {
            if (!connectToTCPLan()) {
                if (!connectToTCPTran()) {
                    return false;
                }
            }
        } else if (type == NVCameraConnectionType.TCP_TRAN) {
            if (!connectToTCPTran()) {
                return false;
            }
        } else {
            return false;
        }
        
        // pkt stays null for task 3 over the relay and for any unknown task type, so only the
        // connection is made.
        CT2CA_CMD_PKT pkt = null;
        if (taskType == 1) {
            channelTaskType = NVMediaChannelTaskType.LIVE;
            // On LAN the login unit leads the packet; over the relay the packet has no login unit
            // and sendTranServerLogin is written before it instead.
            if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                pkt = new CT2CA_CMD_PKT();
                // Login, channel selection and the plugin list request travel in one packet, in
                // that order.
                pkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeLoginUnit(deviceNode, 
                        userCredential == null ? dummyUserCredential.username : userCredential.username).writeToJSON())
                        .put(NVCameraConnectHelper.makeSelectChannelv2Unit(NVMediaChannelTaskType.LIVE, 
                                typeAndLevel, startTime, endTime).writeToJSON())
                        .put(NVCameraConnectHelper.makeListPluginsUnit(null, null).writeToJSON());
            } else if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeListPluginsUnit(null, null).writeToJSON());
            }
        } else if (taskType == 2) {
            channelTaskType = NVMediaChannelTaskType.REPLAY;
            if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeLoginUnit(deviceNode,
                        userCredential == null ? dummyUserCredential.username : userCredential.username)
                        .writeToJSON())
                        .put(NVCameraConnectHelper
                                .makeSelectChannelv2Unit(NVMediaChannelTaskType.REPLAY, typeAndLevel, startTime, endTime)
                                .writeToJSON());
            } else if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray().put(NVCameraConnectHelper
                        .makeSelectChannelv2Unit(NVMediaChannelTaskType.REPLAY, typeAndLevel, startTime, endTime).writeToJSON());
            }
        } else if (taskType == 4) {
            channelTaskType = NVMediaChannelTaskType.DOWNLOAD;
            if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeLoginUnit(deviceNode,
                        userCredential == null ? dummyUserCredential.username : userCredential.username)
                        .writeToJSON())
                        .put(NVCameraConnectHelper
                                .makeSelectChannelv2Unit(NVMediaChannelTaskType.DOWNLOAD, typeAndLevel, startTime, endTime)
                                .writeToJSON());
            } else if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray().put(NVCameraConnectHelper
                        .makeSelectChannelv2Unit(NVMediaChannelTaskType.DOWNLOAD, typeAndLevel, startTime, endTime).writeToJSON());
            }
        } else if (taskType == 3) {
            // Task 3 only logs in on LAN and leaves channelTaskType unchanged.
            if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                pkt = new CT2CA_CMD_PKT();
                pkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeLoginUnit(deviceNode,
                        userCredential == null ? dummyUserCredential.username : userCredential.username)
                        .writeToJSON());
            } else if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
                // noop.
            }
        }
        try {
            // The type is read again because a LAN request may have ended on the relay.
            if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_LAN) {
                if (pkt != null) {
                    ioSession.write(pkt.encode());
                }
                // True even with a null pkt, for example an unknown task type over LAN.
                return true;
            } else if (getCurrnetConnectionType() == NVCameraConnectionType.TCP_TRAN) {
                sendTranServerLogin();
                // The command is only sent after the relay reports ready. A timeout makes the
                // whole connect return false and closes the relay session.
                if (waitForTranSessionReady(WAIT_CAMERA_TIMEOUT_TRAN_IN_SECOND)) {
                    if (pkt != null) {
                        ioSession.write(pkt.encode());
                    }
                    return true;
                }
                closeConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean connectMedia(int taskType, 
            Map<NVMediaChannelMediaType, Integer> typeAndLevel,
            Long startTime, Long stopTime) {
        // Example: a startTime of 5000 ms is stored as 5. A null time keeps the value stored
        // earlier.
        this.taskType = taskType;
        this.typeAndLevel = typeAndLevel;
        if (startTime != null) {
            this.startTime = startTime.longValue() / 1000l;
        }
        if (stopTime != null) {
            this.endTime = stopTime.longValue() / 1000l;
        }
        // Set before connecting so that onConnectionLost, if the handler calls it, may retry over
        // the relay.
        running = true;
        return doConnect(NVCameraConnectionType.TCP_LAN);
    }

    @Override
    public boolean connectConfig() {
        // With task 3, LAN writes only the login unit, and the relay writes nothing after its
        // ticket login.
        return connectMedia(3, null, 0l, 0l);
    }

    @Override
    public void closeConnection() {
        // Cleared first, so a connection-lost callback arriving during or after the close is
        // forwarded instead of retried.
        running = false;
        if (countTask != null) {
            countTask.stop();
            countTask = null;
        }
        if (ioSession != null) {
            // close(true) closes the session at once without waiting for queued writes.
            ioSession.close(true);
            ioSession = null;
        }
        if (ioConnector != null) {
            ioConnector.dispose();
            ioConnector = null;
        }
    }

    @Override
    public NVCameraConnectionType getCurrnetConnectionType() {
        // The type belongs to the handler made for the last connector, not to the session.
        return ioHandler == null ? NVCameraConnectionType.UNKNOWN : ioHandler.connectionType;
    }

    @Override
    public List<NVCameraChannelInfo> getCurrentChannelInfos() {
        // Channel list held by the handler; null before any connect has built one.
        return ioHandler == null ? null : ioHandler.currentChannels;
    }

    @Override
    public boolean changeChannel(
            Map<NVMediaChannelMediaType, Integer> typeAndLevel, 
            Long startTime, Long stopTime) {
        // Unlike connectMedia, a null time resets the stored value to 0 here.
        if (startTime != null) {
            this.startTime = startTime.longValue() / 1000l;
        } else {
            this.startTime = 0l;
        }
        if (stopTime != null) {
            this.endTime = stopTime.longValue() / 1000l;
        } else {
            this.endTime = 0l;
        }
        CT2CA_CMD_PKT pkt = new CT2CA_CMD_PKT();
        // Uses the task type chosen by the last doConnect, so a replay session keeps selecting
        // replay channels.
        pkt.jsonArray = new JSONArray().put(
                NVCameraConnectHelper.makeSelectChannelv2Unit(channelTaskType, typeAndLevel, 
                        this.startTime, this.endTime).writeToJSON());
        // The stored times change even when no session exists and false is returned.
        if (ioSession != null) {
            ioSession.write(pkt.encode());
            return true;
        }
        return false;
    }
    
    @Override
    public boolean readChannels() {
        if (ioSession == null) {
            return false;
        }
        CT2CA_CMD_PKT cmdpkt = new CT2CA_CMD_PKT();
        // The reply comes back through the handler; true only means the request was written.
        cmdpkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeListChannelsUnit().writeToJSON());
        ioSession.write(cmdpkt.encode());
        return true;
    }

    @Override
    public boolean readPlugins(List<Integer> pluginIDs, List<NVCameraPluginType> typeFilter) {
        if (ioSession == null) {
            return false;
        }
        CT2CA_CMD_PKT cmdpkt = new CT2CA_CMD_PKT();
        // The same unit doConnect adds for live tasks, here with the caller's plugin IDs and type
        // filter.
        cmdpkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeListPluginsUnit(pluginIDs, typeFilter).writeToJSON());
        ioSession.write(cmdpkt.encode());
        return true;
    }

    @Override
    public boolean writeMediaFrame(NVCameraMediaFrame mediaFrame) {
        if (ioSession == null) {
            return false;
        }
        CT2CA_DATA_PKT datapkt = new CT2CA_DATA_PKT();
        // Media goes out as a data packet rather than a command packet.
        datapkt.mediaFrame = mediaFrame;
        ioSession.write(datapkt.encode());
        return true;
    }

    @Override
    public boolean writePluginInfo(NVCameraPluginInfo pluginInfo) {
        if (ioSession == null) {
            return false;
        }
        // makeSetPluginsUnit takes a list, so the single info is wrapped.
        List<NVCameraPluginInfo> tmpList = new ArrayList<NVCameraPluginInfo>();
        tmpList.add(pluginInfo);
        CT2CA_CMD_PKT cmdpkt = new CT2CA_CMD_PKT();
        cmdpkt.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeSetPluginsUnit(tmpList).writeToJSON());
        ioSession.write(cmdpkt.encode());
        return true;
    }

    @Override
    public void setCounter(int periodInSecond, NVStreamCounterResultFormat format, 
            boolean counterTotalOn, boolean counterVideoOn, boolean counterAudioOn) {
        // The earlier task is stopped so only one counts; a new one is made even without a
        // connection.
        if (countTask != null) {
            countTask.stop();
        }
        countTask = new NVStreamCountTask(controlCallback);
        countTask.start(periodInSecond, format, counterTotalOn, counterVideoOn, counterAudioOn);
        // The counters reach only the current handler; a handler built by a later connect does not
        // get them here.
        if (ioHandler != null) {
            ioHandler.setCounters(countTask.videoCounter, countTask.audioCounter, countTask.totalCounter);
        }
    }
    
    @Override
    public void setAudioDirection(NVCameraAudioDirection direction) {
        CT2CA_CMD_PKT cmdpkt = new CT2CA_CMD_PKT();
        cmdpkt.jsonArray = new JSONArray().put(
                NVCameraConnectHelper.makeUpdateAudioDirection(direction).writeToJSON());
        ioSession.write(cmdpkt.encode());
    }

    @Override
    public void onConnectionOpen(NVCameraConnectionType connectionType) {
        // Events from the handler are forwarded to the user callback when one was given.
        if (controlCallback != null) {
            controlCallback.onConnectionEstablished(connectionType);
        }
    }

    @Override
    public void onErrorHappend() {
        if (controlCallback != null) {
            controlCallback.onErrorHappend();
        }
    }

    @Override
    public void onConnectionLost() {
        // a lost LAN connection falls back to TRAN while still running
        if (ioHandler != null) {
            // The retry reuses the task, channels and times stored by connectMedia; a relay loss
            // or a failed retry reaches the user callback.
            if (running) {
                if (ioHandler.connectionType == NVCameraConnectionType.TCP_LAN) {
                    if (doConnect(NVCameraConnectionType.TCP_TRAN)) {
                        return;
                    }
                }
            }
        }
        if (controlCallback != null) {
            controlCallback.onConnectionLost();
        }
    }

}
