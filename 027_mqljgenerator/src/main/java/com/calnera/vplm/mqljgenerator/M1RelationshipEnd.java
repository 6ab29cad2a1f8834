/*
 * Holds the settings for one end of a relationship on top of the scope handling it inherits:
 * cardinality, whether modifications and connections propagate, and the actions taken on clone and
 * on revision. Any setting may stay null, which leaves it out of the script. The two AsString
 * methods join only the settings that are set into a space-separated fragment, and return null
 * when none is set.
 */
package com.calnera.vplm.mqljgenerator;

class M1RelationshipEnd extends M1ScopeRef {

    enum Cardinality {
        ONE,
        MANY
    }

    enum Action {
        NONE,
        FLOAT,
        REPLICATE
    }

    //data
    private Cardinality cardinality = null;
    private Boolean propagateModify = null;         //null = not defined in MQL script
    private Boolean propagateConnection = null;     //null = not defined in MQL script
    /**
     * A null clone or revision action means no clause is written for it.
     */
    private Action cloneAction = null;
    private Action revisionAction = null;

    //constructor(s)
    M1RelationshipEnd (MQLGenerator gen) {
        super(gen);
    }

    //package access
    void setCardinality (Cardinality cardinality) {
        this.cardinality = cardinality;
    }

    Cardinality getCardinality () {
        return this.cardinality;
    }

    /**
     * Maps ONE to "1" and MANY to "n"; a null cardinality makes the switch throw
     * NullPointerException.
     */
    String getCardinalityName () {
        String cardinalityName;
        switch (this.cardinality) {
        case ONE:
            cardinalityName = "1";
            break;
        case MANY:
            cardinalityName = "n";
            break;
        default:
            throw new IncompatibleClassChangeError();
        }
        return cardinalityName;
    }

    void setPropagateModify (Boolean propagateModify) {
        this.propagateModify = propagateModify;
    }

    Boolean getPropagateModify () {
        return this.propagateModify;
    }

    void setPropagateConnection (Boolean propagateConnection) {
        this.propagateConnection = propagateConnection;
    }

    Boolean getPropagateConnection () {
        return this.propagateConnection;
    }

    /**
     * Writes each defined flag as its keyword, prefixed by "not" when false: modify false and
     * connection true give "notpropagatemodify propagateconnection". With both flags null it
     * returns null rather than an empty string.
     */
    String getPropagatesAsString () {
        StringBuffer buffer = new StringBuffer(64);
        if (this.propagateModify != null) {
            if (!this.propagateModify) {
                buffer.append("not");
            }
            buffer.append("propagatemodify");
        }
        if (this.propagateConnection != null) {
            // A space goes only between two keywords, never at the start.
            if (buffer.length() > 0) {
                buffer.append(' ');
            }
            if (!this.propagateConnection) {
                buffer.append("not");
            }
            buffer.append("propagateconnection");
        }
        return buffer.length() > 0 ? buffer.toString() : null;
    }

    void setCloneAction (Action action) {
        this.cloneAction = action;
    }

    Action getCloneAction () {
        return this.cloneAction;
    }

    void setRevisionAction (Action action) {
        this.revisionAction = action;
    }

    Action getRevisionAction () {
        return this.revisionAction;
    }

    /**
     * Writes "clone" and "revision", each followed by the lower-case action: clone FLOAT with
     * revision NONE gives "clone float revision none". Returns null when neither action is set.
     */
    String getActionsAsString () {
        StringBuffer buffer = new StringBuffer(64);
        if (this.cloneAction != null) {
            switch (this.cloneAction) {
            case NONE:
                buffer.append("clone none");
                break;
            case FLOAT:
                buffer.append("clone float");
                break;
            case REPLICATE:
                buffer.append("clone replicate");
                break;
            }
        }
        if (this.revisionAction != null) {
            if (buffer.length() > 0) {
                buffer.append(' ');
            }
            switch (this.revisionAction) {
            case NONE:
                buffer.append("revision none");
                break;
            case FLOAT:
                buffer.append("revision float");
                break;
            case REPLICATE:
                buffer.append("revision replicate");
                break;
            }
        }
        return buffer.length() > 0 ? buffer.toString() : null;
    }

    //override(s) M1Element
    @Override
    void accept (M1ElementVisitor visitor) {
        visitor.visit_M1RelationshipEnd(this);
    }
}
