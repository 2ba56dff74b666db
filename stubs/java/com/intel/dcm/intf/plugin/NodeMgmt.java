// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

public interface NodeMgmt {
    void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException;

    PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException;

    void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;

    void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;

    void recycleNodeEventResource(NodeCommEventHandler nceh, String nodeEventResource) throws PluginIllegalArgumentException;

    void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) throws PluginIllegalArgumentException;

    void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException;

    void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void snmpWalk(NodeCommEventHandler nceh, String oid) throws PluginIllegalArgumentException;
}
