/*
 * Moves objects of the configured types onto the interface mapped to each type, copies their
 * attribute values onto it, then strips those attributes from the type. migrate checks the user
 * and limit, then for each type confirms through MQL that the type and interface exist and the
 * interface's IPML.ParamActive is Yes. It loads the interface's attribute names into a field and
 * calls migrateBOs in batches until none remain or the shared limit runs out.
 * removeAttributeFromType then strips the attributes only when no object still lacks the
 * interface. All steps share one MQLCommand, so each result is read right after its command.
 */
package com.calnera.vplm.parameterizationERAttributeMigration;

import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

//----------------------------------------------------------------------------
/**
 * Class for updating types to the new typing mechanism.<BR>
 * Objects of the configured Part and MCAD types are updated with
 * the corresponding interface, and the values of the interface attributes
 * are copied from the attributes on the object's type.<BR>
 * Only interfaces whose IPML.ParamActive property is 'Yes' are used.<BR>
 * When all objects of an updated type are migrated, the interface
 * attributes are removed from the type.<BR>
 * The program must be run by the 'creator' user.
 *
 * <B>Usage:</B><BR>
 * <CODE>migration NewTypingDataMigration [-limit oo] [-types taaa,tbbb]</CODE>
 * <OL>
 * <LI>-limit: optional. Limits the number of objects to update.
 * If not specified, all relevant objects are updated.
 * <LI>-types: optional. Specifies a list of types for which objects will
 * be updated. Types are to be specified separated by a comma
 * (ex: Part,Drawing).
 * Default is to migrate all types. If specified 'empty', no migration occurs.
 * <LI>Note: the limit applies to the total number of objects updated
 * over all types; migration stops once it is reached.
 * </OL>
 *<BR>
 * <B>Important notes:</B><BR>
 * This program may need to be run again if objects are created or revised
 * between queries.<BR>
 *
 */

public final class NewTypingDataMigration {
    //------------------------------------------------------------------------
    public static final int LIMIT_NOT_SPECIFIED = -1;
    /**
     * Both markers are negative, so they cannot collide with a parsed limit, which ArgumentParser
     * keeps only when it is zero or more.
     */
    public static final int LIMIT_ERROR         = -2;
    /**
     * With this value the batch size, not the limit, caps every query.
     */
    public static final int DEFAULT_LIMIT       = Integer.MAX_VALUE;

    /**
     * Upper bound on objects fetched by one temp query. migrate passes the smaller of this and the
     * remaining limit.
     */
    private static final int DEFAULT_BATCH_SIZE = 100;

    //------------------------------------------------------------------------
    private static class ParameterizationMigrationException
        extends MatrixException {
        /**
         * Thrown inside migrateBOs when the interface check fails. That method's own catch turns
         * it into a -1 return.
         */
        ParameterizationMigrationException(final String text) {
            super(text);
        }
    }

    //------------------------------------------------------------------------
    private final Context _context;
    private final NewTypingDataMigrationConfig _config;
    /**
     * Keeps the raw parsed value, including the two negative markers. migrate copies it into a
     * local counter that it decrements.
     */
    private final int _globalLimit;
    private final int _batchSize;
    /**
     * null means every configured type, and an empty array means none.
     */
    private final String[] _types;

    //------------------------------------------------------------------------
    private final MQLCommand _mqlCommand = new MQLCommand();
    /**
     * Attribute names of the interface being migrated. migrate sets this before the batch loop of
     * each type, and migrateBOs reads it for every object.
     */
    private String[] listofAttributesOnInterface = null;

    //------------------------------------------------------------------------
    /**
     * Constructor.
     */
    public NewTypingDataMigration(final Context context, final String[] args)
        throws MatrixException {
        _context = context;
        // Both constructors share the one configuration instance.
        _config = NewTypingDataMigrationConfig.getConfiguration();

        final ArgumentParser ap = new ArgumentParser(args);

        _batchSize   = DEFAULT_BATCH_SIZE;
        _globalLimit = ap.getLimit();
        _types       = ap.getTypes();
    }
    /**
     * Constructor.
     */
    public NewTypingDataMigration(final Context context)
        throws MatrixException {
        _context = context;
        _config = NewTypingDataMigrationConfig.getConfiguration();

        _batchSize   = DEFAULT_BATCH_SIZE;
        // Without arguments the run behaves as if neither -limit nor -types were given.
        _globalLimit = LIMIT_NOT_SPECIFIED;
        _types       = null;
    }

    //------------------------------------------------------------------------
    public int migrate() throws MatrixException {
        final String user = _context.getUser();
        // The name is trimmed and compared case-insensitively, so " Creator " passes.
        if (user == null || ! "creator".equalsIgnoreCase(user.trim())) {
            System.out.println(
                    "Migration program must be run by 'creator' user.");
            System.out.println("No migration was performed.");
            return 0;
        }

        System.out.println("Migration program run with following parameters:");

        // ArgumentParser has already printed why the limit is invalid. Here the run returns after
        // the header line.
        if (_globalLimit == LIMIT_ERROR) {
            return 0;
        }

        int globalLimit;
        if (_globalLimit == LIMIT_NOT_SPECIFIED) {
            System.out.println("    LIMIT not specified");
            globalLimit = DEFAULT_LIMIT;
        } else {
            System.out.println("    LIMIT = " + _globalLimit);
            globalLimit = _globalLimit;
        }
        String[] typesToSeek = null;
        if (_types == null) {
            typesToSeek = _config.getAllTypes();
            System.out.println("    TYPES not specified: migrating all");
        } else {
            typesToSeek = _types;
            System.out.println("    TYPES specified:" +
                               (typesToSeek.length == 0 ? " none" : ""));
            for (final String type : typesToSeek) {
                System.out.println("        " + type);
            }
        }

        // main loop
        for (final String type : typesToSeek) {
            // Blank entries, such as the middle one in "Part,,Drawing", are skipped.
            if (type == null || "".equals(type.trim())) {
                continue;
            }
            System.out.println();
            System.out.println("Migration of type " + type.trim());

            // check that type exists on this server
            _mqlCommand.executeCommand(_context,
                                       "list type $1",
                                       new String [] { type.trim() });
            String ret = _mqlCommand.getResult();
            // A null result aborts the whole run with -1. A result that differs from the name
            // means the type is absent, and only that type is skipped.
            if (ret == null) {
                System.out.println("#### ERROR 2");
                return -1;
            }
            if (! type.trim().equals(ret.trim())) {
                System.out.println("  Type is not present on this server");
                continue;
            }

            // find out the matching interface
            String iface = _config.getInterface(type.trim());
            // A type given in -types but missing from the configuration has no interface and is
            // skipped.
            if (iface == null) {
                System.out.println("    No migration is needed for this type");
                continue;
            }
            System.out.println("    Corresponding interface is " + iface);

            // Check whether the interface exists and is active on this server
            _mqlCommand.executeCommand(_context,
                                       "list interface $1",
                                       new String [] { iface });
            ret = _mqlCommand.getResult();
            if (ret == null) {
                System.out.println("#### ERROR 3");
                return -1;
            }
            if (! iface.equals(ret.trim())) {
                System.out.println("    Interface is not present on this server");
                continue;
            }
            _mqlCommand.executeCommand(_context,
                                       "print interface $1 select $2 dump",
                                       new String [] {
                                           iface,
                                           "property[IPML.ParamActive].value",
                                       });
            ret = _mqlCommand.getResult();
            if (ret == null) {
                System.out.println("#### ERROR 4");
                return -1;
            }
            // Any property value other than Yes, ignoring case, skips the type without touching
            // its objects.
            if (! "Yes".equalsIgnoreCase(ret.trim())) {
                System.out.println("    No configured attributes were activated for this type");
                continue;
            }

            // Get the List of Attributes added on Interface.
            // Required to transfer the value from type to interface.
            listofAttributesOnInterface = getListofAttributesonInterface(iface);
            // Even without an attribute list, objects still receive the interface; only the value
            // copy is skipped.
            if (listofAttributesOnInterface == null)
                System.out.println("#### ERROR 4.1 list of Attributes on Interface is null ####");
            if ((listofAttributesOnInterface != null) && (listofAttributesOnInterface.length == 0))
                System.out.println("#### ERROR 4.2 No attributes have been added on Interface "+iface);

            // perform migration; the limit is shared by all types
            int count;
            // Each query returns only objects still lacking the interface, so objects migrated in
            // one batch drop out of the next. The loop ends when a batch migrates nothing.
            do {
                // With limit 250, the batches are 100, 100 and 50, and the counter reaches 0, so
                // migrate returns after this type. With no limit the counter starts at
                // Integer.MAX_VALUE and every batch is 100.
                count = migrateBOs(type.trim(),
                                   iface,
                                   (_batchSize < globalLimit) ?
                                   _batchSize : globalLimit);
                // A -1 also ends the loop, because the count is not positive.
                if (count < 0) {
                    System.out.println("#### ERROR 5");
                }
                globalLimit -= count;
            } while (count > 0 && globalLimit > 0);

            // Remove attributes from type
            if (removeAttributeFromType(type.trim())) {
			}

            // Reaching the limit stops the run before any later type. The removal attempt above
            // has already run, but it refuses while objects without the interface remain.
            if (globalLimit <= 0) {
                return 0;
            }
            System.out.println("  Migration is over for type " + type.trim());
        }

        // Returns 0 for every completed or deliberately stopped run, and -1 only when an MQL
        // lookup returned null.
        return 0;
    }

    //------------------------------------------------------------------------
    /**
     * Performs the actual migration.
     */
    private int migrateBOs(final String type,
                           final String iface,
                           final int batchLimit)
        throws ParameterizationMigrationException {
        // Counts only objects that got the interface. Records with the wrong shape are skipped and
        // not counted.
        int count = 0;
        try {
            // The where clause picks objects without the interface, and the limit caps the batch.
            // Fields of a record are joined by the first marker and records by the second.
            _mqlCommand.executeCommand(_context,
                    "temp query bus $1 $2 $3 where $4 limit $5 select $6 dump $7 recordseparator $8",
                    new String [] {
                            type,                               //$1
                            "*",                                //$2
                            "*",                                //$3
                            "interface[" + iface + "]==FALSE",  //$4
                            String.valueOf(batchLimit),         //$5
                            "id",                               //$6
                            "XXXSEPTNRIDXXX",                   //$7
                            "XXXSEPITEMSXXX",                   //$8
                    });
            String ret = _mqlCommand.getResult();
            if (ret != null) {
                ret = ret.trim();
            }
            // A null or empty result yields an empty array, so the batch returns 0.
            final String[] items = MigrationUtilities.splitString(ret, "XXXSEPITEMSXXX");
            for (final String item : items) {
                final String[] vals = MigrationUtilities.splitString(item, "XXXSEPTNRIDXXX");
                // Four fields are expected. The first three are printed as the object's label, and
                // the fourth, from select id, names the object in the later commands.
                if (vals.length != 4) {
                    System.out.println("#### ERROR 6");
                } else {
                    // add interface

                    _mqlCommand.executeCommand(_context,
                                               "modify bus $1 add interface $2",
                                               new String [] {
                                                   vals[3],
                                                   iface,
                                               });
                    // The error text is read now, before the check command replaces the shared
                    // command's state, so it can be printed if the check fails.
                    ret = _mqlCommand.getError();
                    System.out.println("     Adding interface '" + iface + "' to '" +
                                       vals[0] + " " + vals[1] + " " + vals[2] + "'");
                    // check that modify was successful
                    _mqlCommand.executeCommand(_context,
                                               "print bus $1 select $2 dump",
                                               new String [] {
                                                   vals[3],
                                                   "interface[" + iface + "]",
                                               });
                    // A null result here throws a NullPointerException, which the catch below
                    // turns into -1, as it does the explicit exception.
                    if (! "TRUE".equalsIgnoreCase(_mqlCommand.getResult().trim())) {
                        System.out.println("#### ERROR:");
                        System.out.println(ret);
                        // Caught by this method's own handler, so the caller receives -1, not the
                        // exception. Objects handled earlier in this batch keep their interface.
                        throw new ParameterizationMigrationException("'" +
                                vals[0] + " " + vals[1] + " " + vals[2] + "' was not migrated");
                    }
					//
					// If Parameterizable Attributes are activated on Type-
					// Then their value set on Type has to be also set on Interface.
					//
    				if ((listofAttributesOnInterface != null) &&
						(listofAttributesOnInterface.length >=0))	{
        				// Each interface attribute takes the value the object holds for the same
        				// name on its type.
        				for (String attribute : listofAttributesOnInterface)	{
        					// Get the Current Attribute Value ON Type.
        					String attributeValueOnType =
        					getCurrentAttributeValueOnType(vals[3], attribute);

        					if (attributeValueOnType != null) {
        						// Set this current value on Attribute ON Interface
            					setCurrentValueofAttributeOnInterface(vals[3] , iface, attribute , attributeValueOnType);
							}
    					} // for loop
    				} // if null check.
                    ++count;
                } // else
            } // for
        } catch (final Exception exc) {
            // Any failure abandons the rest of the batch.
            System.out.println("#### ERROR 7");
            return -1;
        }
        return count;
    }

	/**
	 * Returns the interface's attribute names. It returns null when the result is empty or the
	 * command throws. The pipe is both the dump separator and the split string.
	 */
	private String[] getListofAttributesonInterface(final String interfaceName) {
		System.out.println("getListofAttributesonInterface :: getting the list of attributes on Interface " + interfaceName);
    	List ops =  new ArrayList();
		ops.add(interfaceName);
		ops.add("|");
    	try	{
    		_mqlCommand.executeCommand(_context,"print interface $1 select attribute dump $2",ops);
    		String ret = _mqlCommand.getResult();

    		if (ret == null || "".equals(ret.trim())) {
				return null;
    		}
			return StringUtilities.splitString(ret.trim(), "|");
    	}	catch (final Exception e)	{
    		System.out.println("#### ERROR in retrieving the list of Attributes on interface");
    		return null;
    	}
    }

	/**
	 * Reads one attribute value of the object by id. The value starts as the empty string, so any
	 * throw, including a null result reaching trim, returns "" rather than null.
	 */
	private String getCurrentAttributeValueOnType(final String busId, final String attrName) {
        List ops =  new ArrayList();
		ops.add(busId);
		ops.add("attribute[." + attrName + "].value");

        String attrValue = "";

    	try	{
    		_mqlCommand.executeCommand(_context,
                    "print bus $1 select $2 dump",ops);
    		attrValue =  _mqlCommand.getResult().trim();
    	}	catch (final Exception e)	{
    		System.out.println("#### ERROR in retrieving the Attribute Value OnType");
    	}
    	return attrValue;
    }

	/**
	 * Writes the value into the interface attribute, addressed as interface.attribute. Returns -1
	 * when the result is null or the command throws, and 0 otherwise.
	 */
	private int setCurrentValueofAttributeOnInterface(	final String busId, final String interfaceName,
														final String attrName, final String attrValue)	{
        List ops =  new ArrayList();
		ops.add(busId);
		ops.add(interfaceName + "." + attrName);
		ops.add(attrValue);
    	try	{
    		_mqlCommand.executeCommand(_context,"mod bus $1 $2 $3",ops);

    		String ret = _mqlCommand.getResult();
    		if (ret == null) {
				return -1;
    		}
			return 0;
    	}	catch (final Exception e)	{
    		System.out.println("#### ERROR in setting the Value of Attribute On Interface");
			return -1;
    	}
    }

	/**
	 * Looks the type and interface up again. A one-object query then blocks removal while any
	 * object of the type still lacks the interface. Returns true only once the removal loop has
	 * run.
	 */
	private boolean removeAttributeFromType(final String type) {
		try {
            _mqlCommand.executeCommand(_context,
                                       "list type $1",
                                       new String [] { type });
            String ret = _mqlCommand.getResult();
            if (ret == null) {
                System.out.println("#### ERROR 8");
                return false;
            }
            if (! type.equals(ret.trim())) {
                System.out.println("    Type '"+type+"' does not exist");
                return false;
            }

            String iFace = _config.getInterface(type);
            if (iFace == null) {
                return false;
			}

            _mqlCommand.executeCommand(_context,
                                       "list interface $1",
                                       new String [] { iFace });
            ret = _mqlCommand.getResult();
            if (ret == null) {
                System.out.println("#### ERROR 9");
                return false;
            }
            if (! iFace.equals(ret.trim())) {
                System.out.println("    Interface '"+iFace+"' does not exist");
                return false;
            }

            // Limit 1 is enough, because any non-empty result means at least one object still
            // lacks the interface.
            _mqlCommand.executeCommand(_context,
                                       "temp query bus $1 $2 $3 where $4 limit $5",
                                       new String [] {
                                               type,
                                               "*",
                                               "*",
                                               "interface[" + iFace + "]==FALSE",
                                               "1",
                                       });
            ret = _mqlCommand.getResult();
            if (ret == null) {
                System.out.println("#### ERROR 10");
                return false;
            }
            if (! "".equals(ret.trim())) {
				System.out.println("    There are still some of this type items without interface");
				System.out.println("    This program needs to be run again");
				return false;
            }

            // get attribute names from interface
            _mqlCommand.executeCommand(_context,
                                       "print interface $1 select attribute dump $2",
                                       new String [] { iFace, "XXXSEPATTRXXX" });
            ret = _mqlCommand.getResult();
            if (ret == null || "".equals(ret.trim())) {
                return false;
            } else {
				for (String attrName : MigrationUtilities.splitString(ret.trim(), "XXXSEPATTRXXX")) {
					_mqlCommand.executeCommand(_context,
                                               "print type $1 select $2 dump",
                                               new String [] { type, "attribute[" + attrName + "]" });
					ret = _mqlCommand.getResult();
                    // Only attributes the type still has are removed, so a rerun after a partial
                    // removal skips those already gone.
                    if (ret != null && "TRUE".equalsIgnoreCase(ret.trim())) {
						System.out.println("    Removing attribute " + attrName + " from type " + type);
						_mqlCommand.executeCommand(_context,
                                                   "modify type $1 remove attribute $2",
                                                   new String [] { type, attrName });
					}
				}
				// After this point, only a thrown exception leads to false.
				return true;
			}
        } catch (final Exception exc) {
            System.out.println("#### ERROR 11");
            return false;
        }
	}
} //End Class NewTypingDataMigration
//----------------------------------------------------------------------------
