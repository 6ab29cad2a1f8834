/*
 * Tests the MQL generator using a small Demo modeler. A from-scratch batch run writes an MQL file,
 * mapping files and an index configuration, and those mappings are loaded back through a volatile
 * mapping manager. A second batch run in a child JVM, with the first run's mapping output and the
 * old metadata on its class path, checks that a modified metadata yields only its change. It also
 * checks that deleting an attribute fails unless the FORMER_TYPING_ATTRIBUTE_DELETION_ALLOWED
 * environment variable is true. Further tests cover the trigger entity, the API's schema output, a
 * missing zip entry and an option given without its value.
 */
package com.calnera.vplm.mqljgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_DIMENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONCLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;

import matrix.db.KernelScript;
import matrix.db.RelationshipType;

class MQLGeneratorTest {

    @TempDir
    Path dir;

    /**
     * One type with two external attributes and a local relation to PLMReference, one relation
     * type with an Integer attribute, and one dimension with a single unit; the tests look for
     * each of these in the generated output.
     */
    private static final String DEMO = """
            <modeler name="Demo" use="PLMCORE">
              <type name="DemoPart" superType="PLMReference">
                <attribute name="V_Weight" type="Double" exposition="External"/>
                <attribute name="V_Grade" type="String" exposition="External"/>
                <relation name="V_Owner" target="PLMReference" scope="Local"/>
              </type>
              <relationType name="DemoLink" from="DemoPart" to="DemoPart" fromCardinality="MANY"><attribute name="V_Rank" type="Integer"/></relationType>
              <dimension name="DemoLength" defaultUnit="mm"><unit name="mm" label="millimetre"/></dimension>
            </modeler>
            """;

    /**
     * Writes the text as Demo.metadata under name/vplm/metadata and returns the name folder, which
     * is the root passed as a metadata directory.
     */
    private Path metadata(String name, String demo) throws Exception {
        Path folder = Files.createDirectories(dir.resolve(name + "/vplm/metadata"));
        Files.writeString(folder.resolve("Demo.metadata"), demo);
        return dir.resolve(name);
    }

    /** From scratch: PLMCORE (on the class path) and Demo are both new, so both are processed. */
    private KernelScript.Run firstRun() throws Exception {
        // The batch runs with an empty kernel script, and the result gives its exit code and
        // output.
        return KernelScript.answers(dir, "").run(MQLGeneratorBatch.class, "-context", "DMC", "-fromScratch",
                "-newMetadataDir", metadata("dic", DEMO).toString(), "-addedMetadata", "PLMCORE", "Demo",
                "-outputMappingDirectory", dir.resolve("map").toString(), "-outputMqlFile", dir.resolve("out.mql").toString(),
                "-outputIndexConfigFile", dir.resolve("index.xml").toString());
    }

    /** A later run: the first run's mapping files (before the installed one) and the old metadata are on the class path. */
    private String secondRun(String demo, boolean deletionAllowed) throws Exception {
        // The old metadata is always the original DEMO, the baseline the modified metadata is
        // compared against.
        Files.createDirectories(dir.resolve("old/vplm/metadata"));
        Files.writeString(dir.resolve("old/vplm/metadata/Demo.metadata"), DEMO);
        // -modifiedMetadata names Demo as the only changed modeler, and no -fromScratch is given,
        // so only the difference may be generated.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                String.join(File.pathSeparator, dir.resolve("map").toString(), System.getProperty("java.class.path"), dir.resolve("old").toString()),
                MQLGeneratorBatch.class.getName(), "-context", "DMC", "-newMetadataDir", metadata("dic2", demo).toString(),
                "-modifiedMetadata", "Demo", "-outputMappingDirectory", dir.resolve("map2").toString(),
                "-outputMqlFile", dir.resolve("out2.mql").toString()));
        // Standard error is merged into the output so that refusal messages are returned with it.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // The flag is passed through the child's environment, so each call sets it for that run
        // only.
        builder.environment().put("FORMER_TYPING_ATTRIBUTE_DELETION_ALLOWED", Boolean.toString(deletionAllowed));
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes());
        // The exit code comes first and then a newline: a success reads "0\n..." and callers test
        // the first character.
        return process.waitFor() + "\n" + output;
    }

    @Test
    void fromScratchWritesMappingsMqlAndIndexConfigAndTheMappingsLoadBack() throws Exception {
        KernelScript.Run run = firstRun();
        assertEquals(0, run.exitCode(), run.output());
        String mql = Files.readString(dir.resolve("out.mql"));
        assertTrue(mql.contains("add type \"DemoPart\""), mql);
        assertTrue(mql.contains("add attribute \"V_Weight\""), mql);
        assertTrue(mql.contains("add relationship \"DemoLink\""), mql);
        // V_Owner becomes a relationship of its own to PLMReference with cardinality 1, matched
        // here in the exact layout the generator writes.
        assertTrue(mql.contains("add relationship \"V_Owner\"") && mql.contains("to\n        type \"PLMReference\"\n        cardinality 1"), mql);
        assertTrue(mql.contains("add dimension \"DemoLength\"") && mql.contains("unit \"mm\""), mql);
        assertTrue(Files.readString(dir.resolve("index.xml")).contains("<BOTYPE name=\"DemoPart\""));
        // The mapping files land in this folder under the output mapping directory.
        Path files = dir.resolve("map/vplm/matrixone/m1mapping/files");

        java.net.URL demo = files.resolve("Demo.m1mapping").toUri().toURL(), core = files.resolve("PLMCORE.m1mapping").toUri().toURL();
        // The dictionary is built from the same dic folder the batch read, so entity lookups match
        // the generated mappings.
        IVPLMCoreDictionary dic = VPLMCoreDictionaryFactory.createInstance(new String[] {dir.resolve("dic").toString()}).getDictionary();
        // The resolver returns Demo's mapping file for the name Demo and PLMCORE's file for any
        // other name.
        MappingManager loaded = MappingManager.getVolatileMappingManager(dic, true, false,
                (ctx, name) -> "Demo".equals(name) ? demo : core, null, null, false,
                MappingManager.BackwardCompatibility.NONE, null);
        Mapping_VPLM_RELATIONCLASS link = (Mapping_VPLM_RELATIONCLASS) loaded.getEntityMapping(null, new RelationshipType("DemoLink"));
        // The relation type's attribute V_Rank maps to an M1 attribute qualified by the relation
        // type, DemoLink.V_Rank.
        assertEquals("DemoLink.V_Rank", ((Mapping_VPLM_SIMPLE) link.getAttributeMapping(null,
                dic.getRelationType(null, "DemoLink").getAttribute(null, "V_Rank"))).getM1Attribute(null).getName());
        assertInstanceOf(Mapping_VPLM_RELATIONSHIP.class, loaded.getRelationshipMapping(null, new RelationshipType("V_Owner"), 0));
        assertInstanceOf(Mapping_VPLM_DIMENSION.class, loaded.getDimensionMapping(null, dic.getDimension(null, "DemoLength")));
    }

    @Test
    void theEntityWithTheTransactionTriggerUuidAddsEnablesAndPromotesTheTriggerObject() throws Exception {
        // Gives DemoPart's type element this uuid; the test expects that type to bring in the
        // trigger object.
        String demo = DEMO.replace("superType=\"PLMReference\"", "superType=\"PLMReference\" uuid=\"70A6D59FD91B4665BFFA977C12FF9C41\"");
        KernelScript.Run run = KernelScript.answers(dir, "").run(MQLGeneratorBatch.class, "-context", "DMC", "-fromScratch",
                "-newMetadataDir", metadata("dic", demo).toString(), "-addedMetadata", "PLMCORE", "Demo",
                "-outputMappingDirectory", dir.resolve("map").toString(), "-outputMqlFile", dir.resolve("out.mql").toString());
        assertEquals(0, run.exitCode(), run.output());
        String mql = Files.readString(dir.resolve("out.mql"));
        String bus = " bus \"eService Trigger Program Parameters\" \"TypeAllTransactionNotificationAction\" \"AllTransactionNotificationEvent\"";
        // The object must be enabled in state Active and then promoted, with a blank line between
        // the two commands.
        assertTrue(mql.contains("enable" + bus + "\n    state \"Active\" ;\n\npromote" + bus + " ;"), mql);
        assertFalse(mql.contains("demote" + bus), mql);
    }

    @Test
    void aModifiedMetadataGivesOnlyItsChangeAndADeletedAttributeIsChecked() throws Exception {
        // The first run writes the map folder that secondRun puts on the class path.
        assertEquals(0, firstRun().exitCode());
        // Renaming V_Grade to V_Color reads as deleting V_Grade and adding V_Color.
        String modified = DEMO.replace("V_Grade", "V_Color");

        String refused = secondRun(modified, false);
        assertNotEquals('0', refused.charAt(0), refused);
        assertTrue(refused.contains("Not supported operation : deletion of attribute@DemoPart.V_Grade"), refused);

        String allowed = secondRun(modified, true);
        assertEquals('0', allowed.charAt(0), allowed);
        String mql = Files.readString(dir.resolve("out2.mql"));
        // The deleted attribute is named with its type, DemoPart.V_Grade, while the added one
        // keeps its plain name V_Color.
        assertTrue(mql.contains("del attribute \"DemoPart.V_Grade\""), mql);
        assertTrue(mql.contains("add attribute \"V_Color\""), mql);
        // DemoPart is already known and unchanged elements must not reappear, so the output holds
        // neither add type nor any of the untouched names.
        assertFalse(mql.contains("add type"), mql);
        assertFalse(mql.contains("DemoLink") || mql.contains("V_Owner") || mql.contains("DemoLength"), mql);
    }

    @Test
    void theApiWritesTheSchemaManifestAndDefinitions() throws Exception {
        // The API path writes schema files instead of an MQL file; the version, application and
        // manifest name are set before run.
        MQLGeneratorAPI api = new MQLGeneratorAPI();
        api.setContext(MQLGeneratorAPI.Context.DMC);
        api.setFromScratchGeneration();
        api.setInputMetadataDirectories(new String[] {metadata("dic", DEMO).toString()});
        api.setAddedMetadata(new String[] {"PLMCORE", "Demo"});
        api.setOutputMappingDirectory(dir.resolve("map").toString());
        api.setOutputSchemaDirectory(dir.resolve("schema").toString());
        api.setVersionName("V1");
        api.setApplicationName("DemoApp");
        api.setSchemaManifestFileName("DemoManifest");
        api.run();
        assertTrue(Files.readString(dir.resolve("schema/SchemaManifest/DemoManifest")).contains("type_DemoPart"));
        String type = Files.readString(dir.resolve("schema/SchemaDefinition/type_DemoPart.xml"));
        // The definition records version V1 and wraps the type name in SYM tags.
        assertTrue(type.contains("<VersionHistory Version=\"V1\">") && type.contains("add type \"<SYM>type_DemoPart</SYM>\""), type);

        // The setup is the same except for the missing version name, and run must reject it with
        // this exact message.
        MQLGeneratorAPI noVersion = new MQLGeneratorAPI();
        noVersion.setContext(MQLGeneratorAPI.Context.DMC);
        noVersion.setFromScratchGeneration();
        noVersion.setInputMetadataDirectories(new String[] {dir.resolve("dic").toString()});
        noVersion.setOutputMappingDirectory(dir.resolve("map").toString());
        noVersion.setOutputSchemaDirectory(dir.resolve("schema").toString());
        assertEquals("versionName must be set", assertThrows(MQLGeneratorException.class, noVersion::run).getMessage());
    }

    @Test
    void anEntryMissingFromTheSchemaArchiveIsReportedAsNotFound() throws Exception {
        Path file = dir.resolve("schema.zip");
        // The archive holds only the manifest entry, so the definition entry asked for below is
        // absent.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            out.putNextEntry(new ZipEntry("SchemaManifest/DemoManifest"));
        }
        FileSetInZip zip = new FileSetInZip(new MQLGenerator(MQLGeneratorAPI.Context.DMC), file.toString());
        zip.open();
        // Either openFile or getReader may throw; the test only needs the failure to come by the
        // time the reader is asked for.
        FileNotFoundException e = assertThrows(FileNotFoundException.class, () -> {
            zip.openFile("SchemaDefinition/type_DemoPart.xml");
            zip.getReader();
        });
        // The message names the archive path, then '!', then the missing entry.
        assertEquals(file + "!SchemaDefinition/type_DemoPart.xml", e.getMessage());
        zip.close();
    }

    @Test
    void anOptionWithoutItsValuePrintsTheUsageAndFails() throws Exception {
        // -context is given without its value.
        KernelScript.Run run = KernelScript.answers(dir, "").run(MQLGeneratorBatch.class, "-context");
        assertNotEquals(0, run.exitCode());
        // The error names the option as -contextName and is followed by the usage line listing the
        // three contexts.
        assertTrue(run.output().contains("missing argument after option -contextName")
                && run.output().contains("MQLGeneratorBatch -context {DMC | RELEASE | RELEASEODT}"), run.output());
    }
}
