package com.melsatra.clientj.camera.net.pakcet;

import com.melsatra.nvs.minaprots.NVPMINACodecFactory;

import org.apache.mina.core.buffer.IoBuffer;
import org.json.JSONArray;

import java.nio.charset.Charset;

/**
 * A command packet, both ways: a JSON array of command units (see NVPMINACodecFactory).
 */
public class CT2CA_CMD_PKT {
    public JSONArray jsonArray;

    /** The whole frame, header included, ready to write to a session. */
    public IoBuffer encode() {
        byte[] body = jsonArray.toString().getBytes(Charset.forName("UTF-8"));
        IoBuffer buf = IoBuffer.allocate(NVPMINACodecFactory.HEADER_LENGTH + body.length);
        buf.put(NVPMINACodecFactory.TYPE_CMD).putInt(body.length).put(body);
        return buf.flip();
    }
}
