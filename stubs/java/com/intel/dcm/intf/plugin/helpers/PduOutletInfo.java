// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

public class PduOutletInfo {
    public int index;
    public int power;
    public int voltage;
    public int load;
    public String state;
    public int voltageUnitDivisor;
    public int loadUnitDivisor;
}
