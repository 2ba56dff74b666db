// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

import org.snmp4j.CommunityTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;

public class SnmpV1Impl extends SnmpBaseImpl {
    public SnmpV1Impl() {
        super(new CommunityTarget<>());
        target.setVersion(SnmpConstants.version1);
    }

    public void setCommunity(String community) {
        ((CommunityTarget<?>) target).setCommunity(new OctetString(community));
    }
}
