/*
 * The stand-in program for everything outside the app: the cloud REST service, the LAN cameras
 * and the relay. It keeps its state in memory, loaded from standin-data.json beside it.
 * Run alone: java standin.StandIn [httpPort [lanScanPort]] (see README).
 */
package standin;

import java.io.FileInputStream;
import java.net.InetSocketAddress;

public class StandIn {
    public static final String HOST = "127.0.0.1";
    /** Relative to the project root, where Maven and the README's commands run. */
    public static final String DATA_FILE = "stubs/server/standin/standin-data.json";

    public final Data data;
    public final CloudServer cloud;
    private final LanScanResponder lan;
    public final Cameras cameras;
    private final Relay relay;
    private final WifiConfigResponder wifiConfig;

    private StandIn(Data data, int httpPort, int lanPort) throws Exception {
        this.data = data;
        cloud = new CloudServer(data, new InetSocketAddress(HOST, httpPort));
        UserRoutes.register(cloud);
        SettingRoutes.register(cloud);
        DeviceRoutes.register(cloud);
        MessageRoutes.register(cloud);
        lan = new LanScanResponder(data, new InetSocketAddress(HOST, lanPort));
        cameras = new Cameras(data);
        relay = new Relay(data, cameras);
        WifiRoutes.register(cloud);
        wifiConfig = new WifiConfigResponder(data);
    }

    /**
     * Starts the stand-in on the given HTTP and LAN scan (UDP) ports (0 picks a free one) with the
     * shipped data file.
     */
    public static StandIn start(int httpPort, int lanPort) throws Exception {
        StandIn standIn = new StandIn(Data.load(new FileInputStream(DATA_FILE)), httpPort, lanPort);
        standIn.cloud.start();
        standIn.lan.start();
        standIn.wifiConfig.start();
        return standIn;
    }

    public String restEndpoint() {
        return "http://" + HOST + ":" + cloud.port();
    }

    public int lanScanPort() {
        return lan.port();
    }

    public void stop() {
        cloud.stop();
        lan.close();
        cameras.stop();
        relay.stop();
        wifiConfig.shutdown();
    }

    public static void main(String[] args) throws Exception {
        StandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? Integer.parseInt(args[1]) : 18081);
        System.out.println("stand-in cloud at " + standIn.restEndpoint() + ", LAN scan at udp "
                + HOST + ":" + standIn.lanScanPort());
        for (Data.Device device : standIn.data.devices) {
            System.out.println("camera " + device.serial + " LAN port " + device.lanPort + ", server " + device.serverAddr);
        }
    }
}
