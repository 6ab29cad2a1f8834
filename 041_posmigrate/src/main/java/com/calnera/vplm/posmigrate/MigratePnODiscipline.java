/*
 * Renames each discipline resource returned by one MQL query so that its name and its external id
 * both become its V_Name value followed by "Discipline". execute fetches resource-management
 * references whose discipline attribute is 'Discipline', splits the dump into records on "^" and
 * into fields on "|" with split, and issues one modify per record whose external id differs from
 * that target. parseArguments maps command-line flags onto the inherited marker, transaction-size,
 * trace and simulate settings.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.domain.util.MqlUtil;

import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.StringItr;
import matrix.util.StringList;

public class MigratePnODiscipline extends MigrateBase {
    private static final String       MARKER_NAME   = "MigratePnODiscipline";
    // Find all disciplines --> temp query bus $1 $2 $3 where $4 select $5 $6 $7 dump $8 recordsep $9
	private static final String       LISTALLDISC   = "temp query bus $1 $2 $3 where $4 select $5 $6 $7 dump $8 recordsep $9";

	// Modify business --> modify bus $1 $2 $3 $4 $5
	private static final String       MODDISC       = "modify bus $1 $2 $3 $4 $5";


	/**
	 * Splits the specified string into a string list with the specified delim.
	 * The delim character is not added in the returned string list.
	 *
	 * @param iString is the string to be split.
	 * @param iDelim is the delimiter.
	 *
	 * @return the string list if success, an empty string list otherwise.
	 */
	private StringList split(String iString, String iDelim) {
		if (iString != null && iString.length() > 0) {
			// Delimiters come back as tokens (third argument true) so adjacent delimiters can be
			// seen and turned into empty fields; this relies on iDelim being a single character,
			// since the tokenizer returns each delimiter character as its own token.
			StringTokenizer aTokenizer = new StringTokenizer(iString, iDelim, true);
			// countTokens also counts delimiter tokens, so this capacity is an upper bound on the
			// number of fields.
			StringList      aList      = new StringList(aTokenizer.countTokens());
			// Both start as the delimiter so a leading delimiter counts as closing an empty field:
			// "|x" gives ["", "x"].
			String          aToken     = iDelim;
			String          aLastToken = iDelim;

			while (aTokenizer.hasMoreTokens()) {
				aToken = aTokenizer.nextToken();

				if (iDelim.equals(aToken)) {
					// Two delimiters in a row mean an empty field between them; a single delimiter
					// after a value adds nothing.
					if (iDelim.equals(aLastToken))
						aList.add("");
				} else
					aList.add(aToken);

				aLastToken = aToken;
			}

			// A trailing delimiter closes one more empty field. Example "a||b|": tokens a, |, |,
			// b, | give a, "", b, and then "" here, so four fields.
			if (iDelim.equals(aToken))
				aList.add("");

			return aList;
		} else
			return new StringList(0);
	}

	@Override
	protected void execute(Context context) throws Exception {
		// Each record: type|name|revision|id|V_Name|PLM_ExternalID
		String        aResult                  = MqlUtil.mqlCommand(context, LISTALLDISC,
		                                                            new String[] {"VPLMtyp/PLMPosProjectResourceMngtRef",
		                                                                          "*", "---", "attribute[VPLMatt/PLMPosResourceRef/V_rsc_discipline].value == 'Discipline'", "id",
		                                                                          "attribute[VPLMatt/PLMEntity/V_Name].value",
		                                                                          "attribute[VPLMatt/PLMEntity/PLM_ExternalID].value",
		                                                                          "|", "^"});

		// Records are separated by "^", the recordsep argument, and fields by "|", the dump
		// argument.
		StringList    aObjectList              = split(aResult, "^");
		// This count includes records that are later skipped for having fewer than six fields.
		System.out.println("  Number of Disciplines to migrate = " + aObjectList.size());

		String        aObjectFullInfo          = null;
		StringList    aObjectCompleteInfo      = null;

		StringItr     aStrItr                  = new StringItr(aObjectList);

        String discName;

		while (aStrItr.next()) {
			aObjectFullInfo = aStrItr.obj();
        	aObjectCompleteInfo = split(aObjectFullInfo, "|");

        	// Short records, such as an empty one, are skipped instead of failing on get(5).
        	if (aObjectCompleteInfo.size() < 6)
        		continue;

        	// Indices follow the record layout above: 3 is the object id, 4 the V_Name, 5 the
        	// external id.
        	final String busId = aObjectCompleteInfo.get(3);
        	final String name = aObjectCompleteInfo.get(4);
        	final String externalId = aObjectCompleteInfo.get(5);

        	// Example: V_Name "Piping" gives "PipingDiscipline".
        	discName = name + "Discipline";

        	// Only the external id is compared, not the name; objects whose external id already
        	// equals the target are left alone, so a second run issues no modify for them.
        	if (!discName.equals(externalId)) {
            	// One command, addressed by object id, sets both the business-object name and the
            	// external id attribute to the same value.
            	MqlUtil.mqlCommand(context, MODDISC, new String[] { busId,
                        "name", discName,
                        "VPLMatt/PLMEntity/PLM_ExternalID", discName });
        	}
		}
	}

	@Override
	protected String getMarkerName() {
		return MARKER_NAME;
	}

	@Override
	protected String getBanner() {
		return "Discipline migration batch tool starting...";
	}

	@Override
	protected void parseArguments(Context context, String[] args) throws Exception {
	    // Options are matched exactly and case-sensitively; an option that takes a value consumes
	    // the next argument by advancing i.
	    for (int i = 0; i < args.length; ++i) {
	        if (args[i].equals("-force"))
	            setIgnoreMarker(true);
		    else if (args[i].equals("-transaction-size")) {
		        // Throws when -transaction-size is the last argument; a non-numeric value fails in
		        // Integer.parseInt with NumberFormatException.
		        if (i + 1 >= args.length)
		            throw new IllegalArgumentException("Value expected for argument " + "-transaction-size");
		        setTransactionsize(Integer.parseInt(args[++i]));
		    }
		    else if (args[i].equals("-trace") || args[i].equals("-verbose"))
		        setTrace(true);
		    else if (args[i].equals("-simul") || args[i].equals("-simulate"))
		        setSimulate(true);
		    else {
		        System.err.println("Unknown argument " + args[i]);

		        System.out.println("usage: MigratePnODiscipline [-simulate] [-transaction-size 1000]");
		        // Any unrecognised argument stops argument parsing after the error and usage lines
		        // are printed.
		        throw new IllegalArgumentException("Unknown argument " + args[i]);
		    }
		}
	}
}
