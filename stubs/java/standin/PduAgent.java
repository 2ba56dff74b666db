// Stand-in for the BayTech PDU (a device): a plain SNMP agent on snmp4j that answers GET, GETNEXT and
// SET from its data file, on ADDRESS:161/udp.
package standin;

import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import ni.snmplib.SnmpBaseImpl;
import ni.snmplib.SnmpV3Impl;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class PduAgent implements CommandResponder {
    /** The agent's values; a test may change or remove one while the agent runs. */
    public final NavigableMap<OID, Variable> values = new ConcurrentSkipListMap<>();
    private String community;
    private final Snmp snmp;

    public PduAgent(String address, String dataFile) throws IOException {
        USM usm = SnmpBaseImpl.newUsm(new OctetString(MPv3.createLocalEngineID(new OctetString("PDU " + address))));
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] field = line.trim().split("\\s+");
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            } else if (field[0].equals("community")) {
                community = field[1];
            } else if (field[0].equals("user")) {
                OctetString name = new OctetString(field[1]);
                usm.addUser(new UsmUser(name, field.length > 3 ? protocolOf(field[2]) : null,
                    field.length > 3 ? new OctetString(field[3]) : null, field.length > 5 ? protocolOf(field[4]) : null,
                    field.length > 5 ? new OctetString(field[5]) : null));
            } else {
                String value = line.trim().split("\\s+", 3)[2];
                values.put(new OID(field[0]), field[1].equals("i") ? new Integer32(Integer.parseInt(value))
                    : field[1].equals("x") ? OctetString.fromHexString(value) : new OctetString(value));
            }
        }
        snmp = SnmpBaseImpl.newSession(usm,
            new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(address), 161)));
        snmp.addCommandResponder(this);
    }

    private static OID protocolOf(String name) {
        return SnmpV3Impl.protocolOf(SnmpAlgorithm.valueOf(name));
    }

    public void close() throws IOException {
        snmp.close();
    }

    /**
     * SET stores each binding's value and answers with it. SNMPv1 answers a missing OID with
     * noSuchName and the request's bindings; SNMPv3 with noSuchObject or endOfMibView in the
     * binding. A v1 request with another community is dropped.
     */
    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU request = event.getPDU();
        boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
        if (request == null || (request.getType() != PDU.GET && request.getType() != PDU.GETNEXT && request.getType() != PDU.SET)
            || (v1 && !community.equals(new String(event.getSecurityName())))) {
            return;
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < request.size(); i++) {
            OID oid = request.get(i).getOid();
            // SET stores any OID with a value of any type, even an OID the data file lacks. Under
            // SNMPv1 an agent answers a SET of an object it does not have with noSuchName, and
            // answers a value of the wrong type with badValue.
            if (request.getType() == PDU.SET) {
                values.put(oid, request.get(i).getVariable());
            }
            Variable value = values.get(oid);
            if (request.getType() == PDU.GETNEXT) {
                Map.Entry<OID, Variable> next = values.higherEntry(oid);
                oid = next == null ? oid : next.getKey();
                value = next == null ? null : next.getValue();
            }
            if (value != null) {
                response.set(i, new VariableBinding(oid, value));
            } else if (v1) {
                response = (PDU) request.clone();
                response.setType(PDU.RESPONSE);
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                break;
            } else {
                response.set(i, new VariableBinding(oid, request.getType() == PDU.GET ? Null.noSuchObject : Null.endOfMibView));
            }
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.err.println("PDU stand-in: no response sent: " + e.getMessage());
        }
        event.setProcessed(true);
    }

    public static void main(String[] args) throws Exception {
        new PduAgent(args[0], args[1]);
        System.out.println("PDU stand-in answering on " + args[0] + ":161/udp from " + args[1]);
        Thread.currentThread().join();
    }
}
