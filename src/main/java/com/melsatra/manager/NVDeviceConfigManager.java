package com.melsatra.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melsatra.application.NVApp;
import com.melsatra.clientj.camera.cmdunit.NVCameraCmdUnit;
import com.melsatra.clientj.camera.cmdunit.ack.ClientBroadcastWiFiConfigAck;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateMessageToDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.util.NVObjectMapperFactory;
import com.netview.net.NetviewAddrPair;

import org.json.JSONArray;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Watches a camera while it moves to a new Wi-Fi network; progress comes back on the UI thread
 * through the abstract callbacks.
 */
public abstract class NVDeviceConfigManager {

    /** Polling the cloud, or waiting for a LAN camera's answer, ends after this long. */
    public static final long TIME_LIMIT = 3 * 60 * 1000;
    private static final long POLL_PERIOD = 5000;

    /** The socket the last LAN configuration went out on; the camera answers to it. */
    private static DatagramSocket lastLocalSocket;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NVDeviceNode node;
    private DatagramSocket localSocket;
    private NVRestAPIGetDeviceLiveinfoResponse lastAnswer;
    private long startTime;
    private volatile boolean running;

    public NVDeviceConfigManager(Activity activity) {
    }

    /** res is null when a local camera confirmed the new network. */
    public abstract void onUIConfigScuess(NVRestAPIGetDeviceLiveinfoResponse res, String deviceId,
            String wifiSSID, NVDeviceNode nvDeviceNode, ClientBroadcastWiFiConfigAck req);

    public abstract void onUIStartLocalConfig();

    public abstract void onUIError(NVAPIException e);

    public abstract void onUIStop();

    /**
     * Sends the new network to the camera as a "setWifi" command unit: by UDP to a local camera's
     * address, else as a cloud message to the device. Blocks; call it off the UI thread.
     */
    public static void sendWifiConfig(NVDeviceNode node, String ssid, String password) throws NVAPIException {
        String message = new JSONArray().put(new NVCameraCmdUnit("setWifi").put("serial", node.serialNumber)
                .put("ssid", ssid).put("password", password).writeToJSON()).toString();
        if (node.reachable != NVDeviceNode.NodeReachable.LOCAL) {
            NVRestFactory.getRestClient().createMessageToDevice(
                    new NVRestAPICreateMessageToDeviceRequest(node.deviceID, message));
            return;
        }
        NetviewAddrPair addr = NetviewAddrPair.getInstance(node.address);
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            byte[] data = message.getBytes("UTF-8");
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(addr.addr), addr.port));
            lastLocalSocket = socket;
        } catch (IOException e) {
            if (socket != null) {
                socket.close();
            }
            throw new NVAPIException(NVAPIException.CODE_NETWORK, e.toString());
        }
    }

    /**
     * A local camera: onUIStartLocalConfig, then its answer to sendWifiConfig. A cloud camera: its
     * live info every few seconds. Both end at TIME_LIMIT with onUIStop.
     */
    public void detectDeviceIsOnline(NVDeviceNode node, Activity activity) {
        this.node = node;
        startTime = SystemClock.elapsedRealtime();
        running = true;
        if (node.reachable == NVDeviceNode.NodeReachable.LOCAL) {
            localSocket = lastLocalSocket;
            lastLocalSocket = null;
            onUIStartLocalConfig();
            NVApp.getPool().execute(waitForAnswer);
        } else {
            handler.postDelayed(poll, POLL_PERIOD);
        }
    }

    /** Milliseconds since detectDeviceIsOnline started. */
    public long getTotalTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    /** Stops watching; the node keeps the last live info the cloud reported. */
    public void finish() {
        running = false;
        handler.removeCallbacks(poll);
        if (localSocket != null) {
            localSocket.close();
        }
        if (lastAnswer != null) {
            node.mergeLiveInfo(lastAnswer.liveinfo);
            lastAnswer = null;
        }
    }

    private final Runnable stop = new Runnable() {
        @Override
        public void run() {
            finish();
            onUIStop();
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (getTotalTime() >= TIME_LIMIT) {
                stop.run();
                return;
            }
            new NVRequestTask<NVRestAPIGetDeviceLiveinfoResponse>() {
                @Override
                NVRestAPIGetDeviceLiveinfoResponse call() throws NVAPIException {
                    return NVRestFactory.getRestClient().getDeviceLiveinfo(
                            new NVRestAPIGetDeviceLiveinfoRequest(node.deviceID));
                }

                @Override
                void onSuccess(NVRestAPIGetDeviceLiveinfoResponse res) {
                    lastAnswer = res;
                    onUIConfigScuess(res, String.valueOf(node.deviceID), res.liveinfo.wifiSSID, node, null);
                }

                @Override
                void onError(NVAPIException e) {
                    onUIError(e);
                }

                /** Unless finish() came first: the answer, then the next poll. */
                @Override
                protected void onPostExecute(NVRestAPIGetDeviceLiveinfoResponse res) {
                    if (!running) {
                        return;
                    }
                    super.onPostExecute(res);
                    if (running) {
                        handler.postDelayed(poll, POLL_PERIOD);
                    }
                }
            }.executeOnExecutor(NVApp.getPool());
        }
    };

    private final Runnable waitForAnswer = new Runnable() {
        @Override
        public void run() {
            Runnable result = stop;
            try {
                localSocket.setSoTimeout((int) TIME_LIMIT);
                DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                localSocket.receive(packet);
                final ClientBroadcastWiFiConfigAck ack = NVObjectMapperFactory.getObjectMapper().readValue(
                        packet.getData(), 0, packet.getLength(), ClientBroadcastWiFiConfigAck.class);
                result = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        node.wifiSSID = ack.ssid;
                        onUIConfigScuess(null, String.valueOf(node.deviceID), ack.ssid, node, ack);
                    }
                };
            } catch (IOException e) {
                // no answer within TIME_LIMIT, or finish() closed the socket
            }
            final Runnable r = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (running) {
                        r.run();
                    }
                }
            });
        }
    };
}
