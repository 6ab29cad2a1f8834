package com.calnera.vplm.poscollaborativespace;

/**
 * A class that provide a deployment type enum
 *
 */
public final class DeploymentType
{
	/**
	 * Identity comparison in toString relies on these two instances being the only ones, which the
	 * private constructor ensures.
	 */
	public final static DeploymentType OneClick = new DeploymentType();
	public final static DeploymentType CSE = new DeploymentType();

	@Override
	/**
	 * Override toString function to provide clear data as output
	 */
	public String toString() 
	{
		if(this == OneClick)
			return "One-Click";
		else if (this == CSE) 
			return "CSE";
		else
			return "";
	}

	/**
	 * To simulate an enum
	 */
	private DeploymentType(){
	}


}
