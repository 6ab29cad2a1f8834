/*
 * Collects generator options through setters, checks that they fit together in run, and turns them
 * into one MQLGenerator.run call. run builds three ordered groups of mapping-diff visitors and a
 * set of M1 element visitors whose contents depend on the Context. It then wires up mapping output
 * writers (directory, zip or both), an optional input schema reader, and MQL writers (plain file
 * and/or schema directory or zip). All setters must be called before run; array arguments are
 * cloned, so later edits to the caller's array have no effect.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.IOException;
import java.util.ArrayList;

public final class MQLGeneratorAPI {

	/** processing context */
	public enum Context {
		DMC,
		RELEASE,
		RELEASECUSTO,
		RELEASEODT,
		CORRUPTION,
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Cloning keeps later edits by the caller out of this object; a null argument throws
	 * NullPointerException here, so run's null check fires only when this setter is never called.
	 */
	public void setInputMetadataDirectories(String[] metadataDirectories) {
		this.metadataDirectories = metadataDirectories.clone();
	}

	public void setOutputMappingDirectory(String outputMappingDirectory) {
		this.outputMappingDirectory = outputMappingDirectory;
	}

	public void setOutputMappingFile(String outputMappingFile) {
		this.outputMappingFile = outputMappingFile;
	}

	public void setOutputMqlFile(String outputMqlFile) {
		this.outputMqlFile = outputMqlFile;
	}

	public void setOutputDelayedMqlFile(String outputDelayedMqlFile) {
		this.outputDelayedMqlFile = outputDelayedMqlFile;
	}

	public void setOutputIndexConfigFile(String outputIndexConfigFile) {
		this.outputIndexConfigFile = outputIndexConfigFile;
	}

	public void setOutputSchemaDirectory(String outputSchemaDirectory) {
		this.outputSchemaDirectory = outputSchemaDirectory;
	}

	public void setOutputSchemaFile(String outputSchemaFile) {
		this.outputSchemaFile = outputSchemaFile;
	}

	public void setInputSchemaDirectory(String inputSchemaDirectory) {
		this.inputSchemaDirectory = inputSchemaDirectory;
	}

	public void setInputSchemaFile(String inputSchemaFile) {
		this.inputSchemaFile = inputSchemaFile;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setSuiteName(String suiteName) {
		this.suiteName = suiteName;
	}

	public void setSuiteShortName(String suiteShortName) {
		this.suiteShortName = suiteShortName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public void setSchemaManifestFileName(String schemaManifestFileName) {
		this.schemaManifestFileName = schemaManifestFileName;
	}

	public void setOverrideDicFileName(String overrideDicFileName) {
		this.overrideDicFileName = overrideDicFileName;
	}

	/**
	 * Nothing resets this flag once it is set; when it is true, run no longer requires an input
	 * schema directory or file.
	 */
	public void setFromScratchGeneration() {
		this.fromScratchGeneration = true;
	}

	/**
	 * Like the other array setters, this one keeps the empty-array default if it is never called.
	 */
	public void setAddedMetadata(String[] addedMetadata) {
		this.addedMetadata = addedMetadata.clone();
	}

	public void setModifiedMetadata(String[] modifiedMetadata) {
		this.modifiedMetadata = modifiedMetadata.clone();
	}

	public void setDeletedMetadata(String[] deletedMetadata) {
		this.deletedMetadata = deletedMetadata.clone();
	}

	public void setPubsubClasses(String[] pubsubClasses) {
		this.pubsubClasses = pubsubClasses.clone();
	}

	public void setExcludeFromIndex(String[] excludeFromIndex) {
		this.excludeFromIndex = excludeFromIndex.clone();
	}

	public void setExcludeFromMQL(String[] excludeFromMQL) {
		this.excludeFromMQL = excludeFromMQL.clone();
	}

	/**
	 * Every failed check throws MQLGeneratorException before the generator or any writer is
	 * constructed.
	 */
	public void run() throws IOException, MQLGeneratorException {

		// verify parameters..
		if (metadataDirectories == null)
			throw new MQLGeneratorException("MetadataDirectories parameter is unset");

		// Both may be set, in which case a directory writer and a zip writer are both created
		// below.
		if (outputMappingDirectory == null && outputMappingFile == null)
			throw new MQLGeneratorException(
					"One of outputMappingDirectory or outputMappingFile must be set");
		if (outputMqlFile == null && outputSchemaDirectory == null && outputSchemaFile == null)
			throw new MQLGeneratorException(
					"One of outputMqlFile, outputSchemaDirectory or outputSchemaFile must be set");

		// Schema output needs version, application and manifest names; unless generating from
		// scratch, exactly one input schema source is also required, so setting both a directory
		// and a file throws.
		if (outputSchemaDirectory != null || outputSchemaFile != null) {
			if (versionName == null)
				throw new MQLGeneratorException("versionName must be set");
			if (applicationName == null)
				throw new MQLGeneratorException("applicationName must be set");
			if (schemaManifestFileName == null)
				throw new MQLGeneratorException("schemaManifestFileName must be set");
			if (!fromScratchGeneration) {
				if (inputSchemaDirectory == null && inputSchemaFile == null)
					throw new MQLGeneratorException(
							"One of inputSchemaDirectory or inputSchemaFile must be set");
				if (inputSchemaDirectory != null && inputSchemaFile != null)
					throw new MQLGeneratorException(
							"Only one of inputSchemaDirectory or inputSchemaFile must be set");
			}
		}

		// excludeFromMQL is tested by length, so an explicitly set empty array is still accepted
		// in DMC.
		if (context == Context.DMC && excludeFromMQL.length > 0)
			throw new MQLGeneratorException("unexpected option -excludeFromMQLFile");
		if (context == Context.DMC && overrideDicFileName != null)
			throw new MQLGeneratorException("unexpected option -overrideDicFileName");

		// The DMC tests above simply evaluate false for a null context; this check must still come
		// before the switches below, which throw NullPointerException on null.
		if (context == null)
			throw new MQLGeneratorException("Context must be set");

		MQLGenerator generator = new MQLGenerator(context);

		generator.setCreatorName(creatorName);

		// Only DMC and CORRUPTION put the standard creation visitor in create mode; DMC alone gets
		// the stricter checker settings that follow.
		boolean createMode = (context == Context.DMC || context == Context.CORRUPTION);
		// Outside DMC this is always true; in DMC it is true only when the environment variable
		// reads "true" in any letter case, and an unset variable gives false.
		boolean formerTypingAttributeDeletionAllowed = (context != Context.DMC || Boolean.parseBoolean(System.getenv("FORMER_TYPING_ATTRIBUTE_DELETION_ALLOWED")));
		boolean allowSameTypeNameInDimension = (context != Context.DMC);
		boolean allowRegistryCharactersInName = (context != Context.DMC);

		// Set the unexpected metadata management policy depending on the context
		if (context == Context.RELEASECUSTO) {
			generator.setUnexpectedMetadataManagementPolicy(
				MQLGenerator.UnexpectedMetadataManagementPolicy.FILTEROUT);
		}
		else if (context == Context.CORRUPTION) {
			generator.setUnexpectedMetadataManagementPolicy(
				MQLGenerator.UnexpectedMetadataManagementPolicy.PROCESS);
		}
		
		// Migration detection and renaming visitors
		MappingDiffVisitor[] processingDiffVisitors1 = null;
		// With only a default branch, every context gets migration detection followed by renaming.
		switch (context) {
		default:
			processingDiffVisitors1 = new MappingDiffVisitor[] {
				new MappingDiffVisitor_MigrationDetection(generator),
				new MappingDiffVisitor_Renaming(generator),
			};
			break;
		}
		// Creation, Unicorn and PubSub visitors
		MappingDiffVisitor[] processingDiffVisitors2 = null;
		{
			processingDiffVisitors2 = new MappingDiffVisitor[] { //
				new MappingDiffVisitor_StandardCreation(generator, createMode),
				new MappingDiffVisitor_Unicorn(generator),
				new MappingDiffVisitor_PubSub(generator), //
			};
		}
		// processingDiffVisitors3 depend on the context
		MappingDiffVisitor[] processingDiffVisitors3 = null;
		// RELEASE and RELEASECUSTO get five checks, DMC gets two, and RELEASEODT and CORRUPTION
		// get none.
		switch (context) {
		default:	
			processingDiffVisitors3 = new MappingDiffVisitor[] {};
			break;
		case RELEASE:
		case RELEASECUSTO:
			processingDiffVisitors3 = new MappingDiffVisitor[] {
				new MappingDiffVisitor_NamingCheck(generator),
				new MappingDiffVisitor_DeletionCheck(generator),
				new MappingDiffVisitor_InheritanceCheck(generator),
				new MappingDiffVisitor_VPMCheck(generator),
				new MappingDiffVisitor_InstallCheck(generator),
			};
			break;
		case DMC:
			processingDiffVisitors3 = new MappingDiffVisitor[] {
				new MappingDiffVisitor_NamingCheck(generator),
				new MappingDiffVisitor_VPMCheck(generator),
			};
			break;
		}
		
		// The three groups reach the generator as rows in this order.
		MappingDiffVisitor[][] processingDiffVisitors = new MappingDiffVisitor[][] {
			processingDiffVisitors1, processingDiffVisitors2, processingDiffVisitors3,
		};
		
		// m1ElementVisitors depend on the context
		M1ElementVisitor[] m1ElementVisitors = null;
		// The default branch is reached only by a Context constant that has no case below, so
		// adding a constant without handling it here fails at run time.
		switch (context) {
		default:
			throw new IncompatibleClassChangeError();
		case DMC:
		case RELEASE:
		case RELEASECUSTO:
		case RELEASEODT:
			m1ElementVisitors = new M1ElementVisitor[] {
				new M1ElementVisitor_OfficiallySupportedChecker( //
						generator, //
						formerTypingAttributeDeletionAllowed, //
						allowSameTypeNameInDimension, //
						allowRegistryCharactersInName)
			};
			break;
		// CORRUPTION runs no officially-supported checker.
		case CORRUPTION:
			m1ElementVisitors = new M1ElementVisitor[] {};
			break;
		}
		
		// Process output mapping files
		ArrayList<FileSetOut> fileSetOutList = new ArrayList<>();
		if (outputMappingDirectory != null)
			fileSetOutList.add(new FileSetOutDir(generator, outputMappingDirectory));
		if (outputMappingFile != null)
			fileSetOutList.add(new FileSetOutZip(generator, outputMappingFile));
		FileSetOut[] fileSetOuts = fileSetOutList.toArray(new FileSetOut[fileSetOutList.size()]);

		// Process input schema files
		FileSetIn fileSetIn = null;
		// fileSetIn stays null when neither input is given, as in from-scratch generation; if both
		// are given, which passes the checks only when they were skipped, the zip reader replaces
		// the directory reader.
		if (inputSchemaDirectory != null)
			fileSetIn = new FileSetInDir(generator, inputSchemaDirectory);
		if (inputSchemaFile != null)
			fileSetIn = new FileSetInZip(generator, inputSchemaFile);

		// Process output MQL files
		ArrayList<MQLWriter> mqlWriterList = new ArrayList<MQLWriter>();
		if (outputMqlFile != null)
			mqlWriterList.add(new MQLWriterFile(generator, outputMqlFile, outputDelayedMqlFile));
		// The directory and zip schema writers share the same fileSetIn along with the version,
		// application and manifest names checked above.
		if (outputSchemaDirectory != null)
			mqlWriterList.add(new MQLWriterSchema(generator, fileSetIn, new FileSetOutDir(generator,
					outputSchemaDirectory), versionName, applicationName, schemaManifestFileName));
		if (outputSchemaFile != null)
			mqlWriterList.add(new MQLWriterSchema(generator, fileSetIn, new FileSetOutZip(generator,
					outputSchemaFile), versionName, applicationName, schemaManifestFileName));

		// Generate mapping files and MQL files
		MQLWriter mqlWriters[] = mqlWriterList.toArray(new MQLWriter[mqlWriterList.size()]);

		boolean dmcMode = context == Context.DMC;

		// Array options never set arrive as empty arrays, while unset strings such as suiteName or
		// outputIndexConfigFile arrive as null.
		generator.run(fromScratchGeneration, metadataDirectories, addedMetadata, modifiedMetadata,
				deletedMetadata, processingDiffVisitors, m1ElementVisitors, fileSetOuts,
				mqlWriters, pubsubClasses, excludeFromIndex, excludeFromMQL, overrideDicFileName,
				suiteName, suiteShortName, versionName, outputIndexConfigFile, dmcMode);

	}

	/**
	 * For the string and Context options below, null means the option was not given, and run's
	 * checks rely on that.
	 */
	private Context context = null;
	private String[] metadataDirectories = null;
	private String outputMappingDirectory = null;
	private String outputMappingFile = null;
	private String outputMqlFile = null;
	private String outputDelayedMqlFile = null;
	private String outputSchemaDirectory = null;
	private String outputSchemaFile = null;
	private String outputIndexConfigFile = null;
	private String inputSchemaDirectory = null;
	private String inputSchemaFile = null;
	private String versionName = null;
	private String applicationName = null;
	private String suiteName = null;
	private String suiteShortName = null;
	/**
	 * This is the only option with a non-null default, so calling setCreatorName is optional.
	 */
	private String creatorName = "creator";
	private String schemaManifestFileName = null;
	private String overrideDicFileName = null;
	private boolean fromScratchGeneration = false;

	/**
	 * Defaulting to empty lets these arrays be passed on without null checks.
	 */
	private String[] addedMetadata = new String[0];
	private String[] modifiedMetadata = new String[0];
	private String[] deletedMetadata = new String[0];
	private String[] pubsubClasses = new String[0];
	private String[] excludeFromIndex = new String[0];
	private String[] excludeFromMQL = new String[0];
}
