package com.calnera.vplm.posimpexp;

import com.lanvebex.plmsecurity.util.Logger;

/**
 * Execution context class
 * @level public
 */
public class Environment
{
    /**
     * One logger shared by every Environment instance, so trace output from all engines appears
     * under the same name.
     */
    protected static Logger _monitor = Logger.getLogger ("Environment");

    /**
     * Zero means no line has been read yet; incrementLineNumber brings it to 1 on the first line.
     */
    private int _lineNumber = 0;
    private boolean _isReplace = true;
    private boolean _isSimulate = false;
    /**
     * The defaults here must match the ones reset() restores, or a reset environment would differ
     * from a new one.
     */
    private int _version = ImpExpEngine.VERSION_DEFAULT;
    private char _separator = ImpExpEngine.SEPARATOR_DEFAULT;
    private String _null = ImpExpEngine.NULL_DEFAULT;

    /**
    * Constructor
    * @level  public
    */
    public Environment ()
    {
        _monitor.traceEntry ("Environment", null);
        _monitor.traceExit ("Environment", this);
    }

    /**
    * Copy Constructor
    * @level  public
    * @param original - object to copy
    */
    public Environment (Environment original)
    {
        _monitor.traceEntry ("Environment", new Object[]{original});
        // Every field is a primitive or an immutable String, so the field-by-field copy shares
        // nothing mutable with the original.
        if (original != null) {
            _lineNumber = original._lineNumber;
            _isReplace = original._isReplace;
            _isSimulate = original._isSimulate;
            _version = original._version;
            _separator = original._separator;
            _null = original._null;
            _monitor.traceExit ("Environment", this);
        }
        else {
            // A null original is traced before throwing so the failed construction still shows up
            // in the log.
            _monitor.traceText ("Error: null input context");
            _monitor.traceExit ("Environment", null);
            throw new IllegalArgumentException ("Environment must not be null");
        }
    }

    /**
    * Return line number being parsed
    * @level  public
    * @return number
    */
    public int getLineNumber ()
    {
        return _lineNumber;
    }

    /**
    * Return undefined string
    * @level  public
    * @return string
    */
    public String getNull ()
    {
        return _null;
    }

    /**
    * Return fields separator
    * @level  public
    * @return character
    */
    public char getSeparator ()
    {
        return _separator;
    }

    /**
    * Return version
    * @level  public
    * @return version
    */
    public int getVersion ()
    {
        return _version;
    }

    /**
    * Increments the line number
    * @level  public
    * @return new line number
    */
    public int incrementLineNumber ()
    {
        // Pre-increment returns the new value, so starting from 0 the first call returns 1.
        return ++_lineNumber;
    }

    /**
    * Access replace mode
    * @level  public
    * @return true to use replace mode, false to use override mode
    */
    public boolean isReplace ()
    {
        return _isReplace;
    }

    /**
    * Access simulate mode
    * @level  public
    * @return true to use simulate mode, false to use normal mode
    */
    public boolean isSimulate ()
    {
        return _isSimulate;
    }

    /**
    * Resets all fields to their default values
    * @level  public
    */
    public void reset ()
    {
        _monitor.traceEntry ("reset", null);

        // Keep this list in step with the field initializers; any field left out here would keep
        // its old value across a reset.
        _lineNumber = 0;
        _isReplace = true;
        _isSimulate = false;
        _version = ImpExpEngine.VERSION_DEFAULT;
        _separator = ImpExpEngine.SEPARATOR_DEFAULT;
        _null = ImpExpEngine.NULL_DEFAULT;

        _monitor.traceExit ("reset", null);
    }

    /**
    * Sets line number
    * @level  public
    * @param number - new line number
    */
    public void setLineNumber (int number)
    {
        // The number is boxed because the trace call takes an Object array.
        _monitor.traceEntry ("setLineNumber", new Object[]{new Integer (number)});
        _lineNumber = number;
        _monitor.traceExit ("setLineNumber", null);
    }

    /**
    * Sets undefined string
    * @level  public
    * @param string - undefined string
    */
    public void setNull (String string)
    {
        _monitor.traceEntry ("setNull", new Object[]{string});
        // No null check is made, so passing null stores null as the undefined string.
        _null = string;
        _monitor.traceExit ("setNull", null);
    }

    /**
    * Change replace mode
    * @level  public
    * @param flag - true to use replace mode, false to use override mode
    */
    public void setReplace (boolean flag)
    {
        // The trace entry is labelled "setBoolean" while the exit is labelled "setReplace", so the
        // two log lines do not pair up by name.
        _monitor.traceEntry ("setBoolean", new Object[]{flag});
        _isReplace = flag;
        _monitor.traceExit ("setReplace", null);
    }

    /**
    * Sets fields separator
    * @level  public
    * @param separator - new separator
    */
    public void setSeparator (char separator)
    {
        _monitor.traceEntry ("setSeparator", new Object[]{new Character (separator)});
        _separator = separator;
        _monitor.traceExit ("setSeparator", null);
    }

    /**
    * Change simulate mode
    * @level  public
    * @param flag - true to use simulate mode, false to use normal mode
    */
    public void setSimulate (boolean flag)
    {
        _monitor.traceEntry ("setSimulate", new Object[]{flag});
        _isSimulate = flag;
        _monitor.traceExit ("setSimulate", null);
    }

    /**
    * Sets version
    * @level  public
    * @param version
    */
    public void setVersion (int version)
    {
        _monitor.traceEntry ("setVersion", new Object[]{new Integer (version)});
        _version = version;
        _monitor.traceExit ("setVersion", null);
    }
}
