/*
 * Exercises the versioning services two ways: through the kernel, where KernelScript answers each
 * command matching a "> pattern" line with the text below it and keeps a journal of the commands
 * sent, and through JDBC against an in-memory H2 database named by the vplm.versioning.jdbc.*
 * system properties. The kernel test walks a repository through init, checkin, commit, branch,
 * checkout and compare. The JDBC tests save and restore the system properties around their calls
 * and share one named in-memory database, so they must leave its table in a state the other tests
 * can build on.
 */
package com.calnera.vplm.versioning;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calnera.vplm.versioning.iterationCriteria.IterationCriteriaBuilder;
import com.calnera.vplm.versioning.model.IterationContentDiff;
import com.calnera.vplm.versioning.model.StagingEntry;
import com.calnera.vplm.versioning.service.JDBCPocServices;
import com.calnera.vplm.versioning.service.VersionControlServices;

import matrix.db.Context;
import matrix.db.KernelScript;
import matrix.util.MatrixException;

class VersioningTest {

    @TempDir
    Path dir;

    /**
     * Each id is one letter repeated 32 times, so an answer pattern such as .*BBBBBBBB.* picks out
     * one id. In the script R is the repository row, B and D the master and dev branch rows, C the
     * first iteration, S and T staging rows, P and Q physical ids and K the content id.
     */
    static final String R = "R".repeat(32), B = "B".repeat(32), S = "S".repeat(32), P = "P".repeat(32), Q = "Q".repeat(32), K = "K".repeat(32),
            C = "C".repeat(32), D = "D".repeat(32), T = "T".repeat(32);

    @Test
    void repositoryLifeCycle() throws Exception {
        // The specific patterns, such as the master and dev branch adds, stand ahead of the
        // general ones that would also match them, and the last pattern answers every other query
        // with an empty list. The staging query gives S on branch B and T on branch D, both with
        // parent C.
        KernelScript kernel = KernelScript.answers(dir, """
                > add flattablerow RepositoryTable .*
                %1$s
                > add flattablerow IterationTable master BranchName master .*
                %2$s
                > add flattablerow IterationTable master BranchName dev .*
                %4$s
                > add flattablerow IterationTable .*
                %3$s
                > query flattablerow StagingTable .*BBBBBBBB.*DDDDDDDD.*|query flattablerow StagingTable .*DDDDDDDD.*BBBBBBBB.*
                [{"selectdata":{"rowuuid":"%5$s","column[BranchId]":"%2$s","column[ParentCommitId]":"%3$s","column[IterationCEStamp]":"c1"}},{"selectdata":{"rowuuid":"%6$s","column[BranchId]":"%4$s","column[ParentCommitId]":"%3$s","column[IterationCEStamp]":"c2"}}]
                > query flattablerow IterationTable .*RepoId.*
                [{"selectdata":{"rowuuid":"%3$s","column[mrowuuid]":"%2$s","column[Comment]":"first","column[CrossCommitId]":"X","column[ParentCommitId]":"","column[ParentCommitIdBis]":""}}]
                > query flattablerow StagingTable .*
                [{"selectdata":{"rowuuid":"%5$s","column[BranchId]":"%2$s","column[ParentCommitId]":"%3$s","column[IterationCEStamp]":"c0"}}]
                > query flattablerow ContentTable where .*IterationId.*TTTTTTTT.*
                [{"selectdata":{"column[IterationId]":"%5$s","column[PhysicalId]":"%7$s","column[ContentId]":"%9$s","column[ContentCEStamp]":"EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE1"}},{"selectdata":{"column[IterationId]":"%6$s","column[PhysicalId]":"%8$s","column[ContentId]":"%9$s","column[ContentCEStamp]":"EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE2"}}]
                > query flattablerow ContentTable where .*IterationId.*SSSSSSSS.*
                [{"selectdata":{"column[IterationId]":"%5$s","column[PhysicalId]":"%7$s","column[ContentId]":"%9$s","column[ContentCEStamp]":"EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE1"}}]
                > query flattablerow ContentTable where .*IterationId.*CCCCCCCC.*
                [{"selectdata":{"column[IterationId]":"%3$s","column[PhysicalId]":"%7$s","column[ContentId]":"%9$s","column[ContentCEStamp]":"EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE1"}}]
                > query flattablerow .*
                []
                """.formatted(R, B, C, D, S, T, P, Q, K));
        Context ctx = new Context("");
        // With no parent passed, the repository row answers R and the master branch row answers B.
        StagingEntry master = VersionControlServices.initRepository(ctx, "Repo", null, "master");
        master.registerAddedContent(P, K);
        // Checkin comes before commit; the commit's journal line carries the comment "first" and
        // the master branch row B.
        VersionControlServices.checkin(ctx, List.of(master));
        VersionControlServices.commit(ctx, List.of(master), "first");
        // Branches from the repository's first iteration, C, which the IterationTable query
        // returns.
        StagingEntry dev = VersionControlServices.branch(ctx, VersionControlServices.getRepoIterations(ctx, R).get(0), "dev", "try");
        VersionControlServices.checkout(ctx, List.of(master));
        // Master's staging row S holds P and dev's row T holds Q, both under content K, so the
        // compare yields one pair, P to Q.
        List<IterationContentDiff> diff = VersionControlServices.compare(ctx, master, dev);

        List<String> journal = kernel.journal();
        assertTrue(journal.contains("add flattablerow RepositoryTable RepoName Repo select rowuuid dump"));
        // The content row carries the staging id S, taken from the answer to the staging query.
        assertTrue(journal.stream().anyMatch(l -> l.startsWith("add flattablerow ContentTable RepoId " + R + " IterationId " + S + " PhysicalId " + P + " ContentId " + K)));
        assertTrue(journal.stream().anyMatch(l -> l.startsWith("add flattablerow IterationTable detail masterrowuuid " + B) && l.contains("Comment first")));
        // D comes from the answer to the add of the dev branch row.
        assertEquals(D, dev.getBranchId());
        assertEquals(List.of(P), master.getContentAsPhysicalid());
        assertEquals(1, diff.size());
        assertEquals(P, diff.get(0).getSourcePhysicalId());
        assertEquals(Q, diff.get(0).getTargetPhysicalId());
    }

    @Test
    void iterationCriteriaFromTheirString() throws Exception {
        // The SYSTAG: prefix is dropped from each subkey in the string form.
        assertEquals("HEAD@main;STAGING@dev", IterationCriteriaBuilder.build(null, "SYSTAG:HEAD@main;SYSTAG:STAGING@dev").toString());
        // The TAG:v1 subkey is followed by SYSTAG:HEAD, which has no @branch, and the build
        // rejects it by naming that subkey.
        MatrixException e = assertThrows(MatrixException.class, () -> IterationCriteriaBuilder.build(null, "TAG:v1;SYSTAG:HEAD"));
        assertEquals("Invalid subkey: SYSTAG:HEAD", e.getMessage());
    }

    @Test
    void jdbcReadsTheDatabaseTheSettingNames() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database after this connection closes, so the
        // service's own connection sees the table.
        String url = "jdbc:h2:mem:versioning;DB_CLOSE_DELAY=-1";
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(url, "sa", "")) {
            c.prepareStatement("create table fxContentTable (fxContentId varchar(32), fxRepoId varchar(32), fxPhysicalId varchar(32))").execute();
            java.sql.PreparedStatement insert = c.prepareStatement("insert into fxContentTable values (?, ?, ?)");
            insert.setString(1, K);
            insert.setString(2, R);
            insert.setString(3, P);
            insert.execute();
        }
        // The clone is restored in the finally block so the JDBC settings never reach later tests.
        Properties saved = (Properties) System.getProperties().clone();
        try {
            System.setProperty("vplm.versioning.jdbc.url", url);
            System.setProperty("vplm.versioning.jdbc.driver", "org.h2.Driver");
            System.setProperty("vplm.versioning.jdbc.user", "sa");
            System.setProperty("vplm.versioning.jdbc.password", "");
            // Only P has a row, so Q is absent from the map rather than mapped to null.
            Map<String, VersionControlServices.ContentIdAndRepoId> found = JDBCPocServices.getContentIdsAndRepoIdsFromPhysicalids(null, List.of(P, Q));
            assertEquals(Set.of(P), found.keySet());
            assertEquals(K, found.get(P).getContentId());
            assertEquals(R, found.get(P).getRepoId());
        } finally {
            System.setProperties(saved);
        }
    }

    @Test
    void jdbcKeepsEachIterationsPhysicalIdOfOneContent() throws Exception {
        String url = "jdbc:h2:mem:versioning;DB_CLOSE_DELAY=-1";
        Properties saved = (Properties) System.getProperties().clone();
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(url, "sa", "")) {
            // "if not exists" is needed because the previous test may already have created the
            // table in the same database.
            c.prepareStatement("create table if not exists fxContentTable (fxContentId varchar(32), fxRepoId varchar(32), fxPhysicalId varchar(32))").execute();
            c.prepareStatement("alter table fxContentTable add column if not exists fxIterationId varchar(32)").execute();
            java.sql.PreparedStatement insert = c.prepareStatement("insert into fxContentTable values (?, ?, ?, ?), (?, ?, ?, ?)");
            // The columns run content, repo, physical id, iteration, so the rows are (K, R, P, S)
            // and (K, R, Q, T).
            for (int i = 0; i < 8; i++) insert.setString(i + 1, List.of(K, R, P, S, K, R, Q, T).get(i));
            insert.execute();
            try {
                System.setProperty("vplm.versioning.jdbc.url", url);
                System.setProperty("vplm.versioning.jdbc.driver", "org.h2.Driver");
                System.setProperty("vplm.versioning.jdbc.user", "sa");
                System.setProperty("vplm.versioning.jdbc.password", "");
                Object found = JDBCPocServices.getPhysicalIdsFromContentIdsAndIterationIds(null,
                        List.of(new VersionControlServices.ContentIdAndIterationId(K, S), new VersionControlServices.ContentIdAndIterationId(K, T)));
                // The result is keyed by content id, then by iteration id, giving each iteration's
                // physical id.
                assertEquals(Map.of(K, Map.of(S, P, T, Q)), found);
            } finally {
                System.setProperties(saved);
                // Dropping the table lets the earlier test's plain "create table" succeed if it
                // runs afterwards.
                c.prepareStatement("drop table fxContentTable").execute();
            }
        }
    }

    @Test
    void kernelKeepsEachIterationsPhysicalIdOfOneContent() throws Exception {
        KernelScript.answers(dir, """
                > query flattablerow ContentTable .*
                [{"selectdata":{"column[IterationId]":"%1$s","column[PhysicalId]":"%2$s","column[ContentId]":"%3$s"}},{"selectdata":{"column[IterationId]":"%4$s","column[PhysicalId]":"%5$s","column[ContentId]":"%3$s"}}]
                """.formatted(S, P, K, T, Q));
        // Two ContentTable rows answer the query, and the kernel service builds the same nested
        // map as the JDBC one.
        assertEquals(Map.of(K, Map.of(S, P, T, Q)), VersionControlServices.getPhysicalIdsFromContentIdsAndIterationIds(new Context(""),
                List.of(new VersionControlServices.ContentIdAndIterationId(K, S), new VersionControlServices.ContentIdAndIterationId(K, T))));
    }

    @Test
    void jdbcReopensAConnectionThatWasClosed() throws Exception {
        Properties saved = (Properties) System.getProperties().clone();
        try {
            System.setProperty("vplm.versioning.jdbc.url", "jdbc:h2:mem:versioning;DB_CLOSE_DELAY=-1");
            System.setProperty("vplm.versioning.jdbc.driver", "org.h2.Driver");
            System.setProperty("vplm.versioning.jdbc.user", "sa");
            System.setProperty("vplm.versioning.jdbc.password", "");
            // The connection returned is closed, so the next call must hand back an open one
            // rather than the closed one.
            JDBCPocServices.getJDBCConnection().close();
            assertFalse(JDBCPocServices.getJDBCConnection().isClosed());
        } finally {
            System.setProperties(saved);
        }
    }
}
