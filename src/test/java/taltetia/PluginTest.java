/*
 * Covers the plug-in jobs that never reach a device: the activator inside an embedded Felix
 * framework, the plug-in description, building nodes from property lists, property changes and
 * rejections, sampling periods, chain naming and OID rewriting, event handshakes and unsupported
 * calls. Nodes are made through the host singleton with the Nodes helpers and point at a loopback
 * address with no agent behind it. Calls that answer through a handler are awaited with answer,
 * resultOf or failureOf. The with helper is shared with PduDeviceTest for extending property
 * lists.
 */
package taltetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static taltetia.Nodes.answer;
import static taltetia.Nodes.failureOf;
import static taltetia.Nodes.node;
import static taltetia.Nodes.props;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The jobs that need no device: start and stop, the plug-in description, node properties, sampling
 * periods, chain naming, event handshakes and unsupported operations.
 */
public class PluginTest {
    /**
     * SNMPv1 properties with no REQUESTED_TIMEOUT; no agent is started here, so only jobs that
     * need no device answer can pass with them.
     */
    static final String[] V1 = { "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public" };

    /**
     * Appends pairs to a property list; since props sets keys in order, a repeated key takes the
     * appended value, so adding SNMP_AUTHENTICATION_PROTOCOL MD5 to a list with SHA yields MD5.
     */
    static String[] with(String[] base, String... more) {
        String[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    @Test
    public void activatorRegistersThePluginServiceAfterSnmpAndRemovesItOnStop() throws Exception {
        // Storage is cleaned on first init so bundles cached by an earlier run are not brought
        // back.
        Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-test",
            Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        felix.start();
        try {
            BundleContext context = felix.getBundleContext();
            TalteTiaActivator activator = new TalteTiaActivator();
            // Starting the activator must initialize SNMP and register the host singleton itself
            // as the PluginMgmt service.
            activator.start(context);
            assertTrue(TalteTiaMgmt.SnmpInitialized);
            assertSame(TalteTiaMgmt.getInstance(),
                context.getService(context.getServiceReference(PluginMgmt.class.getName())));

            // Stopping must undo both: SNMP marked off and no PluginMgmt service left.
            activator.stop(context);
            assertFalse(TalteTiaMgmt.SnmpInitialized);
            assertNull(context.getServiceReference(PluginMgmt.class.getName()));
        } finally {
            // Stopped in finally so a failed assertion does not leave the framework running; the
            // wait is capped at ten seconds.
            felix.stop();
            felix.waitForStop(10000);
        }
    }

    @Test
    public void pluginDescribesItsPropertiesAndOffersNoServerManager() throws Exception {
        PluginMgmt plugin = TalteTiaMgmt.getInstance();
        PropertyEx[] properties = plugin.getPluginProperties();
        // The plug-in hands out BayTechConfig's own arrays, not copies.
        assertSame(BayTechConfig.pduProperties, properties);
        PropertyEx protocol = Arrays.stream(properties).filter(p -> p.name.equals("SNMP_PROTOCOL")).findFirst().get();
        // The first option marks the property mandatory and the second lists the allowed values
        // separated by a bar.
        assertEquals(OptionType.MANDATORY, protocol.options[0].type);
        assertEquals("V1|V3", protocol.options[1].value);
        assertSame(BayTechConfig.pduCapabilities, plugin.getPluginCapabilities());
        // An empty property set gives no server manager.
        assertNull(plugin.getServerMgmtInstance(new Properties()));
    }

    @Test
    public void nodeIsMadeForValidPropertiesAndReportsConnectionChanges() throws Exception {
        BayTechPduNodeMgmt node = node(V1);
        // Setting the properties the node was made with reports no change; a differing timeout,
        // community or other value reports true.
        assertFalse(node.setNodeProperties(props(V1)));
        assertTrue(node.setNodeProperties(props(with(V1, "REQUESTED_TIMEOUT", "5"))));
        assertTrue(node.setNodeProperties(props("SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "other")));

        // Lower-case v3 is accepted as the protocol.
        String[] v3 = { "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "v3", "SNMP_USER", "shaaes",
            "SNMP_AUTHENTICATION_PASSWORD", "shaauthpass", "SNMP_AUTHENTICATION_PROTOCOL", "SHA" };
        assertTrue(node.setNodeProperties(props(v3)));
        // The node keeps the last set properties, so repeating them reports false.
        assertFalse(node.setNodeProperties(props(v3)));
        assertTrue(node.setNodeProperties(props(with(v3, "SNMP_AUTHENTICATION_PROTOCOL", "MD5"))));
        assertTrue(node.setNodeProperties(props(with(v3, "DISTINGUISHED_NAME", "Baytech Chain PDU - 2"))));
    }

    @Test
    public void invalidNodePropertiesAreRejected() throws Exception {
        // Each list misses or empties a required value, names a host that does not resolve or an
        // unknown protocol, gives V3 without a user or encryption without authentication, or
        // writes the chain name without its dash.
        String[][] invalid = {
            { "SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public" },
            { "SNMP_ADDRESS", "", "SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public" },
            { "SNMP_ADDRESS", "127.0.0.1", "SNMP_COMMUNITY_STRING", "public" },
            { "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "", "SNMP_COMMUNITY_STRING", "public" },
            { "SNMP_ADDRESS", "pdu.invalid", "SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "public" },
            { "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V2", "SNMP_COMMUNITY_STRING", "public" },
            { "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V1" },
            { "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V1", "SNMP_COMMUNITY_STRING", "" },
            { "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V3" },
            { "SNMP_ADDRESS", "127.0.0.1", "SNMP_PROTOCOL", "V3", "SNMP_USER", "md5des",
                "SNMP_ENCRYPTION_PASSWORD", "md5privpass", "SNMP_ENCRYPTION_PROTOCOL", "DES" },
            with(V1, "DISTINGUISHED_NAME", "Baytech Chain PDU 2"),
        };
        for (String[] properties : invalid) {
            // The message names the list that failed to throw.
            assertThrows(Arrays.toString(properties), PluginIllegalArgumentException.class, () -> node(properties));
        }

        BayTechPduNodeMgmt node = node(V1);
        // A name whose index is not a number is rejected by setNodeProperties too, and the node
        // keeps its properties, so the original list still reports false.
        assertThrows(PluginIllegalArgumentException.class,
            () -> node.setNodeProperties(props(with(V1, "DISTINGUISHED_NAME", "Baytech Chain PDU - x"))));
        assertFalse(node.setNodeProperties(props(V1)));
    }

    @Test
    public void oneSamplingPeriodFromOneTo32767IsOffered() throws Exception {
        // The one range runs from 1 to 32767, the largest short value.
        SamplingPeriod[] periods = (SamplingPeriod[]) Nodes.resultOf(node(V1)::getAvailablePowerSamplingPeriods);
        assertEquals(1, periods.length);
        assertEquals(1, periods[0].minVal);
        assertEquals(32767, periods[0].maxVal);
    }

    @Test
    public void chainMemberRecognizesItsNameAndRewritesOidsForItsIndex() throws Exception {
        BayTechPduNodeMgmt member = node(with(V1, "DISTINGUISHED_NAME", "Baytech Chain PDU - 2"));
        // Recognition compares whole names, so a zero-padded index does not match and null gives
        // false.
        assertTrue(member.recognize("Baytech Chain PDU - 2"));
        assertFalse(member.recognize("Baytech Chain PDU - 1"));
        assertFalse(member.recognize("Baytech Chain PDU - 02"));
        assertFalse(member.recognize(null));

        // For member 2 the last number becomes 2 in a returned array, while BayTechConfig.modelOID
        // still ends in 1, so the shared array is not written.
        int[] model = member.updateOIDByIndex(BayTechConfig.modelOID);
        assertEquals(2, model[model.length - 1]);
        assertEquals(1, BayTechConfig.modelOID[BayTechConfig.modelOID.length - 1]);
        // The serial number OID comes back as the very same array for member 2.
        assertSame(BayTechConfig.serialNumberOID, member.updateOIDByIndex(BayTechConfig.serialNumberOID));
        // The two-argument form sets the given index instead of the member's own.
        assertEquals(3, member.updateOIDByIndex(BayTechConfig.modelOID, 3)[model.length - 1]);

        // Phase and outlet OIDs carry the member in the second-last place: member 2 turns the
        // trailing 1, 1 into 2, 1.
        int[] outlet = member.updatePhaseOutletOIDByIndex(BayTechConfig.outletPowerOID);
        assertArrayEquals(new int[] { 2, 1 }, Arrays.copyOfRange(outlet, outlet.length - 2, outlet.length));
        assertEquals(1, BayTechConfig.outletPowerOID[outlet.length - 2]);

        // updateOID writes the last three numbers in place, so a clone keeps
        // BayTechConfig.sensorTypeOID intact.
        int[] sensor = BayTechConfig.sensorTypeOID.clone();
        member.updateOID(sensor, 7, 2, 3);
        assertArrayEquals(new int[] { 7, 2, 3 }, Arrays.copyOfRange(sensor, sensor.length - 3, sensor.length));

        BayTechPduNodeMgmt first = node(V1);
        assertTrue(first.recognize("Baytech Chain PDU - 1"));
        // Member 1 gets the shared arrays back, with no copy.
        assertSame(BayTechConfig.modelOID, first.updateOIDByIndex(BayTechConfig.modelOID));
        assertSame(BayTechConfig.outletPowerOID, first.updatePhaseOutletOIDByIndex(BayTechConfig.outletPowerOID));
    }

    @Test
    public void eventHandshakesAnswerNothingAndNeedAHandlerAndTypes() throws Exception {
        BayTechPduNodeMgmt node = node(V1);
        NodeCapabilityType[] types = { NodeCapabilityType.PDU_SENSOR_EVENT };
        Object[] nothing = { null, null };
        // Registering answers a null result and null error through the handler and sets
        // eventRegistered; deregistering clears it.
        assertArrayEquals(nothing, answer(h -> node.registerOnEvents(h, types)));
        assertTrue(node.eventRegistered);
        assertArrayEquals(nothing, answer(h -> node.deregisterOnEvents(h, types)));
        assertFalse(node.eventRegistered);
        assertArrayEquals(nothing, answer(h -> node.recycleNodeEventResource(h, "resource")));

        // A null handler or null type list throws directly instead of answering through a handler.
        assertThrows(PluginIllegalArgumentException.class, () -> node.registerOnEvents(null, types));
        assertThrows(PluginIllegalArgumentException.class, () -> node.registerOnEvents((r, e) -> { }, null));
        assertThrows(PluginIllegalArgumentException.class, () -> node.deregisterOnEvents((r, e) -> { }, null));
        assertThrows(PluginIllegalArgumentException.class, () -> node.recycleNodeEventResource(null, "resource"));
    }

    @Test
    public void unsupportedOperationsAnswerUnsupported() throws Exception {
        BayTechPduNodeMgmt node = node(V1);
        // Outlet switching, power measurement and power on or off answer an unsupported-operation
        // error through the handler.
        assertTrue(failureOf(h -> node.setOutletState(1, "Off", h)) instanceof PluginUnsupportedOperationException);
        assertTrue(failureOf(node::getNodePowerMeasurement) instanceof PluginUnsupportedOperationException);
        assertTrue(failureOf(h -> node.setNodePowerOnOffState(h, null, true)) instanceof PluginUnsupportedOperationException);
        // A null handler throws an argument error instead of the unsupported answer.
        assertThrows(PluginIllegalArgumentException.class, () -> node.setOutletState(1, "Off", null));
    }
}
