/*
 * Handles the reply to a first SNMP get that carries total power, the outlet state list and the
 * temperature unit, then makes further blocking gets through node.snmp for per-outlet readings,
 * single-phase input readings and environmental sensors. It sends one PduRealTimeInfo to the
 * caller's NodeCommEventHandler. The handler and node come from the CallbackContext stored in
 * ctx.userObj. Errors reach the handler as handleEvent(null, exception): a communication failure
 * as PluginCommunicationException, any other failure as PluginOperationFailedException. The fields
 * phaseInfo and outletInfo are rebuilt for each response and then filled by the outlet and phase
 * steps.
 */
package taltetia;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PduOutletInfo;
import com.intel.dcm.intf.plugin.helpers.PduPhaseInfo;
import com.intel.dcm.intf.plugin.helpers.PduRealTimeInfo;
import com.intel.dcm.intf.plugin.helpers.PduSensorInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.ArrayList;
import java.util.Date;

import ni.snmplib.SnmpCommunicationException;
import ni.snmplib.SnmpGetResponseListener;
import ni.snmplib.SnmpPayloadRespBase;
import ni.snmplib.SnmpTransmitCtx;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class GetInstantaneousDataCallback implements SnmpGetResponseListener{
	
	/**
	 * initRealTimeInfo reassigns both arrays on every response before the outlet and phase steps
	 * write into them, so they only ever hold the latest response's readings.
	 */
	PduPhaseInfo[] phaseInfo = null;
    PduOutletInfo[] outletInfo = null;

	@Override
	public void onResponse(SnmpPayloadRespBase response, SnmpTransmitCtx ctx) {
		CallbackContext context = (CallbackContext)ctx.userObj;
		NodeCommEventHandler nceh = context.callerCallback;
		BayTechPduNodeMgmt node = context.node;
		
		// power keeps NO_VALUE when the reply has no total-power binding. temperatureUnit keeps 0
		// when the unit is not returned, and only a unit of 2 triggers the Fahrenheit-to-Celsius
		// conversion below.
		int power = BayTechConfig.NO_VALUE;
		int temperatureUnit = 0;
		
		try {
			// Only a timeout is reported as a communication failure; every other transport error,
			// including other SnmpCommunicationException reasons, is reported as an operation
			// failure carrying the error message.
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
			// A nonzero error index or status means the agent rejected the request, so none of
			// the reply is used.
			if (response.getErrorIndex() > 0 || response.getErrorStatus() > 0) {
				nceh.handleEvent(null, new PluginOperationFailedException("Response error:" +response.getErrorStatus()));
				return;
			}
			
			String[] outletState = null;
			// Each binding is matched by prefix against the node-specific OID from
			// updateOIDByIndex. A binding that matches none of the three aborts the whole read.
			for (int i=0; i<response.getVariableNumber(); i++) {
				
				VariableBinding vb = response.getVariable(i);
				
				if (vb.getOid().startsWith(new OID(node.updateOIDByIndex(BayTechConfig.totalPowerOID)))) {
					power = vb.getVariable().toInt();
				}
				else if(vb.getOid().startsWith(new OID(node.updateOIDByIndex(BayTechConfig.outletStateOID)))){
					String outletStateStr = vb.getVariable().toString();
					// The state comes back as one comma-separated string with one code per outlet,
					// e.g. "1,0,3" for three outlets. It must split into exactly node.outletNumber
					// entries, because the outlet loop below reads entry i-1 for each outlet.
					outletState = outletStateStr.split(",");
					if(outletState.length != node.outletNumber){
						nceh.handleEvent(null, new PluginOperationFailedException("Invalid ouetlet state  is returned : " +outletStateStr));
						return;
					}
					
				}
				else if(vb.getOid().startsWith(new OID(node.updateOIDByIndex(BayTechConfig.temperatureUnitOID)))){
					temperatureUnit = vb.getVariable().toInt();
				}
				else{
					nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" +vb.getOid().toString() +" is returned"));
					return;
				}
			}
			
			// The templates are cloned before they are passed on. The outlet loop overwrites the
			// last element of each resulting OID with the outlet number.
			int[] powerOID = node.updatePhaseOutletOIDByIndex(BayTechConfig.outletPowerOID.clone());
			int[] voltageOID = node.updatePhaseOutletOIDByIndex(BayTechConfig.outletVoltageOID.clone());
			int[] currentOID = node.updatePhaseOutletOIDByIndex(BayTechConfig.outletCurrentOID.clone());
			
			// This must run before the outlet loop, which writes into outletInfo[i-1] and expects
			// one preinitialised entry per outlet.
			initRealTimeInfo(node.phaseNumber, node.outletNumber);
			SnmpPayloadRespBase ret = null;
			for(int i = 1; i<=node.outletNumber;i++){
			
				// Outlets are numbered from 1, so for outlet 3 the last element of each OID
				// becomes 3 and the readings land in outletInfo[2].
				powerOID[powerOID.length-1] = i;
				voltageOID[voltageOID.length-1] = i;
				currentOID[currentOID.length-1] = i;
				
				try {
					// All three readings for one outlet are fetched in one blocking request. A
					// communication failure aborts the whole read. Any other exception ends the
					// outlet loop: that outlet and the ones after it keep default values and no
					// state, and processing moves on to the phase data.
					ret = node.snmp.get(new int[][] {powerOID, voltageOID, currentOID});
				} catch (SnmpCommunicationException e) {
					nceh.handleEvent(null, new PluginCommunicationException());
					return;
				} catch (Exception e) {
					break;
				}
			
				for (int j=0; j<ret.getVariableNumber(); j++) {
					VariableBinding vb = ret.getVariable(j);
					
					if (vb.getOid().startsWith(new OID(powerOID))) {
						outletInfo[i-1].power = vb.getVariable().toInt();
					}
					else if (vb.getOid().startsWith(new OID(voltageOID))) {
						outletInfo[i-1].voltage = vb.getVariable().toInt();
					}
					else if (vb.getOid().startsWith(new OID(currentOID))) {
						outletInfo[i-1].load = vb.getVariable().toInt();
					}
					else {
						nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" +vb.getOid().toString() +" is returned"));
						return;
					}
				}
				
				// Codes "1" and "3" map to On, "0" and "4" map to Off, and any other code maps to
				// Unknown.
				if(outletState[i-1].equals("1")||outletState[i-1].equals("3")){
					outletInfo[i-1].state = "On";
				}
				else if(outletState[i-1].equals("0")||outletState[i-1].equals("4")){
					outletInfo[i-1].state = "Off";
				}
				else{
					outletInfo[i-1].state = "Unknown";
				}
			}
			
			// Input voltage and current are read only for a single-phase unit and are stored in
			// phaseInfo[0]. Any other phase count sends a failure event to the handler.
			if(node.phaseNumber == 1){
				int[] phaseVoltage = node.updatePhaseOutletOIDByIndex(BayTechConfig.inputVoltage);
				int[] phaseCurrent = node.updatePhaseOutletOIDByIndex(BayTechConfig.inputCurrent);
				
				boolean phaseRead = true;
				try {
					ret = node.snmp.get(new int[][] {phaseVoltage, phaseCurrent});
				} catch (SnmpCommunicationException e) {
					nceh.handleEvent(null, new PluginCommunicationException());
					return;
				} catch (Exception e) {
					// phase readings are skipped when they cannot be queried
					phaseRead = false;
				}
				
				if (phaseRead) {
					for (int i=0; i<ret.getVariableNumber(); i++) {
						VariableBinding vb = ret.getVariable(i);
						
						if (vb.getOid().startsWith(new OID(phaseVoltage))) {
							phaseInfo[0].voltage = vb.getVariable().toInt();
						}
						else if (vb.getOid().startsWith(new OID(phaseCurrent))) {
							phaseInfo[0].load = vb.getVariable().toInt();
						}
						else {
							nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" +vb.getOid().toString() +" is returned"));
							return;
						}
					}
				}
			}
			else{
				nceh.handleEvent(null, new PluginOperationFailedException("Invalide phase number"));
			}
			
			int sensorNumber=0;
			// The sensor count is queried on its own. A communication failure aborts the read,
			// while other errors leave the count at 0.
			int[] oid = node.updateOIDByIndex(BayTechConfig.sensorNumberOID);
			
			boolean sensorNumberRead = true;
			try {
				ret = node.snmp.get(oid);
			} catch (SnmpCommunicationException e) {
				nceh.handleEvent(null, new PluginCommunicationException());
				return;
			} catch (Exception e) {
				// without a sensor count no sensors are read
				sensorNumberRead = false;
			}
				
			if (sensorNumberRead) {
				for (int i=0; i<ret.getVariableNumber(); i++) {
					VariableBinding vb = ret.getVariable(i);
						
						if (vb.getOid().startsWith(new OID(oid))) {
							sensorNumber = vb.getVariable().toInt();
						}

						else {
							nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" +vb.getOid().toString() +" is returned"));
							return;
						}
				}
			}
			
			ArrayList<PduSensorInfo> temperatureList = new ArrayList<PduSensorInfo>();
			ArrayList<PduSensorInfo> humidityList = new ArrayList<PduSensorInfo>();
			
			// A getNext from moduleIndexStart yields the module index that goes into every sensor
			// OID. Unlike the count query, any failure here aborts the whole read.
			if(sensorNumber > 0){
				int moduleIndex=0;
				
				try {
					ret = node.snmp.getNext(BayTechConfig.moduleIndexStart);
				} catch (SnmpCommunicationException e) {
					nceh.handleEvent(null, new PluginCommunicationException());
					return;
				} catch (Exception e) {
					nceh.handleEvent(null, new PluginOperationFailedException("fail to get the correct information"));
					return;
				}
				
				for (int i=0; i<ret.getVariableNumber(); i++) {
					VariableBinding vb = ret.getVariable(i);
						
						if (vb.getOid().startsWith(new OID(BayTechConfig.moduleIndex))) {
							moduleIndex = vb.getVariable().toInt();
						}
						else {
							nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" +vb.getOid().toString() +" is returned"));
							return;
						}
				}
			
				
				int[] measurementOID = node.updatePhaseOutletOIDByIndex(BayTechConfig.sensorMeasurementOID.clone());
				int[] typeOID = node.updatePhaseOutletOIDByIndex(BayTechConfig.sensorTypeOID.clone());
				int[] nameOID = node.updatePhaseOutletOIDByIndex(BayTechConfig.sensorNameOID.clone());
			
				// Sensors are numbered 1..sensorNumber. updateOID writes the module index, the
				// node's distinguished index and the sensor number into each OID. A
				// non-communication exception stops the loop and keeps the sensors already
				// collected.
				for(int i=1;i<=sensorNumber;i++){
					node.updateOID(measurementOID, moduleIndex, node.distinguishedIndex, i);
					node.updateOID(typeOID, moduleIndex, node.distinguishedIndex, i);
					node.updateOID(nameOID, moduleIndex, node.distinguishedIndex, i);
					
					try {
						ret = node.snmp.get(new int[][] {measurementOID, typeOID, nameOID});
					} catch (SnmpCommunicationException e) {
						nceh.handleEvent(null, new PluginCommunicationException());
						return;
					} catch (Exception e) {
						break;
					}
				
					PduSensorInfo info = new PduSensorInfo();
					// type stays -1 when the reply has no type binding, so that sensor goes into
					// neither list.
					int type = -1;
				
					for (int j=0; j<ret.getVariableNumber(); j++) {
						VariableBinding vb = ret.getVariable(j);
						
						if (vb.getOid().startsWith(new OID(measurementOID))) {
							info.value = vb.getVariable().toInt();
						}
						else if (vb.getOid().startsWith(new OID(typeOID))) {
							type = vb.getVariable().toInt();
						}
						else if (vb.getOid().startsWith(new OID(nameOID))) {
							info.name = vb.getVariable().toString();
						}
						else {
							nceh.handleEvent(null, new PluginOperationFailedException("wrong OID" +vb.getOid().toString() +" is returned"));
							return;
						}
					}
					
					// type 1 is a temperature sensor, type 4 a humidity sensor
					if(type == 1){
						info.valueUnitDivisor = BayTechConfig.temperatureUnitDivisor;
						// Readings are scaled by the divisor. For example, with a divisor of 10, a
						// reading of 770 (77.0 °F) becomes round((770 - 320) / 1.8) = 250, which
						// is 25.0 °C.
						if(temperatureUnit == 2){
	        				//Transfer it into C
        					info.setValue((int)(Math.round((info.getValue()-32*info.getValueUnitDivisor())/1.8)));
	        			}

						temperatureList.add(info);
					}
					else if(type == BayTechConfig.HUMIDITY_TYPE){
						info.valueUnitDivisor = BayTechConfig.humidityUnitDivisor;
						humidityList.add(info);
					}
				}
			}
			
			// The lists are copied into arrays for PduRealTimeInfo. They are zero-length when no
			// sensors were read.
			PduSensorInfo[] temperatureSensors = new PduSensorInfo[temperatureList.size()];
			int index = 0;
			for (PduSensorInfo sensorInfo : temperatureList) {
				temperatureSensors[index++] = sensorInfo;
			}
			PduSensorInfo[] humiditySensors = new PduSensorInfo[humidityList.size()];
			index = 0;
			for (PduSensorInfo sensorInfo : humidityList) {
				humiditySensors[index++] = sensorInfo;
			}
			
			// The timestamp is taken here, after all the follow-up queries, not when the first
			// reply arrived.
			PduRealTimeInfo data = new PduRealTimeInfo(power, BayTechConfig.powerUnitDivisor, phaseInfo,
					 node.outletNumber, outletInfo, temperatureSensors, humiditySensors, new Date());
			
			nceh.handleEvent(data, null);
		}
		catch (Exception e) {
			// Any exception not handled above, thrown anywhere in the steps, becomes a single
			// operation failure carrying its message.
			nceh.handleEvent(null, new PluginOperationFailedException("Failed to get real time PDU data. "
					+ "Error Message: " + e.getMessage())); 
		}
		
	}
	
	/**
	 * Negative counts are clamped to 0, which gives empty arrays. Each outlet gets a 1-based index
	 * matching the loop's outlet number. Every entry gets the load and voltage divisors but no
	 * readings until they are filled.
	 */
	private void initRealTimeInfo(int phaseNumber, int outletNumber) {
		phaseNumber = Math.max(0, phaseNumber);
		outletNumber = Math.max(0, outletNumber);

		phaseInfo = new PduPhaseInfo[phaseNumber];
		for (int i = 0; i < phaseNumber; i++) {
			phaseInfo[i] = new PduPhaseInfo();
			phaseInfo[i].loadUnitDivisor = BayTechConfig.loadUnitDivisor;
			phaseInfo[i].voltageUnitDivisor = BayTechConfig.voltageUnitDivisor;
		}
		outletInfo = new PduOutletInfo[outletNumber];
		for (int i = 0; i < outletNumber; i++) {
			outletInfo[i] = new PduOutletInfo();
			outletInfo[i].index = i + 1;
			outletInfo[i].loadUnitDivisor = BayTechConfig.loadUnitDivisor;
			outletInfo[i].voltageUnitDivisor = BayTechConfig.voltageUnitDivisor;
		}
	}

}
