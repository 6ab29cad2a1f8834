/*
 * Collects generator settings through setters, then in run() validates them, builds visitors,
 * outputs and writers according to the Context, and hands everything to MQLGenerator.run. Setters
 * only store values, and array setters store a clone, so nothing is checked until run(). The
 * Context decides whether overwriting, deletions and supertype changes are allowed, the
 * unexpected-metadata policy, and which check visitors run. Before run(), a context, metadata
 * directories, a mapping output and an MQL or schema output must be set.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.IOException;
import java.util.ArrayList;

/**
 * API for MQLGenerator.
 */
public final class MQLGeneratorAPI {
    /**
     * In run: DMC allows overwriting but forbids deletions (except attributes when the environment
     * allows) and supertype changes; CORRUPTION allows overwriting and gets no checks; RELEASE and
     * RELEASECUSTO get the full check list.
     */
    public enum Context {
        DMC,
        RELEASE,
        RELEASECUSTO, /* Unexpected metadata is filtered out */
        RELEASEODT,
        CORRUPTION, /* Unexpected metadata is processed */
    };

    public void setContext(Context context) {
        this.context = context;
    }

    public void setInputMetadataDirectories(String[] metadataDirectories) {
        // Stores a shallow clone, so later changes to the caller's array have no effect; calling
        // clone on a null argument throws NullPointerException, so null cannot reset the value.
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

    /**
     * One-way switch with no way back; it also lifts the requirement for an input schema source.
     */
    public void setFromScratchGeneration() {
        this.fromScratchGeneration = true;
    }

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

    public void run() throws IOException, MQLGeneratorException {
        // Settings are validated in this order, and the first missing or conflicting one throws
        // before anything is built.
        if (null == metadataDirectories) {
            throw new MQLGeneratorException("MetadataDirectories parameter is unset");
        }

        if ((null == outputMappingDirectory) && (null == outputMappingFile)) {
            throw new MQLGeneratorException("One of outputMappingDirectory or outputMappingFile must be set");
        }

        if ((null == outputMqlFile) && (null == outputSchemaDirectory) && (null == outputSchemaFile)) {
            throw new MQLGeneratorException("One of outputMqlFile, outputSchemaDirectory or outputSchemaFile must be set");
        }

        // Schema outputs need version, application and manifest names and, unless generating from
        // scratch, exactly one input schema source.
        if ((null != outputSchemaDirectory) || (null != outputSchemaFile)) {
            if (null == versionName) {
                throw new MQLGeneratorException("versionName must be set");
            }
            if (null == applicationName) {
                throw new MQLGeneratorException("applicationName must be set");
            }
            if (null == schemaManifestFileName) {
                throw new MQLGeneratorException("schemaManifestFileName must be set");
            }
            if (!fromScratchGeneration) {
                if ((null == inputSchemaDirectory) && (null == inputSchemaFile)) {
                    throw new MQLGeneratorException("One of inputSchemaDirectory or inputSchemaFile must be set");
                }
                if ((null != inputSchemaDirectory) && (null != inputSchemaFile)) {
                    throw new MQLGeneratorException("Only one of inputSchemaDirectory or inputSchemaFile must be set");
                }
            }
        }

        if (null == context) {
            throw new MQLGeneratorException("Context must be set");
        }

        MQLGenerator gen = new MQLGenerator(context);
        gen.setCreatorName(creatorName);

        if (context == Context.DMC) {
            gen.setApplyRelItfToRelDataMigration(false);
        }

        // Overwriting is allowed only in DMC and CORRUPTION.
        boolean overwriteAllowed = (context == Context.DMC) || (context == Context.CORRUPTION);
        // M1Attributes :: deletions are authorized outside DMC, or when the environment allows it
        boolean attributeDeleteAuthorized = //
        (context != Context.DMC) //
                || Boolean.parseBoolean(System.getenv("FORMER_TYPING_ATTRIBUTE_DELETION_ALLOWED"));
        // M1 Other Admin objects :: removals are authorized outside DMC
        boolean otherDeleteAuthorized = //
        (context != Context.DMC);
        // With the environment variable unset, parseBoolean(null) is false; in DMC with it set to
        // "true" (any case), attributes may be deleted but other admin objects and supertypes
        // still may not change.
        boolean inheritanceChangeAuthorized = //
        (context != Context.DMC);

        // Other contexts leave the generator's default policy unchanged.
        if (context == Context.RELEASECUSTO) {
            gen.setUnexpectedMetadataManagementPolicy(MQLGenerator.UnexpectedMetadataManagementPolicy.FILTEROUT);
        } else if (context == Context.CORRUPTION) {
            gen.setUnexpectedMetadataManagementPolicy(MQLGenerator.UnexpectedMetadataManagementPolicy.PROCESS);
        }

        // Visitor sequences (0), (1) and (2); the checks of sequence (2) depend on the context
        final MappingDiffVisitor[] preVisitors = new MappingDiffVisitor[] { // 0
                new MappingDiffVisitor_MigrationDetection(gen), //
                new MappingDiffVisitor_Renaming(gen), //
        };
        final MappingDiffVisitor[] creationVisitors = new MappingDiffVisitor[] { // 1
                new MappingDiffVisitor_StandardCreation(gen, overwriteAllowed), //
                new MappingDiffVisitor_Unicorn(gen), //
                new MappingDiffVisitor_PubSub(gen), //
        };
        // RELEASEODT and CORRUPTION fall to the default branch and run no check visitors.
        final MappingDiffVisitor[] checkVisitors; // 2
        switch (context) {
        case RELEASE:
        case RELEASECUSTO:
            checkVisitors = new MappingDiffVisitor[] { //
                    new MappingDiffVisitor_NamingCheck(gen), //
                    new MappingDiffVisitor_DeletionCheck(gen), //
                    new MappingDiffVisitor_InheritanceCheck(gen), //
                    new MappingDiffVisitor_VPMCheck(gen), //
                    new MappingDiffVisitor_InstallCheck(gen), //
            };
            break;
        case DMC:
            checkVisitors = new MappingDiffVisitor[] { //
                    new MappingDiffVisitor_NamingCheck(gen), //
                    new MappingDiffVisitor_VPMCheck(gen), //
            };
            break;
        default:
            checkVisitors = new MappingDiffVisitor[] {};
            break;
        }
        // Sequences are passed in this order: pre-visitors, then creation, then checks.
        final MappingDiffVisitor[][] mappingDiffVisitorLists = new MappingDiffVisitor[][] { preVisitors, creationVisitors, checkVisitors, };

        final M1ElementVisitor[] m1ElementVisitors;
        // The officially-supported checker runs in every context except CORRUPTION.
        switch (context) {
        case RELEASE:
        case RELEASECUSTO:
        case DMC:
        case RELEASEODT:
            m1ElementVisitors = new M1ElementVisitor[] { new M1ElementVisitor_OfficiallySupportedChecker(gen, attributeDeleteAuthorized, otherDeleteAuthorized, inheritanceChangeAuthorized), };
            break;
        default:
            m1ElementVisitors = new M1ElementVisitor[] {};
            break;
        }

        ArrayList<FileSetOut> fileSetOutList = new ArrayList<FileSetOut>();
        // A directory and a zip may both be set, and each then receives the mapping output.
        if (null != outputMappingDirectory) {
            fileSetOutList.add(new FileSetOutDir(gen, outputMappingDirectory));
        }
        if (null != outputMappingFile) {
            fileSetOutList.add(new FileSetOutZip(gen, outputMappingFile));
        }
        FileSetOut[] fileSetOuts = fileSetOutList.toArray(new FileSetOut[fileSetOutList.size()]);

        // Stays null when no input schema is set, which run allows only from scratch or without
        // schema outputs; if both are set, the zip file wins because it is assigned last.
        FileSetIn schemaInput = null;
        if (null != inputSchemaDirectory) {
            schemaInput = new FileSetInDir(gen, inputSchemaDirectory);
        }
        if (null != inputSchemaFile) {
            schemaInput = new FileSetInZip(gen, inputSchemaFile);
        }

        ArrayList<MQLWriter> mqlWriterList = new ArrayList<MQLWriter>();

        // The delayed MQL file is passed even when unset, so the writer may receive null for it.
        if (null != outputMqlFile) {
            mqlWriterList.add(new MQLWriterFile(gen, outputMqlFile, outputDelayedMqlFile));
        }

        if (null != outputSchemaDirectory) {
            mqlWriterList.add(new MQLWriterSchema(gen, schemaInput, new FileSetOutDir(gen, outputSchemaDirectory), versionName, applicationName, schemaManifestFileName));
        }
        if (null != outputSchemaFile) {
            mqlWriterList.add(new MQLWriterSchema(gen, schemaInput, new FileSetOutZip(gen, outputSchemaFile), versionName, applicationName, schemaManifestFileName));
        }

        MQLWriter[] mqlWriters = mqlWriterList.toArray(new MQLWriter[mqlWriterList.size()]);

        // Unset optional arrays arrive as empty arrays, not null, because of the field defaults.
        gen.run( //
                fromScratchGeneration, metadataDirectories, //
                addedMetadata, modifiedMetadata, deletedMetadata, //
                mappingDiffVisitorLists, m1ElementVisitors, fileSetOuts, mqlWriters, //
                pubsubClasses, //
                excludeFromIndex, //
                suiteName, suiteShortName, versionName, outputIndexConfigFile //
        );
    }

    /**
     * Null fields mean "not set"; run relies on this for its required-setting checks.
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
     * Used as the creator name unless setCreatorName replaces it.
     */
    private String creatorName = "creator";
    private String schemaManifestFileName = null;
    private boolean fromScratchGeneration = false;
    private String[] addedMetadata = new String[] {};
    private String[] modifiedMetadata = new String[] {};
    private String[] deletedMetadata = new String[] {};
    private String[] pubsubClasses = {};
    private String[] excludeFromIndex = {};

}
