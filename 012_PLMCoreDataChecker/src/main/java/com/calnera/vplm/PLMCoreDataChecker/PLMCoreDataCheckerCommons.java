package com.calnera.vplm.PLMCoreDataChecker;

import com.calnera.plmql.cmd.StreamDescriptor;

import java.util.ArrayList;
import java.util.Arrays;

import matrix.db.BusinessObjectWithSelect;

public class PLMCoreDataCheckerCommons
{

	// --------------------------------------------------------------------------
	// PLMCoreDataCheckerCommons::ParseKernelFilePath
	// --------------------------------------------------------------------------
	public static StreamDescriptor ParseKernelFilePath(String filepath)
	{
		char[] letters=filepath.toCharArray();
		if (letters.length<(32+3) || letters[32]!='_' || letters[33]!='\'')
			return new StreamDescriptor("toto","","",0);
		int i=0;
		int itmp=34;
		String vname=""; 
		String fname=""; 
		String role=""; 
		for (;itmp<letters.length;itmp++)
		{
			if (letters[itmp]=='\'')
			{
				vname=filepath.substring(33,itmp+1);
				itmp++;
				break;
			}
		}
		if (itmp>=letters.length || letters[itmp]!='.')
			return new StreamDescriptor("","titi","",0);
		itmp++;
		boolean extfound=false;
		for (i=itmp; i<letters.length; i++)
		{
			if (letters[i]=='=')
			{
				extfound=true;
				if (i>itmp)
					fname=filepath.substring(itmp, i);
				if (i+1<letters.length)
					role=filepath.substring(i+1, letters.length);  
			}
		}
		if (!extfound)
			fname=filepath.substring(itmp, letters.length);
		return new StreamDescriptor(fname,vname,"",0,"",role);
	}
	
	// --------------------------------------------------------------------------
	// PLMCoreDataCheckerCommons::BuildKernelAndIRPCSDFromQuery
	// --------------------------------------------------------------------------
	public static int BuildKernelAndIRPCSDFromQuery(BusinessObjectWithSelect sbs, 
						ArrayList<StreamDescriptor> sdlist,
						ArrayList<StreamDescriptor> kernellist,
						ArrayList<String> rawfileinfo,
						ArrayList<String> rawkernelpathinfo)
	{
		String info = sbs.getSelectData("attribute[StreamDescriptors]");
		String pathinfo = sbs.getSelectData("format.file.path");               
		String[] workinfo = info.split("\\)\\:SD");
		String[] workpath = pathinfo.split("\u0007");
		rawkernelpathinfo.addAll(Arrays.asList(workpath));

		for (int i=0; i<workinfo.length; i++)
		{
			if (i!=0)
				workinfo[i]="SD"+workinfo[i];
			if (i<workinfo.length-1)
				workinfo[i]=workinfo[i]+")";
			rawfileinfo.add(workinfo[i]);
			if ((workinfo[i]!=null)&&(!workinfo[i].isEmpty()))
				sdlist.add(StreamDescriptor.parse(workinfo[i]));
		}
		for (int i=0; i<workpath.length; i++)
		{
			if ((workpath[i]!=null)&&(!workpath[i].isEmpty()))
				kernellist.add(ParseKernelFilePath(workpath[i]));
		}
		return 0;
	}

	// --------------------------------------------------------------------------
	// PLMCoreDataCheckerCommons::AreSDKeysEquals
	// --------------------------------------------------------------------------
	public static boolean AreSDKeysEquals( StreamDescriptor sd1, StreamDescriptor sd2 )
	{
		if (!sd1.getFormat().equals(sd2.getFormat()))
			return false;
		if (!sd1.getRole().equals(sd2.getRole()))
			return false;
		if (!sd1.getFileName().equals(sd2.getFileName()))
			return false;
		return true;
	}
	
}

// -----------------------
// End of File 
// -----------------------
