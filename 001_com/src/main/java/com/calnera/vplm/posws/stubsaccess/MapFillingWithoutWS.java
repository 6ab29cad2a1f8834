/*
 * Converts between loosely typed maps and the typed person, project, role, context and
 * organization objects, in both directions. The *MapFilling methods read maps with mostly
 * lower-case keys such as "city" or "v_email". They copy each value into a new map under the
 * capitalised attribute name that the typed constructor or setter takes, and turn String[] entries
 * into StringLists. The ListOf*MapFilling methods walk indexed keys such as "project0" and
 * "project1" and delegate each entry to the single-item filler. The MapOf* methods go the other
 * way: they read attributes back into fresh maps under indexed keys, and each list-converting one
 * except the name-value one renumbers its result through SortedList so the indices follow
 * PLM_ExternalID order.
 */
package com.calnera.vplm.posws.stubsaccess;

import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfNameValueType;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.ListOfProjectType;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.MixedType;
import com.calnera.vplm.posws.types.NameValueType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.ProjectType;
import com.calnera.vplm.posws.types.RoleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

/**
 * Holds no fields, so one instance can serve any number of calls and no call depends on an earlier
 * one.
 */
public class MapFillingWithoutWS {

    /**
     * Renames the incoming person keys to the attribute names PersonType is built from; for
     * example "v_email" becomes "V_email" and "org_id" becomes "Org_id", while keys already
     * capitalised, such as "IsActive" or "Password", keep their names. Every value is cast to
     * String, so a non-String value raises ClassCastException, while a missing key just stores
     * null.
     */
    public PersonType PersonMapFilling(Map PersonMap){
        
        Map newPersonMap = new HashMap();
        newPersonMap.put("City",  (String)(PersonMap.get("city")));
        newPersonMap.put("State",  (String)(PersonMap.get("state")) );
        newPersonMap.put("Country",  (String)(PersonMap.get("country")));
        newPersonMap.put("PostalCode",  (String)(PersonMap.get("postalCode")));
        newPersonMap.put("Street",  (String)(PersonMap.get("street")));
        newPersonMap.put("Org_id",  (String)(PersonMap.get("org_id")));
        newPersonMap.put("PLM_ExternalID",  (String)(PersonMap.get("PLM_ExternalID")));
        newPersonMap.put("V_distinguished_name",  (String)(PersonMap.get("v_distinguished_name")));
        newPersonMap.put("V_email",  (String)(PersonMap.get("v_email")));
        newPersonMap.put("V_first_name",  (String)(PersonMap.get("v_first_name")));
        newPersonMap.put("V_last_name",  (String)(PersonMap.get("v_last_name")));
        newPersonMap.put("V_phone",  (String)(PersonMap.get("v_phone")));
        newPersonMap.put("V_photo",  (String)(PersonMap.get("v_photo")));
        newPersonMap.put("IsActive", (String)(PersonMap.get("IsActive")));
        newPersonMap.put("Contractor", (String)(PersonMap.get("Contractor")));
        newPersonMap.put("Preferences", (String)(PersonMap.get("Preferences")));
        newPersonMap.put("Password", (String)(PersonMap.get("Password")));
        newPersonMap.put("Accreditation", (String)(PersonMap.get("Accreditation")));
        newPersonMap.put("Work_Phone_Number", (String)(PersonMap.get("Work_Phone_Number")));
        newPersonMap.put("CasualHour", (String)(PersonMap.get("CasualHour")));
        PersonType person = new PersonType(newPersonMap);
        // The context list always starts empty; nothing in PersonMap feeds it.
        StringList membersList1 = new StringList();
        person.setContextList(membersList1);
        StringList orglist = new StringList();
        // list_Org is optional, but when present it must be a String[]; its elements are copied in
        // order, so an absent key and an empty array both give an empty org list.
        if (PersonMap.containsKey("list_Org")) {
            String[] orgListTable = (String[])PersonMap.get("list_Org");	
            for(int i =0 ; i<orgListTable.length ; i++){
                orglist.addElement(orgListTable[i]);					
            }
        }
        person.setOrgList(orglist);
        return person;
    }


    /**
     * Expects the persons under keys "person0" to "person(n-1)", where n is the map size, which is
     * the layout MapOfListOfPersonType and SortedList produce. Any other key makes the loop fetch
     * a null entry, which PersonMapFilling cannot read.
     */
    public ListOfPersonType ListOfPersonMapFilling(Map listOfPersonMap){
        int lonpsize = listOfPersonMap.size();
        ListOfPersonType listOfPerson = new ListOfPersonType();


        for(int i=0; i<lonpsize;i++){
            listOfPerson.addPersonToList(PersonMapFilling((Map)(listOfPersonMap.get("person"+i))));
        }
        return listOfPerson;
    }


    /**
     * Same renaming as PersonMapFilling, applied to projects: "project_Parent" and "v_id" become
     * "Project_Parent" and "V_id", and the other keys keep their names.
     */
    public ProjectType ProjectMapFilling(Map ProjectMap){
        Map newProjectMap = new HashMap();
        newProjectMap.put("Project_Parent",  (String)(ProjectMap.get("project_Parent")));
        newProjectMap.put("V_id",  (String)(ProjectMap.get("v_id")));
        newProjectMap.put("Accreditation",  (String)(ProjectMap.get("Accreditation")));
        newProjectMap.put("Solution",  (String)(ProjectMap.get("Solution")));
        newProjectMap.put("Family",  (String)(ProjectMap.get("Family")));
        newProjectMap.put("Visibility",  (String)(ProjectMap.get("Visibility")));
        newProjectMap.put("PLM_ExternalID",  (String)(ProjectMap.get("PLM_ExternalID")));
        newProjectMap.put("V_Name",  (String)(ProjectMap.get("V_Name")));
        newProjectMap.put("Project_Parent_V_Name",  (String)(ProjectMap.get("Project_Parent_V_Name")));

        ProjectType project = new ProjectType(newProjectMap);

        // Each of the four optional String[] entries (project_Child, Project_Child_V_Name,
        // managers, members) becomes its own StringList; an absent key leaves that list empty
        // rather than null.
        StringList projectChilds = new StringList();
        if (ProjectMap.containsKey("project_Child")) {
            String[] projectstable = (String[])ProjectMap.get("project_Child");	
            for(int i =0 ; i<projectstable.length ; i++){
                projectChilds.addElement(projectstable[i]);					
            }
        }
        project.setProjectChildList(projectChilds);
        
        // Child titles are kept in a list separate from the child ids, so positions in the two
        // lists match only if the caller supplies both arrays in the same order.
        StringList projectTitles = new StringList();
        if (ProjectMap.containsKey("Project_Child_V_Name")) {
            String[] projectstableTT = (String[])ProjectMap.get("Project_Child_V_Name");	
            for(int j =0 ; j<projectstableTT.length ; j++){
                projectTitles.addElement(projectstableTT[j]);					
            }
        }
        project.setProjectChildTitles(projectTitles);

        StringList managersList = new StringList();
        if (ProjectMap.containsKey("managers")) {
            String[] managerstable = (String[])(ProjectMap.get("managers"));	
            for(int i =0 ; i<managerstable.length ; i++){
                managersList.addElement(managerstable[i]);					
            }
        }
        project.setManagersList(managersList);

        StringList membersList = new StringList();
        if (ProjectMap.containsKey("members")) {
            String[] memberstable = (String[])(ProjectMap.get("members"));
            for(int i =0 ; i<memberstable.length ; i++){
                membersList.addElement(memberstable[i]);					
            }
        }
        project.setMembersList(membersList);
        return project;
    }

    /**
     * Same indexed-key contract as ListOfPersonMapFilling, using the keys "project0" and up.
     */
    public ListOfProjectType ListOfProjectMapFilling(Map listOfProjectMap){
        int lopsize = listOfProjectMap.size();
        ListOfProjectType listOfProject = new ListOfProjectType();

        for(int i=0; i<lopsize;i++){
            listOfProject.addProjectToList(ProjectMapFilling((Map)listOfProjectMap.get("project"+i)));
        }
        return listOfProject;
    }


    /**
     * Renames "role_Parent" and "v_id" to "Role_Parent" and "V_id". The child list is gathered
     * first but applied only after RoleType is constructed, as in the other fillers.
     */
    public RoleType RoleMapFilling(Map RoleMap){

        StringList rolechilds = new StringList();
        if (RoleMap.containsKey("role_Child")) {
            String[] rolechildstable = (String[])(RoleMap.get("role_Child"));
            for(int i =0 ; i<rolechildstable.length ; i++){
                rolechilds.addElement(rolechildstable[i]);					
            }
        }
        Map newRoleMap = new HashMap();
        newRoleMap.put("PLM_ExternalID",  (String)(RoleMap.get("PLM_ExternalID")));
        newRoleMap.put("Solution",  (String)(RoleMap.get("Solution")));
        newRoleMap.put("Family",  (String)(RoleMap.get("Family")));
        newRoleMap.put("Accreditation",  (String)(RoleMap.get("Accreditation")));
        newRoleMap.put("Role_Parent",  (String)(RoleMap.get("role_Parent")));
        newRoleMap.put("V_id",  (String)(RoleMap.get("v_id")));
        RoleType rolet= new RoleType(newRoleMap);
        rolet.setRoleChildList(rolechilds);
        return rolet;
    }
    /**
     * Reads the indexed keys "role0" and up; the map must hold only those entries, because its
     * size sets the count.
     */
    public ListOfRoleType ListOfRoleMapFilling(Map listOfRoleMap){
        ListOfRoleType listOfRole = new ListOfRoleType();
        int lorsize = listOfRoleMap.size();
        for(int i=0; i<lorsize;i++){
            listOfRole.addRoleToList(RoleMapFilling((Map)listOfRoleMap.get("role"+i)));
        }
        return listOfRole;
    }

    /**
     * Unlike the other fillers, ContextType is built empty and its attributes are applied
     * afterwards through setAttributesValues. Only v_id, PLM_ExternalID, V_Name and members are
     * read, and members must be a String[] when present.
     */
    public ContextType ContextMapFilling(Map ContextMap){
        Map newContextMap = new HashMap();
        newContextMap.put("V_id",  (String)(ContextMap.get("v_id")));
        newContextMap.put("PLM_ExternalID",  (String)(ContextMap.get("PLM_ExternalID")));
        newContextMap.put("V_Name",  (String)(ContextMap.get("V_Name")));

        ContextType context = new ContextType();

        StringList membersOfContext = new StringList();
        if(ContextMap.containsKey("members")){
            String[] memberstablecontext = ((String[])ContextMap.get("members"));
            for(int i=0 ; i<memberstablecontext.length ; i++){
                membersOfContext.addElement(memberstablecontext[i]);					
            }
        }
        context.setAttributesValues(newContextMap);
        context.setMembersList(membersOfContext);
        return context;
    }

    /**
     * Accepts two input shapes. If ctx_id holds a String[], contexts are built from it and the
     * optional parallel ctx_V_Name array; otherwise the map is read as indexed "context0",
     * "context1" entries. For example, ctx_id {"A","B"} with ctx_V_Name {"Alpha","Beta"} yields
     * two contexts whose V_id and PLM_ExternalID are A and B and whose names are Alpha and Beta.
     */
    public ListOfContextType ListOfContextMapFilling(Map listOfContextMap){
        //Traitement pour les ID seuls
        if(listOfContextMap.get("ctx_id") != null && listOfContextMap.get("ctx_id").getClass()==String[].class){
            String[] ctx_id = (String[])listOfContextMap.get("ctx_id");
            String[] ctx_title = (String[])listOfContextMap.get("ctx_V_Name");
            int lonsize = ctx_id.length;
            ListOfContextType listOfContext = new ListOfContextType();
            // One scratch map is reused for every id. This works because ContextMapFilling copies
            // the values it reads into a new map on each call, and members is reset to an empty
            // array on each pass. When ctx_V_Name is present it must be at least as long as
            // ctx_id.
            Map mapTempo = new HashMap();
            for(int i=0; i<lonsize;i++){
                mapTempo.put("v_id", ctx_id[i]);
                mapTempo.put("members", new String[0]);
                mapTempo.put("PLM_ExternalID", ctx_id[i]);
                // Without titles the V_Name key is never set, so every context gets a null V_Name.
                if(ctx_title!=null)
                mapTempo.put("V_Name", ctx_title[i]);
                listOfContext.addContextToList(ContextMapFilling(mapTempo));
            }
            return listOfContext;
        }
        // Fallback shape: the map size gives the count, so the map must hold only the indexed
        // context entries.
        int lonsize = listOfContextMap.size();
        ListOfContextType listOfContext = new ListOfContextType();
        for(int i=0; i<lonsize;i++){
            listOfContext.addContextToList(ContextMapFilling((Map)listOfContextMap.get("context"+i)));
        }
        return listOfContext;
    }

    /**
     * Chooses between two paths by org_id. A non-null org_id means only an id is known:
     * PLM_ExternalID and V_name both take that id, Org_Parent and V_distinguished_name get the
     * text "null", Org_Type is empty, and the four member lists hold a single empty string.
     * Otherwise every field is read from the map under its lower-case key.
     */
    public OrganizationType OrganizationMapFilling(Map OrganizationMap){
        //Traitement pour les ID seuls
        if(OrganizationMap.get("org_id") != null){
            Map newOrganizationMap = new HashMap();
            String country = (String)OrganizationMap.get("country");
            // A missing country is stored as an empty string rather than null, while the other
            // address fields keep whatever the map holds, null included.
            if(country==null){
                country = "";
            }
            // The same single-element StringList object is handed to all four list setters below.
            StringList stringList = new StringList();
            stringList.addElement("");
            newOrganizationMap.put("City",  (String)(OrganizationMap.get("city")));
            newOrganizationMap.put("Country",  country);
            newOrganizationMap.put("PostalCode",  (String)(OrganizationMap.get("postalCode")));
            newOrganizationMap.put("State",  (String)(OrganizationMap.get("state")));
            newOrganizationMap.put("Street",  (String)(OrganizationMap.get("street")));
            // These placeholders are the four-letter text "null", not Java null.
            newOrganizationMap.put("Org_Parent",  "null");
            newOrganizationMap.put("Org_Type",  "");
            newOrganizationMap.put("PLM_ExternalID",  (String)(OrganizationMap.get("org_id")));
            newOrganizationMap.put("V_distinguished_name",  "null");
            newOrganizationMap.put("V_name",  (String)(OrganizationMap.get("org_id")));

            OrganizationType organization = new OrganizationType(newOrganizationMap);
            organization.setManagersList(stringList);
            organization.setOrgChildList(stringList);
            organization.setUsersHierList(stringList);
            organization.setUsersOpList(stringList);
            return organization;
        }
        // Full path, taken when org_id is absent or null.
        Map newOrganizationMap = new HashMap();
        String country = (String)OrganizationMap.get("country");
        if(country==null){
            country = "";
        }
        StringList stringList = new StringList();
        stringList.addElement("");
        newOrganizationMap.put("City",  (String)(OrganizationMap.get("city")));
        newOrganizationMap.put("Country",  country);
        newOrganizationMap.put("PostalCode",  (String)(OrganizationMap.get("postalCode")));
        newOrganizationMap.put("State",  (String)(OrganizationMap.get("state")));
        newOrganizationMap.put("Street",  (String)(OrganizationMap.get("street")));
        // Here Org_Parent, Org_Type and the other fields come straight from the map, so a missing
        // key stores Java null instead of the text placeholders of the id-only path.
        newOrganizationMap.put("Org_Parent",  (String)(OrganizationMap.get("org_Parent")));
        newOrganizationMap.put("Org_Type",  (String)(OrganizationMap.get("org_Type")));
        newOrganizationMap.put("PLM_ExternalID",  (String)(OrganizationMap.get("PLM_ExternalID")));
        newOrganizationMap.put("V_distinguished_name",  (String)(OrganizationMap.get("v_distinguished_name")));
        newOrganizationMap.put("V_name",  (String)(OrganizationMap.get("v_name")));

        OrganizationType organization = new OrganizationType(newOrganizationMap);

        // The four String[] entries org_Child, users_Op, users_Hier and managers are each
        // optional; an absent key gives an empty list.
        StringList childList = new StringList();
        if (OrganizationMap.containsKey("org_Child")) {
            String[] childListTable = (String[])(OrganizationMap.get("org_Child"));
            for(int i =0 ; i<childListTable.length ; i++){
                childList.addElement(childListTable[i]);					
            }
        }

        organization.setOrgChildList(childList);

        StringList usersOpList = new StringList();
        if (OrganizationMap.containsKey("users_Op")) {
            String[] usersOpListTable = (String[])(OrganizationMap.get("users_Op"));
            for(int i =0 ; i<usersOpListTable.length ; i++){
                usersOpList.addElement(usersOpListTable[i]);					
            }
        }
        organization.setUsersOpList(usersOpList);

        StringList usersHierList = new StringList();
        if (OrganizationMap.containsKey("users_Hier")) {
            String[] usersHierListTable = (String[])(OrganizationMap.get("users_Hier"));
            for(int i =0 ; i<usersHierListTable.length ; i++){
                usersHierList.addElement(usersHierListTable[i]);					
            }
        }
        organization.setUsersHierList(usersHierList);

        StringList managerList = new StringList();
        if (OrganizationMap.containsKey("managers")) {
            String[] managerListTable = (String[])(OrganizationMap.get("managers"));
            for(int i =0 ; i<managerListTable.length ; i++){
                managerList.addElement(managerListTable[i]);					
            }
        }
        organization.setManagersList(managerList);
        return organization;
    }

    /**
     * Copies the array into a new StringList in order; an empty array gives an empty list, and a
     * null array throws NullPointerException.
     */
    public StringList ListOfStringMapFilling(String[] SimpleStringList){
        StringList stringList = new StringList();
        for(int i=0; i<SimpleStringList.length;i++){
            stringList.addElement(SimpleStringList[i]);	             
        }
        return stringList;
    }

    /**
     * Like ListOfContextMapFilling, this accepts either a String[] of names under list_Org or
     * indexed "organization0" entries. In the name-only case each name becomes both v_name and
     * PLM_ExternalID, and every other field holds the text "null". Because the scratch map never
     * has an org_id key, OrganizationMapFilling takes its full path; a name such as X1 therefore
     * yields country "null" rather than empty, and each member list holds one "null" element.
     */
    public ListOfOrganizationType ListOfOrganizationMapFilling(Map listOfOrganizationMap){
        //Traitement pour les "NAME" seuls
        if(listOfOrganizationMap.get("list_Org") != null && listOfOrganizationMap.get("list_Org").getClass()==String[].class){
            String[] Org_Name = (String[])listOfOrganizationMap.get("list_Org");
            int lonsize = Org_Name.length;
            ListOfOrganizationType listOfOrganization = new ListOfOrganizationType();
            // The scratch map is refilled with the same full set of keys on each pass, so no value
            // carries over from one name to the next.
            Map mapTempo = new HashMap();
            for(int i=0; i<lonsize;i++){
                mapTempo.put("street", "null");
                mapTempo.put("city", "null");
                mapTempo.put("state", "null");
                mapTempo.put("postalCode", "null");
                mapTempo.put("country", "null");
                mapTempo.put("v_name", Org_Name[i]);
                mapTempo.put("v_distinguished_name", "null");
                mapTempo.put("org_Type", "null");
                mapTempo.put("org_Child", new String[]{"null"});
                mapTempo.put("org_Parent", "null");
                mapTempo.put("users_Op", new String[]{"null"});
                mapTempo.put("users_Hier", new String[]{"null"});
                mapTempo.put("managers", new String[]{"null"});
                mapTempo.put("PLM_ExternalID", Org_Name[i]);
                listOfOrganization.addOrganizationToList(OrganizationMapFilling(mapTempo));
            }
            return listOfOrganization;
        }
        // Indexed fallback, reading "organization0" up to size minus one.
        int lonsize = listOfOrganizationMap.size();
        ListOfOrganizationType listOfOrganization = new ListOfOrganizationType();
        for(int i=0; i<lonsize;i++){
            listOfOrganization.addOrganizationToList(OrganizationMapFilling((Map)listOfOrganizationMap.get("organization"+i)));
        }
        return listOfOrganization;
    }

    // Fonction qui furnie String[] a partir du retour du webservice de type StringList
    public String[] TableOfListOfStringType(StringList SimpleStringList){
        // Copies the StringList into an array of the same size by index; an empty list gives a
        // zero-length array.
        String[] map = new String[SimpleStringList.size()];

        for(int i=0; i<SimpleStringList.size();i++){
            map[i]  = SimpleStringList.get(i);
        }
        return map;
    }

    /**
     * Reverses PersonMapFilling. Each PersonType's capitalised attributes go back under the
     * lower-case keys PersonMapFilling reads, plus "ctx", "list_Org" and "Ctx_Title", which hold
     * the StringLists the getters return. Entries are first stored as "person" plus their list
     * index, and SortedList then renumbers them by PLM_ExternalID.
     */
    public Map MapOfListOfPersonType(ListOfPersonType ListOfPerson){
        Map newMap = new HashMap();
        try{
            for(int i=0; i<ListOfPerson.size();i++){
                Map mapTempo = new HashMap();
                mapTempo.put("PLM_ExternalID",((PersonType)ListOfPerson.get(i)).getAttributeValue("PLM_ExternalID"));
                mapTempo.put("v_phone",((PersonType)ListOfPerson.get(i)).getAttributeValue("V_phone"));
                mapTempo.put("v_last_name",((PersonType)ListOfPerson.get(i)).getAttributeValue("V_last_name"));
                mapTempo.put("v_first_name",((PersonType)ListOfPerson.get(i)).getAttributeValue("V_first_name"));
                mapTempo.put("v_email",((PersonType)ListOfPerson.get(i)).getAttributeValue("V_email"));
                mapTempo.put("v_distinguished_name",((PersonType)ListOfPerson.get(i)).getAttributeValue("V_distinguished_name"));
                mapTempo.put("city",((PersonType)ListOfPerson.get(i)).getAttributeValue("City"));
                mapTempo.put("country",((PersonType)ListOfPerson.get(i)).getAttributeValue("Country"));
                mapTempo.put("postalCode",((PersonType)ListOfPerson.get(i)).getAttributeValue("PostalCode"));
                mapTempo.put("state",((PersonType)ListOfPerson.get(i)).getAttributeValue("State"));
                mapTempo.put("street",((PersonType)ListOfPerson.get(i)).getAttributeValue("Street"));
                mapTempo.put("v_photo",((PersonType)ListOfPerson.get(i)).getAttributeValue("V_photo"));
                mapTempo.put("org_id", ((PersonType)ListOfPerson.get(i)).getAttributeValue("Org_id"));
                mapTempo.put("IsActive", ((PersonType)ListOfPerson.get(i)).getAttributeValue("IsActive"));
                mapTempo.put("Contractor", ((PersonType)ListOfPerson.get(i)).getAttributeValue("Contractor"));
                mapTempo.put("Preferences", ((PersonType)ListOfPerson.get(i)).getAttributeValue("Preferences"));
                mapTempo.put("Password", ((PersonType)ListOfPerson.get(i)).getAttributeValue("Password"));
                mapTempo.put("Accreditation", ((PersonType)ListOfPerson.get(i)).getAttributeValue("Accreditation"));
                mapTempo.put("Work_Phone_Number", ((PersonType)ListOfPerson.get(i)).getAttributeValue("Work_Phone_Number"));
                mapTempo.put("CasualHour", ((PersonType)ListOfPerson.get(i)).getAttributeValue("CasualHour"));
                StringList orgList = ((PersonType)ListOfPerson.get(i)).getOrgList();

                // The context and context-title lists travel under "ctx" and "Ctx_Title", keys
                // that PersonMapFilling does not read back.
                mapTempo.put("ctx", ((PersonType)ListOfPerson.get(i)).getContextList());
                mapTempo.put("list_Org", orgList);
                mapTempo.put("Ctx_Title", ((PersonType)ListOfPerson.get(i)).getContextTitleList());

                newMap.put("person"+i,mapTempo); 




            }

        }
        catch(Exception e){
            // Any exception is printed and swallowed; entries built before it stay in newMap and
            // still go through sorting, so the result can hold fewer persons than the list does.
            e.printStackTrace();
        }
        // Renumbers the keys so "person0" holds the entry whose PLM_ExternalID comes first after
        // sorting.
        newMap = SortedList(newMap, "PLM_ExternalID", "person");

        return newMap;	
    }

    /**
     * Reverses ContextMapFilling and then renumbers by PLM_ExternalID. The members list goes under
     * "member", while ContextMapFilling reads "members".
     */
    public Map MapOfListOfContextType(ListOfContextType ListOfContext){
        Map newMap = new HashMap();
        try{
            int lonsize = ListOfContext.size();
            for(int i=0; i<lonsize;i++){
                Map mapTempo = new HashMap();
                 mapTempo.put("v_id",((ContextType)ListOfContext.get(i)).getAttributeValue("V_id"));
                 mapTempo.put("PLM_ExternalID",((ContextType)ListOfContext.get(i)).getAttributeValue("PLM_ExternalID"));
                 mapTempo.put("member",((ContextType)ListOfContext.get(i)).getMembersList());
                 mapTempo.put("V_Name",((ContextType)ListOfContext.get(i)).getAttributeValue("V_Name"));
                 newMap.put("context"+i,mapTempo);


            }

        }
        catch(Exception e){
            e.printStackTrace();
        }


        newMap = SortedList(newMap, "PLM_ExternalID", "context");		

        return newMap;	
    }

    /**
     * Reads organization attributes back under the lower-case keys that the full path of
     * OrganizationMapFilling reads. The four lists go under the short keys "manager", "child",
     * "hier" and "op" instead of the keys that filler reads.
     */
    public Map MapOfListOfOrganizationType(ListOfOrganizationType ListOfOrganization){
        Map newMap = new HashMap();
        try{
            int lonsize = ListOfOrganization.size();
            for(int i=0; i<lonsize;i++){
                Map mapTempo = new HashMap();
                mapTempo.put("v_name",((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("V_name"));
                mapTempo.put("v_distinguished_name",  ((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("V_distinguished_name"));
                mapTempo.put("PLM_ExternalID",  ((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("PLM_ExternalID"));
                mapTempo.put("org_Type",  ((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("Org_Type"));
                mapTempo.put("org_Parent",  ((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("Org_Parent"));
                mapTempo.put("city",  ((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("City"));
                mapTempo.put("country",  ((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("Country"));
                mapTempo.put("postalCode",  ((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("PostalCode"));
                mapTempo.put("state",  ((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("State"));
                mapTempo.put("street",  ((OrganizationType)ListOfOrganization.get(i)).getAttributeValue("Street"));
                mapTempo.put("manager",  ((OrganizationType)ListOfOrganization.get(i)).getManagersList());
                mapTempo.put("child",  ((OrganizationType)ListOfOrganization.get(i)).getOrgChildList());
                mapTempo.put("hier",  ((OrganizationType)ListOfOrganization.get(i)).getUsersHierList());
                mapTempo.put("op",  ((OrganizationType)ListOfOrganization.get(i)).getUsersOpList());

                newMap.put("organization"+i,mapTempo);
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }

        newMap = SortedList(newMap, "PLM_ExternalID", "organization");

        return newMap;	
    }

    /**
     * Reverses ProjectMapFilling. Children go under "child" and members under "member", while
     * "managers" and "Project_Child_V_Name" keep the keys ProjectMapFilling reads.
     */
    public Map MapOfListOfProjectType(ListOfProjectType ListOfProject){
        Map newMap = new HashMap();
        try{
            int lonsize = ListOfProject.size();
            for(int i=0; i<lonsize;i++){
                Map mapTempo = new HashMap();
                mapTempo.put("v_id", ((ProjectType)ListOfProject.get(i)).getAttributeValue("V_id"));
                mapTempo.put("project_Parent",  ((ProjectType)ListOfProject.get(i)).getAttributeValue("Project_Parent"));
                mapTempo.put("Project_Parent_V_Name", ((ProjectType)ListOfProject.get(i)).getAttributeValue("Project_Parent_V_Name"));
                mapTempo.put("V_Name",  ((ProjectType)ListOfProject.get(i)).getAttributeValue("V_Name"));
                mapTempo.put("PLM_ExternalID",  ((ProjectType)ListOfProject.get(i)).getAttributeValue("PLM_ExternalID"));
                mapTempo.put("Accreditation", ((ProjectType)ListOfProject.get(i)).getAttributeValue("Accreditation"));
                mapTempo.put("Solution", ((ProjectType)ListOfProject.get(i)).getAttributeValue("Solution"));
                mapTempo.put("Family", ((ProjectType)ListOfProject.get(i)).getAttributeValue("Family"));
                mapTempo.put("Visibility", ((ProjectType)ListOfProject.get(i)).getAttributeValue("Visibility"));
                mapTempo.put("member",  ((ProjectType)ListOfProject.get(i)).getMembersList());
                mapTempo.put("child",  ((ProjectType)ListOfProject.get(i)).getProjectChildList());
                mapTempo.put("Project_Child_V_Name", ((ProjectType)ListOfProject.get(i)).getProjectChildTitles());
                mapTempo.put("managers",  ((ProjectType)ListOfProject.get(i)).getManagersList());

                newMap.put("project"+i,mapTempo);
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Sort the list by PLM_ExternalID
        newMap = SortedList(newMap, "PLM_ExternalID", "project");
        return newMap;	
    }

    /**
     * Reverses RoleMapFilling, but writes "V_id" and "Role_Parent" in capitalised form, while
     * RoleMapFilling reads "v_id" and "role_Parent"; children go under "child".
     */
    public Map MapOfListOfRoleType(ListOfRoleType ListOfRole){
        Map newMap = new HashMap();
        try{
            int lonsize = ListOfRole.size();
            for(int i=0; i<lonsize;i++){
                Map mapTempo = new HashMap();
                mapTempo.put("V_id", ((RoleType)ListOfRole.get(i)).getAttributeValue("V_id"));
                mapTempo.put("Role_Parent",  ((RoleType)ListOfRole.get(i)).getAttributeValue("Role_Parent"));
                mapTempo.put("PLM_ExternalID",  ((RoleType)ListOfRole.get(i)).getAttributeValue("PLM_ExternalID"));
                mapTempo.put("Accreditation", ((RoleType)ListOfRole.get(i)).getAttributeValue("Accreditation"));
                mapTempo.put("Solution", ((RoleType)ListOfRole.get(i)).getAttributeValue("Solution"));
                mapTempo.put("Family", ((RoleType)ListOfRole.get(i)).getAttributeValue("Family"));
                mapTempo.put("child",  ((RoleType)ListOfRole.get(i)).getRoleChildList());

                newMap.put("role"+i,mapTempo);
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }

        newMap = SortedList(newMap, "PLM_ExternalID", "role");		
        return newMap;	
    }

    /**
     * Flattens name-value pairs into "nameValue" plus index entries, each with "Name" and "Value"
     * keys. Unlike the other MapOf* methods it neither sorts nor catches exceptions, so the
     * indices follow list order.
     */
    public Map MapOfListOfNameValueType(ListOfNameValueType ListOfNameValue){
        Map newMap = new HashMap();
        int lonsize = ListOfNameValue.size();
        for(int i=0; i<lonsize;i++){
            Map mapTempo = new HashMap();
            mapTempo.put("Name", ((NameValueType)ListOfNameValue.get(i)).getName());
            mapTempo.put("Value", ((NameValueType)ListOfNameValue.get(i)).getValue());
            newMap.put("nameValue"+i,mapTempo);
        }
        return newMap;	
    }


    /**
     * Nests the four converted and sorted maps under "context", "organization", "project" and
     * "role"; each sub-map keeps its own prefixed indices.
     */
    public Map MapOfMixedType(MixedType Mixed){
        Map newMap = new HashMap();

        newMap.put("context",  MapOfListOfContextType(Mixed.getListOfContext()));
        newMap.put("organization",  MapOfListOfOrganizationType(Mixed.getListOfOrganization()));
        newMap.put("project",  MapOfListOfProjectType(Mixed.getListOfProject()));
        newMap.put("role",  MapOfListOfRoleType(Mixed.getListOfRole()));

        return newMap;	
    }


    /**
     * Returns only the v_email values of "person0" to "person(n-1)" in natural String order.
     * Collections.sort throws NullPointerException if any email is null, and a map missing an
     * indexed key fails before the sort.
     */
    public List SortedListOfPersonType(Map listOfPersonMap){
        List liste = new ArrayList();

        for(int i=0; i<listOfPersonMap.size();i++){		
            liste.add((String)(((Map)listOfPersonMap.get("person"+i)).get("v_email")));		
        }
        Collections.sort(liste);
        return liste;	
    }	

    /**
     * Renumbers the entries of result in the order of their idToSort values. It records each key
     * in iteration order (id_to_sort), that key's idToSort value (key_sort) and the value's
     * position (id_idx). After sorting the values, it fetches each original key and stores the
     * entry as Type plus i. Each value in result must be a Map whose idToSort entry is a String.
     * For example, project0 with id B and project1 with id A give id_idx {B:0, A:1}; after sorting
     * to [A, B], project1's entry becomes project0.
     */
    public Map SortedList(Map result, String idToSort, String Type){
        Iterator r = result.keySet().iterator();
        
        // result is the ws's result to sort
        // idToSort is the field which the resulting map is sorted by
        // Type gives the type of the sorting result ( c.a.d person, context, organization, project, role (etc))
        
        Map sort_result = new HashMap();
        StringList key_sort = new StringList();
        Map id_idx = new HashMap();
        StringList id_to_sort = new StringList();
        String id ;
        int idx = 0;


        while (r.hasNext()) { 
            id = (String)r.next(); 
            id_to_sort.addElement(id);
            String id_value = (String)((Map)result.get(id)).get(idToSort);
            key_sort.addElement(id_value);
            // id_idx is keyed by the value, not the map key, so after sorting each id leads back
            // to its slot in id_to_sort.
            id_idx.put(id_value, idx);
            idx ++;
        }
        key_sort.sort();
        for (int i = 0; i<key_sort.size(); i++ ){
            id = id_to_sort.get((Integer)id_idx.get(key_sort.get(i)));
                    // The new keys always use Type, whatever prefix the input keys had, and a
                    // HashMap keeps no order, so readers must fetch entries by Type plus index.
                    sort_result.put(Type+i, result.get(id));

        }

        return sort_result;
    }

}
