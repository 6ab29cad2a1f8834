/*
 * A static helper, never instantiated, that writes an error reply to a SIDL output stream as -1
 * followed by a text. A null error text gives a generic message. A write failure is logged and
 * never thrown to the caller.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;

import java.io.IOException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ProcessorServices {

  private static final XLogger _log = XLoggerFactory.getXLogger(ProcessorServices.class.getName());


  private ProcessorServices() {

  }

  public static final void streamErrMsg(String prefix, CATISidlOutputStream out, String err, Exception e)
  {
	if (null != prefix) {
		_log.info("{} stream error message",prefix);
	}
    if (err == null) {
    	try {
    		out.writeInt(-1);
    		out.writeString(" Unkown ERROR");
    	} catch(IOException e2) {
    		_log.catching(e2); 
    	}
      return;
    }

    _log.info(err);

    // When an exception is given, its message is appended to the logged text before the text is
    // written to the stream.
    if (e != null) {
      err  = err + " Exception : " + e.getMessage();
    }
    try {
    	out.writeInt(-1);
    	out.writeString(err);
    } catch(IOException e2) {
    	_log.catching(e2); 
    }
  }
}
