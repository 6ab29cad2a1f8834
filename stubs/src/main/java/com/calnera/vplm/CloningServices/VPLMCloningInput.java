// Stand-in for the platform's cloning input: the objects and connections to clone or version, with their options.
package com.calnera.vplm.CloningServices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calnera.itf.ItfVPLMCloneVersionOptions;
import com.calnera.plmql.cmd.CEStamp;
import com.calnera.plmql.cmd.PLMID;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.db.Relationship;
import matrix.util.MatrixException;

public class VPLMCloningInput {

    final ItfVPLMCloneVersionOptions _options;
    private final CEStamp _stamp;
    private final List<VPLMCloningInputEntryObj> _objects = new ArrayList<>();
    private final Map<String, VPLMCloningInputEntryInst> _relationships = new LinkedHashMap<>();

    public VPLMCloningInput(ItfVPLMCloneVersionOptions options, CEStamp stamp) {
        _options = options;
        _stamp = stamp;
    }

    public void Add(PLMID plmid, BusinessObject object, BusinessObject toRevise, String name, String revision, String vault,
            AttributeList attributes, ItfVPLMCloneVersionOptions options) {
        _objects.add(new VPLMCloningInputEntryObj(plmid, object, toRevise, name, revision, vault, attributes, options));
    }

    public void Add(PLMID plmid, BusinessObject object, BusinessObject toRevise, String name, String revision, AttributeList attributes) {
        Add(plmid, object, toRevise, name, revision, null, attributes, _options);
    }

    public void Add(Relationship relationship, AttributeList attributes, ItfVPLMCloneVersionOptions options) {
        _relationships.put(relationship.getName(), new VPLMCloningInputEntryInst(relationship, attributes));
    }

    public Collection<VPLMCloningInputEntryObj> getObjectEntities() {
        return _objects;
    }

    public VPLMCloningInputEntryInst findRelEntry(String id) {
        return _relationships.get(id);
    }

    /** The physical ids of the objects. */
    public Set<String> getSourceObjectsIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (VPLMCloningInputEntryObj entry : _objects)
            ids.add(entry.getPLMID().getPid());
        return ids;
    }

    public Set<String> getSourceRelationshipsIds() {
        return new LinkedHashSet<>(_relationships.keySet());
    }

    /** The options the object was added with. */
    public ItfVPLMCloneVersionOptions GetOptionsForPLMCopy(Context context, ErrorObject object) {
        for (VPLMCloningInputEntryObj entry : _objects)
            if (entry.getEntity() == object)
                return entry._options;
        return null;
    }

    /** The object's policy, read through the kernel stand-in; none for a connection. */
    public String GetPolicy(Context context, ErrorObject object) throws MatrixException {
        return object instanceof BusinessObject ? ((BusinessObject) object).getPolicy(context).getName() : null;
    }
}
