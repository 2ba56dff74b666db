// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

/**
 * What an asynchronous request hands back to its listener: the caller's object, and the failure
 * when there is no response.
 */
public class SnmpTransmitCtx {
    public Object userObj;
    public Exception error;
}
