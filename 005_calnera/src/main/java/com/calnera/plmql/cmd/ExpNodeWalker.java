package com.calnera.plmql.cmd;

import com.calnera.plmql.cmd.query.QueryAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import matrix.util.StringList;

/**
 * Utility to walk the expression tree for a query.
 * <p>
 * The PLMID values that are used for matching within the where clause are
 * gathered, i.e. values used with *in* (matchlist/smatchlist on PLMID) and
 * *like* (==, ~=, ~~ on V_id or PLM_ExternalID) in the query grammar.
 * </p>
 * <p>
 * The values are stored in the map under the attribute alias suffixed with
 * "IN" or "LIKE".
 * </p>
 */
public class ExpNodeWalker {

	/**
	 * Only OR nodes are descended and comparison nodes read; any other node, including null, adds
	 * nothing to the map.
	 */
	public static void buildPLMIDMap(ExpNode node, HashMap map) {
		if ( null == map )
			map = new HashMap();
		if ( node instanceof ExpOrNode ) {
			ExpNode qLeft = ((ExpOrNode) node).left;
			ExpNode qRight = ((ExpOrNode) node).right;
			buildPLMIDMap(qLeft, map);
			buildPLMIDMap(qRight, map);
		}
		else if ( node instanceof ExpCmpNode ) {
			String op = ((ExpCmpNode) node).op;
			QueryAttribute attr = ((ExpCmpNode) node).qLeft;
			String alias = attr.getAlias();
			if ( ( op.equals( "matchlist" ) || op.equals( "smatchlist" ) ) && 
				 attr.getName().equalsIgnoreCase("PLMID") ) {
				// One list per alias and kind: for alias "p" the PLMIDs go under "pIN", and
				// repeated comparisons on that alias append, keeping duplicates.
				String topkey = alias + "IN";
				ArrayList matched = (ArrayList) map.get(topkey);
				if ( null == matched ) {
					matched = new ArrayList();
					map.put(topkey, matched);
				}
				Object right = ((ExpCmpNode) node).right;
				// The key is created even when no PLMID is found, and non-PLMID list elements are
				// skipped.
				if ( right instanceof ArrayList ) {
					ArrayList alOfPLMIDs = (ArrayList) right;
					Iterator it = alOfPLMIDs.iterator();
					while ( it.hasNext() ) {
						Object next = it.next();
						if ( next instanceof PLMID )
							matched.add(next);
					}
				}
				else if ( right instanceof PLMID )
					matched.add(right);
			}
			else if ( ( op.equals( "==" ) || op.equals( "~=" ) || op.equals( "~~" ) ) && 
					  ( attr.getName().equalsIgnoreCase("V_id") || attr.getName().equalsIgnoreCase("PLM_ExternalID") ) ) {
				String key = alias + "LIKE";
				StringList matched = (StringList) map.get(key);
				if ( null == matched ) {
					matched = new StringList();
					map.put(key, matched);
				}
				Object right = ((ExpCmpNode) node).right;
				// Only string operands are recorded.
				if ( right instanceof String )
					matched.addElement((String) right);
			}
		}
	}
}
