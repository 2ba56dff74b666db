/*
 * Builds a NodeSysInfo from the reply to a system-information SNMP get and copies the outlet count
 * into the node. It then walks the environmental-sensor name table with repeated getNext calls,
 * keeping only sensors under this unit's distinguished index. The names go into node.sensorName
 * keyed by sensor number, and the info is then sent to the caller's NodeCommEventHandler.
 * Transport and agent errors are reported as exceptions, but a failure while parsing the reply or
 * walking the sensors still sends whatever info was gathered.
 */
package taltetia;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Hashtable;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetSysInfoCallback implements SnmpGetResponseListener{
	
	/**
	 * Set by the constructor, but onResponse works on the node from the CallbackContext instead.
	 */
	BayTechPduNodeMgmt node = null;

	public GetSysInfoCallback(BayTechPduNodeMgmt node) {
		this.node = node;
	}

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		
		CallbackContext context = (CallbackContext)ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;
		BayTechPduNodeMgmt node = context.node;
		if (ctx.error != null) {
			if(ctx.error instanceof SnmpCommunicationException){
				SnmpCommunicationException e = (SnmpCommunicationException)ctx.error;
				if(e.getReason() == SnmpCommunicationException.SnmpCommunicationExceptionReason.TIME_OUT){
					nceh.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()) );
					return;
				}
			}
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" +ctx.error.getMessage()));
			return;
		}
		if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
			nceh.handleEvent(null, new PluginOperationFailedException("Response error:" +response.getErrorStatus()));
			return;
		}
		// The type, model and distinguished name are filled before parsing, so even a partial
		// result delivered after a parse error carries them.
		NodeSysInfo info = new NodeSysInfo();
		info.deviceType = "PDU";
		info.deviceModel = "BayTech " + node.modelName +" PDU";
		info.distinguishedName = BayTechConfig.BAYTECH_DN_PREFIX + node.distinguishedIndex;
		
		try{
			for(int i=0; i<response.getVariableNumber(); i++){
				VariableBinding vb = response.getVariable(i);
			
					// For distinguished index 1, the upper-cased physical address is both the MAC
					// and the platform id. Other indices get "<address>:<index>" as their platform
					// id, e.g. ":2" appended for index 2, and leave the MAC unset. An empty
					// address leaves both unset.
					if(vb.getOid().startsWith(new OID(BayTechConfig.IfPhysAddressOID))) {
						if (!vb.getVariable().toString().isEmpty()) {
							if (node.distinguishedIndex == 1) {
								info.nodeMacAddress  = vb.getVariable().toString().toUpperCase();
								info.nodePlatformId  = info.nodeMacAddress;
							}
							else {
								info.nodePlatformId  = vb.getVariable().toString().toUpperCase() + ":" + node.distinguishedIndex;
							}
						}
					}			
					else if (vb.getOid().startsWith(new OID(node.updateOIDByIndex(BayTechConfig.firmwareVersionOID)))) {
						info.nodeFirmwareVer = vb.getVariable().toString();
					}
					else if (vb.getOid().startsWith(new OID(BayTechConfig.serialNumberOID))) {
						if (node.distinguishedIndex == 1) {
							info.assetTag = vb.getVariable().toString();
						}
					}
					else if (vb.getOid().startsWith(new OID(node.updateOIDByIndex(BayTechConfig.outletNumberOID)))) {
						// Later callbacks rely on node.outletNumber: the real-time read checks the
						// state list against it and the outlet-state read sizes its default array
						// with it.
						info.outletNumber = vb.getVariable().toInt();
						node.outletNumber = info.outletNumber;
					}
					else if (vb.getOid().startsWith(new OID(node.updateOIDByIndex(BayTechConfig.rpcnameOID)))) {
						info.nodeDesc = vb.getVariable().toString();
					}
				}
			}
		catch (Exception e) {
			// A parse failure delivers the partial info as success and skips the sensor walk.
			nceh.handleEvent(info, null);
			return;
		}
		
		Hashtable<Integer, String> sensors = new Hashtable<Integer, String>();
		try {
		SnmpPayloadRespBase ret = null;
		// The start OID is envSensorNameOID followed by the distinguished index and one trailing 0
		// left by array initialisation, so the first getNext lands on this unit's first sensor
		// name.
		int[] sensorNameOID = new int[BayTechConfig.envSensorNameOID.length+2];
		int idx = 0;
		for (int tmp : BayTechConfig.envSensorNameOID)
			sensorNameOID[idx++] = tmp;
		sensorNameOID[idx] = node.distinguishedIndex;
		
		
			// Each getNext returns the next binding in the table, and its OID becomes the next
			// starting point. The walk ends when getNext throws or a binding falls outside the
			// envSensorNameOID subtree.
			while(true){
					try {
						ret = node.snmp.getNext(sensorNameOID);
					} catch (Exception e) {
						break;
					}
					for (int j=0; j<ret.getVariableNumber(); j++) {
	
						VariableBinding vb = ret.getVariable(j);
						if (vb.getOid().startsWith(new OID(BayTechConfig.envSensorNameOID))) {
							sensorNameOID = vb.getOid().toIntArray();
							// The second-to-last OID element identifies the unit and the last
							// identifies the sensor. For example, with distinguished index 2, an
							// OID ending in .2.5 stores its name under key 5.
							if (vb.getOid().get(sensorNameOID.length-2) == node.distinguishedIndex) {
								String name = vb.getVariable().toString();
								int index = vb.getOid().get(sensorNameOID.length-1);
								sensors.put(index,name);
							}
						}
						else {
							// Returning here still runs the finally block, so the sensors found so
							// far are stored and the info is delivered.
							return;
						}
					}
			}
		}
		finally {
			// The map, possibly empty, replaces node.sensorName and the info is delivered however
			// the walk ended, including by return or exception.
			node.sensorName = sensors;
			nceh.handleEvent(info, null);
		}
	}

}
