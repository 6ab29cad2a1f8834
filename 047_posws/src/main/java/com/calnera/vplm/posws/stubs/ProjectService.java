/*
 * Implements a web service that creates, queries and updates projects in the matrix database
 * through the Project business object. Each IMethodData method reads its inputs from the request
 * in a fixed order, calls the typed overload of the same name, and writes one output value: an
 * integer status for create and update, or a project list for query. Each typed overload obtains a
 * Context, validates its input, applies changes through Project, and disconnects the context in a
 * finally block. Create and update report their outcome through an IntHolder, with 0 meaning
 * success. The public isAuto field changes how createProject validates and names the new project.
 */
package com.calnera.vplm.posws.stubs;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyDeserializer;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posws.holders.ListOfProjectTypeHolder;
import com.calnera.vplm.posws.interfaces.IProjectService;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.ListOfProjectType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.ProjectType;
import com.calnera.vplm.posws.types.TypeException;
import com.calnera.vplm.posws.types.TypeUtil;
import com.calnera.vplm.posws.xml.ListOfPersonTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfProjectTypeDeserializer;
import com.calnera.vplm.posws.xml.PersonTypeDeserializer;
import com.calnera.vplm.posws.xml.ProjectTypeDeserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Because isAuto is an instance field, setting it once affects every later createProject call on
 * the same instance.
 */
public class ProjectService extends BaseService implements IProjectService {

	// set by the in-process caller for automatic naming: the project ID is then not checked
	public boolean isAuto = false;

	public ProjectService() {
	}

	public ProjectService(Context ctx) {
		super(ctx);
	}
	
	/**
	 * the constants for Service Impl
	 */
    private static final String COMMA = ",";
	private static final String EMPTY = "";
	/**
	 * STAR and COMMA are rejected inside project IDs by createProject and updateProject, and COMMA
	 * also joins the names that queryProject passes to Project.getProjects.
	 */
	private static final String STAR = "*";
	private static final String COM = ";"; 
	private static final String ROLE = "Project";		
	/**
	 * These keys are selected for each project row and read back from the result maps, in
	 * queryProject for all three and in updateProject for the name.
	 */
	private static final String SELECT_OBJECT_ID = "id"; 
    private static final String SELECT_OBJECT_NAME = "name";
    private static final String SELECT_OBJECT_DESP = "description";  
    private static final String Vault = "*";
    /**
     * These are the selection tokens that queryProject matches against the caller's select array;
     * an empty array selects all four.
     */
    private static final String PROJECTBASICS = "BASICS";
    private static final String CHILDS = "CHILDS";
    private static final String PARENT = "PARENT";
    private static final String OTHERS = "OTHERS";
    private static final Logger _trace = Logger
            .getLogger("ProjectWSrv");
    
    private static void debug(final String s) {
    	_trace.traceText(s);
    }

    /**
     * Returns the value as a double-quoted literal for a where clause.
     */
    private static String quoteWhereValue(final String value) {
    	// Backslashes and double quotes are removed rather than escaped, so the value cannot end
    	// the literal early; for example ab"c becomes "abc" with the surrounding quotes.
    	return "\"" + value.replace("\\", "").replace("\"", "") + "\"";
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.calnera.vplm.posws.interfaces.IProjectService#createProject(com.calnera.jsystem.ws.IMethodData)
	 */
	@Override
	public void createProject(IMethodData imethoddata)
    throws XmlDeserializationException, XmlSerializationException,
    ErrorType {
		// Parameters are read in the order they appear on the wire: service key, project, parent
		// project, responsible person, each with its own deserializer instance.
		ServiceKeyDeserializer servicekeydeserializer = new ServiceKeyDeserializer();
	    ProjectTypeDeserializer projectdeserializer = new ProjectTypeDeserializer();
	    ProjectTypeDeserializer projectchilddeserializer = new ProjectTypeDeserializer();
		PersonTypeDeserializer persondeserializer = new PersonTypeDeserializer();
		ServiceKey servicekey = (ServiceKey) imethoddata.readNextInputParam(servicekeydeserializer);
		ProjectType project = (ProjectType) imethoddata.readNextInputParam(projectdeserializer);
    	ProjectType projectparent = (ProjectType) imethoddata.readNextInputParam(projectchilddeserializer);
	    PersonType person = (PersonType) imethoddata.readNextInputParam(persondeserializer);
    	IntHolder intholder = new IntHolder();
	    try
	    {
	    	// The int return value is discarded here, so the client sees only the value left in
	    	// the holder.
	    	createProject(servicekey, project,projectparent,person,intholder);
	    } catch(Exception e) {
			e.printStackTrace();
			if (!(e instanceof ErrorType)) throw new ErrorType(IXmlFault.SoapCode.SERVER, 1, e.getMessage());
		}
	    // A client ErrorType leaves the holder value to answer; any other failure is a server fault.
	    imethoddata.writeNextOutputParam(intholder.getValue());
	}
	
	public int createProject(ServiceKey servicekey, ProjectType project, ProjectType projectparent, PersonType person,
			IntHolder intholder) throws ErrorType, TypeException, IOException {
		Context context = null;
		try {
            // A context that arrives with the request is reused with a role added; otherwise one
            // is built from the service key. Both paths pass 2 as the role argument, while
            // queryProject passes 1.
            Context context1 = getContextFromRequest();
            if (context1 == null)
                context = TypeUtil.createContextFromPLMKey(servicekey, 2);
            else
                context = TypeUtil.addRoleOnContext(context1, 2);
        }        catch(ErrorType errortype)
        {
            // An ErrorType raised during context setup becomes a client fault with status 1 in the
            // holder; any other setup failure returns status 1 without throwing.
            intholder.setValue(new Integer(1));
            throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, errortype.getMessage());
        }
        catch(Exception e) {
			intholder.setValue(new Integer(1));
			return  1;
        }
		String s = null;
		try{
			debug("createProject()");
			// PLM_ExternalID holds the project name. With isAuto set the name is not validated,
			// and after creation it is overwritten with the name the created object actually
			// received.
			s = project.getAttributeValue("PLM_ExternalID");        				
			// Examples: null, an empty string, "P*" or "P1,P2" each give status 2.
			if(!isAuto && (s == null || s.equals("") || s.indexOf(STAR) >= 0 || s.indexOf(COMMA) >= 0))
			{ 
				// RETURN(2) : project ID is invalid
				debug(" | RETURN(2) : project ID is invalid");
				intholder.setValue(new Integer(2));
				return 2;
			}      		
			debug(" | Project ID: " + s);
			
			// The project name must not exist yet in ENOVIA
			debug(" | == Check project existence");
			boolean flag = Project.doesProjectExists(context, s);
			if(flag)
			{
				// RETURN: (3) : project ID already exists in Enovia
				debug(" | RETURN(3) : project ID already exists in Enovia");
				intholder.setValue(new Integer(3));
				return 3;
			}
			// A responsible login that is null, empty or contains STAR is skipped rather than
			// checked; only a concrete login must exist, otherwise status 4.
			String s1 = person.getAttributeValue("PLM_ExternalID");      	
			if(s1 != null && !s1.equals("") && s1.indexOf(STAR) < 0 && !Person.doesPersonExists(context, s1))
			{
				// RETURN(4) : Project Responsible (login) do not exist in Enovia
				debug(" | RETURN(4) : Project Responsible: " + s1 + " does not exist");
				intholder.setValue(new Integer(4));	            		
				return 4;
			}
			String parent = projectparent.getAttributeValue("PLM_ExternalID");
			if(parent != null && !parent.equals("") && parent.indexOf(STAR) < 0)
			{      		
				// After this point flag is true only when a non-empty parent without STAR was
				// given and exists, because the earlier existence check returned on true. The
				// branch after creation depends on this value.
				flag = Project.doesProjectExists(context, parent);	              		
				if(!flag)
				{
					//RETURN(5) : project Parent (for the project) not exist
					debug(" | RETURN(5) : project parent: " + parent + "does not exist");
					intholder.setValue(new Integer(5));
					return 5;	             		
				}	             	 
			}             
			// Every project child must be valid and exist in Enovia
			StringList vector = project.getProjectChildList();   		  
			// Children are checked in list order and the first failure decides the status. A null,
			// empty or exact STAR name gives 7 before any lookup, and a missing project gives 6.
			// Only exact equality with STAR is tested, so a name such as A* is looked up as is.
			if(vector != null && !vector.isEmpty())
			{
				Iterator iterator = vector.iterator();
				while(iterator.hasNext())
				{
					String s2ch = (String)iterator.next();
					if(s2ch == null || s2ch.equals("") || s2ch.equals(STAR))
					{
						// RETURN(7) : a project child is invalid 
						intholder.setValue(new Integer(7));
						return 7;
					}	
					if(!Project.doesProjectExists(context, s2ch))
					{
						//	RETURN(6) : project child do not exist in Enovia
						debug(" | RETURN(6) : project child: " + s2ch + "does not exist");
						intholder.setValue(new Integer(6));	             		
						return 6;	             		
					}
				}
			}	             		
			Project project1 = new Project();

			// attrs is empty unless isAuto is set, in which case V_Name becomes the title. The
			// project is created under name s with the PnO project policy, in the vault named by
			// the vault_eServiceProduction schema property.
			Map attrs = new HashMap();
			if(isAuto) attrs.put(Project.ATTRIBUTE_TITLE, project.getAttributeValue("V_Name"));
			project1.create(context, s, Project.POLICY_PNO_PROJECT, PropertyUtil.getSchemaProperty("vault_eServiceProduction"),attrs);
			// This writes the created name back into the caller's ProjectType, so the caller's
			// object holds the real name after the call.
			if(isAuto) project.setAttributeValue("PLM_ExternalID", project1.getName(context));

			// s3 stays empty when a parent is set, so the Team rules below never apply in that
			// case and Accreditation is always stored when given.
			String s3 = "";
			if(flag)
			{
				//sets the Parent project (after its creation)
				PLMSecurityManager plmsecuritymanager = new PLMSecurityManager(context);

				// The pop must follow the push so that the calls after it run under the caller's
				// own context again.
				plmsecuritymanager.pushUserAgentContext();
				project1.setParentProject(context, parent);
				plmsecuritymanager.popUserAgentContext();
			} 
			else
			{  
				// Solution and Family are only set on projects without a parent
				s3 = project.getAttributeValue("Solution");           		

				if(s3 != null && s3.length() > 0)
				{
					debug(" | == Set project solution (" + s3 + ")");
					project1.setSolution(context, s3);
				}
				String s4 = project.getAttributeValue("Family");
				if(s4 != null && s4.length() > 0)
				{ 
					debug(" | == Set project family (" + s4 + ")");
					project1.setFamily(context, s4);
				}	             		
			}
			if(vector != null && !vector.isEmpty())
			{
				debug(" | == Set project childs (" + vector.size() + " child)");
				// Every child was confirmed to exist above, so the whole list is passed in a
				// single call.
				project1.addChildProjects(context,vector);	        	              			
			}
			// V_id carries the description text; a null or empty value leaves the description
			// unset.
			String description = project.getAttributeValue("V_id");
			debug(" | == Set project description (" + description + ")");
			if(description != null && !description.equals("")){
				project1.setDescription(context,description);
			}

			String Accreditation=project.getAttributeValue("Accreditation");
			// For a Team solution the accreditation is not stored as an accreditation; it may be
			// used as the visibility below instead.
			if(Accreditation != null && Accreditation.length() > 0 && ! "Team".equals(s3)){
				project1.setAccreditation(context, Accreditation);
			}
			String visibility = project.getAttributeValue("Visibility");             	 			            		 
			// An explicit visibility always wins. Only when it is empty and the solution is Team
			// is the accreditation reused. For example, Solution Team with Accreditation A and no
			// Visibility sets visibility A and stores no accreditation.
			if(visibility != null && visibility.length() > 0)
			{
				debug(" | == Set project visibility (" + visibility + ")");
				project1.setVisibility(context, visibility);
			}
			else
				if( "Team".equals(s3) && Accreditation !=null && Accreditation.length()>0 )
				{	            		
					// for a Team solution without visibility, the accreditation is used as visibility
					debug(" | == Set project visibility (" + project.getAttributeValue("Accreditation") + ")");
					project1.setVisibility(context, project.getAttributeValue("Accreditation"));
				}	             		
		}catch(MatrixException ep){
			System.out.println(ep.toString());
			
			// A name clash is detected by matching the exception text and puts 3 in the holder;
			// any other MatrixException puts -1. The method returns -1 in both cases, and the
			// wrapper answers with the holder value.
			if(ep.toString().contains("Name '"+s+"' not unique")){
				intholder.setValue(new Integer(3));
			}
			else
				intholder.setValue(new Integer(-1));	       
			return -1;
		} finally {
		
		// The context is disconnected on every path once it has been obtained.
		try{
            // Errors while disconnecting are swallowed, so they cannot replace the status already
            // chosen.
            context.disconnect();
        }
        catch(Exception exception1) { }
		}
        debug(" | Create Project OK");
        // This line is reached only when every check passed and no MatrixException occurred. Other
        // exception types pass through the finally to the wrapper, which turns them into a server
        // fault.
        intholder.setValue(new Integer(0));
        return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.calnera.vplm.posws.interfaces.IProjectService#queryProject(com.calnera.jsystem.ws.IMethodData)
	 */
	@Override
	public void queryProject(IMethodData imethoddata)
			throws XmlDeserializationException, XmlSerializationException,
			ErrorType {
		ServiceKeyDeserializer servicekeydeserializer = new ServiceKeyDeserializer();
		ListOfProjectTypeDeserializer  listprojectdeserializer = new ListOfProjectTypeDeserializer();
		ListOfProjectTypeDeserializer projectchild = new ListOfProjectTypeDeserializer();
		ListOfPersonTypeDeserializer listpersondeserializer = new ListOfPersonTypeDeserializer();
        // Inputs are read in this wire order: service key, projects to find, a child project list,
        // a person list, and a string array of selections.
        ServiceKey servicekey = (ServiceKey)imethoddata.readNextInputParam(servicekeydeserializer);
        ListOfProjectType listofproject = (ListOfProjectType)imethoddata.readNextInputParam(listprojectdeserializer);
        ListOfProjectType listofprojectchild = (ListOfProjectType)imethoddata.readNextInputParam(projectchild);
        ListOfPersonType listofperson = (ListOfPersonType)imethoddata.readNextInputParam(listpersondeserializer);
        String as[] = (String[])imethoddata.readNextInputParam();
        ListOfProjectTypeHolder projectlistholder = new ListOfProjectTypeHolder();
        try
        {
        	queryProject(servicekey, listofproject,listofprojectchild,listofperson, as, projectlistholder);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	// Unlike create and update, every failure here, including ErrorType, becomes a server
        	// fault and no list is written.
        	throw new ErrorType(IXmlFault.SoapCode.SERVER, 1, e.getMessage());
        }
        imethoddata.writeNextOutputParam(projectlistholder.getValue());		
	}

	public ListOfProjectType queryProject(ServiceKey servicekey, ListOfProjectType listofproject, ListOfProjectType listofprojectchild, ListOfPersonType listofperson,String[] astring,
    ListOfProjectTypeHolder listofprojectholder)
    throws ErrorType, FrameworkException, MatrixException, Exception {

		ListOfProjectType listofprojecttype = new ListOfProjectType();
		Context context = null;
		try
		{
			Context context1 = getContextFromRequest();
			if(context1 == null)
				context = TypeUtil.createContextFromPLMKey(servicekey, 1);
			else
				context = TypeUtil.addRoleOnContext(context1, 1);
		}
		catch(Exception e)
		{
			// A failed context setup is not reported as a fault; an empty list is stored in the
			// holder and returned.
			listofprojectholder.setValue(listofprojecttype);
			return listofprojecttype;
		}
		try {
		debug("queryProject()");
       
		//Select Project Informations
		StringList projectSelect = new StringList();
		// Caller strings are kept as given and only the four tokens are recognised later. Name, id
		// and description are returned for every project whatever is selected.
		if(astring.length>0)
		{
			for(int j=0;j<astring.length;j++)
			{
				debug(" | Select: " + astring[j]);	
				projectSelect.addElement(astring[j]);
			}		
		}
		else
		{
			debug(" | Select: ALL");	
			projectSelect.addElement(PROJECTBASICS);
			projectSelect.addElement(CHILDS);
			projectSelect.addElement(PARENT);
			projectSelect.addElement(OTHERS);		
		}
		//filter the results (only the BASICS fields)
		StringList projectProperties = new StringList();
		StringBuffer selectCriteria = new StringBuffer();
		projectProperties.addElement(SELECT_OBJECT_NAME);
		projectProperties.addElement(SELECT_OBJECT_ID);
		projectProperties.addElement(SELECT_OBJECT_DESP);
	
		StringBuffer ProjectFilters = new StringBuffer();
		boolean hasSolution = false;
		Iterator iterator = listofproject.iterator();
		//select projects in  table 
		while (iterator.hasNext()) 
		{
			ProjectType obj = (ProjectType)iterator.next();
			// Append comma
			if(!ProjectFilters.toString().equals(EMPTY) && iterator.hasNext() || (!ProjectFilters.toString().equals(EMPTY) && !iterator.hasNext()))
				ProjectFilters.append(COMMA);

			String Solution = (String)obj.getAttributesValues().get("Solution");
			// each project gets its own clause, so its Solution filter applies to it alone
			if(selectCriteria.length() > 0)
				selectCriteria.append(" || ");
			// Example: project A with Solution S and project B without one give (name ~= "A" &&
			// attribute[PnO Solution] ~~ "S") || (name ~= "B").
			selectCriteria.append("(name ~= ");
			// String.valueOf turns a missing ID into the text null, which is then quoted like any
			// other name.
			selectCriteria.append(quoteWhereValue(String.valueOf(obj.getAttributeValue("PLM_ExternalID"))));
			//if a Solution filter is given
			if(Solution != null && !obj.getAttributeValue("Solution").equals("")) 
			{
				// query project Solution
				hasSolution = true;
				selectCriteria.append(" && attribute[PnO Solution] ~~ ");
				selectCriteria.append(quoteWhereValue(obj.getAttributeValue("Solution")));
			}
			selectCriteria.append(")");
			// query project name We query the project given in entry
			ProjectFilters.append(obj.getAttributeValue("PLM_ExternalID"));
			debug(" | ProjectFilter: " + ProjectFilters);
			debug(" | Project WhereClause: " + selectCriteria);
		}
	
		// the where clause is only needed when a Solution filter is given
		if(!hasSolution)
			selectCriteria.setLength(0);
		//find matching projects
		MapList projectlist = Project.getProjects(context, ProjectFilters.toString(), projectProperties,
		                            selectCriteria.toString());
		Iterator iterator1 = projectlist.iterator();
		while (iterator1.hasNext()) 
		{
			StringList attributeName = new StringList();
			StringList attributeValue = new StringList();
			StringList projectchild = new StringList();
			Map map = (Map)iterator1.next();
			// Each row carries the three keys selected in projectProperties, and these are the
			// only fields read from it.
			String ProjecteId = (String)map.get((Object)SELECT_OBJECT_ID);
			String ProjectName = (String)map.get((Object)SELECT_OBJECT_NAME);
			String description = (String)map.get((Object)SELECT_OBJECT_DESP);		
	
			debug(" |= Project ID: " + ProjectName);
			String accreditation = "";
			String parent = "";
			String visibility = "";
			String family = "";
			String solutions="";
			// The project is opened only when a token other than BASICS is selected; otherwise
			// children stay empty and parent, family, visibility, solution and accreditation stay
			// empty strings.
			if(projectSelect.contains(CHILDS) || projectSelect.contains(PARENT) || projectSelect.contains(OTHERS))
			{
				// open the project
				Project project = new Project(ProjecteId);
				project.open(context);

				// get Project Child names
				if(projectSelect.contains(CHILDS))
				{
					debug(" |== project (" + ProjectName + ") get child");
					// Children are fetched one level deep with the same three properties and no
					// where clause, and only their names are kept.
					MapList projectChildList = project.getChildProjects(context,1,projectProperties,EMPTY);
					Iterator iterator2 = projectChildList.iterator();
					while (iterator2.hasNext()) 
					{
						Map map2 = (Map)iterator2.next();
						String childId = (String)map2.get((Object)SELECT_OBJECT_NAME);
						if(childId != null)
							projectchild.addElement(childId);
					}      
				}
				//get project Parent name
				if(projectSelect.contains(PARENT))
				{
					// A project without a parent leaves parent as an empty string.
					Project projectparent = project.getParentProject(context);
					if(projectparent != null){
						projectparent.open(context);
						parent = projectparent.getName(context);
						debug(" |== project (" + ProjectName + ") parent (" + parent + ")");
					}
				}
		
				// get other project information
				if(projectSelect.contains(OTHERS))
				{
					family = project.getFamily(context);
					debug(" |== project (" + ProjectName + ") family (" + family + ")");
					visibility = project.getVisibility(context);
					debug(" |== project (" + ProjectName + ") visibility (" + visibility + ")");
					solutions = project.getSolution(context);
					debug(" |== project (" + ProjectName + ") solution (" + solutions + ")");
					accreditation = project.getAccreditation(context);
					debug(" |== project (" + ProjectName + ") accreditation (" + accreditation + ")");
				}
			}
			// The attribute name and value lists are always empty here; all returned data travels
			// in the constructor's named fields.
			ProjectType projectType = new ProjectType(ProjectName,description,parent,attributeName,projectchild,attributeValue,accreditation,solutions,family,visibility);
			listofprojecttype.addProjectToList(projectType);
		}
		debug(" |OK");
		listofprojectholder.setValue(listofprojecttype);
		return listofprojecttype;
		} finally {
			// context is non-null here, because a failed setup returned before this try began.
			context.disconnect();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calnera.vplm.posws.interfaces.IProjectService#updateProject(com.calnera.jsystem.ws.IMethodData)
	 */
	@Override
	public void updateProject(IMethodData imethoddata)
			throws XmlDeserializationException, XmlSerializationException,
			ErrorType {
		ServiceKeyDeserializer servicekeydeserializer = new ServiceKeyDeserializer();
		ProjectTypeDeserializer projectdeserializer = new ProjectTypeDeserializer();
		PersonTypeDeserializer persondeserializer = new PersonTypeDeserializer();
		// Inputs are read in this wire order: service key, project, responsible person.
		ServiceKey servicekey = (ServiceKey)imethoddata.readNextInputParam(servicekeydeserializer);
		ProjectType projecttype = (ProjectType)imethoddata.readNextInputParam(projectdeserializer);
        PersonType person = (PersonType)imethoddata.readNextInputParam(persondeserializer);
        IntHolder intholder = new IntHolder();
        try
        {
        	updateProject(servicekey, projecttype,person,intholder);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	if (!(e instanceof ErrorType)) throw new ErrorType(IXmlFault.SoapCode.SERVER, 1, e.getMessage());
        }
        // A client ErrorType leaves the holder value to answer; any other failure is a server fault.
        imethoddata.writeNextOutputParam(intholder.getValue());		
	}

	public int updateProject(ServiceKey servicekey, ProjectType projecttype,  PersonType person,
			IntHolder intholder) throws ErrorType, MatrixException, TypeException, Exception {
	
		Context context = null;
		
        try
        {
            Context context1 = getContextFromRequest();
            if(context1 == null){
                // Context setup follows createProject: role argument 2, status 1 on failure, and a
                // client fault when the failure is an ErrorType.
                context = TypeUtil.createContextFromPLMKey(servicekey, 2);
            }else{
                context = TypeUtil.addRoleOnContext(context1, 2);
            }
        }
        catch(ErrorType errortype)
        {
            intholder.setValue(new Integer(1));
            throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, errortype.getMessage());
        }
        catch(Exception e)
        {
        	intholder.setValue(new Integer(1));
            return 1;        	
        }

        try {
        debug(" UpdateProject()");
        String s2 = projecttype.getAttributeValue("PLM_ExternalID"); 
	
        // CHECK project name first ( must NOT = null, must NOT contains * or ,(coma)
        if(s2 == null || s2.equals("") || s2.indexOf(STAR) >= 0 || s2.indexOf(COMMA)>=0)
		{     	
        	intholder.setValue(new Integer(2));
			return 2;
		}

		debug(" |= Project Name : " + s2);
		// CHECK if project exist or NOT !
        boolean flag = Project.doesProjectExists(context, s2);
        if(!flag)
        {    		
        	intholder.setValue(new Integer(3));
        	// RETURN : (3) project name do not exist in Enovia	
        	return 3;
        }
        
        //Person must exists !
		String s3 = person.getAttributeValue("PLM_ExternalID");    	
        // Unlike createProject, a login containing COMMA is also skipped rather than checked.
        if(s3 != null && !s3.equals("") && s3.indexOf(STAR) < 0 && s3.indexOf(COMMA)<0 && !Person.doesPersonExists(context, s3)){
        	intholder.setValue(new Integer(4));
        	return 4;
        }				
	
        //Look up the project to update
        MapList projectParent = Project.getProjects(context, s2,new StringList() , EMPTY);
		//firstly, must get Project ID
        Map map = new HashMap();
		Iterator iterator = projectParent.iterator();
		while (iterator.hasNext())
		{
			map = (Map)iterator.next();
		}				
		String projectid = (String)map.get("id");
    	Project project = new Project(projectid);
    	project.open(context);
        
		//if there is a PRoject Parent or a Project Child
		//get the requested parent of the project
		String s4 = projecttype.getAttributeValue("Project_Parent");
		debug(" |= Project Parent Name : " + s4);	      		
		StringList vector = projecttype.getProjectChildList();
		//check if there a project parent or not
		//avoid null pointer exception
		boolean flag2 = false;//== true if project parent exist in Enovia
		// The current parent name and current child names are loaded only when a parent or
		// children are requested, because they are needed only for the checks that follow.
		if(s4 != null || (vector != null && !vector.isEmpty())) {      		
			Project projectparent;
			String nameparent = null;
			projectparent = project.getParentProject(context);
			if(projectparent!=null){
				projectparent.open(context);
				nameparent = projectparent.getName(context);
			}
			//get all project child to check if Parent Project exist in table
			StringList strinlist = new StringList();//names of the current project children
			StringList projprop = new StringList();//used to get project information
			projprop.addElement(SELECT_OBJECT_NAME);
			MapList projectchild = project.getChildProjects(context,1,projprop,EMPTY);
			Iterator iter = projectchild.iterator();
			while(iter.hasNext())
			{
				Map mapChild = (Map)iter.next();
				String childName = (String)mapChild.get((Object)SELECT_OBJECT_NAME);	      				
				strinlist.addElement(childName);			
			}
      		   	
			// =========>	CHECK PROJECT PARENT		<==========	
			if(s4 != null && !s4.equals(EMPTY)){          		
				flag2 = Project.doesProjectExists(context, s4);          		
				if(!flag2){
					intholder.setValue(new Integer(5));
	        		// RETURN : (5) project Parent do not exist in Enovia, so can't be put as parent	       		
	        		return 5;
				}
				// A project that is already a child of this one cannot become its parent, which
				// gives status 7.
				if(strinlist.indexOf(s4) >= 0){
					intholder.setValue(new Integer(7));           		
					return 7;          			
				}          			
			}// end IF

			// =========>	CHECK PROJECT CHILD		<========== 
		    if(vector != null && !vector.isEmpty())
		    {
		    	Iterator iterator2 = vector.iterator();
		    	String s5ch = null;
		        // The first bad child ends the loop, checked in this order: 8 for a valid name
		        // with no project, 9 for a name already among the current children, 10 for the
		        // current parent's name, and 11 for a null, empty or STAR name. An empty entry
		        // that is not a current child or the parent therefore gives 11.
		        do{
		        	if(!iterator2.hasNext()) break;
		            // Project Child should exist in ENOVIA
		            s5ch = (String)iterator2.next();
		            boolean validchild = s5ch != null && !s5ch.equals(EMPTY) && !s5ch.equals(STAR);
		        
		            if(validchild && !Project.doesProjectExists(context, s5ch)){
		            	intholder.setValue(new Integer(8));
		            	// RETURN : (8) project Child (for the project) do not exist in Enovia
		            	return 8;	             		
		            }
		            if(strinlist.indexOf(s5ch) >= 0){
		            	intholder.setValue(new Integer(9));          			
		            	return 9;	
		            }	          			
		            if(s5ch != null && s5ch.equals(nameparent)){	          				
		            	intholder.setValue(new Integer(10));
		            	return 10;		         				
		            }
		            if(!validchild){
		            	intholder.setValue(new Integer(11));
		            	return 11;
		            }          		
		        }	while(true);          		        		
		      }
		}// END_IF

              // Updates are applied only after every check passed, and each field is written only
              // when it was supplied.
              String s5 = projecttype.getAttributeValue("V_id");
              if(s5 != null && !s5.equals(EMPTY))
              {
                  project.setDescription(context, s5);
              }

              
               String Visibility = projecttype.getAttributeValue("Visibility"); 
               if(Visibility != null && Visibility.length() >0){
                    project.setVisibility(context, Visibility);
               }

                  // flag2 is true only when a non-empty parent exists and is not already a child
                  // of this project.
                  if(flag2)
                  {
                           debug("setParentProject() :" + s4);          		
                           project.setParentProject(context, s4);          		         
                  }	        	         
                 if(vector != null && !vector.isEmpty())
                 {
                      project.addChildProjects(context,vector);	        	              			
                  }   

                  String accreditation = projecttype.getAttributeValue("Accreditation");
                  if(accreditation!=null && accreditation.length()>0)
                	  	project.setAccreditation(context, accreditation);        	 		

                 // Exceptions from the Project calls propagate after the finally; the wrapper
                 // turns them into a server fault unless they are an ErrorType.
                 intholder.setValue(new Integer(0));
                 return 0;
        } finally {
                     // The context is disconnected on every path once it has been obtained.
                     context.disconnect();
        }

	}

}
