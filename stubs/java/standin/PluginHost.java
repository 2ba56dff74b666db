// Stand-in for the host program that loads this plug-in: it starts an embedded Felix framework and the
// bundle's activator, looks the PluginMgmt service up, makes one node and runs the commands given to it.
package standin;

import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.NodeProxy;
import com.intel.dcm.intf.plugin.PDUMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import taltetia.TalteTiaActivator;

public class PluginHost {
    /** Keeps the first answer of one call. */
    static class Answer implements NodeCommEventHandler {
        final CompletableFuture<Object[]> done = new CompletableFuture<>();

        @Override
        public void handleEvent(Object result, Exception error) {
            done.complete(new Object[] { result, error });
        }
    }

    public static void main(String[] args) throws Exception {
        Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, "target/felix-cache",
            Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
        felix.start();
        BundleContext context = felix.getBundleContext();
        TalteTiaActivator activator = new TalteTiaActivator();
        activator.start(context);
        int status = 0;
        try {
            PluginMgmt plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
            Answer made = new Answer();
            try {
                made.handleEvent(plugin.getNodeMgmtInstance(load(args[0])), null);
            } catch (Exception e) {
                made.handleEvent(null, e);
                status = 1;
            }
            NodeMgmt node = (NodeMgmt) print("node", made);
            for (int i = 1; node != null && i < args.length; i++) {
                run(plugin, node, args[i]);
            }
        } finally {
            activator.stop(context);
            felix.stop();
            felix.waitForStop(10000);
        }
        System.exit(status);
    }

    static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(file)) {
            properties.load(reader);
        }
        return properties;
    }

    static void run(PluginMgmt plugin, NodeMgmt node, String command) throws Exception {
        String name = command.split("=", 2)[0];
        String arg = command.contains("=") ? command.split("=", 2)[1] : "";
        Answer answer = new Answer();
        try {
            switch (name) {
                case "plugin":
                    answer.handleEvent(new Object[] { plugin.getPluginProperties(), plugin.getPluginCapabilities(),
                        plugin.getServerMgmtInstance(new Properties()) }, null);
                    break;
                case "connect":
                    node.connect(answer);
                    break;
                case "disconnect":
                    node.disconnect(answer);
                    break;
                case "devices":
                    ((NodeProxy) node).getProxiedDevices(answer);
                    break;
                case "sysinfo":
                    node.getNodeSysInfo(answer);
                    break;
                case "power":
                    ((NodeMonitoring) node).getNodeInstantaneousPowerData(answer);
                    break;
                case "realtime":
                    ((PDUMgmt) node).getRealTimePduData(answer);
                    break;
                case "outlets":
                    ((PDUMgmt) node).getOutletState(0, answer);
                    break;
                case "outletcount":
                    ((PDUMgmt) node).getOutletNumber(answer);
                    break;
                case "outletpower":
                    answer.handleEvent(((PDUMgmt) node).getOutletPower(Integer.parseInt(arg)), null);
                    break;
                case "humidity":
                    ((PDUMgmt) node).getPDUhumidity(answer);
                    break;
                case "caps":
                    node.getNodeCapabilities(answer);
                    break;
                case "periods":
                    ((NodeMonitoring) node).getAvailablePowerSamplingPeriods(answer);
                    break;
                case "walk":
                    node.snmpWalk(answer, arg);
                    break;
                case "recognize":
                    answer.handleEvent(((NodeProxy) node).recognize(arg), null);
                    break;
                case "events":
                    Answer registered = new Answer();
                    node.registerOnEvents(registered, NodeCapabilityType.values());
                    print("events register", registered);
                    node.deregisterOnEvents(answer, NodeCapabilityType.values());
                    break;
                case "set":
                    answer.handleEvent(node.setNodeProperties(load(arg)), null);
                    break;
                case "setoutlet":
                    ((PDUMgmt) node).setOutletState(Integer.parseInt(arg.split(",")[0]), arg.split(",")[1], answer);
                    break;
                case "trap":
                    try (DatagramSocket socket = new DatagramSocket(Integer.parseInt(arg), InetAddress.getLoopbackAddress())) {
                        System.out.println("trap: waiting on " + socket.getLocalSocketAddress());
                        DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
                        socket.receive(packet);
                        answer.handleEvent(node.parsePlatformEvent(Arrays.copyOf(packet.getData(), packet.getLength())), null);
                    }
                    break;
                default:
                    answer.handleEvent(null, new IllegalArgumentException("unknown command"));
            }
        } catch (Exception e) {
            answer.handleEvent(null, e);
        }
        print(command, answer);
    }

    /** Prints the answer and returns its result. */
    static Object print(String command, Answer answer) throws Exception {
        Object[] outcome = answer.done.get(120, TimeUnit.SECONDS);
        Exception error = (Exception) outcome[1];
        System.out.println(command + ": " + (error == null ? describe(outcome[0])
            : "error " + error.getClass().getSimpleName() + ": " + error.getMessage()));
        return outcome[0];
    }

    /** The host API's data types by their public fields, arrays and collections item by item. */
    static String describe(Object value) throws IllegalAccessException {
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
            value = items;
        }
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        if (value == null || value instanceof Enum || !value.getClass().getName().startsWith("com.intel.dcm")) {
            return String.valueOf(value);
        }
        List<String> fields = new ArrayList<>();
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field.getName() + "=" + describe(field.get(value)));
            }
        }
        return "{" + String.join(", ", fields) + "}";
    }
}
