/*
 * Holds the state shared by every parameter (identifier, description, handler class name,
 * deployment and deletion flags, database context, previous version) and gives the common
 * behaviour of the parameter interface on top of the subclass's arguments and labels. Arguments
 * travel as an array or as one string joined with ARGUMENTS_SEPARATOR. A missing description is
 * built on demand, for application-integration parameters from their domain and parameter
 * identifiers, otherwise from a template in the parameterization properties. A private comparison
 * returns one of five codes, which the two public comparison methods turn into booleans. Static
 * helpers build parameter arrays and create instances from a class name.
 */
package com.calnera.vplm.ParameterizationInfrastructure;

import com.calnera.vplm.applicationsIntegrationInfra.AppIntParameter;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import matrix.db.Context;

/**
 * Base class to implement the IParameter Interface.
 *
 * If a certain amount of treatment is consistent for the implementation of
 * the IParameter Interface, it should be implemented in this abstract class.
 *
 */
public abstract class XPParameterBase implements IXPParameter, Cloneable {

  /**
   * Joins arguments in getRawArguments and splits them in setRawArguments, so both sides must use
   * the same separator.
   */
  public final static String ARGUMENTS_SEPARATOR = "|";
  
  /**
   * An empty identifier means the parameter has not been stored; see isStored and clone.
   */
  private String _ID = "";
  private String _description = "";
  private String _handlerImplementation = "";
  
  private boolean _isDeployed = false;
  private boolean _isToBeDeleted = false;
  
  /**
   * Used by getGeneratedDescription to read the parameterization properties, so it must be set
   * before a description is generated; getInstance sets it on creation.
   */
  private Context _context      ;
  private IXPParameter _previousVersion = null;
  
  public void setContext (Context context) {
    _context = context;
  }
  
  protected Context getContext () {
    return _context;
  }
  
  public void setPreviousVersion(IXPParameter previousVersion) {
    _previousVersion = previousVersion;
  }
  
  public IXPParameter getPreviousVersion() {
    return _previousVersion;
  }
  
  /**
   * Joins the arguments in order, so {"a","b","c"} gives "a|b|c"; a null or empty array gives "".
   * The first argument is added without a separator, and the loop adds a separator before each
   * later one.
   */
  public String getRawArguments() {
    String rawArguments = "";
    String[] arguments = getArguments();
    
    if (arguments != null && arguments.length > 0) {
      rawArguments = arguments[0];
    }
    
    for (int index = 1; arguments != null && index < arguments.length; index++) {
      rawArguments += ARGUMENTS_SEPARATOR + arguments[index];
    }
    
    return rawArguments;
  }
  
  /**
   * Splits the raw string on ARGUMENTS_SEPARATOR and hands the pieces to the subclass through
   * setArguments.
   */
  public void setRawArguments(String rawArguments) {
    setArguments (StringUtilities.splitString(rawArguments, 
                                              ARGUMENTS_SEPARATOR));
  }
  
  public String getID () {
    return _ID;
  }
  
  public void setID (String ID) {
    _ID = ID;
  }
  
  /**
   * A stored non-empty description wins; otherwise one is generated on each call and not saved.
   * For example, parameter P of domain D reads "Parameter P of domain D". Every result passes
   * through removeForbiddenChars.
   */
  public String getDescription () {    
    if ((_description == null) || "".equals(_description)) {
      if (AppIntParameter.class.isInstance(this)) {
        return removeForbiddenChars ("Parameter " + 
                                     ((AppIntParameter)(this)).getParameterID() + 
                                     " of domain " +  
                                     ((AppIntParameter)(this)).getDomainID());
      } else {
        return removeForbiddenChars (getGeneratedDescription());
      }
    } else {
      return removeForbiddenChars (_description);
    }
  }
  
  public void setDescription (String description) {
    _description = removeForbiddenChars (description);
  }
  
  /**
   * Replaces each of < > \ ' and " with '-', so "a<b>" becomes "a-b-". A null input would fail on
   * the first replace.
   */
  private String removeForbiddenChars(String original) {
    String original_tmp = original;
    char forbiddenChars[] = {'<','>','\\','\'','\"'};
    for (int index = 0; index < forbiddenChars.length; index++) {
      original_tmp = original_tmp.replace(forbiddenChars[index], '-');
    }
    return original_tmp;
  }
  
  public String getImplementation () {
    // Reports the runtime class, so each subclass returns its own fully qualified name.
    return this.getClass().getName();
  }
  
  public String getHandlerImplementation() {
    return _handlerImplementation;
  }
  
  public void setHandlerImplementation (String handlerImplementation) {
    _handlerImplementation = handlerImplementation;
  }
  
  public void setIsDeployed (boolean isDeployed) {
    _isDeployed = isDeployed;
  }
  
  public boolean isDeployed () {
    return _isDeployed;
  }
  
  public boolean isStored () {
    // Only the empty string counts as not stored; an identifier set to null still returns true
    // here.
    if ("".equals(_ID)) {
      return false;
    } else {
      return true;
    }
  }
  
  public void setIsToBeDeleted (boolean isToBeDeleted) {
    _isToBeDeleted = isToBeDeleted;
  }
  
  public boolean isToBeDeleted () {
    return _isToBeDeleted;
  }
  
  /**
   * Returns an instance of an object being an implementation
   * of the IParameter interface.
   *
   * @param Context context
   *
   * @param String implementation: the full-qualified name of the
   * implementation
   *
   * @return Object: the object being the instance of the implementation
   * if it is an object that can be cast to an IParameter interface,
   * @c null otherwise.
   */
  public static IXPParameter getInstance (Context context, String implementation) {
    // Any failure, such as an unknown class, a failed instantiation or a class that is not an
    // IXPParameter, ends in the catch and gives null. The context is set only once the cast has
    // succeeded.
    IXPParameter parameter = null;
    
    try {
      parameter = (IXPParameter)(Class.forName(implementation).newInstance());
      parameter.setContext(context);
    } catch (Exception exception) {
      parameter = null;
    }

    return parameter;
  }
  
  public boolean equals (IXPParameter param) {
    return (equals(this, param) == PARAMETERSEQUAL);
  }
  
  public boolean equalsExceptDescription (IXPParameter param) {
    // Treats a difference only in description as equal, so two parameters with the same class and
    // arguments but different text return true.
    switch (equals(this, param)) {
      case PARAMETERSEQUAL:
      case EQUALSEXCEPTDESCRIPTION:
        return true;
      case ONEISNULL:
      case NOTTHESAMEIMPLEMENTATION: 
      case DIFFERENTARGUMENTS:
      default:
        return false;
    }
  }
  
  // To change the default comparison of the parameters
  private static int equals (IXPParameter parameA, IXPParameter parameB) {
    
    // Checks run in a fixed order and the first mismatch decides the code: domain and parameter
    // identifiers when both are AppIntParameter, then null, class name, raw arguments, and finally
    // description. isInstance is false for null, so the identifier checks are skipped when either
    // side is null.
    _trace.traceText("equals(IParameter iParameterA, IParameter iParameterB)");
    // If both parameters are AppIntParameter, compare first their domain and parameter identifiers
    if (AppIntParameter.class.isInstance(parameA) && 
        AppIntParameter.class.isInstance(parameB)) {
      if (!((AppIntParameter)(parameA)).getDomainID().equals(((AppIntParameter)(parameB)).getDomainID())) {
        return NOTTHESAMEIMPLEMENTATION;
      }
      if (!((AppIntParameter)(parameA)).getParameterID().equals(((AppIntParameter)(parameB)).getParameterID())) {
        return NOTTHESAMEIMPLEMENTATION;
      }      
    }
    
    // Compare generic parameters
    if ((parameA != null) && (parameB != null)) {
      if (!parameA.getClass().getName().equals(parameB.getClass().getName())) {
        return NOTTHESAMEIMPLEMENTATION;
      }
      
      if (!parameA.getRawArguments().equals(parameB.getRawArguments())) {
        return DIFFERENTARGUMENTS;
      }
      
      if (!parameA.getDescription().equals(parameB.getDescription())) {
        return EQUALSEXCEPTDESCRIPTION;
      }
    } else {
      return ONEISNULL;
    }
    
    return PARAMETERSEQUAL;
  }
  
  /**
   * Builds a new array one longer than the input with this parameter last; the input array is left
   * unchanged, and null gives a one-element array.
   */
  public IXPParameter[] addMeTo (IXPParameter[] parameters) {
    IXPParameter[] newParameters;
    
    if (parameters == null) {
      newParameters = new IXPParameter[1];
      newParameters[0] = this;
    } else {
      newParameters = new IXPParameter[parameters.length + 1];
      for (int index = 0; index < parameters.length; index++) {
        newParameters[index] = parameters[index];
      }
      
      // Add this parameter at the end
      newParameters[parameters.length] = this;
    }
    
    return newParameters;
  }
  
  public static IXPParameter[] appendTabs (IXPParameter[] firstTab, IXPParameter[] secondTab) {
    IXPParameter[] newTab;
    
    // Both null gives an empty array. When only one is null, the other array itself is returned
    // and not a copy, so later changes to it show in the result.
    if ((firstTab == null) && (secondTab == null)) {
      newTab = new IXPParameter[0]; 
    } else if (firstTab == null) {
      newTab = secondTab;
    } else if (secondTab == null) {
      newTab = firstTab;
    } else {
      newTab = new IXPParameter[firstTab.length + secondTab.length];
      int indexInNew = 0;
      
      for (int indexInFirstTab = 0; indexInFirstTab < firstTab.length; indexInFirstTab++) {
        newTab[indexInNew] = firstTab[indexInFirstTab];
        indexInNew++;
      }
      
      for (int indexInSecondTab = 0; indexInSecondTab < secondTab.length; indexInSecondTab++) {
        // indexInNew equals firstTab.length here, so with lengths 2 and 3 the second array fills
        // positions 2 to 4 of the five.
        newTab[indexInSecondTab + indexInNew] = secondTab[indexInSecondTab];
      }
    }
      
    return newTab;
  }
  
  /**
   * Result codes of the private equals; only PARAMETERSEQUAL (zero) means identical, and
   * equalsExceptDescription also accepts EQUALSEXCEPTDESCRIPTION.
   */
  final static private int ONEISNULL = 0x04;
  final static private int NOTTHESAMEIMPLEMENTATION = 0x03;
  final static private int DIFFERENTARGUMENTS = 0x02;
  final static private int EQUALSEXCEPTDESCRIPTION = 0x01;
  final static private int PARAMETERSEQUAL = 0x00;
  
  private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");
  public void debug () {
    debug(_trace);
  }
  
  /**
   * Prints in a trace errors a description of the content of the parameter.
   */
  public void debug (ParameterizationTrace trace) {    
    trace.traceText("ParameterBase::debug - Printing IParameter \"" + getID() + "\"");
    trace.traceText("ParameterBase::debug -              Description            = " + getDescription());
    trace.traceText("ParameterBase::debug -              Implementation         = " + getImplementation());
    trace.traceText("ParameterBase::debug -              Handler Implementation = " + getHandlerImplementation());
    
    String[] labels = getArgumentsLabels();
    String[] values = getArguments();
    
    int index = 0;
    
    // The index carries on from the first loop, so labels beyond the number of values are printed
    // with a placeholder.
    if (labels == null) {
      trace.traceText("ParameterBase::debug -               !!! labels is null");
    } else {
      for (index = 0; index < values.length; index++) {
        trace.traceText("ParameterBase::debug -              Argument(" + index + ")            : " + labels[index] + " = " + values[index]);
      }
    
      for (; index < labels.length; index++) {
        trace.traceText("ParameterBase::debug -              Argument(" + index + ")            : " + labels[index] + " = <NO VALUE>");
      }
    }
    trace.traceText("ParameterBase::debug -              Is Deployed            = " + isDeployed());
    trace.traceText("ParameterBase::debug -              Is Stored              = " + isStored());
    trace.traceText("ParameterBase::debug -              Is ToBeDeleted         = " + isToBeDeleted());
  }
  
  
  /**
   * Returns a generated description of the parameter.
   * The description template is read from the parameterization properties
   * using the category of the handler and the parameter name of the implementation.
   * Every "$label" field of the template is replaced by the value of the
   * argument having that label.
   */
  private String getGeneratedDescription() {
    
    // Without a handler class name there is no category to look up, so the description stays
    // empty.
    if (("".equals(_handlerImplementation)) ||
        ("".equals(getImplementation()))) {
      return "";
    }
    
    String[] argumentsLabels = getArgumentsLabels();
    if (argumentsLabels == null) {
      return "";
    }
          
    ParameterizationProperties parameterizationProperties = 
      ParameterizationProperties.getInstance(_context);
    
    String category = parameterizationProperties.getCategory(_handlerImplementation);
    String parameter = parameterizationProperties.getParameterName(category, getImplementation());
    // The query names the category, the parameter name and a placeholder for the description
    // template; the template is used only when exactly one attribute comes back, otherwise the
    // description is empty.
    String query = "Domain" + 
                   "=" + category + 
                   "|" +
                   "PARAMETER" + 
                   "=" + parameter + 
                   "|" +
                   "DESCRIPTIONTEMPLATE" + 
                   "=" + "<?>";
    
    String[] attributes = parameterizationProperties.get(query);
    
    String description = "";
    if ((attributes != null) && (attributes.length == 1)) {
      description = attributes[0];
    }
    
    String[] arguments = getArguments();

    // Arguments and labels are matched by index, so argument i replaces every "$" followed by
    // label i.
    for (int indexArgument = 0; indexArgument < arguments.length; indexArgument++) {
      int argumentIndex = -1;
      int searchFrom = 0;
      // The replacement skips the "$" plus the label length. For example, with label "size" and
      // value "10", "max $size" becomes "max 10". The search resumes after each inserted value, so
      // a value that contains its own "$label" is kept as it is.
      while ((argumentIndex = description.indexOf("$" + argumentsLabels[indexArgument], searchFrom)) >= 0) {
        description = description.substring(0, argumentIndex) +
                      arguments[indexArgument] +
                      description.substring(argumentIndex + argumentsLabels[indexArgument].length() + 1, description.length());
        searchFrom = argumentIndex + String.valueOf(arguments[indexArgument]).length();
      }
    }
    
    return description;
  }
  
  public Object clone() throws CloneNotSupportedException {
    // Object.clone copies every field shallowly, including the context and previous version. The
    // identifier is then reset so the copy counts as not stored, and the arguments are passed on
    // through the subclass's setArguments.
    XPParameterBase clonedParameter = (XPParameterBase)(super.clone());
    
    clonedParameter._ID = "";
    clonedParameter._description = _description;
    clonedParameter._handlerImplementation = _handlerImplementation;
    clonedParameter._isDeployed = _isDeployed;
    clonedParameter._isToBeDeleted = _isToBeDeleted;
    
    clonedParameter.setArguments(getArguments());
    
    return clonedParameter;
  }
  
  /**
   * The base class reports no use of the parameter by any object.
   */
  public String isUsedBy(String objectId, String readOnly) {
    return "";
  }
}
