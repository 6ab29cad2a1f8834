/*
 * Resolves repository ids to iterations or commit references by trying an ordered list of subkeys,
 * each receiving only the ids the previous ones could not resolve. A single RepositoryDataSet is
 * created per call and shared by all subkeys, so branch, head, staging and tag data fetched by one
 * subkey is reused by the next.
 */
package com.calnera.vplm.versioning.iterationCriteria;

import com.calnera.vplm.versioning.model.CommitReference;
import com.calnera.vplm.versioning.model.Iteration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

@Deprecated
public class IterationCriteria {

	private static final XLogger LOGGER = XLoggerFactory.getXLogger(IterationCriteria.class);
	
	private  List<SubKey> _subkeys;

	IterationCriteria(List<SubKey> subKeys) {
		_subkeys = subKeys;
	}

	public Optional<Iteration> apply(Context context, String repoId) throws MatrixException {
		// Wraps the id in a singleton set; an unresolved id yields an empty Optional.
		return Optional.ofNullable(apply(context, Collections.singleton(repoId)).get(repoId));
	}
	
	public Map<String, Iteration> apply(Context context, Collection<String> repoIds) throws MatrixException {
		Collection<String> toFind = repoIds;
		RepositoryDataSet dataSet = new RepositoryDataSet(repoIds);
		Map<String, Iteration> iterations = new HashMap<>();
		Iterator<SubKey> it = _subkeys.iterator();
		// The loop stops when the keys run out or every id is resolved. For example, with
		// TAG:v1;SYSTAG:HEAD@main and repositories A and B, if only A has tag v1, just B is passed
		// to the head subkey.
		while (it.hasNext() && !toFind.isEmpty()) {
			toFind = it.next().apply(context, toFind, dataSet, iterations );
		}
		// Leftover ids are logged, not thrown, and are simply absent from the returned map; an
		// empty id collection skips the loop and logs nothing.
		if (!toFind.isEmpty()) {
			LOGGER.warn("Key {} did not apply to repositories {}", this, toFind);
		}
		return iterations;
	}
	public Optional<CommitReference> applyRef(Context context, String repoId) throws MatrixException {
		return Optional.ofNullable(applyRef(context, Collections.singletonList(repoId)).get(repoId));
	}
	public Map<String, CommitReference> applyRef(Context context, List<String> repoIds) throws MatrixException {
		List<String> toFind = repoIds;
		RepositoryDataSet dataSet = new RepositoryDataSet(repoIds);
		Map<String, CommitReference> refs = new HashMap<>();
		Iterator<SubKey> it = _subkeys.iterator();
		while (it.hasNext() && !toFind.isEmpty()) {
			toFind = it.next().applyRef(context, toFind, dataSet, refs);
		}
		if (!toFind.isEmpty()) {
			LOGGER.warn("Key {} did not apply to repositories {}", this, toFind);
		}
		return refs;
	}
	@Override
	public String toString() {
		return _subkeys.stream().map(Object::toString).collect(Collectors.joining(";"));
	}
}
