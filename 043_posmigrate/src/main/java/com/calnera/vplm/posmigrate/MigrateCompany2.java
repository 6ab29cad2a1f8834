/*
 * Runs only the two security context steps of MigrateCompany, ordinary then admin, after the same
 * source and host lookup and the same check that both are different companies. It has its own
 * marker name and argument parsing, and stores the options through the inherited setters.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.common.Company;

import matrix.db.Context;

/**
 * Migrates only the security contexts of my company to the host company.
 */
public class MigrateCompany2 extends MigrateCompany {
	private static final String MARKER_NAME = "MigrateCompany2";

	/**
	 * Unlike MigrateCompany.execute, it does not touch data, persons, links, vaults, extra
	 * companies or the source company's state.
	 */
	@Override
	protected void execute(Context context) throws Exception {
		// The steps run on this object, so the -mycompany, trace, simulate and transaction-size
		// settings given to this tool apply to them.
		MigrateCompany migrateCompany = this;
		Company myCompany = null;
		try {
			// A missing source company only gives a warning, and both steps are skipped.
			myCompany = migrateCompany.getMyCompany(context);
		} catch (Exception ex) {
			System.out.println("Warning: company " + migrateCompany.getMyCompanyName(context) + " not found");
		}
		System.out.println("Using host company: " + migrateCompany.getHostCompanyName(context));
		if (myCompany != null) {
			// Companies are compared by name; if the source already is the host, nothing runs.
			if (!(migrateCompany.getHostCompany(context).getInfo(context, "name").equals(myCompany.getInfo(context, "name")))) {
				// Security context.
				migrateCompany.migrateSecurityContexts(context);
				migrateCompany.migrateAdminSecurityContexts(context);
			} else {
				System.out.println("Info: " + myCompany.getInfo(context, "name") + " is already set as host company");
				System.out.println("Migration of company " + myCompany.getInfo(context, "name") + " skipped");
			}
		}
	}

	@Override
	protected final String getMarkerName() {
		return MARKER_NAME;
	}

	@Override
	protected void parseArguments(Context context, String[] args) throws Exception {
		// Accepts the same options as MigrateCompany but does not reset the company list;
		// addCompanyName creates it on first use.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-mycompany")) {
				i++;
				if (i < args.length) {
					setMyCompanyName(args[i]);
					System.out.println("Warning: using company " + getMyCompanyName(context) + " instead of "
						+ COMPANY_MYCOMPANY);
				} else {
					throw new IllegalArgumentException("Value expected for argument " + "-mycompany");
				}
			} else if (args[i].equals("-company")) {
				i++;
				if (i < args.length) {
					addCompanyName(args[i]);
				} else {
					throw new IllegalArgumentException("Value expected for argument " + "-company");
				}
			} else if (args[i].equals("-force")) {
				setIgnoreMarker(true);
			} else if (args[i].equals("-transaction-size")) {
				i++;
				if (i < args.length) {
					// A non-numeric value makes Integer.parseInt throw NumberFormatException.
					setTransactionsize(Integer.parseInt(args[i]));
				} else {
					throw new IllegalArgumentException("Value expected for argument "
						+ "-transaction-size");
				}
			} else if (args[i].equals("-trace")
				|| args[i].equals("-verbose")) {
				setTrace(true);
			} else if (args[i].equals("-simul")
				|| args[i].equals("-simulate")) {
				setSimulate(true);
			} else {
				// An unknown argument prints the usage text and stops parsing with an exception.
				System.err.println("Unknown argument " + args[i]);
				System.out.println("usage: MigrateCompany2 [[" + "-company" + " name]...] ["
					+ "-simulate" + "] [" + "-transaction-size" + "=1000]");
				throw new IllegalArgumentException("Unknown argument " + args[i]);
			}
		}
	}
}
