/*
 * Answers a file-metadata query. It reads a service keyword and a count of paths from the request,
 * asks FCSMetadataServices for either sizes or host/path/existence data, and writes the results
 * back. All of it runs in one database transaction on ctx._Ctx, which is committed on success and
 * aborted on any exception. Lookup or write failures are first reported into the response stream
 * with ProcessorServices.streamErrMsg, then rethrown, and every rethrow keeps only the message.
 * The response starts with status 1 and an entry count before the entries.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.calnera.vplm.fcs.FCSException;
import com.calnera.vplm.fcs.FCSMetadataServices;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class GetStreamSizeProcessor extends SpecificProcessor
{
  //services
  static final String STREAM_SIZE_SERVICE = "FILESIZE";
  static final String STREAM_PATH_SERVICE = "FILEPATH";
   
  //
  private final XLogger _log = XLoggerFactory.getXLogger(getClass());

  
  @Override
  public void appExecute (VPLMContext ctx, CATISidlRequest request, CATISidlResponse response) throws Exception{
    CATISidlInputStream is = null;
    CATISidlOutputStream os = null;
    try{
      // The transaction is started before any reads so that the commit after the service branch
      // and the abort in the catch both have a transaction to close.
      ctx._Ctx.start(true);
      
      //////////
      //-get input-output stream
      is = request.getInputStream();
      os = response.getOutputStream();
      String serviceType;
      int params;
      // Opening the streams and reading the header share one IOException handler, so a failure in
      // any of them surfaces as the same input/output error.
      try{
        is.open();
        os.open();
      
        //-get service type
        serviceType = is.readString();
    
        //-number of parameters in the input stream
        params = is.readInt();
      }
      catch(IOException ioe){
        throw new Exception("GetStreamSizeProcessor error : input/output stream pb., " +
                           ioe.getMessage());
      }
    
      // Only zero is rejected here; a positive count N means exactly N path strings follow.
      if( 0 == params )
        throw new Exception("GetStreamSizeProcessor error : no VVS URL in stream.");
    
      StringList streamPath = new StringList();
          
      //-read base stream path
      try{
        // If the request holds fewer strings than its count, the read fails and ends in the
        // IOException handler below.
        for(int i=0; i<params; ++i){
          String path = is.readString();
          streamPath.add(path);
        }
      }
      catch(IOException ioe){
        throw new Exception("GetStreamSizeProcessor error : input stream reading failure, " +
                           ioe.getMessage());
      }
      
      /////////
      //-stream size service
      if( STREAM_SIZE_SERVICE.equals(serviceType.trim()) ){
        StringList streamSize = null;
          
        try{
          // The whole list is looked up in one call, and the length of the returned list is what
          // gets written as the count, not params.
          streamSize = FCSMetadataServices.getStreamSize(ctx._Ctx, streamPath);
        }
        catch (FCSException fe){
          ProcessorServices.streamErrMsg("GetStreamSizeProcessor", os, fe.getMessage(), null);
          throw new Exception("GetStreamSizeProcessor error : " + fe.getMessage());
        }
      
        try{
          int streamSizeSize = streamSize.size();
          
          // Wire layout is status 1, the count, then one size string each; for two paths this
          // gives 1, 2, "s1", "s2".
          os.writeInt(1);
          os.writeInt(streamSizeSize);
            
          for (Iterator ssIter = streamSize.iterator(); ssIter.hasNext();) {
            String size = (String)ssIter.next();
            
            // A null or empty size stops the reply partway, after the status and count are already
            // written, and appends an error message.
            if( null == size || 0 == size.length() ){
              ProcessorServices.streamErrMsg("GetStreamSizeProcessor", os, " empty/null stream size string!", null);
              throw new Exception("GetStreamSizeProcessor error : empty/null stream size string.");
            }
            else
              os.writeString(size); //stream size
          }
        }
        catch(IOException ioe){
          //error
          ProcessorServices.streamErrMsg("GetStreamSizeProcessor", os,
                                         " stream response failed ", ioe);
          throw new Exception("GetStreamSizeProcessor error : stream response failed, " +
                              ioe.getMessage());
        }
      }
      /////////
      //-stream path service
      else if( STREAM_PATH_SERVICE.equals(serviceType.trim()) ){
        // The constructor arguments are only capacity hints; getStreamPath fills these three lists
        // as out-parameters.
        StringList streamHosts = new StringList(params);
        StringList streamPaths = new StringList(params);
        Vector streamPathsExists = new Vector(params);
          
        try{
          FCSMetadataServices.getStreamPath(ctx._Ctx, streamPath, streamHosts, streamPaths, streamPathsExists);
        }
        catch (FCSException fe){
          ProcessorServices.streamErrMsg("GetStreamSizeProcessor", os, fe.getMessage(), null);
          throw new Exception("GetStreamSizeProcessor error : " + fe.getMessage());
        }
      
        try{
          int spSize = streamPaths.size();
          
          // Each entry is written as host, path, then 1 or 0 for existence; two paths give 1, 2,
          // hA, pA, 1, hB, pB, 0.
          os.writeInt(1);
          os.writeInt(spSize);
            
          // Only the path iterator bounds the loop, so the host and existence lists must be at
          // least as long or next() throws NoSuchElementException.
          for (Iterator shIter=streamHosts.iterator(),
                        spExistsIter=streamPathsExists.iterator(),
                        spIter=streamPaths.iterator(); spIter.hasNext();) {
            String host = (String)shIter.next();
            String path = (String)spIter.next();
            Boolean pathExists = (Boolean)spExistsIter.next();
              
            if( null == host || 0 == host.length() ){
              ProcessorServices.streamErrMsg("GetStreamSizeProcessor", os, " empty/null stream host string!", null);
              throw new Exception("GetStreamSizeProcessor error : empty/null stream host string.");
            }
            os.writeString(host); //stream host
            if( null == path || 0 == path.length() ){
              ProcessorServices.streamErrMsg("GetStreamSizeProcessor", os, " empty/null stream path string!", null);
              throw new Exception("GetStreamSizeProcessor error : empty/null stream path string.");
            }
            os.writeString(path); //stream path
            if( null == pathExists ){
              ProcessorServices.streamErrMsg("GetStreamSizeProcessor", os, " null stream path exists boolean", null);
              throw new Exception("GetStreamSizeProcessor error : null stream path exists boolean.");
            }
            // The null check above comes first because unboxing a null Boolean throws
            // NullPointerException.
            if( pathExists )
              os.writeInt(1); //path exists
            else
              os.writeInt(0); //path not exists
          }
        }
        catch(IOException ioe){
          //error
          ProcessorServices.streamErrMsg("GetStreamSizeProcessor", os,
                                         " stream response failed ", ioe);
          throw new Exception("GetStreamSizeProcessor error : stream response failed, " +
                              ioe.getMessage());
        }
      }
      else
        throw new Exception("GetStreamSizeProcessor error : unknown service type");
       
      ctx._Ctx.commit();
    }
    catch(Exception e){
      // This catches failures from every step, including those thrown on purpose above; if abort
      // itself fails, the original message is still the one thrown.
      _log.catching(e);
      try {
	      ctx._Ctx.abort();
      } catch (Throwable t) {
	      throw new Exception(e.getMessage());
      }
      throw new Exception(e.getMessage());
    }
    finally{
      // Output is closed before input; a close failure is logged and swallowed so it never
      // replaces the outcome of the try.
      try{
      //-clean up
      os.close();
      is.close();
      }catch(Exception re){_log.catching(re);}
    }
  }
}
