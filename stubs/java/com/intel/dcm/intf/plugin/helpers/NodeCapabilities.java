// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

import java.util.EnumSet;
import java.util.Set;

public class NodeCapabilities {
    public Set<NodeCapabilityType> capabilities = EnumSet.noneOf(NodeCapabilityType.class);

    public void addCapability(NodeCapabilityType capability) {
        capabilities.add(capability);
    }
}
