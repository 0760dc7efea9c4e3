/*
 * Delivers one plugin setting to a device, first over a local controller connection when the node
 * is reachable locally, then as a device message through the web API when it is reachable through
 * the cloud. The first route that succeeds ends the attempt, so a node reachable both ways uses
 * the cloud only after the local send failed. The class also serves as the controller's callback
 * on the local path and ignores every event it receives.
 */
package com.melsatra.clientj.camera.control.impl.v3;

import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.control.NVCameraShortMessageSenderInterf;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.NVToDeviceMessageHelper;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode.NodeReachable;

import java.util.List;

public class NVCameraShortMessageWritterV3 implements NVCameraShortMessageSenderInterf, NVCameraControlCallbackInterf {

    @Override
    public boolean sendSetPluginInfo(NVDeviceNode node, NVCameraPluginInfo pluginInfo) {
        if (node == null || pluginInfo == null) {
            return false;
        }
        // Example: BOTH_CLOUD_LOCAL tries local, then cloud if local fails; LOCAL never tries
        // cloud, and CLOUD never tries local.
        if (node.reachable == NodeReachable.LOCAL || node.reachable == NodeReachable.BOTH_CLOUD_LOCAL) {
            if (sendLocalMessage(node, pluginInfo)) {
                return true;
            }
        }
        if (node.reachable == NodeReachable.CLOUD || node.reachable == NodeReachable.BOTH_CLOUD_LOCAL) {
            if (sendCloudMessage(node, pluginInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Events are ignored; sendLocalMessage relies only on the return value of connectConfig.
     */
    @Override
    public void onConnectionEstablished(NVCameraConnectionType conntype) {
        
    }

    @Override
    public void onErrorHappend() {
        
    }

    @Override
    public void onConnectionLost() {
        
    }

    @Override
    public void onChannelSelected(List<NVCameraChannelInfo> channelInfos) {
        
    }

    @Override
    public void onMediaAvaliable(NVCameraMediaFrame mediaFrame) {
        
    }

    @Override
    public void onPluginInfoAvaliable(NVCameraPluginInfo pluginInfo) {
        
    }

    @Override
    public void onCounterAvaliable(String counterResult) {
        
    }

    @Override
    public void onErrorFromClientHappend(int errorCode) {
        
    }
    
    private boolean sendLocalMessage(NVDeviceNode node, NVCameraPluginInfo pluginInfo) {
        // The factory builds a controller for the node with this object as its callback; a null
        // controller gives false.
        NVCameraControllerInterf controller = NVCameraControlFactory.getCameraController(this, node);
        boolean result = false;
        if (controller != null) {
            if (controller.connectConfig()) {
                controller.writePluginInfo(pluginInfo);
                // Success is decided by connectConfig alone; the return value of writePluginInfo
                // is not used.
                result = true;
            }
        }
        return result;
    }
    
    private boolean sendCloudMessage(NVDeviceNode node, NVCameraPluginInfo pluginInfo) {
        try {
            // Success means the REST call returned without NVAPIException; other runtime
            // exceptions reach the caller.
            NVRestFactory.getRestClient().createMessageToDevice(
                    NVToDeviceMessageHelper.writePluginInfo(node, pluginInfo));
            return true;
        } catch (NVAPIException e) {
            e.printStackTrace();
        }
        return false;
    }

}
