/*
 * Holds the constants the BayTech PDU plugin shares: SNMP object identifiers as int arrays,
 * scaling divisors, trap numbers, capability aliases, the distinguished-name prefix with its
 * pattern, and the property list the plugin exposes. The SNMP callbacks read the OIDs to build get
 * requests and to check that each reply binding falls under the OID they asked for. TalteTiaMgmt
 * hands out pduProperties and pduCapabilities. Everything is static, so every node in the JVM sees
 * the same values, including fields that are not final and could be reassigned at runtime.
 */
package taltetia;

import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;

import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * All members are static and are reached by class name or by static import, as the callbacks do.
 */
public class BayTechConfig {

    // //// System Monitoring MIB Object Identifiers (OIDs)
    final public static int[] modelOID = new int[] { 1, 3, 6, 1, 4, 1, 4779,
        1, 3, 5, 2, 1, 24, 1 };

    /**
     * Read only for the first chain module, without an index; EnumerationDevicesCallback
     * upper-cases its value and uses it both as the MAC address and as the platform ID.
     */
    final public static int[] IfPhysAddressOID = new int[] { 1, 3, 6, 1, 2, 1,
        2, 2, 1, 6, 2 };

    /**
     * Requested per module through updateOIDByIndex; a reply binding under the indexed OID becomes
     * that module's firmware version.
     */
    final public static int[] firmwareVersionOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 2, 1, 3, 1 };

    /**
     * Like the physical-address OID, this is fetched only for module 1 and never passed through
     * updateOIDByIndex; its value is stored as the asset tag.
     */
    final public static int[] serialNumberOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 1, 2, 0 };

    final public static int[] rpcnameOID = new int[] { 1, 3, 6, 1, 4, 1, 4779,
        1, 3, 5, 2, 1, 2, 1 };

    // ////////system units
    final public static int[] totalPowerOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 2, 1, 7, 1 };

    /**
     * The input voltage and current OIDs share every component except the thirteenth (6 versus 4),
     * so a change to the common prefix must be made in both.
     */
    final public static int[] inputVoltage = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 15, 1, 6, 2, 1, 1 };

    final public static int[] inputCurrent = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 15, 1, 4, 2, 1, 1 };

    /**
     * temperatureOID and temperatureUnitOID share their first twelve components with the model,
     * firmware and name OIDs and differ only in the thirteenth (8 and 28).
     */
    final public static int[] temperatureOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 2, 1, 8, 1 };

    final public static int[] temperatureUnitOID = new int[] { 1, 3, 6, 1, 4,
        1, 4779, 1, 3, 5, 2, 1, 28, 1 };

    // ////////outlet units
    final public static int[] outletPowerOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 3, 1, 8, 1, 1 };

    /**
     * The three outlet OIDs (power, current, voltage) differ only in the thirteenth component (8,
     * 5, 7) and all end in 1, 1.
     */
    final public static int[] outletCurrentOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 3, 1, 5, 1, 1 };

    final public static int[] outletVoltageOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 3, 1, 7, 1, 1 };

    /**
     * outletNumberOID and outletStateOID use the same twelve-component prefix as modelOID, not the
     * outlet prefix above.
     */
    final public static int[] outletNumberOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 2, 1, 15, 1 };

    final public static int[] outletStateOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 2, 1, 11, 1 };

    // ////////environmental sensors units
    final public static int[] sensorTypeOID = new int[] { 1, 3, 6, 1, 4, 1, 4779, 1, 6, 2, 1,
        4, 2, 1, 1 };

    final public static int[] sensorNumberOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 2, 1, 23, 1 };

    final public static int[] envSensorNameOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 6, 1, 1, 4 };

    /**
     * sensorTypeOID, sensorNameOID and sensorMeasurementOID differ only in the twelfth component
     * (4, 5, 6) and all end in 2, 1, 1.
     */
    final public static int[] sensorNameOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 6, 2, 1, 5, 2, 1, 1 };

    final public static int[] sensorMeasurementOID = new int[] { 1, 3, 6, 1, 4,
        1, 4779, 1, 6, 2, 1, 6, 2, 1, 1 };

    /**
     * moduleIndexStart is moduleIndex followed by three zeros, so any OID under moduleIndexStart
     * also starts with moduleIndex.
     */
    final public static int[] moduleIndexStart = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 6, 2, 1, 1, 0, 0, 0 };

    final public static int[] moduleIndex = new int[] { 1, 3, 6, 1, 4, 1, 4779,
        1, 6, 2, 1, 1 };

    // /////////capabilities units
    final public static int[] rpcModuleCount = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 1, 3, 5, 1 };

    // trap information here

    // Trap pdu OIDs
    final public static int[] trapOID = new int[] { 1, 3, 6, 1, 6, 3, 1, 1, 4,
        1 };

    // trap OID is 1.3.6.1.4.1.4779.0.N
    final public static String trapTypeOID = "1.3.6.1.4.1.4779.0";

    final public static int[] trapModuleIdxOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 3, 6 };

    final public static int[] trapSensorIdxOID = new int[] { 1, 3, 6, 1, 4, 1,
        4779, 3, 11 };

    public static final int NO_VALUE = -1;

    // power unit divisor
    public static int powerUnitDivisor = 1;

    // load unit divisor
    public static int loadUnitDivisor = 10;

    // Total/Outlet voltage unit divisor
    public static int voltageUnitDivisor = 10;

    // temperature unit divisor
    public static int temperatureUnitDivisor = 10;

    // humidity unit divisor
    public static int humidityUnitDivisor = 10;

    /**
     * Final, unlike the divisors above, which are plain static ints: reassigning one changes the
     * value for every node in the JVM at once.
     */
    public static final int currentFactorMonitored = 10;

    // sensor type value for humidity sensors
    public static int HUMIDITY_TYPE = 0x4;

    /**
     * These two strings must stay equal to the choices in the SNMP_PROTOCOL selection option
     * "V1|V3" in pduProperties.
     */
    public static String SnmpV1 = "V1";
    public static String SnmpV3 = "V3";

    /**
     * Aliases for library capability types. Enumeration adds power, realTimeMonitoring,
     * realTimeOutletMonitoring and outletStateMonitoring to each module, plus HUMIDITY_MONITORING
     * when a humidity reading exists, but not thermal. They are not final, so reassigning one
     * changes what every later enumeration advertises.
     */
    public static NodeCapabilityType power = NodeCapabilityType.INSTANT_POWER;
    public static NodeCapabilityType thermal = NodeCapabilityType.THERMAL;
    public static NodeCapabilityType outletStateMonitoring = NodeCapabilityType.OUTLET_STATE_MONITORING;
    public static NodeCapabilityType realTimeOutletMonitoring = NodeCapabilityType.REAL_TIME_OUTLET_MONITORING;
    public static NodeCapabilityType realTimeMonitoring = NodeCapabilityType.REAL_TIME_MONITORING;

    /**
     * Enumeration builds each module's distinguished name as this prefix plus the module index.
     * The prefix is not final, but chainPattern below repeats its text literally, so the two must
     * be changed together.
     */
    public static String BAYTECH_DN_PREFIX = "Baytech Chain PDU - ";
    /**
     * Group 1 captures the chain index: "Baytech Chain PDU - 3" yields "3". matches() requires the
     * whole string to fit, while find() also accepts the text inside a longer name.
     */
    public static final Pattern chainPattern = Pattern
        .compile("Baytech Chain PDU - (\\d+)");

    /**
     * One shared instance that getPluginCapabilities hands to every caller, so a change made
     * through that reference is seen by all of them; enumeration gives each module its own
     * NodeCapabilities instead.
     */
    public static NodeCapabilities pduCapabilities = new NodeCapabilities();

    /**
     * Describes the node properties the plugin accepts and is returned as-is by
     * getPluginProperties. SNMP_ADDRESS and SNMP_PROTOCOL are the only mandatory entries. Both
     * passwords are WRITE_ONLY and HIDDEN. PLATFORM_ID is WRITE_ONCE and UNIQUE, which enumeration
     * keeps apart for chained modules by appending ":index" to the MAC. REQUESTED_TIMEOUT defaults
     * to "2". The trailing EntityProperty entries are READ_ONLY except DISTINGUISHED_NAME, which
     * is READ_WRITE.
     */
    public static PropertyEx[] pduProperties = new PropertyEx[] {
        new PropertyEx("SNMP_COMMUNITY_STRING", new Option[0]),
        new PropertyEx("SNMP_USER", new Option[0]),
        new PropertyEx("SNMP_ADDRESS",
            new Option[] {new Option(OptionType.MANDATORY, "True")}),
            new PropertyEx("SNMP_PROTOCOL",
                new Option[] { new Option(OptionType.MANDATORY, "True"),
                new Option(OptionType.SELECTION, "V1|V3") }),
                new PropertyEx("SNMP_AUTHENTICATION_PASSWORD",
                    new Option[] {
                    new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"),
                    new Option(OptionType.HIDDEN, "True") }),
                    new PropertyEx("SNMP_ENCRYPTION_PASSWORD",
                        new Option[] {
                        new Option(OptionType.ACCESS_MODE, "WRITE_ONLY"),
                        new Option(OptionType.HIDDEN, "True") }),
                        new PropertyEx("SNMP_AUTHENTICATION_PROTOCOL",
                            new Option[] { new Option(OptionType.ACCESS_MODE,
                        "READ_WRITE") }),
                            new PropertyEx("SNMP_ENCRYPTION_PROTOCOL",
                                new Option[] { new Option(OptionType.ACCESS_MODE,
                        "READ_WRITE") }),
                                new PropertyEx("PLATFORM_ID",
                                    new Option[] {
                        new Option(OptionType.ACCESS_MODE,
                            "WRITE_ONCE"),
                            new Option(OptionType.UNIQUE, "True") }),
                            new PropertyEx("DEVICE_TYPE",
                                new Option[] {
                                new Option(OptionType.ACCESS_MODE,
                                    "READ_ONLY"),
                                    new Option(OptionType.DEFAULT, "PDU") }),
                                    new PropertyEx("DEVICE_MODEL",
                                        new Option[] {
                                        new Option(OptionType.ACCESS_MODE,
                                            "READ_ONLY"),
                                            new Option(OptionType.DEFAULT, "Unknown") }),
                                            new PropertyEx("REQUESTED_TIMEOUT",
                                                new Option[] { new Option(OptionType.ACCESS_MODE,
                                                    "READ_WRITE"), new Option(OptionType.DEFAULT, "2") }),

                                                    new PropertyEx(EntityProperty.NODE_IDRAC_TYPE.toString(), new Option[] { new Option(
                                                        OptionType.ACCESS_MODE, "READ_ONLY") }),

                                                        new PropertyEx(EntityProperty.BLADE_FORM_FACTOR.toString(), new Option[] { new Option(
                                                            OptionType.ACCESS_MODE, "READ_ONLY") }),

                                                            new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option[] { new Option(
                                                                OptionType.ACCESS_MODE, "READ_ONLY") }),

                                                                new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(),
                                                                    new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),

                                                                    new PropertyEx(EntityProperty.IDRAC_TAG.toString(),
                                                                        new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),

                                                                        new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(),
                                                                            new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),

                                                                            new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(),
                                                                                new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),

                                                                                new PropertyEx(EntityProperty.BMC_GUID.toString(),
                                                                                    new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),

                                                                                    new PropertyEx(EntityProperty.OUTLET_NUM.toString(),
                                                                                        new Option[] { new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),

                                                                                        new PropertyEx(EntityProperty.DISTINGUISHED_NAME.toString(),
                                                                                            new Option[] { new Option(OptionType.ACCESS_MODE, "READ_WRITE") }),

    };

    public static int enterprise = 6;

    // /////////SNMP Trap types will be returned here

    public final static int currentOverThresholdViolation = 0x11;
    /**
     * This number and the three around it are written in hex (0x11 is 17, 0x34 is 52, 0x24 is 36,
     * 0x2E is 46), while the temperature alarm numbers below are decimal, so compare them as ints,
     * not as source text.
     */
    public final static int inputCurrentOverThresholdViolation = 0x34;
    public final static int currentUnderThresholdViolation = 0x24;
    public final static int outletCurrentThresholdViolation = 0x2E;

    public final static int sensorTempThreshHiAlarmTrap = 39;
    public final static int sensorTempThreshLoAlarmTrap = 41;

    /**
     * final fixes only the reference: the set starts empty, is not synchronized, and its contents
     * can still change.
     */
    public final static HashSet<Integer> specificTrapTypes = new HashSet<>();
    
}
