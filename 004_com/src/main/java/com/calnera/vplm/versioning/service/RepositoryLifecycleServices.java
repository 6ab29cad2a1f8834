/*
 * Static services that commit, branch and merge repository iterations, and clone the iterations'
 * content objects to match. Each public operation can check out content first. It then runs the
 * version-control step and gets new physical ids from IterationServices. Finally it reattaches the
 * content as IterationContent records that point at the new pids but keep the original content id
 * and cestamp. The content-sharing commit clones only changed content and lets unchanged content
 * keep its parent commit's pid; the private helpers work out which pids to duplicate and where
 * relationship ends should point. No state is kept between calls, and getPerimeter fills the
 * collections passed to it in place.
 */
package com.calnera.vplm.versioning.service;

import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

import com.calnera.plmql.cmd.CmdProfiler;
import com.calnera.vplm.versioning.model.CommitEntry;
import com.calnera.vplm.versioning.model.Iteration;
import com.calnera.vplm.versioning.model.IterationContent;
import com.calnera.vplm.versioning.model.StagingEntry;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds only static methods; each public operation does its database work through the Context the
 * caller passes in.
 */
public final class RepositoryLifecycleServices {

  private static final XLogger LOGGER = XLoggerFactory.getXLogger(RepositoryLifecycleServices.class);

  /**
   * Select keys used in the object and relationship queries; the from and to keys return the
   * physical ids of a relationship's two ends, which getPerimeter reads.
   */
  private static final String SELECTABLE_PHYSICALID = "physicalid";
  private static final String SELECTABLE_FROM_PHYSICALID = "from.physicalid";
  private static final String SELECTABLE_TO_PHYSICALID = "to.physicalid";

  /**
   * The private constructor keeps the class from being instantiated.
   */
  private RepositoryLifecycleServices() {}

  public static void commit(Context ctx, Collection<? extends Iteration> iterations, String comment, boolean isContentLoaded)
      throws Exception {
    // A null or empty collection makes the call do nothing, before any logging or checkout.
    if (ServiceUtils.isNullOrEmpty(iterations)) {
      return;
    }
    LOGGER.entry("commit: iterations={}, comment={}, isContentLoaded={}", iterations.size(), comment, isContentLoaded);

    // When the caller has not loaded content, checkout fills each iteration's content so that
    // getContent below returns it.
    if (!isContentLoaded) {
      VersionControlServices.checkout(ctx, iterations);
    }

    // Only StagingEntry instances are committed; the rest of this method ignores other Iteration
    // types in the collection.
    Set<StagingEntry> stagingEntries =
        iterations.stream().filter(i -> i instanceof StagingEntry).map(StagingEntry.class::cast).collect(Collectors.toSet());

    VersionControlServices.commit(ctx, stagingEntries, comment);

    // Collectors.toMap throws IllegalStateException if two staging entries hold content with the
    // same physical id, so content pids must be unique across the batch.
    Map<String, IterationContent> sourceContentByPid =
        stagingEntries.stream().flatMap(i -> i.getContent().stream()).collect(toMap(IterationContent::getPhysicalId, identity()));

    // Every content pid is cloned, whether or not it changed since the parent commit; the returned
    // map is keyed by source pid.
    Map<String, String> clonedPidByPid = new IterationServices(ctx).commit(ctx, sourceContentByPid.keySet());
    // The size check makes sure every source pid got a clone, so the lookups below never build an
    // IterationContent with a null pid; with 5 source pids and 4 clones, for example, this throws
    // after the version-control commit has already run.
    if (sourceContentByPid.size() != clonedPidByPid.size()) {
      throw new MatrixException(
          "[Commit] Error cloning the source obejcts: sourceObjs=" + sourceContentByPid.size() + ", tagetObjs=" + clonedPidByPid.size());
    }

    Set<IterationContent> contentToAdd = null;
    for (StagingEntry stagingEntry : stagingEntries) {

      // Each piece of content becomes the cloned pid with the original content id and the source
      // object's cestamp, and is attached to the iteration given by the entry's repository id and
      // parent commit id.
      contentToAdd = stagingEntry.getContent()
                                 .stream()
                                 .collect(toMap(IterationContent::getPhysicalId, IterationContent::getContentId))
                                 .entrySet()
                                 .stream()
                                 .map(e -> new IterationContent(clonedPidByPid.get(e.getKey()), e.getValue(),
                                     sourceContentByPid.get(e.getKey()).getCestamp()))
                                 .collect(toSet());

      VersionControlServices.addContentToIteration(ctx, stagingEntry.getRepoId(), stagingEntry.getParentCommitId(), contentToAdd);
    }

    LOGGER.exit();
  }

  /**
   * Commit variant that shares unchanged content with the parent commit instead of cloning it:
   * content whose content id and cestamp match the parent's keeps the parent's pid, and everything
   * else is duplicated, with the perimeter map passed along to the duplication.
   */
  public static void commitWithContentSharing(Context ctx, Collection<? extends Iteration> iterations, String comment,
      boolean isContentLoaded) throws Exception {
    if (ServiceUtils.isNullOrEmpty(iterations)) {
      return;
    }
    // Each start call names a profiler phase, and the stop result is logged at info level at the
    // end.
    CmdProfiler profiler = new CmdProfiler("Commit");
    LOGGER.entry("commitWithContentSharing: iterations={}, comment={}, isContentLoaded={}, isContentLoaded={}", iterations.size(), comment,
        isContentLoaded);

    profiler.start("CheckoutContent");
    if (!isContentLoaded) {
      VersionControlServices.checkout(ctx, iterations);
    }

    profiler.start("ComputePerimeter");
    Set<String> contentPidToDup = new HashSet<>();
    Map<String, String> mapPidToParentPid = new HashMap<>();
    // getPerimeter fills all three: the pids to duplicate, staging pid to parent pid for shared
    // content, and relationship end pid to replacement pid.
    Map<String, String> perimeter = new HashMap<>();

    getPerimeter(ctx, iterations, contentPidToDup, mapPidToParentPid, perimeter);
    LOGGER.debug("commitWithContentSharing: contentPidToDup={}, mapPidToParentPid={}, perimeter={}", contentPidToDup.size(),
        mapPidToParentPid.size(), perimeter.size());

    profiler.start("CreateIterations");
    StagingEntry iter = null;

    Set<StagingEntry> stagingEntries =
        iterations.stream().filter(i -> i instanceof StagingEntry).map(StagingEntry.class::cast).collect(Collectors.toSet());

    // Commit Staging
    VersionControlServices.commit(ctx, stagingEntries, comment);

    profiler.start("DuplicateContent");
    // Only pids marked for duplication are copied here; shared content is not cloned at all.
    Map<String, String> duplicatedPidByPid = new IterationServices(ctx).commit(ctx, contentPidToDup, perimeter);

    profiler.start("CheckinContent");
    for (StagingEntry i : stagingEntries) {
      iter = i;

      Set<IterationContent> contentToAdd = new HashSet<>();
      for (IterationContent ic : iter.getContent()) {
        String physicalId = ic.getPhysicalId();
        String contentId = ic.getContentId();
        // getContentToDuplicate put each staging content pid in contentPidToDup or
        // mapPidToParentPid, so one of the two lookups applies; for example, unchanged pid S is
        // attached as its parent pid P, and changed pid D as its duplicate.
        if (contentPidToDup.contains(physicalId)) {
          contentToAdd.add(new IterationContent(duplicatedPidByPid.get(physicalId), contentId, ic.getCestamp()));
        } else {
          contentToAdd.add(new IterationContent(mapPidToParentPid.get(physicalId), contentId, ic.getCestamp()));
        }
      }
      VersionControlServices.addContentToIteration(ctx, iter.getRepoId(), iter.getParentCommitId(), contentToAdd);
    }

    LOGGER.info(profiler.stop().toString());
    LOGGER.exit();
  }

  /**
   * Creates a branch from the source iteration and gives it clones of all the source's content,
   * returning the branch's new StagingEntry; a null source throws IllegalArgumentException.
   */
  public static StagingEntry branch(Context ctx, Iteration sourceIteration, String targetBranchName, String intent,
      boolean isContentLoaded) throws Exception {
    LOGGER.entry("branch: sourceIteration={}, targetBranchName={}, intent={}, isContentLoaded={}", sourceIteration, targetBranchName, intent,
        isContentLoaded);
    StagingEntry stagingEntry = null;

    if (sourceIteration == null) {
      throw new IllegalArgumentException("[branch] source iteration is null");
    }

    if (!isContentLoaded) {
      VersionControlServices.checkout(ctx, Arrays.asList(sourceIteration));
    }

    stagingEntry = VersionControlServices.branch(ctx, sourceIteration, targetBranchName, intent);

    // IterationServices.branch does the cloning here, not commit, and only the pids it returns
    // appear in the new content set.
    Map<String, String> clonedPidByPid =
        new IterationServices(ctx).branch(ctx, new HashSet<String>(sourceIteration.getContentAsPhysicalid()));
    Map<String, IterationContent> sourceContentByPid =
        sourceIteration.getContent().stream().collect(toMap(IterationContent::getPhysicalId, identity()));
    Set<IterationContent> contentToAdd = clonedPidByPid.entrySet()
                                                       .stream()
                                                       .map(e -> new IterationContent(e.getValue(),
                                                           sourceContentByPid.get(e.getKey()).getContentId(),
                                                           sourceContentByPid.get(e.getKey()).getCestamp()))
                                                       .collect(toSet());

    // Content is attached under the new staging entry's own iteration id, whereas commit and merge
    // use the parent commit id.
    VersionControlServices.addContentToIteration(ctx, stagingEntry.getRepoId(), stagingEntry.getIterationId(), contentToAdd);

    LOGGER.exit();

    return stagingEntry;
  }

  /**
   * Merges a committed iteration into a target branch and then clones the target's content; it
   * returns quietly when either argument is null or the source is not a CommitEntry.
   */
  public static void merge(Context ctx, Iteration sourceIteration, StagingEntry targetBranch, String comment, boolean isContentLoaded)
      throws Exception {
    LOGGER.entry("merge: sourceIteration={}, targetBranchId={}, comment={}", sourceIteration, targetBranch, comment);

    if (sourceIteration == null || targetBranch == null) {
      return;
    }

    if (!(sourceIteration instanceof CommitEntry)) {
      return;
    }

    // Only the target is checked out, because its content, not the source's, is what gets cloned
    // below.
    if (!isContentLoaded) {
      VersionControlServices.checkout(ctx, Arrays.asList(targetBranch));
    }

    VersionControlServices.merge(ctx, targetBranch, (CommitEntry) sourceIteration, comment);

    // All target content pids are cloned through IterationServices.commit after the
    // version-control merge.
    Map<String, String> clonedPidByPid = new IterationServices(ctx).commit(ctx, new HashSet<String>(targetBranch.getContentAsPhysicalid()));
    Map<String, IterationContent> targetContentByPid =
        targetBranch.getContent().stream().collect(toMap(IterationContent::getPhysicalId, identity()));
    Set<IterationContent> contentToAdd = clonedPidByPid.entrySet()
                                                       .stream()
                                                       .map(e -> new IterationContent(clonedPidByPid.get(e.getKey()),
                                                           targetContentByPid.get(e.getKey()).getContentId(),
                                                           targetContentByPid.get(e.getKey()).getCestamp()))
                                                       .collect(toSet());

    VersionControlServices.addContentToIteration(ctx, targetBranch.getRepoId(), targetBranch.getParentCommitId(), contentToAdd);

    LOGGER.exit();
  }

  /**
   * Fills pidsToDuplicate and pidToParentPid through getContentToDuplicate, then records in
   * perimeter the replacement pid for each end of every relationship among the pids to duplicate.
   * Content from all passed iterations, not only staging entries, is used to map pids to content
   * ids.
   */
  private static void getPerimeter(Context ctx, Collection<? extends Iteration> iterations, Set<String> pidsToDuplicate,
      Map<String, String> pidToParentPid, Map<String, String> perimeter) throws MatrixException {

    final Set<IterationContent> allContent =
        iterations.stream().flatMap(i -> i.getContent().stream()).collect(Collectors.toSet());

    // Get direct content in perimeter
    getContentToDuplicate(ctx, iterations, pidsToDuplicate, pidToParentPid);

    Map<String, String> pidToContentId = allContent.stream().collect(Collectors.toMap(IterationContent::getPhysicalId, IterationContent::getContentId));
    // Inverting the map throws IllegalStateException if two loaded pids share one content id,
    // since toMap has no merge function here.
    Map<String, String> contentIdToPid = pidToContentId.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
    // Only duplicated objects that resolve as relationships matter; the instanceof filter drops
    // business objects from the load.
    List<RelationshipWithSelect> relationships = loadObjectsFromPids(ctx, pidsToDuplicate).values().stream().filter(o -> o instanceof Relationship)
        .map(RelationshipWithSelect.class::cast).collect(Collectors.toList());

    /*
     * GET PID FOR EXTREMITY
     */
    Set<String> extraPids = new HashSet<>();
    relationships.stream().forEach(r -> {
      extraPids.add(r.getSelectData(SELECTABLE_FROM_PHYSICALID));
      extraPids.add(r.getSelectData(SELECTABLE_TO_PHYSICALID));
    });
    // After the removal, extraPids holds only relationship ends that are not content of the given
    // iterations; their content ids are fetched and added to pidToContentId.
    extraPids.removeAll(pidToContentId.keySet());
    pidToContentId.putAll(VersionControlServices.getContentIdsFromPids(ctx, extraPids));

    /*
     * LINKS SHARING OR DUPLICATION
     */
    for (RelationshipWithSelect r : relationships) {
      String from = r.getSelectData(SELECTABLE_FROM_PHYSICALID);
      String to = r.getSelectData(SELECTABLE_TO_PHYSICALID);

      // Example: a duplicated relationship runs from A, itself duplicated, to X outside the
      // iterations with content id C7, and staging content B has C7 and is shared with parent pid
      // P. The from end gives null, so nothing is recorded for it, while the to end resolves X to
      // B to P, so perimeter gets X mapped to P.
      String newFromPid = getEquivaledPid(from, pidsToDuplicate, extraPids, pidToContentId, contentIdToPid, pidToParentPid);
      String newToPid = getEquivaledPid(to, pidsToDuplicate, extraPids, pidToContentId, contentIdToPid, pidToParentPid);

      // An end is recorded only when it resolves to a different pid; null means the end is either
      // being duplicated or has no equivalent.
      if (null != newFromPid && !from.equals(newFromPid)) {
        perimeter.put(from, newFromPid);
      }

      if (null != newToPid && !to.equals(newToPid)) {
        perimeter.put(to, newToPid);
      }

    }

  }

  /**
   * Returns the pid a relationship end should point to after the commit, or null when no
   * replacement applies. The checks run in order: duplicated, shared with the parent, plain
   * iteration content, and then ends outside the iterations, resolved through their content id.
   */
  private static String getEquivaledPid(String pid, Set<String> pidsToDuplicate, Set<String> extraPids, Map<String, String> pidToContentId,
      Map<String, String> contentIdToPid, Map<String, String> pidToParentPid) throws MatrixException {
    // Duplicated content -> null = duplication
    if (pidsToDuplicate.contains(pid)) {
      return null;
    }
    // Shared with the parent commit -> use parent pid
    if (pidToParentPid.containsKey(pid)) {
      return pidToParentPid.get(pid);
    }
    // Known content that is not a relationship extremity -> no mapping
    if (pidToContentId.containsKey(pid) && !extraPids.contains(pid)) {
      return null;
    }

    // Resolve the pid of the same content in the committed iterations
    String extremeCandidate = pidToContentId.get(pid);
    String ncPid = contentIdToPid.get(extremeCandidate);
    // Content not part of the committed iterations
    if (ncPid == null) {
      return null;
    }

    // Content is duplicated
    if (pidsToDuplicate.contains(ncPid)) {
      // Returns the iteration pid that is itself being duplicated, not null as for a direct match
      // above.
      return ncPid;
    }

    if (pidToParentPid.containsKey(ncPid)) {
      return pidToParentPid.get(ncPid);
    }

    // Use the pid of the committed content
    if (pidToContentId.containsKey(pid)) {
      return ncPid;
    }

    throw new MatrixException("getEquivaledPid: Use-case Not supproted");

  }

  /**
   * Sorts each staging entry's content against its parent commit: content with the same content id
   * and an equal cestamp is shared and mapped to the parent's pid, and anything else is marked for
   * duplication.
   */
  private static void getContentToDuplicate(Context ctx, Collection<? extends Iteration> iterations, Set<String> pidsToDuplicate,
      Map<String, String> pidToParentPid) throws MatrixException {
    Set<StagingEntry> stagingEntries =
        iterations.stream().filter(i -> i instanceof StagingEntry).map(StagingEntry.class::cast).collect(Collectors.toSet());

    // Entries with a null or empty parent commit id are left out, so they take the else branch
    // below. Entries sharing a parent collapse into one key, keeping the first CommitEntry built
    // for that id.
    Map<String, CommitEntry> parentCommitById = stagingEntries
                                                             .stream()
                                                             .filter(c -> c.getParentCommitId() != null && !c.getParentCommitId().isEmpty())
                                                             .map(c -> new CommitEntry(c.getParentCommitId(), c.getBranchId(), c.getRepoId()))
                                                             .collect(toMap(Iteration::getIterationId, identity(), (a, b) -> a));

    // Loads the parent commits' content so that getContent below returns it; each distinct parent
    // id appears once in this checkout.
    VersionControlServices.checkout(ctx, parentCommitById.values());

    for (StagingEntry stagingEntry : stagingEntries) {
      CommitEntry parentCommit = parentCommitById.get(stagingEntry.getParentCommitId());
      if (parentCommit != null) {
        // Keyed by content id; toMap throws IllegalStateException if the entry or the parent holds
        // two items with the same content id.
        Map<String, IterationContent> entryContentById =
            stagingEntry.getContent().stream().collect(Collectors.toMap(IterationContent::getContentId, identity()));

        Map<String, IterationContent> parentContentById =
            parentCommit.getContent().stream().collect(Collectors.toMap(IterationContent::getContentId, identity()));

        for (Map.Entry<String, IterationContent> entry : entryContentById.entrySet()) {
          IterationContent parentIterationContent = parentContentById.get(entry.getKey());
          // A content id missing from the parent, or present with a different cestamp, counts as
          // changed and puts the entry's pid in pidsToDuplicate.
          if (parentIterationContent != null && parentIterationContent.getCestamp().equals(entry.getValue().getCestamp())) {
            pidToParentPid.put(entry.getValue().getPhysicalId(), parentIterationContent.getPhysicalId());
          } else {
            pidsToDuplicate.add(entry.getValue().getPhysicalId());
          }
        }
      } else {
        pidsToDuplicate.addAll(stagingEntry.getContentAsPhysicalid());
      }
    }
  }

  /**
   * Resolves pids to selectable database objects keyed by physical id, trying business objects
   * first and relationships for the rest. Results whose physicalid comes back null or empty are
   * skipped, so a pid that matches neither is absent from the map.
   */
  private static Map<String, ErrorObject> loadObjectsFromPids(Context ctx, Set<String> pids) throws MatrixException {
    Map<String, ErrorObject> objectsByPid = new HashMap<>();

    // Get all BO by Pid
    String[] arrayPids = pids.toArray(new String[pids.size()]);
    StringList selectPhysicalId = new StringList();
    selectPhysicalId.add(SELECTABLE_PHYSICALID);
    // Only physicalid is selected for business objects, since getPerimeter discards them.
    BusinessObject.getSelectBusinessObjectData(ctx, arrayPids, selectPhysicalId)
        .getTypedList()
        .stream()
        .filter(o -> o.getSelectData(SELECTABLE_PHYSICALID) != null && !o.getSelectData(SELECTABLE_PHYSICALID).isEmpty())
        .forEach(o -> objectsByPid.put(o.getSelectData(SELECTABLE_PHYSICALID), o));

    // Get all RELATIONSHIP by Pid
    StringList select = new StringList();
    select.add(SELECTABLE_PHYSICALID);
    // The end pids are selected so that getPerimeter can read them from the returned
    // RelationshipWithSelect objects without another query.
    select.add(SELECTABLE_FROM_PHYSICALID);
    select.add(SELECTABLE_TO_PHYSICALID);
    // Pids already found as business objects are removed, so only the rest are queried as
    // relationships.
    Set<String> subsetPids = new HashSet<>(pids);
    subsetPids.removeAll(objectsByPid.keySet());
    arrayPids = subsetPids.toArray(new String[subsetPids.size()]);
    Relationship.getSelectRelationshipData(ctx, arrayPids, select)
        .getTypedList()
        .stream()
        .filter(o -> o.getSelectData(SELECTABLE_PHYSICALID) != null && !o.getSelectData(SELECTABLE_PHYSICALID).isEmpty())
        .forEach(o -> objectsByPid.put(o.getSelectData(SELECTABLE_PHYSICALID), o));

    return objectsByPid;
  }

}
