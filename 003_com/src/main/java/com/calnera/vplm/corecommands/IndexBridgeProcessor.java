/*
 * Passes an index search to the KoalaConnectionManager singleton, together with the request and
 * response streams. run calls execute with a null target procedure name and encoding required.
 * execute throws a CATSidlException carrying one message parameter if no singleton is available.
 * Otherwise the tenant id comes from the session's "onlineinstance" entry and stays null when the
 * context or its session is absent.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.calnera.vplm.koala.base.KoalaConnectionManager;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMSession;

import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class IndexBridgeProcessor extends SuperProcessor implements CATISidlStreamProcessor {
  
  private final XLogger _logger = XLoggerFactory.getXLogger(this.getClass());
    
   /**
    * A CATSidlException is rethrown without logging; any other exception is logged and then
    * rethrown.
    */
   public void run(VPLMContext iVPLMContext, CATISidlSession iSession, InputStream iIS, OutputStream iOS) throws Exception {
      try {
         execute(null, iVPLMContext, true, iSession, iIS, iOS);
      }
      catch (CATSidlException sidlEx) {
         throw sidlEx;
      }
      catch (Exception e) {
         _logger.catching(e);
         throw e;
      }
   }
   
   public void execute( String       iTargetProcName, 
                        VPLMContext  iVPLMContext, 
                        boolean      iIsRequestMustBeEncoded, 
                        CATISidlSession iSession,  
                        InputStream  iIS, 
                        OutputStream iOS) throws Exception 
    {
            
           KoalaConnectionManager kcm = KoalaConnectionManager.getSingleton();
            
            if (null == kcm) {
                CATSidlException iEx = new CATSidlException(null,"PLMProcessorIndex", "ErrorMsgId_IndexBridge_DaemonPool_InitFailed");
                iEx.setNbParam(1, 1);
                iEx.setMessageParam(1, 1, "Initialization of index pool failed");
                throw iEx;
            }

            String iTenantId = null;
            if(iVPLMContext != null){

               VPLMSession session =  iVPLMContext._VPLMSession;

               if(session != null){
                  iTenantId = session.get("onlineinstance");

                  _logger.debug("TenantId:{}",iTenantId);
               }
            }

            _logger.debug("iTargetProcName:{} IsRequestMustBeEncoded={}",iTargetProcName, iIsRequestMustBeEncoded);              
            // The last two arguments are passed as null.
            kcm.search(iTargetProcName, iTenantId, iIsRequestMustBeEncoded, iIS, iOS,null,null);
      }
}
