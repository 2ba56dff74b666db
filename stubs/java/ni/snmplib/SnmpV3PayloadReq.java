// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

/**
 * An SNMPv3 request holds the same bindings; SnmpBaseImpl makes the scoped PDU from the v3 target.
 */
public class SnmpV3PayloadReq extends SnmpV1PayloadReq {
}
