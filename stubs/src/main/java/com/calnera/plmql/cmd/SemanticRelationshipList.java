// Stand-in for the query engine's list of semantic relationships: an attribute value of a connection entry.
package com.calnera.plmql.cmd;

import java.util.ArrayList;

public class SemanticRelationshipList extends ArrayList<SemanticRelationship> {
}
