// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public class SnmpV3Impl extends SnmpBaseImpl {
    public SnmpV3Impl() {
        super(new UserTarget<>());
        target.setVersion(SnmpConstants.version3);
    }

    /**
     * Security level 0 is no authentication, 1 authentication, 2 authentication and privacy. The
     * user replaces any earlier one of the same name in the shared USM.
     */
    public void setUSMParam(byte secLevel, String user, SnmpAlgorithm authAlg, String authPass,
        SnmpAlgorithm privAlg, String privPass) {
        OctetString name = new OctetString(user);
        usm.removeAllUsers(name);
        usm.addUser(new UsmUser(name, secLevel > 0 ? protocolOf(authAlg) : null,
            secLevel > 0 ? new OctetString(authPass) : null, secLevel > 1 ? protocolOf(privAlg) : null,
            secLevel > 1 ? new OctetString(privPass) : null));
        target.setSecurityName(name);
        target.setSecurityLevel(secLevel + 1);
    }

    public static OID protocolOf(SnmpAlgorithm algorithm) {
        switch (algorithm) {
            case MD5:
                return AuthMD5.ID;
            case SHA:
                return AuthSHA.ID;
            case DES:
                return PrivDES.ID;
            default:
                return PrivAES128.ID;
        }
    }
}
