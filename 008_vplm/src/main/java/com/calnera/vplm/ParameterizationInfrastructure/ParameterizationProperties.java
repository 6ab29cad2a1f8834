/*
 * Answers text queries against the configuration tree returned by
 * ParameterizationDefinition.getRoot(). A query is a series of name=value items joined by "|", one
 * item per tree level. get splits it, and browseConfig then walks the tree depth-first, matching
 * one item at each level: "<*>" matches anything, while "<?>" matches any value and marks the
 * level whose value is reported. The typed accessors build such queries, and most accept a result
 * only when exactly one value comes back. One shared instance is created lazily and keeps the
 * Context from the first getInstance call.
 */
package com.calnera.vplm.ParameterizationInfrastructure;

import com.calnera.vplm.parameterizationDefinition.ConstantDefinition;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import matrix.db.Context;

/**
 * This class is the access point on properties
 * @ingroup Parameterization
 */
public final class ParameterizationProperties
{
  /**
  * Authorised Values Separator
  */
  public static final String AUTH_VALUES_SEP        = ",";
  /**
  * Matching all string
  */
  public static final String STR_ALL                = "<*>";
  /**
  * Matching any string and keep the related string indeex
  */
  public static final String STR_FIND               = "<?>";
  /**
  * Name/value separator in a request item
  */
  public static final String STR_EQU                = "=";
  /**
  * Request items separator
  */
  public static final String STR_SEP                = "|";
  /**
  * Category value
  */
  public static final String STR_CATEGORY           = "Domain";
  /**
  * Collection value
  */
  public static final String STR_COLLECTION         = "Family";
  /**
  * Parameter Handler Value
  */
  public static final String STR_HANDLERIMPLEMENTATION    = "HANDLERIMPLEMENTATION";
  /**
  * Parameter value
  */
  public static final String STR_PARAMETER          = "PARAMETER";
  /**
  * Parameter implementation value
  */
  public static final String STR_IMPLEMENTATION     = "IMPLEMENTATION";
  /**
  * Argument (of a parameter) value
  */
  public static final String STR_ARGUMENT           = "ARGUMENT";
  /**
  * authorised values (possible values) for the current argument of the parameter
  */
  public static final String STR_AUTHORIZEDVALUES   = "AUTHORIZEDVALUES";
  /**
  * Default values set of the parameter
  */
  public static final String STR_DEFAULTVALUESSET   = "DEFAULTVALUESSET";
  /**
  * Default value for the current argument of the parameter
  */
  public static final String STR_DEFAULTVALUE       = "DEFAULTVALUE";
  /**
  * Default JSP command
  */
  public static final String STR_JSPCOMMAND         = "JSPCOMMAND";
  /**
  * Default description template
  */
  public static final String STR_DESCRIPTIONTEMPLATE= "DESCRIPTIONTEMPLATE";
  /**
  * Forbidden caracteres string for arugments of the parameter
  */
  public static final String STR_FORBIDDENCHARS     = "FORBIDDENCHARS";

  private static final ParameterizationTrace _trace =
      com.calnera.vplm.parameterizationUtilities.ParameterizationTrace.get("ParameterizationInfrastructure");

    private static void debug(String iMessage)
    { _trace.traceText("ParameterizationProperties::" + iMessage); }

  private static ParameterizationProperties _parameterizationProperties = null;
  private final Context _context;

  /**
   *
   * @param iContext Context
   * @return ParameterizationProperties
   */
  public static final synchronized ParameterizationProperties getInstance(Context iContext)
  {
        // Once the instance exists, the Context passed in later calls is ignored.
        if (_parameterizationProperties == null)
        { _parameterizationProperties = new ParameterizationProperties(iContext); }
 
    return _parameterizationProperties;
  }

  /**
   * Default constructor.
   */
  private ParameterizationProperties(Context iContext)
  {
	debug("ParameterizationProperties(Context iContext)");
	// This Context is passed to every getDefinitions call while the tree is browsed.
	_context = iContext;
  }

  /**
   * retrieve configuration values
   * @param iRequestItem Request's string
   * @return String[] String array
   **/
  public synchronized String[] get(String iRequestItem)
  {
    debug("get(String iRequestItem) - iRequestItem = " + iRequestItem);

    //parse the request
    String[] ltRequestItems = StringUtilities.splitString(iRequestItem, STR_SEP);
    String[] ltRequestedStructure = null;
    String[] ltRequestedValues = null;
	// An item whose split yields fewer than two parts makes the [1] access throw; that exception
	// is caught here, so one bad item gives an empty result for the whole request.
	try
	{
      ltRequestedStructure = new String[ltRequestItems.length];
      ltRequestedValues = new String[ltRequestItems.length];
      for (int indI=0; indI<ltRequestItems.length; indI++)
      {
        String[] ltRequestNameAndValue = StringUtilities.splitString(ltRequestItems[indI], STR_EQU);
        // Example: "Domain=<?>|HANDLERIMPLEMENTATION=X" gives structure {Domain,
        // HANDLERIMPLEMENTATION} and values {<?>, X}.
        ltRequestedStructure[indI] = ltRequestNameAndValue[0];
        ltRequestedValues[indI] = ltRequestNameAndValue[1];
      }
	}
	catch (Exception ltEx)
	{
	    debug("get - iRequestItem malformed");
		return new String[0];
	}

    //iterates from all possible value
    String[][] ltResults = new String[1][0];
    // The one-cell holder lets every recursive call append to the same result array; -1 means no
    // "<?>" item has been seen yet.
    return browseConfig(ParameterizationDefinition.getRoot(), ltRequestedStructure, ltRequestedValues, 0, ltResults, -1);
  }

  /**
   * browse configuration to get the corresponding values
   */
  private String[] browseConfig(
      ParameterizationDefinition iConfiguration, 
      String[] iRequestedStructure, 
      String[] iRequestedValues, 
      int iIndex, 
      String[][] oResults, 
      int iOriginIndex)
  {
    // While items remain, each child of the current node is tested against the item at iIndex; a
    // child that matches is searched one level deeper.
    if (iIndex < iRequestedStructure.length)
    {
      for (ParameterizationDefinition ltDefinition : iConfiguration.getDefinitions(_context))
      {
        // Ordinary definitions match on their type string as the name and their ID as the value;
        // constants match on their ID as the name and their stored value as the value.
        String ltResourceName = ltDefinition.getTypeString();
        String ltResourceValue = ltDefinition.getID();
        if (ConstantDefinition.class.isInstance(ltDefinition))
        {
          ltResourceName = ltDefinition.getID();
          ltResourceValue = ((ConstantDefinition) ltDefinition).getValue();
        }
        // A name may be "<*>" but not "<?>"; a value may be either, and both act as wildcards when
        // matching.
        boolean ltNameOK = iRequestedStructure[iIndex].equals(ltResourceName) || STR_ALL.equals(iRequestedStructure[iIndex]);
        boolean ltValueOK = iRequestedValues[iIndex].equals(ltResourceValue)
                   || STR_ALL.equals(iRequestedValues[iIndex])
                   || STR_FIND.equals(iRequestedValues[iIndex]);
        // When several items use "<?>", the deeper one overrides iOriginIndex, so only the last
        // marked level is reported.
        if (ltNameOK && ltValueOK)
        {
            //recurse into the matching child; a <?> value marks this level as the one to report
          if (STR_FIND.equals(iRequestedValues[iIndex]))
          { browseConfig(ltDefinition, iRequestedStructure, iRequestedValues, iIndex+1, oResults, iIndex); }
          else
          { browseConfig(ltDefinition, iRequestedStructure, iRequestedValues, iIndex+1, oResults, iOriginIndex); }
        }
      }
    }
    else
    {
      try
      {
      // Every item has matched; a value is reported only if a "<?>" was present, so queries
      // without one always return an empty array.
      if (iOriginIndex >= 0)
      {
        // The node here matched item iIndex-1, and getPreviousItem is applied ltOffset times to
        // reach the "<?>" level. Example: with the mark at index 0 and a two-item query, iIndex is
        // 2 and ltOffset is 2-0-1 = 1.
        int ltOffset = iIndex - iOriginIndex -1;
        ParameterizationDefinition ltResultDefition = iConfiguration;
        for (int indI=0; indI < ltOffset; indI++)
        { ltResultDefition = ltResultDefition.getPreviousItem(); }
        String ltResultValue = ltResultDefition.getID();
        if (ConstantDefinition.class.isInstance(ltResultDefition))
          { ltResultValue = ((ConstantDefinition) ltResultDefition).getValue(); }
        // Each complete path adds one value, so the same value can appear more than once when
        // several paths end at the same reported level.
        oResults[0] = StringUtilities.addString(oResults[0], ltResultValue);
      }
      }
      catch (Exception ltEx)
      { debug("get - Not able to retrive correct configuration argument."); }
    }
    // Every level returns the shared array, so the top call gets all collected values, or an empty
    // array when nothing matched.
    return oResults[0];
  }

  /**
   * retrieve category for a handler implementation.
   * @param iHandler Handler name
   * @return the category
   */
  public synchronized String getCategory(String iHandler
      )
  { 
      if ((iHandler != null) && (!"".equals(iHandler)))
      {
          // Reports the Domain whose child handler implementation equals iHandler.
          String[] ltResults = get(STR_CATEGORY + STR_EQU + STR_FIND + STR_SEP + STR_HANDLERIMPLEMENTATION + STR_EQU + iHandler);
          // Both no match and more than one match give "", so an ambiguous handler yields no
          // category.
          if ((ltResults == null) || (ltResults.length != 1))
          { return ""; }
          else
          { return ltResults[0]; }
      }
      else
      { return ""; }
  }

  /**
   * retrieve handler implementation.
   * @param iCategory Category property
   * @return the handler implementation
   */
  public synchronized String getHandlerImplementation(String iCategory)
  { 
      if ((iCategory != null) && (!"".equals(iCategory)))
      {
          // The reverse of getCategory: it reports the handler implementation under the given
          // Domain.
          String[] ltResults = get(STR_CATEGORY + STR_EQU + iCategory + STR_SEP + STR_HANDLERIMPLEMENTATION + STR_EQU + STR_FIND);
          if ((ltResults == null) || (ltResults.length != 1))
          { return ""; }
          else
          { return ltResults[0]; }
      }
      else
      { return ""; }
  }

  /**
   * retrieve handler JSP command.
   * @param iHandlerImplementation Handler implementation property
   * @return the JSP command
   */
  public synchronized String getJSPCommand(String iHandlerImplementation)
  { 
      if ((iHandlerImplementation != null) && (!"".equals(iHandlerImplementation)))
      {
          // Two lookups are needed: the handler's category first, then the single JSPCOMMAND value
          // under that Domain.
          String ltCategory = getCategory(iHandlerImplementation);
          if ((ltCategory != null) && (!"".equals(ltCategory)))
          {
                String[] ltResults = get(STR_CATEGORY + STR_EQU + ltCategory + STR_SEP + STR_JSPCOMMAND + STR_EQU + STR_FIND);
                if ((ltResults == null) || (ltResults.length != 1))
                { return ""; }
                else
                { return ltResults[0]; }
          }
          else
          { return ""; }
      }
      else
      { return ""; }
  }

  public synchronized String[] getImplementations(String iCategory)
  {
	  // "<*>" on PARAMETER collects the implementations of every parameter in the category; an
	  // empty category gives null here, while getAllParameterImplementations gives an empty array.
	  if ((iCategory != null) && (!"".equals(iCategory)))
      { return get(STR_CATEGORY + STR_EQU + iCategory + STR_SEP + STR_PARAMETER + STR_EQU + STR_ALL + STR_SEP + STR_IMPLEMENTATION + STR_EQU + STR_FIND); }
      else
      { return null; }
  }

  public synchronized String getImplementation(String iCategory, String iParameter)
  {
	  if ((iCategory != null) && (iParameter != null) && (!"".equals(iCategory)) && (!"".equals(iParameter)))
	  {
		  String[] ltResults = get(STR_CATEGORY + STR_EQU + iCategory + STR_SEP + STR_PARAMETER + STR_EQU + iParameter + STR_SEP + STR_IMPLEMENTATION + STR_EQU + STR_FIND);
		  // Exactly one implementation is required; none, or several, gives "".
		  if (ltResults.length == 1)
	      { return ltResults[0]; }
	      else
	      { return ""; }
      }
	  else
      { return ""; }
  }

  /**
   * retrieve parameter name for a parameter implementation.
   * @param iCategory Category property
   * @param iParameterImplementation Parameter (implementation) property
   * @return the parameter name
   */
  public synchronized String getParameterName(String iCategory, String iParameterImplementation)
  {
	  // With an empty category from getCategory, the query asks for "Domain=", which matches only
	  // a Domain whose ID is empty.
	  String[] ltResults = get(
			  STR_CATEGORY + STR_EQU + iCategory + STR_SEP +
			  STR_PARAMETER + STR_EQU + STR_FIND + STR_SEP +
			  STR_IMPLEMENTATION + STR_EQU + iParameterImplementation);

	  if ((ltResults == null) || (ltResults.length != 1))
	  { return ""; }
	  else
	  { return ltResults[0]; }
  }

  /**
   * Check all default values for a given parameter.
   * @param iParameterImplementation Parameter (implementation) property
   * @param iHandlerImplementation Current Handler implementation property
   * @param iArguments arguments set for the current parameter
   * @param iValues arguments values set for the current parameter
   * @return true if iValues are ok for iArguments, false otherwise.
   */
  public synchronized boolean areAuthorizedValues(String iParameterImplementation, String iHandlerImplementation, String[] iArguments, String[] iValues)
  {
      // Any null argument rejects the values outright.
      if ((iParameterImplementation != null) && (iHandlerImplementation != null) && (iArguments != null) && (iValues != null))
      {
      String ltCategory = getCategory(iHandlerImplementation);
      String ltParameter = getParameterName(ltCategory, iParameterImplementation);
      // A parameter that cannot be resolved from the implementation and category is treated as not
      // authorized.
      if ((ltParameter != null) && (!"".equals(ltParameter)))
      {
        // The loop runs over iValues and indexes iArguments at the same positions, so iArguments
        // needs at least as many entries as iValues.
        boolean[] ltValidity = new boolean[iValues.length];
        for (int indI=0; indI<ltValidity.length; indI++)
        {
          String[] ltAuthorizedValues = get(
                  STR_CATEGORY + STR_EQU + ltCategory + STR_SEP +
                  STR_PARAMETER + STR_EQU + ltParameter + STR_SEP +
                  STR_ARGUMENT + STR_EQU + iArguments[indI] + STR_SEP +
                  STR_AUTHORIZEDVALUES + STR_EQU + STR_FIND );
          // An argument without exactly one AUTHORIZEDVALUES entry accepts any value. Example:
          // "A,B" splits to {A, B}, so "B" passes and "C" fails.
          if ((ltAuthorizedValues != null) && (ltAuthorizedValues.length==1))
          {
            String[] ltAuthorizedValuesArray = StringUtilities.splitString(ltAuthorizedValues[0], AUTH_VALUES_SEP);
            if (StringUtilities.stringIsIn(iValues[indI], ltAuthorizedValuesArray) )
            { ltValidity[indI]=true; }
            else
            { ltValidity[indI]=false; }
          }
          else
          { ltValidity[indI]=true; }
        }
        // The result is the AND of all flags; an empty iValues array gives true.
        boolean ltResult = true;
        for (boolean ltBool :  ltValidity)
        { ltResult = ltResult && ltBool; }
        return ltResult;
      }
      else
      { return false; }
      }
      else
      { return false; }
  }

  /**
   * retrieve all implementations for a parameter category.
   * @param iHandlerImplementation Handler implementation property
   * @return the parameter implementations
   */
  public synchronized String[] getAllParameterImplementations(String iHandlerImplementation)
  { 
	// An unknown handler has no category and so gives an empty array instead of a query.
	String ltCategory = getCategory(iHandlerImplementation);
	if ((ltCategory != null) && (!"".equals(ltCategory)))
	{ return getImplementations(ltCategory); }
	else
	{ return new String[0]; }
  }

  /**
   * retrieve the default values for a parameter.
   * @param iParameterImplementation Parameter implementation property
   * @param iHandlerImplementation Handler implementation property
   * @param iArguments Parameter's arguments property
   * @return the default values, one row per default values set
   */
  public synchronized String[][] getDefaultValuesSets(String iParameterImplementation, String iHandlerImplementation, String[] iArguments)
  { 
      // Builds one row per DEFAULTVALUESSET ID found and one column per argument in iArguments
      // order.
      String[][] ltResults = new String[0][];
      String ltCategory = getCategory(iHandlerImplementation);
      String ltParameter = getParameterName(ltCategory, iParameterImplementation);
      if ((ltParameter != null) && (!"".equals(ltParameter)))
      {
        String[] ltDefaultValueSets = get(
                STR_CATEGORY + STR_EQU + ltCategory + STR_SEP +
                STR_PARAMETER + STR_EQU + ltParameter + STR_SEP +
                STR_DEFAULTVALUESSET + STR_EQU + STR_FIND );
        ltResults = new String[ltDefaultValueSets.length][];
        
        for (int indI=0; indI<ltDefaultValueSets.length; indI++)
        {
          ltResults[indI] = new String[iArguments.length];
          for (int indJ=0; indJ<iArguments.length; indJ++)
          {
              String[] ltDefaultValues = get(
                  STR_CATEGORY + STR_EQU + ltCategory + STR_SEP +
                  STR_PARAMETER + STR_EQU + ltParameter + STR_SEP +
                  STR_DEFAULTVALUESSET + STR_EQU + ltDefaultValueSets[indI] + STR_SEP +
                  STR_ARGUMENT + STR_EQU + iArguments[indJ] + STR_SEP +
                  STR_DEFAULTVALUE + STR_EQU + STR_FIND );
              // A missing or ambiguous default value becomes "", so every row keeps the full width
              // of iArguments.
              if ((ltDefaultValues != null) && (ltDefaultValues.length==1))
              { ltResults[indI][indJ] = ltDefaultValues[0]; }
              else
              { ltResults[indI][indJ] = ""; }
          }
        }
      }
      else
      { ltResults = new String[0][]; }
      return ltResults;
  }

  /**
   * retrieve all distinct handler implementations.
   * @return the handler set.
   */
  public synchronized String[] getAllHandlerImplementations()
  { 
    // A handler listed under several Domains is returned once per Domain; the loop below drops the
    // repeats and keeps first-seen order.
    String[] ltHandlerImpl = get(STR_CATEGORY + STR_EQU + STR_ALL + STR_SEP + STR_HANDLERIMPLEMENTATION + STR_EQU + STR_FIND);
    String[] ltResults = new String[0];
    for (String ltItem : ltHandlerImpl)
    {
    	boolean ltIsNew = true;
    	for (String ltIsPresent : ltResults) { if (ltIsPresent.equals(ltItem)) { ltIsNew = false; break; } }
    	if (ltIsNew)
        {
          String[] ltTmpArray = ltResults;
          ltResults = new String[ltTmpArray.length + 1];
          for (int indK=0; indK<ltTmpArray.length; indK++) { ltResults[indK] = ltTmpArray[indK]; }
          ltResults[ltTmpArray.length] = ltItem;
        }
    }
    return ltResults;
  }

  /**
   * print command.
   */
  private void printFrom(ParameterizationDefinition iFrom, int iLevel)
  {
    //print items at level (iLevel)
    String ltPrefix = "";
    // Level 0 gets no prefix, level 1 gets "  O---", and level 2 gets "  |     O---", which draws
    // the tree shape.
    for (int indI=0; indI<iLevel-1; indI++) {ltPrefix = ltPrefix + "  |   ";}
    if (iLevel > 0) { ltPrefix = ltPrefix + "  O---"; }
    String ltSupplArgValue = "";
    // Constants also show their stored value in brackets after the ID.
    if (ConstantDefinition.class.isInstance(iFrom)) { ltSupplArgValue = "[" + ((ConstantDefinition) iFrom).getValue() + "]"; }
    debug("debug - " + ltPrefix + iFrom.getTypeString() + " = " + iFrom.getID() + ltSupplArgValue + " (" + iFrom.getResourceName() + ")");
    //recursively call
    ParameterizationDefinition[] ltSubLevels = iFrom.getDefinitions(_context);
    for (int indI=0; indI<ltSubLevels.length; indI++) { printFrom(ltSubLevels[indI], iLevel+1); }
  }

  /**
   * print command.
   */
  public final synchronized void debug()
  {
    debug ("debug - Structured Configuration --------------------------------------------------------------------------------------------");
    printFrom(ParameterizationDefinition.getRoot(), 0);
    debug ("debug - ---------------------------------------------------------------------------------------------------------------------");
  }
  
  /**
   * Accessor to properties
   */
  public String getProperty(String iPropertyName)
  {
      // The one-item query "name=<?>" matches a top-level node by name and reports its value; no
      // match, or several matches, gives null.
      String[] ltResults = get(iPropertyName + STR_EQU + STR_FIND);
      if ((ltResults != null) && (ltResults.length==1))
      { return ltResults[0]; }
      else
      { return null; }
  }

  public String getProperty(String iPropertyName, String iDefaultValue)
  {
      // Null from the lookup, meaning the property is missing or ambiguous, falls back to
      // iDefaultValue.
      String ltResults = getProperty(iPropertyName);
      if (ltResults == null)
      { return iDefaultValue; }
      else
      { return ltResults; }
  }
}
