/*
 * One step of an iteration criteria chain. Each method resolves what it can of the given ids into
 * the caller's map, using the shared RepositoryDataSet as a cache, and returns the ids it could
 * not resolve.
 */
package com.calnera.vplm.versioning.iterationCriteria;

import com.calnera.vplm.versioning.model.CommitReference;
import com.calnera.vplm.versioning.model.Iteration;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface SubKey {


	List<String> apply(Context context, Collection<String> repoIds, RepositoryDataSet data, Map<String, Iteration> iterations)
			throws MatrixException;


	List<String> applyRef(Context context, Collection<String> repoIds, RepositoryDataSet data, Map<String, CommitReference> refs)
			throws MatrixException;

}
