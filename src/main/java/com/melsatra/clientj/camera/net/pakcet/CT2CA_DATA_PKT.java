package com.melsatra.clientj.camera.net.pakcet;

import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.nvs.minaprots.NVPMINACodecFactory;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * A media packet, both ways: one media frame (see NVPMINACodecFactory).
 */
public class CT2CA_DATA_PKT {
    public NVCameraMediaFrame mediaFrame;

    /** The whole frame, header included, ready to write to a session. */
    public IoBuffer encode() {
        int length = 1 + 8 + mediaFrame.data.length;
        IoBuffer buf = IoBuffer.allocate(NVPMINACodecFactory.HEADER_LENGTH + length);
        buf.put(NVPMINACodecFactory.TYPE_DATA).putInt(length)
                .put((byte) mediaFrame.type.ordinal())
                .putLong(mediaFrame.timestamp)
                .put(mediaFrame.data);
        return buf.flip();
    }
}
