/*
 * Overrides BaseEditProcessor's newEditParser hook so that it returns a WorkspaceQLParser reading
 * the given stream in the given encoding, and names the processor Workspace.
 */
package com.calnera.vplm.corecommands;

import com.calnera.plmql.parser.origin.EditParser;
import com.calnera.plmql.parser.workspace.WorkspaceQLParser;

import java.io.InputStream;

/**
 * workspace ()
 */
public class WorkspaceProcessor extends BaseEditProcessor
{


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calnera.vplm.corecommands.BaseEditProcessor#newEditParser()
	 */
	@Override
	protected EditParser newEditParser(InputStream in, String encoding)
	{
		return new WorkspaceQLParser(in,encoding);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.calnera.vplm.corecommands.BaseProcessor#getName()
	 */
	@Override
	public String getName()
	{
		return "Workspace";
	}
}
