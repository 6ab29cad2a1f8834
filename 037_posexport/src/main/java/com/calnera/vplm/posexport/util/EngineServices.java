/*
 * Turns organizations, people, roles, projects, security contexts, groups, disciplines and POS
 * tables into rows of strings for export, plus a filtered AttributeList and a single identifier
 * for generic objects. Each value method rejects a null argument, usually opens the object with
 * the given Context, and reads names and attributes into a fixed column order with the identifier
 * first. A MatrixException, or for disciplines and tables any Throwable, is rethrown as
 * ExecutionException carrying only its message. The get...UnmanagedAttributes methods list the
 * attribute names exported with each type. No state is kept between calls.
 */
package com.calnera.vplm.posexport.util;

import com.lanvebex.pos.resource.interfaces.IPLMxPosAbstractTable;
import com.lanvebex.pos.resource.interfaces.IPLMxPosDiscipline;
import com.calnera.apps.common.BusinessUnit;
import com.calnera.apps.common.Company;
import com.calnera.apps.common.Department;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainObject;
import com.calnera.vplm.posbusinessmodel.BusinessRole;
import com.calnera.vplm.posbusinessmodel.GroupProxy;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posexport.ExecutionException;
import com.calnera.vplm.posexport.ExportException;
import com.calnera.vplm.posimpexp.util.EngineBaseServices;
import com.calnera.vplm.posmodel.license.LicenseInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * All members are static, and the private constructor keeps callers from creating instances.
 */
public final class EngineServices extends EngineBaseServices 
{
    // ************************************************************************
    // CONTANTS
    // ************************************************************************
    public static final String ATTRIBUTE_DISTINGUISHED_NAME = "Distinguished Name";

    /**
     * Separator between products in a person's security context row. getTableValues also puts it
     * in the table header as the list separator, and it equals the literal "," used for the joins
     * there.
     */
    public static final String VALUE_PERSONCONTEXT_PRODUCTSEPARATOR = ",";
    
    /**
     * This class does not support instanciation.
     */    
    private EngineServices()
    {
        super();
    }

    // ************************************************************************
    // BUSINESS UNITS
    // ************************************************************************

    /**
     * Returns values to be exported for a given business unit (unique identifier is the first element).
     */
    public static String[] getBusinessUnitValues(Context context, BusinessUnit businessUnit) throws ExportException {
        // A null argument fails at once with the unchecked IllegalArgumentException rather than
        // ExecutionException, as in every value method below.
        if( businessUnit == null) {
            throw new IllegalArgumentException("Business unit must not be null");
        }

        try {
            // The unit is opened before its name, parent and description are read.
            businessUnit.open(context);
            Organization parentOrg = getParentOrganization(context, businessUnit);
            // A business unit must have a parent organization, so a unit without one is rejected
            // with ExecutionException; companies, by contrast, may have no parent.
            if( parentOrg == null) {
                throw new ExecutionException("Business unit has no parent: " + businessUnit.getName());
            }

            // Row layout: name, parent organization name, description.
            return new String[] {
               businessUnit.getName(),
               parentOrg.getName(),
               businessUnit.getDescription(context)
            }; 

        } catch (MatrixException e) {
            // Only the message is passed on; the MatrixException itself is not attached as a
            // cause.
            throw new ExecutionException(e.getMessage());
        }
    }

    // ************************************************************************
    // COMPANIES
    // ************************************************************************

    /**
     * Returns values to be exported for a given company (unique identifier is the first element).
     */
    public static String[] getCompanyValues(Context context, Company company) throws ExportException {
        if( company == null) {
            throw new IllegalArgumentException("Company must not be null");
        }

        try {
            company.open(context);
            // A company may be top level: a null parent is written as an empty string in the
            // second column.
            Company parentCompany = getParentCompany(context, company);

            return new String[] {
               company.getName(),
               parentCompany != null ? parentCompany.getName() : "",
               company.getDescription(context)
            }; 

        } catch (MatrixException e) {
            throw new ExecutionException(e.getMessage());
        }
    }

    // ************************************************************************
    // DEPARTMENTS
    // ************************************************************************

    /**
     * Returns values to be exported for a given department (unique identifier is the first element).
     */
    public static String[] getDepartmentValues(Context context, Department department) throws ExportException {
        if( department == null) {
            throw new IllegalArgumentException("Department must not be null");
        }

        try {
            department.open(context);
            Organization parentOrg = getParentOrganization(context, department);
            // Same rule as for business units: a department without a parent organization is
            // rejected.
            if( parentOrg == null) {
                throw new ExecutionException("Department has no parent: " + department.getName());
            }

            return new String[] {
               department.getName(),
               parentOrg.getName(),
               department.getDescription(context)
            }; 

        } catch (MatrixException e) {
            throw new ExecutionException(e.getMessage());
        }
    }

    // ************************************************************************
    // OBJECT (GLOBAL)
    // ************************************************************************
    
    /**
     * Returns a list of all attributes with a non-empty value for a given object.
     */
    public static AttributeList getObjectAttributeValues(Context context, DomainObject object) throws ExportException
    {
        if (object == null)
            throw new IllegalArgumentException("Object must not be null");

        try
        {
            // Fetches the object's attributes with the flag false, then drops those whose value is
            // empty.
            AttributeList attributes = object.getAttributeValues(context,false);
            for (int i = 0; i < attributes.size(); i++)
            {
                String attrValue = attributes.get(i).getValue();
                // Removing shifts later elements left, so i is stepped back to recheck the same
                // index; e.g. values ["a","","","b"] remove index 1, then index 1 again, leaving
                // ["a","b"].
                if (attrValue.length() == 0)
                    attributes.remove(i--);
            }
            // The list returned is the one from getAttributeValues, changed in place.
            return attributes;
        }
        catch (MatrixException e)
        {
            throw new ExecutionException(e.getMessage());
        }
    }

    
    /**
     * Returns the unique identifier of an object. The object type must be one of the following:
     * <ul>
     * <li>DomainObject</li>
     * <li>IPLMxPosDiscipline</li>
     * <li>IPLMxPosAbstractTable</li>
     * </ul>
     */
    public static String getObjectIdentifier(Context context, Object object) throws ExportException
    {
        if (object == null)
        {
            throw new IllegalArgumentException("Object must not be null");
        }

        // The checks run in order DomainObject, discipline, table, so an object matching more than
        // one type gets its DomainObject name; isAssignableFrom on the runtime class acts like
        // instanceof here.
        if (DomainObject.class.isAssignableFrom(object.getClass()))
        {

            DomainObject dobj = (DomainObject) object;
            return dobj.getName();
        }
        else
        {
        	if (IPLMxPosDiscipline.class.isAssignableFrom(object.getClass()))
        	{

                IPLMxPosDiscipline dobj = (IPLMxPosDiscipline) object;
                // A discipline's name is read from the V_Name entry of its attribute map.
                return (String) dobj.getAttributes().get("V_Name");

        	}
        	else
        	{
        		if (IPLMxPosAbstractTable.class.isAssignableFrom(object.getClass()))
        		{

        			IPLMxPosAbstractTable tobj = (IPLMxPosAbstractTable) object;
        			return tobj.getPLMIdentifier();
        		}
        	}

        	// Reached only when none of the three types matched.
        	throw new IllegalArgumentException("Invalid object type " + object.getClass().getName());

        } /* Else */
    }

    // ************************************************************************
    // PERSON
    // ************************************************************************

    /**
     * Returns a list of all unmanaged person attributes to be exported.
     */
	public static String[] getPersonUnmanagedAttributes() throws ExportException 
	{
        // A new array is built on each call, so a caller that changes it does not affect later
        // calls.
        return new String[] {ATTRIBUTE_DISTINGUISHED_NAME, PeopleConstants.ATTRIBUTE_CASUAL_HOUR};
    }

    /**
     * Returns values to be exported for a given person (unique identifier is the first element).
     */
    public static String[] getPersonValues(Context context, Person person) throws ExportException {
        if (person == null) {
            throw new IllegalArgumentException("Person must not be null");
        }

        try 
        {
            person.open(context);
            
            // Get parent company
            Company company = person.getCompany(context);
            // Every exported person needs a company, whose name fills the second column.
            if( company == null) {
                throw new ExecutionException("Person has no parent: " + person.getName());
            }
            
            // Row: name, company name, distinguished name, casual hour attribute.
            return new String[] {
                person.getName(),
                company.getName(),
                person.getAttributeValue(context, ATTRIBUTE_DISTINGUISHED_NAME),
                person.getAttributeValue(context, LicenseInfo.ATTRIBUTE_CASUAL_HOUR),
            }; 

        } 
        catch (MatrixException e)
        {
            throw new ExecutionException(e.getMessage());
        }
    }
    
    /**
     * Returns values to be exported for a given person membership (unique identifier is the first element).
     */
    public static String[] getPersonMembershipValues(Context context, Organization organization) throws ExportException 
    {
        if( organization == null) {
            throw new IllegalArgumentException("Organization must not be null");
        }

        try 
        {
            // Membership rows hold only the organization name; the organization is opened first.
            organization.open(context);
            return new String[] {
               organization.getName()
            }; 

        } 
        catch (MatrixException e) 
        {
            throw new ExecutionException(e.getMessage());
        }
    }

    /**
     * Returns values to be exported for a security context assigned to a person. If products are given,
     * the separator and the products joined by that separator follow the context name.
     */
    public static String[] getPersonSecurityContextValues(Context context, SecurityContext ctx, String[] products) throws ExportException 
    {        
        if( ctx == null) 
            throw new IllegalArgumentException("Security context must not be null");
        
        try 
        {
            ctx.open(context);
            int index = 0;
            // One column when no products are given, otherwise three: name, separator, joined
            // products. E.g. products {"A","B"} give {ctxName, ",", "A,B"}, and an empty array
            // gives {ctxName}.
            String[] values = new String[products.length == 0 ? 1 : 3];
            values[index++] = ctx.getName(context);
            if (0 < products.length)
            {
                values[index++] = VALUE_PERSONCONTEXT_PRODUCTSEPARATOR;
                values[index] = "";
                for (int i = 0; i < products.length; i++)
                {
                    // A separator goes before every product except the first, tested by whether
                    // the joined text is still empty.
                    if (0 < values[index].length())
                        values[index] += VALUE_PERSONCONTEXT_PRODUCTSEPARATOR;
                    values[index] += products[i];
                }
            }
            // The context is closed again once its name has been read.
            ctx.close(context);
            return values;

        } 
        catch (MatrixException e) 
        {
            throw new ExecutionException(e.getMessage());
        }

    }


    // ************************************************************************
    // PROJECTS
    // ************************************************************************
    
    /**
     * Returns a list of all unmanaged attributes to be exported.
     */
    public static String[] getProjectUnmanagedAttributes() throws ExportException {
        // Attribute names exported with each project row; a new array per call.
        return new String[] {Project.ATTRIBUTE_SECURITY_LEVEL, 
                             Project.ATTRIBUTE_FAMILY, 
                             Project.ATTRIBUTE_SOLUTION, 
                             Project.ATTRIBUTE_VISIBILITY, 
                             Project.ATTRIBUTE_TITLE};
    }
    /**
     * Returns values to be exported for a given project (unique identifier is the first element).
     */
    public static String[] getProjectValues(Context context, Project project) throws ExportException {
        if (project == null) {
            throw new IllegalArgumentException("Project must not be null");
        }

        try 
        {
            project.open(context);
            // A project without a parent gets an empty second column.
            Project parentProject = project.getParentProject(context);
            // Row: name, parent name, description, solution, family.
            return new String[] {
                project.getName(context),
                parentProject == null ? "" : parentProject.getName(context),
                project.getDescription(context),
                project.getSolution(context),
                project.getFamily(context)
            }; 

        } catch (MatrixException e) {
            throw new ExecutionException(e.getMessage());
        }
    }
    
    // ************************************************************************
    // ROLES
    // ************************************************************************
    
    /**
     * Returns a list of all unmanaged attributes to be exported.
     */
    public static String[] getRoleUnmanagedAttributes() throws ExportException {
        return new String[] {BusinessRole.ATTRIBUTE_SECURITY_LEVEL, 
                             BusinessRole.ATTRIBUTE_FAMILY, 
                             BusinessRole.ATTRIBUTE_SOLUTION};
    }

    /**
     * Returns values to be exported for a given Role (unique identifier is the first element).
     */
    public static String[] getRoleValues(Context context, BusinessRole role) throws ExportException {
        if (role == null) {
            throw new IllegalArgumentException("Role must not be null");
        }
        
        try {
            role.open(context);
            // A role without a parent gets an empty second column; the row follows the same
            // five-column layout as projects.
            BusinessRole parentRole = role.getParentRole(context); 
            return new String[] {
                role.getName(context),
                parentRole == null ? "" : parentRole.getName(context),
                role.getDescription(context),
                role.getSolution(context),
                role.getFamily(context)
            }; 

        } catch (MatrixException e) {
            throw new ExecutionException(e.getMessage());
        }
    }

    /**
     * Returns values to be exported for a given Role ancestor.
     */
    public static String[] getRoleAncestorValues(Context context, BusinessRole role) throws ExportException {
        if (role == null) {
            throw new IllegalArgumentException("Role must not be null");
        }

        try {
            role.open(context);
            // Ancestor rows hold only the role name.
            return new String[] {
                role.getName(context)
            }; 

        } catch (MatrixException e) {
            throw new ExecutionException(e.getMessage());
        }
    }

    // ************************************************************************
    // SECURITY CONTEXTS
    // ************************************************************************
    
    /**
     * Returns a list of all unmanaged attributes to be exported.
     */
    public static String[] getSecurityContextUnmanagedAttributes() throws ExportException {
        // The only unmanaged attribute exported for a security context is its title.
        return new String[] {SecurityContext.ATTRIBUTE_TITLE};
    }
    
    /**
     * Returns values to be exported for a given Security Context (unique identifier is the first element).
     */
    public static String[] getSecurityContextValues(Context context, SecurityContext ctx) throws ExportException {
        if( ctx == null) {
            throw new IllegalArgumentException("Security context must not be null");
        }

        try {
            ctx.open(context);
            // Row: role name, organization name, project name, description.
            return new String[] {
               ctx.getRoleName(context),
               ctx.getOrganizationName(context),
               ctx.getProjectName(context),
               ctx.getDescription(context)
            }; 

        } catch (MatrixException e) {
            throw new ExecutionException(e.getMessage());
        }
    }

    // ************************************************************************
    // GROUPS
    // ************************************************************************
    
    /**
     * This method is used get  values to be exported for a given group.
     */
    public static String[] getGroupValues(Context context, GroupProxy group) throws ExportException 
    {
        if( group == null) {
            throw new IllegalArgumentException("Group should not be null");
        }

        try 
        {
        	group.open(context);
        	// Fixed three columns: URI, title, description.
        	String[] groupValues = new String[3];
        	
        	groupValues[0] = group.getGroupUri(context );
        	// Only a non-null URI has its angle brackets removed, e.g. "<g1>" becomes "g1"; a null
        	// URI stays null in the row.
        	if (groupValues[0] != null)
        	{
        		groupValues[0] = groupValues[0].replace("<", "");
        		groupValues[0] = groupValues[0].replace(">", "");
        	}
        	groupValues[1] = group.getGroupTitle(context );
        	groupValues[2] = group.getGroupDescription (context );
            return groupValues; 

        } catch (MatrixException e) {
            throw new ExecutionException(e.getMessage());
        }
        finally
        {
        	// Runs on success and failure alike and closes the group if it is still open; a
        	// failure to close is ignored, so it does not replace the returned row or the
        	// exception already thrown.
        	if (group != null && group.isOpen())
        	{
        		try
        		{
        		group.close(context);
        		}
        		catch(MatrixException ex)
        		{
        			
        		}
        	}
        }

    }
    /**
     * Returns a list of all unmanaged attributes to be exported for GROUP object type.
     */
    public static String[] getGroupUnmanagedAttributes() throws ExportException {
        // Attribute names exported with each group row; a new array per call.
        return new String[] {GroupProxy.ATTRIBUTE_GROUP_URI, 
                             GroupProxy.ATTRIBUTE_TITLE, 
                             GroupProxy.ATTRIBUTE_GROUP_CESTAMP,
                             GroupProxy.ATTRIBUTE_GROUP_OFFSET
                            };
    }
    /**
     * This method is used to get the values to be exported for a given group member.
     */
    public static String[] getGroupMembershipValues(Context context, Person person) throws ExportException 
    {
        if( person == null) 
        {
            throw new IllegalArgumentException(" Group Member should not be null");
        }

        try 
        {
        	person.open(context);
        	// A group member row holds just the person's name; the person is closed again in the
        	// finally block.
        	String[] groupMemberValues = new String[1];
        	groupMemberValues[0] = person.getName();
            return groupMemberValues; 

        } catch (MatrixException e) {
            throw new ExecutionException(e.getMessage());
        }
        finally
        {
        	// Same closing as in getGroupValues: close when still open and ignore a close failure.
        	if (person != null && person.isOpen())
        	{
        		try
        		{
        		person.close(context);
        		}
        		catch(MatrixException ex)
        		{
        			
        		}
        	}
        }

    }
    
    
    /**
     * This method is used to get the values of assigned security context  attributes to be exported for a given group.
     */
    public static String[] getGroupSecurityContextValues(Context context, SecurityContext assignedSecurityContext) throws ExportException 
    {
    	if( assignedSecurityContext == null) 
        {
            throw new IllegalArgumentException("Group assigned Security context should not be null");
        }

    	try 
        {
    		assignedSecurityContext.open(context);
        	String[] assignedSecurityContextValues = new String[1];
        	// getName() is called without the Context here, while getPersonSecurityContextValues
        	// uses getName(context).
        	assignedSecurityContextValues[0] = assignedSecurityContext.getName();
            return assignedSecurityContextValues; 

        } catch (MatrixException e) {
            throw new ExecutionException(e.getMessage());
        }
        finally
        {
        	// Closes the context when still open, ignoring a close failure.
        	if (assignedSecurityContext != null && assignedSecurityContext.isOpen())
        	{
        		try
        		{
        			assignedSecurityContext.close(context);
        		}
        		catch(MatrixException ex)
        		{
        			
        		}
        	}
        }

    }

    // ************************************************************************
    // DISCIPLINES
    // ************************************************************************
    
    /**
     * Returns values to be exported for a given discipline (unique identifier is the first element).
     */
    public static String[] getDisciplineValues(Context context, IPLMxPosDiscipline discipline) throws ExportException {
        if( discipline == null) {
            throw new IllegalArgumentException("Discipline must not be null");
        }

        try {
            // Disciplines are not opened; the parent and attributes are read directly. A top-level
            // discipline gets an empty parent column.
            IPLMxPosDiscipline parentDiscipline = discipline.getParentDiscipline(context);
            
            // Row: V_Name, parent V_Name, V_description, each cast from the attribute map.
            return new String[] {
               (String)discipline.getAttributes().get("V_Name"), 
               parentDiscipline != null ? (String)parentDiscipline.getAttributes().get("V_Name") : "",
               (String)discipline.getAttributes().get(("V_description"))
            }; 

        } catch (Throwable t) {
            // Because Throwable is caught, a failed cast or any runtime error also comes out as
            // ExecutionException with just its message.
            throw new ExecutionException(t.getMessage());
        }
    }

    // ************************************************************************
    // TABLES
    // ************************************************************************
    
    /**
     * Creates the output data for a POS table. The first row holds the custo, the type, the list separator,
     * the identifier attribute names and the identifier attribute values (both joined by the separator).
     * Each following row holds an exportable attribute name and its value; multiple values are joined
     * by the separator.
     */
    public static String[][] getTableValues(Context context, IPLMxPosAbstractTable table) throws ExportException {
        if( table == null) {
            throw new IllegalArgumentException("Table must not be null");
        }

        try 
        {
            // The header row holds custo, type, separator, joined identifier names and joined
            // identifier values: five columns.
            List<String> tableHeader = new ArrayList<String>();
            tableHeader.add(table.getCusto());
            tableHeader.add(table.getType());
            // The separator column tells the reader how to split the joined identifier names,
            // identifier values and multi-valued attributes.
            tableHeader.add(VALUE_PERSONCONTEXT_PRODUCTSEPARATOR);
            Map mIdentifier = table.getIdentifierAttributes(context);
            Iterator keys = mIdentifier.keySet().iterator();

            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            // Names and values are appended in the same pass, so position k in one list matches
            // position k in the other; e.g. identifiers {k1=v1, k2=v2} give "k1,k2" and "v1,v2" in
            // the map's iteration order. Commas go only between entries.
            while (keys.hasNext())
            {
                String name = (String) keys.next();
                String value = (String) mIdentifier.get(name);
                sb.append(name);
                sb2.append(value);
                if (keys.hasNext())
                {
                    sb.append(",");
                    sb2.append(",");                    
                }             
            }
            tableHeader.add(sb.toString());
            tableHeader.add(sb2.toString());
            List<String[]> tableContent = new ArrayList<String[]>();
            // The identifier map is passed on to get the attributes to export.
            Map mAttributes = table.getExportableAttributes(context, mIdentifier);
            keys = mAttributes.keySet().iterator();
            while (keys.hasNext())
            {
                String name = (String) keys.next();
                Object value =  mAttributes.get(name);
                // A value is either a String or a String[]; any other type fails the cast below
                // and is rewrapped by the Throwable catch.
                if (value instanceof String)
                    tableContent.add(new String[] {name, (String) value});
                else
                {
                    String[] values = (String[]) value;                    
                    // sb2 is reused: its identifier values were already copied out by toString, so
                    // clearing it here leaves the header unchanged.
                    sb2.setLength(0);
                    // E.g. {"a","b","c"} becomes "a,b,c"; an empty array gives an empty string.
                    for (int i = 0; i < values.length; i++) 
                    {
                        sb2.append(values[i]);
                        if (i < values.length - 1)
                            sb2.append(",");
                    }
                    tableContent.add(new String[] {name, sb2.toString()});
                }               
            }
            // Row 0 is the header; each following row has two columns, name and value, in the
            // map's iteration order.
            String[][] result = new String[1 + tableContent.size()][];
            result[0] = tableHeader.toArray(new String[0]);
            for (int i = 0; i < tableContent.size(); i++)
                result[i + 1] = tableContent.get(i);
            return result; 

        } catch (Throwable t) {
            throw new ExecutionException(t.getMessage());
        }    	
    }
    
    
}
