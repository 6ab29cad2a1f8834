/*
 * Records the pending changes for one M1 admin object identified by its M1Id. These are lists of
 * added, modified and removed properties, an optional new name, hidden flag and owning package,
 * and a notification state. Setters only record values; a visitor reads them back through the
 * getters after accept dispatches to visit_M1AdminObject. A null name or hidden flag means that
 * value was not updated. The schema definition can be bound only once.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all M1 objects belonging to an administrative collection, e.g. attributes, Types etc.
 */

abstract class M1AdminObject extends M1Object
{
	private final M1Id m1Id;
	private final List<M1Property> addedProperties = new ArrayList();
	private final List<M1Property> modifiedProperties = new ArrayList();
	private final List<M1Property> removedProperties = new ArrayList();
	private M1Id owningPackage = null;
	private boolean owningPackageUpdated = false;
	private Boolean isHidden = null; // null = not updated
	private String name = null; // null = not updated
	private boolean notificationActive = true;
	private SchemaDefinition schemaDefinition = null;

	M1AdminObject(MQLGenerator gen, M1Id m1Id, Command state)
	{
		super(gen, state);
		this.m1Id = m1Id;
	}

	void setSchemaDefinition(SchemaDefinition schemaDefinition)
	{
		// The first call binds the definition, and passing the same instance again is a no-op; any
		// different definition throws.
		if (this.schemaDefinition == null) {
			this.schemaDefinition = schemaDefinition;
		} else if (this.schemaDefinition != schemaDefinition) {
			throw new MQLGeneratorException(this + "  cannot belong to both " + this.schemaDefinition + " and " + schemaDefinition);
		}
	}

	SchemaDefinition getSchemaDefinition()
	{
		return schemaDefinition;
	}

	String getKey()
	{
		return m1Id.getKey();
	}
	
	public String toString()
	{
		// Example: key "X" with command name "add" prints as "X(add)".
		return m1Id.getKey() + "(" + getCommandName() + ")";
	}

	M1Id getM1Id()
	{
		return m1Id;
	}

	void addProperty(M1Property attribute)
	{
		addedProperties.add(attribute);
	}
	
	void modifyProperty(M1Property attribute)
	{
		modifiedProperties.add(attribute);
	}
	
	void removeProperty(M1Property attribute)
	{
		removedProperties.add(attribute);
	}

	/**
	 * Returns the live list, so callers that change it change this object's state.
	 */
	List<M1Property> getAddedProperties()
	{
		return addedProperties;
	}

	List<M1Property> getModifiedProperties()
	{
		return modifiedProperties;
	}

	List<M1Property> getDeletedProperties()
	{
		return removedProperties;
	}

	void setOwningPackage(M1Id owningPackage)
	{
		// A separate flag is kept because setting a null package still counts as an update.
		owningPackageUpdated = true;
		this.owningPackage = owningPackage;
	}

	boolean isOwningPackageUpdated()
	{
		return owningPackageUpdated;
	}

	M1Id getOwningPackage()
	{
		return owningPackage;
	}

	void setHidden(boolean hidden)
	{
		// Stored as a Boolean so that null can mean not updated.
		isHidden = new Boolean(hidden);
	}

	Boolean isHidden()
	{
		return isHidden;
	}
	
	void setName(String name)
	{
		this.name = name;
	}

	String getName()
	{
		return name;
	}

	void setNotificationState(boolean active)
	{
		notificationActive = active;
	}

	boolean isNotificationActive()
	{
		return notificationActive;
	}
	int getDependencyLevel()
	{
		// Level 0 unless a subclass overrides it.
		return 0; 
	}

	void accept(M1ElementVisitor visitor)
	{
		visitor.visit_M1AdminObject(this);
	}

}// end M1AdminObject
