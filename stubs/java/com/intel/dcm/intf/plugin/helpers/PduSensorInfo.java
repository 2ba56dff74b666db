// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

public class PduSensorInfo {
    public String name;
    public int value;
    public int valueUnitDivisor;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValueUnitDivisor() {
        return valueUnitDivisor;
    }
}
