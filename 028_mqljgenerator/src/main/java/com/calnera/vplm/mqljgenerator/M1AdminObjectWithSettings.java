/*
 * Extends an admin object with an optional label and with lists of added, modified and removed
 * settings. The lists are returned live to callers. Visitors are dispatched to
 * visit_M1AdminObjectWithSettings instead of the base visit method.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all M1AdminObjects with settings.
 */

abstract class M1AdminObjectWithSettings extends M1AdminObject
{

	/**
	 * Null means no label was set.
	 */
	private String label = null;
	private List<M1Setting> addedSettings = new ArrayList();
	private List<M1Setting> modifiedSettings = new ArrayList();
	private List<M1Setting> removedSettings = new ArrayList();

	M1AdminObjectWithSettings(MQLGenerator gen, M1Id m1Id, Command state)
	{
		super(gen, m1Id, state);
	}
	

	void setLabel(String value){
		label = value;
	}
	
	String getLabel(){
		return label;
	}

	void addSetting(M1Setting setting)
	{
		addedSettings.add(setting);
	}
	
	void modifySetting(M1Setting setting)
	{
		modifiedSettings.add(setting);
	}
	
	void removeSetting(M1Setting setting)
	{
		removedSettings.add(setting);
	}

	/**
	 * Returns the live list; callers that change it change this object.
	 */
	List<M1Setting> getAddedSettings()
	{
		return addedSettings;
	}

	List<M1Setting> getModifiedSettings()
	{
		return modifiedSettings;
	}

	List<M1Setting> getDeletedSettings()
	{
		return removedSettings;
	}

	void accept(M1ElementVisitor visitor)
	{
		visitor.visit_M1AdminObjectWithSettings(this);
	}

}// end M1AdminObjectWithSettings
