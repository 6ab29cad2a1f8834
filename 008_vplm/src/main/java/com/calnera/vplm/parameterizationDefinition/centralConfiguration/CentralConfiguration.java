/*
 * Keeps an in-memory list of command descriptions and domain descriptions, each holding resources,
 * and leaves loading and saving through a database context to subclasses. addResource registers a
 * resource in a domain and in a command, creating either entry when its name is first seen;
 * removeResource takes it out of both and drops an entry once it has no resource names left. Both
 * arrays are replaced rather than resized, and the getters and setters pass shallow copies, so
 * callers cannot change the length or order of the stored lists. flush empties both lists, and
 * print writes them to the trace.
 */
package com.calnera.vplm.parameterizationDefinition.centralConfiguration;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;

public abstract class CentralConfiguration
{

    /**************************************************************************/
    /* Tracing
    /**************************************************************************/

    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");

    /**
     * Every trace line gets a class-name prefix and goes to the shared
     * ParameterizationInfrastructure trace.
     */
    protected static final void debug(String message)
    {
        _trace.traceText("CentralConfiguration::" + message);
    }
    
    
    
    
    /**************************************************************************/
    /* I/O
    /**************************************************************************/
    
    public abstract void read(Context context);
    
    /**
     * Subclasses decide where the lists come from and go to; the protected setters below are how
     * they replace a list wholesale.
     */
    public abstract void store(Context context);
    
    
    
    /**************************************************************************/
    /* Flush
    /**************************************************************************/
    
    public final void flush()
    {
        // Resets to empty arrays rather than null, so the loops below that iterate without a null
        // check keep working after a flush.
        _commands = new CommandDescription[0];
        _domains = new DomainDescription[0];
    }

    
    
    /**************************************************************************/
    /* Description of commands and domains
    /**************************************************************************/
    
    private CommandDescription[] _commands = new CommandDescription[0];
    private DomainDescription[] _domains = new DomainDescription[0];
    
    public final CommandDescription[] getCommandDescriptions()
    {
        // The copy is shallow: the descriptions are shared, so changing a returned element changes
        // this configuration too.
        return _commands.clone();
    }
    protected final void setCommandDescriptions(CommandDescription[] descriptions)
    {
        // Storing a copy means later edits to the caller's array do not affect this list.
        _commands=descriptions.clone();
    }

    public final DomainDescription[] getDomainDescriptions()
    {
        return _domains.clone();
    }
    protected final void setDomainDescriptions(DomainDescription[] descriptions)
    {
        _domains=descriptions.clone();
    }
    
    
    
    /**************************************************************************/
    /* Add/Delete resources
    /**************************************************************************/
    
    public final void addResource(
            String domainName, String commandName,
            boolean menu, String commandLabel,
            String resourceName, String resourceType)
    {
        // The domain is registered before the command, and the command records the domain name it
        // belongs to.
        addResourceToDomain (domainName, menu, resourceName, resourceType);
        addResourceToCommand(commandName, domainName, commandLabel, resourceName, resourceType);
    }

    public final void removeResource(String domainName, String commandName, String resourceName)
    {
        // Removal runs in the reverse order of addResource: command first, then domain.
        removeResourceFromCommand(commandName, resourceName);
        removeResourceFromDomain (domainName,                  resourceName);
    }
    
    
    
    /**************************************************************************/
    /* Add/Delete resources from a command
    /**************************************************************************/
    
    public final void addResourceToCommand(String name, String domainName, String label, String resourceName, String resourceType)
    {
        // The match is by exact, case-sensitive name, and the first match wins. For an existing
        // command, domainName and label are ignored.
        for (CommandDescription description : _commands)
        {
            if (description.getName().equals(name))
            {
                description.addResource(resourceName, resourceType);
                return;
            }
        }
        // Grows the array by one slot. With 3 commands, a 4-slot array is built, indexes 0–2 are
        // copied, and the new command goes at index 3.
        CommandDescription[] descriptions = _commands;
        _commands = new CommandDescription[descriptions.length + 1];
        for (int i = 0; i < descriptions.length; i++)
            _commands[i] = descriptions[i];
        _commands[descriptions.length] = new CommandDescription(name, domainName, label);
        _commands[descriptions.length].addResource(resourceName, resourceType);
    }
    
    public final void removeResourceFromCommand(String name, String resourceName)
    {
        // An unknown command name or an empty list leaves everything unchanged.
        if (_commands == null || _commands.length == 0)
            return;
        int i;
        for (i = 0; i < _commands.length; i++)
        {
            if (_commands[i].getName().equals(name))
            {
                _commands[i].removeResource(resourceName);
                break;
            }
        }
        // When no command matched, i ends equal to the length and nothing is removed.
        if (i < _commands.length)
        {
            // Drops the emptied command and shifts later ones down. With i = 1 of 3, slot 0 is
            // kept, slot 1 is skipped, and old slot 2 moves to new slot 1.
            if (_commands[i].getResourceNames().length == 0)
            {
                CommandDescription[] descriptions = _commands;
                _commands = new CommandDescription[descriptions.length - 1];
                for (int j = 0; j < descriptions.length; j++)
                {
                    if (j < i)
                        _commands[j]   = descriptions[j];
                    else if (j > i)
                        _commands[j-1] = descriptions[j];
                }
            }
        }
    }
    
    public final boolean commandHasResources(String name)
    {
        for (CommandDescription description : _commands)
        {
            if (description.getName().equals(name))
            {
                // Returns false both for an unknown name and for a known command with no
                // resources.
                return description.getResourceNames() != null && description.getResourceNames().length != 0;
            }
        }
        return false;
    }
    
    /**
     * If a matching command has no registered suites, the loop goes on to any later entry with the
     * same name before falling back to the fixed suite name.
     */
    public final String getCommandFirstRegisteredSuite(String name)
    {
        for (CommandDescription description : _commands)
        {
            if (description.getName().equals(name))
            {
                String[] regSuites = description.getRegSuites();
                if ((regSuites != null) && (regSuites.length > 0))
                	return regSuites[0];
            }
        }
        return "VPLMAdministration";
    }
    

    /**************************************************************************/
    /* Add/Delete resources from a domain
    /**************************************************************************/

    public final void addResourceToDomain(String name, boolean menu, String resourceName, String resourceType)
    {
        // The menu flag is used only when the domain entry is first created; adding to an existing
        // domain ignores it.
        for (DomainDescription description : _domains)
        {
            if (description.getName().equals(name))
            {
                description.addResource(resourceName, resourceType);
                return;
            }
        }
        DomainDescription[] descriptions = _domains;
        _domains = new DomainDescription[descriptions.length + 1];
        for (int i = 0; i < descriptions.length; i++)
            _domains[i] = descriptions[i];
        _domains[descriptions.length] = new DomainDescription(name, menu);
        _domains[descriptions.length].addResource(resourceName, resourceType);
    }
    
    /**
     * Works like removeResourceFromCommand: the domain entry is removed once its resource names
     * are empty, and unknown names change nothing.
     */
    public final void removeResourceFromDomain(String name, String resourceName)
    {
        if (_domains == null || _domains.length == 0)
            return;
        int i;
        for (i = 0; i < _domains.length; i++)
        {
            if (_domains[i].getName().equals(name))
            {
                _domains[i].removeResource(resourceName);
                break;
            }
        }
        if (i < _domains.length)
        {
            if (_domains[i].getResourceNames().length == 0)
            {
                DomainDescription[] descriptions = _domains;
                _domains = new DomainDescription[descriptions.length - 1];
                for (int j = 0; j < descriptions.length; j++)
                {
                    if (j < i)
                        _domains[j] = descriptions[j];
                    else if (j > i)
                        _domains[j-1] = descriptions[j];
                }
            }
        }
    }
    
    /**
     * Returns false both for an unknown name and for a known domain with no resources.
     */
    public final boolean domainHasResources(String name)
    {
        for (DomainDescription description : _domains)
        {
            if (description.getName().equals(name))
            {
                return description.getResourceNames() != null && description.getResourceNames().length != 0;
            }
        }
        return false;
    }
    
    /**
     * Same fallback rule as for commands: the first registered suite of a matching domain,
     * otherwise the fixed suite name.
     */
    public final String getDomainFirstRegisteredSuite(String name)
    {
        for (DomainDescription description : _domains)
        {
            if (description.getName().equals(name))
            {
                String[] regSuites = description.getRegSuites();
                if ((regSuites != null) && (regSuites.length > 0))
                	return regSuites[0];
            }
        }
        return "VPLMAdministration";
    }
    


    
    
    
    
    
    /**************************************************************************/
    /* Printing
    /**************************************************************************/
    
    public final void print()
    {
        // Commands are printed before domains, each indented by four spaces.
        debug("COMMANDS:");
        for (CommandDescription description : _commands)
        {
            description.print("    ");
        }
        debug("DOMAINS:");
        for (DomainDescription description : _domains)
        {
            description.print("    ");
        }
    }
    
}
