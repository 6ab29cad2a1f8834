/*
 * Writes generated MQL as UTF-8 text to a file in two passes. start resets the naming manager and
 * opens pass 1 on fileName. During pass 1, each order flagged postponed that reaches
 * write(MQLOrder) is held in secondPassOrders instead of being written. end closes pass 1 after
 * appending version-property orders and the symbolic-names program, then replays the held orders
 * in pass 2, into postponeFileName when one is given or else onto the still-open pass 1 stream,
 * and finally validates the collected names. Text written while comment mode is on gets "# " at
 * the start of each line.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Write of the MQL in a file
 */
class MQLWriterFile extends MQLWriter {

	private Writer out = null;
	private final String fileName;
	private final String postponeFileName;
	/**
	 * True when the next output starts a new line; only then does comment mode add a "# " prefix,
	 * so a commented order is marked once per line rather than once per token.
	 */
	private boolean blankLine = true;

	/**
	 * Always true in this class; it gates both collecting definitions in startSchemaDefinition and
	 * emitting version orders in endPass.
	 */
	private boolean emulateSchemaInstallerVersionStuff = true;

	//-----------------------------------------------------------------
	// definitions that get version properties at the end of pass 1
	//-----------------------------------------------------------------

	private List<SchemaDefinition> versionStuffMQLOrderList = new ArrayList<SchemaDefinition>();

	//----------
	// naming manager
	//----------

	private final DynamicNamingManager namingManager;


	MQLWriterFile(MQLGenerator gen, String fileName, String postponeFileName) {
		super(gen);
		this.fileName = fileName;
		this.postponeFileName = postponeFileName;
		namingManager = new DynamicNamingManager(gen);
	}

	public String toString() {
		return "MQLWriterFile(" + fileName + ")";
	}

	//----------

	private MQLText comment = null;

	protected void start(MQLText comment) throws IOException {
		this.comment = comment;

		// Per-run state is cleared so that names and held orders from an earlier start/end cycle
		// do not carry over.
		namingManager.reset();
		secondPassOrders = new ArrayList<MQLOrder>();
		versionStuffMQLOrderList.clear();
		startPass(1);
	}


	protected void end() throws IOException {
		endPass(1);
		startPass(2);

		// currentPass is now 2, so write(MQLOrder) hands each held order to super.write instead of
		// queueing it again; orders keep their arrival order.
		for (MQLOrder mo : secondPassOrders) {
			write(mo);
		}

		endPass(2);

		// Validation runs after both passes, so name and owner notifications from postponed orders
		// have also been recorded.
		namingManager.validate(gen.getAllM1Ids());
	}

	protected void startSchemaDefinition(SchemaDefinition mainM1Object) {
		if (isFilteredOut(mainM1Object)) {
			pushCommentMode();
		}

		//-----------------------------------------------------------------
		// remember definition for the version properties
		//-----------------------------------------------------------------

		if (emulateSchemaInstallerVersionStuff && gen.getVersionName() != null) {
			// Definitions are remembered only when a version name is set, so without one endPass
			// emits no version orders.
			versionStuffMQLOrderList.add(mainM1Object);
		}	

	}

	protected void endSchemaDefinition(SchemaDefinition mainM1Object) {
		if (isFilteredOut(mainM1Object)) {
			popCommentMode();
		}

	}


	protected void startMqlOrder(MQLOrder mo) throws IOException {
		// Written straight to out, bypassing the "# " logic; the previous order's ENDL has already
		// set blankLine, so the order's first token still gets the prefix.
		out.write("\n");
	}
	protected void endMqlOrder(MQLOrder mo) throws IOException {
		write(" ;");
		write(MQLText.TokenType.ENDL);
	}


	protected void write(String elem) throws IOException {
		if (blankLine && commentMode()) {
			out.write("# ");
		}
		blankLine = false;
		out.write(elem);
	}

	/**
	 * Example: for a current name X, flags 0 writes a space and "X" in quotes, flags 1 writes X
	 * alone with no leading space, and flags 2 writes the quoted local name.
	 */
	protected void write(M1Id m1Id, int flags) throws IOException {

		if (blankLine && commentMode()) {
			out.write("# ");
		}
		blankLine = false;

		// flag 1: write without quotes, flag 2: write the local name
		if ((flags & 1)==0) out.write(" \"");

		String name = getCurrentName(m1Id);
		if ((flags & 2)!=0) {
			name = M1Id.toLocalName(m1Id, name);
		}
		out.write(name);

		if ((flags & 1)==0) out.write("\"");
	}

	protected void write(MQLText.TokenType type) throws IOException {
		if (blankLine && commentMode()) {
			out.write("# ");
		}
		blankLine = false;

		switch (type) {
		case ENDL:
			out.write("\n");
			// ENDL is the only token that sets blankLine back to true, so the token after it is
			// the one that receives a comment prefix.
			blankLine = true;
			break;
		case INDENT:
			out.write("    ");
			break;
		case CREATOR:
			out.write(gen.getCreatorName());
			break;
		default:
			throw new MQLGeneratorException("MQLWriterFile.write(" + type +") not supported");
		}
	}

	protected void processNotification(MQLText.TokenType type, M1Id m1Id, Object param) throws IOException {
		// Notifications are ignored in comment mode, so renames and owner changes inside
		// commented-out orders do not change names used later.
		if (!commentMode()) {
			switch (type) {
			case NAME_CHANGE_NOTIFICATION:
				namingManager.setName(m1Id, (String)param);
				break; 
			case OWNER_CHANGE_NOTIFICATION:
				namingManager.setOwner(m1Id, (M1Id)param);
				break;
			default:
				throw new MQLGeneratorException("Unexpected event type " + type);
			}
		}
	}



	boolean isFilteredOut(SchemaDefinition mainM1Object) {
		// Always false here, so filtering never switches on comment mode in this class.
		return false;
	}

	//-----------------------------------------------------------------
	// Set of specific method for postponed MQL
	//-----------------------------------------------------------------

	private List<MQLOrder> secondPassOrders = null;

	/**
	 * -1 means no pass is open; startPass and endPass use it to enforce strict pairing.
	 */
	private int currentPass = -1;

	void write(MQLOrder mo) throws IOException {
		// Orders are diverted only during pass 1; in pass 2 postponed orders go straight to the
		// output.
		if (mo.isPostponed() && currentPass == 1) {
			secondPassOrders.add(mo);
		} else {
			super.write(mo);
		}
	}

	protected void startPass(int passNumber) throws IOException {
		if (currentPass != -1) {
			throw new MQLGeneratorException("pass #" + currentPass + " has not been closed");
		}

		currentPass = passNumber;

		String fName = null;

		if (currentPass == 1) {
			fName = fileName;
		} else {
			if (postponeFileName != null) {
				fName = postponeFileName;
			}
		}

		if (!(currentPass == 1 || currentPass == 2)) {
			throw new MQLGeneratorException("Unexpected pass #" + currentPass);
		}

		// In pass 2 without a postponeFileName, fName stays null, so no stream is opened and no
		// header is repeated; output continues on the pass 1 writer that endPass(1) left open.
		if (fName != null) {
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(new File(fName)), "UTF8"));

			if (comment != null) {
				try {
					// The header is written in comment mode so each of its lines is prefixed with
					// "# "; the finally block restores the mode even if writing fails.
					pushCommentMode();
					write(comment);
				} finally {
					popCommentMode();
				}
			}
		}
	}

	protected void endPass(int passNumber) throws IOException {
		if (currentPass != passNumber) {
			throw new MQLGeneratorException("invalid passNumber #" + passNumber + ", current pass is #" + currentPass);
		}

		if (currentPass == 1) {

			//-----------------------
			// Emulate the schema installer version properties
			// on added and modified definitions
			//-----------------------

			if (emulateSchemaInstallerVersionStuff) {
				
				for (SchemaDefinition mo : versionStuffMQLOrderList) {
					// Only added and modified definitions get version properties; deleted ones are
					// skipped.
					if ((mo.getPhysicalCommand() == M1Object.Command.ADD || mo.getPhysicalCommand() == M1Object.Command.MODIFY)) {

						boolean tmpCommented = isFilteredOut(mo);

						try {
							if (tmpCommented) {
								pushCommentMode();
							}
							// Example: an added definition of admin type T with version V yields
							// "mod T", its name, then property version value "V" and property
							// "original name" with its current name; a modified one gets only the
							// version property.
							MQLOrder moVersion = new MQLOrder();

							StringBuffer sb = new StringBuffer();

							sb.setLength(0);
							moVersion.push(sb.append("mod ").append(mo.getM1Id().getAdminTypeName()).toString());
							moVersion.push(mo.getM1Id());

							sb.setLength(0);
							sb.append(" property version value \"").append(gen.getVersionName()).append('"');
							if (mo.getPhysicalCommand() == M1Object.Command.ADD) {							
								sb.append(" property \"original name\" value \"").append(getCurrentName(mo.getM1Id())).append('"');
							}
							moVersion.push(sb.toString());
							write(moVersion);
						} finally {
							if (tmpCommented) {
								popCommentMode();
							}						
						}
					}
				}

			}

			// Written at the end of pass 1, after the version orders, so it comes before any
			// postponed order.
			write(gen.getM1ProgramForSymbolicNames());
		}

		boolean closeStream;

		// without a postpone file, pass 2 keeps writing to the pass 1 stream
		if (currentPass == 1) {
			closeStream = postponeFileName != null;
		} else {
			closeStream = true;
		}

		if (closeStream) {
			out.close();
		}
		// Resetting to -1 is what lets the next startPass succeed.
		currentPass = -1;
	}


	private String getCurrentName(M1Id m1Id) {
		return namingManager.getName(m1Id);
	}

}
