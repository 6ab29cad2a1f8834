package com.calnera.vplm.posmigrate;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.Visuals;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 *         batch migration tool.
 *         This class can also be used from the JAVA JAPI programs, through the
 *         {@link MigrateBase#run(Context, String[])} method.
 */
public abstract class MigrateBase
{

    /**
     * Application name set on the context for the whole run and restored afterwards unless it was
     * already this value.
     */
    protected static final String APPLICATION_VPLM = "VPLM";
    protected static final String VAULT_VPLM = "vplm";
    protected static final int DEFAULT_TRANSACTION_SIZE = 1000;

    /**
     * Business type of the marker object, one per migration name, recording whether that migration
     * has already run.
     */
    private static final String MARKER_TYPE = "VPLMDataMigration";

    protected static final String MARKER_ATTRIBUTE_STATUS = "VPLMsys/MigrationStatus";
    protected static final String MARKER_STATUS_NOTSTARTED = "NOT_STARTED";
    protected static final String MARKER_STATUS_ONGOING = "ON_GOING";

    protected static final String MARKER_STATUS_FINISHED = "FINISHED";

    private static final String MARKER_POLICY = "VPLMDataMigration_Policy";

    private boolean _ignoreMarker = false;
    private boolean _simulate = false;
    private boolean _trace = false;

    /**
     * Number of operations per committed transaction; commit compares the count for equality, so a
     * value of zero or less never triggers a periodic commit and only forced commits close
     * transactions.
     */
    private int _transactionSize = DEFAULT_TRANSACTION_SIZE;
    private int _nbOperation = 0;

    /**
     * Commits the current transaction.
     *
     * @param iContext Enovia Context
     * @param iForce if false, the transaction must be greater than the
     *            {@link #setTransactionsize(int)}, if true, commit always
     * @throws Exception if error
     */
    protected void commit(Context iContext, boolean iForce) throws Exception
    {
        commit(iContext, iForce, true);
    }

    /**
     * Commits the current transaction.
     *
     * @param iContext Enovia Context
     * @param iForce if false, the transaction must be greater than the
     *            {@link #setTransactionsize(int)}, if true, commit always
     * @param iRestart restart the transaction after commit
     * @throws Exception if error
     */
    protected void commit(Context iContext, boolean iForce, boolean iRestart) throws Exception
    {
        // In simulation mode nothing is counted or committed, so the single transaction opened by
        // run stays open until run aborts it.
        if (getSimulate() == false)
        {
            _nbOperation++;
            // Equality test: the counter resets only on commit, so with a size of 1000 every
            // 1000th call commits, and a forced call commits early and resets the count.
            if (_nbOperation == _transactionSize || iForce)
            {
                // If no transaction is active the counter is not reset and keeps growing past the
                // size, so later non-forced calls never match it again.
                if (iContext.isTransactionActive())
                {
                    System.out.print("Commiting transaction...");
                    iContext.commit();
                    // Passing iRestart false leaves no transaction open after the commit;
                    // updateMarker uses this so run sees nothing left to commit.
                    if (iRestart)
                        iContext.start(true);
                    _nbOperation = 0;
                    System.out.println(" done");
                }
            }
        }
    }

    /**
     * Creates the migration marker into DB.
     *
     * @param iContext Enovia Context
     * @return the Marker
     * @throws Exception if error
     */
    protected BusinessObject createMarker(Context iContext) throws Exception
    {
        System.out.println("Creating marker...");
        try
        {
            // Creation is skipped when a marker with this name already exists; its current status
            // is only reported.
            BusinessObject aMarker = queryMarker(iContext);

            if (aMarker == null)
            {
                // Creates the marker in the DB
                start(iContext);
                // The marker is keyed by type, the subclass marker name and a fixed revision in
                // the VPLM vault, so each migration has exactly one marker.
                aMarker = new BusinessObject(MARKER_TYPE, getMarkerName(), "---", VAULT_VPLM);
                AttributeList aAttrsList = new AttributeList(1);
                // A new marker starts as ON_GOING, which run accepts as a status that allows the
                // migration to proceed.
                aAttrsList.addElement(new Attribute(new AttributeType(MARKER_ATTRIBUTE_STATUS), MARKER_STATUS_ONGOING));

                aMarker.create(iContext, MARKER_POLICY, new Visuals(), aAttrsList);

                // Checks marker
                if (_trace)
                {
                    System.out.println("Checking data...");
                    aMarker = queryMarker(iContext);
                    if (aMarker != null)
                    {
                        aMarker.open(iContext);
                        Attribute aStatusAttr = aMarker.getAttributeValues(iContext, new StringList(new String[] { MARKER_ATTRIBUTE_STATUS })).elementAt(0);
                        System.out.println("   Marker=" + aMarker.getTypeName() + "." + aMarker.getName() + "."
                                + aMarker.getRevision() + ", status=" + aStatusAttr.getValue());
                        aMarker.close(iContext);
                    }
                    else
                    {
                        System.out.println("   Marker not found");
                    }
                }

                // Forced commit makes the marker durable before the migration itself starts,
                // except in simulation mode where commit does nothing.
                commit(iContext, true);
            }
            else
            {
                aMarker.open(iContext);
                Attribute aStatusAttr = aMarker.getAttributeValues(iContext, new StringList(new String[] { MARKER_ATTRIBUTE_STATUS })).elementAt(0);
                System.out.println("Warning: marker already exists (" + aMarker.getTypeName() + "." + aMarker.getName()
                        + "." + aMarker.getRevision() + ", status=" + aStatusAttr.getValue() + ")");
                aMarker.close(iContext);
            }

            return aMarker;
        }
        finally
        {
            System.out.println("... done");
        }
    }

    protected abstract void execute(Context iContext) throws Exception;

    protected abstract String getBanner();

    private boolean getIgnoreMarker()
    {
        return _ignoreMarker;
    }

    protected abstract String getMarkerName();

    protected boolean getSimulate()
    {
        return _simulate;
    }

    protected boolean getTrace()
    {
        return _trace;
    }

    protected int getTransactionsize()
    {
        return _transactionSize;
    }

    protected abstract void parseArguments(Context iContext, String[] iArgumentsArray) throws Exception;

    /**
     * Queries the migration marker into DB.
     *
     * @param iContext Enovia Context
     * @return the Marker
     * @throws Exception if error
     */
    protected BusinessObject queryMarker(Context iContext) throws Exception
    {
        StringList aSelectsList;
        BusinessObjectWithSelect aMarkerWithSelect = null;
        BusinessObject aMarker = null;
        BusinessObjectWithSelectList aMarkersList;
        Query aQuery;

        // Selects
        aSelectsList = new StringList();
        aSelectsList.add("attribute[" + MARKER_ATTRIBUTE_STATUS + "]");

        // Query on the markers
        aQuery = new Query();
        aQuery.open(iContext);
        aQuery.setVaultPattern(VAULT_VPLM);
        aQuery.setBusinessObjectType(MARKER_TYPE);
        // The marker name is inserted into the where clause inside double quotes, so names
        // containing quotes would break the expression.
        aQuery.setWhereExpression("(name == \"" + getMarkerName() + "\")");
        aQuery.setExpandType(true);
        aMarkersList = aQuery.selectTmp(iContext, aSelectsList);
        aQuery.close(iContext);

        // Only the first match is used if several markers share the name; null is returned when
        // none exists.
        if (0 < aMarkersList.size())
            aMarkerWithSelect = aMarkersList.getElement(0);

        if (aMarkerWithSelect != null)
        {
            aMarker = aMarkerWithSelect;
        }

        return aMarker;
    }

    /**
     * Runs the migration procedure.
     *
     * @param iContext Context
     * @param iArgumentsArray Arguments
     * @throws Exception if error
     */
    public void run(Context iContext, String[] iArgumentsArray) throws Exception
    {
        System.out.println(getBanner());

        // Parse command line arguments
        parseArguments(iContext, iArgumentsArray);

        // Sets VPLM application
        String aOldApplication = iContext.getApplication();
        // The context application is switched to VPLM for the run and restored in the finally
        // block.
        if (aOldApplication.equals(APPLICATION_VPLM) == false)
            iContext.setApplication(APPLICATION_VPLM);

        try
        {
            // Simulation mode runs in a single transaction, aborted at the end
            if (getSimulate())
            {
                System.out.println("Warning: simulation mode enabled");
                // In simulation mode this is the only transaction started; start and commit are
                // no-ops, so every change is aborted at the end.
                iContext.start(true);
            }

            // Checks/creates marker
            BusinessObject aMarker = queryMarker(iContext);
            // A missing marker is created here, so a first run always proceeds with status
            // ON_GOING.
            if (aMarker == null)
                aMarker = createMarker(iContext);

            aMarker.open(iContext);
            Attribute aStatusAttr = aMarker.getAttributeValues(iContext, new StringList(new String[] { MARKER_ATTRIBUTE_STATUS })).elementAt(0);
            String aMigrationStatus = aStatusAttr.getValue();
            aMarker.close(iContext);

            // Checks if marker is in the correct status
            if (getIgnoreMarker() || aMigrationStatus.equals("") || aMigrationStatus.equals(MARKER_STATUS_NOTSTARTED)
                    || aMigrationStatus.equals(MARKER_STATUS_ONGOING))
            {
                // Starts transaction
                start(iContext);

                // Runs the migration
                execute(iContext);

                // Commit last operations
                if (getSimulate() == false)
                {
                    // Commits whatever execute left uncommitted before the marker is set to
                    // FINISHED, so the marker is updated only after the data.
                    if (iContext.isTransactionActive())
                    {
                        System.out.println("Commiting transaction...");
                        iContext.commit();
                    }
                    else
                    {
                        System.out.println("Aborting transaction...");
                        iContext.abort();
                    }
                }

                // Update marker
                updateMarker(iContext);

                // If not commit, aborts transaction
                if (getSimulate())
                {
                    System.out.println("Aborting transaction...");
                    iContext.abort();
                }
            }
            else
            {
                System.out.println("Warning: Marker already has status " + MARKER_STATUS_FINISHED);
                System.out.println("Migration cancelled");
            }
        }
        catch (Exception e)
        {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace(System.out);
            // Rethrown after logging so callers see the failure; the finally block still aborts
            // any open transaction.
            throw (e);
        }
        finally
        {
            // Makes sure to abort if transaction not closed
            try
            {
                // Any transaction still open here, for example after an exception, is aborted;
                // failures of the abort are ignored so the application is still restored.
                if (iContext.isTransactionActive())
                    iContext.abort();
            }
            catch (MatrixException e)
            {
            }

            // Restores previous application
            if (aOldApplication.equals(APPLICATION_VPLM) == false)
                iContext.setApplication(aOldApplication);
        }
    }

    /**
     * Specifies if the migration must ignore the marker.
     *
     * @param iParameter true if the migration must ignore the marker, false
     *            otherwise.
     */
    protected void setIgnoreMarker(boolean iParameter)
    {
        this._ignoreMarker = iParameter;
    }

    /**
     * Specifies if the migration must be run in simulation mode
     *
     * @param iSimulate true if the migration must be run in simulation mode,
     *            otherwise false.
     */
    protected void setSimulate(boolean iSimulate)
    {
        this._simulate = iSimulate;
    }

    /**
     * Specifies trace mode.
     *
     * @param iParameter true if migration should be traced, false otherwise
     */
    protected void setTrace(boolean iParameter)
    {
        this._trace = iParameter;
    }

    /**
     * Sets the size of each transaction. The default value is 1000.
     *
     * @param iSize <code>int<code>
     */
    protected void setTransactionsize(int iSize)
    {
        _transactionSize = iSize;
    }

    /**
     * Explicitely starts a transaction.
     *
     * @param iContext <code>Context<code>
     * @throws Exception if error
     */
    protected void start(Context iContext) throws Exception
    {
        // Does nothing in simulation mode or when a transaction is already open, so it can be
        // called before every write.
        if (getSimulate() == false && iContext.isTransactionActive() == false)
            iContext.start(true);
    }

    /**
     * Updates the migration marker into DB with the FINISHED status.
     *
     * @param iContext Enovia Context
     * @throws Exception if error
     */
    protected void updateMarker(Context iContext) throws Exception
    {
        System.out.println("Updating marker...");
        try
        {
            BusinessObject aMarker = queryMarker(iContext);

            // The marker is expected to exist because run queries or creates it before executing.
            if (aMarker == null)
            {
                System.err.println("   Error: marker not found");
                throw new Exception("Migration marker not found");
            }

            aMarker.open(iContext);
            Attribute aStatusAttr = aMarker.getAttributeValues(iContext, new StringList(new String[] { MARKER_ATTRIBUTE_STATUS })).elementAt(0);
            System.out.println("   Marker=" + aMarker.getTypeName() + "." + aMarker.getName() + "." + aMarker.getRevision() + ", status=" + aStatusAttr.getValue());
            aMarker.close(iContext);

            // The status is only changed when not already FINISHED, so a forced rerun leaves a
            // finished marker untouched.
            if (aStatusAttr.getValue().equals(MARKER_STATUS_FINISHED) == false)
            {
                start(iContext);

                aMarker.setAttributeValue(iContext, MARKER_ATTRIBUTE_STATUS, MARKER_STATUS_FINISHED);
                aMarker.update(iContext);

                // Checks marker
                if (_trace)
                {
                    System.out.println("Checking data...");
                    aMarker = queryMarker(iContext);
                    if (aMarker != null)
                    {
                        aMarker.open(iContext);
                        aStatusAttr = aMarker.getAttributeValues(iContext, new StringList(new String[] { MARKER_ATTRIBUTE_STATUS })).elementAt(0);
                        System.out.println("   Marker=" + aMarker.getTypeName() + "." + aMarker.getName() + "."
                                + aMarker.getRevision() + ", status=" + aStatusAttr.getValue());
                        aMarker.close(iContext);
                    }
                    else
                    {
                        System.out.println("   Marker not found");
                    }
                }

                // Forced commit without restart, leaving no transaction open once the marker is
                // finished.
                commit(iContext, true, false);
            }
            else
            {
                System.out.println("   Marker already has status " + MARKER_STATUS_FINISHED);
            }
        }
        finally
        {
            System.out.println("... done");
        }
    }
}
