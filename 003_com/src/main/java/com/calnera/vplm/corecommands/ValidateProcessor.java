/*
 * Handles a validate request by passing the database context and the raw request and response
 * streams straight to ValidateQLParser, which reads from in and writes its answer to out; the
 * session argument is not used.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.calnera.plmql.parser.validate.ValidateQLParser;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

/**
 * validate processor ()
 */
public class ValidateProcessor extends BaseProcessor implements CATISidlStreamProcessor
{

  /*
   * (non-Javadoc)
   * 
   * @see com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor
   *      #execute(matrix.db.Context,
   *      com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession, java.io.InputStream, java.io.OutputStream)
   */
  @Override
  public void execute(Context ctx, CATISidlSession session, InputStream in,
      OutputStream out) throws Exception
  {
    // The streams are passed unchanged, and any parser exception reaches the caller because
    // execute declares throws Exception.
    ValidateQLParser.parse(ctx,in, out);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.calnera.vplm.corecommands.BaseProcessor#getName()
   */
  @Override
  public String getName()
  {
    return "Validate";
  }
}
