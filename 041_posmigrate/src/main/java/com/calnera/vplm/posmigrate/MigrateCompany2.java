/*
 * Runs a reduced company migration that only renames the security-context roles and the
 * administrator security contexts from the old company to the host company. It reuses the lookups,
 * caches and steps of MigrateCompany. Arguments take the same options, but values go through the
 * inherited setters and addCompanyName, and the company list is not reset first. The same
 * host-company check as the parent's decides whether anything runs, and the class reports its own
 * marker name.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.common.Company;

import matrix.db.Context;

public class MigrateCompany2 extends MigrateCompany
{
	/**
	 * Marker name of this migration.
	 */
	private static final String MARKER_NAME = MigrateCompany2.class.getSimpleName();

	/**
	 * constructor.
	 */
	public MigrateCompany2()
	{
		super();
	}

	/**
	 * Company migration.
	 * 
	 * @param context
	 * @exception Exception
	 * @see com.calnera.vplm.posmigrate.MigrateBase#execute(matrix.db.Context)
	 */
	protected void execute(Context context) throws Exception
	{
		// This instance is used, so any -mycompany value, trace, simulate and transaction size
		// set on it apply to the migration.
		MigrateCompany migrateCompany = this;

		Company myCompany = null;
		try
		{
			// A lookup failure only warns, leaving myCompany null so that both steps are skipped.
			myCompany = migrateCompany.getMyCompany(context);
		}
		catch (Exception exception)
		{
			System.out.println("Warning: company " + migrateCompany.getMyCompanyName(context) + " not found");
		}
		System.out.println("Using host company: " + migrateCompany.getHostCompanyName(context));
		if (myCompany != null)
		{
			// The same name comparison as the parent's: when the host is given as the old company,
			// nothing is renamed. Regular contexts run before admin ones so that the names they
			// take are seen by the admin existence check.
			if (!migrateCompany.getHostCompany(context).getInfo(context, "name").equals(myCompany.getInfo(context, "name")))
			{

				// processing security context roles
				migrateCompany.migrateSecurityContexts(context);

				// processing administrator security context roles
				migrateCompany.migrateAdminSecurityContexts(context);
			}
			else
			{
				System.out.println("Info: " + myCompany.getInfo(context, "name") + " is already set as host company");
				System.out.println("Migration of company " + myCompany.getInfo(context, "name") + " skipped");
			}

		}

	}

	/**
	 * Utility to recognize a marker.
	 * 
	 * @return
	 */
	protected final String getMarkerName()
	{
		// Declared final, so subclasses keep this marker.
		return MARKER_NAME;
	}

	/**
	 * parse command-line arguments.
	 * 
	 * @param context
	 * @param args
	 * @throws Exception
	 */
	protected void parseArguments(Context context, String[] args) throws Exception
	{
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-mycompany"))
			{
				if ((i + 1) < args.length)
				{
					// setMyCompanyName changes only the name, so it takes effect only before
					// getMyCompany caches a company.
					setMyCompanyName(args[++i]);
					System.out.println("Warning: using company " + getMyCompanyName(context) + " instead of " + COMPANY_MYCOMPANY);
				}
				else
					throw new IllegalArgumentException("Value expected for argument -mycompany");
			}
			else
				if (args[i].equals("-company"))
				{
					if ((i + 1) < args.length)
					{
						// addCompanyName creates the list if needed and appends to it, so names
						// already added stay.
						addCompanyName(args[++i]);
					}
					else
						throw new IllegalArgumentException("Value expected for argument -company");
				}
				else
					if (args[i].equals("-force"))
					{
						setIgnoreMarker(true);
					}
					else
						if (args[i].equals("-transaction-size"))
						{
							if ((i + 1) < args.length)
								setTransactionsize(Integer.parseInt(args[++i]));
							else
								throw new IllegalArgumentException("Value expected for argument -transaction-size");
						}
						else
							if (args[i].equals("-trace") || args[i].equals("-verbose"))
							{
								setTrace(true);
							}
							else
								if (args[i].equals("-simul") || args[i].equals("-simulate"))
								{
									setSimulate(true);
								}
								else
								{
									System.err.println("Unknown argument " + args[i]);
									System.out
											.println("usage: MigrateCompany2 [[-company name]...] [-simulate] [-transaction-size 1000]");
									throw new IllegalArgumentException("Unknown argument " + args[i]);
								}
		}
	}

}
