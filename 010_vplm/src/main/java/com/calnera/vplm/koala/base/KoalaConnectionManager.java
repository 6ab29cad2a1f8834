/*
 * Keeps one process-wide pool of Koala connections, built from config file properties when the
 * class loads, and uses it to relay index search requests to a server. The search method takes a
 * connection from the pool, asks it for the server URL, and writes the request through a chunked
 * output bridge, Base64-decoding it first when the encoded flag is set. It then copies the chunked
 * response into the caller's stream. The pool field is set once in the constructor and stays null
 * if setup fails, so every later search then throws a CATSidlException. Each search ends by
 * closing all its streams, including the caller's, and returning the connection to the pool.
 */
package com.calnera.vplm.koala.base;

import com.lanvebex.m1sidlserver.m1sidlservlet.SidlChunkedInputStreamBridge;
import com.lanvebex.m1sidlserver.m1sidlservlet.SidlChunkedOutputStreamBridge;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.calnera.vplm.koala.pool.IKoalaConnectionPool;
import com.calnera.vplm.koala.pool.IKoalaDaemonProperties;
import com.calnera.vplm.koala.pool.KoalaConfigFileProperties;
import com.calnera.vplm.koala.pool.KoalaConnection;
import com.calnera.vplm.koala.pool.KoalaConnectionPoolException;
import com.calnera.vplm.koala.pool.KoalaConnectionPoolFactory;
import com.calnera.vplm.koala.pool.KoalaEnvException;
import com.calnera.vplm.koala.pool.KoalaException;
import com.calnera.vplm.koala.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class KoalaConnectionManager {
	private final XLogger _log = XLoggerFactory.getXLogger("KOALATrace");

		private static final String ERROR_PREFIX = "KoalaConnectionManager:Error:";
		private static final String WARNING_PREFIX = "KoalaConnectionManager:Warning:";
		private static final int BUFFER_SIZE = 1000000;

		/**
		 * Created eagerly during class initialisation; the constructor logs setup failures instead
		 * of throwing, so getSingleton always returns an instance even when its pool is null.
		 */
		private static KoalaConnectionManager _singleton = new KoalaConnectionManager();
		
		public static KoalaConnectionManager getSingleton()
		{
			return _singleton;
		}

		private IKoalaConnectionPool _ConPool = null;
		

		/**
		 * Catching every exception here keeps class loading from failing; a failed setup shows up
		 * later only as a null pool.
		 */
		private KoalaConnectionManager()
		{
			try	
			{
				if (_ConPool == null)
				{
					this.InitDaemonPool();	
					_log.info("IndexBridgeProcessor initialization ended");
				}	
			}
			catch (KoalaEnvException ex)
			{
				_log.error("msg=InitDaemonPool failed: details=Couldn't create Koala connection pool. Invalid Environment. {}", ex.getMessage());
			}
			catch (KoalaException ex)
			{
				_log.error("msg=InitDaemonPool failed: details=Couldn't create Koala connection pool. Invalid Environment. {}", ex.getMessage());

			}
			catch (Exception ex)
			{
				_log.error("msg=InitDaemonPool failed: details=Couldn't create Koala connection pool. An exeption occured. {}", ex.getMessage());
			}
		}
		
		/**
		 * The catch blocks rethrow each exception unchanged, so their only effect is the finally
		 * block, which logs on both success and failure.
		 */
		private void InitDaemonPool() throws KoalaEnvException, KoalaException, Exception, CATSidlException
		{
			_log.info("InitDaemonPool With file Config Begin");
			try
			{
				IKoalaDaemonProperties propInfos= new KoalaConfigFileProperties();
				propInfos.printInfo(_log);
				_ConPool = KoalaConnectionPoolFactory.getInstance(propInfos);

                _log.info("InitDaemonPool Ended Sucessfuly");
				
			}
			catch (KoalaEnvException ex)
			{
				throw ex;
			}
			catch (KoalaException ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw ex;
			}
			finally
			{
				// When the factory throws, _ConPool is never assigned and stays null, so this
				// branch logs the failure instead.
				if (_ConPool!=null)
					_ConPool.printInfo(0);
				else
					_log.info("InitDaemonPool failed");
			}	
		}
		
		/**
		 * A missing pool raises NullPointerException with a configuration hint; a null returned by
		 * the pool itself is passed back and checked by search.
		 */
		private KoalaConnection getConnection() throws KoalaConnectionPoolException
		{
			KoalaConnection theConnection = null;
			if (_ConPool != null)
			{
				theConnection= _ConPool.getConnection();
				_log.debug("getConnection");
			}
			else 
			{
				throw new NullPointerException(ERROR_PREFIX + " Koala Connection pool is null in getConnection. Check your configuartion");
			}	
			return theConnection;
		}

		private void releaseConnection(KoalaConnection connection)
		{
			if (_ConPool != null)
			{
				_ConPool.releaseConnection(connection);
				_log.debug("releaseConnection");
			}	
			else 
			{
				throw new NullPointerException(ERROR_PREFIX + " Koala Connection pool is null in releaseConnection. Check your configuartion");
			}	
		}
		
		/**
		 * Unlike releaseConnection, this drops the connection from the pool rather than handing it
		 * back for reuse.
		 */
		private void removeConnection(KoalaConnection connection)
		{
			if (_ConPool != null)
			{
				_ConPool.removeConnection(connection);
				_log.debug("removeConnection");
			}	
			else 
			{
				throw new NullPointerException(ERROR_PREFIX + " Koala Connection pool is null in removeConnection. Check your configuartion");
			}		
		}
		
		/**
		 * Search for given entry defined in serialized param 
		 * @param serializedXML Base64 encoded request
		 * @param theResult stream receiving the response
		 * @throws Exception
		 */
		public void search(InputStream serializedXML,
				OutputStream theResult) throws Exception {
			// Uses no processor name, a null server name and Base64-encoded input, and talks to
			// the server through the bridge's own connection instead of caller-supplied streams.
			search(null,
					null,
					true,
					serializedXML,
					theResult,
					null,
					null);
		}

		/**
		 * Search for given entry defined in serialized param 
		 * @param processorName processor name set on the request, if not null
		 * @param serverName server name passed to the connection to get its URL
		 * @param theEncodedFlag true if the request is Base64 encoded
		 * @param serializedXML request
		 * @param theResult stream receiving the response
		 * @param theInStream response stream to use instead of the server connection, if not null
		 * @param theOutStream request stream to use instead of the server connection, if not null
		 * @throws Exception
		 */
		public void search(String processorName,
				String serverName,
				boolean theEncodedFlag,
				InputStream serializedXML,
				OutputStream theResult,
				InputStream theInStream,
				OutputStream theOutStream )  throws Exception
		{
			// Checked before asking for a connection so that a failed pool setup reaches the
			// caller as a CATSidlException with a readable message, not as a NullPointerException
			// from getConnection.
			if ( _ConPool == null ) {
				CATSidlException sidlEx = new CATSidlException(
						null,
						"PLMProcessorIndex",
						"ErrorMsgId_IndexBridge_DaemonPool_InitFailed");
				sidlEx.setNbParam(1,1);
				sidlEx.setMessageParam(1, 1, "Initialization of index pool failed");
				throw sidlEx;
			}

			SidlChunkedOutputStreamBridge out = null;
			SidlChunkedInputStreamBridge in = null;
			KoalaConnection theConnection = null;
			try
			{
				String urlString = null;	
				theConnection = getConnection();

				if ( theConnection == null ) {
					_log.error("Server URL is null");
					CATSidlException sidlEx = new CATSidlException(
							ERROR_PREFIX,
							"ErrorMsgId_IndexBridge_ConnectionPool_ServerURL_InvalidURLReturnedByConnectionPool");
					_log.catching(sidlEx);
					throw(sidlEx);
				}

				urlString = theConnection.getServerURL( serverName );

				_log.debug("server URL:{}", urlString);

				URL theUrl = new URL( urlString );
				// Build the chunked output bridge

				OutputStream result = null;
				// A caller-supplied stream receives the request bytes; otherwise they go to an
				// in-memory buffer. The bridge below is sized at twice BUFFER_SIZE, that is
				// 2,000,000.
				if (theOutStream  != null)
				{
					  result= theOutStream ;
				}	
				else
				{
					result = new ByteArrayOutputStream();
				}	
				
				
				
				out = new SidlChunkedOutputStreamBridge(result, BUFFER_SIZE * 2,0,theUrl);
				
				// Only when a caller stream is used is the URL logged and then cleared on the
				// bridge.
				if (theOutStream  != null)
				{
					_log.info("Server URL genere:{}",theUrl);
					out.setServerUrl(null);
				}	
				
				if ( processorName != null ) {
					out.setProcessorName(processorName);
				}
				out.open();

				// Reads up to 1,000,000 bytes at a time until read returns -1. For example, an
				// encoded read of 400 bytes is trimmed to those 400 bytes and decodes to at most
				// 300 bytes, which are written.
				int n = 0;
				while (n != -1) {
					// A fresh buffer per read; in the encoded branch only the n bytes read are
					// decoded.
					byte[] tempBuffer = new byte[BUFFER_SIZE];
					n = serializedXML.read(tempBuffer, 0, BUFFER_SIZE);
					if(n != -1) {
						if(theEncodedFlag) {
						byte[] holder = Base64.decode(Arrays.copyOf(tempBuffer, n));
							out.write(holder, 0, holder.length);
						}
						else { 
							out.write(tempBuffer, 0, n);
						}
					}
				}
				// Flushed before the response bridge is built, so all request bytes have been
				// written before any reading begins.
				out.flush();
				// Build the chunked input bridge
				if (theInStream != null)
				{
					in = new SidlChunkedInputStreamBridge(theInStream);	
				}
				else
					in = new SidlChunkedInputStreamBridge(out.getConnection().getInputStream());
				
				in.open();
				// One buffer is reused for the whole response; a read that returns 0 keeps the
				// loop going, and only -1 ends it.
				n = 0;
				byte[] tempBuffer = new byte[BUFFER_SIZE];
				while (n != -1) {
					
					n = in.read(tempBuffer, 0, tempBuffer.length);
					if (n != -1)
					{
						theResult.write(tempBuffer, 0, n);
					}
				}
			}
			catch ( KoalaConnectionPoolException e) {
				// Releasing the connection and setting it to null here stops the finally block
				// from returning it to the pool a second time. Error code 1 maps to the
				// maximum-connections message and any other code to an internal error, with the
				// pool's message as the parameter.
				if ( theConnection != null)
					releaseConnection(theConnection);
				theConnection = null;
				
				CATSidlException sidlEx; 
				if ( e.getErrorCode() == 1 ) {
					sidlEx = new CATSidlException(
							null,
							"PLMProcessorIndex",
							"ErrorMsgId_IndexBridge_ConnectionPool_MaximunConReached");
					sidlEx.setNbParam(1,1);
					sidlEx.setMessageParam(1,1,e.getMessage());
				}
				else { 
					sidlEx = new CATSidlException(
							null,
							"PLMProcessorIndex",
							"ErrorMsgId_IndexBridge_ConnectionPool_InternalError");
					sidlEx.setNbParam(1,1);
					sidlEx.setMessageParam(1,1,e.getMessage());
				}
				throw(sidlEx);
			}
			catch ( ConnectException e) {
				if(theConnection != null) 
					releaseConnection(theConnection);
				theConnection = null;
					
				CATSidlException sidlEx = new CATSidlException(
						null,
						"PLMProcessorIndex",
						"ErrorMsgId_IndexBridge_ConnectionServer_ConnectionRefusedByServer");
				sidlEx.setNbParam(1,1);
				sidlEx.setMessageParam(1,1,"Connection to Index server refused");
				throw(sidlEx);
			}
			catch (MalformedURLException e) {
				// These handlers log malformed URLs, protocol and I/O errors and rethrow them to
				// the caller.
				if (theConnection != null)
					releaseConnection(theConnection);
				theConnection = null;
				
				_log.catching(e);
				throw e;
			}
			catch (ProtocolException e) {
				if (theConnection != null)
					releaseConnection(theConnection);
				theConnection = null;
				
				_log.catching(e);
				throw e;
			}
			catch (IOException e) {
				if (theConnection != null)
					releaseConnection(theConnection);
				theConnection = null;
				
				_log.catching(e);
				throw e;
			}
			catch (Exception e) {
				// The CATSidlException raised for a null connection also reaches this handler; no
				// connection is held then, so it is only logged and rethrown.
				if (theConnection != null)
					releaseConnection(theConnection);
				theConnection = null;
				
				_log.catching(e);
				throw e;
			}
			finally {
				// Closes the bridges first and logs any errors from them, then closes both caller
				// streams and ignores their errors. Callers therefore cannot reuse serializedXML
				// or theResult once this method returns.
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					_log.catching(e);
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					_log.catching(e);
				}
				try {
					serializedXML.close();
				} catch (Exception e) {
				}
				
				try {
					theResult.close();
				} catch (Exception e) {
				}
				// On the success path the connection is still held, so this is where it goes back
				// to the pool.
				try {
					if (theConnection != null)
						releaseConnection(theConnection);
				} catch (Exception e) {
				}
			}
		}
	}
