package com.calnera.vplm.dataChecker;

import java.util.Hashtable;

/** 
 *  The <code> DCGroup</code> class represents a Group of data in the Database .
 *  A group is represented by:
 *  <ul>
 *	<li>a name: used to identify a group.</li>
 *  <li>a Hashtable: the attributes of the Group</li>
 *  </ul>
 *
 */

public final class DCGroup 
{
    /** 
     * name of the group
     */
	protected  String Name = null;
	/** 
     * The Hashtable that contains the attributes of the Group.
     */
	protected  Hashtable hashDCGroup = new Hashtable();
    /**
     * Fixed at construction: whether this group event marks a start.
     */
    final boolean start; 
 
	/**
	 * Creates a DCGroup object, representing a Group.
	 * @param  name: The name of the group
	 * @param  hashtable: the hastable that contains the attributes of the group
	 * @param  start: whether the group starts
	 */    
	public DCGroup(String name, Hashtable hashtable, boolean start)
	{
		 Name 		 = name;
		 // The table is stored as given, not copied, so later changes by the caller are seen
		 // through getHashtable.
		 hashDCGroup = hashtable;
	     this.start	 = start;
	}
	
	
	/**
	 * Returns the Hashtable that contains the attributes of the Group
	 * @param  No argument.
	 * @return Hastable
	 */
	public Hashtable getHashtable()
	{
		return hashDCGroup;
	}	
	
	
    /**
     * Package-private, so only classes in this package can rename a group after it is built.
     */
    void setName(String name) 
    {
    	Name = name;
    }
    
        
    /**
     * Returns the Group Name
     * @param  Nothing
     * @return  String Group Name
     */
    public String getName() 
    {
		return Name;
    }
    
 }
