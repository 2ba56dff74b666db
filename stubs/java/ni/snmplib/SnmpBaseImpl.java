// Replacement for the SNMP library ni.snmplib (not served anywhere): real SNMP through snmp4j, with the members the plug-in calls.
package ni.snmplib;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ni.snmplib.SnmpCommunicationException.SnmpCommunicationExceptionReason;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.CounterSupport;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * One shared session and thread pool, opened by init and closed by fina; each instance is one
 * target (address, timeout, credentials) that requests go to.
 */
public class SnmpBaseImpl {
    private static Snmp session;
    private static ExecutorService pool;
    static USM usm;

    protected final Target<UdpAddress> target;

    protected SnmpBaseImpl(Target<UdpAddress> target) {
        this.target = target;
    }

    public static void init() throws IOException {
        usm = newUsm(new OctetString(MPv3.createLocalEngineID()));
        session = newSession(usm, new DefaultUdpTransportMapping());
        pool = Executors.newFixedThreadPool(4);
    }

    public static void fina() throws IOException {
        pool.shutdown();
        session.close();
    }

    /**
     * A USM of its own, not snmp4j's shared one, with MD5 and SHA added to the protocols that
     * snmp4j offers by default.
     */
    public static USM newUsm(OctetString engineId) {
        SecurityProtocols protocols = new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
        protocols.addAuthenticationProtocol(new AuthMD5());
        protocols.addAuthenticationProtocol(new AuthSHA());
        return new USM(protocols, engineId, 0);
    }

    /**
     * A listening SNMPv1 and SNMPv3 session on the transport, whose engine is the USM's alone.
     */
    public static Snmp newSession(USM usm, TransportMapping<UdpAddress> transport) throws IOException {
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv3(usm.getLocalEngineID().getValue(), null,
            usm.getSecurityProtocols(), SecurityModels.getCollection(new SecurityModel[] { usm }),
            CounterSupport.getInstance()));
        Snmp snmp = new Snmp(dispatcher, transport);
        snmp.listen();
        return snmp;
    }

    public void setAddress(String address) throws IOException {
        target.setAddress(new UdpAddress(InetAddress.getByName(address), 161));
    }

    public void setTimeout(int seconds) {
        target.setTimeout(seconds * 1000L);
    }

    public SnmpPayloadRespBase get(SnmpV1PayloadReq req) throws IOException {
        return send(req, PDU.GET);
    }

    public SnmpPayloadRespBase getNext(SnmpV1PayloadReq req) throws IOException {
        return send(req, PDU.GETNEXT);
    }

    public void asynGet(SnmpV1PayloadReq req, SnmpGetResponseListener listener, Object userObj) {
        answer(req, PDU.GET, listener, userObj);
    }

    public void asynGetNext(SnmpV1PayloadReq req, SnmpGetResponseListener listener, Object userObj) {
        answer(req, PDU.GETNEXT, listener, userObj);
    }

    public void asynSet(SnmpV1PayloadReq req, SnmpGetResponseListener listener, Object userObj) {
        answer(req, PDU.SET, listener, userObj);
    }

    public List<VariableBinding> walk(SnmpV1PayloadReq req, OID oid) throws IOException {
        List<VariableBinding> bindings = new ArrayList<>();
        for (TreeEvent event : new TreeUtils(session, new DefaultPDUFactory(PDU.GETNEXT)).getSubtree(target, oid)) {
            if (event.getStatus() == TreeEvent.STATUS_TIMEOUT) {
                throw timeout();
            }
            if (event.isError()) {
                throw new IOException(event.getErrorMessage());
            }
            Collections.addAll(bindings, event.getVariableBindings());
        }
        return bindings;
    }

    /**
     * Answers on the pool, never on snmp4j's receiving thread, because listeners make blocking
     * requests of their own. Without a response the listener gets null and ctx.error.
     */
    private void answer(SnmpV1PayloadReq req, int type, SnmpGetResponseListener listener, Object userObj) {
        SnmpTransmitCtx ctx = new SnmpTransmitCtx();
        ctx.userObj = userObj;
        pool.execute(() -> {
            SnmpPayloadRespBase response = null;
            try {
                response = send(req, type);
            } catch (IOException e) {
                ctx.error = e;
            }
            listener.onResponse(response, ctx);
        });
    }

    private SnmpPayloadRespBase send(SnmpV1PayloadReq req, int type) throws IOException {
        PDU pdu = DefaultPDUFactory.createPDU(target, type);
        pdu.addAll(req.vars);
        ResponseEvent<UdpAddress> event = session.send(pdu, target);
        if (event.getResponse() == null) {
            throw timeout();
        }
        return new SnmpPayloadRespBase(event.getResponse());
    }

    private SnmpCommunicationException timeout() {
        return new SnmpCommunicationException(SnmpCommunicationExceptionReason.TIME_OUT,
            "no response from " + target.getAddress());
    }
}
