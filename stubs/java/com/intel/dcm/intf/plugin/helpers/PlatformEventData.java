// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

import java.net.InetAddress;
import java.util.Date;

public class PlatformEventData {
    public NodeCapabilityType type;
    public Date time;
    public SeverityLevel severity;
    public InetAddress source;
    public String message;
    public String distinguishedName;

    public PlatformEventData(NodeCapabilityType type, Date time, SeverityLevel severity, InetAddress source, String message,
            String distinguishedName) {
        this.type = type;
        this.time = time;
        this.severity = severity;
        this.source = source;
        this.message = message;
        this.distinguishedName = distinguishedName;
    }
}
