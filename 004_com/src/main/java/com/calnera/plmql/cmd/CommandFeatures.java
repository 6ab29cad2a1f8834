/*
 * Wraps command option strings and exposes a lazily cached boolean for each known option. Every
 * is… method reads its key only on first call and keeps the result in a Boolean field. A later
 * change to the map is therefore not seen by a flag that has already been read.
 */
package com.calnera.plmql.cmd;

import com.calnera.util.ActiveFeatures;

import java.util.HashMap;
import java.util.Map;

public class CommandFeatures extends HashMap<String, String>{
	

	/**
	 * HashMap's constructor copies the entries of values, so later changes to the source map are
	 * not seen.
	 */
	public CommandFeatures(Map values){
		super(values);
	}	


	/**
	 * True only when the key exists and its value equals "true" ignoring case; a missing key or
	 * any other text gives false.
	 */
	private Boolean readValue(String value){
		String result = this.get(value);
		return result != null && Boolean.parseBoolean(result);
	}

	
	private Boolean simplifiedDatasetEnabled = null; 
	public final boolean isSimplifiedDatasetEnabled(){
		if(null==simplifiedDatasetEnabled){
			simplifiedDatasetEnabled = readValue("SimplifiedDataset");
		}
		return simplifiedDatasetEnabled;
	}
	
	private Boolean decorateLeavesEnabled = null; 
	public final boolean isDecorateLeavesEnabled(){
		if(null==decorateLeavesEnabled){
			decorateLeavesEnabled = readValue("DecorateLeaves");
		}
		return decorateLeavesEnabled;
	}
		
	private Boolean lightSREnabled = null; 
	public final boolean isLightSREnabled(){
		if(null == lightSREnabled){
			lightSREnabled = readValue("LightSR");
		}
		return lightSREnabled;
	}
	
	private Boolean returnAllSubstituteEnabled = null;
	public final boolean isReturnAllSubstituteEnabled(){
		if (null==returnAllSubstituteEnabled) {
			// Presence alone counts here, so the key with the value "false" still enables it.
			returnAllSubstituteEnabled = this.containsKey("ReturnAllSubstitutes")?Boolean.TRUE:Boolean.FALSE;
		}
		return returnAllSubstituteEnabled;
	}
		
	private Boolean onePLMIDEnabled = null;
	public final boolean isOnePLMIDEnabled(){
		if(null==onePLMIDEnabled){			
			// True when the ONEPLMID key is present, whatever its value, or when the global
			// optimisation flag is on.
			onePLMIDEnabled = !this.containsKey("ONEPLMID") && !ActiveFeatures.isOptimOnePLMIDEnabled.booleanValue() ? Boolean.FALSE:Boolean.TRUE;
		}
		return onePLMIDEnabled;
	}
	
	private Boolean slimSREnabled = null; 
	public final boolean isSlimSREnabled(){
		if(null==slimSREnabled){
			slimSREnabled = readValue("SlimSR");
		}
		return slimSREnabled;
	}
	
	private Boolean navigateOnSelectTypesEnabled = null; 
	public final boolean isNavigateOnSelectTypesEnabled(){
		if(null==navigateOnSelectTypesEnabled){
			navigateOnSelectTypesEnabled = readValue("NavigateOnSelectTypes");
		}
		return navigateOnSelectTypesEnabled;
	}
	
	
}
