/*
 * Turns the decoded messages of one MINA session into callbacks. Data packets are counted by
 * payload size and handed on as media frames. Command packets are split into JSON units that
 * replace the channel list or report plugins and camera errors. A relay login answer either marks
 * the TRAN session ready or closes the session. On TCP_LAN the connection is reported open when
 * the session opens; for any other type it is reported open only after a successful login answer.
 * currentChannels is guarded by its own lock, and the counters are volatile so they can be swapped
 * from another thread.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelTaskType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_CMD_PKT;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_DATA_PKT;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.netview.net.packet.tran.CT2T_LOGIN_ACKPKT;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles one MINA session to a camera (LAN) or to a relay (TRAN). Decoded packets become the
 * control callbacks (media, plugins, channels, errors); session events go to the controller.
 */
public class NVCameraControlIOHandler extends IoHandlerAdapter {
    /**
     * Decides when onConnectionOpen fires: at session open for TCP_LAN, otherwise on a successful
     * login answer.
     */
    public final NVCameraConnectionType     connectionType;
    /** The channels the camera last reported. */
    public final List<NVCameraChannelInfo>  currentChannels = new ArrayList<NVCameraChannelInfo>();
    /** Set when the relay answers the login: the camera has joined the relayed session. */
    public volatile boolean                 tranSessionReady = false;

    /**
     * Receives media, channel, plugin and camera-error events; handlerCallback receives only
     * connection state.
     */
    private final NVCameraControlCallbackInterf             controlCallback;
    private final NVCameraControlIOHandlerCallbackInterf    handlerCallback;

    /**
     * Volatile so a setCounters call from another thread is seen by the I/O thread on the next
     * frame.
     */
    private volatile NVStreamCounterInterf videoCounter;
    private volatile NVStreamCounterInterf audioCounter;
    private volatile NVStreamCounterInterf totalCounter;

    public NVCameraControlIOHandler(NVCameraControlCallbackInterf controlCallback,
            NVCameraConnectionType connectionType, NVCameraControlIOHandlerCallbackInterf handlerCallback) {
        this.controlCallback = controlCallback;
        this.connectionType = connectionType;
        this.handlerCallback = handlerCallback;
    }

    /** Any counter may be null (not counted). */
    public void setCounters(NVStreamCounterInterf videoCounter, NVStreamCounterInterf audioCounter,
            NVStreamCounterInterf totalCounter) {
        this.videoCounter = videoCounter;
        this.audioCounter = audioCounter;
        this.totalCounter = totalCounter;
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        // Messages of any other type fall through every branch and are dropped without a callback.
        if (message instanceof CT2CA_DATA_PKT) {
            NVCameraMediaFrame frame = ((CT2CA_DATA_PKT) message).mediaFrame;
            // Every frame counts toward the total first. For example, a 4000-byte JPEG frame adds
            // 4000 to both the total and the video counter.
            count(totalCounter, frame);
            // Any type other than VIDEO is counted as audio.
            count(frame.type == NVMediaChannelMediaType.VIDEO ? videoCounter : audioCounter, frame);
            controlCallback.onMediaAvaliable(frame);
        } else if (message instanceof CT2CA_CMD_PKT) {
            JSONArray units = ((CT2CA_CMD_PKT) message).jsonArray;
            // Units are handled in array order. A malformed unit throws out of this method, so the
            // units after it are not processed.
            for (int i = 0; i < units.length(); i++) {
                unitReceived(units.getJSONObject(i));
            }
        } else if (message instanceof CT2T_LOGIN_ACKPKT) {
            // Only a result of 0 is success; any other value closes the session.
            if (((CT2T_LOGIN_ACKPKT) message).result == 0) {
                // Set before the callback, so code run from onConnectionOpen already sees the
                // session as ready.
                tranSessionReady = true;
                handlerCallback.onConnectionOpen(connectionType);
            } else {
                handlerCallback.onErrorHappend();
                // Closing the session also triggers sessionClosed, so a failed login reports both
                // an error and a lost connection.
                session.closeNow();
            }
        }
    }

    /**
     * Counts only the payload bytes of the frame, not the packet header.
     */
    private static void count(NVStreamCounterInterf counter, NVCameraMediaFrame frame) {
        if (counter != null) {
            counter.count(frame.data.length);
        }
    }

    /** The camera's answers: channels, plugins, error (see NVPMINACodecFactory). */
    private void unitReceived(JSONObject unit) throws JSONException {
        // A unit without "cmd" throws; cmd values other than the three below are ignored.
        String cmd = unit.getString("cmd");
        if (cmd.equals("channels")) {
            // The full list is built before currentChannels is touched, so a parse failure partway
            // through leaves the previous channels in place.
            List<NVCameraChannelInfo> channels = new ArrayList<NVCameraChannelInfo>();
            JSONArray array = unit.getJSONArray("channels");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                NVCameraChannelInfo channel = new NVCameraChannelInfo();
                // valueOf throws on any name that is not a constant of the enum, which aborts the
                // whole unit.
                channel.mediaType = NVMediaChannelMediaType.valueOf(json.getString("mediaType"));
                channel.taskType = NVMediaChannelTaskType.valueOf(json.getString("taskType"));
                channel.level = json.getInt("level");
                channels.add(channel);
            }
            // Clear and addAll run under one lock, so a reader holding the same lock never sees
            // the list empty between the two calls. An empty "channels" array does leave it empty.
            synchronized (currentChannels) {
                currentChannels.clear();
                currentChannels.addAll(channels);
            }
            // The callback gets the local list rather than currentChannels, so later updates do
            // not change the list it was given.
            controlCallback.onChannelSelected(channels);
        } else if (cmd.equals("plugins")) {
            JSONArray array = unit.getJSONArray("plugins");
            for (int i = 0; i < array.length(); i++) {
                // One callback per plugin, in array order; a PTZ plugin arrives with a null param.
                controlCallback.onPluginInfoAvaliable(NVCameraPluginInfo.readFromJSON(array.getJSONObject(i)));
            }
        } else if (cmd.equals("error")) {
            controlCallback.onErrorFromClientHappend(unit.getInt("code"));
        }
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        // Over TRAN the connection counts as open only once the relay has answered the login.
        if (connectionType == NVCameraConnectionType.TCP_LAN) {
            handlerCallback.onConnectionOpen(connectionType);
        }
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        // Fires on every close, including after a failed login.
        handlerCallback.onConnectionLost();
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        // The session is left open here; only the controller is told through onErrorHappend.
        cause.printStackTrace();
        handlerCallback.onErrorHappend();
    }
}
