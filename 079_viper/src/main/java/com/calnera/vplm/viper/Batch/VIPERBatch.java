package com.calnera.vplm.viper.Batch;

import matrix.db.Context;

/**
 * Super class to manage all type of BATCH for VPLM integration. Manage the
 * common features for all type of batch program.
 *
 */
public class VIPERBatch {

	/**
	 * Return code shared by all batches. 0 means no error has been recorded, and callers set it
	 * only while it is still 0.
	 */
	private static int _globalRc = 0;

	public void run(Context context, String[] args) throws Exception {
	}

	public static int getGlobalRc() {
		return _globalRc;
	}

	public static void setGlobalRc(int _globalRc) {
		VIPERBatch._globalRc = _globalRc;
	}
}
