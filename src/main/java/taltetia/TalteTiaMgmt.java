/*
 * Serves as the plugin's single PluginMgmt instance and guards one-time start and stop of the SNMP
 * library with a static flag, so repeated init or fina calls do nothing. The node-management
 * factory builds a new BayTechPduNodeMgmt from the given properties on every call. Plugin
 * properties and capabilities come straight from BayTechConfig's shared statics.
 */
package taltetia;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import ni.snmplib.SnmpBaseImpl;

public class TalteTiaMgmt implements PluginMgmt {

    private static final TalteTiaMgmt instance = new TalteTiaMgmt();
    
    static boolean SnmpInitialized = false;

    private TalteTiaMgmt() {
        
    }
    
    static public void init() throws Exception {
        // The flag is set only after SnmpBaseImpl.init succeeds, so a failed start is logged,
        // rethrown and can be retried.
        if (!SnmpInitialized) {
            try {
                SnmpBaseImpl.init();
                SnmpInitialized = true;
            } catch (Exception e) {
                PluginLogger.error("faile to initialize SNMP :" + e.getMessage());
                throw e;
            }
        }
    }

    static public void fina() throws Exception {
        if (SnmpInitialized) {
            // If SnmpBaseImpl.fina throws, the flag stays true and a later fina call tries again.
            SnmpBaseImpl.fina();
            SnmpInitialized = false;
        }
    }

    public static TalteTiaMgmt getInstance() {
        return instance;
    }

    /* 
     * @see com.intel.dcm.intf.plugin.PluginMgmt#getPluginProperties()
     */
    public PropertyEx[] getPluginProperties() {
        return BayTechConfig.pduProperties;
    }

    /* 
     * @see com.intel.dcm.intf.plugin.PluginMgmt#getPluginCapabilities()
     */
    public NodeCapabilities getPluginCapabilities() {
        return BayTechConfig.pduCapabilities;
    }

    /* 
     * @see com.intel.dcm.intf.plugin.PluginMgmt#getNodeMgmtInstance(java.util.Properties)
     */
    @Override
    public NodeMgmt getNodeMgmtInstance(Properties nodeProperties)
        throws PluginIllegalArgumentException, PluginInitializationException {
        return new BayTechPduNodeMgmt(nodeProperties);
    }

    /* 
     * @see com.intel.dcm.intf.plugin.PluginMgmt#getServerMgmtInstance(java.util.Properties)
     */
    @Override
    public ServerMgmt getServerMgmtInstance(Properties serverProperties)
        throws PluginIllegalArgumentException, PluginInitializationException {
        // No server management is offered; callers get null rather than an exception.
        return null;
    }

}
