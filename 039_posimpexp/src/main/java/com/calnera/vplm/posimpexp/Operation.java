package com.calnera.vplm.posimpexp;

/**
 * Public operations used by import/export classes
 * @level public
 */
public final class Operation
{
    /**
     * This is a typesafe enum, so instances can be compared with ==. Each symbol must be unique so
     * that getOperation can map it back without ambiguity.
     */
    public static final Operation CREATEUPDATE = new Operation ();
    public static final Operation DELETE = new Operation ();
    public static final Operation ADD = new Operation ();
    public static final Operation REMOVE = new Operation ();

    public static final String STRING_CREATEUPDATE = "*";
    public static final String STRING_DELETE = "!";
    public static final String STRING_ADD = "+";
    public static final String STRING_REMOVE = "-";

    /**
    * Constructor
    * @level private
    */
    private Operation () {}

    /**
    * Return Operation instance corresponding to the operation symbol
    * @level public
    * @param token - operation symbol
    * @return Operation instance
    */
    public static Operation getOperation (String token) throws UnknownOperationException
    {
        // A null token throws NullPointerException, and any other unmatched text throws
        // UnknownOperationException. For example, "+" gives ADD and "?" fails.
        Operation operation = null;
        if (token.equals (STRING_ADD)) {
            operation = ADD;
        }
        else if (token.equals (STRING_CREATEUPDATE)) {
            operation = CREATEUPDATE;
        }
        else if (token.equals (STRING_DELETE)) {
            operation = DELETE;
        }
        else if (token.equals (STRING_REMOVE)) {
            operation = REMOVE;
        }
        else {
            throw new UnknownOperationException ("Unknown operation " + token);
        }

        return (operation);
    }

    /**
    * Return string from Operation
    * @level public
    * @return operation symbol
    */
    @Override
    public String toString ()
    {
        if (this == CREATEUPDATE) {
            return STRING_CREATEUPDATE;
        }
        else if (this == DELETE) {
            return STRING_DELETE;
        }
        else if (this == ADD) {
            return STRING_ADD;
        }
        else if (this == REMOVE) {
            return STRING_REMOVE;
        }
        else {
            return "";
        }
    }
}
