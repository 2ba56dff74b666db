/*
 * Handles the reply to an SNMP get of the model OID. It recovers the node and the caller's handler
 * from the CallbackContext in ctx.userObj and reports exactly one outcome to that handler. A
 * transport timeout becomes PluginCommunicationException. Any other transport error, protocol
 * error or unexpected binding becomes PluginOperationFailedException. Otherwise each binding's
 * text is stored in node.modelName and the handler receives true.
 */
package taltetia;

import static taltetia.BayTechConfig.modelOID;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpCommunicationException.SnmpCommunicationExceptionReason;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class ConnectCallback implements SnmpGetResponseListener {

    @Override
    public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
        CallbackContext context = (CallbackContext) ctx.userObj;
        NodeCommEventHandler nceh = context.callerCallback;
        BayTechPduNodeMgmt node = context.node;

        if (null != ctx.error) {
            // error case
            if (ctx.error instanceof SnmpCommunicationException) {
                SnmpCommunicationException e = (SnmpCommunicationException) ctx.error;
                // Only a timeout is reported as a communication failure; every other
                // SnmpCommunicationException falls through to the generic failure below.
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
            // A positive error index or error status fails the call; values of zero or below on
            // both fields let parsing continue.
            nceh.handleEvent(null, new PluginOperationFailedException("Response error:" + response.getErrorText()));
            return;
        }

        try {
            for (int i = 0; i < response.getVariableNumber(); i++) {
                VariableBinding vb = response.getVariable(i);

                // Each binding must lie under the node's model OID as updateOIDByIndex rewrites
                // it. With several bindings the last one's text wins; with none, the handler still
                // gets true and modelName keeps its earlier value.
                if (!vb.getOid().startsWith(new OID(node.updateOIDByIndex(modelOID))) || vb.isException()) {
                    nceh.handleEvent(null,
                        new PluginOperationFailedException("wrong OID " + vb.getOid().toString() + " is returned"));
                    return;
                } else {
                    node.modelName = vb.getVariable().toString();
                }
            }
        } catch (Exception e) {
            // Any exception while reading bindings is reported instead of propagating, so the
            // handler is still called once.
            nceh.handleEvent(null,
                new PluginOperationFailedException("Invalide response from device. Error message: " + e.getMessage()));
            return;
        }

        // happy case
        nceh.handleEvent(true, null);
    }

}
