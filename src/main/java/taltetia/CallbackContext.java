/*
 * Carries the node and the caller's event handler into SNMP response callbacks through
 * ctx.userObj.
 */
package taltetia;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CallbackContext {
    public BayTechPduNodeMgmt node;
    public NodeCommEventHandler callerCallback;
}
