/*
 * Loads selected data for batches of business objects, relationships or paths in one query each,
 * and returns it keyed by one selectable, physicalid by default. It also offers type checks that
 * ask the dictionary service whether a type derives from a given base type. Each fetch adds the
 * key selectable to the caller's StringList, queries the whole id array at once, and fails as a
 * whole if any row's key comes back empty or equal to the denied marker.
 */
package com.calnera.vplm.clonerevise.util;

import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDicoServices;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Path;
import matrix.db.PathWithSelect;
import matrix.db.PathWithSelectList;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class I3DXCloneReviseUtil {


    /**
     * A key equal to this value after the query means the row's key selectable could not be read,
     * and the fetch throws.
     */
    private static final String EMPTY_STRING = "";
    /**
     * A key equal to this marker is treated as a load failure, like an empty key.
     */
    private static final String ATT_DENIED = "#DENIED!";

    /**
     * Keys the result by physicalid, so each map key is the object's physical id.
     */
    public static Map<String, BusinessObjectWithSelect> fetchBosContent(Context context, final Collection<String> pids, StringList selectables) throws MatrixException {
        return fetchBosContent(context, pids, selectables, I3DXSelectable.PID.getSelectable());
    }

    /**
     * The pids collection must be non-null. An empty collection returns an immutable empty map
     * without querying the database or touching selectables.
     */
    public static Map<String, BusinessObjectWithSelect> fetchBosContent(Context context, final Collection<String> pids, StringList selectables,
                                                                          String attributeUsedAsKey) throws MatrixException {
        if (pids.isEmpty())
        {
            return Collections.emptyMap();
        }
        else
        {
            // The key selectable must be in the query or every row's key would be missing. This
            // changes the caller's StringList, which keeps the added entry after the call.
            if(!selectables.contains(attributeUsedAsKey))
            {
                selectables.add(attributeUsedAsKey);
            }
            final BusinessObjectWithSelectList busWithSelectList = BusinessObject.getSelectBusinessObjectData(context,pids.toArray(new String[pids.size()]),selectables, false);
            // If two rows share a key, the merge function keeps the first row and drops the later
            // one, so the map can hold fewer entries than there were ids.
            final Map<String, BusinessObjectWithSelect> busWithSelectListMap = busWithSelectList.getTypedList().stream().collect(Collectors.toMap(b -> b.getSelectData(attributeUsedAsKey), Function.identity(), (prev, next) -> prev));
            // A single bad row rejects the whole batch. The message shows that row's
            // BusinessObjectWithSelect.
            if (busWithSelectListMap.containsKey(EMPTY_STRING))
            {
                throw new MatrixException("I3DXCloneReviseUtil::fetchBosContent: Fail loading the object " + busWithSelectListMap.get(EMPTY_STRING) );
            } else if (busWithSelectListMap.containsKey(ATT_DENIED))
            {
                throw new MatrixException("I3DXCloneReviseUtil::fetchBosContent: Fail loading the object " + busWithSelectListMap.get(ATT_DENIED) );
            }
            return busWithSelectListMap;
        }
    }

    /**
     * Relationship version of the business object fetch, keyed by physicalid.
     */
    public static Map<String, RelationshipWithSelect> fetchRelsContent(Context context, Collection<String> pids, StringList selectables) throws MatrixException {
        return fetchRelsContent(context, pids, selectables, I3DXSelectable.PID.getSelectable());
    }

    /**
     * Follows the same steps and failure rules as fetchBosContent, with relationship ids and
     * Relationship.getSelectRelationshipData.
     */
    public static  Map<String, RelationshipWithSelect> fetchRelsContent(Context context, Collection<String> pids, StringList selectables,
                                                                          String attributeUsedAsKey) throws MatrixException {
        if (pids.isEmpty())
        {
            return Collections.emptyMap();
        }
        else
        {
            if(!selectables.contains(attributeUsedAsKey))
            {
                selectables.add(attributeUsedAsKey);
            }
            final RelationshipWithSelectList relWithSelectList = Relationship.getSelectRelationshipData(context,pids.toArray(new String[pids.size()]),selectables, false);
            // Rows with duplicate keys keep the first one seen.
            final Map<String, RelationshipWithSelect> relWithSelectListMap = relWithSelectList.getTypedList().stream().collect(Collectors.toMap(b -> b.getSelectData(attributeUsedAsKey), Function.identity(), (prev, next) -> prev));
            if (relWithSelectListMap.containsKey(EMPTY_STRING))
            {
                throw new MatrixException("I3DXCloneReviseUtil::fetchRelsContent: Fail loading the relationship " + relWithSelectListMap.get(EMPTY_STRING) );
            } else if (relWithSelectListMap.containsKey(ATT_DENIED))
            {
                throw new MatrixException("I3DXCloneReviseUtil::fetchRelsContent: Fail loading the relationship " + relWithSelectListMap.get(ATT_DENIED) );
            }
            return relWithSelectListMap;
        }
    }

    /**
     * Path version with no physicalid default, so the caller always names the key selectable. The
     * empty, duplicate and failure rules match the other fetches.
     */
    public static Map<String, PathWithSelect> fetchPathsContent(Context context, Collection<String> pids, StringList selectables, String attributeUsedAsKey)
            throws MatrixException {
        if (pids.isEmpty()) {
            return Collections.emptyMap();
        }
        if (!selectables.contains(attributeUsedAsKey)) {
            selectables.add(attributeUsedAsKey);
        }
        final PathWithSelectList pathWithSelectList = Path.getSelectPathData(context, pids.toArray(new String[pids.size()]), selectables, false);
        final Map<String, PathWithSelect> pathWithSelectListMap = pathWithSelectList.getTypedList().stream().collect(Collectors.toMap(b -> b.getSelectData(attributeUsedAsKey), Function.identity(), (prev, next) -> prev));
        if (pathWithSelectListMap.containsKey(EMPTY_STRING)) {
            throw new MatrixException("I3DXCloneReviseUtil::fetchPathsContent: Fail loading the path " + pathWithSelectListMap.get(EMPTY_STRING));
        } else if (pathWithSelectListMap.containsKey(ATT_DENIED)) {
            throw new MatrixException("I3DXCloneReviseUtil::fetchPathsContent: Fail loading the path " + pathWithSelectListMap.get(ATT_DENIED));
        }
        return pathWithSelectListMap;
    }


    /**
     * Each type check passes the type name and a fixed base type to IPLMDicoServices.isAKindOf, so
     * subtypes also match.
     */
    public static boolean isReference(Context context, String type) throws MatrixException {
        return IPLMDicoServices.isAKindOf(context, type, "PLMReference");
    }

    public static Boolean isInstanceOrRepInstanceOrUnicorn(Context context, String type) throws MatrixException {
        // The || short-circuits, so the unicorn relation check runs only when the type is neither
        // a core instance nor a core rep instance.
        return isInstanceOrRepInstance(context, type) || isUnicornRelationClass(context, type);
    }

    public static Boolean isInstanceOrRepInstance(Context context, String type) throws MatrixException {
        // Core instance is checked first; core rep instance is queried only if that returns false.
        return isCoreInstance(context, type) || isCoreRepInstance(context, type);
    }

    public static Boolean isUnicornRelationClass(Context context, String type) throws MatrixException {
        return IPLMDicoServices.isUnicornRelationClass(context, type);
    }

    public static boolean isCoreRepInstance(Context context, String type) throws MatrixException {
        return IPLMDicoServices.isAKindOf(context, type, "PLMCoreRepInstance");
    }

    public static boolean isCoreInstance(Context context, String type) throws MatrixException {
        return IPLMDicoServices.isAKindOf(context, type, "PLMCoreInstance");
    }

    public static boolean isCoreRepReference(Context context, String type) throws MatrixException {
        return IPLMDicoServices.isAKindOf(context, type, "PLMCoreRepReference");
    }

    public static boolean isCoreReference(Context context, String type) throws MatrixException {
        return  IPLMDicoServices.isAKindOf(context, type, "PLMCoreReference");
    }

    public static Boolean isPort(Context context, String type) throws MatrixException {
        return IPLMDicoServices.isAKindOf(context, type, "PLMPort");
    }

    public static Boolean isConnection(Context context, String type) throws MatrixException {
        return IPLMDicoServices.isAKindOf(context, type, "PLMConnection");
    }






}
