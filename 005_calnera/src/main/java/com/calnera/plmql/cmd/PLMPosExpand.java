/*
 * Expands a set of person and working-context anchors through PLMPosExpander, streaming the
 * results to the supplied writer. doExpand turns each PLMID in the direction list into an anchor:
 * persons become BusinessObjectWithSelect rows found by physicalid with a temporary Person query,
 * and contexts become VPLMSecurityContext objects built from the name of the role whose id is
 * derived from the PLMID. The anchors, kept in direction order, go to the expander together with
 * the types, relationships, fanout and the filter's attribute filter.
 */
package com.calnera.plmql.cmd;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.plmql.cmd.stream.PLMDataSetWriter;
import com.calnera.plmql.cmd.stream.PosPLMIDWriter;
import com.calnera.vplm.posmodel.VPLMSecurityContext;
import com.calnera.vplm.posqeops.PLMPosExpander;
import com.calnera.vplm.posqeops.PLMPosQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Query;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Expand a PLMID list and write the result to the given writer
 */
public class PLMPosExpand extends ExpandMethod {

	/**
	 * Constructor
	 */
	public PLMPosExpand() {
		super( new PosPLMIDWriter(), null );
	}

	/**
	 * Perform expansion based on the requested direction.  Person directions are resolved to
	 * business objects and context directions to security contexts before expanding.
	 */
	public void doExpand(Context context, PLMDataSetWriter wr, ArrayList types, ArrayList rels, ArrayList dir, int fanout, Map pred, FilterHolder filter, StringList select)
										throws MatrixException, IOException {
		/*
		 * The allowed direction types are PLMPosPerson, PnOPersonDS (people) and
		 * PLMPosContext (contexts); any other element is ignored.
		 */
		ArrayList attributes = new ArrayList();
		Iterator di = dir.iterator();
		while ( di.hasNext() ) {
			Object cur = di.next();
			if ( cur instanceof PLMID ) {
				PLMID direction = (PLMID) cur;
				if ( direction.getTypeName().equals( "PLMPosPerson/PLMPosPersonRef" ) || 
					 direction.getTypeName().equals( "PnOPersonDS/PLMPosPersonRefCusto" ) ) {
					BusinessObjectWithSelect bo = getBusinessObject(context, direction);
					if ( null != bo )
						attributes.add(bo);
				}
				else if ( direction.getTypeName().equals( "PLMPosContext/PLMPosWorkingContextRef" ) ) {
					VPLMSecurityContext ctx = getSecurityContext(context, direction);
					// A null context means no role matched, so that direction is dropped rather
					// than failing the whole expansion.
					if ( null != ctx )
						attributes.add(ctx);
				}
			}
		}
		// filter must be non-null here, and the anchor list may be empty when no direction has a
		// recognised type.
		PLMPosExpander.expand(context, wr, types, rels, attributes, fanout, filter.getAttrFilter());
	}

	/**
	 * Obtain a BusinessObject given its Physical ID 
	 */
	private BusinessObjectWithSelect getBusinessObject(Context context, PLMID pid) throws MatrixException {
		BusinessObjectWithSelect ret = null;
		// The physical id is placed inside single quotes in the where clause.
		String wherePattern = "( physicalid == '" + pid.getPid() + "' )";
		Query q = new Query();
		q.open(context);
		try {
		q.setVaultPattern("*");
		q.setBusinessObjectType("Person");
		q.setWhereExpression( wherePattern );
		// Expanding the type lets objects of types derived from Person match as well.
		q.setExpandType(true);
		StringList sl = new StringList();
		sl.addElement("physicalid");
		sl.addElement("logicalid");
		sl.addElement("type");
		sl.addElement("name");
		sl.addElement("id");
		BusinessObjectWithSelectList tmp = q.selectTmp(context, sl);
		// Exactly one row is accepted; a physicalid matching no Person, or several, raises an
		// exception.
		if ( tmp.size() != 1 )
			throw new MatrixException("cannot determine BusinessObject of " + pid.toPLMQLFormat() );
		else
			ret = tmp.getElement(0);
		} finally {
			// Closing in finally releases the query even when the lookup throws.
			q.close(context);
		}
		return ret;
	}

	/**
	 * Obtain a VPLMSecurityContext from its PLMID
	 */
	private VPLMSecurityContext getSecurityContext(Context context, PLMID pid) throws MatrixException {
		VPLMSecurityContext ret = null;
		String mxId = PLMPosQuery.computeMXIDfromPLMID(pid);
		// With "dump", only the bare role name is printed, and that name is what the
		// VPLMSecurityContext constructor receives.
		String cmd = "list role * where \"id == '" + mxId + "'\" select name dump";
		String result = MqlUtil.mqlCommand(context, cmd);
		if ( result.length() > 0 ) {
			try {
			    ret = new VPLMSecurityContext(result);
			}
			catch ( Exception x ) {
			    // Any construction failure is rethrown as a MatrixException that names the PLMID.
			    throw new MatrixException("cannot determine AdminObject of " + pid.toPLMQLFormat() );
			}
		}
		return ret;
	}
}
