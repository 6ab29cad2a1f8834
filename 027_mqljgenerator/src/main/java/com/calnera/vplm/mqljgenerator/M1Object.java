/*
 * Base for generated schema commands. Each object carries the verb it will be emitted with, an
 * optional description, and flags for postponing, commenting out and suppressing warnings.
 * getCommandName turns the verb into its script keyword. applyDeletes combines the generator's
 * default with a hook that subclasses may override to force deletions.
 */
package com.calnera.vplm.mqljgenerator;

abstract class M1Object extends M1Element {

    enum Command {
        ADD,
        MODIFY,
        DELETE,
        ENABLE,
        DISABLE,
        PROMOTE,
        DEMOTE,
        TRANSITION;
    }

    /**
     * Maps the verb to its script keyword; MODIFY and DELETE are shortened to "mod" and "del".
     */
    static String getCommandName (Command command) {
        String commandName;
        switch (command) {
        case ADD:
            commandName = "add";
            break;
        case MODIFY:
            commandName = "mod";
            break;
        case DELETE:
            commandName = "del";
            break;
        case ENABLE:
            commandName = "enable";
            break;
        case DISABLE:
            commandName = "disable";
            break;
        case PROMOTE:
            commandName = "promote";
            break;
        case DEMOTE:
            commandName = "demote";
            break;
        case TRANSITION:
            commandName = "transition";
            break;
        // Reached only if Command gains a constant without a case here.
        default:
            throw new IncompatibleClassChangeError();
        }
        return commandName;
    }

    //data
    private final Command command;
    /**
     * The description stays null and every flag stays false until its setter is called.
     */
    private String description = null;
    private boolean postponed = false;
    private boolean commented = false;
    private boolean noWarning = false;

    //constructor(s)
    M1Object (MQLGenerator gen, Command command) {
        super(gen);
        this.command = command;
    }

    //package access
    Command getCommand () {
        return this.command;
    }

    String getCommandName () {
        return getCommandName(this.command);
    }

    void setDescription (String d) {
        this.description = d;
    }

    String getDescription () {
        return this.description;
    }

    void setPostponed (boolean p) {
        this.postponed = p;
    }

    boolean isPostponed () {
        return this.postponed;
    }

    void setCommented (boolean c) {
        this.commented = c;
    }

    boolean isCommented () {
        return this.commented;
    }

    void setNoWarning (boolean n) {
        this.noWarning = n;
    }

    boolean isNoWarning () {
        return this.noWarning;
    }

    /**
     * Returns false here; a subclass returns true to have deletes applied even when the generator
     * does not apply them by default.
     */
    protected boolean _isApplyingDeleteMandatory () {
        return false;
    }
    
    /**
     * True when either the generator applies deletes by default or this object requires them.
     */
    boolean applyDeletes () {
        return gen.applyDeletesByDefault() || _isApplyingDeleteMandatory();
    }

    //override(s) Element
    @Override
    void accept (M1ElementVisitor visitor) {
        // Dispatches to the visitor's M1Object method; subclasses such as M1Package override
        // accept to reach their own visit method.
        visitor.visit_M1Object(this);
    }
}
