/*
 * Checks that NVPMINACodecFactory's encoder and decoder give back the packets they were given, and
 * that the decoder refuses an oversized body. Each test drives the codec through a MINA
 * ProtocolCodecSession. Its encoder and decoder output queues collect the encoded buffers and the
 * decoded messages, which the test polls in order. The round-trip test joins two encoded packets
 * and one hand-built frame into a single buffer, so one decode call has to split several frames.
 */
package com.melsatra.nvs.minaprots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melsatra.clientj.camera.control.impl.v3.NVCameraConnectHelper;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_CMD_PKT;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_DATA_PKT;
import com.netview.net.packet.tran.CT2T_LOGIN_ACKPKT;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NVPMINACodecFactoryTest {

    @Test
    public void packetsReadBackAsWritten() throws Exception {
        NVPMINACodecFactory codec = new NVPMINACodecFactory("test", 0, 0);
        ProtocolCodecSession session = new ProtocolCodecSession();
        CT2CA_CMD_PKT cmd = new CT2CA_CMD_PKT();
        cmd.jsonArray = new JSONArray().put(NVCameraConnectHelper.makeListChannelsUnit().writeToJSON());
        CT2CA_DATA_PKT data = new CT2CA_DATA_PKT();
        data.mediaFrame = new NVCameraMediaFrame();
        data.mediaFrame.type = NVMediaChannelMediaType.AUDIO;
        data.mediaFrame.timestamp = 1500000000123L;
        data.mediaFrame.data = new byte[] { 1, 2, 3 };
        // Each encode call is expected to queue exactly one IoBuffer, because the next lines poll
        // one buffer per packet.
        codec.getEncoder(session).encode(session, cmd, session.getEncoderOutput());
        codec.getEncoder(session).encode(session, data, session.getEncoderOutput());
        // Auto-expand is set because the encoded JSON command alone may be longer than the 64
        // bytes first allocated.
        IoBuffer wire = IoBuffer.allocate(64).setAutoExpand(true);
        wire.put((IoBuffer) session.getEncoderOutputQueue().poll()).put((IoBuffer) session.getEncoderOutputQueue().poll());
        // A hand-built frame laid out the same way as the one in the second test: a type byte, a
        // four-byte length (here 1) and a one-byte body of 0. The last assertion expects this
        // frame to decode as a login ack whose result is 0.
        wire.put(new byte[] { NVPMINACodecFactory.TYPE_TRAN_ACK, 0, 0, 0, 1, 0 }).flip();

        // A single decode call over the joined buffer must produce three messages, queued in the
        // same order as their frames.
        codec.getDecoder(session).decode(session, wire, session.getDecoderOutput());
        assertEquals(cmd.jsonArray.toString(), ((CT2CA_CMD_PKT) session.getDecoderOutputQueue().poll()).jsonArray.toString());
        NVCameraMediaFrame frame = ((CT2CA_DATA_PKT) session.getDecoderOutputQueue().poll()).mediaFrame;
        assertEquals(NVMediaChannelMediaType.AUDIO, frame.type);
        assertEquals(1500000000123L, frame.timestamp);
        assertArrayEquals(new byte[] { 1, 2, 3 }, frame.data);
        assertEquals(0, ((CT2T_LOGIN_ACKPKT) session.getDecoderOutputQueue().poll()).result);
    }

    @Test(expected = ProtocolDecoderException.class)
    public void bodyOverTheLimitIsRefused() throws Exception {
        // The limit passed here is 4 and the frame below declares a 5-byte body ('[' and ']'
        // around three spaces), so the decode is expected to throw.
        NVPMINACodecFactory codec = new NVPMINACodecFactory("test", 4, 0);
        ProtocolCodecSession session = new ProtocolCodecSession();
        IoBuffer wire = IoBuffer.wrap(new byte[] { NVPMINACodecFactory.TYPE_CMD, 0, 0, 0, 5, '[', ' ', ' ', ' ', ']' });
        codec.getDecoder(session).decode(session, wire, session.getDecoderOutput());
    }
}
