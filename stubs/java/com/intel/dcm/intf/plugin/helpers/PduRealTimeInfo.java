// Stand-in for the host's plug-in API (not served anywhere): only the members that the plug-in and the host stand-in use.
package com.intel.dcm.intf.plugin.helpers;

import java.util.Date;

public class PduRealTimeInfo {
    public int totalPower;
    public int powerUnitDivisor;
    public PduPhaseInfo[] phases;
    public int outletNumber;
    public PduOutletInfo[] outlets;
    public PduSensorInfo[] temperatureSensors;
    public PduSensorInfo[] humiditySensors;
    public Date time;

    public PduRealTimeInfo(int totalPower, int powerUnitDivisor, PduPhaseInfo[] phases, int outletNumber, PduOutletInfo[] outlets,
            PduSensorInfo[] temperatureSensors, PduSensorInfo[] humiditySensors, Date time) {
        this.totalPower = totalPower;
        this.powerUnitDivisor = powerUnitDivisor;
        this.phases = phases;
        this.outletNumber = outletNumber;
        this.outlets = outlets;
        this.temperatureSensors = temperatureSensors;
        this.humiditySensors = humiditySensors;
        this.time = time;
    }
}
