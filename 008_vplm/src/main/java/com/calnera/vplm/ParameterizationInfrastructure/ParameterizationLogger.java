/*
 * Keeps log entries in memory and returns them filtered by type and ordered by time. Each entry
 * records when it was created, both as milliseconds and as a formatted date, plus its type code
 * and text. log appends an entry, flush empties the list, and getLogs counts the matches, sorts
 * the shared list in place by creation time, then formats the matching entries. Type codes are the
 * IXPHandler constants, and ALL selects every entry; debug writes entries to a trace in whatever
 * order the list currently has.
 */
package com.calnera.vplm.ParameterizationInfrastructure;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 
 * @ingroup Parameterization
 */
public class ParameterizationLogger
{
    /**
     * The INFO and ERROR labels are padded to seven characters, matching DEFAULT and WARNING, so
     * the text after the label lines up across log lines.
     */
    private static final String STR_DEFAULT = "DEFAULT";
    private static final String STR_INFO    = "INFO   ";
    private static final String STR_WARNING = "WARNING";
    private static final String STR_ERROR   = "ERROR  ";

	/**
	 * Internal purpose
	 **/	
    private static class LogItem implements Cloneable
    {
        private long   _internalTime = 0;
        private String _date = "";
        private int    _messageType = IXPHandler.DEFAULT;
        private String _message = "";
		/**
		 * Constructor
		 * @param iType Message type
		 * @param iText Message text
		 **/
        public LogItem(int iType, String iText)
        {
            //internal time
            Calendar ltCalendar = Calendar.getInstance();
            // _date starts empty, so this yields the bare year digits; each later field adds its
            // own separator and a zero pad below 10, e.g. Calendar.MONTH 2 becomes month 3 and
            // appends "-03".
            _date = _date + "" + ltCalendar.get(Calendar.YEAR);
            int ltMonth = ltCalendar.get(Calendar.MONTH) + 1; _date = _date + ((ltMonth < 10) ? "-0" : "-") + ltMonth;
            int ltDay = ltCalendar.get(Calendar.DAY_OF_MONTH); _date = _date + ((ltDay < 10) ? "-0" : "-") + ltDay;
            int ltHour = ltCalendar.get(Calendar.HOUR_OF_DAY); _date = _date + ((ltHour < 10) ? " 0" : " ") + ltHour;
            int ltMinute = ltCalendar.get(Calendar.MINUTE); _date = _date + ((ltMinute < 10) ? ":0" : ":") + ltMinute;
            int ltSecond = ltCalendar.get(Calendar.SECOND); _date = _date + ((ltSecond < 10) ? ":0" : ":") + ltSecond;
                                                                // Milliseconds get no zero padding, so 5 ms is
                                                                // written as ".5" and 50 ms as ".50".
                                                                _date = _date + "." + ltCalendar.get(Calendar.MILLISECOND);

            // Reads the same Calendar instance as the date string, so the sort key and the printed
            // time describe one instant.
            _internalTime = ltCalendar.getTimeInMillis();
            _messageType = iType;
            _message = iText;
        }

		/**
		 * Internal time getter
		 * @return time interger.
		 **/
        public long getInternalTime()
        {
            return _internalTime;
        }

		/**
		 * Message type getter
		 * @return integer type code.
		 **/
        public long getMessageType()
        {
            return _messageType;
        }

		/**
		 * Text getter
		 * @return the formatted log line.
		 **/
        public String getText()
        {
            String ltAddOnText = "";
            // Any code other than INFO, WARNING or ERROR, including DEFAULT and unknown values,
            // falls through to the DEFAULT label.
            switch (_messageType)
            {
            case IXPHandler.INFO : ltAddOnText = STR_INFO; break;
            case IXPHandler.WARNING : ltAddOnText = STR_WARNING; break;
            case IXPHandler.ERROR : ltAddOnText = STR_ERROR; break;
            default : ltAddOnText = STR_DEFAULT;
            }
            return _date + " - " + ltAddOnText + " - " + _message;
        }

		/**
		 * Standard Java mapping.
		 * @throws CloneNotSupportedException 
		 * @return new alocated entry.
		 **/
        @Override    
        public LogItem clone() throws CloneNotSupportedException
        {
            // Object.clone copies the four fields one by one; the strings are immutable, so the
            // copy needs nothing deeper.
            return (LogItem) super.clone();
        }
    }

    /**
     * Held in insertion order until getLogs sorts this same list.
     */
    private final List<LogItem> _logArray = new ArrayList<LogItem>();

	/**
	 * Creation entry point
     * @param iType the item type
     * @param iText the item default data
	 **/
    public void log(int iType, String iText)
    {
        _logArray.add(new LogItem(iType, iText));
    }

	/**
	 * clean
	 **/
    public void flush()
    {
        _logArray.clear();
    }

	/**
	 * Access the log messages of the given type, sorted by time
	 * @return the formatted log lines.
	 **/
    public String[] getLogs(int iType)
    {
        // The first pass only counts matches to size the array; the second pass applies the same
        // filter, so the array is filled exactly.
        int ltMessageNb = 0;
        for (LogItem ltItem : _logArray)
        {
            if ((iType == IXPHandler.ALL) || (iType == ltItem.getMessageType()))
            { ltMessageNb++; }
        }
        // sortLog reorders _logArray itself, so a later debug call also sees the sorted order.
        List<LogItem> ltSortedLogList = sortLog(_logArray);
        String[] ltResult = new String[ltMessageNb];
        int ltIndex = 0;
        for (LogItem ltItem : ltSortedLogList)
        {
            if ((iType == IXPHandler.ALL) || (iType == ltItem.getMessageType()))
            { ltResult[ltIndex++] = ltItem.getText(); }
        }
        return ltResult;
    }

	/**
	 * Internal sort
	 **/
    private static List<LogItem> sortLog(List<LogItem> iLogArray)
    {
        // Finds the first adjacent pair that is out of order, swaps it and restarts from the
        // start; it returns once no pair is out of order. Only strictly later times are swapped,
        // so entries with equal times keep their insertion order.
        for (int indI = 1; indI < iLogArray.size(); indI++)
        {
            if ((iLogArray.get(indI-1).getInternalTime() > iLogArray.get(indI).getInternalTime()))
            {
                // List.set returns the element it replaced, so this single statement swaps
                // positions indI-1 and indI.
                iLogArray.set(indI, iLogArray.set(indI-1, iLogArray.get(indI)));
                return sortLog(iLogArray);
            }
        }
        return iLogArray;
    }

	/**
	 * debug.
	 **/
    public void debug(ParameterizationTrace iTrace)
    {
       // Uses the list's current order, which is insertion order unless getLogs has already sorted
       // it.
       for (LogItem ltItem : _logArray)
       {
            iTrace.traceText(ltItem.getText());
       }
    }
}
