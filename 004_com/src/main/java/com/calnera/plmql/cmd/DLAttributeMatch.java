/*
 * Pairs each PLM attribute name of a type with the M1 selectable used to read it, as two parallel
 * lists aligned by index. One constructor takes both lists directly. Another builds them from
 * dictionary adapters, keeping the first M1 selectable of each. A third builds them from a type
 * and an operation: unicorn classes and relation classes get fixed basic selectables, and other
 * types are resolved through the dictionary and their entity mapping. getSelectableFrom then
 * translates a name into its selectable through that shared index.
 */
package com.calnera.plmql.cmd;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmrestricteddictionaryitf.IVPLMRestrictedDictionaryType;
import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDicoServices;
import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDictionaryAttributeAdapter;
import com.calnera.vplm.Initializer;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public final class DLAttributeMatch {
  /**
   * PLMType and Operation stay null when the object is built from two lists.
   */
  private String PLMType = null;  // PLM Type 
  private String Operation = null; // Download Operation
  /**
   * Same length and order as theSelectables: entry i of one belongs with entry i of the other.
   */
  private StringList thePLMAttributes = null;  //List of known PLM attributes in the frame of the operation type
  private StringList theSelectables = null; //List of correspondence selectables
  
  /**
   * Set to true only by the type/operation constructor, for unicorn classes and relation classes.
   */
  private boolean isERObject = false; //True if the type is a unicorn class or relation class, false otherwise
  
  /**
   * Both lists are kept by reference, so the caller must supply them aligned and of equal length.
   */
  public DLAttributeMatch(StringList thePLMAttributes, StringList theSelectables) {
	    this.thePLMAttributes = thePLMAttributes;
	    this.theSelectables = theSelectables;
  }
  
  /**
   * OVERLOAD FOR XCAD DOWNLOAD (BUT WORKS FOR OTHERS OPERATION)
   * @param context
   * @param PLMType
   * @param downloadableAttributesForXCADDownload
   * @throws MatrixException
   */
  public DLAttributeMatch(Context context, String PLMType, List<IPLMDictionaryAttributeAdapter> downloadableAttributesForXCADDownload) throws MatrixException {
	  
	    this.PLMType = PLMType;
	    // Operation is fixed to "EKL" whatever the caller intends. An adapter with a null or empty
	    // selectable array is left out of both lists together, which keeps them aligned. A null
	    // adapter list leaves both lists empty.
	    this.Operation = "EKL";
	    this.thePLMAttributes=new StringList();
	    this.theSelectables=new StringList();
	    if (null!=downloadableAttributesForXCADDownload) {
	    	for (IPLMDictionaryAttributeAdapter iADCDraftDocumentAttributeAdapter : downloadableAttributesForXCADDownload) {
				String[] m1Selectables = iADCDraftDocumentAttributeAdapter.getM1Selectables(context);
				if (null!=m1Selectables && m1Selectables.length!=0) {//Only the first M1 selectable is used
					this.thePLMAttributes.add(iADCDraftDocumentAttributeAdapter.getPLMQLName(context));					
					this.theSelectables.add(m1Selectables[0]);					
				}
			}
	    }
  }
   
  /**
   * For unicorn types, both lists hold the same fixed names, so each name maps to itself. If the
   * dictionary has no type for the extracted core name, both lists stay null and the getters
   * return null.
   */
  public DLAttributeMatch(Context context, String PLMType, String Operation) {
		this.PLMType = PLMType;
		this.Operation = Operation;
		if (IPLMDicoServices.isUnicornClass(context, PLMType))  {
		    this.thePLMAttributes = DLAttributeMatch.getERTypeSelectables();
		    this.theSelectables = DLAttributeMatch.getERTypeSelectables();
		    this.isERObject = true;
		} else if (IPLMDicoServices.isUnicornRelationClass(context, PLMType))  {
		    this.thePLMAttributes = DLAttributeMatch.getERConnexionSelectables();
		    this.theSelectables = DLAttributeMatch.getERConnexionSelectables();
		    this.isERObject = true;
		} else {
	         /**
	          * It was a CAA object 
	          */
	          //1- Get the IVPLMCoreDictionaryType
	             String dicoTypeNamePLM = PLMDicoServices.extractPLMCoreTypeName(PLMType);
	             IVPLMCoreDictionaryType dicoType = Initializer.getDictionary().getType(context,dicoTypeNamePLM);
	             IVPLMRestrictedDictionaryType restrictedDicoType  =  (IVPLMRestrictedDictionaryType)dicoType;
	             if (null==restrictedDicoType) {
	                 //Type not found in the dictionary: no attributes
	                 return;
	             }
	             List downloadableAttributesForOperation = restrictedDicoType.getDownloadableAttributesForOperation(context, Operation);

		            int sizeDL = downloadableAttributesForOperation.size();		            
		            String[] thePLMAttributesA = new String[sizeDL];
		            String[] theSelectablesA = new String[sizeDL];

		            Iterator attrIt = downloadableAttributesForOperation.iterator();		    
		            Mapping mapping ;
		            IVPLMCoreDictionaryAttribute dicoAttr = null;
		            // A single entity-mapping lookup, cast to Mapping_VPLM_ENTITY, serves every
		            // attribute of the type.
		            Mapping_VPLM_ENTITY entityMapping = (Mapping_VPLM_ENTITY)(Initializer.getMappingManager()).getEntityMapping(context, dicoType);
	             
		            int i = 0;
		            while(attrIt.hasNext()) {
		                dicoAttr = (IVPLMCoreDictionaryAttribute)attrIt.next();	                
		                thePLMAttributesA[i] = dicoAttr.getName(context);	                	                
		                mapping = entityMapping.getAttributeMapping(context, dicoAttr);
		                // Pattern 7 uses the M1 basic name as it is. Pattern 5 wraps the M1
		                // attribute name, so an M1 attribute named Weight gives
		                // "attribute[Weight]". Any other pattern falls back to the dictionary
		                // attribute name.
		                if (7 == mapping.getPattern(context)) {
		                	theSelectablesA[i] = ((Mapping_VPLM_SIMPLE_BASIC)mapping).getM1Basic(context);
		                } else if (5 == mapping.getPattern(context)) {
		                	AttributeType m1Attr = ((Mapping_VPLM_SIMPLE)mapping).getM1Attribute(context);
		                	theSelectablesA[i] = "attribute["+m1Attr.getName()+"]";                	
		                } else {//Le dico Name 
		                	theSelectablesA[i] = dicoAttr.getName(context);
		                }
		                i++;
		            }

		            // Arrays.asList gives a fixed-size view, so each array is first copied into an
		            // ArrayList before the StringList is built.
		            this.thePLMAttributes = new StringList(new ArrayList<>(Arrays.asList(thePLMAttributesA)));
		            this.theSelectables =  new StringList(new ArrayList<>(Arrays.asList(theSelectablesA)));
		        }
  }

  public String getPLMType() {
    return this.PLMType;
  }

  public String getOperation() {
    return this.Operation;
  }

  public StringList getPLMAttributes() {
    return this.thePLMAttributes;
  }

  public StringList getSelectables() {
    return this.theSelectables;
  }
  
  /**
   * Takes the first matching name. An unknown name makes indexOf return -1, and get(-1) then
   * throws.
   */
  public String getSelectableFrom(String attribute){
	 int indexOf = this.thePLMAttributes.indexOf(attribute);	 
	 return this.theSelectables.get(indexOf).toString();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("PLMType = ");
    sb.append(this.PLMType);
    sb.append("\tOperation = ");
    sb.append(this.Operation);
    sb.append("\n");
    // Loops over the selectables and reads the same index in the attribute list, which relies on
    // both lists having equal length.
    int max = this.theSelectables.size();
    for(int i = 0; i < max; i++)  {
      sb.append("{ ");
      sb.append((Object)this.thePLMAttributes.get(i));
      sb.append("  --> ");
      sb.append((Object)this.theSelectables.get(i));
      sb.append("  }\n");
    }
    return sb.toString();
  }

  //Sort algorithm 
  private static void swap(String a[], String b[], int i, int j) {
    // Swaps the same two positions in both arrays, so each name keeps its selectable.
    String t = a[i];
    a[i] = a[j];
    a[j] = t;
    t = b[i];
    b[i] = b[j];
    b[j] = t;
  }

  /**
   * Partitions around a[lo]: smaller keys move into lo+1..j, then the pivot moves to j. Example: a
   * = [c, a, d, b] puts a and b before the pivot, j ends at 2, and a becomes [b, a, c, d].
   */
  private static int partition(String a[], String b[], int lo, int hi)  {
    int j = lo;
    String v = a[lo];
    for (int i = lo + 1; i <= hi; i++) {
      if (a[i].compareTo(v) < 0) {
        j++;
        swap(a, b, j, i);
      }
    }

    swap(a, b, lo, j);
    
    return j;
  }

  /**
   * Sorts a by String.compareTo and mirrors every move in b. Empty or single-element ranges return
   * at once.
   */
  private static void Quicksort(String a[], String b[], int lo, int hi) {
	  if( lo >= hi){
	      return;
	  }
    int j = partition(a, b, lo, hi);
    Quicksort(a, b, lo, j);
    Quicksort(a, b, j + 1, hi);
  }

  /**
   * Basic selectables for unicorn classes. The same list serves as both attribute names and
   * selectables.
   */
  private static StringList getERTypeSelectables() {
    StringList l = new StringList();

    l.add("owner");
    l.add("project");
    l.add("organization");
    l.add("originated");
    l.add("modified");
    l.add("reserved");
    l.add("reservedby");
    l.add("current");
    l.add("policy");
    l.add("revision");
    l.add("majororder");
    l.add("minororder");

    return l;
  }

  /**
   * The relation-class list equals the class list without its last five entries: current, policy,
   * revision, majororder and minororder.
   */
  private static StringList getERConnexionSelectables() {
    StringList l = new StringList();

    l.add("owner");
    l.add("project");
    l.add("organization");
    l.add("originated");
    l.add("modified");
    l.add("reserved");
    l.add("reservedby");

    return l;
  }

	public boolean isERObject() {
		return this.isERObject ;
	}

}
