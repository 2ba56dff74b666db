/*
 * Adapts one module of a daisy-chained SNMP power distribution unit to the plugin interfaces it
 * implements, holding one shared SnmpSession for all requests. The constructor and
 * setNodeProperties validate and store the SNMP settings and the module's chain index, while
 * connect or getProxiedDevices must configure and start the session before the other queries can
 * use it. Asynchronous requests pass a CallbackContext holding the caller's handler and this node
 * to a callback class, whereas getOutletPower and getAverageHumidityValue block and return
 * directly. OIDs are rewritten with the chain index so each request targets this module, and
 * incoming traps are filtered and mapped to platform events by the same index.
 */
package taltetia;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.NodeProxy;
import com.intel.dcm.intf.plugin.PDUMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.InstantaneousHumidityData;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.SnmpAlgorithm;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTrapParser;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Operations the device cannot perform all go through unSupportFunction, so callers get a
 * PluginUnsupportedOperationException through their handler instead of a thrown exception.
 */
public class BayTechPduNodeMgmt implements NodeMgmt, NodeMonitoring,
		PDUMgmt, NodeProxy {

	/**
	 * Holds one of the two canonical protocol constants from BayTechConfig, whatever the case of
	 * the configured value.
	 */
	private String protocol;
	private String address;
	private String user;
	private String communityName;

	/**
	 * Passwords are stored as null when configured empty, so an empty value and an absent value
	 * look the same.
	 */
	private String authPass;
	private String privPass;

	private SnmpAlgorithm authAlg;
	private SnmpAlgorithm privAlg;

	/**
	 * Created once in the constructor and reused; setParam and start in connect, getProxiedDevices
	 * or snmpInit must run before requests are sent.
	 */
	SnmpSession snmp;
	/**
	 * Flipped by registerOnEvents and deregisterOnEvents; those calls send no SNMP traffic.
	 */
	boolean eventRegistered;
	String modelName;
	int type;
	/**
	 * Default used until REQUESTED_TIMEOUT supplies another value; it is handed to setParam when
	 * the session is configured.
	 */
	int snmpTimeout = 2;
	/**
	 * Reported by getOutletNumber and used as the upper bound in getOutletPower; with its initial
	 * 0, only indexes of 0 or below pass that check.
	 */
	int outletNumber = 0;
	int phaseNumber = 1;

	/**
	 * Processed in this order by setProperties; the protocol entry also pulls in every
	 * credential-related property.
	 */
	String[] mandatoryProperties = { EntityProperty.SNMP_ADDRESS.toString(),
			EntityProperty.SNMP_PROTOCOL.toString() };

	/**
	 * Position of this module in the chain, 1 by default; it drives recognize, the OID rewriting
	 * helpers and the module filter in parsePlatformEvent.
	 */
	int distinguishedIndex = 1;

	/**
	 * Maps a trap's sensor index to a name for event messages; while it is null, a matching sensor
	 * trap raises an exception that parsePlatformEvent catches, yielding null.
	 */
	Hashtable<Integer, String> sensorName = null;

	/**
	 * Validates the properties and returns true when any setting differs from the current one. The
	 * address, protocol and credentials are staged in locals and committed together at the end, so
	 * a throw leaves them unchanged, while the timeout and chain index are written as soon as they
	 * are parsed. Settings not present in the map are cleared to null at commit time; the
	 * algorithms are replaced only when a protocol name is supplied.
	 */
	private boolean setProperties(Properties nodeProperties)
			throws PluginIllegalArgumentException {
		boolean ret = false;
		String newAddress = null;
		String newProtocol = null;
		String newCommunityName = null;
		String newUser = null;
		String newAuthPass = null;
		String newPrivPass = null;

		String newAuthProt = null;
		String newPrivProt = null;

		// A mandatory key that is missing, null or empty fails with the same message.
		for (String prop : mandatoryProperties) {
			if (!nodeProperties.containsKey(prop)) {
				throw new PluginIllegalArgumentException(prop + " cann't be empty");
			}
			String tmpProp = nodeProperties.getProperty(prop);
			if (tmpProp == null || tmpProp.isEmpty()) {
				throw new PluginIllegalArgumentException(prop + " cann't be empty");
			}
			if (prop.equalsIgnoreCase(EntityProperty.SNMP_ADDRESS.toString())) {
				try {
					// getByName accepts a literal IP or resolves a host name, which can mean a DNS
					// lookup; any failure becomes "Invalid SNMP Address".
					InetAddress host = InetAddress.getByName(tmpProp);
					if (host != null) {
						newAddress = tmpProp;
						if (!newAddress.equals(address)) {
							ret = true;
						}
					} else {
						newAddress = null;
					}
				} catch (Exception e) {
					throw new PluginIllegalArgumentException("Invalid SNMP Address");
				}
			} else {
				// The case-insensitive match stores the canonical constant, so changing only the
				// case of the protocol does not count as a change.
				if (tmpProp.equalsIgnoreCase(BayTechConfig.SnmpV1)) {
					newProtocol = BayTechConfig.SnmpV1;
				} else if (tmpProp.equalsIgnoreCase(BayTechConfig.SnmpV3)) {
					newProtocol = BayTechConfig.SnmpV3;
				} else {
					throw new PluginIllegalArgumentException("Snmp Protocol is invalid");
				}
				if (!newProtocol.equals(protocol)) {
					ret = true;
				}

				// The three checks below flag a password being set, cleared or altered; equal
				// non-null values leave ret unchanged.
				if (nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString())) {
					newAuthPass = nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PASSWORD.toString());
					if (newAuthPass != null && newAuthPass.length() == 0) {
						newAuthPass = null;
					}
					if (newAuthPass != null && authPass == null) {
						ret = true;
					}
					if (newAuthPass == null && authPass != null) {
						ret = true;
					}
					if (newAuthPass != null && authPass != null && !newAuthPass.equals(authPass)) {
						ret = true;
					}

					if (nodeProperties.containsKey(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString())) {
						newAuthProt = nodeProperties.getProperty(EntityProperty.SNMP_AUTHENTICATION_PROTOCOL.toString());
						// The algorithm name is converted with SnmpAlgorithm.valueOf here and
						// again at commit time, so it must name one of that type's constants.
						if (SnmpAlgorithm.valueOf(newAuthProt) != authAlg) {
							ret = true;
						}
					}
				}

				if (nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString())) {
					newPrivPass = nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PASSWORD.toString());
					if (newPrivPass != null && newPrivPass.length() == 0) {
						newPrivPass = null;
					}
					if (newPrivPass != null && privPass == null) {
						ret = true;
					}
					if (newPrivPass == null && privPass != null) {
						ret = true;
					}
					if (newPrivPass != null && privPass != null && !newPrivPass.equals(privPass)) {
						ret = true;
					}
					if (nodeProperties.containsKey(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString())) {
						newPrivProt = nodeProperties.getProperty(EntityProperty.SNMP_ENCRYPTION_PROTOCOL.toString());
						if (SnmpAlgorithm.valueOf(newPrivProt) != privAlg) {
							ret = true;
						}
					}
				}

				// SNMP v1 needs a non-empty community string, while v3 needs a non-empty user
				// instead.
				if (tmpProp.equalsIgnoreCase(BayTechConfig.SnmpV1)) {
					if (!nodeProperties.containsKey(EntityProperty.SNMP_COMMUNITY_STRING.toString())) {
						throw new PluginIllegalArgumentException("SNMP V1: community name is missing");
					} else {
						tmpProp = nodeProperties.getProperty(EntityProperty.SNMP_COMMUNITY_STRING.toString());
						if (tmpProp == null || tmpProp.length() == 0) {
							throw new PluginIllegalArgumentException("SNMP V1: community name is missing");
						} else {
							newCommunityName = tmpProp;
							if (!newCommunityName.equals(communityName)) {
								ret = true;
							}
						}
					}
				} else {
					if (!nodeProperties.containsKey(EntityProperty.SNMP_USER.toString())) {
						throw new PluginIllegalArgumentException("SNMP V3: snmp user is missing");
					} else {
						tmpProp = nodeProperties.getProperty(EntityProperty.SNMP_USER.toString());
						if (tmpProp == null || tmpProp.length() == 0) {
							throw new PluginIllegalArgumentException("SNMP V3: user name is missing");
						} else {
							newUser = tmpProp;
							if (!newUser.equals(user)) {
								ret = true;
							}
						}
					}
					// an encryption password requires an authentication password
					if (newPrivPass != null) {
						if (newAuthPass == null) {
							throw new PluginIllegalArgumentException("SNMP V3: encryption without authentication is not required");
						}
					}
				}
			}
		}

		if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {
			// A value that is not an integer makes parseInt throw NumberFormatException out of
			// this method.
			int newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
			if (snmpTimeout != newTimeout) {
				snmpTimeout = newTimeout;
				ret = true;
			}
		}
		
		if (nodeProperties.containsKey(EntityProperty.DISTINGUISHED_NAME.toString())) {
			String distinguishedName = nodeProperties.getProperty(EntityProperty.DISTINGUISHED_NAME.toString());
			// The whole name must match chainPattern; its first group is parsed as the module's
			// chain index.
			Matcher m = BayTechConfig.chainPattern.matcher(distinguishedName);
			if (!m.matches()) {
				throw new PluginIllegalArgumentException("Invalid DISTINGUISHED_NAME");
			}
			int index = Integer.parseInt(m.group(1));
			
			if (distinguishedIndex != index) {
				distinguishedIndex = index;
				ret = true;
			}
		}

		// Commit point, reached only when every check above passed.
		address = newAddress;
		protocol = newProtocol;
		communityName = newCommunityName;
		user = newUser;
		authPass = newAuthPass;
		privPass = newPrivPass;
		if (newAuthProt != null) {
			authAlg = SnmpAlgorithm.valueOf(newAuthProt);
		}
		if (newPrivProt != null) {
			privAlg = SnmpAlgorithm.valueOf(newPrivProt);
		}
		return ret;
	}

	/**
	 * Properties are validated before the session exists, so invalid input throws before any SNMP
	 * resource is created.
	 */
	protected BayTechPduNodeMgmt(Properties nodeProperties)
			throws PluginIllegalArgumentException {
		setProperties(nodeProperties);
		snmp = new SnmpSession();
		eventRegistered = false;
	}

	/**
	 * Configures the session for the stored protocol, starts it and reads the model OID
	 * asynchronously; ConnectCallback receives the response with the context. Only a null handler
	 * throws; any other failure is reported through the handler.
	 */
	public void connect(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		try {
			CallbackContext context = new CallbackContext();
			context.callerCallback = nceh;
			context.node = this;
			// After a successful setProperties the protocol is always one of these two constants.
			if (protocol.equalsIgnoreCase(BayTechConfig.SnmpV1)) {
				snmp.setParam(address, communityName, snmpTimeout);
			} else if (protocol.equalsIgnoreCase(BayTechConfig.SnmpV3)) {
				snmp.setParam(address, user, authAlg, authPass, privAlg, privPass, snmpTimeout);
			}
			snmp.start();
			snmp.get(BayTechConfig.modelOID, new ConnectCallback(), context);
		} catch (Exception e) {
			// Stopping here ensures a failed connect does not leave the session running.
			snmp.stop();
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}

	}

	/**
	 * Stops the session and reports success with true; it does not check whether a connection was
	 * made.
	 */
	public void disconnect(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		snmp.stop();
		nceh.handleEvent(true, null);
	}

	/**
	 * Relies on a session already started by connect; GetSysInfoCallback receives the values for
	 * the OIDs chosen by getInfoOIDS.
	 */
	public void getNodeSysInfo(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		try {
			CallbackContext context = new CallbackContext();
			context.callerCallback = nceh;
			context.node = this;
			snmp.get(getInfoOIDS(), new GetSysInfoCallback(this), context);
		} catch (Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	/**
	 * For module 1 the list has five OIDs, and for any other index it has four, because the serial
	 * number is left out.
	 */
	private int[][] getInfoOIDS() {
		// the serial number is only queried for the first module of the chain
		if (distinguishedIndex == 1) {
			return new int[][] { BayTechConfig.IfPhysAddressOID, BayTechConfig.outletNumberOID,
					BayTechConfig.firmwareVersionOID, BayTechConfig.serialNumberOID, BayTechConfig.rpcnameOID };
		} else {
			return new int[][] { BayTechConfig.IfPhysAddressOID, BayTechConfig.outletNumberOID,
					BayTechConfig.firmwareVersionOID, BayTechConfig.rpcnameOID };
		}
	}

	/**
	 * No second stage of work is needed, so completion is reported with (null, null).
	 */
	public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		nceh.handleEvent(null, null);
	}

	public void sendTestPlatformEvent(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Records registration locally without contacting the device; the requested event types are
	 * checked only for null.
	 */
	public void registerOnEvents(NodeCommEventHandler nceh,
			NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {
		if (nceh == null || eventTypes == null) {
			throw new PluginIllegalArgumentException();
		}

		eventRegistered = true;
		nceh.handleEvent(null, null);
	}

	public void deregisterOnEvents(NodeCommEventHandler nceh,
			NodeCapabilityType[] eventTypes)
			throws PluginIllegalArgumentException {
		if (nceh == null || eventTypes == null) {
			throw new PluginIllegalArgumentException();
		}
		eventRegistered = false;
		nceh.handleEvent(null, null);
	}

	/**
	 * There is nothing to release, so success is reported at once.
	 */
	public void recycleNodeEventResource(NodeCommEventHandler nceh,
			String nodeEventResource) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("callback handler is null");
		}
		
		nceh.handleEvent(null, null);
	}

	/**
	 * Turns a raw trap into an event, returning null for traps that are not from the device
	 * enterprise, that lack a module index, that are of an unmapped type, or that fail to parse.
	 */
	public PlatformEventData parsePlatformEvent(byte[] rawEvent)
			throws PluginIllegalArgumentException {
		if (rawEvent == null) {
			throw new PluginIllegalArgumentException("rawEvent is null");
		}

		try {
			SnmpTrapParser parse = new SnmpTrapParser(rawEvent);
            int genericTrap = parse.getGenericTrap();
            
            // The generic trap number is compared against BayTechConfig.enterprise; anything else
            // is not this device's trap.
            if (genericTrap != BayTechConfig.enterprise) {
            	return null;
            }
			
			NodeCapabilityType capType = null;
			int moduleIndex = -1;
			int trapType = parse.getSpecificTrap();
			int sensorIndex = -1;
			String message = "";
			String eventType = "";
			String sensorType = "";

			// Scans the bindings by OID prefix; if a prefix repeats, the later binding's value
			// wins.
			for (int i = 0; i < parse.getVariableNumber(); i++) {
				VariableBinding vb = parse.getVariable(i);
				OID oid = vb.getOid();

				if (oid.startsWith(new OID(BayTechConfig.trapModuleIdxOID))) {
					moduleIndex = vb.getVariable().toInt();
				} else if (oid.startsWith(new OID(BayTechConfig.trapSensorIdxOID))) {
					sensorIndex = vb.getVariable().toInt();
				}
			}

			if (moduleIndex == -1) {
				return null;
			}

			// A trap naming another module of the chain is returned with a null capability type
			// and null message, carrying only that module's distinguished name.
			if (moduleIndex != distinguishedIndex) {
				return new PlatformEventData(capType, new Date(), SeverityLevel.CUSTOM,
						InetAddress.getByName(parse.getAgentAddr()), null, BayTechConfig.BAYTECH_DN_PREFIX + moduleIndex);
			}

			// Only the five listed trap types map to capability types; the temperature sensor
			// cases also fix the sensor and event type text.
			switch (trapType) {
				case BayTechConfig.currentOverThresholdViolation:
				case BayTechConfig.inputCurrentOverThresholdViolation:
					capType = NodeCapabilityType.PDU_OVERLOAD_EVENT;
					break;
				case BayTechConfig.currentUnderThresholdViolation:
					capType = NodeCapabilityType.PDU_LOW_LOAD_EVENT;
					break;
				case BayTechConfig.sensorTempThreshHiAlarmTrap:
					capType = NodeCapabilityType.PDU_SENSOR_EVENT;
					eventType = "aboveUpperCritical(6)";
					sensorType = "temperature";
					break;
				case BayTechConfig.sensorTempThreshLoAlarmTrap:
					capType = NodeCapabilityType.PDU_SENSOR_EVENT;
					eventType = "belowLowerCritical(2)";
					sensorType = "temperature";
					break;
				case BayTechConfig.outletCurrentThresholdViolation:
					capType = NodeCapabilityType.PDU_OUTLET_OVERLOAD;
					break;
				default:
					return null;
			}

			// A missing sensor index stays -1, whose lookup normally finds no name and is shown as
			// "unknown".
			String name = sensorName.get(sensorIndex);
			if (capType == NodeCapabilityType.PDU_SENSOR_EVENT) {
				message = "Sensor type: " + sensorType + ", sensor name: "
						+ (name == null ? "unknown" : name) + ", event type: "
						+ eventType;
				return new PlatformEventData(capType, new Date(),
						SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()),
						message, BayTechConfig.BAYTECH_DN_PREFIX + moduleIndex);
			}

			// Non-sensor events carry the empty message.
			return new PlatformEventData(capType, new Date(),
					SeverityLevel.CUSTOM, InetAddress.getByName(parse.getAgentAddr()),
					message, BayTechConfig.BAYTECH_DN_PREFIX + moduleIndex);

		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Returns true when a setting changed; the running session is not reconfigured here, so new
	 * values take effect at the next connect or getProxiedDevices.
	 */
	public boolean setNodeProperties(Properties nodeProperties)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		if (nodeProperties == null) {
			throw new PluginIllegalArgumentException();
		}
		return setProperties(nodeProperties);

	}

	public void getNodePowerMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getNodeThermalMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {

		// The context is built before the null check, but a null handler still throws before any
		// request is sent.
		CallbackContext context = new CallbackContext();
		context.node = this;
		context.callerCallback = nceh;
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		try {
			// GetInstantaneousPowerCallback receives the total power response with the context.
			snmp.get(BayTechConfig.totalPowerOID,
					new GetInstantaneousPowerCallback(), context);
		} catch (Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		// Offers a single period range from 1 to Short.MAX_VALUE (32767).
		SamplingPeriod[] periods = new SamplingPeriod[1];
		periods[0] = new SamplingPeriod();
		periods[0].minVal = 1;
		periods[0].maxVal = Short.MAX_VALUE;
		nceh.handleEvent(periods, null);
	}

	public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void setPowerSamplingPeriod(NodeCommEventHandler nceh,
			int samplingPeriod) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void setThermalSamplingPeriod(NodeCommEventHandler nceh,
			int samplingPeriod) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getNodePowerOnOffState(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getNodeSelState(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void removePowerSamplingPeriod(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void removeThermalSamplingPeriod(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Shared by every unsupported operation: a null handler throws, and otherwise
	 * PluginUnsupportedOperationException is reported through the handler.
	 */
	private void unSupportFunction(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}

	public byte[] getNodeSNMPEngineID() {
		return null;
	}

	public void getNodeCapabilities(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		// The four fixed capabilities are always reported.
		NodeCapabilities pduNodeCapabilities = new NodeCapabilities();
        pduNodeCapabilities.addCapability(BayTechConfig.power);
        pduNodeCapabilities.addCapability(BayTechConfig.realTimeMonitoring);
        pduNodeCapabilities.addCapability(BayTechConfig.realTimeOutletMonitoring);
        pduNodeCapabilities.addCapability(BayTechConfig.outletStateMonitoring);
        
        // This probe performs several blocking SNMP requests, so building the capability list
        // needs a working session.
        if (getAverageHumidityValue() != null) {
        	pduNodeCapabilities.addCapability(NodeCapabilityType.HUMIDITY_MONITORING);
        }
        nceh.handleEvent(pduNodeCapabilities, null);
	}

	public void getNodePowerMeasurementInCorrectionTime(
			NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void setNodePowerOnOffState(NodeCommEventHandler nceh,
			SystemOnStatusData systemStatus, boolean isGraceful)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getRealTimePduData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException,
			PluginInitializationException {

		CallbackContext context = new CallbackContext();
		context.node = this;
		context.callerCallback = nceh;
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		try {
			// One request carries total power, outlet state and temperature unit, which
			// GetInstantaneousDataCallback receives together.
			snmp.get(new int[][] { BayTechConfig.totalPowerOID,
					BayTechConfig.outletStateOID, BayTechConfig.temperatureUnitOID },
					new GetInstantaneousDataCallback(), context);
		} catch (Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	/**
	 * Reports the stored outletNumber without SNMP traffic.
	 */
	public void getOutletNumber(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		nceh.handleEvent(outletNumber, null);
	}

	public void getOutletState(int outletNumber, NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		CallbackContext context = new CallbackContext();
		context.node = this;
		context.callerCallback = nceh;
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		try {
			// Every call sends the same outlet-state request; GetOutletStateCallback receives only
			// the context.
			snmp.get(BayTechConfig.outletStateOID, new GetOutletStateCallback(),
					context);
		} catch (Exception e) {
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	public void setOutletState(int port, String state,
			NodeCommEventHandler nceh) throws PluginIllegalArgumentException,
			PluginInitializationException {
		unSupportFunction(nceh);
	}

	public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh,
			InetAddress address) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Configures the session with v1 community credentials regardless of the stored protocol, then
	 * starts it.
	 */
	public void snmpInit(String ipAddress, String communityName)
			throws IOException {
		snmp.setParam(ipAddress, communityName, snmpTimeout);
		snmp.start();
	}

	public void verifyEventRoute(NodeCommEventHandler nceh,
			InetAddress localAddress) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void setNodeLocationInfo(NodeCommEventHandler nceh,
			LocationInfo info) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getNodePowerMeasurementEx(NodeCommEventHandler nceh,
			StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh,
			StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh,
			int samplingPeriod, StatisticsDomainId domainId)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh,
			StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getStaticCUPSData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getNodeAirflowMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	public void getLoadfactors(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setLoadfactors(NodeCommEventHandler nceh,
			Loadfactors loadfactors) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Blocking read of one outlet's power for this module. Indexes above outletNumber return
	 * NO_VALUE without a request.
	 */
	public int getOutletPower(int outletIndex)
			throws PluginIllegalArgumentException,
			PluginInitializationException {
		if (outletIndex <= outletNumber) {
			// The clone matters: for module 1 the helper returns its argument unchanged, and the
			// next line writes into it, which would otherwise alter the shared constant. For
			// module 3, an OID ending …,1,0 becomes …,3,outletIndex.
			int[] outletPowerOid = updatePhaseOutletOIDByIndex(BayTechConfig.outletPowerOID.clone());
			outletPowerOid[outletPowerOid.length - 1] = outletIndex;
			try {
				SnmpPayloadRespBase response = snmp.get(outletPowerOid);
				// Any SNMP error index or status, failed lookup or exception gives -1, so -1 means "no
				// reading" and not a power value.
				if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
					PluginLogger.error("Fail to get outlet power for index "
							+ outletIndex + ", failed with "
							+ response.getErrorText());
					return BayTechConfig.NO_VALUE;
				}

				// The first binding under the requested OID supplies the value.
				for (int i = 0; i < response.getVariableNumber(); i++) {
					VariableBinding vb = response.getVariable(i);
					if (vb.getOid().startsWith(new OID(outletPowerOid))) {
						return vb.getVariable().toInt();
					}
				}

				return BayTechConfig.NO_VALUE;

			} catch (Exception e) {
				PluginLogger.error("Fail to get outlet power for index "
						+ outletIndex + ", failed with " + e.toString());
			}
		}
		return BayTechConfig.NO_VALUE;
	}

	public void getNodeSensorMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getPSUPowerData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void executeNodePowerControl(NodeCommEventHandler nceh,
			PowerControlOption option)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public boolean isSlave() {
		return false;
	}

	@Override
	public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * True only for an exact match with the prefix plus this module's index; for index 2 that is
	 * the prefix followed by "2".
	 */
	@Override
	public boolean recognize(String dn) {
		if (dn == null) {
			return false;
		}
		return dn.equals(BayTechConfig.BAYTECH_DN_PREFIX + distinguishedIndex);
	}

	/**
	 * Rewrites the OID for this node's own chain index.
	 */
	@Override
	public int[] updateOIDByIndex(int[] oid) {
		return updateOIDByIndex(oid, distinguishedIndex);
	}

	/**
	 * Only an OID whose last component is 1 is retargeted, and only for modules other than 1; e.g.
	 * {…,5,1} with index 3 becomes a new array {…,5,3}, while {…,5,2} is returned unchanged.
	 * Because the original array can come back, callers that write into the result must clone
	 * first.
	 */
	@Override
	public int[] updateOIDByIndex(int[] oid, int distinguishedIndex) {
		if (distinguishedIndex != 1 && oid[oid.length - 1] == 1) {
			int[] slaveOID = oid.clone();
			slaveOID[slaveOID.length - 1] = distinguishedIndex;
			return slaveOID;
		}
		return oid;
	}

	/**
	 * Same rule applied to the second-to-last component: with index 4, {…,1,7} becomes a fresh
	 * {…,4,7}; otherwise the argument itself is returned.
	 */
	public int[] updatePhaseOutletOIDByIndex(int[] oid) {
		if (distinguishedIndex != 1 && oid[oid.length - 2] == 1) {
			int[] slaveOID = oid.clone();
			slaveOID[slaveOID.length - 2] = distinguishedIndex;
			return slaveOID;
		}
		return oid;
	}

	/**
	 * Configures and starts the session as connect does, then issues a get-next from the module
	 * count OID, whose response EnumerationDevicesCallback receives. Unlike connect, a failure
	 * here leaves the session as it was and only reports the error.
	 */
	@Override
	public void getProxiedDevices(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}

		try {

			CallbackContext context = new CallbackContext();
			context.callerCallback = nceh;
			context.node = this;
			if (protocol.equalsIgnoreCase(BayTechConfig.SnmpV1)) {
				snmp.setParam(address, communityName, snmpTimeout);
			} else if (protocol.equalsIgnoreCase(BayTechConfig.SnmpV3)) {
				snmp.setParam(address, user, authAlg, authPass, privAlg, privPass, snmpTimeout);
			}

			snmp.start();
			snmp.getNext(new int[][] { BayTechConfig.rpcModuleCount },
					new EnumerationDevicesCallback(), context);
		} catch (Exception e) {
			PluginLogger.debug("Failed in connect operation " + address
					+ " : " + e.getMessage());
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	@Override
	public void getFanFailureMeasurement(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getHealthData(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void snmpWalk(NodeCommEventHandler nceh, String oid)
			throws PluginIllegalArgumentException {
		// The string is parsed by snmp4j's OID constructor; snmp.walk delivers results to the
		// handler.
		OID startOid = new OID(oid);
		VariableBinding vb = new VariableBinding();
		vb.setOid(startOid);
		try {
			snmp.walk(vb, nceh);
		} catch (Exception e) {
			PluginLogger.error("Fail to snmp walk with "
					+ e.toString());
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}

	}

	/**
	 * Runs the blocking humidity average on the caller's thread; a null average is reported as a
	 * failure.
	 */
	@Override
	public void getPDUhumidity(NodeCommEventHandler nceh)
			throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		try {
			InstantaneousHumidityData data = getAverageHumidityValue();

			if (data == null) {
				nceh.handleEvent(null, new PluginOperationFailedException("Fail to get humidity data."));
			} else {
				nceh.handleEvent(data, null);
			}

		} catch (Exception e) {
			PluginLogger.error("Fail to get humidity data with "
					+ e.toString());
			nceh.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}

	/**
	 * Blocking average of this module's humidity sensors. First it reads the sensor count; a
	 * communication error or any binding outside that OID gives null, and other exceptions leave
	 * the count at 0, which also gives null. Next a get-next from moduleIndexStart supplies a
	 * module index, and then each sensor 1..count has its measurement and type read.
	 */
	@Override
	public InstantaneousHumidityData getAverageHumidityValue() {
		int[] sensor = updateOIDByIndex(BayTechConfig.sensorNumberOID);
		int sensorNumber = 0;

		try {
			SnmpPayloadRespBase ret = snmp.get(sensor);
			for (int i = 0; i < ret.getVariableNumber(); i++) {
				VariableBinding vb = ret.getVariable(i);
				if (vb.getOid().startsWith(new OID(sensor))) {
					sensorNumber = vb.getVariable().toInt();
				} else {
					return null;
				}
			}
		} catch (SnmpCommunicationException e) {
			return null;
		} catch (Exception e) {
		}
		if (sensorNumber > 0) {
			int moduleIndex = 0;
			SnmpPayloadRespBase ret;
			try {
				ret = snmp.getNext(BayTechConfig.moduleIndexStart);
			} catch (Exception e) {
				return null;
			}
			for (int i = 0; i < ret.getVariableNumber(); i++) {
				VariableBinding vb = ret.getVariable(i);
				if (vb.getOid().startsWith(new OID(BayTechConfig.moduleIndex))) {
					moduleIndex = vb.getVariable().toInt();
				} else {
					return null;
				}
			}
			try {
				double averageHumidityValue = 0;
				int availableHumiditySensor = 0;
				// Cloning is required because updateOID below writes into these arrays in place.
				int[] measurementOID = updatePhaseOutletOIDByIndex(BayTechConfig.sensorMeasurementOID.clone());
				int[] typeOID = updatePhaseOutletOIDByIndex(BayTechConfig.sensorTypeOID.clone());

				for (int index = 1; index <= sensorNumber; index++) {
					// Every iteration overwrites the last three components with module index,
					// chain index and sensor index, e.g. 2, 1, 3 for the third sensor.
					updateOID(measurementOID, moduleIndex, distinguishedIndex, index);
					updateOID(typeOID, moduleIndex, distinguishedIndex, index);

					try {
						ret = snmp.get(new int[][] { measurementOID, typeOID });
					} catch (Exception e) {
						return null;
					}
					int value = 0;
					// A type of -1 means no type binding came back, so that sensor is skipped.
					int type = -1;
					for (int i = 0; i < ret.getVariableNumber(); i++) {
						VariableBinding vb = ret.getVariable(i);
						if (vb.getOid().startsWith(new OID(measurementOID))) {
							value = vb.getVariable().toInt();
						} else if (vb.getOid().startsWith(new OID(typeOID))) {
							type = vb.getVariable().toInt();
						}
					}

					if (type == BayTechConfig.HUMIDITY_TYPE) {
						averageHumidityValue += value;
						availableHumiditySensor++;
					}

				}
				// Returning null here also makes getNodeCapabilities omit humidity monitoring.
				if (availableHumiditySensor == 0) {
					return null;
				}
				// E.g. two humidity sensors reading 450 and 471 give 921 / (humidityUnitDivisor ×
				// 2); the int cast then drops any fraction.
				averageHumidityValue = averageHumidityValue / (BayTechConfig.humidityUnitDivisor * availableHumiditySensor);
				InstantaneousHumidityData data = new InstantaneousHumidityData();
				data.averageHumidity = (int) averageHumidityValue;
				return data;

			} catch (Exception e) {
				PluginLogger.debug("Failed to get sensor data. Error message :"
						+ e.getMessage());
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Writes in place into the caller's array, which must have at least three components; callers
	 * pass clones so shared constants stay intact.
	 */
	@Override
	public void updateOID(int[] oid, int moduleIndex, int distinguishedIndex, int index) {
		oid[oid.length - 3] = moduleIndex;
		oid[oid.length - 2] = distinguishedIndex;
		oid[oid.length - 1] = index;
	}

}
