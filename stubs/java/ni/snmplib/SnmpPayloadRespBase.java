// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

import org.snmp4j.PDU;
import org.snmp4j.smi.VariableBinding;

/**
 * A received PDU, with its error status and index as the agent set them.
 */
public class SnmpPayloadRespBase {
    private final PDU pdu;

    public SnmpPayloadRespBase(PDU pdu) {
        this.pdu = pdu;
    }

    public int getErrorStatus() {
        return pdu.getErrorStatus();
    }

    public int getErrorIndex() {
        return pdu.getErrorIndex();
    }

    public String getErrorText() {
        return pdu.getErrorStatusText();
    }

    public int getVariableNumber() {
        return pdu.size();
    }

    public VariableBinding getVariable(int index) {
        return pdu.get(index);
    }
}
