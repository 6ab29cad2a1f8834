/*
 * Handles a logout request. run parses the input stream as name=value lines through LogonParmMgt,
 * can trace the arguments, and accepts only the operation PLMLogoutMatrix, throwing for anything
 * else. executeLogout then releases or disconnects the session, depending on whether the context
 * carries a request. After the null-context check it always writes an XML response: status 0 on
 * success, 1 otherwise. An audit event is logged only on success.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.i3dx.log.I3DXAuditLog;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Map;

/**
 * Processes the logout command and writes an XML status response.
 */
public class LogoutProcessor extends SuperProcessor   {

	public LogoutProcessor() throws Exception
	{
		super ();
	}

	public boolean avoidFrameContext()
	{
		return true;
	}

	
	@Override
    public void run(VPLMContext context, CATISidlSession session, InputStream inputStream, OutputStream outputStream) throws Exception {
		try
		{
			initRPEValues(context._Ctx);

			LogonParmMgt conf = new LogonParmMgt();
			conf.load(inputStream);
			if (ProcessorTraces._isActive) {
				ProcessorTraces proxyDebugTool = ProcessorTraces.getInstance("LogoutProcessor", context);
				StringBuffer buff = new StringBuffer();
				buff.append("Arguments input: ");
				// Every parsed parameter except pwd goes into the debug trace, so the password
				// never appears in it.
				for (Enumeration<?> props = conf.propertyNames(); props.hasMoreElements();) {
					String property = (String) props.nextElement();
					if (!property.equals("pwd")) {
						buff.append(property);
						buff.append("=");
						buff.append(conf.getProperty(property));
						buff.append(" ");
					}
				}
				buff.append("");
				proxyDebugTool.traceDebug(buff.toString());
			}

			String operation = conf.getProperty("operation");	
			String clienttypeoperationcmd = conf.getProperty("clienttypeoperation");
			String extractOperation;
			// The back-office client type replaces only the name handed to executeLogout, while
			// the check below still tests operation. For example, operation=PLMLogoutMatrix with
			// clienttypeoperation=PLMLogoutMatrixForBackOffice logs out under the back-office
			// name.
			if (clienttypeoperationcmd != null && clienttypeoperationcmd.equals("PLMLogoutMatrixForBackOffice")) {
				extractOperation = clienttypeoperationcmd;
			} else {
				extractOperation = operation;
			}
			
			cleanRPEValues(context._Ctx);
			// A missing operation also lands in the throw, with the message "Unknown
			// Cmd:nullReceived".
			if ((operation != null) && (operation.equals("PLMLogoutMatrix"))) {
				executeLogout(context, outputStream, session, extractOperation);
			} else {
				throw new IllegalStateException("Unknown Cmd:" + operation + "Received");
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}

	private void executeLogout(VPLMContext context, OutputStream outputStream, CATISidlSession session, String pOperation) throws IOException {

		boolean isOK = false;

		if(context == null){
			throw new IllegalArgumentException("VPLM Context is null");
		}

		try
		{

			// Without a request the session can't be identified. The back-office operation is then
			// reported as successful without touching the session, and any other operation
			// disconnects from it.
			if(! (context._request != null)){
				//not able to identify current session, will rely on other attributes, such as operation name
				if (pOperation != null && pOperation.equals("PLMLogoutMatrixForBackOffice")) {

					isOK = true;

				}else {

					VPLMLogon.disconnectFromSession(session, context);
					isOK = true;
				}

			}else{
				try {
					VPLMLogon.sessionRelease(session, context);

					// After a successful release the context stops referring to its _Ctx.
					if(context != null && context._Ctx != null) context._Ctx = null;

					isOK = true;

				} catch (IllegalArgumentException e) {
					System.out.println("ERROR: could not determine session from VPLMContext - Reason: " + e.getMessage());
					e.printStackTrace();
				} catch (IllegalStateException e) {
					System.out.println("WARNING: session has no more reference. This can be due to:");
					System.out.println(" - either session is currently being released, but is not yet invalidated (concurrency)");
					System.out.println(" - or no Logon command was issued prior to Logout (!?)");
					System.out.println("Consequently, this logout request is just ignored.");
					e.printStackTrace();
				}
			}
		}
		catch(CATSidlException ex)
		{
			throw ex;
		}
		finally
		{
			// Because this runs in finally, a response is still written when an exception
			// propagates, with status 1. Closing the PrintWriter also closes outputStream.
			PrintWriter writer = new PrintWriter(outputStream);
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writer.println("<response type=\"logout\">");
			if (isOK) {
				writer.println("<status value=\"0\"/>");
				PrintEvent(null, super.getClass().getSimpleName(), "LOGOUT", null, 0, "Success");
			} else {
				writer.println("<status value=\"1\"/>");
			}
			writer.println("</response>");
			writer.flush();
			writer.close();
		}

	}

	@Override
	public boolean isScrambling() throws Exception
	{
		return false;
	}

	@Override
    public String getName() {
        return "Logout";
    }
	
	/**
	 * The audit properties come from FillEventMap, and the event is logged under the fixed action
	 * LOGOUT with the given code and description.
	 */
	public void PrintEvent(Throwable pThrowable, String className, String eventAction, Map<String, Object> socialContextInfos,
			int lEventCode, String lEventDesc) {
		String actionTmp = "LOGOUT";
		Map<String, Object> logOutProps = FillEventMap(pThrowable, className, socialContextInfos);
		I3DXAuditLog.logEvent(actionTmp, logOutProps, lEventCode, lEventDesc);

	}
}
