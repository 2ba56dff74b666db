// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;

/**
 * Decodes a whole SNMPv1 trap message: version, community, then the Trap-PDU.
 */
public class SnmpTrapParser extends SnmpPayloadRespBase {
    private final PDUv1 trap;

    public SnmpTrapParser(byte[] message) throws IOException {
        this(decode(message));
    }

    private SnmpTrapParser(PDUv1 trap) {
        super(trap);
        this.trap = trap;
    }

    private static PDUv1 decode(byte[] message) throws IOException {
        BERInputStream in = new BERInputStream(ByteBuffer.wrap(message));
        BER.MutableByte type = new BER.MutableByte();
        BER.decodeHeader(in, type);
        BER.decodeInteger(in, type);
        BER.decodeString(in, type);
        PDUv1 trap = new PDUv1();
        trap.decodeBER(in);
        return trap;
    }

    public int getGenericTrap() {
        return trap.getGenericTrap();
    }

    public int getSpecificTrap() {
        return trap.getSpecificTrap();
    }

    public String getAgentAddr() {
        return trap.getAgentAddress().toString();
    }
}
