// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

public interface NodeProxy {
    boolean isSlave();

    boolean recognize(String dn);

    int[] updateOIDByIndex(int[] oid);

    int[] updateOIDByIndex(int[] oid, int distinguishedIndex);

    void updateOID(int[] oid, int moduleIndex, int distinguishedIndex, int index);

    void getProxiedDevices(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
