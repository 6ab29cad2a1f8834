/*
 * Changes which products (licenses) a person is linked to, working inside a user-agent context
 * that is entered only after the caller is shown to hold administration rights. Callers first feed
 * wanted license names through addLicenseParameterIfValid and then call one operation. update
 * treats the collected names as the complete new set and both unlinks and links; add links only
 * the missing names; remove unlinks the collected names the person holds. Each operation reads the
 * current set with LicenseInfo.getUserLicenses, delegates to addUserProduct or removeUserProduct,
 * collects per-license failures instead of stopping, and at the end throws one exception that
 * joins them. The online-instance variants scope reads and links to one instance id.
 */
package com.calnera.vplm.posmodel.license;

import com.lanvebex.vplmposadminservices.NLSCatalog;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.lanvebex.vplmsecurity.model.PLMPosPerson;
import com.lanvebex.vplmsecurity.model.PLMTraceableObject;
import com.lanvebex.vplmsecurity.util.MQL;
import com.calnera.jsystem.traces.CATIMonitor;
import com.calnera.jsystem.traces.CATMonitorManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

/**
 * Utility class to deal with assignment/unassignment of declared licenses to users
 *
 */
public class LicenseUserAssignment extends PLMTraceableObject
{
  //-------------------------------------------------------------------
  // TRACES
  //-------------------------------------------------------------------
  private final static CATIMonitor _trace =
  CATMonitorManager.get("LicenseInfo"); // share same tracer as LicenseInfo

  //-------------------------------------------------------------------
  // PUBLIC interface
  //-------------------------------------------------------------------
  /**
   * Constructor for a LicenseUserAssignment
   *
   * @param sUser {@link String}
   */
  public LicenseUserAssignment(String sUser)
  {
    // The person whose product links every operation reads and changes.
    _sPerson = sUser;
  }

  /**
   * to add a new declared license to be assigned to this user
   * @param sLicAttr {@link String}
   * @param sLicValue {@link String}
   * @return boolean : true if license is a valid declared product (does not mean product exists in db)
   */
  public boolean addLicenseParameterIfValid(String sLicAttr, String sLicValue)
  {
    // Only form-style names such as lic_ABC_chk are accepted, while lic_ABC is rejected. The
    // value, not the name, is stored, and duplicates are kept.
    if (sLicAttr!=null && sLicAttr.startsWith("lic_") && sLicAttr.endsWith("_chk"))
    {
      _lLicenses.add(sLicValue);
      return true;
    }
    return false;
  }

  /**
   * The operation add or remove licenses to the user, and return the change status
   *
   * @param mxContext {@link Context}
   * @param nls {@link NLSCatalog}
   *
   * @return int : status
   *               >0: changed, concurrent can occur
   *               =0: no change
   * @throw Exception in case of error
   */
  public int update(Context mxContext, NLSCatalog nls) throws Exception
  {
    // Becomes 1 once any unlink or link succeeds, and stays 0 when nothing changed.
    int ret = 0;
    if (isTraceOn()) traceIn("LicenseUserAssignment.update("+_sPerson+")");
    try
    {
      // The error log is reset on each call, so messages from an earlier operation on this object
      // are not rethrown.
      _lErrorLog = new Vector();

      Vector postedList = new Vector();

      // Throws IllegalAccessException for a user without administration rights before anything is
      // read, and the outer catch traces and rethrows it.
      PrivilegedContext pctx = new PrivilegedContext(mxContext);
      // Switches to the user-agent context unless the user is a system admin. The finally block
      // below restores it on every exit after this point, including the aggregated error throw.
      pctx.push();
      try
      {
        // The query runs after the push, so it reads under the privileged context. Its boolean
        // result is not checked, and an empty list is treated as no current licenses.
        LicenseInfo.getUserLicenses(mxContext, _sPerson, postedList);
        dbgList("Previous list", postedList);
        dbgList("New list", _lLicenses);

        // remove all previously assigned lics that are no longer assigned
        for (int i=0; i<postedList.size(); i++)
        {
          String license = (String)postedList.get(i);
          if (license!=null && license.length()>0)
          {
            // Here _lLicenses is the complete wanted set, so any held product missing from it is
            // removed.
            if (!_lLicenses.contains(license))
            {
              debug("removing: "+license);
              try
              {
                boolean bConsumed = false;
                // The usage list is scanned for this person to decide whether a seat is currently
                // taken.
                List usersList = LicenseUtil.getLicenseUsage(mxContext, license, null); // consider all users

                for (int j=0; j<usersList.size(); j++)
                {
                  HashMap hmUsers = (HashMap)usersList.get(j);
                  String sUser = (String)hmUsers.get("username");
                  if (sUser.equals(_sPerson))
                  {
                    bConsumed = true;
                    break;
                  }
                }
                debug(" | consumed="+bConsumed);
                if (bConsumed)
                {
                  // A consumed seat is released before the person's link to the product is
                  // removed.
                  LicenseUtil.releaseLicenses(mxContext, _sPerson, new String[]{license}, null);
                }
                
                // The online instance comes from the context here rather than from a parameter, so
                // the unlink targets the instance of the current session.
                if(null != mxContext.getOnlineInstanceId() && !mxContext.getOnlineInstanceId().equals(""))
                {
                  String onlineInstanceId = mxContext.getOnlineInstanceId();
                  debug("| OnlineInstance "+onlineInstanceId);
                  MQL.execWithArgs(mxContext, "mod product $1 remove onlineinstance $2 person $3", new String[]{license,onlineInstanceId,_sPerson});
                }
                else
                {
                  MQL.execWithArgs(mxContext,  "mod product $1 remove person $2", new String[]{license, _sPerson});                  
                }

                ret = 1;
              }
              catch (Exception e)
              {
                // A failure on one license is logged and the loop goes on with the next. Without a
                // catalog, the raw exception message is kept.
                if (nls!=null)
                {
                  String[] args = new String[] { _sPerson, license, e.getMessage() };
                  _lErrorLog.add(nls.getMessage("ERR_CouldNotRemoveLicenseFromUser",args));
                }
                else
                {
                  _lErrorLog.add(e.getMessage());
                }
              }
            }
          }
        }
        // make sure lics list is updated (at least the ones we can)
        if (ret == 0)
        { // no previous change in posted list
          // postedList still holds the removed names, but those are not in _lLicenses, so
          // addUserProduct links only names the person lacked before the call.
          ret = addUserProduct(mxContext, postedList, nls, "");
        }
        else
        { // change already reported, ignore the returned status
          // The returned status is not needed because ret is already 1.
          addUserProduct(mxContext, postedList, nls,"");
        }
        if (_lErrorLog.size()>0)
        { // aggregate error messages
          // All failures are joined with newlines into one exception after every license has been
          // tried, so the changes that succeeded stay in place.
          StringBuffer sbErr = new StringBuffer((String)_lErrorLog.get(0));
          for (int i=1; i<_lErrorLog.size(); i++)
          {
            sbErr.append("\n").append(_lErrorLog.get(i));
          }
          throw new Exception(sbErr.toString());
        }
        traceOut();
      }
      finally
      {
        try { if (pctx!=null) pctx.pop(); } catch (Exception e){}
      }
    }
    catch (Exception e)
    {
      ret = -1;
      traceOut(e.toString());
      throw e;
    }
    return ret;
  }
  
  /**
   * The operation add licenses to the user
   *
   * @param mxContext {@link Context}
   * @param nls {@link NLSCatalog}
   *
   * @throw Exception in case of error
   */
  public void add(Context mxContext, NLSCatalog nls) throws Exception
  {
    if (isTraceOn()) traceIn("LicenseUserAssignment.update("+_sPerson+")");
    try
    {
      _lErrorLog = new Vector();

      Vector postedList = new Vector();

      PrivilegedContext pctx = new PrivilegedContext(mxContext);
      pctx.push();
      try
      {
        LicenseInfo.getUserLicenses(mxContext, _sPerson, postedList);
        dbgList("Previous list", postedList);
        dbgList("New list", _lLicenses);

        // Only links are added; held products absent from _lLicenses are left as they are.
        addUserProduct(mxContext, postedList, nls,"");
        if (_lErrorLog.size()>0)
        { // aggregate error messages
          StringBuffer sbErr = new StringBuffer((String)_lErrorLog.get(0));
          for (int i=1; i<_lErrorLog.size(); i++)
          {
            sbErr.append("\n").append(_lErrorLog.get(i));
          }
          throw new Exception(sbErr.toString());
        }
        traceOut();
      }
      finally
      {
        try { if (pctx!=null) pctx.pop(); } catch (Exception e){}
      }
    }
    catch (Exception e)
    {
      traceOut(e.toString());
      throw e;
    }
  }

  /**
   * The operation add licenses to the user, and return the change status
   *
   * @param mxContext {@link Context}
   * @param nls {@link NLSCatalog}
   * @param onlineInstanceId {@link String}
   *
   * @return int : status
   *               >0: changed, concurrent can occur
   *               =0: no change
   * @throw Exception in case of error
   */
  public int add(Context mxContext, NLSCatalog nls, String onlineInstanceId) throws Exception
  {
    if (isTraceOn()) traceIn("LicenseUserAssignment.add("+_sPerson+")");
    int ret = 0;
    try
    {
      _lErrorLog = new Vector();

      Vector postedList = new Vector();

      PrivilegedContext pctx = new PrivilegedContext(mxContext);
      pctx.push();
      try
      {
        // Current licenses are read for the given instance, and a null or empty id falls back to
        // the person-wide list.
        LicenseInfo.getUserLicenses(mxContext, _sPerson, onlineInstanceId, postedList);
        dbgList("Previous list", postedList);
        dbgList("New list", _lLicenses);

        // The same id decides whether links are made for the instance or person-wide.
        ret = addUserProduct(mxContext, postedList, nls, onlineInstanceId);
        if (_lErrorLog.size()>0)
        { // aggregate error messages
          StringBuffer sbErr = new StringBuffer((String)_lErrorLog.get(0));
          for (int i=1; i<_lErrorLog.size(); i++)
          {
            sbErr.append("\n").append(_lErrorLog.get(i));
          }
          throw new Exception(sbErr.toString());
        }
        traceOut();
      }
      finally
      {
        try { if (pctx!=null) pctx.pop(); } catch (Exception e){}
      }
    }
    catch (Exception e)
    {
      traceOut(e.toString());
      throw e;
    }

    return ret;
  }
  
  /**
   * The operation remove licenses to the user, and return the change status
   *
   * @param mxContext {@link Context}
   * @param nls {@link NLSCatalog}
   * @param onlineInstanceId {@link String}
   *
   * @return int : status
   *               >0: changed, concurrent can occur
   *               =0: no change
   * @throw Exception in case of error
   */
  public int remove(Context mxContext, NLSCatalog nls, String onlineInstanceId) throws Exception
  {
    if (isTraceOn()) traceIn("LicenseUserAssignment.remove("+_sPerson+")");
    int ret = 0;
    try
    {
      _lErrorLog = new Vector();

      Vector postedList = new Vector();

      PrivilegedContext pctx = new PrivilegedContext(mxContext);
      pctx.push();
      try
      {
        LicenseInfo.getUserLicenses(mxContext, _sPerson, onlineInstanceId, postedList);
        dbgList("Previous list", postedList);
        dbgList("New list", _lLicenses);
        // Here _lLicenses lists the names to remove, not the set to keep.
        ret = removeUserProduct(mxContext, postedList, nls, onlineInstanceId);
        if (_lErrorLog.size()>0)
        { // aggregate error messages
          StringBuffer sbErr = new StringBuffer((String)_lErrorLog.get(0));
          for (int i=1; i<_lErrorLog.size(); i++)
          {
            sbErr.append("\n").append(_lErrorLog.get(i));
          }
          throw new Exception(sbErr.toString());
        }
        traceOut();
      }
      finally
      {
        try { if (pctx!=null) pctx.pop(); } catch (Exception e){}
      }
    }
    catch (Exception e)
    {
      traceOut(e.toString());
      throw e;
    }

    return ret;
  }

  /**
   * The operation remove licenses to the user
   *
   * @param mxContext {@link Context}
   * @param nls {@link NLSCatalog}
   *
   * @throw Exception in case of error
   */
  public void remove(Context mxContext, NLSCatalog nls) throws Exception
  {
    if (isTraceOn()) traceIn("LicenseUserAssignment.remove("+_sPerson+")");
    try
    {
      _lErrorLog = new Vector();

      Vector postedList = new Vector();

      PrivilegedContext pctx = new PrivilegedContext(mxContext);
      pctx.push();
      try
      {
        LicenseInfo.getUserLicenses(mxContext, _sPerson, postedList);
        dbgList("Previous list", postedList);
        dbgList("New list", _lLicenses);
        // The empty id makes the final unlink person-wide.
        removeUserProduct(mxContext, postedList, nls,"");
        if (_lErrorLog.size()>0)
        { // aggregate error messages
          StringBuffer sbErr = new StringBuffer((String)_lErrorLog.get(0));
          for (int i=1; i<_lErrorLog.size(); i++)
          {
            sbErr.append("\n").append(_lErrorLog.get(i));
          }
          throw new Exception(sbErr.toString());
        }
        traceOut();
      }
      finally
      {
        try { if (pctx!=null) pctx.pop(); } catch (Exception e){}
      }
    }
    catch (Exception e)
    {
      traceOut(e.toString());
      throw e;
    }
  }

  //-------------------------------------------------------------------
  // PRIVATE interface
  //-------------------------------------------------------------------
  private String _sPerson;
  /**
   * Holds the names gathered by addLicenseParameterIfValid. update reads them as the full wanted
   * set, add as names to link, and remove as names to unlink.
   */
  private Vector _lLicenses = new Vector();

  private Vector _lErrorLog = new Vector();
  private boolean _pushedUserAgent = false;

  /**
   * Unlinks each collected name the person currently holds, and first releases a seat when the
   * usage list shows this person consuming it. Names the person does not hold are skipped. Returns
   * 1 when at least one unlink succeeded, else 0, and logs failures to _lErrorLog.
   */
  private int removeUserProduct(Context mxContext, Vector postedList, NLSCatalog nls, String onlineInstanceId)
  {
    int ret = 0;
    for (int i=0; i<_lLicenses.size(); i++)
    {
      String license = (String)_lLicenses.get(i);
      if (license!=null && license.length()>0)
      {
        if (postedList.contains(license))
        {
          debug("removing: "+license);
          try
          {
            boolean bConsumed = false;
            List usersList;
            
            if(null==onlineInstanceId)
            {
              usersList = LicenseUtil.getLicenseUsage(mxContext, onlineInstanceId, license, null);
            }
            else
            {
              usersList = LicenseUtil.getLicenseUsage(mxContext, license, null); // consider all users
            }

            for (int j=0; j<usersList.size(); j++)
            {
              HashMap hmUsers = (HashMap)usersList.get(j);
              String sUser = (String)hmUsers.get("username");
              if (sUser.equals(_sPerson))
              {
                bConsumed = true;
                break;
              }
            }
            debug(" | consumed="+bConsumed);
            if (bConsumed)
            {
              if(null==onlineInstanceId)
              {
                LicenseUtil.releaseLicenses(mxContext, _sPerson, new String[]{license}, null);
              }
              else
              {
                LicenseUtil.releaseLicenses(mxContext, _sPerson, onlineInstanceId, new String[]{license}, null);
              }              
            }

            // Only a non-empty id scopes the unlink to that instance; null and empty both unlink
            // person-wide.
            if(null != onlineInstanceId && !onlineInstanceId.equals(""))
            {
              debug("| OnlineInstance "+onlineInstanceId);
              MQL.execWithArgs(mxContext, "mod product $1 remove onlineinstance $2 person $3", new String[]{license,onlineInstanceId,_sPerson});
            }
            else
            {
              MQL.execWithArgs(mxContext,  "mod product $1 remove person $2", new String[]{license, _sPerson});              
            }

            ret = 1;
          }
          catch (Exception e)
          {
            if (nls!=null)
            {
              String[] args = new String[] { _sPerson, license, e.getMessage() };
              _lErrorLog.add(nls.getMessage("ERR_CouldNotRemoveLicenseFromUser",args));
            }
            else
            {
              _lErrorLog.add(e.getMessage());
            }
          }
        }
      }
    }
    return ret;
  }

  /**
   * Links each collected name the person does not yet hold, creating the product first when
   * needed. Returns 1 if any create or link succeeded, and logs failures instead of throwing.
   */
  private int addUserProduct(Context mxContext, Vector postedList, NLSCatalog nls, String onlineInstanceId)
  {
    int ret = 0; // =0 if no operation
                  // >0 if operation
    TreeMap tmDeclaredLicenses = new TreeMap();
    for (int i=0; i<_lLicenses.size(); i++)
    {
      String license = (String)_lLicenses.get(i);
      if (license!=null && license.length()>0)
      {
        if (!postedList.contains(license))
        {
          // A dash after the first character marks a custom license, such as ABC-1, which must
          // exist as a product before it can be linked. -ABC does not qualify.
          if (license.indexOf("-")>0)
          { // custom licenses can only be assigned after their creation
            // The declared products are loaded on the first custom name. If that load finds none,
            // it runs again for the next custom name.
            if (tmDeclaredLicenses.size()==0)
            { // build list on demand on the first occurrence
              // A null locale skips catalog lookups, since only the product names used as keys are
              // needed.
              LicenseInfo.getDeclaredLicenses(mxContext, tmDeclaredLicenses, null);
            }
            if (tmDeclaredLicenses.get(license)==null)
            {
              debug("creating: "+license+" (custom)");
              try
              {
                MQL.execWithArgs(mxContext, "add product $1", new String[] { license });
                ret = 1;
              }
              catch (Exception e)
              {
                if (nls!=null)
                {
                  String[] args = new String[] { license, e.getMessage() };
                  _lErrorLog.add(nls.getMessage("ERR_CouldNotCreateCustomConfig",args));
                } else _lErrorLog.add(e.getMessage());
              }
            }
          }
          // Linking is tried even when the create above failed, so that failure can add a second
          // message.
          debug("adding  : "+license);
          try
          {
            // As in removeUserProduct, only a non-empty id links for the instance; null and empty
            // link person-wide.
            if(null != onlineInstanceId && !onlineInstanceId.equals(""))
            {
              debug("| OnlineInstance "+onlineInstanceId);
              MQL.execWithArgs(mxContext, "mod product $1 add onlineinstance $2 person $3", new String[]{license,onlineInstanceId,_sPerson});
            }
            else
            {
              MQL.execWithArgs(mxContext,  "mod product $1 add person $2", new String[]{license, _sPerson});              
            }
            ret = 1;
          }
          catch (Exception e)
          {
            if (nls!=null)
            {
              String[] args = new String[] { _sPerson, license, e.getMessage() };
              _lErrorLog.add(nls.getMessage("ERR_CouldNotAddLicenseToUser",args));
            } else _lErrorLog.add(e.getMessage());
          }
        }
      }
    }
    return ret;
  }

  /**
   * Returns the tracer shared with LicenseInfo's monitor name.
   */
  protected CATIMonitor trace()
  {
    return _trace;
  }

  private void dbgList(String sInfo, Vector vList)
  {
    // Does nothing unless tracing is on, so the lists are not walked in normal runs.
    if (!isTraceOn()) return;
    traceIn(sInfo);
    if (vList.size()==0)
    {
      debug("INFO: list is empty");
    }
    for (Iterator it = vList.iterator(); it.hasNext();)
    {
      String s = (String)it.next();
      debug(s);
    }
    traceOut();
  }

  /**
   * Decides at construction whether elevation is needed. System admins get no security manager, so
   * push and pop do nothing; other users must pass an admin check or construction throws.
   */
  class PrivilegedContext
  {
    PLMSecurityManager _scm;
    boolean _pushed;
    public PrivilegedContext(Context mxContext)
                                       throws IllegalAccessException
    {
      boolean bSecure = true;
      _pushed = false;

      try
      {
        // If the admin status cannot be read, the MatrixException is ignored and the user goes
        // through the stricter admin-role check below.
        PLMPosPerson aSelf = new PLMPosPerson(mxContext, mxContext.getUser());
        if (aSelf.isSystemAdmin())
        {
          bSecure = false;
          debug("PrivilegedContext => system admin");
        }
      }
      catch (MatrixException e){}
      _scm = null;
      if (bSecure)
      { // either not logged as a System Admin, or we cannot retrieve that information
        _scm = new PLMSecurityManager(mxContext);
        // checkAdminAccess is tried first, and checkCurrentlyAdmin(true) is asked only when it
        // fails.
        if (_scm.checkAdminAccess() || _scm.checkCurrentlyAdmin(true))
        {
          debug("PrivilegedContext => admin role");
        }
        else
        {
          debug("PrivilegedContext => *** not admin user");
          throw new IllegalAccessException("User has no Administration privilege");
        }
      }
    }

    public void push()
      throws MatrixException
    {
      // The _pushed flag makes a second push a no-op, so one pop undoes the single push.
      if (_scm!=null && !_pushed)
      {
        _scm.pushUserAgentContext();
        _pushed = true;
      }
    }

    public void pop()
      throws MatrixException
    {
      // Does nothing unless a push happened, so calling it for a system admin or calling it twice
      // changes nothing.
      if (_scm!=null && _pushed)
      {
        _scm.popUserAgentContext();
        _pushed = false;
      }
    }
  }
}
