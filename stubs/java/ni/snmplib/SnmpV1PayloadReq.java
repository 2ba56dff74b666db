// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

import java.util.ArrayList;
import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * The variable bindings of one request.
 */
public class SnmpV1PayloadReq {
    final List<VariableBinding> vars = new ArrayList<>();

    public void addVar(int[] oid) {
        vars.add(new VariableBinding(new OID(oid)));
    }

    public void addVar(VariableBinding vb) {
        vars.add(vb);
    }
}
