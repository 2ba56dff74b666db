/*
 * Exercises the device-talking jobs of BayTechPduNodeMgmt against one in-process SNMP agent that
 * serves the two-member chain loaded from the chain file at a fixed loopback address. The plug-in
 * host is initialized once for the class. Each node is built from a property list and driven
 * through the Nodes helpers, which wait for the single handler answer. Tests that need other
 * device data edit the agent's shared value map through change, and restore puts the recorded
 * originals back after each test so no edit leaks into the next. Trap tests encode real SNMPv1
 * trap datagrams and hand their bytes to parsePlatformEvent.
 */
package taltetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static taltetia.Nodes.answer;
import static taltetia.Nodes.failureOf;
import static taltetia.Nodes.node;
import static taltetia.Nodes.resultOf;
import static taltetia.PluginTest.with;

import com.intel.dcm.intf.plugin.helpers.InstantaneousHumidityData;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeInfo;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ni.snmplib.SnmpPayloadRespBase;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import standin.PduAgent;

/**
 * The jobs that talk to the device, against the PDU stand-in with the chain of stubs/pdu-chain.txt.
 */
public class PduDeviceTest {
    /**
     * Prefix of every OID the tests read, change or walk, and the enterprise OID put into the
     * traps that trap builds.
     */
    static final String E = "1.3.6.1.4.1.4779";
    /**
     * Address the agent answers on; trap also sets it as the agent address, and the trap test
     * expects it back as the event source.
     */
    static final String ADDRESS = "127.0.0.3";
    /**
     * SNMPv1 properties for the first chain member, which is the member a node gets when no
     * DISTINGUISHED_NAME is given.
     */
    static final String[] V1 = { "SNMP_ADDRESS", ADDRESS, "SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public",
        "REQUESTED_TIMEOUT", "1" };
    /**
     * Same properties naming the second member; PluginTest rejects the same name written without
     * the dash before the index.
     */
    static final String[] MEMBER_2 = with(V1, "DISTINGUISHED_NAME", "Baytech Chain PDU - 2");
    /**
     * Hardware address of the first member; the second member reports no MAC and is expected to
     * use this value with ":2" appended as its platform id.
     */
    static final String MAC = "00:C0:B7:A1:B2:C3";

    /**
     * One agent serves all tests of the class, so its value map is state shared between them.
     */
    static PduAgent agent;
    /**
     * Original value per changed OID; JUnit 4 makes a new test instance for each test method, so
     * this map starts empty in every test.
     */
    final Map<OID, Variable> changed = new HashMap<>();

    @BeforeClass
    public static void start() throws Exception {
        // Host-wide plug-in state is set up before the agent starts and torn down only after the
        // agent closes.
        TalteTiaMgmt.init();
        agent = new PduAgent(ADDRESS, "stubs/pdu-chain.txt");
    }

    @AfterClass
    public static void stop() throws Exception {
        agent.close();
        TalteTiaMgmt.fina();
    }

    /** Changes (or with null removes) one value of the running agent until the test ends. */
    void change(String oid, Variable value) {
        OID key = new OID(oid);
        // putIfAbsent keeps the value from before the test even when one OID is changed twice; get
        // gives null for an OID that had no value.
        changed.putIfAbsent(key, agent.values.get(key));
        // Removing an OID makes the agent answer as for a name it does not hold, which the connect
        // failure test relies on.
        if (value == null) {
            agent.values.remove(key);
        } else {
            agent.values.put(key, value);
        }
    }

    @After
    public void restore() {
        // Runs after each test, including failed ones, so later tests see the values the agent
        // started with.
        changed.forEach(agent.values::put);
    }

    static BayTechPduNodeMgmt connected(String... properties) throws Exception {
        BayTechPduNodeMgmt node = node(properties);
        // connect answers true on success; an error answer is thrown by resultOf and fails the
        // calling test.
        assertEquals(true, resultOf(node::connect));
        return node;
    }

    /** Connected, with the outlet count and sensor names that system info leaves on the node. */
    static BayTechPduNodeMgmt withSysInfo(String... properties) throws Exception {
        BayTechPduNodeMgmt node = connected(properties);
        // The system-info result is dropped; the call is made for the outletNumber and sensorName
        // it stores on the node, which the real-time, outlet and trap tests then depend on.
        resultOf(node::getNodeSysInfo);
        return node;
    }

    /**
     * SNMPv3 properties for one user; security adds optional protocol and password pairs, and no
     * REQUESTED_TIMEOUT is set.
     */
    static String[] v3(String user, String... security) {
        return with(new String[] { "SNMP_ADDRESS", ADDRESS, "SNMP_PROTOCOL", "V3", "SNMP_USER", user }, security);
    }

    @Test
    public void connectsOverSnmpV1AndKeepsTheModelName() throws Exception {
        // connect reads the member's model name from the device and keeps it in modelName.
        assertEquals("RPC-28", connected(V1).modelName);
    }

    @Test
    public void connectsOverSnmpV3AtEachSecurityLevel() throws Exception {
        // The users cover no authentication, authentication only, and authentication with DES
        // privacy; each must match a user the agent knows.
        connected(v3("plain"));
        connected(v3("md5des", "SNMP_AUTHENTICATION_PROTOCOL", "MD5", "SNMP_AUTHENTICATION_PASSWORD", "md5authpass"));
        connected(v3("md5des", "SNMP_AUTHENTICATION_PROTOCOL", "MD5", "SNMP_AUTHENTICATION_PASSWORD", "md5authpass",
            "SNMP_ENCRYPTION_PROTOCOL", "DES", "SNMP_ENCRYPTION_PASSWORD", "md5privpass"));
        // The strongest level, SHA with AES; the power read afterwards shows that requests after
        // connect also pass at that level.
        BayTechPduNodeMgmt node = connected(v3("shaaes", "SNMP_AUTHENTICATION_PROTOCOL", "SHA",
            "SNMP_AUTHENTICATION_PASSWORD", "shaauthpass", "SNMP_ENCRYPTION_PROTOCOL", "AES",
            "SNMP_ENCRYPTION_PASSWORD", "shaprivpass"));
        assertEquals(1234, ((InstantaneousPowerData) resultOf(node::getNodeInstantaneousPowerData)).data);
    }

    @Test
    public void connectFailsWithoutAnAgentOrOnAnAgentErrorOrAWrongOid() throws Exception {
        // Nothing answers at this address, so the request times out and connect answers a
        // communication error rather than an operation failure.
        BayTechPduNodeMgmt nobody = node("SNMP_ADDRESS", "127.0.0.9", "SNMP_PROTOCOL", "V1",
            "SNMP_COMMUNITY_STRING", "public", "REQUESTED_TIMEOUT", "1");
        assertTrue(failureOf(nobody::connect) instanceof PluginCommunicationException);

        // Removes member 1's model name, the value connect reads, until restore runs.
        change(E + ".1.3.5.2.1.24.1", null);
        Exception noSuchName = failureOf(node(V1)::connect);
        assertTrue(noSuchName instanceof PluginOperationFailedException);
        // SNMPv1 reports a missing OID as a noSuchName error status on the whole response, which
        // gives the response error message.
        assertTrue(noSuchName.getMessage().startsWith("Response error"));
        Exception noSuchObject = failureOf(node(v3("plain"))::connect);
        assertTrue(noSuchObject instanceof PluginOperationFailedException);
        // SNMPv3 instead answers with a noSuchObject value inside the binding, which the node
        // reports as a wrong OID.
        assertTrue(noSuchObject.getMessage().startsWith("wrong OID"));
    }

    @Test
    public void afterDisconnectRequestsFailUntilSnmpIsStartedAgain() throws Exception {
        BayTechPduNodeMgmt node = connected(V1);
        assertEquals(true, resultOf(node::disconnect));
        // Each listed request must answer the same disconnect message through its handler.
        for (Nodes.Call call : new Nodes.Call[] { node::getNodeInstantaneousPowerData, node::getNodeSysInfo,
            node::getRealTimePduData, h -> node.getOutletState(1, h), h -> node.snmpWalk(h, E) }) {
            assertEquals("node is on disconnect mode, please connect first", failureOf(call).getMessage());
        }
        // getOutletPower answers directly rather than through a handler, and gives -1 where the
        // others answer an error.
        assertEquals(-1, node.getOutletPower(0));

        // Restarting SNMP with the address and community is enough for requests to work again
        // without a new connect.
        node.snmpInit(ADDRESS, "public");
        assertEquals(1234, ((InstantaneousPowerData) resultOf(node::getNodeInstantaneousPowerData)).data);
    }

    @Test
    public void enumeratesEveryChainMember() throws Exception {
        // No connect is made; enumerating the chain works on a fresh node.
        BayTechPduNodeMgmt node = node(V1);
        NodeInfo[] members = (NodeInfo[]) resultOf(node::getProxiedDevices);
        assertEquals(2, members.length);
        NodeSysInfo first = members[0].sysInfo;
        // The first member gives its MAC both as MAC address and as platform id.
        assertEquals(Arrays.asList("PDU", "BayTech RPC-28 PDU", MAC, MAC, "F.10.12", "BT0042817", "Rack A top",
            "Baytech Chain PDU - 1"), Arrays.asList(first.deviceType, first.deviceModel, first.nodeMacAddress,
            first.nodePlatformId, first.nodeFirmwareVer, first.assetTag, first.nodeDesc, first.distinguishedName));
        assertTrue(members[0].caps.capabilities.contains(NodeCapabilityType.HUMIDITY_MONITORING));
        NodeSysInfo second = members[1].sysInfo;
        // The second member is expected to have a null asset tag and its index appended to the
        // first member's MAC as platform id.
        assertEquals(Arrays.asList("BayTech RPC-22 PDU", MAC + ":2", "F.10.09", null, "Rack A bottom",
            "Baytech Chain PDU - 2"), Arrays.asList(second.deviceModel, second.nodePlatformId, second.nodeFirmwareVer,
            second.assetTag, second.nodeDesc, second.distinguishedName));
        assertFalse(members[1].caps.capabilities.contains(NodeCapabilityType.HUMIDITY_MONITORING));
        assertTrue(members[1].caps.capabilities.contains(NodeCapabilityType.INSTANT_POWER));

        // A node made without DISTINGUISHED_NAME recognizes the first member's name.
        assertTrue(node.recognize("Baytech Chain PDU - 1"));
    }

    @Test
    public void systemInfoDescribesThisMemberAndKeepsItsOutletsAndSensors() throws Exception {
        BayTechPduNodeMgmt node = connected(V1);
        NodeSysInfo info = (NodeSysInfo) resultOf(node::getNodeSysInfo);
        assertEquals(Arrays.asList("PDU", "BayTech RPC-28 PDU", "Baytech Chain PDU - 1", MAC, MAC, "F.10.12",
            "BT0042817", "Rack A top"), Arrays.asList(info.deviceType, info.deviceModel, info.distinguishedName,
            info.nodeMacAddress, info.nodePlatformId, info.nodeFirmwareVer, info.assetTag, info.nodeDesc));
        // The outlet count is both reported and kept on the node for the later outlet jobs.
        assertEquals(8, info.outletNumber);
        assertEquals(8, node.outletNumber);
        // Sensor names are kept by sensor index, starting at 1.
        assertEquals(Map.of(1, "Inlet Temp", 2, "Inlet Humidity"), node.sensorName);
        // The bottom half of system info answers with neither a result nor an error.
        assertArrayEquals(new Object[] { null, null }, answer(node::getNodeSysInfoBottomHalf));
    }

    @Test
    public void chainMemberTwoReadsItsOwnRowsAndConvertsFahrenheit() throws Exception {
        BayTechPduNodeMgmt node = connected(MEMBER_2);
        // The second member's model comes from its own row of the model column, which the walk
        // test shows at index 2.
        assertEquals("RPC-22", node.modelName);
        NodeSysInfo info = (NodeSysInfo) resultOf(node::getNodeSysInfo);
        assertEquals(Arrays.asList(null, MAC + ":2", "F.10.09", null, 4, "Rack A bottom"), Arrays.asList(
            info.nodeMacAddress, info.nodePlatformId, info.nodeFirmwareVer, info.assetTag, info.outletNumber, info.nodeDesc));
        assertEquals(Map.of(1, "Rear Temp"), node.sensorName);

        assertEquals(456, ((InstantaneousPowerData) resultOf(node::getNodeInstantaneousPowerData)).data);
        PduRealTimeInfo data = (PduRealTimeInfo) resultOf(node::getRealTimePduData);
        assertEquals(4, data.outlets.length);
        // outlets[0] is outlet 1, while getOutletPower takes the 1-based outlet number, so
        // getOutletPower(3) names the third outlet.
        assertEquals(112, data.outlets[0].power);
        assertEquals(2290, data.phases[0].voltage);
        assertEquals(370, data.temperatureSensors[0].value);
        assertEquals(0, data.humiditySensors.length);
        assertEquals(132, node.getOutletPower(3));

        // this member has no humidity sensor
        assertTrue(failureOf(node::getPDUhumidity) instanceof PluginOperationFailedException);
        // Without a humidity sensor the capability list leaves humidity monitoring out.
        NodeCapabilities caps = (NodeCapabilities) resultOf(node::getNodeCapabilities);
        assertFalse(caps.capabilities.contains(NodeCapabilityType.HUMIDITY_MONITORING));
    }

    @Test
    public void totalPowerIsTheDevicesValue() throws Exception {
        assertEquals(1234, ((InstantaneousPowerData) resultOf(connected(V1)::getNodeInstantaneousPowerData)).data);
    }

    @Test
    public void realTimeDataCoversOutletsPhaseAndSensors() throws Exception {
        PduRealTimeInfo data = (PduRealTimeInfo) resultOf(withSysInfo(V1)::getRealTimePduData);
        // totalPower matches the value getNodeInstantaneousPowerData answers.
        assertEquals(1234, data.totalPower);
        assertEquals(8, data.outlets.length);
        // outlets[2] is outlet 3, so its index field is 3 and its power equals getOutletPower(3)
        // in the outlet test.
        assertEquals(Arrays.asList(131, 2290, 23, 3), Arrays.asList(data.outlets[2].power, data.outlets[2].voltage,
            data.outlets[2].load, data.outlets[2].index));
        String[] states = Arrays.stream(data.outlets).map(o -> o.state).toArray(String[]::new);
        // States are in outlet order, one entry for each of the eight outlets.
        assertArrayEquals(new String[] { "On", "Off", "On", "Off", "Unknown", "On", "On", "Off" }, states);
        assertEquals(2300, data.phases[0].voltage);
        assertEquals(52, data.phases[0].load);
        assertEquals("Inlet Temp", data.temperatureSensors[0].name);
        assertEquals(235, data.temperatureSensors[0].value);
        // Humidity is kept in tenths: 455 with divisor 10 is 45.5, which the humidity test expects
        // truncated to 45.
        assertEquals(455, data.humiditySensors[0].value);
        assertEquals(10, data.humiditySensors[0].valueUnitDivisor);
    }

    @Test
    public void realTimeDataFailsWhenTheStateListDoesNotMatchTheOutletCount() throws Exception {
        BayTechPduNodeMgmt node = withSysInfo(V1);
        // Member 1's comma-separated state list cut to three entries no longer matches the eight
        // outlets stored by system info, so the call must fail rather than answer a short list.
        change(E + ".1.3.5.2.1.11.1", new OctetString("1,0,1"));
        assertTrue(failureOf(node::getRealTimePduData) instanceof PluginOperationFailedException);
    }

    @Test
    public void outletsGiveStatesCountAndPower() throws Exception {
        BayTechPduNodeMgmt node = withSysInfo(V1);
        // The call answers the whole state list, one entry per outlet, not a single outlet's
        // state.
        assertArrayEquals(new String[] { "On", "Off", "On", "Off", "Unknown", "On", "On", "Off" },
            (String[]) resultOf(h -> node.getOutletState(1, h)));
        assertEquals(8, resultOf(node::getOutletNumber));
        assertEquals(131, node.getOutletPower(3));
        assertEquals(181, node.getOutletPower(8));
        // Outlet 9 is past the eight outlets, so -1 is given, as for outlet 0 after disconnect.
        assertEquals(-1, node.getOutletPower(9));
        // In this OID the second-last number is the member index (1) and the last the outlet (3),
        // the layout updatePhaseOutletOIDByIndex rewrites; without the value the outlet's power is
        // -1.
        change(E + ".1.3.5.3.1.8.1.3", null);
        assertEquals(-1, node.getOutletPower(3));
    }

    @Test
    public void setChangesTheValueOnTheDevice() throws Exception {
        BayTechPduNodeMgmt node = connected(V1);
        String states = E + ".1.3.5.2.1.11.1";
        // Changing to the current value only records the original, so restore undoes the set after
        // the test.
        change(states, agent.values.get(new OID(states))); // restored after the test
        CompletableFuture<SnmpPayloadRespBase> done = new CompletableFuture<>();
        // The set goes through the node's SNMP session directly and completes the future from the
        // response callback.
        node.snmp.set(new VariableBinding(new OID(states), new OctetString("0,0,0,0,0,0,0,0")),
            (response, ctx) -> done.complete(response), new CallbackContext());
        // The response echoes the value written, and the agent map now holds it.
        assertEquals(new OctetString("0,0,0,0,0,0,0,0"), done.get(30, TimeUnit.SECONDS).getVariable(0).getVariable());
        assertEquals(new OctetString("0,0,0,0,0,0,0,0"), agent.values.get(new OID(states)));
    }

    @Test
    public void humidityIsTheTruncatedAverageAndAddsItsCapability() throws Exception {
        BayTechPduNodeMgmt node = connected(V1);
        // The single humidity reading 455 in tenths is 45.5, truncated to 45.
        assertEquals(45, ((InstantaneousHumidityData) resultOf(node::getPDUhumidity)).averageHumidity);
        // A changed sensor table value changes the average that getAverageHumidityValue computes
        // on its next read; restore puts it back.
        change(E + ".1.6.2.1.4.1.1.1", new Integer32(4));
        assertEquals(34, node.getAverageHumidityValue().averageHumidity);
        NodeCapabilities caps = (NodeCapabilities) resultOf(node::getNodeCapabilities);
        // After a humidity read the capabilities hold humidity monitoring alongside real-time
        // monitoring.
        assertTrue(caps.capabilities.contains(NodeCapabilityType.HUMIDITY_MONITORING));
        assertTrue(caps.capabilities.contains(NodeCapabilityType.REAL_TIME_MONITORING));
    }

    /** An SNMPv1 trap as the device sends it, received on a loopback port. */
    static byte[] trap(int generic, int specific, Integer module, Integer sensor) throws Exception {
        PDUv1 pdu = new PDUv1();
        // Generic number 6 is the SNMPv1 enterprise-specific trap; the drop test shows a trap with
        // another generic number gives no event.
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID(E));
        pdu.setGenericTrap(generic);
        pdu.setSpecificTrap(specific);
        pdu.setAgentAddress(new IpAddress(ADDRESS));
        // Module and sensor bindings are optional so tests can send traps lacking them; the module
        // number picks the chain member.
        if (module != null) {
            pdu.add(new VariableBinding(new OID(E + ".3.6.0"), new Integer32(module)));
        }
        if (sensor != null) {
            pdu.add(new VariableBinding(new OID(E + ".3.11.0"), new Integer32(sensor)));
        }
        // The receiving socket is bound to a free loopback port before the trap is sent, so the
        // datagram waits in its buffer until receive reads it.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Snmp device = new Snmp(new DefaultUdpTransportMapping());
            CommunityTarget<UdpAddress> target = new CommunityTarget<>(
                new UdpAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort()), new OctetString("public"));
            target.setVersion(SnmpConstants.version1);
            // snmp4j encodes the PDU and sends it over UDP; the test takes the raw bytes instead
            // of letting snmp4j parse them.
            device.trap(pdu, target);
            device.close();
            // 1500 bytes is room enough for one small trap; receive blocks until it arrives.
            DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
            socket.receive(packet);
            // Only the received length is returned, so parsePlatformEvent sees exactly the
            // datagram.
            return Arrays.copyOf(packet.getData(), packet.getLength());
        }
    }

    @Test
    public void trapsBecomeEventsOfTheirChainMember() throws Exception {
        BayTechPduNodeMgmt node = withSysInfo(V1);
        // Specific trap 39 with module 1 and sensor 2 is a sensor event; the sensor name comes
        // from the names system info stored, which is why the node is built with withSysInfo.
        PlatformEventData sensor = node.parsePlatformEvent(trap(6, 39, 1, 2));
        assertEquals(NodeCapabilityType.PDU_SENSOR_EVENT, sensor.type);
        assertEquals("Sensor type: temperature, sensor name: Inlet Humidity, event type: aboveUpperCritical(6)",
            sensor.message);
        assertEquals("Baytech Chain PDU - 1", sensor.distinguishedName);
        assertEquals(InetAddress.getByName(ADDRESS), sensor.source);
        // Specific numbers 46 and 52 map to outlet overload and overload events.
        assertEquals(NodeCapabilityType.PDU_OUTLET_OVERLOAD, node.parsePlatformEvent(trap(6, 46, 1, null)).type);
        assertEquals(NodeCapabilityType.PDU_OVERLOAD_EVENT, node.parsePlatformEvent(trap(6, 52, 1, null)).type);

        // Specific 17 still gives event data, with no type, and module 2 names the second member.
        PlatformEventData other = node.parsePlatformEvent(trap(6, 17, 2, null));
        assertNull(other.type);
        assertEquals("Baytech Chain PDU - 2", other.distinguishedName);
    }

    @Test
    public void trapsThatNameNoKnownEventAreDropped() throws Exception {
        BayTechPduNodeMgmt node = withSysInfo(V1);
        // An unknown specific number gives null, not an error.
        assertNull(node.parsePlatformEvent(trap(6, 99, 1, 1)));
        // Generic 2 is not enterprise-specific, so the specific number 39 is not looked at.
        assertNull(node.parsePlatformEvent(trap(2, 39, 1, 1)));
        // Without the module binding the member cannot be named, and the trap is dropped.
        assertNull(node.parsePlatformEvent(trap(6, 39, null, 1)));
        // Bytes that do not decode as a full trap are dropped rather than thrown.
        assertNull(node.parsePlatformEvent(new byte[] { 0x30, 0x03, 0x02, 0x01 }));
        // Null bytes throw directly instead of giving null.
        assertThrows(PluginIllegalArgumentException.class, () -> node.parsePlatformEvent(null));
    }

    @Test
    public void walkAnswersEveryBindingUnderTheOidAtOnce() throws Exception {
        BayTechPduNodeMgmt node = connected(V1);
        @SuppressWarnings("unchecked")
        List<VariableBinding> bindings = (List<VariableBinding>) resultOf(h -> node.snmpWalk(h, E + ".1.3.5.2.1.24"));
        assertEquals(Arrays.asList(new VariableBinding(new OID(E + ".1.3.5.2.1.24.1"), new OctetString("RPC-28")),
            new VariableBinding(new OID(E + ".1.3.5.2.1.24.2"), new OctetString("RPC-22"))), bindings);
    }
}
