package com.melsatra.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.melsatra.application.NVApp;
import com.melsatra.clientj.webapi.NVRestClient;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.util.NVObjectMapperFactory;
import com.melsatra.misc.WarningDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one device list (owned and local, or shared) and refreshes it; results are reported on the
 * UI thread through the abstract callbacks.
 */
public abstract class NVDeviceNodeManager {

    /**
     * Where the LAN search goes: the manifest meta-data lan_scan_address and lan_scan_port, read by
     * the first manager unless set before.
     */
    public static InetSocketAddress lanScan;

    private static final String SEARCH = "NVSEARCH";
    /** How long replies to the LAN search are collected. */
    private static final int SCAN_WINDOW_MS = 1000;

    protected Activity activity;
    protected List<NVDeviceNode> nodes = new ArrayList<NVDeviceNode>();
    /** The last LAN scan and the last cloud list; nodes is built from both. */
    private List<NVDeviceNode> localNodes = new ArrayList<NVDeviceNode>();
    private List<NVDeviceNode> cloudNodes = new ArrayList<NVDeviceNode>();
    private RefreshTask task;

    public NVDeviceNodeManager(Activity activity) {
        this.activity = activity;
        if (lanScan == null) {
            try {
                Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                lanScan = new InetSocketAddress(meta.getString("lan_scan_address"),
                        Integer.parseInt(String.valueOf(meta.get("lan_scan_port"))));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onSuccessUIRefresh(boolean isLocal);

    public abstract void onRequestStartUIRefrsh();

    public abstract void onErrorUIRefresh(NVAPIException e);

    public NVDeviceNode get(int index) {
        return nodes.get(index);
    }

    public int size() {
        return nodes.size();
    }

    /** LAN scan first (isLocal true), then, in login mode, the cloud's own devices (isLocal false). */
    public void refreshOwnedAndLocalList() {
        refresh(true);
    }

    public void refreshSharedList() {
        refresh(false);
    }

    public void stopRefresh() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private void refresh(boolean own) {
        stopRefresh();
        onRequestStartUIRefrsh();
        task = new RefreshTask(own, NVAppManager.getInstance().isLoginMode(activity));
        task.executeOnExecutor(NVApp.getPool());
    }

    /**
     * Deletes an own device (own) or drops the share of a shared one on the cloud, then drops its
     * row; an error shows a WarningDialog.
     */
    public void removeDevice(final NVDeviceNode node, final boolean own, final BaseAdapter adapter) {
        new NVRequestTask<Void>() {
            @Override
            Void call() throws NVAPIException {
                NVRestAPIDeleteDeviceRequest request = new NVRestAPIDeleteDeviceRequest(node.deviceID);
                if (own) {
                    NVRestFactory.getRestClient().deleteDevice(request);
                } else {
                    NVRestFactory.getRestClient().deleteSharedDevice(request);
                }
                return null;
            }

            @Override
            void onError(NVAPIException e) {
                new WarningDialog(activity, e).show();
            }

            @Override
            void onSuccess(Void result) {
                for (List<NVDeviceNode> list : Arrays.asList(cloudNodes, localNodes)) {
                    for (Iterator<NVDeviceNode> it = list.iterator(); it.hasNext(); ) {
                        if (node.serialNumber.equals(it.next().serialNumber)) {
                            it.remove();
                        }
                    }
                }
                merge();
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(NVApp.getPool());
    }

    /** Cloud rows first, a LAN node seen in the cloud too merged into its row (BOTH_CLOUD_LOCAL). */
    private void merge() {
        List<NVDeviceNode> list = new ArrayList<NVDeviceNode>();
        for (NVDeviceNode cloud : cloudNodes) {
            list.add(new NVDeviceNode().copyNode(cloud));
        }
        for (NVDeviceNode local : localNodes) {
            int i = list.size() - 1;
            while (i >= 0 && !local.serialNumber.equals(list.get(i).serialNumber)) {
                i--;
            }
            if (i < 0) {
                list.add(local);
            } else {
                list.set(i, list.get(i).mergeNode(local));
            }
        }
        nodes = list;
    }

    /** Replies to the search datagram within the window, as LOCAL nodes. */
    private static List<NVDeviceNode> scanLan() {
        List<NVDeviceNode> found = new ArrayList<NVDeviceNode>();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            byte[] search = SEARCH.getBytes("UTF-8");
            socket.send(new DatagramPacket(search, search.length, lanScan));
            byte[] buffer = new byte[2048];
            long end = System.currentTimeMillis() + SCAN_WINDOW_MS;
            for (long left = SCAN_WINDOW_MS; left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                socket.receive(reply);
                try {
                    JsonNode json = NVObjectMapperFactory.getObjectMapper().readTree(buffer, 0, reply.getLength());
                    NVDeviceNode node = NVObjectMapperFactory.getObjectMapper().treeToValue(json, NVDeviceNode.class);
                    // the local connect key (LK) is not one of the node's JSON fields
                    node.localKey = json.path("LK").asText(null);
                    node.reachable = NVDeviceNode.NodeReachable.LOCAL;
                    found.add(node);
                } catch (JsonProcessingException e) {
                    // not a node: the scan goes on
                }
            }
        } catch (IOException e) {
            // the window ended (timeout) or the network failed: keep what came
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return found;
    }

    private class RefreshTask extends AsyncTask<Void, List<NVDeviceNode>, List<NVDeviceNode>> {
        private final boolean own;
        private final boolean login;
        private NVAPIException error;

        RefreshTask(boolean own, boolean login) {
            this.own = own;
            this.login = login;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected List<NVDeviceNode> doInBackground(Void... params) {
            if (own) {
                publishProgress(scanLan());
                if (!login) {
                    return null;
                }
            }
            try {
                NVRestClient client = NVRestFactory.getRestClient();
                return (own ? client.getOwnedDeviceList() : client.getSharedDeviceList()).devices;
            } catch (NVAPIException e) {
                error = e;
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(List<NVDeviceNode>... local) {
            if (!isCancelled()) {
                localNodes = local[0];
                merge();
                onSuccessUIRefresh(true);
            }
        }

        @Override
        protected void onPostExecute(List<NVDeviceNode> cloud) {
            if (error != null) {
                onErrorUIRefresh(error);
            } else if (cloud != null) {
                cloudNodes = cloud;
                merge();
                onSuccessUIRefresh(false);
            }
        }
    }
}
