package com.melsatra.clientj.camera.control.impl.v3;

import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVStreamCounterInterf;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles one MINA session to a camera (LAN) or to a relay (TRAN). Decoded packets become the
 * control callbacks (media, plugins, channels, errors); session events go to the controller.
 */
public class NVCameraControlIOHandler extends IoHandlerAdapter {
    public final NVCameraConnectionType     connectionType;
    /** The channels the camera last reported. */
    public final List<NVCameraChannelInfo>  currentChannels = new ArrayList<NVCameraChannelInfo>();
    /** Set when the relay answers the login: the camera has joined the relayed session. */
    public volatile boolean                 tranSessionReady = false;

    private final NVCameraControlCallbackInterf             controlCallback;
    private final NVCameraControlIOHandlerCallbackInterf    handlerCallback;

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
        throw new UnsupportedOperationException("area E");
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
        handlerCallback.onConnectionLost();
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        cause.printStackTrace();
        handlerCallback.onErrorHappend();
    }
}
