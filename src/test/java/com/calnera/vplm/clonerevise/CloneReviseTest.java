/*
 * Exercises the clone/revise engine and the versioning commit against scripted kernel answers. bo
 * and rel build anonymous inputs whose targets follow from the pid: name N-<pid>, revision A,
 * vault v, and orders 0. run clones or revises p1, p2 and the relationship r1 between them, then
 * maps each source pid to its target pid. One test starts a separate JVM through the nested Commit
 * class, with a classpath extended by an example modeler and enum metadata written to the
 * temporary directory.
 */
package com.calnera.vplm.clonerevise;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.clonerevise.engine.I3DXCloneReviseEngine;
import com.calnera.vplm.clonerevise.model.*;
import com.calnera.vplm.versioning.service.IterationServices;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.KernelScript;
import matrix.db.Relationship;
import matrix.util.MatrixException;

class CloneReviseTest {

    @TempDir
    Path dir;

    static I3DXCloneReviseBoInput bo(String pid) {
        // Uses default input options, so no owner, organization or project is kept.
        return bo(pid, new I3DXCloneReviseInputOptions());
    }

    static I3DXCloneReviseBoInput bo(String pid, I3DXCloneReviseInputOptions options) {
        return new I3DXCloneReviseBoInput() {
            public String getPid() { return pid; }
            public String getType() { return "Part"; }
            public BusinessObject getObject() { return new BusinessObject(pid); }
            public AttributeList getTargetAttributes() { return new AttributeList(); }
            public String getTargetName() { return "N-" + pid; }
            public String getTargetRevision() { return "A"; }
            public String getTargetVault() { return "v"; }
            public int getTargetMinorOrder() { return 0; }
            public int getTargetMajorOrder() { return 0; }
            // Null leaves the version id to the engine.
            public String getTargetVersionId() { return null; }
            public I3DXCloneReviseInputOptions getOptions() { return options; }
        };
    }

    static I3DXCloneReviseRelInput rel(String pid, String from, String to) {
        return new I3DXCloneReviseRelInput() {
            public String getPid() { return pid; }
            public String getType() { return "Link"; }
            public Relationship getObject() { return new Relationship(pid); }
            public AttributeList getTargetAttributes() { return new AttributeList(); }
            public String getFromPid() { return from; }
            public String getToPid() { return to; }
            // Each call returns fresh default options, so relationships never share option state
            // with objects.
            public I3DXCloneReviseInputOptions getOptions() { return new I3DXCloneReviseInputOptions(); }
        };
    }

    static Map<String, String> run(I3DXCloneReviseOptions options) throws MatrixException {
        Map<String, String> oldToNew = new HashMap<>();
        // Every engine call gets a fresh Context on an empty host; the kernel answers come from
        // the script. If two outputs share a source pid, the later one wins in the map.
        for (I3DXCloneReviseOutput o : new I3DXCloneReviseEngine(options).executeCloneReviseOperations(new Context(""),
                List.of(bo("p1"), bo("p2"), rel("r1", "p1", "p2"))))
            oldToNew.put(o.getSourcePid(), o.getTargetPid());
        return oldToNew;
    }

    /** p1 owns the paths t1 and t2, copied onto its clone. */
    @Test
    void clonesTwoObjectsReroutesTheirRelationshipAndReturnsEveryCopiedPath() throws Exception {
        // Cloning p1 and p2 answers np1 and np2. p1 owns the paths t1 and t2 and p2 owns none. The
        // two path creations on np1 answer nt1, then nt2. r1 carries the attribute Qty = 2.
        KernelScript kernel = KernelScript.answers(dir, """
                > clone bus p1 .*
                np1
                > clone bus p2 .*
                np2
                > print bus p1,p2 select paths.path.id physicalid
                physicalid = p1
                paths.path.id = t1
                paths.path.id = t2

                physicalid = p2
                > print path t1,t2 select .*
                id = t1
                type = SemanticRelation
                owner.physicalid = p1

                id = t2
                type = SemanticRelation
                owner.physicalid = p1
                > print bus np1 select .*
                physicalid = np1
                >1 add path SemanticRelation owner bus np1
                nt1
                > add path SemanticRelation owner bus np1
                nt2
                > print bus p.*
                physicalid = p1

                physicalid = p2
                > print connection r1 select attribute
                attribute[Qty] = 2
                > print connection r1 select .*
                physicalid = r1
                type = Link
                """);
        I3DXCloneReviseOptions options = new I3DXCloneReviseOptions(true, false, false);
        // Selects cloning; the revise test selects revising instead.
        options.setCloneOperation();
        Map<String, String> oldToNew = run(options);
        // The copied paths are outputs too, next to both objects and the relationship.
        assertEquals(Set.of("p1", "p2", "r1", "t1", "t2"), oldToNew.keySet(), kernel.journal().toString());
        assertEquals("np1", oldToNew.get("p1"));
        assertEquals("np2", oldToNew.get("p2"));
        // Compared as a set because the test does not fix which new path pairs with which old one.
        assertEquals(Set.of("nt1", "nt2"), Set.of(oldToNew.get("t1"), oldToNew.get("t2")));
        List<String> journal = kernel.journal();
        // The clone command carries the target name, revision, vault and minor order built by bo.
        assertTrue(journal.stream().anyMatch(l -> l.startsWith("clone bus p2 name N-p2 revision A vault v minororder 0")), journal.toString());
        // The relationship is rebuilt from np1 to np2 with r1's new pid as its physicalid, and it
        // copies Qty 2 from the source.
        assertTrue(journal.stream().anyMatch(l -> l.startsWith("connect bus np1 relationship Link to np2 physicalid " + oldToNew.get("r1")) && l.endsWith("Qty 2")), journal.toString());
    }

    /** p1 keeps its owner, organization and project: revise passes them as flags. */
    @Test
    void revisesKeepingOrganizationAndProjectAsFlagsAndFailsOnAnObjectTheKernelCannotRead() throws Exception {
        // Revising answers "Bp1 Bn1" and p1's owner is jdoe. The lookup of p.* yields p1 and a
        // second record with only a type and no physicalid, which the engine cannot load.
        KernelScript kernel = KernelScript.answers(dir, """
                > revise bus p\\d .*
                Bp1 Bn1
                > print bus p1 select owner dump
                jdoe
                > print bus p.*
                physicalid = p1

                type = Part
                """);
        // Only p1 keeps its owner, organization and project; p2 uses the defaults.
        I3DXCloneReviseInputOptions keep = new I3DXCloneReviseInputOptions();
        keep.setKeepOwner(true);
        keep.setKeepOrganization(true);
        keep.setKeepProject(true);
        I3DXCloneReviseOptions options = new I3DXCloneReviseOptions(false, false, false);
        options.setReviseOperation(true, true);
        // The engine throws after issuing some commands, so the journal still holds the revise
        // commands checked below.
        MatrixException e = assertThrows(MatrixException.class, () -> new I3DXCloneReviseEngine(options)
                .executeCloneReviseOperations(new Context(""), List.of(bo("p1", keep), bo("p2"), rel("r1", "p1", "p2"))));
        assertTrue(e.getMessage().contains("Fail loading the object"), e.getMessage());
        List<String> journal = kernel.journal();
        // The minor and linear flags chosen in setReviseOperation are expected on p2's revise line
        // as "minor true linear true".
        assertTrue(journal.stream().anyMatch(l -> l.startsWith("revise bus p2 name N-p2 revision A vault v minor true linear true")), journal.toString());
        // orElseThrow fails the test if p1 was never revised.
        String revise = journal.stream().filter(l -> l.startsWith("revise bus p1 ")).findFirst().orElseThrow();
        // The owner is passed as the value read from the kernel; organization and project are
        // passed only as flags.
        assertTrue(revise.contains(" owner jdoe ") && revise.contains(" keeporganization true") && revise.contains(" keepproject true"), revise);
    }

    /** The versioning commit of each pid given, in its own JVM; prints each result. */
    public static class Commit {
        /**
         * Commits each pid alone and prints the result map, for example {p1=n1}; the parent test
         * keeps only the lines that start with "{".
         */
        public static void main(String[] pids) throws Exception {
            Context context = new Context("");
            for (String pid : pids)
                System.out.println(new IterationServices(context).commit(context, Set.of(pid)));
        }
    }

    /**
     * p1, a VPMReference of the V5C example modeler, gets V_isVPLMControlled on its mapped attribute;
     * p2's clone, a specific configuration whose semantic path (package node, ir0613945) is out of
     * scope, is removed and leaves the result.
     */
    @Test
    void cloningProcessorRunsTheVplmEngine() throws Exception {
        // p1 is a VPMReference and p2 a VPMCfgEffectivity; they clone to n1 and n2 under policy
        // VPLM_SMB. p2 owns the path pa1, whose Semantics attribute is 7 and whose element is p9.
        KernelScript kernel = KernelScript.answers(dir, """
                > print bus p1 select type physicalid logicalid majorid
                type = VPLMtyp/VPMReference
                physicalid = p1
                logicalid = l1
                majorid = m1
                > print bus p2 select type physicalid logicalid majorid
                type = VPMCfgEffectivity
                physicalid = p2
                logicalid = l2
                majorid = m2
                > clone bus p1 .*
                n1
                > clone bus p2 .*
                n2
                > print bus p\\d select policy dump
                VPLM_SMB
                > print bus p1 select type dump
                VPLMtyp/VPMReference
                > print bus p\\d select owner dump
                Test Everything
                > print bus n1 select type physicalid logicalid majorid
                type = VPLMtyp/VPMReference
                physicalid = n1
                logicalid = l1
                majorid = n1
                > print bus n2 select type physicalid logicalid majorid
                type = VPMCfgEffectivity
                physicalid = n2
                logicalid = l2
                majorid = n2
                > print bus p2 select paths.path.id physicalid
                paths.path.id = pa1
                physicalid = p2
                > print path pa1 select .*
                id = pa1
                type = SemanticRelation
                attribute.type.name = Role
                attribute.value = 2
                attribute.type.name = Semantics
                attribute.value = 7
                element.physicalid = p9
                element.logicalid = l9
                element.majorid = m9
                element.type = VPMReference
                element.order = 0
                element.kind = businessobject
                element.relevant = true
                element.proxystamp = s9
                owner.physicalid = p2
                > print bus n2 select type dump
                VPMCfgEffectivity
                > print bus p1 select .*
                id = p1
                physicalid = p1
                type = VPLMtyp/VPMReference
                revision = A
                majororder = 1
                minororder = 0
                > print bus p2 select .*
                id = p2
                physicalid = p2
                type = VPMCfgEffectivity
                revision = A
                majororder = 1
                minororder = 0
                """);
        Path enums = Files.createDirectories(dir.resolve("enums/vplm/metadata"));
        // An enum modeler naming the value 7 is written under the temporary directory; the enums
        // folder is then added to the child's classpath.
        Files.writeString(enums.resolve("RELATION_ENUMS.metadata"), """
                <modeler name="RELATION_ENUMS"><enum name="C_SemanticsEnum"><enumerator name="Reference7" value="7"/></enum></modeler>""");
        // The example resource path is relative, so it resolves against the test's working
        // directory.
        String cp = String.join(File.pathSeparator, System.getProperty("java.class.path"), "075_v5cDataChecker/src/main/resources/example",
                dir.resolve("enums").toString());
        // The child reads the same answers file and writes the journal file that the kernel object
        // reads back below; stderr is merged into stdout.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                "-Dmatrix.answers=" + dir.resolve("answers.txt"), "-Dmatrix.journal=" + dir.resolve("journal.txt"), Commit.class.getName(), "p1", "p2")
                .redirectErrorStream(true);
        // The variable is set only in the child's environment, not in this JVM.
        pb.environment().put("ir0613945", "true");
        Process process = pb.start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        // p1 maps to its clone n1; p2's clone is removed, so its commit prints an empty map.
        assertEquals(List.of("{p1=n1}", "{}"), out.lines().filter(l -> l.startsWith("{")).toList(), out);
        List<String> journal = kernel.journal();
        // The clone of p1 records p1 in PLMReference.V_DerivedFrom.
        assertTrue(journal.stream().anyMatch(l -> l.startsWith("clone bus p1 name ") && l.contains(" attribute[PLMReference.V_DerivedFrom] p1 ")), journal.toString());
        assertTrue(journal.containsAll(List.of("modify bus n1 policy VPLM_SMB", "modify bus n1 VPLMatt/VPMReference/V_isVPLMControlled TRUE",
                "delete bus n2")), journal.toString());
    }

    @Test
    void commitOfAnObjectTheKernelDoesNotKnowFails() throws Exception {
        // An empty script, so the kernel knows no object.
        KernelScript.answers(dir, "");
        Context context = new Context("");
        // The unknown pid p9 makes the commit fail while querying its inputs.
        MatrixException e = assertThrows(MatrixException.class, () -> new IterationServices(context).commit(context, Set.of("p9")));
        assertEquals("Could not query input objects", e.getMessage());
    }
}
