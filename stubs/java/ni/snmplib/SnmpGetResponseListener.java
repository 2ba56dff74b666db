// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

public interface SnmpGetResponseListener {
    void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx);
}
