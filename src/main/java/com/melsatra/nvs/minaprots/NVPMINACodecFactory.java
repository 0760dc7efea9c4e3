package com.melsatra.nvs.minaprots;

import com.melsatra.clientj.camera.media.NVCameraChannelInfo.NVMediaChannelMediaType;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_CMD_PKT;
import com.melsatra.clientj.camera.net.pakcet.CT2CA_DATA_PKT;
import com.netview.net.packet.tran.CT2T_LOGIN_ACKPKT;
import com.netview.net.packet.tran.CT2T_LOGIN_REQPKT;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolEncoderException;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.json.JSONArray;

import java.nio.charset.Charset;

/**
 * The codec spoken between the app, the camera and the relay (TCP).
 *
 * <pre>
 * frame   := type (1 byte) | length (4 bytes, big-endian: length of body) | body
 *
 * type 0x01 CMD        CT2CA_CMD_PKT, both ways. body: UTF-8 JSON array of command units.
 * type 0x02 DATA       CT2CA_DATA_PKT, both ways. body: media type (1 byte: 0 VIDEO, 1 AUDIO)
 *                      | timestamp (8 bytes, epoch ms) | payload (the rest: a JPEG picture for video,
 *                      audio samples for audio).
 * type 0x10 TRAN_LOGIN CT2T_LOGIN_REQPKT, app to relay. body: clientID length (2 bytes) | clientID
 *                      (UTF-8) | ticket (the rest: the decoded ticket's rawdata).
 * type 0x11 TRAN_ACK   relay to app. body: result (1 byte): 0 = the camera has joined, the session
 *                      is ready; anything else = refused.
 *
 * Command units are JSON objects with "cmd" naming the command (times in epoch seconds):
 *   app to camera: {"cmd":"login","user":..,"serial":..,"key":..}          (LAN only, first unit)
 *                  {"cmd":"selectChannel","task":"LIVE|REPLAY|DOWNLOAD","channels":{"VIDEO":level,..},
 *                   "start":s,"end":e}
 *                  {"cmd":"listChannels"}
 *                  {"cmd":"listPlugins","ids":[..],"types":[..]}           (missing list = all)
 *                  {"cmd":"setPlugins","plugins":[plugin,..]}
 *                  {"cmd":"audioDirection","direction":"CAMERA_TO_CLIENT|CLIENT_TO_CAMERA"}
 *   camera to app: {"cmd":"channels","channels":[{"mediaType":..,"taskType":..,"level":..},..]}
 *                  {"cmd":"plugins","plugins":[plugin,..]}
 *                  {"cmd":"error","code":n}
 *   plugin := {"id":n,"type":"AUDIO|FLIP|LIGHT|MUSIC|PTZ","param":{..}}, e.g. param {"audioOn":true}.
 * </pre>
 */
public class NVPMINACodecFactory implements ProtocolCodecFactory {
    public static final int  HEADER_LENGTH  = 5;
    public static final byte TYPE_CMD       = 0x01;
    public static final byte TYPE_DATA      = 0x02;
    public static final byte TYPE_TRAN_ACK  = 0x11;

    private static final int DEFAULT_MAX_BODY_LENGTH = 4 * 1024 * 1024;

    private final String name;
    private final int    maxDecodeLength;
    private final int    maxEncodeLength;

    /**
     * name is used in logs. The two lengths are the largest body the decoder accepts and the
     * encoder writes; 0 means 4 MB.
     */
    public NVPMINACodecFactory(String name, int maxDecodeLength, int maxEncodeLength) {
        this.name = name;
        this.maxDecodeLength = maxDecodeLength > 0 ? maxDecodeLength : DEFAULT_MAX_BODY_LENGTH;
        this.maxEncodeLength = maxEncodeLength > 0 ? maxEncodeLength : DEFAULT_MAX_BODY_LENGTH;
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return new Decoder();
    }

    /** Writes packet objects; packets already encoded to an IoBuffer bypass it. */
    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
            IoBuffer buf;
            if (message instanceof CT2CA_CMD_PKT) {
                buf = ((CT2CA_CMD_PKT) message).encode();
            } else if (message instanceof CT2CA_DATA_PKT) {
                buf = ((CT2CA_DATA_PKT) message).encode();
            } else {
                buf = ((CT2T_LOGIN_REQPKT) message).encode();
            }
            if (buf.remaining() - HEADER_LENGTH > maxEncodeLength) {
                throw new ProtocolEncoderException(name + ": packet too long");
            }
            out.write(buf);
        }
    };

    /** Cuts the stream into frames and turns each into its packet object. */
    private class Decoder extends CumulativeProtocolDecoder {
        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            if (in.remaining() < HEADER_LENGTH) {
                return false;
            }
            int start = in.position();
            byte type = in.get();
            int length = in.getInt();
            if (length < 0 || length > maxDecodeLength) {
                throw new ProtocolDecoderException(name + ": bad body length " + length);
            }
            if (in.remaining() < length) {
                in.position(start);
                return false;
            }
            IoBuffer body = in.getSlice(length);
            if (type == TYPE_CMD) {
                CT2CA_CMD_PKT pkt = new CT2CA_CMD_PKT();
                byte[] text = new byte[length];
                body.get(text);
                pkt.jsonArray = new JSONArray(new String(text, Charset.forName("UTF-8")));
                out.write(pkt);
            } else if (type == TYPE_DATA) {
                CT2CA_DATA_PKT pkt = new CT2CA_DATA_PKT();
                pkt.mediaFrame = new NVCameraMediaFrame();
                pkt.mediaFrame.type = NVMediaChannelMediaType.values()[body.get()];
                pkt.mediaFrame.timestamp = body.getLong();
                pkt.mediaFrame.data = new byte[body.remaining()];
                body.get(pkt.mediaFrame.data);
                out.write(pkt);
            } else if (type == TYPE_TRAN_ACK) {
                CT2T_LOGIN_ACKPKT ack = new CT2T_LOGIN_ACKPKT();
                ack.result = body.get();
                out.write(ack);
            } else {
                throw new ProtocolDecoderException(name + ": unknown packet type " + type);
            }
            return true;
        }
    }
}
