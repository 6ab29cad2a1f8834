/*
 * Checks each mapping difference against rules that keep the generated MQL installable. It
 * overrides the visit hooks for attributes, unique keys, packages and classes, and each one first
 * calls the superclass visit. A forbidden change throws MQLGeneratorException and a tolerated one
 * prints a warning to standard error. The checks compare the OLD and NEW sides of a difference
 * through the shared generator: its version name, its old-side dictionary, its comparator for
 * dictionary objects and its M1 admin objects. Class and unique-key checks share
 * validateTNRScopeIssue for the derivability and subtype rules, and each uses a
 * checkContraintsUpwardCompatibility overload that switches the tests off for fixed UUIDs.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryIdentifierSet;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

class MappingDiffVisitor_InstallCheck extends MappingDiffVisitor {
	/**
	 * NCTX is the null Context passed to the dictionary calls here; OLD and NEW index the two
	 * sides of a difference and bound the loops over both sides.
	 */
	static final Context NCTX = null;
	static final int OLD = 0;
	static final int NEW = 1;

	/**
	 * Shared generator read by the checks: version name, per-side environments with their
	 * dictionaries, the dictionary object comparator and the M1 admin objects.
	 */
	private final MQLGenerator gen;

	MappingDiffVisitor_InstallCheck( MQLGenerator gen )
	{
		this.gen = gen;
	}

	@Override
	void visit_MappingDiff_VPLM_ATTRIBUTE( MappingDiff_VPLM_ATTRIBUTE mapping )
	{
		super.visit_MappingDiff_VPLM_ATTRIBUTE( mapping );

		// Only in state 1 are the old and new maximum lengths compared.
		if( mapping.getState() == 1 )
		{
			// A max length of 0 is read as unbounded. For example, old 0 becomes
			// Integer.MAX_VALUE, so going from 0 to 255 counts as a decrease and is rejected,
			// while 255 to 0 is allowed.
			int[] maxLength = new int[2];
			for( int st = OLD; st <= NEW; st++ )
			{
				maxLength[st] = mapping.getM1MaxLength( st );

				if( maxLength[st] == 0 )
					maxLength[st] = Integer.MAX_VALUE;
			}

			if( maxLength[OLD] > maxLength[NEW] )
			{
				// A decrease is tolerated with only a warning when both the generator's version
				// name and the NEW attribute's UUID equal the fixed values; any other decrease
				// aborts generation.
				if( "V6R2017x".equals( gen.getVersionName() ) && "EE25C1CEBC4F456B9BEC980DDDC70BCA".equals( mapping.getOwnedVplmObject( NEW ).getUuid( NCTX ) ) )
				{
System.err.println( "WARNING: " + mapping + " : Attribute MaxLength decrease not supported" );
					// Tolerated for one specific attribute in this version: only a warning
				}
				else
					throw new MQLGeneratorException( mapping + " : Attribute MaxLength decrease not supported" );
			}
		}
	}

	@Override
	void visit_MappingDiff_VPLM_UNIQUEKEY( MappingDiff_VPLM_UNIQUEKEY mapping )
	{
		super.visit_MappingDiff_VPLM_UNIQUEKEY( mapping );

		// When the owning type is exempted by UUID, all unique-key checks are skipped after a
		// warning.
		if( !checkContraintsUpwardCompatibility( mapping ) )
			return;

		switch( mapping.getState() )
		{
		case 0:
			if( true )
			{
				IVPLMCoreDictionaryType entity = mapping.getOwnedVplmObject( NEW ).getType( NCTX );
				// The owning type of the new key is looked up by UUID in the old dictionary. A
				// null dictionary or null type leaves oldEntity null, so only the new-scope test
				// below can accept the key.
				IVPLMCoreDictionaryType oldEntity = gen.env[OLD].dictionary == null || entity == null ? null : gen.env[OLD].dictionary.getTypeByUuid( NCTX, entity.getUuid( NCTX ) );
				if( oldEntity != null )
				{
					// constraints collects what identified the type on the old side: the
					// attributes of its IDSet and its ContextKey.
					List<IVPLMCoreDictionaryBaseObject> constraints = new ArrayList<>();

					boolean mustFindAllConstraints = false;
					IVPLMCoreDictionaryIdentifierSet idset = oldEntity.getIdentifierSet( NCTX );
					if( idset != null )
					{
						// An ordinary IDSet may not be turned into a unique key.
						if( MappingDiff_VPLM_CLASS.isOrdinaryIDSet( idset ) )
							throw new MQLGeneratorException( mapping + " : Ordinary IDSet cannot become UK" );

						constraints.addAll( idset.getAttributes( NCTX ) );
					}
					IVPLMCoreDictionaryAttribute contextKey = oldEntity.getContextKeyAttribute( NCTX );
					if( contextKey != null )
					{
						constraints.add( contextKey );
						// With an old ContextKey, the key also needs the composer flag on the NEW
						// side to count as compatible.
						mustFindAllConstraints = true;
					}

					if( idset != null || contextKey != null )
					{
						// The last argument only chooses the wording of the message in
						// validateTNRScopeIssue.
						validateTNRScopeIssue( mapping, oldEntity, idset != null );
					}

					if( !constraints.isEmpty() )
					{
						List<IVPLMCoreDictionaryAttribute> attributes = new ArrayList<IVPLMCoreDictionaryAttribute>( mapping.getOwnedVplmObject( NEW ).getAttributes( NCTX ) );
						boolean found = true;
						// Old constraints and new key attributes are combined with the generator
						// comparator, and any couple with a null obj2 marks the key as
						// incompatible.
						DoubleList<IVPLMCoreDictionaryBaseObject, IVPLMCoreDictionaryAttribute> l = new DoubleList<IVPLMCoreDictionaryBaseObject, IVPLMCoreDictionaryAttribute>( constraints, attributes, gen.dicObjectComparator );
						for( com.calnera.vplm.mqljgenerator.DoubleList.Couple<IVPLMCoreDictionaryBaseObject, IVPLMCoreDictionaryAttribute> c : l )
						{
							if( c.obj2 == null )
								found = false;
						}

						boolean kek = mapping.hasComposerFlag( NEW );
						if( mustFindAllConstraints && !kek )
							found = false;

						// A compatible key returns without error; otherwise control falls through
						// to the new-scope test.
						if( found )
							return;
					}
				}

				// The key is still accepted when its target gains exactly one type or relationship
				// scope and that scope's admin object has the ADD command. Every other case ends
				// in the exception below.
				M1ScopeRef target = mapping.m1UniqueKey.getTarget();
				List<M1Id> ids = new ArrayList<M1Id>();
				ids.addAll( target.getAddedTypeScopes() );
				ids.addAll( target.getAddedRelScopes() );
				if( ids.size() == 1 )
				{
					M1Id id = ids.get( 0 );
					if( gen.getM1AdminObject( id ).getCommand() == M1Object.Command.ADD )
					{
						return;
					}
				}
			}
			throw new MQLGeneratorException( mapping + " : Uniquekey is neither owned by a new <Class> nor compatible with previous <IdentifierSet>" );

		case 1 :
			// In state 1 the key itself and every MODIFY-command M1UniqueKey on both sides of the
			// main subset are checked. Any one of them changing its target, removing or changing
			// its interface, becoming global, or dropping attributes or fields aborts generation.
			List<M1UniqueKey> uniquekeys = new ArrayList<M1UniqueKey>();
			SchemaDefinition.SubSet sub = mapping.m1UniqueKey.getSchemaDefinition().getMainSubSet();
			uniquekeys.add( mapping.m1UniqueKey );
			for( int state = OLD; state <= NEW; state++ )
			{
				for( M1Object m1obj : sub.m1Objects[state] )
				{
					// The class is compared exactly, so subclasses of M1UniqueKey are not
					// collected.
					if( m1obj.getClass() == M1UniqueKey.class && m1obj.getCommand() == M1Object.Command.MODIFY )
					{
						uniquekeys.add( (M1UniqueKey)m1obj );
					}
				}
			}

			for( M1UniqueKey uniquekey : uniquekeys )
			{
				if( uniquekey.getTarget().isEmpty() == false )
					throw new MQLGeneratorException( mapping + " : changing target would potentially generate uninstallable MQL orders" );

				if( uniquekey.getRemovedInterface() != null )
					throw new MQLGeneratorException( mapping + " : removing or changing interface would potentially generate uninstallable MQL orders" );

				// isGlobal returns a Boolean that may be null, and null is treated as not global.
				if( uniquekey.isGlobal() != null && uniquekey.isGlobal() == true )
					throw new MQLGeneratorException( mapping + " : changing to global would potentially generate uninstallable MQL orders" );

				List<IVPLMCoreDictionaryAttribute> removedAttributes = uniquekey.getRemovedAttributes();
				if( removedAttributes.isEmpty() == false )
					throw new MQLGeneratorException( mapping + " : removing " + removedAttributes.get(0) + " would potentially generate uninstallable MQL orders" );

				List<String> removedFields = uniquekey.getRemovedFields();
				if( removedFields.isEmpty() == false )
					throw new MQLGeneratorException( mapping + " : removing " + removedFields.get(0) + " would potentially generate uninstallable MQL orders" );
			}
			break;
		}
	}

	@Override
	void visit_MappingDiff_VPLM_PACKAGE( MappingDiff_VPLM_PACKAGE mapping )
	{
		super.visit_MappingDiff_VPLM_PACKAGE( mapping );

		// In state 0 a custom NEW package must set OptionalInstallation to exactly "No" or "Yes";
		// null or any other value, such as "yes", throws.
		if( mapping.getState() == 0 && mapping.isCustom( NEW ) )
		{
			String propValue = mapping.getOwnedVplmObject( NEW ).getPropertyValue( NCTX, "OptionalInstallation" );

			if( !"No".equals( propValue ) && !"Yes".equals( propValue ) )
			{
				throw new MQLGeneratorException( mapping + " : Package property \"" + "OptionalInstallation" + "\" has not been set" );
			}
		}
	}

	@Override
	void visit_MappingDiff_VPLM_CLASS( MappingDiff_VPLM_CLASS mapping )
	{
		super.visit_MappingDiff_VPLM_CLASS( mapping );

		// In state 1 the old and new IDSets and ContextKeys are compared, unless the type or its
		// IDSet is exempt.
		if( mapping.getState() == 1 )
		{
			IVPLMCoreDictionaryType oldEntity = mapping.getOwnedVplmObject(OLD);
			IVPLMCoreDictionaryType newEntity = mapping.getOwnedVplmObject(NEW);

			IVPLMCoreDictionaryIdentifierSet oldIdSet = oldEntity.getIdentifierSet( NCTX, true );
			IVPLMCoreDictionaryIdentifierSet newIdSet = newEntity.getIdentifierSet( NCTX, true );

			IVPLMCoreDictionaryAttribute oldContextKey = oldEntity.getContextKeyAttribute( NCTX );
			IVPLMCoreDictionaryAttribute newContextKey = newEntity.getContextKeyAttribute( NCTX );

			if( checkContraintsUpwardCompatibility( mapping ) )
			{
				// A type may have an IDSet or a ContextKey, but never both, on either side.
				if( (oldIdSet != null && oldContextKey != null) || (newIdSet != null && newContextKey != null) )
					throw new MQLGeneratorException( mapping + " : cannot have both an IDSet and a ContextKey" );

				if( oldIdSet != null && newIdSet != null )
				{
					boolean oldMandatory = MappingDiff_VPLM_CLASS.isOrdinaryIDSet( oldIdSet );
					boolean newMandatory = MappingDiff_VPLM_CLASS.isOrdinaryIDSet( newIdSet );

					// An ordinary IDSet may not become non-ordinary, but the reverse is allowed.
					if( oldMandatory && !newMandatory )
					{
						throw new MQLGeneratorException( mapping + " : Ordinary IDSet cannot become non-ordinary" );
					}

					List<IVPLMCoreDictionaryAttribute> oldAttrs = new ArrayList<IVPLMCoreDictionaryAttribute>( oldIdSet.getAttributes( NCTX ) );
					List<IVPLMCoreDictionaryAttribute> newAttrs = new ArrayList<IVPLMCoreDictionaryAttribute>( newIdSet.getAttributes( NCTX ) );

					DoubleList<IVPLMCoreDictionaryAttribute, IVPLMCoreDictionaryAttribute> l = new DoubleList<IVPLMCoreDictionaryAttribute, IVPLMCoreDictionaryAttribute>( oldAttrs, newAttrs, gen.dicObjectComparator );
					// Each couple with a null obj2 is an error unless isRevisionIncluded accepts
					// its obj1 name.
					for( com.calnera.vplm.mqljgenerator.DoubleList.Couple<IVPLMCoreDictionaryAttribute, IVPLMCoreDictionaryAttribute> c : l )
					{
						if( c.obj2 == null )
						{
							if( !MappingDiff_VPLM_CLASS.isRevisionIncluded( c.obj1.getName( NCTX ) ) )
								throw new MQLGeneratorException( mapping + " : Different IDSets (removing \"" + c.obj1.getName( NCTX ) + "\")" );
						}
					}
				}

				// An IDSet may be added to a non-abstract type only if it is ordinary.
				if( oldIdSet == null && newIdSet != null )
				{
					boolean newMandatory = MappingDiff_VPLM_CLASS.isOrdinaryIDSet( newIdSet );

					if( oldEntity.isAbstract( NCTX ) == false && !newMandatory )
					{
						throw new MQLGeneratorException( mapping + " : Cannot add non-ordinary IDSets on non-abstract entity" );
					}
				}

				if( oldContextKey != null && newContextKey != null )
				{
					// ContextKeys on both sides must compare equal under the generator comparator.
					if( gen.dicObjectComparator.compare( oldContextKey, newContextKey ) != 0 )
						throw new MQLGeneratorException( mapping + " : Different ContextKey (replacing \"" + oldContextKey.getName( NCTX ) + "\" with \"" + newContextKey.getName( NCTX ) + "\")") ;
				}

				// A ContextKey may be added only to an abstract type.
				if( oldContextKey == null && newContextKey != null && oldEntity.isAbstract( NCTX ) == false )
				{
					throw new MQLGeneratorException( mapping + " : Cannot add a ContextKey on non-abstract entity" );
				}
			}
		}

		// For any state but 2, the NEW type goes through the subtype rules when it has a
		// ContextKey or a non-ordinary IDSet; an ordinary IDSet alone skips them.
		if( mapping.getState() != 2 )
		{
			IVPLMCoreDictionaryType newEntity = mapping.getOwnedVplmObject(NEW);

			IVPLMCoreDictionaryIdentifierSet idSet = newEntity.getIdentifierSet( NCTX, true );

			IVPLMCoreDictionaryAttribute contextKey = newEntity.getContextKeyAttribute( NCTX );

			if( idSet != null || contextKey != null )
			{
				if( !( contextKey == null && MappingDiff_VPLM_CLASS.isOrdinaryIDSet(idSet) ) )
				{
					validateTNRScopeIssue( mapping, newEntity, idSet != null );
				}
			}
		}
	}

	/**
	 * Throws when the type is derivable or has subtypes, unless it is a kind of
	 * ObjectTypeReference, in which case it only warns. One type with a fixed UUID only warns
	 * about subtypes whatever its kind.
	 */
	private void validateTNRScopeIssue( MappingDiff mapping, IVPLMCoreDictionaryType entity, boolean hasNonOrdinaryIDSet )
	{
		if( isDerivable( entity ) )
		{
			if( !entity.isKindOf( NCTX, "ObjectTypeReference" ) )
				throw new MQLGeneratorException( mapping + " : type with " + (hasNonOrdinaryIDSet ?  "non-ordinary IDSet" : "ContextKey") + " cannot be derivable" );

System.err.println( "WARNING: " + mapping + " : type with " + (hasNonOrdinaryIDSet ?  "non-ordinary IDSet" : "ContextKey") + " has sub-types" );
		}

		if( isDerived( entity ) )
		{
			if( "ED52A0051DAB47C6B4E627DC70B49DEE".equals( entity.getUuid( NCTX ) ) )
			{
System.err.println( "WARNING: " + mapping + " : type with " + (hasNonOrdinaryIDSet ?  "non-ordinary IDSet" : "ContextKey") + " has sub-types" );
				// Tolerated for one specific type: only a warning
			}
			else
			{
				if( !entity.isKindOf( NCTX, "ObjectTypeReference" ) )
					throw new MQLGeneratorException( mapping + " : type with " + (hasNonOrdinaryIDSet ?  "non-ordinary IDSet" : "ContextKey") + " has sub-types" );

System.err.println( "WARNING: " + mapping + " : type with " + (hasNonOrdinaryIDSet ?  "non-ordinary IDSet" : "ContextKey") + " has sub-types" );
			}
		}
	}

	// Skips the upward compatibility tests for a uniquekey owned by one specific type
	//
	private boolean checkContraintsUpwardCompatibility( MappingDiff_VPLM_UNIQUEKEY mapping )
	{
		// Returns false after a warning only when the state is not 2 and the owning type has the
		// fixed UUID; a null owning type keeps the tests on.
		if( mapping.getState() != 2 && mapping.getOwnedVplmObject( NEW ).getType( NCTX ) != null )
		{
			if( "2F68003325E840B5A0947177920EBDA1".equals( mapping.getOwnedVplmObject( NEW ).getType( NCTX ).getUuid( NCTX ) ) )
			{
System.err.println( "WARNING: " + mapping + " : no upward compatibility tests made" );
				return false;
			}
		}

		return true;
	}

	// Skips the upward compatibility tests for one specific type and one specific IDSet
	//
	private boolean checkContraintsUpwardCompatibility( MappingDiff_VPLM_CLASS mapping )
	{
		// Returns false after a warning when the NEW type or its IDSet has one of the fixed UUIDs;
		// state 2 always returns true.
		if( mapping.getState() != 2 )
		{
			if( "2F68003325E840B5A0947177920EBDA1".equals( mapping.getOwnedVplmObject( NEW ).getUuid( NCTX ) ) )
			{
System.err.println( "WARNING: " + mapping + " : no upward compatibility tests made" );
				return false;
			}
		}

		if( mapping.getState() != 2 )
		{
			if( mapping.getOwnedVplmObject( NEW ).getIdentifierSet( NCTX, true ) != null )
				if( "4ECE6AF06F4B41AB8C732CEC7F2DD0A3".equals( mapping.getOwnedVplmObject( NEW ).getIdentifierSet( NCTX, true ).getUuid( NCTX ) ) )
				{
System.err.println( "WARNING: " + mapping + " : no upward compatibility tests made" );
					return false;
				}
		}

		return true;
	}

	private boolean isDerivable( IVPLMCoreDictionaryType type )
	{
		// Either flag alone makes the type derivable.
		return type.isCAADerivable( NCTX ) || type.isSpecializable( NCTX );
	}

	private boolean isDerived( IVPLMCoreDictionaryType type )
	{
		List<IVPLMCoreDictionaryType> subtypes = type.getSubTypes( NCTX, false );
		// A null or empty subtype list means the type is not derived.
		return subtypes != null && !subtypes.isEmpty();
	}
}
