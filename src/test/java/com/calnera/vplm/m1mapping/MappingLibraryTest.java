/*
 * Exercises the mapping manager that links dictionary modelers to their mapping definitions. It
 * covers loading a shipped mapping, computing one for a modeler that has no file, reporting schema
 * errors, and round-tripping dumps. Each test builds a dictionary, optionally with a Demo modeler
 * written under vplm/metadata in a temp directory. It then loads a volatile manager through a
 * MappingFileFinder that decides where each modeler's mapping file comes from. Text from dump is
 * written to a file and read back through a file finder, and the second dump must be identical.
 * The version 10 case runs in its own JVM because the mapping version comes from the environment.
 */
package com.calnera.vplm.m1mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;

import matrix.db.BusinessInterface;
import matrix.db.BusinessType;
import matrix.db.PathType;
import matrix.db.RelationshipType;

class MappingLibraryTest {

    @TempDir
    Path dir;

    /** A modeler on top of the installed PLMCORE (whose mapping file ships on the class path). */
    private IVPLMCoreDictionary demo() throws Exception {
        // The dictionary factory gets the temp directory as a root and finds the Demo modeler
        // under vplm/metadata there.
        Files.createDirectories(dir.resolve("vplm/metadata"));
        Files.writeString(dir.resolve("vplm/metadata/Demo.metadata"), """
                <modeler name="Demo">
                  <type name="DemoPart" superType="PLMReference">
                    <attribute name="V_Weight" type="Double" exposition="External" parametric="yes"/>
                  </type>
                  <relationType name="DemoLink" from="DemoPart" to="DemoPart"/>
                  <extension name="DemoExt" scopes="DemoPart PLMReference">
                    <attribute name="V_Grade" type="String"/>
                  </extension>
                  <uniqueKey name="DemoKey" type="DemoPart" attributes="V_Name V_Weight"/>
                </modeler>
                """);
        return VPLMCoreDictionaryFactory.createInstance(new String[] {dir.toString()}).getDictionary();
    }

    /** Reads every modeler from the given file. */
    private static MappingFileFinder fileFinder(Path file) throws Exception {
        java.net.URL url = file.toUri().toURL();
        // The URL is built outside the lambda, so any exception from toURL is thrown here rather
        // than when the finder is called.
        return (ctx, name) -> url;
    }

    private static MappingManager load(IVPLMCoreDictionary dic, MappingFileFinder finder) {
        // Each call builds a new volatile manager, separate from the shared one returned by
        // getMappingManager; the flags and null arguments are the same in every test.
        return MappingManager.getVolatileMappingManager(dic, true, true, finder, null, null, false,
                MappingManager.BackwardCompatibility.NONE, null);
    }

    @Test
    void loadsTheClassPathFileComputesTheOtherModelerAndDumpsItsIndexConfiguration() throws Exception {
        IVPLMCoreDictionary dic = demo();
        // The shared manager maps PLMCORE but not Demo, which has no mapping file.
        MappingManager shared = MappingManager.getMappingManager(dic);
        assertInstanceOf(Mapping_VPLM_REL.class, shared.getEntityMapping(null, new RelationshipType("PLMInstance")));
        assertNull(shared.getModelerMapping(null, dic.getModeler(null, "Demo")), "no Demo.m1mapping: not loaded");

        // The default-jars finder is given the hardcoded finder as its second argument, and with
        // it Demo gets a mapping even without a file.
        MappingManager m = load(dic, new MappingFileFinderDefaultJars(null, new MappingFileFinderHardcoded(null), dic));
        assertEquals("PLMCORE", ((Mapping_VPLM_PACKAGE) m.getModelerMapping(null, dic.getModeler(null, "PLMCORE"))).getM1Package(null).getName());
        Mapping_VPLM_CLASS part = (Mapping_VPLM_CLASS) m.getEntityMapping(null, new BusinessType("DemoPart", null));
        // V_Name is inherited through PLMReference, and its mapped attribute keeps the PLMEntity
        // prefix.
        assertEquals("PLMEntity.V_Name", ((Mapping_VPLM_SIMPLE) part.getAttributeMapping(null,
                dic.getType(null, "DemoPart").getAttribute(null, "V_Name"))).getM1Attribute(null).getName());
        assertInstanceOf(Mapping_VPLM_EXTENSION.class, m.getEntityMapping(null, new BusinessInterface("DemoExt", null)));
        assertInstanceOf(Mapping_VPLM_RELATIONCLASS.class, m.getEntityMapping(null, new RelationshipType("DemoLink")));
        assertInstanceOf(Mapping_VPLM_UNIQUEKEY.class, m.getUniqueKeyMapping(null, dic.getUK(null, "DemoKey")));

        Path file = dir.resolve("index.xml");
        // Only the Demo modeler is written to the index file.
        m.dumpIndexConfig(null, file.toString(), List.of(dic.getModeler(null, "Demo")), null, false);
        String index = Files.readString(file);
        // The Double attribute becomes a DOUBLE field whose select reads the owner-prefixed
        // attribute name.
        assertTrue(index.contains("<FIELD name=\"bo.DemoPart.V_Weight\" select=\"attribute[DemoPart.V_Weight]\" type=\"DOUBLE\" sixw=\"ds6wg:DemoPart.V_Weight\" />"), index);
        assertTrue(index.contains("<BOTYPE name=\"DemoPart\" includes=\"bo.DemoPart\" inheritfields=\"true\" active=\"true\" "), index);
        // the extension's scopes DemoPart and PLMReference keep only the most generic one
        assertTrue(index.contains("<BOTYPE.EXTFIELDS name=\"PLMReference\" includes=\"bo.DemoExt\" />"), index);
        assertTrue(!index.contains("EXTFIELDS name=\"DemoPart\""), index);
    }

    @Test
    void reportsAMappingFileThatBreaksTheSchema() throws Exception {
        Path file = dir.resolve("PLMCORE.m1mapping");
        Files.writeString(file, """
                <mapping xmlns="http://www.vendor.example/enovia-matrixone/vplm-m1/mapping">
                  <pattern.VPLM_PACKAGE><m1.package name="PLMCORE"/></pattern.VPLM_PACKAGE>
                </mapping>
                """);
        // No root directory is given, so the dictionary has no Demo modeler.
        IVPLMCoreDictionary dic = VPLMCoreDictionaryFactory.createInstance().getDictionary();
        MappingFileFinder finder = fileFinder(file);
        // The parse error arrives wrapped, and the cause of the RuntimeException carries the
        // message with the file name, line and column.
        RuntimeException e = assertThrows(RuntimeException.class, () -> load(dic, finder));
        assertTrue(e.getCause().getMessage().matches("Parse Error .*PLMCORE.m1mapping L\\[2\\],C\\[\\d+\\]: .*m1.package.*"), e.getCause().getMessage());
    }

    @Test
    void readsBackWhatItDumps() throws Exception {
        IVPLMCoreDictionary dic = VPLMCoreDictionaryFactory.createInstance().getDictionary();
        StringWriter computed = new StringWriter();
        // The first dump comes from the hardcoded finder, and the second reads that same text back
        // as a file. Equal output shows that the writer and the reader agree.
        load(dic, new MappingFileFinderHardcoded(null)).dump(null, computed, "PLMCORE");
        Path file = dir.resolve("PLMCORE.m1mapping");
        Files.writeString(file, computed.toString());
        StringWriter readBack = new StringWriter();
        load(dic, fileFinder(file)).dump(null, readBack, "PLMCORE");
        assertEquals(computed.toString(), readBack.toString());
        // The check on pattern.VPLM_RELATIONSHIP_END shows that relationship ends are part of the
        // PLMCORE text the round trip covers.
        assertTrue(computed.toString().contains("<pattern.VPLM_RELATIONSHIP_END>"));
    }

    @Test
    void mapsPathTypesAtVersion10() throws Exception {
        // A child JVM gets its own environment with MAPPING_VERSION set, and it reuses this class
        // path so it finds the same classes.
        ProcessBuilder java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), PathTypesAtVersion10.class.getName(), dir.toString());
        java.environment().put("MAPPING_VERSION", "10");
        Process process = java.redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
        // The child's combined output must report the prototype version as active, and exit code 0
        // means every assertion in its main passed.
        assertTrue(output.contains("PROTOTYPE VERSION ACTIVATED (version 10)"), output);
    }

    /** Path types are mapped from mapping version 10 on, read from the environment when Mapping loads. */
    static class PathTypesAtVersion10 {
        /**
         * Runs in the child JVM. A failing assertion ends main with an uncaught exception, which
         * gives a non-zero exit code.
         */
        public static void main(String[] args) throws Exception {
            Path dir = Path.of(args[0]);
            Files.createDirectories(dir.resolve("vplm/metadata"));
            // DemoOwned is declared inside DemoPart and DemoPath at modeler level, and the modeler
            // carries the IRPCCusto property set to TRUE.
            Files.writeString(dir.resolve("vplm/metadata/Demo.metadata"), """
                    <modeler name="Demo">
                      <property name="IRPCCusto" value="TRUE"/>
                      <type name="DemoPart" superType="PLMReference"><pathType name="DemoOwned"/></type>
                      <pathType name="DemoPath"/>
                    </modeler>
                    """);
            IVPLMCoreDictionary dic = VPLMCoreDictionaryFactory.createInstance(new String[] {dir.toString()}).getDictionary();
            MappingManager m = load(dic, new MappingFileFinderDefaultJars(null, new MappingFileFinderHardcoded(null), dic));
            // A modeler-level path type keeps its plain name.
            assertEquals("DemoPath", ((Mapping_VPLM_PATHTYPE) m.getEntityMapping(null, new PathType("DemoPath"))).getM1PathType(null).getName());
            // a path type its class owns: found through the dictionary, mapped locally under its owner
            Mapping_VPLM_PATHTYPE owned = (Mapping_VPLM_PATHTYPE) m.getEntityMapping(null, new PathType("DemoOwned"));
            assertEquals("DemoPart.DemoOwned", owned.getM1PathType(null).getName());
            assertTrue(owned.isM1PathTypeLocal(null));

            StringWriter computed = new StringWriter();
            m.dump(null, computed, "Demo");
            Path file = dir.resolve("Demo.m1mapping");
            Files.writeString(file, computed.toString());
            java.net.URL url = file.toUri().toURL();
            // The inner finder returns the dumped file for Demo and null for any other modeler
            // name.
            MappingManager readBack = load(dic, new MappingFileFinderDefaultJars(null, (ctx, name) -> name.equals("Demo") ? url : null, dic));
            StringWriter again = new StringWriter();
            readBack.dump(null, again, "Demo");
            assertEquals(computed.toString(), again.toString());
            // The local flag survives the round trip as local="yes".
            assertTrue(again.toString().contains("<m1.pathtype name=\"DemoPart.DemoOwned\" local=\"yes\" />"), again.toString());
            assertInstanceOf(Mapping_VPLM_PATHTYPE.class, readBack.getEntityMapping(null, new PathType("DemoPath")));
        }
    }
}
