package taltetia;

import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * OSGi entry point that registers the plugin manager singleton as a PluginMgmt service.
 */
public class TalteTiaActivator implements BundleActivator {
    private ServiceRegistration reg;
    @Override
    public void start(BundleContext context) throws Exception {
        // SNMP must be initialized before the service becomes visible, so that no caller gets a
        // node before the library is ready. If init throws, start fails and nothing is registered.
        TalteTiaMgmt.init();
        reg = context.registerService(PluginMgmt.class.getName(), TalteTiaMgmt.getInstance(), null);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The service is unregistered before SNMP is shut down, so it is never offered with SNMP
        // closed.
        reg.unregister();
        TalteTiaMgmt.fina();
    }
}
