/*
 * Device record that joins fields reported by the cloud with fields from a LAN scan, and uses
 * reachable to track which sources it came from. mergeNode folds a second record into one, copying
 * local fields across and marking the result BOTH_CLOUD_LOCAL. mergeLiveInfo and copyNode overlay
 * only non-null values from a live-info object or from another node. isConnectable and
 * getOnlineStatus derive state from reachable and online.
 */
package com.melsatra.common.webapi.pojo.device;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NVDeviceNode {
    public enum NodeReachable {
        UNKNOWN,
        CLOUD,
        LOCAL,
        BOTH_CLOUD_LOCAL,
    }
    
    public enum NodeOnlineStatus {
        UNKNOWN,
        LOCAL,
        CLOUD_ONLINE,
        CLOUD_OFFLINE,
    }
    
    /**
     * Not serialized; the constructor sets CLOUD, so a node built by Jackson counts as
     * cloud-sourced until a merge changes it.
     */
    @JsonIgnore             public NodeReachable        reachable;

    /***node info from cloud****************************************************************************************/
    @JsonProperty("DID")    public Long                 deviceID;
    @JsonProperty("DN")     public String               deviceName;
    @JsonProperty("UID")    public Long                 ownerID;
    @JsonProperty("UN")     public String               ownerName;
    @JsonProperty("OE")     public Boolean              online;
    @JsonProperty("SA")     public String               serverAddr;
    @JsonProperty("KEY")    public String               key;        // user key
    @JsonProperty("NF")     public String               newestFirmware;
    @JsonProperty("UR")     public Integer              unread;
    @JsonProperty("TZ")     public String               timeZone;
    
    /*** node info from LAN scanner *********************************************************************************/
    @JsonProperty("DSN")    public String               serialNumber;
    @JsonProperty("CF")     public String               currentFirmware;
    @JsonIgnore             public String               localKey;   // local connect key
    @JsonProperty("DA")     public String               address;
    @JsonProperty("AO")     public Boolean              audio;
    @JsonProperty("FP")     public Boolean              flip;
    @JsonProperty("LT")     public Boolean              light;
    @JsonProperty("SD")     public Boolean              sdcard;
    @JsonProperty("WD")     public String               wifiSSID;
    @JsonProperty("WL")     public Integer              wifiSL;
    /**
     * Written as the enum's integer position.
     */
    @JsonProperty("US")     @JsonFormat(shape = JsonFormat.Shape.NUMBER_INT)
                            public NVDeviceFirmwareUpgradeState upgradeState;
    
    /**
     * Primitive, so it is false when the key is absent, and no copy or merge method transfers it.
     */
    @JsonProperty("AST")    public boolean              autoSyncTime;
    
    @JsonProperty("AY")     public String               ability;
    
    /**
     * Constructor
     */
    public NVDeviceNode(){
        this.reachable = NodeReachable.CLOUD;
    }
    
    /**
     * LOCAL and BOTH_CLOUD_LOCAL are always connectable, CLOUD only when online is TRUE, and
     * UNKNOWN or a null reachable never are.
     */
    public boolean isConnectable() {
        if ( this.reachable == NodeReachable.LOCAL
                || this.reachable == NodeReachable.BOTH_CLOUD_LOCAL
                || (this.reachable == NodeReachable.CLOUD && this.online != null && this.online == true)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * A null online counts as offline, so BOTH_CLOUD_LOCAL with online null gives CLOUD_OFFLINE
     * even though isConnectable returns true; UNKNOWN or a null reachable gives UNKNOWN.
     */
    public NodeOnlineStatus getOnlineStatus() {
        if (this.reachable == NodeReachable.LOCAL) {
            return NodeOnlineStatus.LOCAL;
        }
        
        if (this.reachable == NodeReachable.CLOUD || this.reachable == NodeReachable.BOTH_CLOUD_LOCAL) {
            return (this.online != null && this.online) ? NodeOnlineStatus.CLOUD_ONLINE
                                                        : NodeOnlineStatus.CLOUD_OFFLINE;
        }
        
        return NodeOnlineStatus.UNKNOWN;
    }
    
    /**
     * Overwrites only the LAN-scan fields and only with non-null values; reachable, timeZone,
     * ability and autoSyncTime are untouched.
     */
    private NVDeviceNode copyFromLocalNode (NVDeviceNode localNode) {
        if (localNode == null) return this;
        
        if (localNode.serialNumber != null) this.serialNumber = localNode.serialNumber;
        if (localNode.currentFirmware != null) this.currentFirmware = localNode.currentFirmware;
        if (localNode.localKey != null) this.localKey = localNode.localKey;
        if (localNode.address != null) this.address = localNode.address;
        if (localNode.audio != null) this.audio = localNode.audio;
        if (localNode.flip != null) this.flip = localNode.flip;
        if (localNode.light != null) this.light = localNode.light;
        if (localNode.sdcard != null) this.sdcard = localNode.sdcard;
        if (localNode.wifiSSID != null) this.wifiSSID = localNode.wifiSSID;
        if (localNode.wifiSL != null) this.wifiSL = localNode.wifiSL;
        if (localNode.upgradeState != null) this.upgradeState = localNode.upgradeState;
        
        return this;
    }
    
    /**
     * Copies the nine non-null cloud fields but not timeZone; a null argument throws
     * NullPointerException.
     */
    private  NVDeviceNode copyFromCloudNode (NVDeviceNode cloudNode) {
        if (cloudNode.deviceID != null) this.deviceID = cloudNode.deviceID;
        if (cloudNode.deviceName != null) this.deviceName = cloudNode.deviceName;
        if (cloudNode.ownerID != null) this.ownerID = cloudNode.ownerID;
        if (cloudNode.ownerName != null) this.ownerName = cloudNode.ownerName;
        if (cloudNode.online != null) this.online = cloudNode.online;
        if (cloudNode.serverAddr != null) this.serverAddr = cloudNode.serverAddr;
        if (cloudNode.key != null) this.key = cloudNode.key;
        if (cloudNode.newestFirmware != null) this.newestFirmware = cloudNode.newestFirmware;
        if (cloudNode.unread != null) this.unread = cloudNode.unread;
        
        return this;
    }
    
    /**
     * May return otherNode instead of this and may modify either one, so callers must use the
     * returned node.
     */
    public NVDeviceNode mergeNode (NVDeviceNode otherNode) {
        return mergeNodeIntoFirstOne(this, otherNode);
    }
    
    /**
     * Updates cloud fields (online, serverAddr, key, newestFirmware, unread) as well as local
     * ones; serialNumber, localKey, deviceID and names stay as they are.
     */
    public NVDeviceNode mergeLiveInfo(NVDeviceLiveinfo liveinfo) {
        if (liveinfo == null) return this;
        
        if (liveinfo.online != null) this.online = liveinfo.online;
        if (liveinfo.server != null) this.serverAddr = liveinfo.server;
        if (liveinfo.currentFirmware != null) this.currentFirmware = liveinfo.currentFirmware;
        if (liveinfo.newestFirmware != null) this.newestFirmware = liveinfo.newestFirmware;
        if (liveinfo.unread != null) this.unread = liveinfo.unread;
        if (liveinfo.key != null) this.key = liveinfo.key;
        if (liveinfo.address != null) this.address = liveinfo.address;
        if (liveinfo.audio != null) this.audio = liveinfo.audio;
        if (liveinfo.flip != null) this.flip = liveinfo.flip;
        if (liveinfo.light != null) this.light = liveinfo.light;
        if (liveinfo.sdcard != null) this.sdcard = liveinfo.sdcard;
        if (liveinfo.wifiSSID != null) this.wifiSSID = liveinfo.wifiSSID;
        if (liveinfo.wifiSL != null) this.wifiSL = liveinfo.wifiSL;
        if (liveinfo.upgradeState != null) this.upgradeState = liveinfo.upgradeState;
        return this;
    }
    
    /**
     * Copies the non-null fields of both groups but not reachable, timeZone, ability or
     * autoSyncTime; a null node throws in the cloud copy before the local copy's null check.
     */
    public NVDeviceNode copyNode (NVDeviceNode node) {
        copyFromCloudNode(node);
        copyFromLocalNode(node);
        return this;
    }
    
    /**
     * Example: target LOCAL and from CLOUD gives from, set to BOTH_CLOUD_LOCAL, with the target's
     * serialNumber, address and other local fields. When the reachable values match or from is
     * BOTH_CLOUD_LOCAL, from wins whole and the target is dropped. A from of UNKNOWN falls through
     * and is returned unchanged.
     */
    protected static NVDeviceNode mergeNodeIntoFirstOne (final NVDeviceNode targetNode, final NVDeviceNode fromNode) {
        
        if(targetNode == null) return fromNode;
        if(fromNode == null) return targetNode;
        
        // Default result for any from value that no branch below matches, such as UNKNOWN.
        NVDeviceNode result = fromNode;
        
        if (fromNode.reachable == targetNode.reachable || fromNode.reachable == NodeReachable.BOTH_CLOUD_LOCAL) {
            result = fromNode;
        } else if (fromNode.reachable == NodeReachable.CLOUD) {
            fromNode.reachable = NodeReachable.BOTH_CLOUD_LOCAL;
            // The target's non-null local fields overwrite the same fields on fromNode.
            fromNode.copyFromLocalNode(targetNode);
            result = fromNode;
        } else if (fromNode.reachable == NodeReachable.LOCAL) {
            targetNode.reachable = NodeReachable.BOTH_CLOUD_LOCAL;
            // The target's cloud fields are kept, and fromNode's cloud fields are discarded along
            // with fromNode.
            targetNode.copyFromLocalNode(fromNode);
            result = targetNode;
        }
        
        return result;
    }
}
