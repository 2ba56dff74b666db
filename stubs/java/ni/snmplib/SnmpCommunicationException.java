// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

import java.io.IOException;

public class SnmpCommunicationException extends IOException {
    public enum SnmpCommunicationExceptionReason {
        TIME_OUT
    }

    private final SnmpCommunicationExceptionReason reason;

    public SnmpCommunicationException(SnmpCommunicationExceptionReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public SnmpCommunicationExceptionReason getReason() {
        return reason;
    }
}
