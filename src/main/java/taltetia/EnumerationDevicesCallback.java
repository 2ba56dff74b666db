/*
 * Handles the reply to a module-count request and then enumerates each chained PDU module. The
 * first reply must hold only bindings under rpcModuleCount, whose value sets how many modules to
 * visit, or 8 if it holds none. For each index from 1 upward, the code probes humidity, runs an
 * SNMP get through node.snmp and fills a NodeInfo with model, firmware, name, platform ID and
 * distinguished name. Any error reports (null, exception) and stops, so the handler gets either
 * every module or none; on success it gets the whole NodeInfo array.
 */
package taltetia;

import static taltetia.BayTechConfig.IfPhysAddressOID;
import static taltetia.BayTechConfig.firmwareVersionOID;
import static taltetia.BayTechConfig.modelOID;
import static taltetia.BayTechConfig.outletStateMonitoring;
import static taltetia.BayTechConfig.power;
import static taltetia.BayTechConfig.realTimeMonitoring;
import static taltetia.BayTechConfig.realTimeOutletMonitoring;
import static taltetia.BayTechConfig.rpcModuleCount;
import static taltetia.BayTechConfig.rpcnameOID;
import static taltetia.BayTechConfig.serialNumberOID;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeInfo;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.ArrayList;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpCommunicationException.SnmpCommunicationExceptionReason;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class EnumerationDevicesCallback implements SnmpGetResponseListener {

    /**
     * Module 1 is queried with the unindexed OIDs plus the physical-address and serial OIDs, five
     * in all; other modules get three indexed OIDs in a different order. Order does not matter
     * because onResponse matches replies by OID prefix, not by position.
     */
    private int[][] getRequestOIDs(BayTechPduNodeMgmt node, int index) {
        if (index == 1) {
            return new int[][] { modelOID, firmwareVersionOID, IfPhysAddressOID, serialNumberOID, rpcnameOID };
        } else {
            return new int[][] { node.updateOIDByIndex(firmwareVersionOID, index), node.updateOIDByIndex(modelOID, index),node
                .updateOIDByIndex(rpcnameOID, index) };
        }
    }

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        BayTechPduNodeMgmt node = context.node;

        if (null != ctx.error) {
            // error case
            if (ctx.error instanceof SnmpCommunicationException) {
                SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
                if (SnmpCommunicationExceptionReason.TIME_OUT == e.getReason()) {
                    nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
                    return;
                }
            }
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + ctx.error.getMessage()));
            return;
        }
        // check if response is parsable
        if (!(response.getErrorIndex() <= 0 && response.getErrorStatus() <= 0)) {
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorStatus()));
            return;
        }

        // Used only if the reply carries no bindings; otherwise the last binding's integer value
        // replaces it, and a value of 0 or below yields an empty result.
        int moduleCount = 8;

        for (int i = 0; i < response.getVariableNumber(); i++) {
            VariableBinding vb = response.getVariable(i);

            // Any binding outside rpcModuleCount, or one holding an exception value, aborts before
            // any module is queried.
            if (!vb.getOid().startsWith(new OID(rpcModuleCount)) || vb.isException()) {
                nceh.handleEvent(null,
                    new PluginOperationFailedException("wrong OID " + vb.getOid().toString() + " is returned"));
                return;
            } else {
                moduleCount = vb.getVariable().toInt();
            }
        }

        // we got here because we got the number of sub-devices (or chain links)
        int index = 1;

        ArrayList<NodeInfo> nodeList = new ArrayList<>();
        String macAddress = null;
        // index only advances after a module is fully read, and every failure path returns, so the
        // loop either completes or ends the call.
        while (index <= moduleCount) {
            try {
                NodeInfo nodeInfo = new NodeInfo();
                nodeInfo.sysInfo = new NodeSysInfo();
                nodeInfo.caps = new NodeCapabilities();

                nodeInfo.caps.addCapability(power);
                nodeInfo.caps.addCapability(realTimeMonitoring);
                nodeInfo.caps.addCapability(realTimeOutletMonitoring);
                nodeInfo.caps.addCapability(outletStateMonitoring);
                // This sets the index on the shared node object, so per-index lookups such as the
                // humidity check act on this module. The node gets its own index back afterwards.
                int ownIndex = node.distinguishedIndex;
                // The saved index is written back only if getAverageHumidityValue returns; if it
                // throws, control goes to the catch below and distinguishedIndex keeps this
                // module's index.
                node.distinguishedIndex = index;

                if (node.getAverageHumidityValue() != null) {
                    nodeInfo.caps.addCapability(NodeCapabilityType.HUMIDITY_MONITORING);
                }
                node.distinguishedIndex = ownIndex;

                // The get returns its response directly, so modules are read one after another
                // inside this callback; for module 3 it requests the firmware, model and name OIDs
                // rewritten by updateOIDByIndex with 3.
                SnmpPayloadRespBase res = node.snmp.get(getRequestOIDs(node, index));
                // Like the initial response, both the error index and the error status are checked.
                if (res.getErrorIndex() <= 0 && res.getErrorStatus() <= 0) {
                    for (int i = 0; i < res.getVariableNumber(); i++) {
                        VariableBinding vb = res.getVariable(i);
                        if (vb.isException()) {
                            nceh.handleEvent(null,
                                new PluginOperationFailedException("wrong OID " + vb.getOid().toString() + " is returned"));
                            return;
                        }
                        String value = vb.getVariable().toString();
                        // The branches are tried in order, and a binding that matches none is
                        // ignored; the physical-address and serial checks are limited to index 1,
                        // matching the OIDs that only module 1 requests.
                        if ((index == 1) && (vb.getOid().startsWith(new OID(IfPhysAddressOID)))) {
                            // macAddress lives outside the loop, so the value read for module 1 is
                            // reused to build later modules' platform IDs.
                            macAddress = value.toUpperCase();
                            nodeInfo.sysInfo.nodeMacAddress = macAddress;
                            nodeInfo.sysInfo.nodePlatformId = macAddress;
                        } else if (vb.getOid().startsWith(new OID(node.updateOIDByIndex(modelOID, index)))) {
                            nodeInfo.sysInfo.deviceModel = "BayTech " + value + " PDU";
                            nodeInfo.sysInfo.deviceType = "PDU";
                        } else if (vb.getOid().startsWith(new OID(node.updateOIDByIndex(firmwareVersionOID, index)))) {
                            nodeInfo.sysInfo.nodeFirmwareVer = value;
                        } else if ((index == 1) && (vb.getOid().startsWith(new OID(serialNumberOID)))) {
                            nodeInfo.sysInfo.assetTag = value;
                        } else if (vb.getOid().startsWith(new OID(node.updateOIDByIndex(rpcnameOID, index)))) {
                            nodeInfo.sysInfo.nodeDesc = value;
                        }
                    }

                    // if this is not a master PDU (pdu with index 1) we should
                    // add the index to the platform ID (Mac address)
                    if (index > 1 && macAddress != null) {
                        // For example, module 3 gets the module-1 MAC followed by ":3"; if module
                        // 1 returned no address, later modules skip this assignment.
                        nodeInfo.sysInfo.nodePlatformId = macAddress + ":" + index;
                    }

                    // Yields names such as "Baytech Chain PDU - 2", which
                    // BayTechConfig.chainPattern parses back to 2.
                    nodeInfo.sysInfo.distinguishedName = BayTechConfig.BAYTECH_DN_PREFIX + index;

                    index++;
                    nodeList.add(nodeInfo);
                } else {
                    nceh.handleEvent(null,
                        new PluginOperationFailedException("Response error:" + res.getErrorText()));
                    return;
                }
            } catch (Exception e) {
                // Covers exceptions from the humidity probe, the SNMP get and value conversion,
                // each reported as one operation failure that ends enumeration.
                nceh.handleEvent(null,
                    new PluginOperationFailedException("Failed to enumerate devices. Exception: " + e.getMessage()));
                return;
            }
        }
        // happy case
        nceh.handleEvent(nodeList.toArray(new NodeInfo[0]), null);
    }
}
