/*
 * Wraps one SNMP agent connection and sends each request through either a v1 or a v3 library
 * client, depending on which setParam overload ran last. Callers configure the client with
 * setParam and then call start. Every get, getNext, set and walk method throws
 * PluginInitializationException while the session is stopped. Async variants pass a listener and
 * CallbackContext to the client, while sync variants return the library response. Only the async
 * get variants rewrite OIDs through context.node.updateOIDByIndex; all other methods send OIDs as
 * given.
 */
package taltetia;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.io.IOException;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpV1Impl;
import ni.snmplib.SnmpV1PayloadReq;
import ni.snmplib.SnmpV3Impl;
import ni.snmplib.SnmpV3PayloadReq;

import org.snmp4j.smi.VariableBinding;

public class SnmpSession {
	/**
	 * Each request uses only one of these two clients, chosen by comparing version with 1.
	 */
	private SnmpV1Impl v1;
	private SnmpV3Impl v3;
	/**
	 * setParam sets this to 1 or 3. Every request method treats any value other than 1, including
	 * the initial 0, as v3.
	 */
	protected int version;

	public void stop() {
		state = false;
	}

	public void start() {
		state = true;
	}

	/**
	 * Starts false, so requests fail until start is called. start and stop only flip this flag and
	 * leave the clients untouched.
	 */
	private boolean state = false;

	/**
	 * Builds a fresh v1 client each call. A v3 client from an earlier call stays referenced but
	 * goes unused, because version now routes to v1.
	 */
	public void setParam(String ipAddress, String communityString, int snmpTimeout) throws IOException {
		version = 1;
		v1 = new SnmpV1Impl();
		v1.setTimeout(snmpTimeout);
		v1.setAddress(ipAddress);
		v1.setCommunity(communityString);
	}

	public void setParam(String ipAddress, String user, SnmpAlgorithm authAlg,
			String authPass, SnmpAlgorithm privAlg, String privPass, int snmpTimeout)
			throws PluginInitializationException, IOException,
			SnmpCommunicationException, PluginIllegalArgumentException {
		// version and the new client are assigned before the passwords are checked. A rejected
		// call therefore still leaves version at 3, with a v3 client that has an address and
		// timeout but no USM parameters.
		version = 3;
		v3 = new SnmpV3Impl();
		v3.setTimeout(snmpTimeout);
		v3.setAddress(ipAddress);
		// The level comes from which passwords are non-null: both gives 2, auth only gives 1,
		// neither gives 0. A priv password without an auth password throws instead.
		byte secLevel;
		if (null != authPass) {
			if (null != privPass) {
				// both
				secLevel = 2;
			} else {
				// authpass only
				secLevel = 1;
			}
		} else {
			if (null != privPass) {
				// privpass only
				throw new PluginInitializationException(
						"Auth[" + authPass + "]and Priv[***]are mismatch");
			}
			// no pass
			secLevel = 0;
		}
		v3.setUSMParam(secLevel, user, authAlg, authPass, privAlg, privPass);
	}

	public void getNext(int[] oid, SnmpGetResponseListener listener,
			CallbackContext context) throws PluginInitializationException,
			IOException {
		// The check runs before a request object is built, so nothing is handed to the client
		// while stopped.
		if (!state) {
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			req.addVar(oid);
			v1.asynGetNext(req, listener, context);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(oid);
			v3.asynGetNext(req, listener, context);
		}
	}

	public SnmpPayloadRespBase getNext(int[] oid)
			throws PluginInitializationException, SnmpCommunicationException,
			IOException {
		if (!state) {
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			req.addVar(oid);
			return v1.getNext(req);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(oid);
			return v3.getNext(req);
		}
	}

	public void getNext(int[][] oid, SnmpGetResponseListener listener,
			CallbackContext context) throws PluginInitializationException,
			IOException {
		if (!state) {
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			// All OIDs go into one request as separate variables. An empty array still sends a
			// request, just with no variables added.
			for (int i = 0; i < oid.length; i++) {
				req.addVar(oid[i]);
			}
			v1.asynGetNext(req, listener, context);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			for (int i = 0; i < oid.length; i++) {
				req.addVar(oid[i]);
			}
			v3.asynGetNext(req, listener, context);
		}
	}

	/*
	 * The OID is adjusted by the context's node before it is sent
	 */
	public void get(int[] oid, SnmpGetResponseListener listener,
			CallbackContext context) throws PluginInitializationException,
			IOException {
		if (!state) {
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			// context must be non-null here, since its node is dereferenced before anything is
			// sent. The sync get below skips this rewrite.
			req.addVar(context.node.updateOIDByIndex(oid));
			v1.asynGet(req, listener, context);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(context.node.updateOIDByIndex(oid));
			v3.asynGet(req, listener, context);
		}
	}

	public SnmpPayloadRespBase get(int[] oid)
			throws PluginInitializationException, SnmpCommunicationException,
			IOException {
		if (!state) {
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			// Library exceptions such as SnmpCommunicationException propagate to the caller
			// unchanged.
			req.addVar(oid);
			return v1.get(req);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(oid);
			return v3.get(req);
		}
	}

	/*
	 * Each OID is adjusted by the context's node before it is sent
	 */
	public void get(int[][] oid, SnmpGetResponseListener listener,
			CallbackContext context) throws PluginInitializationException,
			IOException {
		if (!state) {
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		}
		if (this.version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			for (int i = 0; i < oid.length; i++) {
				req.addVar(context.node.updateOIDByIndex(oid[i]));
			}
			v1.asynGet(req, listener, context);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			for (int i = 0; i < oid.length; i++) {
				req.addVar(context.node.updateOIDByIndex(oid[i]));
			}
			v3.asynGet(req, listener, context);
		}
	}

	public SnmpPayloadRespBase get(int[][] oid)
			throws PluginInitializationException, SnmpCommunicationException,
			IOException {
		if (!state) {
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		}
		if (version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			for (int i = 0; i < oid.length; i++) {
				req.addVar(oid[i]);
			}
			return v1.get(req);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			for (int i = 0; i < oid.length; i++) {
				req.addVar(oid[i]);
			}
			return v3.get(req);
		}
	}

	public void set(VariableBinding vb, SnmpGetResponseListener listener,
			CallbackContext context) throws PluginInitializationException,
			IOException {
		if (!state) {
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		}
		if (this.version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			// The whole binding, OID and value together, is added unchanged.
			req.addVar(vb);
			v1.asynSet(req, listener, context);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(vb);
			v3.asynSet(req, listener, context);
		}
	}

	public void walk(VariableBinding vb, NodeCommEventHandler nceh)
			throws PluginInitializationException, IOException {
		if (!state) {
			throw new PluginInitializationException(
					"node is on disconnect mode, please connect first");
		}
		if (this.version == 1) {
			SnmpV1PayloadReq req = new SnmpV1PayloadReq();
			req.addVar(vb);
			// The walk is rooted at the binding's OID. Its result goes straight to the handler
			// with a null second argument, and nothing is returned to the caller.
			nceh.handleEvent(v1.walk(req, vb.getOid()), null);
		} else {
			SnmpV3PayloadReq req = new SnmpV3PayloadReq();
			req.addVar(vb);
			nceh.handleEvent(v3.walk(req, vb.getOid()), null);
		}
	}
}
