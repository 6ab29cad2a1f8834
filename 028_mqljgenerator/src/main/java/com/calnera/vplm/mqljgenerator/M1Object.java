/*
 * Base of model objects that carry one command code, fixed at construction, plus a description and
 * flags for postponed, commented and no-warning handling. The code selects the operation applied
 * to the object, and getCommandName maps it to a short keyword.
 */
package com.calnera.vplm.mqljgenerator;

abstract class M1Object extends M1Element {
    static final int UNDEFINED    = -1;
    static final int ADD          = 0;
    static final int MODIFY       = 1;
    static final int DELETE       = 2;
    static final int ENABLE       = 3;
    static final int DISABLE      = 4;
    static final int PROMOTE      = 5;
    static final int DEMOTE       = 6;
    static final int TRANSITION   = 7;

    /**
     * Maps a command code to its keyword; for example, MODIFY gives "mod" and DELETE gives "del".
     * UNDEFINED or any other unknown code throws, so this must not be called for an object created
     * with UNDEFINED.
     */
    static String getCommandName(int command) {
        switch (command) {
            case ADD         : return "add";
            case MODIFY      : return "mod";
            case DELETE      : return "del";
            case ENABLE      : return "enable";
            case DISABLE     : return "disable";
            case PROMOTE     : return "promote";
            case DEMOTE      : return "demote";
            case TRANSITION  : return "transition";
            default :
                throw new MQLGeneratorException("Unknwon command : " + command);
        }
    }

    int getCommand() {
        return _command;
    }

    String getCommandName() {
        return getCommandName(_command);
    }

    void setDescription(final String desc) {
        _description = desc;
    }

    String getDescription() {
        return _description;
    }

    void setPostponed(boolean b) {
        _postponed = b;
    }

    boolean isPostponed() {
        return _postponed;
    }

    void setCommented(boolean b) {
        _commented = b;
    }

    boolean isCommented() {
        return _commented;
    }

    void setNoWarning(boolean b) {
        _noWarning = b;
    }

    boolean isNoWarning() {
        return _noWarning;
    }

    /**
     * Subclasses override this to call the visit method for their own type, as M1Entity and M1Menu
     * do.
     */
    void accept(M1ElementVisitor v) {
        v.visit_M1Object(this);
    }

    // ------------------------------------------------------------------------------

    M1Object(MQLGenerator gen, int command) {
        super(gen);
        _command = command;
    }

    // ------------------------------------------------------------------------------
    private final int _command;

    private String _description = null;

    private boolean _postponed = false;

    private boolean _commented = false;

    // when set, a deletion is neither checked nor warned about
    private boolean _noWarning = false;
}
