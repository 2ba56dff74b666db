/*
 * Turns the reply to a total-power SNMP get into an InstantaneousPowerData and passes it to the
 * NodeCommEventHandler taken from the CallbackContext in ctx.userObj. A timeout is reported as
 * PluginCommunicationException. Other transport errors, an agent error status or an unexpected OID
 * are reported as PluginOperationFailedException.
 */
package taltetia;

import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetInstantaneousPowerCallback implements SnmpGetResponseListener{

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext)ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;
		
		int power = BayTechConfig.NO_VALUE;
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
		// Only the first binding is examined. It must fall under the node's total-power OID, or
		// the reply is rejected.
		VariableBinding vb = response.getVariable(0);
		if (vb.getOid().startsWith(new OID(context.node.updateOIDByIndex(BayTechConfig.totalPowerOID))))
			power = vb.getVariable().toInt();
		else{
			nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" +vb.getOid().toString() +" is returned"));
			return;			
		}	
		
		// The raw integer is passed on unscaled; power stays NO_VALUE only on paths that return
		// before this point.
		InstantaneousPowerData instantPower = new InstantaneousPowerData();
		instantPower.data = power;
		nceh.handleEvent(instantPower, null);
		
	}
}
