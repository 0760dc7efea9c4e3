/*
 * Stand-in for the cameras. Each device of the data file with a lanPort listens there on the
 * loopback and speaks the app's camera protocol (frames type | length | body, described in the
 * app's NVPMINACodecFactory): LAN login with the device key, select and list channels, list and
 * set plugins (audio, flip, light, music: its songs and the one playing, PTZ: its pan and tilt,
 * moved by the degrees written), audio direction, incoming talk audio. While a channel is
 * selected it sends a JPEG it draws (its serial and the frame's time on it) five times a second,
 * plus PCM audio while its audio plugin is on; live frames carry the time now, replayed ones the
 * asked window's times from its start (one frame per 200 ms) until its end. The relay hands over
 * the sessions it has logged in (serve); the cloud hands on command arrays sent to the device
 * (message).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class Cameras {
    static final int CMD = 0x01, DATA = 0x02;
    static final int ERR_LOGIN = 1, ERR_NOT_LOGGED_IN = 2;
    private static final String[] PLUGINS = { "AUDIO", "FLIP", "LIGHT", "MUSIC", "PTZ" };
    private static final String[] PARAMS = { "audioOn", "flipOn", "lightOn" };
    /** Digits 0-9 and ':' in a 3x5 block font, row by row. */
    private static final String[] GLYPHS = { "111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111", "000010000010000" };
    /** 200 ms of a 440 Hz tone, 8 kHz 16-bit little-endian mono. */
    private static final byte[] PCM = new byte[3200];
    static {
        for (int i = 0; i < PCM.length / 2; i++) {
            short v = (short) (Math.sin(2 * Math.PI * 440 * i / 8000) * 8000);
            PCM[2 * i] = (byte) v;
            PCM[2 * i + 1] = (byte) (v >> 8);
        }
    }

    interface Handler {
        void handle(Socket socket) throws IOException;
    }

    private final Data data;
    private final Map<Long, ServerSocket> lan = new HashMap<Long, ServerSocket>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final Timer timer = new Timer("stand-in cameras", true);
    /** The time drawn on the frames; only the timer's thread uses it. */
    private final SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");

    Cameras(Data data) throws IOException {
        this.data = data;
        for (final Data.Device device : data.devices) {
            if (device.lanPort != null) {
                ServerSocket server = listen(device.lanPort, new Handler() {
                    public void handle(Socket socket) throws IOException {
                        new Session(socket, device, false, null).run();
                    }
                });
                device.lanPort = server.getLocalPort();
                lan.put(device.id, server);
            }
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                for (Session session : sessions) {
                    session.stream();
                }
            }
        }, 200, 200);
    }

    /** A command array the cloud hands on to the camera; the camera applies the units it knows (setPlugins, setWifi). */
    static void message(Data data, Data.Device device, JsonNode units) {
        for (JsonNode unit : units) {
            if (unit.path("cmd").asText().equals("setPlugins")) {
                setPlugins(device, unit);
            } else if (unit.path("cmd").asText().equals("setWifi")) {
                WifiRoutes.switchWifi(data, device, unit.path("ssid").asText(), unit.path("password").asText());
            }
        }
    }

    /** Applies the unit's plugins; returns their new states. Under the data lock. */
    static ArrayNode setPlugins(Data.Device device, JsonNode unit) {
        ArrayNode plugins = CloudServer.JSON.createArrayNode();
        for (JsonNode plugin : unit.path("plugins")) {
            int i = Arrays.asList(PLUGINS).indexOf(plugin.path("type").asText());
            JsonNode param = plugin.path("param");
            if (i == 0) {
                device.audio = param.path("audioOn").asBoolean();
            } else if (i == 1) {
                device.flip = param.path("flipOn").asBoolean();
            } else if (i == 2) {
                device.light = param.path("lightOn").asBoolean();
            } else if (i == 3) {
                device.song = param.path("song").asInt(-1);
            } else if (i == 4) {
                device.pan += param.path("pan").asInt();
                device.tilt += param.path("tilt").asInt();
            }
            if (i >= 0) {
                plugins.add(plugin(device, i));
            }
        }
        return plugins;
    }

    /** Under the data lock. */
    private static ObjectNode plugin(Data.Device device, int i) {
        ObjectNode plugin = CloudServer.JSON.createObjectNode().put("id", i + 1).put("type", PLUGINS[i]);
        ObjectNode param = plugin.putObject("param");
        if (i < 3) {
            param.put(PARAMS[i], new boolean[] { device.audio, device.flip, device.light }[i]);
        } else if (i == 3) {
            param.put("song", device.song);
            ArrayNode songs = param.putArray("songs");
            for (String song : device.songs) {
                songs.add(song);
            }
        } else {
            param.put("pan", device.pan).put("tilt", device.tilt);
        }
        return plugin;
    }

    /** A session the relay has logged in: the camera serves it as it does a LAN one. */
    void serve(Socket socket, Data.Device device, int taskType) throws IOException {
        new Session(socket, device, true, taskType == 1 ? "LIVE" : null).run();
    }

    /** The camera leaves the LAN: its LAN port closes and its LAN sessions end; the relay still reaches it. */
    public void leaveLan(Data.Device device) {
        synchronized (data) {
            device.lanPort = null;
        }
        close(lan.remove(device.id));
        for (Session session : sessions) {
            if (session.device == device && !session.relayed) {
                close(session.socket);
            }
        }
    }

    /** The camera goes away: off the LAN and offline (the relay refuses it), all its sessions end. */
    public void stop(Data.Device device) {
        synchronized (data) {
            device.online = false;
        }
        leaveLan(device);
        for (Session session : sessions) {
            if (session.device == device) {
                close(session.socket);
            }
        }
    }

    /** Whether a connection to the camera is open. */
    public boolean serving(Data.Device device) {
        for (Session session : sessions) {
            if (session.device == device) {
                return true;
            }
        }
        return false;
    }

    void stop() {
        timer.cancel();
        for (ServerSocket server : lan.values()) {
            close(server);
        }
        for (Session session : sessions) {
            close(session.socket);
        }
    }

    /** Listens on the loopback (port 0: a free one) and runs the handler for each connection in its own thread. */
    static ServerSocket listen(int port, final Handler handler) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(StandIn.HOST));
        Thread accept = new Thread("stand-in port " + server.getLocalPort()) {
            public void run() {
                while (true) {
                    final Socket socket;
                    try {
                        socket = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    Thread connection = new Thread() {
                        public void run() {
                            try {
                                handler.handle(socket);
                            } catch (IOException e) {
                                // the peer left or the stand-in closed it
                            } finally {
                                close(socket);
                            }
                        }
                    };
                    connection.setDaemon(true);
                    connection.start();
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    static void write(DataOutputStream out, int type, byte[] body) throws IOException {
        synchronized (out) {
            out.writeByte(type);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }
    }

    static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** One connection to the camera, from the LAN or handed over by the relay. */
    private class Session {
        final Socket socket;
        final Data.Device device;
        final boolean relayed;
        final DataOutputStream out;
        boolean loggedIn;
        /** The selected task (LIVE, REPLAY, DOWNLOAD); null: no channel, nothing is streamed. */
        volatile String task;
        volatile int level = 1;
        volatile String direction = "CAMERA_TO_CLIENT";
        /** Replay: the time of the next frame and the window's end (epoch ms). */
        volatile long replayAt, replayEnd;

        Session(Socket socket, Data.Device device, boolean relayed, String task) throws IOException {
            this.socket = socket;
            this.device = device;
            this.relayed = relayed;
            this.loggedIn = relayed;
            this.task = task;
            out = new DataOutputStream(socket.getOutputStream());
        }

        void run() throws IOException {
            sessions.add(this);
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int type = in.readByte();
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    if (type == CMD) {
                        for (JsonNode unit : CloudServer.JSON.readTree(body)) {
                            command(unit);
                        }
                    } else if (type == DATA && loggedIn && body[0] == 1) {
                        synchronized (data) {
                            device.audioIn += body.length - 9;
                        }
                    }
                }
            } finally {
                sessions.remove(this);
            }
        }

        private void command(JsonNode unit) throws IOException {
            String cmd = unit.path("cmd").asText();
            if (cmd.equals("login")) {
                synchronized (data) {
                    loggedIn = device.serial.equals(unit.path("serial").asText())
                            && device.key.equals(unit.path("key").asText());
                }
                if (!loggedIn) {
                    error(ERR_LOGIN);
                }
            } else if (!loggedIn) {
                error(ERR_NOT_LOGGED_IN);
            } else if (cmd.equals("selectChannel")) {
                level = unit.path("channels").path("VIDEO").asInt(1);
                replayAt = unit.path("start").asLong() * 1000;
                replayEnd = unit.path("end").asLong() * 1000;
                task = unit.path("task").asText();
                answer(channels());
            } else if (cmd.equals("listChannels")) {
                answer(channels());
            } else if (cmd.equals("listPlugins")) {
                ArrayNode plugins = CloudServer.JSON.createArrayNode();
                synchronized (data) {
                    for (int i = 0; i < PLUGINS.length; i++) {
                        if (listed(unit.path("ids"), i + 1) && listed(unit.path("types"), PLUGINS[i])) {
                            plugins.add(plugin(device, i));
                        }
                    }
                }
                answer(CloudServer.JSON.createObjectNode().put("cmd", "plugins").set("plugins", plugins));
            } else if (cmd.equals("setPlugins")) {
                ArrayNode plugins;
                synchronized (data) {
                    plugins = setPlugins(device, unit);
                }
                answer(CloudServer.JSON.createObjectNode().put("cmd", "plugins").set("plugins", plugins));
            } else if (cmd.equals("audioDirection")) {
                direction = unit.path("direction").asText();
            }
        }

        private boolean listed(JsonNode filter, Object value) {
            if (filter.isMissingNode() || filter.isNull()) {
                return true;
            }
            for (JsonNode item : filter) {
                if (item.asText().equals(String.valueOf(value))) {
                    return true;
                }
            }
            return false;
        }

        private ObjectNode channels() {
            ArrayNode channels = CloudServer.JSON.createArrayNode();
            if (task != null) {
                channels.addObject().put("mediaType", "VIDEO").put("taskType", task).put("level", level);
                channels.addObject().put("mediaType", "AUDIO").put("taskType", task).put("level", 1);
            }
            return CloudServer.JSON.createObjectNode().put("cmd", "channels").set("channels", channels);
        }

        /** The camera answers the error and hangs up. */
        private void error(int code) throws IOException {
            answer(CloudServer.JSON.createObjectNode().put("cmd", "error").put("code", code));
            socket.close();
        }

        private void answer(JsonNode unit) throws IOException {
            write(out, CMD, CloudServer.JSON.writeValueAsBytes(CloudServer.JSON.createArrayNode().add(unit)));
        }

        /** One tick of the stream: a video frame, and audio while the audio plugin is on. */
        void stream() {
            String task = this.task;
            if (task == null) {
                return;
            }
            long time = System.currentTimeMillis();
            if (!task.equals("LIVE")) {
                time = replayAt;
                replayAt += 200;
                if (time > replayEnd) {
                    this.task = null;
                    return;
                }
            }
            try {
                media(0, time, jpeg(time));
                boolean audio;
                synchronized (data) {
                    audio = device.audio;
                }
                if (audio && direction.equals("CAMERA_TO_CLIENT")) {
                    media(1, time, PCM);
                }
            } catch (IOException e) {
                close(socket);
            }
        }

        private void media(int type, long time, byte[] payload) throws IOException {
            write(out, DATA, ByteBuffer.allocate(9 + payload.length).put((byte) type)
                    .putLong(time).put(payload).array());
        }

        /** level 1: 320x240, 2: 640x480; the serial and the time in white on the camera's colour. */
        private byte[] jpeg(long time) throws IOException {
            BufferedImage image = new BufferedImage(320 * level, 240 * level, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor(device.id * 0.37f % 1, 0.6f, 0.5f));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setColor(Color.WHITE);
            text(g, device.serial, 16, 16);
            text(g, clock.format(new Date(time)), 16, 56);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            return jpeg.toByteArray();
        }

        private void text(Graphics2D g, String text, int x, int y) {
            for (char c : text.toCharArray()) {
                String glyph = GLYPHS[c == ':' ? 10 : c - '0'];
                for (int i = 0; i < glyph.length(); i++) {
                    if (glyph.charAt(i) == '1') {
                        g.fillRect(x + i % 3 * 4, y + i / 3 * 4, 4, 4);
                    }
                }
                x += 16;
            }
        }
    }
}
