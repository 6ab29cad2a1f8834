/*
 * Collects generation parameters through setters that only store values, then checks them and runs
 * a generation when run() is called, so all setters must come before run(). run() rejects missing
 * or conflicting inputs and outputs. It then builds an MQLGenerator for the chosen context and
 * adds the visitor groups, checkers, mapping outputs and MQL writers that suit that context.
 * Finally it hands all of these, with the stored lists and names, to the generator's own run.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Java API of MQL Generator
 */
@SuppressWarnings("unused")
public final class MQLGeneratorAPI {
    /**
     * Initial value of the context field; run() rejects it through its default branch, so
     * setContext must be called first. CORRUPTION_CONTEXT below is accepted by run() although
     * setContext does not list it.
     */
    static final int UNDEFINED_CONTEXT = 0;        //!< MQL Generator Context : Undefined
    /** MQL Generator Context : Data Model Creation */
    public static final int DMC_CONTEXT = 1;
    /** MQL Generator Context : Release */
    public static final int RELEASE_CONTEXT = 2;
    /** MQL Generator Context : Release Custom */
    public static final int RELEASECUSTO_CONTEXT = 3;
    /** MQL Generator Context : Release ODT */
    public static final int RELEASEODT_CONTEXT = 4;
    static final int CORRUPTION_CONTEXT = 99;     //!< MQL Generator Context : Corruption

    /**
     * Set generation context. Possible values :
     * <ul>
     * <li/>DMC_CONTEXT                  : Data Model Creation
     * <li/>RELEASE_CONTEXT              : Release context
     * <li/>RELEASECUSTO_CONTEXT         : Release Custom context
     * <li/>RELEASEODT_CONTEXT           : Release ODT context
     * </ul>
     */
    public void setContext(int context) {
        // No check is made here; an unknown value is rejected only when run() reaches its context
        // switch.
        this.context = context;
    }

    /**
     * Set input metadata paths.
     */
    public void setInputMetadataDirectories(String[] metadataDirectories) {
        // Required: run() throws if this is still null. The array reference is kept, so later
        // changes to the caller's array are seen by run().
        this.metadataDirectories = metadataDirectories;
    }

    /**
     * Set output mapping directory
     */
    public void setOutputMappingDirectory(String outputMappingDirectory) {
        this.outputMappingDirectory = outputMappingDirectory;
    }

    /**
     * Set output mapping file
     */
    public void setOutputMappingFile(String outputMappingFile) {
        this.outputMappingFile = outputMappingFile;
    }

    /**
     * Set output MQL file
     */
    public void setOutputMqlFile(String outputMqlFile) {
        this.outputMqlFile = outputMqlFile;
    }

    /**
     * Set output delayed MQL file
     */
    public void setOutputDelayedMqlFile(String outputDelayedMqlFile) {
        // Only used when an MQL output file is also set, since it is passed solely to the
        // MQLWriterFile built for outputMqlFile.
        this.outputDelayedMqlFile = outputDelayedMqlFile;
    }

    /**
     * Set output index configuration file
     */
    public void setOutputIndexConfigFile(String outputIndexConfigFile) {
        // Not validated; it is passed straight to the generator's run and may stay null.
        this.outputIndexConfigFile = outputIndexConfigFile;
    }

    /**
     * Set output schema directory
     */
    public void setOutputSchemaDirectory(String outputSchemaDirectory) {
        // Setting this (or the schema file) makes versionName, applicationName and
        // schemaManifestFileName required. Unless from-scratch mode is on, exactly one input
        // schema source is also required.
        this.outputSchemaDirectory = outputSchemaDirectory;
    }

    /**
     * Set output schema file
     */
    public void setOutputSchemaFile(String outputSchemaFile) {
        this.outputSchemaFile = outputSchemaFile;
    }

    /**
     * Set input schema directory
     */
    public void setInputSchemaDirectory(String inputSchemaDirectory) {
        // In incremental mode with schema output, exactly one of this and setInputSchemaFile must
        // be given; setting both is rejected.
        this.inputSchemaDirectory = inputSchemaDirectory;
    }

    /**
     * Set input schema file
     */
    public void setInputSchemaFile(String inputSchemaFile) {
        this.inputSchemaFile = inputSchemaFile;
    }

    /**
     * Set version name
     */
    public void setVersionName(String versionName) {
        // Also passed to the generator's run whether or not schema output is requested.
        this.versionName = versionName;
    }

    /**
     * Set application name
     */
    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Set suite name
     */
    public void setSuiteName(String suiteName) {
        // Not validated; passed as is to the generator's run, so it may be null.
        this.suiteName = suiteName;
    }

    /**
     * Set suite short name
     */
    public void setSuiteShortName(String suiteShortName) {
        this.suiteShortName = suiteShortName;
    }

    /**
     * Set creator name. By default: "creator"
     */
    public void setCreatorName(String creatorName) {
        // Overrides the field default "creator"; passing null replaces that default with null.
        this.creatorName = creatorName;
    }

    /**
     * Set schema manifest file name.
     */
    public void setSchemaManifestFileName(String schemaManifestFileName) {
        this.schemaManifestFileName = schemaManifestFileName;
    }

    /**
     * Sets from scratch mode. By default (when this method is not called) the generation is incremental.
     */
    public void setFromScratchGeneration() {
        // There is no setter back to incremental mode, so once called it holds for every later
        // run() on this instance.
        this.fromScratchGeneration = true;
    }

    /**
     * Set added metadata.
     */
    public void setAddedMetadata(String[] addedMetadata) {
        // The field defaults to an empty array, so an uncalled setter gives the generator an empty
        // list. Passing null replaces that default.
        this.addedMetadata = addedMetadata;
    }

    /**
     * Set modified metadata.
     */
    public void setModifiedMetadata(String[] modifiedMetadata) {
        this.modifiedMetadata = modifiedMetadata;
    }

    /**
     * Set deleted metadata.
     */
    public void setDeletedMetadata(String[] deletedMetadata) {
        this.deletedMetadata = deletedMetadata;
    }

    /**
     * Sets pub/sub classes
     */
    public void setPubsubClasses(String[] pubsubClasses) {
        this.pubsubClasses = pubsubClasses;
    }

    /**
     * Sets the elements to exclude from indexing
     */
    public void setExcludeFromIndex(String[] excludeFromIndex) {
        this.excludeFromIndex = excludeFromIndex;
    }

    /** Run previously set parameters */
    public void run() throws IOException, MQLGeneratorException {
        // The checks run in this order and the first one that fails decides the message. Nothing
        // has been built before they pass.
        if (metadataDirectories == null) {
            throw new MQLGeneratorException("MetadataDirectories parameter is unset");
        }

        // Both may be set; each set destination then gets its own mapping output below.
        if (outputMappingDirectory == null && outputMappingFile == null)
            throw new MQLGeneratorException("One of outputMappingDirectory or outputMappingFile must be set");

        // At least one MQL-producing output is required; outputDelayedMqlFile alone does not
        // satisfy this.
        if (outputMqlFile == null && outputSchemaDirectory == null && outputSchemaFile == null)
            throw new MQLGeneratorException("One of outputMqlFile, outputSchemaDirectory or outputSchemaFile must be set");

        // These requirements apply only when schema output is requested. Without it, the version,
        // application, manifest and input schema fields are not checked.
        if (outputSchemaDirectory != null || outputSchemaFile != null) {
            if (versionName == null)
                throw new MQLGeneratorException("versionName must be set");
            if (applicationName == null)
                throw new MQLGeneratorException("applicationName must be set");
            if (schemaManifestFileName == null)
                throw new MQLGeneratorException("schemaManifestFileName must be set");
            // From-scratch generation skips the input schema checks, so inputSchemaFileSet may
            // stay null when it is given to the schema writers.
            if (!fromScratchGeneration) {
                if (inputSchemaDirectory == null && inputSchemaFile == null)
                    throw new MQLGeneratorException("One of inputSchemaDirectory or inputSchemaFile must be set");
                if (inputSchemaDirectory != null && inputSchemaFile != null)
                    throw new MQLGeneratorException("Only one of inputSchemaDirectory or inputSchemaFile must be set");
            }
        }

        // Five values pass: the four public contexts and CORRUPTION_CONTEXT. The default label
        // comes first, but a Java switch still matches the case labels, so only unlisted values
        // such as UNDEFINED_CONTEXT (0) throw.
        switch (context) {
            default:
                throw new MQLGeneratorException("Context must be set");
            case DMC_CONTEXT:
            case RELEASE_CONTEXT:
            case RELEASECUSTO_CONTEXT:
            case RELEASEODT_CONTEXT:
            case CORRUPTION_CONTEXT:
                break;
        }

        // The generator is created only after validation passes, so a rejected call builds
        // nothing.
        MQLGenerator gen = new MQLGenerator(context);

        // Input
        gen.setCreatorName(creatorName);
        
        // Only the DMC context turns this option off; the other contexts keep the generator's
        // setting.
        if (DMC_CONTEXT == context) {
            gen.setApplyRelItfToRelDataMigration(false);
        }

        // True for every accepted context except DMC, so RELEASEODT_CONTEXT and CORRUPTION_CONTEXT
        // count as release contexts here.
        boolean isReleaseContext = context != DMC_CONTEXT;

        // Release Custom sets policy value 1 and Corruption sets 2. Other contexts leave the
        // generator's policy unchanged.
        if (context == RELEASECUSTO_CONTEXT) {
            gen.setUnexpectedMetadataManagementPolicy(1);
        }
        else if (context == CORRUPTION_CONTEXT) {
            gen.setUnexpectedMetadataManagementPolicy(2);
        }

        // Processing
        MappingDiffVisitor[] MigrationVisitors = {
                new MappingDiffVisitor_MigrationDetection(gen),
                new MappingDiffVisitor_Renaming(gen),
        };
        // The same four standard-creation visitors are built for every context.
        MappingDiffVisitor[] StandardCreationVisitors = {
                new MappingDiffVisitor_StandardCreation(gen),
                new MappingDiffVisitor_Unicorn(gen),
                new MappingDiffVisitor_PubSub(gen),
                new MappingDiffVisitor_IPProtection(gen),
        };
        // Context-specific checks: Release and Release Custom get five visitors and DMC gets two.
        // Release ODT and Corruption fall to the default and get an empty array.
        MappingDiffVisitor[] specificVisitors;

        switch (context) {
            case RELEASE_CONTEXT:
            case RELEASECUSTO_CONTEXT:
                specificVisitors = new MappingDiffVisitor[] {
                        new MappingDiffVisitor_NamingCheck(gen),
                        new MappingDiffVisitor_DeletionCheck(gen),
                        new MappingDiffVisitor_InheritanceCheck(gen),
                        new MappingDiffVisitor_VPMCheck(gen),
                        new MappingDiffVisitor_InstallCheck(gen),
                };
                break;
            case DMC_CONTEXT:
                specificVisitors = new MappingDiffVisitor[] {
                        new MappingDiffVisitor_NamingCheck(gen),
                        new MappingDiffVisitor_VPMCheck(gen),
                };
                break;
            default:
                specificVisitors = new MappingDiffVisitor[0];
                break;
        }
        // The groups are passed in this order (migration, standard creation, context-specific),
        // which is the order in which the generator receives them.
        MappingDiffVisitor[][] MappingVisitors = {
                MigrationVisitors,
                StandardCreationVisitors,
                specificVisitors,
        };

        // Release, Release Custom, Release ODT and DMC get the officially-supported checker;
        // Corruption gets none. Its last two flags are always opposites, e.g. DMC gives (false,
        // true, false) and Release gives (true, false, true).
        M1ElementVisitor[] M1ElementVisitors;
        switch (context) {
            case RELEASE_CONTEXT:
            case RELEASECUSTO_CONTEXT:
            case RELEASEODT_CONTEXT:
            case DMC_CONTEXT:
                M1ElementVisitors = new M1ElementVisitor[] {
                      new M1ElementVisitor_OfficiallySupportedChecker(gen, isReleaseContext, context ==  DMC_CONTEXT, context !=  DMC_CONTEXT),
                };
                
                break;
            default:
                M1ElementVisitors = new M1ElementVisitor[0];
                break;
        }

        // Output
        ArrayList<FileSetOut> outList = new ArrayList<FileSetOut>();
        // A mapping output is added for each destination that is set: the directory first, then
        // the zip.
        if (outputMappingDirectory != null)
            outList.add(new FileSetOutDir(gen, outputMappingDirectory));
        if (outputMappingFile != null)
            outList.add(new FileSetOutZip(gen, outputMappingFile));
        // Sized from the list, so the array holds one or two outputs; validation guarantees at
        // least one.
        FileSetOut[] fileSetOuts = outList.toArray(new FileSetOut[outList.size()]);

        // When validation was skipped (from-scratch mode or no schema output), both inputs can be
        // set. The zip assignment then comes last and replaces the directory one.
        FileSetIn inputSchemaFileSet = null;
        if (inputSchemaDirectory != null)
            inputSchemaFileSet = new FileSetInDir(gen, inputSchemaDirectory);
        if (inputSchemaFile != null)
            inputSchemaFileSet = new FileSetInZip(gen, inputSchemaFile);

        // Writers are added in a fixed order: MQL file, schema directory, then schema zip. Each
        // schema writer gets its own new output set but shares the same input schema set.
        MQLWriter[] MQLWriters;
        ArrayList<MQLWriter> MQLWriterList = new ArrayList<MQLWriter>();
        boolean isDmc = context == DMC_CONTEXT;
        if (outputMqlFile != null) {
            MQLWriterList.add(new MQLWriterFile(gen, outputMqlFile, outputDelayedMqlFile, isDmc));
        }
        if (outputSchemaDirectory != null) {
            MQLWriterList.add(new MQLWriterSchema(gen, inputSchemaFileSet, new FileSetOutDir(gen, outputSchemaDirectory), versionName, applicationName, schemaManifestFileName));
        }
        if (outputSchemaFile != null) {
            MQLWriterList.add(new MQLWriterSchema(gen, inputSchemaFileSet, new FileSetOutZip(gen, outputSchemaFile), versionName, applicationName, schemaManifestFileName));
        }
        MQLWriters = MQLWriterList.toArray(new MQLWriter[MQLWriterList.size()]);

        // Arrays that were never set arrive as empty arrays, while unset strings such as suiteName
        // or outputIndexConfigFile arrive as null.
        gen.run(fromScratchGeneration,
                metadataDirectories,
                addedMetadata,
                modifiedMetadata,
                deletedMetadata,
                MappingVisitors,
                M1ElementVisitors,
                fileSetOuts,
                MQLWriters,
                pubsubClasses,
                excludeFromIndex,
                suiteName,
                suiteShortName,
                versionName,
                outputIndexConfigFile);
    }

    /**
     * All state lives in these fields, filled by the setters and read only by run(); run() does
     * not clear them, so an instance can be run again with the same settings.
     */
    private int context = UNDEFINED_CONTEXT;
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
     * Default creator name used when setCreatorName is never called.
     */
    private String creatorName = "creator";
    private String schemaManifestFileName = null;
    private boolean fromScratchGeneration = false;
    private String[] addedMetadata = new String[0];
    private String[] modifiedMetadata = new String[0];
    private String[] deletedMetadata = new String[0];
    private String[] pubsubClasses = new String[0];
    private String[] excludeFromIndex = new String[0];
}
