/*
 * Reads the outlet state string from an SNMP get reply, maps each comma-separated code to "On",
 * "Off" or "Unknown", and passes the resulting String[] to the NodeCommEventHandler from the
 * CallbackContext. Transport errors, agent errors and unexpected OIDs are reported as
 * handleEvent(null, exception), with a timeout as PluginCommunicationException.
 */
package taltetia;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetOutletStateCallback implements SnmpGetResponseListener{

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
		
		// If the reply has no bindings, this array of node.outletNumber nulls is what gets
		// delivered. When the state binding is present it is replaced by the split array, whose
		// length follows the reply, not outletNumber.
		String[] outletState = new String[node.outletNumber];
		String reading = null;
		for (int i=0; i<response.getVariableNumber(); i++) {
			
			VariableBinding vb = response.getVariable(i);
			
			if(vb.getOid().startsWith(new OID(node.updateOIDByIndex(BayTechConfig.outletStateOID)))){
				reading = vb.getVariable().toString();
				// For example, "1,0,5" becomes ["On", "Off", "Unknown"]: 1 or 3 map to On, 0 or 4
				// map to Off, and anything else maps to Unknown.
				outletState = reading.split(",");
				for(int j =0; j<outletState.length;j++){
					if(outletState[j].equals("1")||outletState[j].equals("3")){
						outletState[j] = "On";
					}
					else if(outletState[j].equals("0")||outletState[j].equals("4")){
						outletState[j] = "Off";
					}
					else{
						outletState[j] = "Unknown";
					}
				}
			}
			else{
				nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" +vb.getOid().toString() +" is returned"));
				return;
			}
		}
		
		nceh.handleEvent(outletState, null);
	}
		
	
}
