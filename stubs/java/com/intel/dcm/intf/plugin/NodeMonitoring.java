// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

public interface NodeMonitoring {
    void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;

    void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException;
}
