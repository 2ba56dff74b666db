package taltetia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Makes nodes the host's way, through the PluginMgmt service object, and waits for the one answer
 * that a node call hands to its handler.
 */
class Nodes {
    /**
     * Runs one node call with the given handler. Anything it throws escapes answer at once instead
     * of waiting out the timeout.
     */
    interface Call {
        void run(NodeCommEventHandler handler) throws Exception;
    }

    static Properties props(String... keysAndValues) {
        Properties properties = new Properties();
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return properties;
    }

    static BayTechPduNodeMgmt node(String... keysAndValues) throws Exception {
        return (BayTechPduNodeMgmt) TalteTiaMgmt.getInstance().getNodeMgmtInstance(props(keysAndValues));
    }

    /** The result and the error that the call hands to its handler. */
    static Object[] answer(Call call) throws Exception {
        CompletableFuture<Object[]> done = new CompletableFuture<>();
        // Only the first answer counts, since complete ignores later ones.
        call.run((result, error) -> done.complete(new Object[] { result, error }));
        // A call that never answers fails after 30 seconds with TimeoutException.
        return done.get(30, TimeUnit.SECONDS);
    }

    /** The call's result; an error it answers with is thrown. */
    static Object resultOf(Call call) throws Exception {
        Object[] answer = answer(call);
        if (answer[1] != null) {
            throw (Exception) answer[1];
        }
        return answer[0];
    }

    /** The call's error, which must come with no result. */
    static Exception failureOf(Call call) throws Exception {
        Object[] answer = answer(call);
        assertNull(answer[0]);
        assertNotNull(answer[1]);
        return (Exception) answer[1];
    }
}
