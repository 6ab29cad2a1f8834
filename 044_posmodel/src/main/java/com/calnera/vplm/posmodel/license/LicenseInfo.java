/*
 * Reads product licences through MQL queries and shapes them for callers. The three
 * getUserLicenses overloads first read a person's licensed-hours attribute and use it as the
 * casualhour index in a tcl-format person query. They parse that output with TclParser and drop
 * every product whose app and dynamic flags are both TRUE, filling a flat Vector, a Vector for one
 * online instance, or a map from each online instance to its products. getDeclaredLicenses lists
 * products into a TreeMap of LicenseInfo keyed by name, and updateLicensesStatus then updates only
 * entries already in that map, so it needs the map filled first.
 */
package com.calnera.vplm.posmodel.license;

import com.lanvebex.vplmsecurity.util.MQL;
import com.lanvebex.vplmsecurity.util.MsgCatalog;
import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posmodel.ParseException;
import com.calnera.vplm.posmodel.TclParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TreeMap;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class LicenseInfo
{
    /**
     * Resolved once from a schema property when the class loads; SELECT_CASUAL_HOUR wraps it as an
     * attribute select for the "print bus" queries.
     */
    public static final String ATTRIBUTE_CASUAL_HOUR = PropertyUtil.getSchemaProperty("attribute_LicensedHours");
    public static final String SELECT_CASUAL_HOUR = DomainObject.getAttributeSelect(ATTRIBUTE_CASUAL_HOUR);
    /**
     * Both flags are compared with equalsIgnoreCase, so "true" or "True" from the query output
     * also match.
     */
    public static final String PRODUCT_APP_FLAG = "TRUE";
    public static final String PRODUCT_DYNAMIC_FLAG = "TRUE";


    /**
     * Fills licensesVector with the person's non-dynamic products for their licensed-hours index.
     * Returns true after a successful query even when no products are found, and false after a
     * MatrixException or ParseException.
     */
    public static boolean getUserLicenses(Context ctx, String cnp, Vector licensesVector)
    {
        // Cleared first, so stale entries never survive; after an exception the vector holds
        // whatever was added before it.
        licensesVector.clear();

        try
        {
            // Prints the Person business object cnp with revision "-", selecting only the
            // licensed-hours attribute; a value of 8 comes back as "8\n".
            String strHour = MQL.execWithArgs(ctx, "print bus $1 $2 $3 select $4 dump $5", new String[] { "Person", cnp, "-", SELECT_CASUAL_HOUR, "|" });
            if(strHour.endsWith("\n"))
                strHour = strHour.substring(0, strHour.length()-1);
            // An empty attribute value falls back to index "0", so the later selects read
            // casualhour[0].
            if(strHour.isEmpty())
                strHour = "0";
            // The tcl output is keyed by these exact select strings, which is why the same strings
            // are rebuilt for each lookup below.
            String sResult = MQL.execWithArgs(ctx, "print person $1 select $2 $3 $4 tcl", new String[] { cnp, "casualhour["+strHour+"].product", "casualhour["+strHour+"].product.dynamic", "casualhour["+strHour+"].product.app" });
            if(sResult.endsWith("\n"))
                sResult = sResult.substring(0, sResult.length()-1);

            MapList licenses = TclParser.parse(sResult);
            for(int i=0; i<licenses.size(); i++) {
                Map license = licenses.get(i);
                if(license != null) {
                    // A single product comes back as a String and several as a StringList; any
                    // other type leaves productSet empty.
                    Object products = license.get("casualhour["+strHour+"].product");
                    if(products != null) {
                        // builds vector of products
                        Vector productSet = new Vector();
                        boolean bSingleProduct = products instanceof String; // difference between print single results, and other results
                        if(bSingleProduct)
                            productSet.add((String)products);
                        else if(products instanceof StringList)
                            productSet.addAll((StringList)products);
                        // filters out appWise dynamic products
                        for(int j=0; j<productSet.size(); j++) {
                            String product = (String)productSet.get(j);
                            boolean bAppFlag =  license.get("casualhour["+strHour+"].product["+product+"].app").toString().equalsIgnoreCase(PRODUCT_APP_FLAG);
                            Object objDynamicFlag =  license.get("casualhour["+strHour+"].product["+product+"].dynamic");
                            // A product is dropped only when both flags are TRUE. For example, app
                            // TRUE with dynamic FALSE is kept, and app FALSE is kept whatever
                            // dynamic says.
                            boolean bDynamicFlag = bAppFlag && objDynamicFlag.toString().equalsIgnoreCase(PRODUCT_DYNAMIC_FLAG);
                            if(!bDynamicFlag)
                                licensesVector.add(product);
                        }
                    }
                }
            }

            return true;
        }
        catch(MatrixException mtxe)
        {
            mtxe.printStackTrace();
        }
        catch(ParseException e) 
        {
        	e.printStackTrace();
        }

        return false;
    }

    /**
     * Same filtering as the overload above, but the selects are prefixed with
     * onlineinstance[instance]. A ParseException is not caught here, so it reaches the caller.
     */
    public static boolean getUserLicenses(Context ctx, String cnp, String instance, Vector licensesVector) throws ParseException
    {
        licensesVector.clear();

        try
        {
            // With no instance, the vector is filled by the instance-less overload, but this
            // method still returns false.
            if(null == instance || instance.isEmpty())
            {
            	getUserLicenses(ctx, cnp, licensesVector);
            	return false;
            }

            String strHour = MQL.execWithArgs(ctx, "print bus $1 $2 $3 select $4 dump $5", new String[] { "Person", cnp, "-", SELECT_CASUAL_HOUR, "|" });
            if(strHour.endsWith("\n"))
                strHour = strHour.substring(0, strHour.length()-1);
            if(strHour.isEmpty())
                strHour = "0";
            // The app and dynamic selects appear in the opposite order from the first overload;
            // lookups are by key, so the order does not change the result.
            String sResult = MQL.execWithArgs(ctx, "print person $1 select $2 $3 $4 tcl", new String[] { cnp, "onlineinstance["+instance+"].casualhour["+strHour+"].product", "onlineinstance["+instance+"].casualhour["+strHour+"].product.app", "onlineinstance["+instance+"].casualhour["+strHour+"].product.dynamic" });
            if(sResult.endsWith("\n"))
                sResult = sResult.substring(0, sResult.length()-1);

            MapList licenses =  TclParser.parse(sResult);
            for(int i=0; i<licenses.size(); i++) {
                Map license = licenses.get(i);
                if(license != null) {
                    Object products = license.get("onlineinstance["+instance+"].casualhour["+strHour+"].product");
                    if(products != null) {
                        // builds vector of products
                        Vector productSet = new Vector();
                        boolean bSingleProduct = products instanceof String; // difference between print single results, and other results
                        if(bSingleProduct)
                            productSet.add((String)products);
                        else if(products instanceof StringList)
                            productSet.addAll((StringList)products);
                        // filters out dynamic products
                        for(int j=0; j<productSet.size(); j++) {
                            String product = (String)productSet.get(j);
                            boolean bAppFlag =  license.get("onlineinstance["+instance+"].casualhour["+strHour+"].product["+product+"].app").toString().equalsIgnoreCase(PRODUCT_APP_FLAG);
                            Object objDynamicFlag =  license.get("onlineinstance["+instance+"].casualhour["+strHour+"].product["+product+"].dynamic");
                            boolean bDynamicFlag = bAppFlag && objDynamicFlag.toString().equalsIgnoreCase(PRODUCT_DYNAMIC_FLAG);
                            if(!bDynamicFlag)
                                licensesVector.add(product);
                        }
                    }
                }
            }

            return true;

        }
        catch(MatrixException mtxe)
        {
            mtxe.printStackTrace();
        }

        return false;
    }

    /**
     * Builds a map from each online instance name to its filtered product Vector. Returns true
     * only when at least one instance was found and the query and parse succeeded.
     */
    public static boolean getUserLicenses(Context ctx, String cnp, Map<String, Vector<String>> licensesMap)
    {
        licensesMap.clear();

        try 
        {            
            String strHour = MQL.execWithArgs(ctx, "print bus $1 $2 $3 select $4 dump $5", new String[] { "Person", cnp, "-", SELECT_CASUAL_HOUR, "|" });
            if(strHour.endsWith("\n"))
                strHour = strHour.substring(0, strHour.length()-1);
            if(strHour.isEmpty())
                strHour = "0";
            // The bare "onlineinstance" select yields the instance names, and the other three
            // selects cover every instance in one query.
            String sResult = MQL.execWithArgs(ctx, "print person $1 select $2 $3 $4 $5 tcl", new String[] { cnp, "onlineinstance", "onlineinstance.casualhour["+strHour+"].product", "onlineinstance.casualhour["+strHour+"].product.app", "onlineinstance.casualhour["+strHour+"].product.dynamic" });
            if(sResult.endsWith("\n"))
                sResult = sResult.substring(0, sResult.length()-1);

            MapList listMap =  TclParser.parse(sResult);
            // Only the first parsed record is read, since the query prints a single person.
            Map license = listMap.get(0);

            Object oInstances = license.get("onlineinstance");
            StringList slInstances = new StringList();

            boolean bSingleObject = oInstances instanceof String; // difference between expand single results, and other results

            if(bSingleObject)  
                slInstances = new StringList((String)oInstances);
            else if(oInstances instanceof StringList)
                slInstances = (StringList)oInstances;

            // With no instances, nothing is put in the map and control falls through to the final
            // return false.
            if(slInstances != null && slInstances.size() > 0)
            {
                // scan instances to fill the structure
                for(int i=0; i<slInstances.size(); i++) 
                {
                    String instance = slInstances.getElement(i);

                    Object products = license.get("onlineinstance["+instance+"].casualhour["+strHour+"].product");
                    bSingleObject = products instanceof String; // difference between expand single results, and other results
                    Vector productSet = new Vector();
                    if(bSingleObject)  
                        productSet.add((String)products);
                    else if(products instanceof StringList)
                        productSet.addAll((StringList)products);

                    Vector filteredProductSet = new Vector();
                    for(int j=0; j<productSet.size(); j++) 
                    {
                            String product = (String)productSet.get(j);
                            boolean bAppFlag =  license.get("onlineinstance["+instance+"].casualhour["+strHour+"].product["+product+"].app").toString().equalsIgnoreCase(PRODUCT_APP_FLAG);
                            Object objDynamicFlag =  license.get("onlineinstance["+instance+"].casualhour["+strHour+"].product["+product+"].dynamic");
                            // Unlike the other overloads, a missing dynamic flag is treated as not
                            // dynamic here, so the product is kept.
                            boolean bDynamicFlag = bAppFlag && objDynamicFlag != null && objDynamicFlag.toString().equalsIgnoreCase(PRODUCT_DYNAMIC_FLAG);
                            if(!bDynamicFlag)
                                filteredProductSet.add(product);
                    }
                    // Every instance gets an entry, even one with no products, which maps to an
                    // empty Vector.
                    licensesMap.put(instance, filteredProductSet);
                }
                
                // licensesMap holds one entry per instance name, so the false branch is reached
                // only if the loop put nothing.
                if(licensesMap.isEmpty())
                        return false;
                else
                        return true;
            }
        }
        catch(MatrixException mtxe) 
        {
            mtxe.printStackTrace();
        }
        catch(ParseException exp) 
        {
            exp.printStackTrace();
        }

        return false;
    }

    /**
     * Replaces the contents of licenses with one LicenseInfo per non-dynamic product, keyed by
     * product name. A MatrixException is only printed, which leaves the map cleared or partly
     * filled.
     */
    public static void getDeclaredLicenses(Context ctx, TreeMap licenses, Locale loc)
    {
        licenses.clear();

        try
        {
            // The catalog stays null when loc is null or the resource bundle is missing, and
            // getTitle then keeps the plain product titles.
            MsgCatalog cat = null;
            
            try
            {
                if(loc != null) 
                {
                    String sPackageName = "emxFrameworkStringResource";
                    cat = new MsgCatalog(sPackageName, loc);
                }
            }
            catch(MissingResourceException ex)
            {
            }

            // Each dump row holds name|title|richclient|app|dynamic, followed by any
            // casualhour.person values.
            String data[] = MQL.execListWithParams(ctx, "list product $1 select $2 $3 $4 $5 $6 $7 dump $8", new String[] { "*", "name", "title", "richclient", "app", "dynamic", "casualhour.person", "|" });
            for(int i=0; i<data.length; i++)
            {
                String values[] = PLMUtil.split(data[i], "|");
                if(values.length > 0)
                {
                    String name = values[0];
                    if(name.length() > 0)
                    {
                        // An empty or absent title column falls back to the product name.
                        String title = values.length > 1 && values[1].length() > 0 ? values[1] : name;
                        // More than five fields means at least one casualhour.person value
                        // followed the fixed columns; this flag becomes the assigned flag of the
                        // LicenseInfo.
                        boolean hasCasual = values.length > 5;
                        boolean isRichClient = values.length > 2 && values[2].equalsIgnoreCase("TRUE");
                        // For example, the row "X|X Title|TRUE|TRUE|FALSE" gives isRichClient
                        // true, isDynamic false and hasCasual false, so X is added.
                        boolean isDynamic = values.length > 3 && values[3].equalsIgnoreCase("TRUE") && values[4].equalsIgnoreCase("TRUE");
                        if(!isDynamic)
                            licenses.put(name, new LicenseInfo(name, getTitle(ctx, cat, name, title), isRichClient, hasCasual));
                    }
                }
            }
        }
        catch(MatrixException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Updates availability, expiry date and casual hours on the LicenseInfo entries already in
     * licensesMap; names reported by LicenseUtil but not in the map are ignored.
     */
    public static void updateLicensesStatus(Context ctx, TreeMap licensesMap)
    {
        try
        {
            List licenseInfoList = LicenseUtil.getLicenseInfo(ctx, null);
            if(licenseInfoList != null && licenseInfoList.size() > 0)
            {
                int size = licenseInfoList.size();
                for(int i=0; i<size; i++)
                {
                    HashMap m = (HashMap)licenseInfoList.get(i);
                    String name = (String)m.get("licname");
                    if(licensesMap.containsKey(name))
                    {
                        LicenseInfo licenseInfo = (LicenseInfo)licensesMap.get(name);
                        if(licenseInfo != null)
                        {
                            Integer inuse = (Integer)m.get("inuse");
                            Integer total = (Integer)m.get("total");
                            // The available count is total minus in-use; for example, total 10 and
                            // inuse 3 give 7.
                            int available = total.intValue() - inuse.intValue();
                            licenseInfo.setAvailable(available);
                            licenseInfo.setExpireDate((Date)m.get("expiredate"));
                            // Hours are appended, so several rows with one licence name collect
                            // all their hours, while available and expiry keep the last row's
                            // values.
                            licenseInfo.addCasualHour((Integer)m.get("casualhour"));
                        }
                    }
                }
            }
        }
        catch(MatrixException e)
        {
            e.printStackTrace();
        }
    }



    private String   _sName;		// license name
    private String   _sTitle;			// license title
    private int      _nAvailable;  	// available license count
    private boolean  _bAssigned;  	// assigned to cnp?
    private boolean  _bRich;		// rich client oriented product
    private Date     _dExpireDate;
    /**
     * Filled only by addCasualHour, which updateLicensesStatus calls for each matching row.
     */
    private List<Integer> _casualHours;

    public LicenseInfo(String sLicName, String title, boolean bRichClient, boolean bAssigned)
    {
        _sName = sLicName;
        _sTitle = title;
        // -1 marks a licence whose status has not been updated yet, so isAvailable reports false
        // until updateLicensesStatus sets a count.
        _nAvailable = -1;
        _bAssigned = bAssigned;
        _bRich = bRichClient;
        _casualHours = new ArrayList<>();
    }

    public String getName()
    {
        return this._sName;
    }

    public String getTitle()
    {
        return this._sTitle;
    }

    private void setAvailable(int nAvailable)
    {
        this._nAvailable = nAvailable;
    }

    public int getAvailable()
    {
        return this._nAvailable;
    }

    /**
     * Both 0 and the initial -1 count as not available.
     */
    public boolean isAvailable()
    {
        return this._nAvailable>0;
    }

    public boolean isAssigned()
    {
        return this._bAssigned;
    }

    public boolean isRichclient()
    {
        return this._bRich;
    }

    public Date getExpireDate() 
    {
        return _dExpireDate;
    }

    public void setExpireDate(Date date) 
    {
        _dExpireDate = date;
    }

    /**
     * Returns the internal list itself, so changes by a caller affect this object.
     */
    public List<Integer> getCasualHours()
    {
        return _casualHours;
    }

    public void addCasualHour(int casualHour)
    {
        this._casualHours.add(casualHour);
    }

    /**
     * The int is boxed before contains, so the check compares hour values with equals rather than
     * by position.
     */
    public boolean hasCasual(int casualHour)
    {
        if(_casualHours.contains(casualHour))
            return true;
        return false;
    }

    /**
     * Looks up "emxFramework.<name>.Title" in the catalog and falls back to sDefaultTitle when
     * there is no catalog, the key is missing, or the message is empty.
     */
    private static String getTitle(Context cnt, MsgCatalog cat, String sName, String sDefaultTitle)
    {
        String resultStr = "";   
        if(cat != null)
        {
            String key = "emxFramework." + sName + ".Title";
            try
            {
                resultStr = cat.getMessage(key);
            }
            catch(MissingResourceException ex)
            {
            }
        }
        if("".equals(resultStr))
            resultStr = sDefaultTitle;
        
        return resultStr;
    }
}
