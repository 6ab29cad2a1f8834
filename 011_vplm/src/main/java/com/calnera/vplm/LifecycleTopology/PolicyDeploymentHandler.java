/*
 * Edits one lifecycle policy through parameterized MQL commands, all of them issued by
 * executeMQLCommand. That method turns any failure into a null result, and each caller maps null
 * to E_INTERNAL_ERROR. A transition is a signature on a from state with approve and reject roles
 * and a branch to the target state; before adding one, checkExistenceandDeleteSignature drops
 * other signatures on the same from state that already branch to that target. The policy property
 * hidden_states holds a comma-separated list of symbolic state names (property names such as
 * state_X whose value is the state name), which the hide-list methods read, extend and prune. A
 * Dummy state with its own state_Dummy property is created and listed as hidden, and is removed
 * once doesDummyStateNeedsRemoval finds no other hidden entry.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class PolicyDeploymentHandler
{
    /**
     * Name of the policy that the MQL commands edit; retrieveStateofPolicyContBO is the one method
     * that reads governed types from its own policy argument instead.
     */
    private String policy;
    private final static String className = "PolicyDeploymentHandler";
    /**
     * Return code for a failed MQL call or an unreadable result; success is S_OK, and some checks
     * also return the literals 1, 2 and 10 described at their methods.
     */
    public final static int E_INTERNAL_ERROR = 11;
    public final static int S_OK = 0;

    /**
     * Name of the policy property holding the comma-separated list of hidden symbolic state names.
     */
    private final static String hiddenProperty = "hidden_states";
    private final static String dummyStateName = "Dummy";
    private final static String dummyTransition = "hide_state";
    
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParamsTrace");

    /**
     * Prefixes the message with the class name before sending it to the shared ParamsTrace trace,
     * so entries read as PolicyDeploymentHandler::method::text.
     */
    private static void debug(String message) 
    {
    	 _trace.traceText(className+"::"+message);
    }

    PolicyDeploymentHandler(String policy)
    {
        this.policy = policy;
    }

    /**
     * The context is not kept; each method takes its own context for its MQL calls.
     */
    PolicyDeploymentHandler(Context context, String policy)
    {
        this.policy = policy;
    }


    public void setPolicy(String policy)
    {
        this.policy = policy;
    }

    public String getPolicy()
    {
        return policy;
    }

    public String getDummyTransitionID()
    {
        return dummyTransition;
    }

    public String getDummyStateName()
    {
        return dummyStateName;
    }

    /**
     * Gives state_Dummy, used both as the name of the property whose value is the Dummy state and
     * as the entry added to the hidden list for it.
     */
    public String getStatePropertyName()
    {
        return "state_"+dummyStateName;
    }

    /**
     * Removes the signature from the from state in one MQL call; returns 0 on success and
     * E_INTERNAL_ERROR when the command yields null. checkExistenceandDeleteSignature uses it to
     * drop signatures that already branch to a transition's target.
     */
    public int removeTransitionFromState(Context context, String from, String signature)
    {
        int status = E_INTERNAL_ERROR;
        String result;
        debug("removeTransitionFromState::");

        result = executeMQLCommand(context, "mod policy $1 state $2 remove signature $3", policy, from, signature);
        if (result != null)
        {
            debug("removeTransitionFromState::remove Transition Succeeded ::"+signature);
            status = 0;
        }
        else
        {
            debug("removeTransitionFromState::remove Transition Failed ::"+signature);
        }


        return status;
    }

    /**
     * Removes other signatures on "from" that point to "to", then adds the signature, its approve
     * and reject roles, and its branch. When the signature is already on "from" nothing is added
     * (S_OK); when the signatures cannot be read nothing is added either (E_INTERNAL_ERROR).
     */
    public int addTransitionbetweenStates(Context context, String from, String to, String signature, String roles)
    {
        int status;
        int source;
        String result = null;
        debug("addTransitionbetweenStates::");

        debug("addTransitionbetweenStates::Checking if a Signature already exists");
        // Codes: 0 nothing matched, 1 other signatures to the target were removed, 10 such a
        // signature was found but its removal failed (the add still goes on), 2 the requested
        // signature is already on the from state, E_INTERNAL_ERROR the signature list could not be
        // read.
        source = checkExistenceandDeleteSignature(context, from, to, signature);
        if (0 == source)
        {
            debug("addTransitionbetweenStates::no current Signature found, all is clear");
        }
        else if (1 == source)
        {
            debug("addTransitionbetweenStates::previous Signature(s) detected and successfully eliminated");
        }
        else if (10 == source)
        {
            debug("addTransitionbetweenStates::Signatures found but could not be deleted");
        }
        else if (2 == source)
        {
            debug("addTransitionbetweenStates::Same Signature found nothin undertaken");
            // Returning here leaves the existing signature's roles and branch as they are.
            return S_OK;
        }
        else
        {
            debug("addTransitionbetweenStates::Internal Error");
            return E_INTERNAL_ERROR;
        }


        // Added first because the later role and branch commands address the signature by name on
        // this state.
        result = executeMQLCommand(context,"mod policy $1 state $2 add signature $3",policy,from,signature);
        if (result != null) 
        {
            debug("addTransitionbetweenStates::executeMQLCommand result :"+result);
            debug("addTransitionbetweenStates::add signature " +signature+" from "+from+" Succeded");
        }
        else
        {
            debug("add signature " +signature+" from "+from+" failed");
            return E_INTERNAL_ERROR;
        }

        // Null or empty roles skip the role step; otherwise each comma-separated role, not
        // trimmed, is granted both approve and reject.
        if ( roles != null && !"".equalsIgnoreCase(roles))
        {
            List<String> argsList = new ArrayList<String>();
            argsList.add(policy);
            argsList.add(from);
            argsList.add(signature);
            String cmd = "mod policy $1 state $2 signature $3 add approve ";

            String roleList[] = roles.split(",");
            // Placeholders $1 to $3 are taken, so roles start at $4. Example: roles "A,B" give
            // "... add approve $4,$5 add reject $6,$7" with arguments policy, from, signature, A,
            // B, A, B.
            int index = 4;
            for (int i=0; i < roleList.length; i++)
            {
                cmd+= "$"+(new Integer(index)).toString();
                if (i < roleList.length-1 )
                    cmd+=",";
                index++;
                argsList.add(roleList[i]);
            }
            cmd+= " add reject ";

            for (int i=0;i < roleList.length; i++)
            {
                cmd+= "$"+(new Integer(index)).toString();
                if (i < roleList.length-1 )
                    cmd+=",";
                index++;
                argsList.add(roleList[i]);
            }

            result = executeMQLCommand(context, cmd, argsList.toArray(new String[0]));

            if (result != null)
            {
                debug("addTransitionbetweenStates::executeMQLCommand result :"+result);
                debug("addTransitionbetweenStates::add approveRole " +signature+" from "+from+" Succeded");
            }
            else
            {
                debug("add approveRole " +signature+" from "+from+" failed");
                return E_INTERNAL_ERROR;
            }
        }

        // The branch to the target state is added last; any earlier failure has already returned,
        // leaving the signature added without a branch.
        result = executeMQLCommand(context,"mod policy $1 state $2 signature $3 add branch $4",policy,from,signature,to);
        if (result != null) 
        {
            debug("addTransitionbetweenStates::executeMQLCommand result :"+result);
            debug("addTransitionbetweenStates::add branch " +signature+" from "+from+" to "+to+" Succeded");
        }
        else
        {
            debug("add branch " +signature+" from "+from+" to "+to+" failed");
            return E_INTERNAL_ERROR;
        }

        status = S_OK;
        debug("addTransitionbetweenStates::returning S_OK");

        return status;
    }

    /**
     * For each type governed by the given policy and each state name in signatures, tests whether
     * at least one business object of that type is currently in that state, and joins the matching
     * state names with semicolons. A state matched for several types appears once per type.
     * Returns "" when nothing matches and null when the governed types cannot be read.
     */
    public String retrieveStateofPolicyContBO(Context context, String policy, String [] signatures )
    {
        debug("inside retrieveStateofPolicyContBO");
        String governedTypes [];
        String selectables = "";
        String  resultType;

        debug("retrieveStateofPolicyContBO::Calling getGovernedTypesbyPolicy for "+policy);
        governedTypes= getGovernedTypesbyPolicy(context,policy);

        if (governedTypes != null)
        {
            int lengthGovTypes = governedTypes.length;//this gives the number of types to be lifecycled


            for (int i= 0 ;i < lengthGovTypes;i++)
            {
                for (int j=0 ; j< signatures.length;j++)
                {
                    if (isBOofTypeinState(context,governedTypes[i],signatures[j]))
                    {
                        debug("retrieveStateofPolicyContBO::state " +signatures[j]+" of Type "+governedTypes[i]+" is true !");
                        // The first match starts the list so it has no leading separator.
                        if ("".equalsIgnoreCase(selectables))
                        {
                            selectables = signatures[j];
                        }
                        else
                        {
                            selectables = selectables+";"+signatures[j];
                        }
                    }
                }
            }
            resultType = selectables;
        }
        else
        {
            debug("retrieveStateofPolicyContBO failed");
            resultType = null;
        }

        return resultType;
    }

    /**
     * Ensures hidden_states exists, appends the symbolic names of the given logical states to it
     * and writes the property back. No duplicate check is made, so a state already hidden is
     * listed again. An empty states array returns S_OK after the property check, without writing
     * anything.
     */
    public int addStatesToHideList(Context context, String states[])
    {
        int status = S_OK;
        String currentHiddenStates;
        String cmdStates [];
        String newList;
        debug("addStatesToHideList::Inside");


        status = handleHiddenProperty(context);

        if (S_OK == status)
        {
            currentHiddenStates = getHiddenPropertiesList(context);

            if ( null != currentHiddenStates)
            {
                if (states.length > 0)
                {
                    cmdStates = new String[states.length];
                }
                else 
                {
                    return S_OK;
                }

                for (int i=0; i< cmdStates.length; i++)
                {
                    // A state without a matching state property keeps its logical name;
                    // getStateSymbolicName returns "" rather than null when the property list
                    // cannot be read, and that empty name is then used as is.
                    cmdStates[i] = getStateSymbolicName(context, states[i]);
                    if (cmdStates[i] == null)
                    {
                        debug("addStatesToHideList::Problem, null result, Keeping Logic Name");
                        cmdStates[i] = states[i];
                    }
                }


                // Example: an empty list with symbolic names state_A and state_B gives
                // "state_A,state_B"; a current "state_X" gives "state_X,state_A,state_B".
                if ("".equals(currentHiddenStates))
                {
                    debug("addStatesToHideList::List of States is empty");
                    newList  = cmdStates[0];
                    for (int i = 1; i < cmdStates.length ;i++)
                    {
                        newList = newList+","+cmdStates[i];
                    }
                }
                else 
                {
                    newList = currentHiddenStates;
                    for (String state: cmdStates)
                    {
                        newList = newList+","+state;
                    }
                }

                debug("addStatesToHideList::newList of Hidden States is : "+newList);
                // The whole list is written back as one value, replacing the previous one.
                currentHiddenStates = executeMQLCommand(context, "mod policy $1 property $2 value $3", policy, hiddenProperty, newList);
                if (currentHiddenStates != null)
                {
                    debug("getHiddenPropertiesList::executeMQLCommand succeeded: "+currentHiddenStates);
                    status = S_OK;
                }
                else
                {
                    debug("getHiddenPropertiesList::executeMQLCommand gave null result !");
                    status = E_INTERNAL_ERROR;
                }

            }
            else
            {
                debug("addStatesToHideList::current Hidden States gave null results");
                status =  E_INTERNAL_ERROR;
            }


        }
        else
        {
            debug("addStatesToHideList::handleHiddenProperty encoutered some problems!");
            return E_INTERNAL_ERROR;
        }


        return status;
    }

    /**
     * Ensures hidden_states exists and maps each logical state to its symbolic name as
     * addStatesToHideList does. It then deletes every list entry exactly equal to each name and
     * writes the result, or removes the property when the list has become empty. A name that is
     * not even a substring of the list only logs a warning.
     */
    public int removeStatesFromHideList(Context context, String states[])
    {
        int status = S_OK;
        String currentHiddenStates;
        String cmdStates [];
        int index;

        debug("removeStatesFromHideList");

        status = handleHiddenProperty(context);

        if (S_OK == status)
        {
            currentHiddenStates = getHiddenPropertiesList(context);

            if ( null != currentHiddenStates)
            {
                cmdStates = new String[states.length];

                for (int i=0; i< cmdStates.length; i++)
                {
                    cmdStates[i] = getStateSymbolicName(context, states[i]);
                    if (cmdStates[i] == null)
                    {
                        debug("removeStatesFromHideList::Problem, null result, Keeping Logic Name");
                        cmdStates[i] = states[i];
                    }
                }


                for (String state: cmdStates )
                {
                    // indexOf is a substring test, so it only picks the branch; a negative index
                    // means the name is nowhere in the text, even as part of another entry.
                    index = currentHiddenStates.indexOf(state);
                    // index > 0 means the state is not at the front of the list, so only whole
                    // entries equal to it are removed.
                    if (index > 0)
                    {
                        //Hidden state is not the first item of the list
                        debug("removeStatesFromHideList::Removing ,"+state+" from "+currentHiddenStates);
                        // Entries are compared as plain text, not as patterns.
                        currentHiddenStates = removeHiddenEntry(currentHiddenStates, state);
                    }
                    else if (index ==0 )
                    {
                        debug("removeStatesFromHideList::Removing "+state+" from "+currentHiddenStates);
                        if (currentHiddenStates.length() > state.length()) //hidden state is the first item in the list, and is not unique
                        {
                            currentHiddenStates = removeHiddenEntry(currentHiddenStates, state);
                        }
                        else if (currentHiddenStates.length() == state.length())//unique item of the list
                        {
                            // Index 0 with equal lengths means the whole list is this one name.
                            // Example: list "state_A" with name state_A becomes "".
                            currentHiddenStates = currentHiddenStates.replace(state,"");
                        }
                        // After the first-item removal above, these two calls also drop any later
                        // entries equal to the state name.
                        currentHiddenStates = removeHiddenEntry(currentHiddenStates, state);
                        currentHiddenStates = removeHiddenEntry(currentHiddenStates, state);
                    }
                    else
                    {
                        debug("WARNING !! Inconsistency !! "+state+" is not in "+currentHiddenStates);
                    }

                }

                debug("removeStatesFromHideList::Updating Hidden property with the value : "+currentHiddenStates);

                // An emptied list removes the property instead of writing an empty value; the next
                // add or remove recreates it through handleHiddenProperty.
                if ( "".equals(currentHiddenStates))
                {
                    debug("removeStatesFromHideList::Hidden property is empty, removing it");
                    currentHiddenStates = executeMQLCommand(context, "mod policy $1 remove property $2", policy, hiddenProperty);
                    if (currentHiddenStates != null)
                    {
                        debug("removeStatesFromHideList::executeMQLCommand succeeded: "+currentHiddenStates);
                        status = S_OK;
                    }
                    else
                    {
                        debug("removeStatesFromHideList::executeMQLCommand gave null result !");
                        status = E_INTERNAL_ERROR;
                    }

                }
                else 
                {
                    currentHiddenStates = executeMQLCommand(context, "mod policy $1 property $2 value $3", policy, hiddenProperty, currentHiddenStates);
                    if (currentHiddenStates != null)
                    {
                        debug("removeStatesFromHideList::executeMQLCommand succeeded: "+currentHiddenStates);
                        status = S_OK;
                        debug("removeStatesFromHideList::Returning S_OK");
                    }
                    else
                    {
                        debug("removeStatesFromHideList::executeMQLCommand gave null result !");
                        return E_INTERNAL_ERROR;
                    }
                }

            }
            else
            {
                debug("removeStatesFromHideList::current Hidden States gave null results");
                status =  E_INTERNAL_ERROR;
            }


        }
        else
        {
            debug("removeStatesFromHideList::handleHiddenProperty encoutered some problems!");
            return E_INTERNAL_ERROR;
        }

        return status;

    }

    /**
     * Splits on commas, drops every item exactly equal to entry, and rejoins the rest in order
     * with commas. Example: "state_A,state_AB,state_A" with entry state_A gives "state_AB"; with
     * no exact match the items come back joined as before.
     */
    private static String removeHiddenEntry(String list, String entry)
    {
        StringBuilder kept = new StringBuilder();
        for (String item : list.split(","))
        {
            if (!item.equals(entry))
            {
                if (kept.length() > 0)
                    kept.append(",");
                kept.append(item);
            }
        }
        return kept.toString();
    }

    /**
     * Reads the value of hidden_states as one trimmed string: "" when it is empty, null on
     * failure. mqlCmd only feeds the trace; the command actually run is the parameterized one.
     */
    private String getHiddenPropertiesList(Context context)
    {
        String result = null;

        String mqlCmd = "print policy \""+policy+"\" select property["+hiddenProperty+"].value dump |;";

        debug("getHiddenPropertiesList::executing "+mqlCmd);
        result = executeMQLCommand(context, "print policy $1 select $2 dump $3", policy, "property["+hiddenProperty+"].value", "|" );
        if (result != null)
        {
            debug("getHiddenPropertiesList::executeMQLCommand Result = "+result);
        }
        else
        {
            debug("getHiddenPropertiesList::executeMQLCommand gave null result !");
        }

        return result;
    }

    /**
     * Returns S_OK when the policy's property dump contains the text "hidden_states value ", and
     * otherwise adds hidden_states with no value. It returns E_INTERNAL_ERROR when the dump or the
     * add fails. Both hide-list edits call this first, so their later read and mod commands have a
     * property to address.
     */
    private int handleHiddenProperty(Context context)
    {
        int status = S_OK;
        String propertiesList = null;
        String result;

        debug("handleHiddenProperty::Inside");

        propertiesList = executeMQLCommand(context, "print policy $1 select $2 dump $3", policy, "property" , ";");

        if (propertiesList != null)
        {
            debug("handleHiddenProperty::executeMQLCommand :"+propertiesList);
            // A substring check over the whole dump, so it relies on the dump showing the property
            // as name, value, then text.
            if (propertiesList.indexOf(hiddenProperty+" value ") >= 0)
            {
                debug("handleHiddenProperty::"+hiddenProperty+" is here ! Returning S_OK !");
                status = S_OK;
            }
            else
            {
                debug("handleHiddenProperty::"+hiddenProperty+" was not found ! Creating it");
                result = executeMQLCommand(context, "mod policy $1 add $2 $3", policy, "property", hiddenProperty);//leave value empty
                if (result != null)
                {
                    debug("handleHiddenProperty::executeMQLCommand :"+result);
                    status = S_OK;
                    debug("handleHiddenProperty:: "+hiddenProperty+" successfully created, returning S_OK");
                }
                else
                {
                    debug("handleHiddenProperty::executeMQLCommand gave null result !");
                    status = E_INTERNAL_ERROR;
                }
            }

        }
        else
        {
            debug("handleHiddenProperty::executeMQLCommand gave null result !");
            status = E_INTERNAL_ERROR;	
        }

        return status;
    }

    /**
     * Returns S_OK when the text Dummy occurs anywhere in the policy's state list, 2 when it does
     * not, and E_INTERNAL_ERROR when the list cannot be read. Because the test is a substring
     * match, any state whose name contains Dummy also counts.
     */
    public int isDummyStateAlreadyCreated(Context context)
    {
        int status = S_OK; //If dummy State already created and up. OK !!
        String stateList;

        stateList = executeMQLCommand(context, "print policy $1 select $2 dump $3", policy, "state" , "|");

        debug("isDummyStateAlreadyCreated::StateList is:"+stateList);
        if (stateList != null)
        {
            debug("isDummyStateAlreadyCreated::executeMQLCommand succeeded: "+stateList);

            if (stateList.indexOf(getDummyStateName()) >= 0 )
            {
                debug("isDummyStateAlreadyCreated::"+getDummyStateName()+" is available!");
                status = S_OK;
            }
            else
            {
                debug("isDummyStateAlreadyCreated::"+getDummyStateName()+" is not there!");
                status = 2; // Dummy State is not created
            }
        }
        else
        {
            debug("isDummyStateAlreadyCreated::executeMQLCommand is null!");
            status = E_INTERNAL_ERROR;
        }



        return status;
    }

    /**
     * Adds the Dummy state, then the state_Dummy property whose value is Dummy (matched by
     * getStateSymbolicName's first pass), then state_Dummy as a hidden-list entry. Each step runs
     * even if an earlier one failed, and any failure leaves status at E_INTERNAL_ERROR. The hidden
     * list is read here without handleHiddenProperty, and a null read skips the write and returns
     * E_INTERNAL_ERROR.
     */
    public int createDummyState(Context context)
    {
        int status = S_OK;
        String result;
        String currentHiddenStates;
        String newList;

        debug("createDummyState::");

        result = executeMQLCommand(context, "modify policy $1 add $2 $3", policy, "state", getDummyStateName() );
        if (result != null)
        {
            debug("createDummyState::executeMQLCommand succeeded::"+result);
            status = S_OK;
        }
        else
        {
            debug("createDummyState::executeMQLCommand is null!");
            status = E_INTERNAL_ERROR;;
        }

        if (executeMQLCommand(context, "modify policy $1 add property $2 value $3", policy, getStatePropertyName(), getDummyStateName()) != null)
        {
            debug("createDummyState::Add State property Command succeeded::"+result);
        }
        else
        {
            debug("createDummyState::Add State property Command failed :null!");
            status = E_INTERNAL_ERROR;;
        }

        currentHiddenStates = getHiddenPropertiesList( context);

        String cmdState = getStatePropertyName();

        if (null !=  currentHiddenStates)
        {
            // Example: an empty list gives "state_Dummy"; "state_A" gives "state_A,state_Dummy".
            if ("".equals(currentHiddenStates))
            {
                debug("createDummyState::List of States is empty");
                newList  = cmdState;
            }
            else if (currentHiddenStates.indexOf(cmdState) < 0)
            {
                debug("createDummyState::List of States is not empty, and dummyStateID is not there, adding it");
                newList = currentHiddenStates+","+cmdState;
            }
            else
            {
                debug("createDummyState::Incoherence, List of States already contains dummyStateID");
                newList = currentHiddenStates+","+cmdState;
            }

            debug("createDummyState::newList of Hidden States is : "+newList);
            currentHiddenStates = executeMQLCommand(context, "mod policy $1 property $2 value $3", policy, hiddenProperty, newList);
            if (currentHiddenStates != null)
            {
                debug("createDummyState::executeMQLCommand succeeded: "+currentHiddenStates);
            }
            else
            {
                debug("createDummyState::executeMQLCommand gave null result !");
                status = E_INTERNAL_ERROR;
            }

        }
        else
        {
            debug("createDummyState::currentHiddenStates is null!!");
            status = E_INTERNAL_ERROR;
        }

        debug("createDummyState::returning "+status);

        return status;
    }

    /**
     * Returns S_OK when the hidden list is empty or holds exactly state_Dummy, 2 when any other
     * entry is present, and E_INTERNAL_ERROR when the list cannot be read. Example: "state_Dummy"
     * gives S_OK; "state_Dummy,state_A" gives 2.
     */
    public int doesDummyStateNeedsRemoval(Context context)
    {
        int status = S_OK;
        String currentHiddenStates;

        debug("doesDummyStateNeedsRemoval::");

        currentHiddenStates = getHiddenPropertiesList(context);
        if (null != currentHiddenStates)
        {
            if ("".equals(currentHiddenStates))
            {
                debug("doesDummyStateNeedsRemoval::List of States is empty, it can be removed");
                status = S_OK;
            }
            else if ( currentHiddenStates.equals(getStatePropertyName()) )
            {
                debug("doesDummyStateNeedsRemoval::List of States equals dummyStateID OK for removal");
                status = S_OK;
            }
            else //If list of states hidden is strictly Superior to 1, then Dummy state is needed
            {
                debug("doesDummyStateNeedsRemoval:: List of States is not empty !");
                status = 2;
            }
        }
        else
        {
            debug("doesDummyStateNeedsRemoval::currentHiddenStates is null!!");
            status = E_INTERNAL_ERROR;
        }

        return status;
    }

    /**
     * Removes the Dummy state, the state_Dummy property and the whole hidden_states property, in
     * that order. All three commands run regardless of earlier failures, and any failure yields
     * E_INTERNAL_ERROR. Dropping hidden_states clears every hidden entry, not only state_Dummy.
     */
    public int removeDummyState(Context context)
    {
        int status = S_OK;
        String result;

        debug("removeDummyState::");

        result = executeMQLCommand(context, "modify policy $1 remove $2 $3", policy, "state", getDummyStateName() );
        if (result != null)
        {
            debug("removeDummyState::executeMQLCommand succeeded::"+result);
            status = S_OK;
        }
        else
        {
            debug("removeDummyState::executeMQLCommand is null!");
            status = E_INTERNAL_ERROR;;
        }

        result = executeMQLCommand(context, "mod policy $1 remove property $2", policy, getStatePropertyName());
        if (result != null)
        {

            debug("removeDummyState::Dummy State property succeesfully removed :"+result);
        }
        else
        {

            debug("removeDummyState::Dummy State property removal cmd gave null result !");
            status = E_INTERNAL_ERROR;;
        }

        debug("removeDummyState::removing Hidden property");
        result = executeMQLCommand(context, "mod policy $1 remove property $2", policy, hiddenProperty);

        if (result != null)
        {
            debug("removeDummyState::Hidden property succeesfully removed :"+result);
        }
        else
        {
            debug("removeDummyState::executeMQLCommand gave null result !");
            status = E_INTERNAL_ERROR;
        }

        debug("removeDummyState::returning "+status);

        return status;
    }

    /**
     * Runs a command whose $n placeholders are filled from args through MQLCommand and returns the
     * trimmed output. A null context or command, a null result (its error text goes to the trace)
     * or a MatrixException all return null, which is the only failure signal callers check.
     * Callers here pass at least one argument, which the trace line reads as args[0].
     */
    private String executeMQLCommand(Context context, String mqlCommand, String ...args)
    {
        if (context == null)
        {
            debug("executeMQLCommand::Context is null");
            return null;
        }

        if (mqlCommand == null)
        {
            debug("executeMQLCommand::mql Command is null");
            return null;
        }

        MQLCommand mql = null;
        String argsin = "";
        String cmdString ="";

        try
        {
            mql = new MQLCommand();

            cmdString = args[0];
            for(int i = 1;i<args.length;i++)
            {
                // The arguments are colon-joined only for the trace; the command receives them as
                // an array.
                cmdString +=":"+args[i];
            }

            debug("executeMQLCommand::mqlCommand is "+mqlCommand+" with args = "+cmdString);


            mql.executeCommand(context, mqlCommand, args );
            String result = mql.getResult();
            if (result == null)
            {
                debug("executeMQLCommand::Error::"+mql.getError());
                return null;
            }
            else
            {
                return result.trim();
            }
        }
        catch ( MatrixException e)
        {
            e.printStackTrace();
            debug("executeMQLCommand::MatrixException Caught");
            return null;
        }

    }

    /**
     * Queries the business objects of the type whose current state is the given one, and reports
     * true when the output is non-empty and contains the type name. A failed query gives false,
     * the same as no match. query is built only for the trace message.
     */
    private boolean isBOofTypeinState( Context context, String type, String state)
    {
        String query;
        String listofBOs;

        debug("isBOofTypeinState::State="+state+", Type = "+type);

        query = "temp query bus \""+type+"\" * * where '(current==\""+state+"\")' dump |";
        listofBOs = executeMQLCommand(context, "temp query bus $1 $2 $3 where $4 dump $5", type, "*", "*", "current==\""+state+"\"", "|" );

        if ( null != listofBOs)
        {

            debug("isBOofTypeinState::For Type = "+type+" and State ="+state);
            debug("isBOofTypeinState::listofBOs = "+listofBOs);
            debug("isBOofTypeinState::listofBOs::lengths = "+listofBOs.length());
            if ( listofBOs.length() > 0 && listofBOs.indexOf(type) >= 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            debug("isBOofTypeinState::Serious Problem while calling "+query);
            return false;
        }
    }

    /**
     * Splits the policy's semicolon-dumped type list; an empty dump gives a single empty element,
     * and a failed one gives null.
     */
    private String [] getGovernedTypesbyPolicy(Context context, String policy)
    {
        String types;
        String result[];

        types = executeMQLCommand(context,"print policy $1 select type dump $2",policy,";");

        if ( types != null)
        {
            debug("getGovernedTypesbyPolicy = "+ types);
            result = types.split(";");
        }
        else
        {
            debug("getGovernedTypesbyPolicy::Problem, returning null !");
            result =null;
        }

        return result;
    }

    /**
     * Finds a policy property whose value equals the logical state name, ignoring case, and
     * returns that property's name. The first pass accepts only names starting with state; the
     * second accepts any name except hidden_states. Returns null when no property matches and ""
     * when the property list cannot be read.
     */
    public String getStateSymbolicName(Context context, String stateLogicalName )
    {
        String result = null;
        String properties;
        String resultProperty[];
        debug("getStateSymbolicName::");

        String delimiter= ";";
        String subdelimiter = "value";
        String cmdValueOnly = "hidden_states";
        String cmdState = "state";
        int index;

        properties = executeMQLCommand(context, "print policy $1 select $2 dump $3", policy, "property" , ";");

        if (properties != null)
        {
            debug("getStateSymbolicName::executeMQLCommand :"+properties);

            resultProperty  = properties.split(delimiter);

            for (String key: resultProperty)
            {
                // Each dumped entry is parsed as name, one character, the word value, one
                // character, then the value. Example: "state_Review value Review" has value at
                // index 13, giving name substring(0,12) = state_Review and value substring(19) =
                // Review.
                index = key.indexOf(subdelimiter);
                // index > 0 skips entries without value and entries starting with it, where
                // index-1 would be negative.
                if (index > 0)
                {
                    String subKey = key.substring(0,index-1);
                    String subValue = key.substring(index+6);
                    debug("getStateSymbolicName::propertyName="+subKey+"!");
                    debug("getStateSymbolicName::propertyValue="+subValue+"!");

                    if ((subKey.indexOf(cmdState) == 0) && subValue.equalsIgnoreCase(stateLogicalName))
                    {
                        debug("getStateSymbolicName::Symbolic Name found :"+subKey+" for propertyValue!");
                        result = subKey;
                        break;
                    }
                }
            }
            //We have to search again, with a less stricter comparator 
            if (result == null)
            {
            	debug("getStateSymbolicName:: Symbolic name not found, searching with less constraints!");
            	for (String key: resultProperty)
                {
                    // Entries with no "value", or that start with it, are skipped as in the
                    // first pass.
                    index = key.indexOf(subdelimiter);
                    if (index <= 0)
                    {
                        continue;
                    }
                    String subKey = key.substring(0,index-1);
                    String subValue = key.substring(index+6);
                    debug("getStateSymbolicName::propertyName="+subKey+"!");
                    debug("getStateSymbolicName::propertyValue="+subValue+"!");

                    // Excluding hidden_states keeps the hidden list's own value from being taken
                    // as a symbolic name when it equals the state name.
                    if (subValue.equalsIgnoreCase(stateLogicalName) && !cmdValueOnly.equals(subKey))
                    {
                        debug("getStateSymbolicName::Symbolic Name found :"+subKey+" for propertyValue!");
                        result = subKey;
                        break;
                    }
                }
            	
            }
            		
            if (result == null)
        	{
            	debug("getStateSymbolicName:: Serious Problem, Symbolic name not found !!!");
        	}
        }
        else
        {
            debug("getStateSymbolicName::executeMQLCommand gave null result !");
            result = "";
        }

        return result;
    }
    
    /**
     * Reads the signatures on the from state and, for each one, its branch target. A signature
     * other than the requested one that branches to to is removed, setting status 1 on success or
     * 10 on failure; the last removal decides which. Meeting the requested signature returns 2 at
     * once, even after earlier removals. Returns 0 when nothing matched and E_INTERNAL_ERROR when
     * the signature list cannot be read.
     */
    private int checkExistenceandDeleteSignature(Context context, String from, String to, String signature)
    {
    	int status;
    	String result;
    	List<String> argsList;
    	
    	debug("checkandDeleteSignatureExistence::Checking "+from+" to "+to);
    	
    	status = S_OK;
    	
        String delimiter = ";";

        result = executeMQLCommand(context, "print policy $1 select $2 dump $3", policy, "state["+from+"].signature", delimiter );
        if (result != null)
        {     	
        	debug("checkandDeleteSignatureExistence::executeMQLCommand result :"+result);
        	debug("checkandDeleteSignatureExistence:: Successfully Retrieved Signatures");

            String signatures[] = result.split(delimiter);
            
            if (signatures != null)
            {
            	for (String sign : signatures )
            	{
                	 // result is reused to hold the command text before it holds the branch
                	 // output.
                	 result = "print policy $1 select $2 dump $3";
                     argsList = new ArrayList<String>();
                     argsList.add(policy);
                     argsList.add("state["+from+"].signature["+sign+"].branch");
                     argsList.add("|");
                     
                     debug("checkandDeleteSignatureExistence::Launching Cmd "+result+" with args "+argsList);
                     
                     result = executeMQLCommand(context, result, argsList.toArray(new String[0]));
                     if (result != null)
                     {
                     	debug("checkandDeleteSignatureExistence::executeMQLCommand result:: "+result);
                     }
                     
                     //If found, then destroy
                     if (result != null)
                     {
                     	// Example: signatures s1;s2 where s1 branches to Review, called with to
                     	// Review and signature s2: s1 is removed (status 1), then s2 matches and 2
                     	// is returned.
                     	if (result.equals(to))
                     	{
                     		//If signature is different, then have it removed !
                     		if (!sign.equals(signature))
                     		{
                     			debug("checkandDeleteSignatureExistence::found existing signature for "+to);
                     			if (removeTransitionFromState(context,from,sign) == S_OK)
                     			{
                     				debug("checkandDeleteSignatureExistence:: "+sign+" successfully removed");
                     				status = 1; 
                     			}
                     			else
                     			{
                     				debug("checkandDeleteSignatureExistence::could not remove "+sign);
                     				status = 10;
                     			}
                     		}
                     	}
                      
                     }
                     if (sign.equals(signature))
                     {
                    	 debug("checkandDeleteSignatureExistence::same signature was found, nothing was made:: "+sign);
                    	 return 2;
                     }
            	}
            	
            }
        	debug("checkandDeleteSignatureExistence:: returning "+status);
        }
        else
        {
        	status = E_INTERNAL_ERROR;
        	debug("checkandDeleteSignatureExistence, executeMQLCommand failure ");
        }
        return status;    	
    }     
}
