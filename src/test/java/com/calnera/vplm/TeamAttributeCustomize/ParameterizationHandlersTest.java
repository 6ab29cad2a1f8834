/*
 * Runs the parameterization handlers against a kernel scripted with the batch utility test's
 * answers. The team attribute handler stores and then deploys an attribute, the lifecycle handler
 * deploys, a refused index commit must fail the deploy, the NLS distrib backup path is derived
 * from the distrib path, and the upgrade runs through its handlers. Each test checks the commands
 * recorded in the kernel journal, not any stored state.
 */
package com.calnera.vplm.TeamAttributeCustomize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.LifecycleTopology.LifecycleCustoHandler;
import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.parameterizationBatchUtility.ParameterizationBatchUtilityTest;
import com.calnera.vplm.parameterizationUpgrade.ParameterizationUpgrade;

import matrix.db.Context;
import matrix.db.KernelScript;

class ParameterizationHandlersTest {

    @TempDir
    Path dir;

    @Test
    void handlersStoreAndDeployAsThePagesCallThem() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ParameterizationBatchUtilityTest.ANSWERS);
        Context ctx = new Context("localhost");
        TeamAttributeCustomize attributes = new TeamAttributeCustomize(ctx);
        AttributeProperties color = new AttributeProperties();
        // The first argument Part becomes the extension XP_Part_Ext and V_Color becomes its
        // attribute, which together give the index field bo.XP_Part_Ext.V_Color checked below.
        color.setArguments(new String[] {"Part", "String(100)", "V_Color", "Color", "", "", "FALSE", "FALSE", "FALSE", "TRUE", ""});
        assertEquals(0, attributes.store(new IXPParameter[] {color}));
        assertEquals(0, attributes.deploy());
        List<String> journal = kernel.journal();
        // The parameter is stored with the AttributeProperties alias and deploy flag FALSE;
        // deploying it must then add the STRING index field for the attribute.
        assertTrue(journal.stream().anyMatch(l -> l.contains("XP_Category AttributeDef XP_Alias AttributeProperties XP_DeployFlag FALSE")), journal.toString());
        assertTrue(journal.contains("modify index config vault * botypefield bo.XP_Part_Ext add field bo.XP_Part_Ext.V_Color select attribute[XP_Part_Ext.V_Color] type STRING facet false"), journal.toString());

        // The lifecycle handler deploys through the same context and must write the custom string
        // resource page.
        assertEquals(0, new LifecycleCustoHandler(ctx).deploy());
        assertTrue(kernel.journal().stream().anyMatch(l -> l.startsWith("add page emxFrameworkStringResource_Custom.properties")), kernel.journal().toString());
    }

    @Test
    void aRefusedIndexCommitFailsTheDeployAndLeavesTheAttributeToDeploy() throws Exception {
        // The appended entry makes the index commit fail, so deploy must return non-zero and must
        // not set Param_9's deploy flag to TRUE, which leaves the attribute to be deployed later.
        KernelScript kernel = KernelScript.answers(dir, ParameterizationBatchUtilityTest.ANSWERS + """
                > commit index config custom reindex false
                ! index server unavailable
                """);
        assertNotEquals(0, new TeamAttributeCustomize(new Context("localhost")).deploy());
        assertFalse(kernel.journal().contains("mod bus XP_Parameter Param_9 1 XP_DeployFlag TRUE"), kernel.journal().toString());
    }

    @Test
    void theDistribBackupOfAnNlsFileLiesBesideTheDistribFile() throws Exception {
        KernelScript.answers(dir, ParameterizationBatchUtilityTest.ANSWERS);
        Context ctx = new Context("localhost");
        File distrib = new AttributeCustomizeFile(ctx, "distrib", AttributeCustomizeFile.M1NLS_FILE_DISTRIB, new String[] {"Framework", "fr"});
        File backup = new AttributeCustomizeFile(ctx, "distrib", AttributeCustomizeFile.M1NLS_FILE_DISTRIB_BACKUP, new String[] {"Framework", "R1", "fr"});
        // The backup path is the distrib path with the release inserted before the extension:
        // Framework and fr give a name ending in _fr.properties, and Framework, R1 and fr give one
        // ending in _fr_R1.properties in the same folder.
        assertEquals(distrib.getPath().replace("_fr.properties", "_fr_R1.properties"), backup.getPath());
    }

    @Test
    void upgradeProceedsWithEachHandler() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ParameterizationBatchUtilityTest.ANSWERS);
        Context ctx = new Context("localhost");
        // The upgrade runs with the temporary directory as its working folder and must return 0
        // across the handlers.
        assertEquals(0, new ParameterizationUpgrade(ctx).launchUpgrade(ctx, "R2026x", "admin", dir.toString()));
        // the attribute handler renames the prefixed interfaces; the lifecycle handler reads its parameters
        List<String> journal = kernel.journal();
        assertTrue(journal.contains("list interface VPLMitf/XP_VPMReference_Ext"), journal.toString());
        assertTrue(journal.stream().anyMatch(l -> l.contains("XP_Category]==LifecycleTopology && attribute[XP_DeployFlag]==TRUE")), journal.toString());
    }
}
