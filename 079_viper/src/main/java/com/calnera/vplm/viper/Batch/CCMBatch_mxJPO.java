/*
 * mxMain is the program entry point: it builds a new CCMBatch for each call and runs it with the
 * given context and arguments, letting every exception reach the caller.
 */
package com.calnera.vplm.viper.Batch;

import matrix.db.Context;

public class CCMBatch_mxJPO {

    /**
     * Constructor.
     */
    public CCMBatch_mxJPO() {
        super();
    }

    public void mxMain(final Context ctx, final String[] args) throws Exception {
        CCMBatch batch = new CCMBatch();
        batch.run(ctx, args);
    }
}
