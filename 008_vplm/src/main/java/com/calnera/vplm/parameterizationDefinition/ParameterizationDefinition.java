package com.calnera.vplm.parameterizationDefinition;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.ReaderException;
import com.calnera.jsystem.xml.impl.FactoryImpl;
import com.calnera.vplm.applicationsIntegrationInfra.impl.ParameterizationDefaultStorage;
import com.calnera.vplm.parameterizationDefinition.centralConfiguration.CentralConfigurationManager;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import matrix.db.Context;

import org.xml.sax.InputSource;

/** Definition of a parameterization item.
 * Each instance is a node of the definition tree.
 */
public abstract class ParameterizationDefinition
{
	/** Name of the suite to be used, is a suite is not specified */
	public static final String DEFAULT_REGISTERED_SUITE = "VPLMAdministration";
	/** Name of the properties file containing texts */
	public static final String PROPERTY_FILE_INFRA     = "VPLMXPParamInfra";
	/** Name of the properties file containing texts */
	public static final String PROPERTY_FILE_APPLI_RACE     = "VPLMXPParamAppli";
	/** Name of the jsp, to be used, is no jsp is specified */
	public static final String DEFAULT_JSP                 = "emxPLMOnlineAdminXPParamDataApplications.jsp";
	/** Name of the icon, to be used, is no icon is specified */
	public static final String DEFAULT_ICON                = "iconParameterizationDefault.gif";
	/** Name of the class, to be used, is no class is specified */
	public static final String DEFAULT_IMPLEMENTATION	   = ParameterizationDefaultStorage.class.getName();
	/** Default position */
	public static final int DEFAULT_POSITION							   = 0;
	/** Default list of packagings */
	public static final String[] DEFAULT_PACKAGINGS           = new String[0];
	/** Default list of solutions */
	public static final String[] DEFAULT_SOLUTIONS            = new String[]{"TEAM"};
	/** Default list of processes */
	public static final String[] DEFAULT_PROCESSES            = new String[0];
	/** Keyword to be used as the wildcard */
	public static final String ALL                         = "ALL";
    /** Root for the name of parameterization related NLS keys*/
    public static final String NLS_KEY_ROOT                = "OOTBParameterization";
	/** Name of the root markup */
	private static final String XML_ROOT_MARKUP = "OOTBParameterization";
	
	/** Possible extensions for a resource file */
	private static final String[] DEFINITION_FILE_EXTENSIONS = new String[]{".xml",".XML",".Xml",".XMl",".XmL",".xmL",".xMl",".xML"};
	
	private static final String[] PATH_FROM_CLASSPATH = new String[]{"resources","param"};
	private static final String[] CLASS_DIR_PATH_EMX = new String[]{"STAGING","ematrix","WEB-INF"};
	private static final String[] CLASS_DIR_PATH_ENO = new String[]{"STAGING","enovia","WEB-INF"};
    private static final String[] CLASS_DIR_PATH_ALL = new String[]{"STAGING","*","WEB-INF"};
    private static final String[] CLASS_DIR_PATH_APP = new String[]{"AppInstall","Programs"};

	/** Separator between the items of a properties key */
	public static final String STR_ITEM_SEP = ".";
	/** Separator between the type and the value of an item of a properties key */
	public static final String STR_VALUE_SEP = ">";
	
	/** Trace the name of the object calling this function as an offset to the message */
	protected final void debug(String text)
	{
		_trace.traceText(getClass().getSimpleName()+"::"+text);
	}
	/** Trace the message prefixed by the name of this class */
	protected synchronized static void debugStatic(String text)
	{
        _trace.traceText(ParameterizationDefinition.class.getSimpleName()+"::"+text);
	}

	/** Application-wide tracer. */
	private final static ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");

	/** Root node of the tree */
	private final static RootDefinition _rootDefinition = new RootDefinition("ROOT","ROOT","Root element of definition tree",new ParameterizationDefinition[0]);
	/** Name of resources which have been loaded */
	private static String[] _loadedResources = new String[0];

	/** @return root of the definitions */
	public synchronized static ParameterizationDefinition getRoot()
	{
		return _rootDefinition;
	}
	/** Remove all the definitions */
	public static synchronized void flush()
	{
				// Clearing the loaded names as well lets the same resources be added again after a
				// flush.
				_rootDefinition.setItems(new ParameterizationDefinition[0]);
				_loadedResources = new String[0];
				// Also flush parameters list
				ParameterDefinition.flush();
	}

	/** @return is the object "empty" - i.e. no resource has been loaded */
	public synchronized static boolean isEmpty()
	{
        // Empty means nothing has been recorded as loaded, even if items were added directly to
        // the root.
        return _loadedResources == null || _loadedResources.length==0;
	}

    /** Load a resource containing a definition of parameterization to the whole set
     * Only XML format is supported nows
     * @param iResourceName Name of the resource, without extension
     * @return whether the resource has been correctly loaded
     */
	public synchronized static boolean addResource(String iResourceName)
	{
		return addResource(null,iResourceName);
	}

    /** Load a resource containing a definition of parameterization to the whole set
     * Only XML format is supported nows
     * @param iResourceName Name of the resource
     * @return whether the resource has been correctly loaded
     */
	public synchronized static boolean addResource(Context iContext,String iResourceName)
	{
		if ((iResourceName == null) || ("".equals(iResourceName)))
			return false;
		// Both the short name and the given name are recorded, so later calls with either name are
		// treated as already loaded and return true without reloading.
		if (StringUtilities.stringIsIn(iResourceName,_loadedResources))
		{
			debugStatic("Resource "+iResourceName+" already loaded.");
			return true;
		}
		InputStream inputStream = null;
		// This is the name recorded as loaded. It differs from iResourceName only when a file path
		// is opened directly. For example, "/x/Foo.Xml" is recorded as "Foo", and the full path is
		// recorded as well.
		String forPaoDef = iResourceName;
		// Search order, first hit wins: classpath root, classpath under resources/param, direct
		// file path, server install under the ematrix and then enovia WEB-INF, the first STAGING
		// subdirectory holding WEB-INF, the apps directory, a database page of the same name, and
		// finally classpath under "param".
		for (int i = 0;i<DEFINITION_FILE_EXTENSIONS.length;i++)
		{
			try
			{
				inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(iResourceName.concat(DEFINITION_FILE_EXTENSIONS[i]));
				if (inputStream!= null)
				{
					debugStatic("Resource "+iResourceName+" found using classpath directly.");
					break;
				}
			}
			catch (Exception e) {}
		}
		
		// This builds "resources" + separator + "param". It is reused for both classpath and
		// install-path lookups.
		String pathFromCP = "";
		for (String pathElem : PATH_FROM_CLASSPATH)
		{
			pathFromCP +=("".equals(pathFromCP)?"":File.separator)+pathElem;
		}
		
		if (inputStream == null)
		{
			// Try now to get the resource from sub path
			for (int i = 0;i<DEFINITION_FILE_EXTENSIONS.length;i++)
			{
				try
				{
					inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(pathFromCP+File.separator+iResourceName.concat(DEFINITION_FILE_EXTENSIONS[i]));
					if (inputStream!= null)
					{
						debugStatic("Resource "+iResourceName+" found using classpath and subdirectories.");
						break;
					}
				}
				catch (Exception _e) {}
			}
		}
		
		// A direct path is tried only after both classpath lookups have missed. A failure to open
		// an existing file ends the whole search with false.
		if ((inputStream == null))
		{
			// Open the file and make it parsed directly
			File _f = new File(iResourceName);
			if (_f.exists())
			{
				forPaoDef = _f.getName();
				if (forPaoDef.toUpperCase().endsWith(".XML"))
				{
					forPaoDef = forPaoDef.substring(0,forPaoDef.length()-".XML".length());
				}
				try
				{
					inputStream = new FileInputStream(_f);
					debugStatic("Resource "+iResourceName+" found using direct open.");
				}
				catch (Exception e)
				{
					debugStatic("Error while opening resource "+iResourceName+".");
					return false;
				}
			}
		}
		// Only the server path lookup is guarded here. If it throws, both paths start from an
		// empty string and become relative to the working directory.
		if ((iContext != null) && (inputStream == null))
		{
			String sPath = "";
			String ePath = "";
			try
			{
				sPath = MatrixUtilities.getServerPath(iContext);
				ePath = sPath;
			}
			catch (Exception e) {}
			for (String dir : CLASS_DIR_PATH_EMX)
			{
				sPath += File.separator+dir;
			}
			sPath += File.separator+pathFromCP;
			for (String dir : CLASS_DIR_PATH_ENO)
			{
				ePath += File.separator+dir;
			}
			ePath += File.separator+pathFromCP;
			for (String checkExt :  DEFINITION_FILE_EXTENSIONS)
			{
				try
				{
					File esFile = new File(sPath+File.separator+iResourceName.concat(checkExt));
					File enFile = new File(ePath+File.separator+iResourceName.concat(checkExt));
					// For each extension, ematrix is checked before enovia, so an ematrix copy
					// shadows an enovia one with the same extension.
					if (esFile.exists())
					{
						inputStream = new FileInputStream(esFile);
						debugStatic("Resource "+iResourceName+" found using install path (ematrix): "+esFile.getAbsolutePath());
						break;
					}
					else if (enFile.exists())
					{
                        inputStream = new FileInputStream(enFile);
                        debugStatic("Resource "+iResourceName+" found using install path (enovia): "+enFile.getAbsolutePath());
                        break;
					}
				}
				catch (Exception e) {}
			}
		}
		// Here getServerPath is called without a guard, so an exception from it escapes this
		// method.
		if ((iContext != null) && (inputStream == null))
		{
            String sPath = MatrixUtilities.getServerPath(iContext) ;
            boolean pathFound = false;
            for (int i=0;i<CLASS_DIR_PATH_ALL.length;i++)
            {
                // The "*" segment is resolved by scanning the server path's subdirectories in
                // listFiles order. The first one that contains the remaining segments (WEB-INF) is
                // taken. The outer loop stops at the wildcard in either case, and pathFound stays
                // false when no subdirectory matches.
                if ("*".equals(CLASS_DIR_PATH_ALL[i]))
                {
                    File _f = new File(sPath);
                    if (_f.exists())
                    {
                        File[] subDirs = _f.listFiles();
                        for (File dir : subDirs)
                        {
                            String testPath = dir.getPath();
                            for (int k=i+1;k<CLASS_DIR_PATH_ALL.length;k++)
                            {
                                testPath += File.separator+CLASS_DIR_PATH_ALL[k];
                            }
                            _f = new File(testPath);
                            if (_f.exists())
                            {
                                sPath = testPath;
                                pathFound = true;
                                break;
                            }
                        }
                        break;
                    }
                }
                else
                {
                    sPath += File.separator+CLASS_DIR_PATH_ALL[i];
                }

            }
            if (pathFound)
            {
				sPath += File.separator+pathFromCP;
				for (String checkExt :  DEFINITION_FILE_EXTENSIONS)
				{
					try
					{
						File f = new File(sPath+File.separator+iResourceName.concat(checkExt));
						if (f.exists())
						{
							inputStream = new FileInputStream(f);
							debugStatic("Resource "+iResourceName+" found using install path (all): "+f.getAbsolutePath());
							break;
						}
					}
					catch (Exception e) {}
				}
            }
		}

		if(inputStream==null) {
		debugStatic("addResource::trying Apps DIR");
			// Unlike the earlier install lookups, this step and the page step also run when
			// iContext is null, and the context is passed through as is.
			String pathFromApps = MatrixUtilities.getAppsDirectory(iContext);
			if(pathFromApps!=null && !"".equals(pathFromApps)){
				debugStatic("addResource::pathFromApps not null nor empty, proceeding:: "+pathFromApps);
				for (String sAppsPath : CLASS_DIR_PATH_APP){
					pathFromApps += File.separator+sAppsPath;
				}
				for (String checkExt :  DEFINITION_FILE_EXTENSIONS)
				{
					try
					{
						File f = new File(pathFromApps+File.separator+iResourceName.concat(checkExt));
						if (f.exists()){
							inputStream = new FileInputStream(f);
							debugStatic("Resource "+iResourceName+" found using Apps path : "+f.getAbsolutePath());
							break;
						} 
					}catch (Exception e) {					}
				}
			}else{
				debugStatic("addResource::pathFromApps is null or empty, looking elsewhere ");
			}
		}
		
		if (inputStream == null)
		{
			// Look for a page object of the same name in the database
			debugStatic("addResource::looking into pages");
			String resourcePageName = iResourceName;
			// A page is used only when the listed name, trimmed, equals the resource name exactly.
			// This makes the dump request below run only for an existing page.
			String strGetPageName = MatrixUtilities.executeMQL(iContext,"list page $1",resourcePageName) ;
			if ((strGetPageName!=null) && (resourcePageName.equals(strGetPageName.trim()))){

				String strContent;
				try{
					String strPrintPage = "print page $1 select $2 dump";
					strContent = MatrixUtilities.executeMQL(iContext,strPrintPage,resourcePageName, "content") ;
					debugStatic("addResource::ContentRetrieved From PO Definition :: "+strContent);
					// The page content is read back as UTF-8 bytes for the XML reader.
					inputStream =  new ByteArrayInputStream(strContent.getBytes(StandardCharsets.UTF_8));
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
		if (inputStream == null)
		{
			for (int i = 0;i<DEFINITION_FILE_EXTENSIONS.length;i++)
			{
				try
				{
					// This builds the classpath name with File.separator, so on a platform whose
					// separator is not "/" the lookup string differs from a plain "param/" prefix.
					inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("param"+File.separator+iResourceName.concat(DEFINITION_FILE_EXTENSIONS[i]));
					if (inputStream!= null){
						debugStatic("Resource "+iResourceName+" found using classpath for ODT.");
						break;
					}
				}catch (Exception e) {}
			}
		}
		if (inputStream == null)
		{
			debugStatic("Error : inputStream is null (iResourceName = "+iResourceName+").");
			return false;
		}

		// Load the configuration description information - use the inputStream
		boolean isLoaded = addXMLResource(inputStream,iResourceName);
		if (isLoaded)
		{
			_loadedResources = StringUtilities.addString(_loadedResources,forPaoDef);
			if (!iResourceName.equals(forPaoDef))
			{
				_loadedResources = StringUtilities.addString(_loadedResources,iResourceName);
			}
		}
		// The tree is merged even when loading failed, since part of a failed stream may already
		// have been added to the root.
		merge(_rootDefinition );
		// A close failure makes the call return false even after the definitions were added and
		// the name recorded.
		try
		{
			inputStream.close();
			return isLoaded;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	/** Add a XML resource to the table.
	 * @param inputStream Stream to read XML resource from - already open
	 * @param resourceName Name of the stream to insert in
	 */
	private static synchronized boolean addXMLResource(InputStream inputStream, String resourceName)
	  {
		// Root-markup attributes set the root's temporary defaults for this resource only. Every
		// following start element at top level is built into a full sub-tree by the factory, which
		// consumes the reader up to that element's end.
		IReader oReader;
		try
		{
			oReader = new FactoryImpl().createReader(new InputSource(inputStream),new HashMap());
			int iState;
			boolean firstRead = false;
			// 7: end of document, 1: start of an element
			while (((iState = oReader.next()) != 7))
			{
				// Elements that come before the root markup are ignored, because firstRead is
				// still false.
				if ((iState == 1) && (XML_ROOT_MARKUP.equals(oReader.getLocalName())))
				{
					for (int i = 0;i<oReader.getAttributeCount();i++)
					{
						if (FLAG_REGSUITE.equals(oReader.getAttributeLocalName(i)))
							_rootDefinition.setTmpRegSuite(oReader.getAttributeValue(i));
						else if ((FLAG_PACKAGING.equals(oReader.getAttributeLocalName(i))) || (FLAG_PACKAGINGS.equals(oReader.getAttributeLocalName(i))))
							_rootDefinition.setTmpPackagingsString(oReader.getAttributeValue(i));
						else if ((FLAG_SOLUTION.equals(oReader.getAttributeLocalName(i))) || (FLAG_SOLUTIONS.equals(oReader.getAttributeLocalName(i))))
							_rootDefinition.setTmpSolutionsString(oReader.getAttributeValue(i));
						else if ((FLAG_PROCESS.equals(oReader.getAttributeLocalName(i))) || (FLAG_PROCESSES.equals(oReader.getAttributeLocalName(i))))
							_rootDefinition.setTmpProcessesString(oReader.getAttributeValue(i));
					}
					firstRead=true;
				}
				else if ((iState == 1) && firstRead )
				{
					ParameterizationDefinition item = DefinitionFactory.getNewDefinition(oReader,resourceName,_rootDefinition);
					// Consistency is resolved before the item is attached, while the root's
					// temporary values still hold this resource's settings.
					item.makeConsistentBase();
					_rootDefinition.addDefinition(item);
				}
			}
			// The temporary suite is cleared so the next resource does not inherit this one's
			// regSuite.
			_rootDefinition.setTmpRegSuite("");
			_rootDefinition.reinitFilters();
			return true;
		}
		catch (Exception j)
		{
			debugStatic("error");
			j.printStackTrace();
			return false;
		}
	  }
	/** Load a properties file containing a description of parameters to the whole set
	 * @param resourceName Name of the file, with extension
	 * @return whether the file has been correctly loaded
	 */
	public synchronized static boolean addPropertiesResource(String resourceName)
	{
		return addPropertiesResource(resourceName,ALL,ALL,ALL,ALL);
	}

	/** Load a properties file containing a description of parameters to the whole set, and set some options for the loaded objects
	 * @param resourceName Name of the file, with extension (e.g. "toto.properties")
	 * @param packagingsText list of packagings the parameters apply to (Ignored if previously set in file itself)
	 * @param solutionsText list of solutions the parameters apply to (Ignored if previously set in file itself)
	 * @param processesText list of the processes the parameters apply to (Ignored if previously set in file itself)
	 * @param filtersText not used
	 * @return whether the file has been correctly loaded
	 */
	public synchronized static boolean addPropertiesResource(String resourceName, String packagingsText, String solutionsText, String processesText, String filtersText)
	{
		if ((resourceName == null) || ("".equals(resourceName)))
			return false;
		// Properties files are recorded with a ".properties" suffix, keeping them apart from XML
		// names that share the same base.
		if (StringUtilities.stringIsIn(resourceName+".properties",_loadedResources))
			return true;
		try
		{
			Enumeration e;
			Object key;
			Properties properties = null;
			ResourceBundle bundle = null;
			File f = new File(resourceName);
			// An existing file path is loaded as a file. Any other name is looked up as a
			// ResourceBundle base name, and a missing bundle ends in the catch with false.
			if (f.exists())
			{
				// Resource specified here is a file and it exists
				properties = new Properties();
				InputStream is = new FileInputStream(f);
				properties.load(is);
				is.close();
				e = properties.propertyNames();
			}
			else
			{
				bundle = ResourceBundle.getBundle(resourceName);
				e = bundle.getKeys();
			}
			if (e == null)
				return false;
			// The name is recorded before the entries are parsed, so a failure midway still marks
			// the file as loaded.
			_loadedResources = StringUtilities.addString(_loadedResources,resourceName+".properties");
			while (e.hasMoreElements())
			{
				key = e.nextElement();
				if (!(key instanceof String))
					continue;
				String value;
				if (properties == null)
					value = bundle.getString((String)key);
				else
					value = properties.getProperty((String)key);
				// Each key becomes a chain of nodes. Every segment except the last is split into
				// type and id at ">", and the last segment is paired with the property value. For
				// example, key "A>x.B" with value "v" gives [["A","x"],["B","v"]], so node A:x
				// holds child B:v.
				String[] items = StringUtilities.splitString((String)key,STR_ITEM_SEP);
				String[][] pairs = new String[items.length][];
				for (int i = 0;i<items.length;i++)
				{
					if ((i == items.length-1))
						pairs[i] = new String[]{items[i],value};
					else
						pairs[i] = StringUtilities.splitString(items[i],STR_VALUE_SEP);
				}
				// The temporary defaults are reset for every entry, because attaching an item
				// clears nothing else and a preceding XML load may have left different values.
				_rootDefinition.setTmpRegSuite("");
				_rootDefinition.setTmpPackagingsString(packagingsText);
				_rootDefinition.setTmpSolutionsString(solutionsText);
				_rootDefinition.setTmpProcessesString(processesText);
				ParameterizationDefinition item = DefinitionFactory.getNewDefinition(resourceName,pairs,0,_rootDefinition);
				_rootDefinition.addDefinition(item);
				// Here the item is attached before makeConsistentBase, unlike the XML path, but
				// its parent link was already set by the factory.
				item.makeConsistentBase();
				_rootDefinition.reinitFilters();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		merge(_rootDefinition);
		return true;
	}
	/** Merge multiple identical definitions after-read
	 * @param fromNode Root of the tree where to merge definitions */
	private synchronized static void merge(ParameterizationDefinition fromNode)
	{
		// Siblings with the same type and ID are folded into the first occurrence. The later
		// duplicate's children are re-parented and appended, and its slot is nulled so later
		// passes skip it. For example, [X:a, Y:b, X:a'] becomes [X:a(with the children of a and
		// a'), Y:b].
		int nbItems = fromNode._items.length;
		for (int i = 0;i<nbItems-1;i++)
		{
			if (fromNode._items[i] == null)
				continue;
			for (int j = i+1;j<nbItems;j++)
			{
				if (fromNode._items[j] == null)
					continue;
				if (fromNode._items[i].typeAndIDEquals(fromNode._items[j]))
				{
					fromNode._items[i].mergeMembersWithBase(fromNode._items[j]);
					ParameterizationDefinition[] oItems = fromNode._items[j]._items;
					int nbItemsj = oItems.length;
					for (int k = 0;k<nbItemsj;k++)
					{
						// Children must point to their new parent before being moved, otherwise
						// inheritance and path building would climb into the discarded duplicate.
						oItems[k]._previous = fromNode._items[i];
					}
					fromNode._items[i]._items = addDefinitions(fromNode._items[i]._items,fromNode._items[j]._items);
					fromNode._items[j] = null;
				}
			}
		}
		// Remove undefined and null values
		ParameterizationDefinition[] oItems = fromNode._items;
		fromNode._items = new ParameterizationDefinition[0];
		for (ParameterizationDefinition oItem : oItems)
		{
			if (oItem != null)
			{
				fromNode._items = addDefinition(fromNode._items,oItem);
				merge(oItem);
			}
		}
	}
	/** Debug this object formatted */
	public synchronized static void debug()
	{
		debugStatic("Structured definition:");
		_rootDefinition.debugMe("");
	}

	/** Adds a definition as a sub-item to this node of the tree
	 * @param toAdd sub-definition to be added
	 */
	protected ParameterizationDefinition addDefinition(ParameterizationDefinition toAdd)
	{
		_items = addDefinition(_items,toAdd);
		return toAdd;
	}
	/** Add a definition to a table of definitions */
	protected synchronized static ParameterizationDefinition[] addDefinition(ParameterizationDefinition[] list,ParameterizationDefinition toAdd)
	{
		if (list == null)
		{
			if (toAdd == null)
				return new ParameterizationDefinition[0];
			return new ParameterizationDefinition[]{toAdd};
		}
		else if (toAdd == null)
			return list;
		else
		{
			ParameterizationDefinition[] tmp = new ParameterizationDefinition[0];
			tmp = new ParameterizationDefinition[list.length + 1];
			for (int i = 0;i<list.length;i++)
			{
				tmp[i] = list[i];
			}
			tmp[list.length] = toAdd;
			return tmp;
		}
	}
	/** Concatenate multiple lists of definitions */
	protected synchronized static ParameterizationDefinition[] addDefinitions(ParameterizationDefinition[] list, ParameterizationDefinition[] toAdd)
	{
		if (list == null)
		{
			if (toAdd == null)
				return new ParameterizationDefinition[0];
			return toAdd;
		}
		else if (toAdd == null)
			return list;
		else
		{
			ParameterizationDefinition[] tmp;
			tmp = new ParameterizationDefinition[list.length+toAdd.length];
			for (int i = 0;i<list.length;i++)
			{
				tmp[i] = list[i];
			}
			for (int i = 0;i<toAdd.length;i++)
			{
				tmp[list.length+i] = toAdd[i];
			}
			return tmp;
		}
	}
	/** List of sub-items of this node */
	private ParameterizationDefinition[] _items = new ParameterizationDefinition[0];
	/** Link to the hierarchic superior element */
	private ParameterizationDefinition _previous = null;
	/** Type of the element - see DefinitionFactory for possible values */
	private int _type = 0;
	private String _resourceName = "";
	private final static String FLAG_ID = "id";
	/** ID for the element */
	private String _id = "";
	private final static String FLAG_REGSUITE = "regSuite";
	/** Suite where this element has been defined */
	private String _regSuite = "";
	private final static String FLAG_POSITION = "position";
	/** Position for sorting */
	private int _position = DEFAULT_POSITION;
	private final static String FLAG_PACKAGING = "packaging";
	private final static String FLAG_PACKAGINGS = "packagings";
	/** Packagings the element is valid for or <b>DEFAULT_PACKAGINGS</b> for all */
	private String[] _packagings = DEFAULT_PACKAGINGS;
	private final static String FLAG_SOLUTION = "solution";
	private final static String FLAG_SOLUTIONS = "solutions";
	/** Solutions the element is valid for or <b>DEFAULT_SOLUTIONS</b> for all */
	private String[] _solutions = DEFAULT_SOLUTIONS;
	private final static String FLAG_PROCESS = "process";
	private final static String FLAG_PROCESSES = "processes";
	/** Processes the element is valid for or <b>DEFAULT_PROCESSES</b> for all */
	private String[] _processes = DEFAULT_PROCESSES;
	private final static String FLAG_NLSKEY = "nlsKey";
	/** NLS key to be used for display of the name of the parameter */
	private String _nlsKey = "";
	private final static String FLAG_TOOLTIPNLSKEY = "tooltipNlsKey";
	private String _tooltipNlsKey = "";

	/** Create the definition, reading content from the stream.
	 * Parameters are not checked: it is assumed this verification has been performed before.
	 * @param type Type of the element
	 * @param reader Reading stream positioned at the beginning of the element
	 * @param previous Previous element of this element in the tree
	 */
	protected ParameterizationDefinition(final String resourceName, int type, IReader reader, ParameterizationDefinition previous) throws ReaderException, DefinitionException
	{
		// Reading continues until this element closes. The first start element must be this
		// element's own markup. Each further start element at depth 2 is handed to the factory,
		// which reads that child completely, so the depth returns to 1. A start element at any
		// deeper level is an error.
		_type = type;
		_previous = previous;
		_resourceName = resourceName;
		int iState;
		int nbParsedElements = 0;
		// 7: end of document, 1: start of an element, 2: end of an element
		while ((iState = reader.next()) != 7)
		{
			if (iState == 1)
			{
				nbParsedElements++;
				switch (nbParsedElements)
				{
				case 1: // First sub-element - shall be the current element
					if (!DefinitionFactory.getTypeName(_type).equals(reader.getLocalName()))
					{
						// Consistency error
						throw new DefinitionException("ERROR");
					}
					break;
				case 2: // at least one more sub-element to parse
					_items = addDefinition(_items,DefinitionFactory.getNewDefinition(reader,resourceName,this));
					nbParsedElements--;
					break;
				default:
					throw new DefinitionException("Markup location error - level="+nbParsedElements);
				}
			}
			else if (iState == 2)
			{
				// Depth 1 after an end tag is logged as an inconsistency. Parsing still goes on,
				// and no exception is thrown.
				nbParsedElements--;
				if (nbParsedElements == 1)
				{
					// Error for the element
					debug("Error : inconsistency in "+DefinitionFactory.getTypeName(_type)+":"+_id);
				}
			}
		}
	}

	/** Create the definition, reading content from the string (assumed to have been previously parsed).
	 * Parameters are not checked: it is assumed this verification has been performed before.
	 * @param type Type of the element
	 * @param element String containing the whole definition, separated by the STR_ITEM_SEP constant
	 * @param index Index in sub-definition ("recursive function") - index of the item in new element or root
	 * @param previous Previous element of this element in the tree
	 */
	protected ParameterizationDefinition(final String resourceName,final int type,final String[][] element,final int index,final ParameterizationDefinition previous) throws DefinitionException
	{
		// The element at index supplies type-specific data with its id in slot 1. Later entries
		// build a single child chain by recursion, so each properties key yields one path of
		// nodes.
		_type = type;
		String[] tmpArray = element[index];
		_id = tmpArray[1];
		_previous = previous;
		_resourceName = resourceName;
		if (index < element.length-1)
		{
			_items = addDefinition(_items,DefinitionFactory.getNewDefinition(resourceName,element,index+1,this));
		}
	}

	/** Create the definition, reading content from common entries - used for RootDefinition
	 * WARNING: No verification is done whatsoever on the items themselves
	 * @param name Not used
	 * @param id ID of the element
	 * @param items Items of the element
	 */
	protected ParameterizationDefinition(final String resourceName,final String name,final String id, final ParameterizationDefinition[] items)
	{
		_type = -1;
		// The id doubles as the root's description text; the name argument is never stored, and
		// every passed item is re-parented to this node.
		_id = id;
		_items = items;
		_resourceName = resourceName;
		for (int i = 0; i < _items.length; i++)
		{
			_items[i]._previous = this;
		}
	}

	/** @return the names of the members of this class for the base class */
	private String[] getMemberNamesBase()
	{
		// The base names are listed in the same order as the values in getMemberValuesBase, and
		// subclass names follow. Both arrays must stay aligned for debugMe.
		final String[] tmp = new String[] {FLAG_ID,FLAG_REGSUITE,FLAG_POSITION,FLAG_PACKAGINGS,FLAG_SOLUTIONS,FLAG_PROCESSES,FLAG_NLSKEY,FLAG_TOOLTIPNLSKEY};
		String[] memberNames = getMemberNames();
		final String[] returned = new String[tmp.length+memberNames.length];
		for (int i = 0;i<tmp.length;i++)
		{
			returned[i] = tmp[i];
		}
		for (int i = 0;i<memberNames.length;i++)
		{
			returned[i+tmp.length] = memberNames[i];
		}
		return returned;
	}

	/** @return the names of the members of this class */
	protected abstract String[] getMemberNames();

	/** @return the values of the members of this class for the base element */
	private String[] getMemberValuesBase()
	{
		// An empty list prints as "<ALL>". Otherwise the list is joined with commas, for example
		// {"A","B"} prints as "A,B".
		String pStr = "";
		if (_packagings.length == 0)
			pStr += "<"+ALL+">";
		for (String _packaging : _packagings)
		{
			if ("".equals(pStr))
				pStr = _packaging;
			else
				pStr += ","+_packaging;
		}
		String sStr = "";
		if (_solutions.length == 0)
			sStr += "<"+ALL+">";
		for (String _solution : _solutions)
		{
			if ("".equals(sStr))
				sStr = _solution;
			else
				sStr += ","+_solution;
		}
		String prStr = "";
		if (_processes.length == 0)
			prStr += "<"+ALL+">";
		for (String _process : _processes)
		{
			if ("".equals(prStr))
				prStr = _process;
			else
				prStr += ","+_process;
		}
		final String[] tmp = new String[]{_id,_regSuite,String.valueOf(_position),pStr,sStr,prStr,_nlsKey,_tooltipNlsKey};
		String[] memberValues = getMemberValues();
		final String[] returned = new String[tmp.length+memberValues.length];
		for (int i = 0;i<tmp.length;i++)
		{
			returned[i] = tmp[i];
		}
		for (int i = 0;i<memberValues.length;i++)
		{
			returned[i+tmp.length] = memberValues[i];
		}
		return returned;
	}

	/** @return the values of the members of this class */
	protected abstract String[] getMemberValues();

	/** @return whether the data has been correctly set */
	boolean setValue(String item, String value)
	{
		if (FLAG_ID.equals(item))
			_id = value;
		else if (FLAG_REGSUITE.equals(item))
			_regSuite = value;
		else if (FLAG_POSITION.equals(item))
		{
			try
			{
				// A non-numeric position becomes Integer.MAX_VALUE, the largest possible value.
				_position = Integer.parseInt(value);
			}
			catch (Exception _e)
			{
				_position = Integer.MAX_VALUE;
			}
		}
		else if ((FLAG_PACKAGING.equals(item)) || (FLAG_PACKAGINGS.equals(item)))
		{
			// "ALL", alone or anywhere in the comma list, is stored as a new empty array. That
			// array is distinct from DEFAULT_PACKAGINGS, so it marks "all" as set explicitly.
			if (ALL.equals(value))
				_packagings = new String[0];
			else
			{
				_packagings = StringUtilities.splitString(value,",");
				if (StringUtilities.stringIsIn(ALL,_packagings))
				{
					_packagings = new String[0];
				}
			}
		}
		else if ((FLAG_SOLUTION.equals(item)) || (FLAG_SOLUTIONS.equals(item)))
		{
			if (ALL.equals(value))
				_solutions = new String[0];
			else
			{
				_solutions = StringUtilities.splitString(value,",");
				if (StringUtilities.stringIsIn(ALL,_solutions))
				{
					_solutions = new String[0];
				}
			}
		}
		else if ((FLAG_PROCESS.equals(item)) || (FLAG_PROCESSES.equals(item)))
		{
			if (ALL.equals(value))
				_processes = new String[0];
			else
			{
				_processes = StringUtilities.splitString(value,",");
				if (StringUtilities.stringIsIn(ALL,_processes))
				{
					_processes = new String[0];
				}
			}
		}
		else if (FLAG_NLSKEY.equals(item))
			_nlsKey = value;
		else if (FLAG_TOOLTIPNLSKEY.equals(item))
			_tooltipNlsKey = value;
		else
			return false;
		return true;
	}

	/** Make consistent the values of the attibutes of the sub-element by looking at those of the current element
	 * @return whether the item is consistent
	 */
	boolean makeConsistentBase()
	{
		ParameterizationDefinition tmpVal;
		tmpVal = this;
		while (("".equals(tmpVal._regSuite)) && (tmpVal._previous != null))
		{
			tmpVal = tmpVal._previous;
		}
		// When the climb reaches the root, the value comes from the root's temporary per-resource
		// setting rather than from its own field. This is how attributes on the XML root markup or
		// the properties defaults reach top-level items.
		_regSuite = RootDefinition.class.isInstance(tmpVal)?((RootDefinition)tmpVal).getTmpRegSuite():tmpVal._regSuite;
		tmpVal = this;
		// The loop compares array references, not contents. It climbs only while a node still
		// holds the shared DEFAULT_PACKAGINGS instance it started with. A node whose value was
		// parsed, even to an empty "all" array, has its own instance and stops the climb, so an
		// explicit "ALL" is not overridden by an ancestor.
		while ((tmpVal._packagings.equals(DEFAULT_PACKAGINGS)) && (tmpVal._previous != null))
		{
			tmpVal = tmpVal._previous;
		}
		// Values inherited from an ancestor are cloned, so no two nodes share one mutable array.
		_packagings = RootDefinition.class.isInstance(tmpVal)?((RootDefinition)tmpVal).getTmpPackagings():tmpVal._packagings.clone();
		tmpVal = this;
		// Same reference rule as for packagings. A node keeps inheriting only while it holds the
		// shared DEFAULT_SOLUTIONS instance. A parsed {"TEAM"} is a different array, so it counts
		// as explicitly set.
		while ((tmpVal._solutions.equals(DEFAULT_SOLUTIONS)) && (tmpVal._previous != null))
		{
			tmpVal = tmpVal._previous;
		}
		_solutions = RootDefinition.class.isInstance(tmpVal)?((RootDefinition)tmpVal).getTmpSolutions():tmpVal._solutions.clone();
		tmpVal = this;
		while ((tmpVal._processes.equals(DEFAULT_PROCESSES)) && (tmpVal._previous != null))
		{
			tmpVal = tmpVal._previous;
		}
		_processes = RootDefinition.class.isInstance(tmpVal)?((RootDefinition)tmpVal).getTmpProcesses():tmpVal._processes.clone();
		// Each node is made consistent before its children, because children climb through this
		// node and must see its already-resolved values.
		boolean returned = makeConsistent();
		for (ParameterizationDefinition oItem : _items)
		{
			returned &= oItem.makeConsistentBase();
		}
		return returned;
	}

    /** Make consistent the values of the attributes of the object depending on the value of the object itself.
     * @return whether the item is consistent
     */
    boolean makeConsistent()
    {
        return true;
    }

	/** Merge the member of this class with those of the definition family fromBase */
	private void mergeMembersWithBase(final ParameterizationDefinition fromBase)
	{
		if ("".equals(_regSuite))
			_regSuite = fromBase._regSuite;
		// The smaller position wins, so a merged node sorts as early as its earliest declaration.
		if (_position > fromBase._position)
			_position = fromBase._position;
		if ("".equals(_nlsKey))
			_nlsKey = fromBase._nlsKey;
		if ("".equals(_tooltipNlsKey))
			_tooltipNlsKey = fromBase._tooltipNlsKey;
		// An empty list means "all". The merged node keeps a restriction only when both sides
		// restrict, and then takes the union. For example, {"A"} merged with {"B"} gives the union
		// of A and B, while {"A"} merged with an empty list gives an empty list.
		if ((_packagings.length != 0) && (fromBase._packagings.length != 0))
			_packagings = StringUtilities.mergeStringTabs(_packagings,fromBase._packagings);
		else
			_packagings = new String[0];
		if ((_solutions.length != 0) && (fromBase._solutions.length != 0))
			_solutions = StringUtilities.mergeStringTabs(_solutions,fromBase._solutions);
		else
			_solutions = new String[0];
		if ((_processes.length != 0) && (fromBase._processes.length != 0))
			_processes = StringUtilities.mergeStringTabs(_processes,fromBase._processes);
		else
			_processes = new String[0];
		// Subclass fields are merged only when fromBase is an instance of this node's runtime
		// class. Equal type numbers are expected to mean the same class.
		if (getClass().isInstance(fromBase))
			mergeMembersWith(fromBase);
	}

	/** Merge the member of this class with those of the definition family fromBase - called automatically by mergeMembersWithBase*/
	protected void mergeMembersWith(ParameterizationDefinition fromBase) {}

	public void debugMe(final String prefix)
	{
		debugStatic(prefix+DefinitionFactory.getTypeName(_type));
		String[] memberNames = new String[0];
		String[] memberValues = new String[0];
		if (!RootDefinition.class.isInstance(this))
		{
			memberNames = getMemberNamesBase();
			memberValues = getMemberValuesBase();
		}
		for (int i = 0;i<memberNames.length;i++)
		{
			debugStatic(prefix+"    |"+memberNames[i]+" = "+memberValues[i]);
		}
		for (ParameterizationDefinition oItem : _items)
		{
			oItem.debugMe(prefix+"  ");
		}
	}

	/**
	 * Access to the items of an item
	 * @return the items
	 */
	protected ParameterizationDefinition[] getItems()
	{
			return _items;
	}

	/**
	 * Set the items of an item
	 * @param _items the items to set
	 */
	protected void setItems(ParameterizationDefinition[] _items)
	{
			this._items = _items;
	}

	/**
	 * Access to the previous item of an item
	 * @return the previous item
	 */
	public ParameterizationDefinition getPreviousItem()
	{
			return _previous;
	}

	/**
	 * Type of an item (use DefinitionFactory)
	 * @return the type of the item
	 */
	protected int getType()
	{
			return _type;
	}

	/**
	 * @return The type of the element as a string
	 */
	public String getTypeString()
	{
		return DefinitionFactory.getTypeName(_type);
	}

	/**
	 * ID of an item.<br>
	 * Uniquely defines the item in the database
	 * @return the iD of the item
	 */
	public String getID()
	{
			return _id;
	}

	/** @return the packagings the element is valid for ( or ParameterizationDefinition.DEFAULT_PACKAGINGS)*/
	public String[] getPackagings()
	{
			return _packagings.clone();
	}

	/** @return the solutions the element is valid for ( or ParameterizationDefinition.DEFAULT_SOLUTIONS)*/
	public String[] getSolutions()
	{
			return _solutions.clone();
	}

	/** @return the processes the element is valid for ( or ParameterizationDefinition.DEFAULT_PROCESSES)*/
	public String[] getProcesses()
	{
			return _processes.clone();
	}

	/** @return A path for this item (in the form [type1:ID1,type2:ID2])*/
	public String getDefinitionPath()
	{
		String returned;
		returned = DefinitionFactory.getTypeName(getType())+":"+getID();
		ParameterizationDefinition current = this;
		// The root is excluded, so a top-level item's path is just "type:ID". A nested item gives
		// "T1:a,T2:b".
		while (((current = current.getPreviousItem())!=null) && (!RootDefinition.class.isInstance(current)))
		{
			returned = DefinitionFactory.getTypeName(current.getType())+":"+current.getID()+","+returned;
		}
		return returned;
	}


	/**
	 * Suite in which an item is registered
	 * @return the suite in which the item is registered
	 */
	public String getRegSuite()
	{
			return _regSuite;
	}

	/**
	 * Return the position for the Definition
	 * @return the position for that Definition
	 */
	public int getPosition()
	{
			return _position;
	}

	/** @return the resource in which this element has been defined */
	public String getResourceName()
	{
        return _resourceName;
	}

	/**
	 * Return the nlsKey for the Definition if any. Generates it if not set.
	 * @return the nlsKey for that Definition or the autogenerated one
	 */
	public String getNlsKey()
	{
		// Without an explicit key, one is built from the IDs from the top level down, excluding
		// the root. For example, an item with ID "c" under "b" under "a" gives
		// "OOTBParameterization.a.b.c".
		if (!"".equals(_nlsKey))
			return _nlsKey;
		else
		{
			String nlsKey = getID();
			ParameterizationDefinition tmpElem = this;
			while (((tmpElem = tmpElem.getPreviousItem()) != null) && (!RootDefinition.class.isInstance(tmpElem)))
			{
				nlsKey = tmpElem.getID()+"."+nlsKey;
			}
			return NLS_KEY_ROOT+"."+nlsKey;
		}
	}

	/**
	 * Return the nlsKey for the Definition to be used as a tooltip if any. Generates it if not set.
	 * @return the nlsKey for that Definition or the autogenerated one
	 */
	public String getTooltipNlsKey()
	{
		if (!"".equals(_tooltipNlsKey))
			return _tooltipNlsKey;
		else
			return getNlsKey()+".tooltip";
	}

	/**
	 * Return the resource file which contains the nlsKey for the Definition, if any
	 * @return the nls file of the suite in which the Definition is registered
	 */
	public String getNlsFileName()
	{
		return MatrixUtilities.getStringResource(_regSuite);
	}

	/**
	 * @return whether this item's type and ID are equal to the ones of the item named by iElement
	 */
	public boolean typeAndIDEquals(ParameterizationDefinition element)
	{
		if (element == null)
			return false;
		else
			return getID().equals(element.getID()) && (getType() == element.getType());
	}

    /** Retrieves a list of definitions of the first level.
     * The list follows the filters which have been defined directly in the definition items.
     * @return the root items
     */
	public static synchronized ParameterizationDefinition[] getFirstDefinitions(final Context context)
	{
		return(DefinitionFilter.filterAndSortDefinitions(context,_rootDefinition.getItems()));
	}

    /** Retrieves a list of definitions of the first level for the provided type.
     * The list follows the filters which have been defined directly in the definition items.
     * @return the root items
     */
	public static synchronized ParameterizationDefinition[] getFirstDefinitions(final Context context, final int type)
	{
		ParameterizationDefinition[] definitions = new ParameterizationDefinition[0];
		for (ParameterizationDefinition definition : getFirstDefinitions(context))
		{
			if (definition.getType() == type)
				definitions = addDefinition(definitions,definition);
		}
		return definitions;
	}

	/** Retrieves a list of definitions of the first level for the provided type.
	 * The list follows the filters which have been defined directly in the definition items.
	 * @return the root items
	 */
	public static synchronized ParameterizationDefinition[] getFirstDefinitions(final Context context, final String type)
	{
		return getFirstDefinitions(context,DefinitionFactory.getTypeNb(type));
	}

    /** Retrieves the definition of the first level for the provided type and id.
     * The list follows the filters which have been defined directly in the definition items.
     * @return the root item (or null if not found)
     */
	public static synchronized ParameterizationDefinition getFirstDefinition(final Context context, final int type, final String id)
	{
		for (ParameterizationDefinition definition : getFirstDefinitions(context))
		{
			if ((definition.getType() == type) && (definition.getID().equals(id)))
				return definition;
		}
		return null;
	}

	/** @return the sub-definitions of this element which are active (following the filters)
	 * @param context The context to be used for filtering
	 */
	public ParameterizationDefinition[] getDefinitions(final Context context)
	{
		return(DefinitionFilter.filterAndSortDefinitions(context,getItems()));
	}

	/** @return the sub-definitions of this element which are active (following the filters)
	 * @param context The context to be used for filtering
	 */
	public ParameterizationDefinition[] getDefinitions(final Context context, final int type)
	{
		ParameterizationDefinition[] definitions = new ParameterizationDefinition[0];
		for (ParameterizationDefinition definition : getDefinitions(context))
		{
			if (definition.getType() == type)
				definitions = addDefinition(definitions,definition);
		}
		return definitions;
	}

	/** @return the sub-definitions of this element which are active (following the filters)
	 * @param context The context to be used for filtering
	 */
	public ParameterizationDefinition[] getDefinitions(final Context context, final String type)
	{
		return getDefinitions(context,DefinitionFactory.getTypeNb(type));
	}

	/** @return the active sub-definition of this element for the provided type and id
	 * @param context The context to be used for filtering
	 */
	public ParameterizationDefinition getDefinition(final Context context, final int type, final String id)
	{
		for (ParameterizationDefinition definition : getDefinitions(context))
		{
			if ((definition.getType() == type) && (definition.getID().equals(id)))
				return definition;
		}
		return null;
	}

	/** @return the active sub-definition of this element for the provided type and id
	 * @param context The context to be used for filtering
	 */
	public ParameterizationDefinition getDefinition(final Context context, final String type, final String id)
	{
		return getDefinition(context,DefinitionFactory.getTypeNb(type),id);
	}

	/** @return the sub-definition of this element for the provided value of constant
	 * @param context The context to be used for filtering
	 */
	public String getConstantValue(final Context context, final String element)
	{
		for (ParameterizationDefinition definition : getDefinitions(context,"Constant"))
		{
			if (definition.getID().equals(element))
				return ((ConstantDefinition)definition).getValue();
		}
		return null;
	}

	/** @return the sub-definition of this element for the provided value of constant
	 * @param context The context to be used for filtering
	 */
	public String getConstantValue(final Context context, final String element,final String def)
	{
		String returned = getConstantValue(context,element);
		if (returned!=null)
			return returned;
		else
			return def;
	}

	/** @return the PropertiesItem's sub-definition for the provided element name
	 * @param context The context to be used for filtering
	 */
	public String getPropertiesItemValue(final Context context, final String element)
	{
		int type = DefinitionFactory.getTypeNb(element);
		String returned = null;
		// A value is returned only when exactly one active child of that type exists. Zero or
		// several matches give null.
		if (type>=0)
		{
			ParameterizationDefinition[] tmp = getDefinitions(context,type);
			if (tmp.length==1)
				returned = tmp[0].getID();
		}
		return returned;
	}

	/** @return the sub-definition of this element for the provided value of constant (or default if not found)
	 * @param context The context to be used for filtering
	 */
	public String getPropertiesItemValue(final Context context, final String element, final String def)
	{
		String returned = getPropertiesItemValue(context,element);
		if (returned!=null)
			return returned;
		else
			return def;
	}
	/** @return the value of the root item labeled name (or null if not found) */
	public synchronized static String getProperty(Context context, String name)
	{
		ParameterizationDefinition[] tmp = getFirstDefinitions(context,name);
		// This returns a value only for a single top-level item of that type with no children, and
		// its ID is the value.
		if ((tmp.length == 1) && (tmp[0].getItems().length == 0))
			return tmp[0].getID();
		else
			return null;
	}
	/** @return the value of the root item labeled name (or default if not found) */
	public synchronized static String getProperty(Context context, String name, String def)
	{
		String returned = getProperty(context,name);
		if (returned == null)
			return def;
		else
			return returned;
	}

	public static synchronized boolean loadAllFilesFromDomain(Context iContext, String iDomain)
	{
		boolean returned = true;
		if ((iContext == null) || (iDomain == null) || ("".equals(iDomain)))
			return false;
		String[] filesFromDomain = CentralConfigurationManager.getDefinitionFileNames(iContext, iDomain);
		for (String fileName : filesFromDomain)
		{
			// Every file is attempted even after a failure, and the result is true only if all of
			// them loaded.
			returned &= addResource(iContext, fileName);
		}
		return returned;
	}
}
