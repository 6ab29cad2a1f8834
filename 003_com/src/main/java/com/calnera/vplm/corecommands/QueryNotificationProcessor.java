/*
 * A stream processor named QueryNotification whose execute and run entry points are both empty. A
 * request it handles reads no input and writes no output.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.calnera.vplm.session.VPLMContext;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

public  class QueryNotificationProcessor extends BaseProcessor implements CATISidlStreamProcessor 
{

  public QueryNotificationProcessor() 
  {
	  super(); 
  }

  @Override
  public void execute(Context ctx, CATISidlSession session, InputStream in, OutputStream out) throws Exception {
  }
  
  @Override
public void run(VPLMContext ivplmContext, CATISidlSession session, InputStream in, OutputStream out) throws Exception
  {
  }

  @Override
  public String getName() {
	  return "QueryNotification";
  }
}
