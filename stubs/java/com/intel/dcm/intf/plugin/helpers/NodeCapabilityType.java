// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

public enum NodeCapabilityType {
    INSTANT_POWER, THERMAL, OUTLET_STATE_MONITORING, REAL_TIME_OUTLET_MONITORING, REAL_TIME_MONITORING, HUMIDITY_MONITORING,
    PDU_OVERLOAD_EVENT, PDU_LOW_LOAD_EVENT, PDU_SENSOR_EVENT, PDU_OUTLET_OVERLOAD
}
