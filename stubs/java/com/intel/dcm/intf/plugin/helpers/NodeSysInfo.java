// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
    public String deviceType;
    public String deviceModel;
    public String distinguishedName;
    public String nodeMacAddress;
    public String nodePlatformId;
    public String nodeFirmwareVer;
    public String assetTag;
    public int outletNumber;
    public String nodeDesc;
}
