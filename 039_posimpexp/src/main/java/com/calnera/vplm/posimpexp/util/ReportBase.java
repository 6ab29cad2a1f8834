package com.calnera.vplm.posimpexp.util;

import com.calnera.jsystem.util.StringUtils;

/**
 * Builds report lines; message keys double as the message text, with no lookup into any resource
 * bundle.
 */
public abstract class ReportBase {

	/** Message key for OK status. */
	public static final String MESSAGEKEY_STATUS_OK = "OK";
  
	/** Message key for Info status. */
	public static final String MESSAGEKEY_STATUS_INFO = "Info";
  
	/** Message key for Warning status. */
	public static final String MESSAGEKEY_STATUS_WARNING = "Warning";
  
	/** Message key for Error status. */
  	public static final String MESSAGEKEY_STATUS_ERROR = "*ERROR*";
  	
  	/** Message key for Error while initializing the engine. */
  	public static final String MESSAGEKEY_ERROR_INITIALIZE = "Could not initialize engine: ";
    
  	/**
	 * Retrieves the message identified by the specified key (the key itself).
	 * @param iKey Key of the message to retrieve.
	 * @return Message.
	 */
	public static String getAttributeMessage(String iKey) {
		String ret = null;
		// retrieve message
		if (iKey != null) {
			ret = iKey;
		} else
			throw new IllegalArgumentException("Attribute key must not be null");
		// return message
		return ret; 
	}

	/**
	 * Retrieves the message identified by the specified key (the key itself).
	 * @param iKey Key of the message to retrieve.
	 * @return Message.
	 */
	public static String getMessage(String iKey) {
		String ret = null;
		// retrieve message
		if (iKey != null) {
			ret = iKey;
		} else
			throw new IllegalArgumentException("Message key must not be null");
		// return message
		return ret; 
	}


	/**
	 * Retrieves the message identified by the specified key, with the
	 * placeholders /P01, /P02... replaced by the given parameters.
	 * @param iKey Key of the message to retrieve.
	 * @param iParameters Values substituted for the placeholders.
	 * @return Message.
	 */
	public static String getMessage(String iKey, String iParameters[]) {
		String ret = null;
		// retrieve message
		if (iKey != null && iParameters != null) {
			ret = iKey;
			// analyze separating parts
			for (int i = 0; i < iParameters.length; i++) {
				// prepare search value
				StringBuffer aString = new StringBuffer(new Integer(i + 1).toString());
				while (aString.length() < 2) aString.insert(0, "0");
				// replace
				ret = StringUtils.replaceAll(ret, "/P"+aString, quoteReplacementString(iParameters[i]));
			}
		} else
			throw new IllegalArgumentException((iKey == null ? "Message key" : "Parameters")+" must not be null");
		// return message
		return ret; 
	}

	/**
	 * Returns the textual representation of the specified status to display.
	 * @param iStatus Status whose textual representation is being retrieved.
	 * @return Textual representation of the specified status.
	 */
	private static String getStatusMessage(Status iStatus) {
		String ret = null;
		// Statuses are compared by identity, which works because Status permits only its four
		// constants.
		if (iStatus == Status.OK)
			ret = getMessage(MESSAGEKEY_STATUS_OK);
		else if (iStatus == Status.INFO)
			ret = getMessage(MESSAGEKEY_STATUS_INFO);
		else if (iStatus == Status.WARNING)
			ret = getMessage(MESSAGEKEY_STATUS_WARNING);
		else if (iStatus == Status.ERROR)
			ret = getMessage(MESSAGEKEY_STATUS_ERROR);
		else
			throw new IllegalArgumentException("Unmanaged status");
		return ret;
	}

	/**
	 * Format a message for display
	 * A data is a tuple that contains a reference name, an entity name, a status and a message
	 * @param iReference Reference name of the data.
	 * @param iEntity Entity name of the data.
	 * @param iState State of the data - OK, INFO, WARNING, ERROR.
	 * @param iMessage Message of the data to display.
	 * @return Formatted message
	 */
	protected static String getMessage(String iReference, String iEntity, Status iState, String iMessage) {
		// compose the data tuple
		StringBuffer aReference = new StringBuffer(iReference);
		while (aReference.length() < 21) aReference.append(" ");
		// A null reference or entity throws NullPointerException at the StringBuffer constructor.
		StringBuffer aEntity = new StringBuffer(iEntity);
		while (aEntity.length() < 48) aEntity.append(" ");
		StringBuffer aState = new StringBuffer(getStatusMessage(iState));
		while (aState.length() < 7) aState.append(" ");
		// format the message
		StringBuffer aMessage = new StringBuffer(81 + iMessage.length());
		aMessage.append(" ");
		aMessage.append(aReference);
		aMessage.append(" ");
		aMessage.append(aEntity);
		aMessage.append(" ");
		aMessage.append("[");
		aMessage.append(aState);
		aMessage.append("]");
		aMessage.append(" ");
		aMessage.append(iMessage);
		// return formatted message
		return aMessage.toString();
	}

	/**
	 * Helper for protecting String substitution.
	 * Escapes backslashes and dollar signs so the string can be used as a replacement value.
	 * @param s string to protect.
	 * @return string protected processed String. */
	private static String quoteReplacementString(String s) {
		// Fast path: with no \ or $ the string is returned unchanged.
		if ((s.indexOf('\\') == -1) && (s.indexOf('$') == -1))
			return s;
		StringBuffer sbuf = new StringBuffer();
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sbuf.append('\\');
				sbuf.append('\\');
			} else if (c == '$') {
				sbuf.append('\\');
				sbuf.append('$');
			} else {
				sbuf.append(c);
			}
		}
		return sbuf.toString();
	}
}
