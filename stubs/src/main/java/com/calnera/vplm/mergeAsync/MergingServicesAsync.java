// Stand-in for the platform's merge engine: has the kernel stand-in resolve the pending merges and counts its answer.
package com.calnera.vplm.mergeAsync;

import com.calnera.vplm.batchReport.BatchReport;
import com.calnera.vplm.mergeAsync.itf.CCMReportManager;

import matrix.db.Context;
import matrix.db.Kernel;
import matrix.util.MatrixException;

public class MergingServicesAsync {

    private final CCMReportManager _reportManager;
    private final BatchReport _batchReport;

    public MergingServicesAsync(Context context, Object options, CCMReportManager reportManager, BatchReport batchReport) {
        _reportManager = reportManager;
        _batchReport = batchReport;
    }

    /**
     * The kernel's answer gives the counts as "name = n" lines (Userfacts, DONE_Userfacts, ...);
     * they go to the report and into the batch report's data.
     */
    public void resolveMerge(Context context) throws MatrixException {
        for (String row : Kernel.execute("resolve merge").split("\n")) {
            int eq = row.indexOf(" = ");
            if (eq > 0) {
                _reportManager.count(row.substring(0, eq).trim(), Integer.parseInt(row.substring(eq + 3).trim()));
            }
        }
        _batchReport.writeData(_reportManager.jsonReportBuilder());
    }
}
