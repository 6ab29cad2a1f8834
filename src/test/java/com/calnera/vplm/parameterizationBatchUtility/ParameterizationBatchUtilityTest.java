/*
 * Runs the parameterization batch utility for export and import against a scripted kernel. The
 * script answers the admin's assignments, the central configuration page, the parameter queries
 * and the version. Arguments are user, password, mode and file, plus an optional nodeploy for
 * import. Export writes the deployed parameters to XML. Import stores each parameter as a new
 * undeployed object and then deploys, which sets the backing expression and flips the deploy flag.
 * The last test calls the store step directly with two handlers, one of which cannot be loaded.
 */
package com.calnera.vplm.parameterizationBatchUtility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.ParameterizationImportExport.ParameterizationImportExport;
import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntHandler;
import com.calnera.vplm.applicationsIntegrationInfra.AppIntParameter;

import matrix.db.Context;
import matrix.db.KernelScript;

public class ParameterizationBatchUtilityTest {

    /** The central configuration page declares the team engineering domain and its definition file. */
    public static final String ANSWERS = """
            > print Person admin select assignment dump \\|;
            ctx::VPLMAdmin.Company Name.Default|ctx::VPLMCreator.Company Name.Default
            > list page ParameterizationCentralConfiguration
            ParameterizationCentralConfiguration
            > print page ParameterizationCentralConfiguration select content dump
            DomainDescription.0.domainName=TeamEngineering
            DomainDescription.0.isAppIntDomain=TRUE
            DomainDescription.0.resourceNames.0=TeamEngineeringParameters
            DomainDescription.1.domainName=LifecycleTopology
            DomainDescription.1.resourceNames.0=LifecycleTopology
            DomainDescription.2.domainName=AttributeDef
            DomainDescription.2.resourceNames.0=AttributeDef
            > temp query bus XP_Parameter \\* 1 where .*XP_Category\\]==TeamEngineering\\) && attribute\\[XP_DeployFlag\\]==FALSE select .*
            XP_Parameter|Param_7|1|Param_7|Strict transfer|StrictTransfer|TeamEngineering|FALSE|Disabled
            > temp query bus XP_Parameter \\* 1 where .*XP_Category\\]==AttributeDef && attribute\\[XP_DeployFlag\\]==FALSE select .*
            XP_Parameter|Param_9|1|Param_9|Color|AttributeProperties|AttributeDef|FALSE|Part|String(100)|V_Color|Color|||FALSE|FALSE|FALSE|TRUE|
            > temp query bus XP_Parameter \\* 1 where .*XP_DeployFlag\\]==TRUE select .*
            XP_Parameter|Param_1|1|Param_1|Strict transfer|StrictTransfer|TeamEngineering|TRUE|Enabled
            > list package OtbIRPCConfiguration
            OtbIRPCConfiguration
            > version
            R2026x
            """;

    @TempDir
    Path dir;

    @Test
    void exportWritesTheDeployedParameters() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ANSWERS);
        Path file = dir.resolve("export.xml");
        // The positional arguments are user, password, mode and file.
        KernelScript.Run run = kernel.run(ParameterizationBatchUtility.class, "admin", "pwd", "export", file.toString());
        assertTrue(run.output().contains("Export OK"), run.output());
        String xml = Files.readString(file);
        // The root element carries the version returned by the version command.
        assertTrue(xml.contains("<TeamParameterization version=\"R2026x\""), xml);
        // The Enabled value comes from the answer row whose deploy flag is TRUE.
        assertTrue(xml.contains("category=\"TeamEngineering\" name=\"StrictTransfer\">Enabled</Parameter>"), xml);
    }

    @Test
    void importStoresEachParameterAndDeploysUnlessNodeploy() throws Exception {
        Path file = dir.resolve("import.xml");
        Files.writeString(file, """
                <TeamParameterization version="R2026x">
                <Parameter category="TeamEngineering" name="StrictTransfer">Disabled</Parameter>
                <Parameter category="TeamEngineering" name="MultiCxtModifyAccess">Enabled</Parameter>
                </TeamParameterization>
                """);
        KernelScript kernel = KernelScript.answers(dir, ANSWERS);
        KernelScript.Run run = kernel.run(ParameterizationBatchUtility.class, "admin", "pwd", "import", file.toString());
        assertTrue(run.output().contains("Import - store OK") && run.output().contains("Import - deploy OK"), run.output());
        // the licence server decides on the licence-bound definition: refused, the parameter is left out
        assertTrue(run.output().contains("Unknown category for parameter : TeamEngineering - MultiCxtModifyAccess"), run.output());
        // The stored object holds the category, the alias, deploy flag FALSE and the file's value
        // as its arguments.
        assertTrue(kernel.journal().stream().anyMatch(l -> l.startsWith("add bus XP_Parameter Param_")
                && l.endsWith("XP_Category TeamEngineering XP_Alias StrictTransfer XP_DeployFlag FALSE XP_Arguments Disabled")), kernel.journal().toString());
        // Deploying StrictTransfer writes the VPLMTransferByOwner expression, here with value true
        // for the file's Disabled.
        assertTrue(kernel.journal().contains("modify expression VPLMTransferByOwner value true"), kernel.journal().toString());
        // Deploy then marks the undeployed Param_7 row from the answers as deployed.
        assertTrue(kernel.journal().contains("mod bus XP_Parameter Param_7 1 XP_DeployFlag TRUE"), kernel.journal().toString());

        kernel = KernelScript.answers(dir, ANSWERS);
        // nodeploy stops after the store step, so no expression is modified.
        run = kernel.run(ParameterizationBatchUtility.class, "admin", "pwd", "import", file.toString(), "nodeploy");
        assertTrue(run.output().contains("Import - store OK") && !run.output().contains("deploy OK"), run.output());
        assertFalse(kernel.journal().stream().anyMatch(l -> l.startsWith("modify expression")), kernel.journal().toString());
    }

    @Test
    void refusesNonAdminsAndReportsMalformedFiles() throws Exception {
        // Replacing the VPLMAdmin assignment with VPLMViewer leaves the user without the admin
        // role.
        KernelScript kernel = KernelScript.answers(dir, ANSWERS.replace("ctx::VPLMAdmin.", "ctx::VPLMViewer."));
        KernelScript.Run run = kernel.run(ParameterizationBatchUtility.class, "admin", "pwd", "export", dir.resolve("x.xml").toString());
        assertTrue(run.output().contains("Not able to connect"), run.output());
        // The refusal comes before the export file is created.
        assertFalse(Files.exists(dir.resolve("x.xml")));

        Path file = dir.resolve("bad.xml");
        // The truncated element makes the file fail to parse, which the utility reports as a store
        // error.
        Files.writeString(file, "<TeamParameterization><Parameter");
        kernel = KernelScript.answers(dir, ANSWERS);
        run = kernel.run(ParameterizationBatchUtility.class, "admin", "pwd", "import", file.toString());
        assertTrue(run.output().contains("Error occured during import - store"), run.output());
        assertTrue(run.output().contains("File format is not applicable for parameterization import."), run.output());
    }

    @Test
    void aRefusedUserIsDisconnected() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ANSWERS.replace("ctx::VPLMAdmin.", "ctx::VPLMViewer."));
        KernelScript.Run run = kernel.run(ParameterizationBatchUtility.class, "admin", "pwd", "export", dir.resolve("x.xml").toString());
        assertTrue(run.output().contains("Not able to connect"), run.output());
        // The session opened for the role check is closed again, which shows in the journal as
        // disconnect.
        assertTrue(kernel.journal().contains("disconnect"), kernel.journal().toString());
    }

    @Test
    void storeKeepsEachGroupWithItsHandlerWhenOneIsNotInstalled() throws Exception {
        KernelScript kernel = KernelScript.answers(dir, ANSWERS);
        Context ctx = new Context("localhost");
        // Both parameters have the same category and name, but only the second names a handler
        // class that is present.
        AppIntParameter orphan = new AppIntParameter(ctx, "TeamEngineering", "StrictTransfer");
        orphan.setHandlerImplementation("com.calnera.vplm.NotInstalledHandler");
        AppIntParameter transfer = new AppIntParameter(ctx, "TeamEngineering", "StrictTransfer");
        transfer.setHandlerImplementation(AppIntHandler.class.getName());
        transfer.setArgument("Argument", "Disabled");
        // store still returns 0, and the parameter with the loadable handler is written.
        assertEquals(0, new ParameterizationImportExport(ctx).store(new IXPParameter[] {orphan, transfer}));
        assertTrue(kernel.journal().stream().anyMatch(l -> l.startsWith("add bus XP_Parameter Param_")
                && l.endsWith("XP_Alias StrictTransfer XP_DeployFlag FALSE XP_Arguments Disabled")), kernel.journal().toString());
    }
}
