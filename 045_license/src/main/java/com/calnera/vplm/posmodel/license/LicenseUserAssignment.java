/*
 * Applies a requested set of product licenses to one person. The caller first passes request
 * parameters to addLicenseParameterIfValid, which collects license names. update then makes the
 * person's licenses match that set, removing extra licenses and adding missing ones, while add and
 * remove only add or only remove the requested names. Each public operation runs inside a
 * PrivilegedContext: it checks the caller's administration rights, switches to the user-agent
 * context for the MQL changes and pops it in a finally block. Failures for single licenses go into
 * an error log and are thrown as one exception after every license has been tried.
 */
package com.calnera.vplm.posmodel.license;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmposadminservices.NLSCatalog;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.lanvebex.vplmsecurity.model.PLMPosPerson;
import com.lanvebex.vplmsecurity.model.PLMTraceableObject;
import com.lanvebex.vplmsecurity.util.MQL;
import com.calnera.apps.domain.util.PropertyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

public class LicenseUserAssignment extends PLMTraceableObject {
	private static final Logger _trace = Logger.getLogger("LicenseInfo");

	/**
	 * On-premise means the PodDefinitionName environment property is null or empty; only then are
	 * consumed license seats released before the person is detached from a product.
	 */
	public static boolean isOnPremise(Context context) throws Exception {
		String pod = PropertyUtil.getEnvironmentProperty(context,"PodDefinitionName");
		return (pod == null) || pod.isEmpty();
	}

	private String _sPerson;
	/**
	 * Requested license names in arrival order, duplicates kept; the processing loops skip null or
	 * empty entries.
	 */
	private Vector _lLicenses = new Vector();
	/**
	 * Recreated at the start of every public operation, so messages never carry over between
	 * calls.
	 */
	private Vector _lErrorLog = new Vector();
	private boolean _pushedUserAgent = false;

	public LicenseUserAssignment(String personName) {
		// -------------------------
		// Init session data
		// -------------------------
		_sPerson = personName;
	}

	/**
	 * Caller adds all non-null parameters to add/remove as set eligible for process by this object
	 * 
	 * @param name  parameter name - accepts only string with start "lic_" and end with "_chk"
	 * @param value parameter value (license name)
	 * @return true if the parameter was accepted
	 */
	public boolean addLicenseParameterIfValid(String name, String value) {
		// The value is stored even when it is null; only the name is validated, for example
		// "lic_P1_chk" passes and "lic_P1" does not.
		if ((name != null) && name.startsWith("lic_") && name.endsWith("_chk")) {
			_lLicenses.add(value);
			return true;
		}
		return false;
	}

	/**
	 * Update
	 * 
	 * @param context the Context object
	 * @return 1 if a license was changed, 0 otherwise
	 * @exception Exception
	 */
	public int update(Context context,NLSCatalog catalog) throws Exception { 
		// An empty olt means no online instance, so current licenses come from the casual-hour
		// lookup and changes are not scoped to an instance.
		return update(context,"",catalog);
	}

	/**
	 * Returns 1 if any removal or addition succeeded and 0 if nothing changed; on failure the
	 * exception is rethrown rather than -1 returned.
	 */
	public int update(Context context, String olt,NLSCatalog catalog) throws Exception {
		int result = 0;

		if (isTraceOn())
			traceIn(new StringBuffer("LicenseUserAssignment.update(").append(_sPerson).append(")").toString());
		try {
			_lErrorLog = new Vector();

			// Store temporarly all current list licenses assigned to a user
			// (only licenses are returned !!!)

			Vector rolelicensesList = new Vector();

			// The constructor throws IllegalAccessException for a non-admin caller before any
			// license is read; push comes before the read so every query and change runs in the
			// user-agent context.
			PrivilegedContext pc = new PrivilegedContext(context);
			pc.push();
			try {
				LicenseInfo.getUserLicenses(context, _sPerson, olt, rolelicensesList);

				dbgList("Previous list", rolelicensesList);
				dbgList("New list", _lLicenses);

				// Loop through the list of roles to remove
				for (int i = 0; i < rolelicensesList.size(); i++) {
					String roleLicense = (String) rolelicensesList.get(i);

					// Remove each current license that is not in the requested list
					if ((null != roleLicense) && (roleLicense.length() > 0)) {
						// A held license missing from the request is removed. On-premise, the seat
						// is released first if the usage list shows this person, and then the
						// person is detached from the product, per online instance when olt is
						// non-empty.
						if (!_lLicenses.contains(roleLicense)) {
							debug("removing: " + roleLicense);
							try {								
								if (isOnPremise(context)) {
									boolean releaseLicense = false;
									List<HashMap> us = LicenseUtil.getLicenseUsage(context,olt,roleLicense, null);
									for (int j = 0; j < us.size(); ++j) {
										if (((String) us.get(j).get("username")).equals(_sPerson)) {
											releaseLicense = true;
											break;
										}
									}
									debug(" | consumed=" + releaseLicense);
									if (releaseLicense) {
										LicenseUtil.releaseLicenses(context,_sPerson,olt, new String[] { roleLicense }, null);
									}
								}							
								if (null != olt && !olt.equals("")) {
									debug("| OnlineInstance " + olt);
									MQL.execWithArgs(context, "mod product $1 remove onlineinstance $2 person $3", new String[] {roleLicense, olt, _sPerson });
								} else {
									MQL.execWithArgs(context, "mod product $1 remove person $2", new String[] { roleLicense, _sPerson });
								}
								result = 1;
							} catch (Exception ex) {
								if (catalog != null) { 
									String[] args = new String[] {_sPerson, roleLicense, ex.getMessage()};
									_lErrorLog.add(catalog.getMessage("ERR_CouldNotRemoveLicenseFromUser", args));
								} else {
									_lErrorLog.add(ex.getMessage());
								}
							}
						}
					}
				}

				// Add the requested licenses
				if (result == 0) {
					result = addUserProduct(context, rolelicensesList,catalog,olt);

				} else {
					addUserProduct(context, rolelicensesList,catalog,olt);

				}

				// Errors are joined with newlines and thrown inside the try, so finally still pops
				// the context before the outer catch rethrows.
				if (_lErrorLog.size() > 0) {
					StringBuffer bufErrors = new StringBuffer((String) _lErrorLog.get(0));
					for (int i = 1; i < _lErrorLog.size(); i++) 
						bufErrors.append("\n").append(_lErrorLog.get(i));
					throw new Exception(bufErrors.toString());
				}
				traceOut();
			} finally {
				try {
					if (pc != null)
						pc.pop();
				} catch (Exception igns) {
				}
			}
		} catch (Exception ex) {
			result = -1;
			traceOut(ex.toString());
			throw ex;
		}
		return result;
	}
	
	/**
	 * Same flow as update but with no online instance and no removals; it returns nothing, so the
	 * caller learns of failures only through the exception.
	 */
	public void add(Context context,NLSCatalog catalog) throws Exception {

		if (isTraceOn())
			traceIn(new StringBuffer("LicenseUserAssignment.update(").append(_sPerson).append(")").toString());
		try {
			_lErrorLog = new Vector();

			// Store temporarly all current list licenses assigned to a user
			// (only licenses are returned !!!)

			Vector rolelicensesList = new Vector();

			PrivilegedContext pc = new PrivilegedContext(context);
			pc.push();
			try {
				LicenseInfo.getUserLicenses(context, _sPerson, rolelicensesList);

				dbgList("Previous list", rolelicensesList);
				dbgList("New list", _lLicenses);

				// Add the requested licenses

				addUserProduct(context, rolelicensesList,catalog,"");

				if (_lErrorLog.size() > 0) {
					StringBuffer bufErrors = new StringBuffer((String) _lErrorLog.get(0));
					for (int i = 1; i < _lErrorLog.size(); i++) 
						bufErrors.append("\n").append(_lErrorLog.get(i));
					throw new Exception(bufErrors.toString());
				}
				traceOut();
			} finally {
				try {
					if (pc != null)
						pc.pop();
				} catch (Exception igns) {
				}
			}
		} catch (Exception ex) {
			traceOut(ex.toString());
			throw ex;
		}
	}

	/**
	 * Adds requested licenses the person lacks, scoped to olt when non-empty, and returns
	 * addUserProduct's 0 or 1.
	 */
	public int add(Context context,NLSCatalog catalog,String olt) throws Exception {
		int result = 0;
		if (isTraceOn())
			traceIn(new StringBuffer("LicenseUserAssignment.add(").append(_sPerson).append(")").toString());
		try {
			_lErrorLog = new Vector();

			// Store temporarly all current list licenses assigned to a user
			// (only licenses are returned !!!)

			Vector rolelicensesList = new Vector();

			PrivilegedContext pc = new PrivilegedContext(context);
			pc.push();
			try {
				LicenseInfo.getUserLicenses(context, _sPerson, olt,rolelicensesList);

				dbgList("Previous list", rolelicensesList);
				dbgList("New list", _lLicenses);

				// Add the requested licenses

				result = addUserProduct(context, rolelicensesList,catalog,olt);

				if (_lErrorLog.size() > 0) {
					StringBuffer bufErrors = new StringBuffer((String) _lErrorLog.get(0));
					for (int i = 1; i < _lErrorLog.size(); i++) 
						bufErrors.append("\n").append(_lErrorLog.get(i));
					throw new Exception(bufErrors.toString());
				}
				traceOut();
			} finally {
				try {
					if (pc != null)
						pc.pop();
				} catch (Exception igns) {
				}
			}
		} catch (Exception ex) {
			traceOut(ex.toString());
			throw ex;
		}
		return result;
	}
	
	
	/**
	 * Removes only requested licenses the person currently holds under olt and returns 1 if any
	 * removal succeeded.
	 */
	public int remove(Context context,NLSCatalog catalog,String olt) throws Exception {
		int result = 0;
		if (isTraceOn())
			traceIn(new StringBuffer("LicenseUserAssignment.remove(").append(_sPerson).append(")").toString());
		try {
			_lErrorLog = new Vector();

			// Store temporarly all current list licenses assigned to a user
			// (only licenses are returned !!!)

			Vector rolelicensesList = new Vector();

			PrivilegedContext pc = new PrivilegedContext(context);
			pc.push();
			try {
				LicenseInfo.getUserLicenses(context, _sPerson, olt,rolelicensesList);

				dbgList("Previous list", rolelicensesList);
				dbgList("New list", _lLicenses);

				// Loop through the list of roles to remove

				result = removeUserProduct(context, rolelicensesList,catalog,olt);

				if (_lErrorLog.size() > 0) {
					StringBuffer bufErrors = new StringBuffer((String) _lErrorLog.get(0));
					for (int i = 1; i < _lErrorLog.size(); i++) 
						bufErrors.append("\n").append(_lErrorLog.get(i));
					throw new Exception(bufErrors.toString());
				}
				traceOut();
			} finally {
				try {
					if (pc != null)
						pc.pop();
				} catch (Exception igns) {
				}
			}
		} catch (Exception ex) {
			traceOut(ex.toString());
			throw ex;
		}
		return result;
	}

	
	/**
	 * No-instance variant: current licenses come from the casual-hour lookup, and "" is passed so
	 * removals use the plain "remove person" command.
	 */
	public void remove(Context context,NLSCatalog catalog) throws Exception {

		if (isTraceOn())
			traceIn(new StringBuffer("LicenseUserAssignment.remove(").append(_sPerson).append(")").toString());
		try {
			_lErrorLog = new Vector();

			// Store temporarly all current list licenses assigned to a user
			// (only licenses are returned !!!)

			Vector rolelicensesList = new Vector();

			PrivilegedContext pc = new PrivilegedContext(context);
			pc.push();
			try {
				LicenseInfo.getUserLicenses(context, _sPerson, rolelicensesList);

				dbgList("Previous list", rolelicensesList);
				dbgList("New list", _lLicenses);

				// Loop through the list of roles to remove

				removeUserProduct(context, rolelicensesList,catalog,"");

				if (_lErrorLog.size() > 0) {
					StringBuffer bufErrors = new StringBuffer((String) _lErrorLog.get(0));
					for (int i = 1; i < _lErrorLog.size(); i++) 
						bufErrors.append("\n").append(_lErrorLog.get(i));
					throw new Exception(bufErrors.toString());
				}
				traceOut();
			} finally {
				try {
					if (pc != null)
						pc.pop();
				} catch (Exception igns) {
				}
			}
		} catch (Exception ex) {
			traceOut(ex.toString());
			throw ex;
		}
	}

	
	
	
	
	/**
	 * Requested names the person does not hold are ignored. Returns 1 once any removal succeeds,
	 * even if others fail and are logged.
	 */
	private int removeUserProduct(Context context, Vector rolelicensesList,NLSCatalog catalog,String olt) {
		int result = 0;

		for (int y = 0; y < _lLicenses.size(); y++) {
			String roleName = (String) _lLicenses.get(y);

			// For each requested license, remove it if the user currently holds it

			if ((null != roleName) && (roleName.length() > 0)) {
				if (rolelicensesList.contains(roleName)) {
					debug("removing: " + roleName);
					try {
						//PART FOR ON-PREMISE

						if (isOnPremise(context)) {
							boolean releaseLicense = false;
							List<HashMap> us = null;
							if(null == olt)
								us = LicenseUtil.getLicenseUsage(context,olt,roleName, null);
							else
								us = LicenseUtil.getLicenseUsage(context,roleName, null);
							for (int j = 0; j < us.size(); ++j) {
								if (((String) us.get(j).get("username")).equals(_sPerson)) {
									releaseLicense = true;
									break;
								}
							}
							debug(" | consumed=" + releaseLicense);
							if (releaseLicense) {
								if(null == olt)
									LicenseUtil.releaseLicenses(context,_sPerson,new String[] { roleName }, null);
								else
									LicenseUtil.releaseLicenses(context,_sPerson,olt, new String[] { roleName }, null);
							}
						}
						//END OF ON-PREMISE PART
						if (null != olt && !olt.equals("")) {
							debug("| OnlineInstance " + olt);
							MQL.execWithArgs(context, "mod product $1 remove onlineinstance $2 person $3", new String[] {roleName, olt, _sPerson });
						} else {
							MQL.execWithArgs(context, "mod product $1 remove person $2", new String[] { roleName, _sPerson });
						}
						result = 1;

					} catch (Exception ex) {
						if (catalog != null) { 
							String[] args = new String[] {_sPerson, roleName, ex.getMessage()};
							_lErrorLog.add(catalog.getMessage("ERR_CouldNotRemoveLicenseFromUser", args));
						} else {
							_lErrorLog.add(ex.getMessage());
						}
					}
				}
			}
		}
		return result;
	}

   /**
    * Works in three steps: it collects status for requested licenses the person lacks, reads the
    * person's casual hour, then creates custom products where needed and assigns each license with
    * that hour. Returns 1 if any creation or assignment succeeded.
    */
   private int addUserProduct(Context context, Vector rolelicensesList,NLSCatalog catalog,String olt) {
      int result = 0;
      TreeMap allLicenses = new TreeMap();

      // first, we analyze availability
      for (int y = 0; y < _lLicenses.size(); y++) {
          String roleName = (String) _lLicenses.get(y);

          // For each requested license not yet held by the user, collect its status
          if (null != roleName && roleName.length() > 0) {
              if (!rolelicensesList.contains(roleName)) {
                  // Placeholder records with the name as title; updateLicensesStatus then fills
                  // their casual hours from the license server.
                  allLicenses.put(roleName, new LicenseInfo(roleName, roleName, false, true));
              }
          }
      }

      LicenseInfo.updateLicensesStatus(context, allLicenses);

      String strVal = "";
      try {
          // A failing query leaves strVal empty, which then becomes "0".
          strVal = MQL.execWithArgs(context, "print bus $1 $2 $3 select $4 dump $5",
                  new String[] { "Person", _sPerson, "-", LicenseInfo.SELECT_CASUAL_HOUR, "|" });
      } catch (MatrixException e) {
      }

      if (strVal.endsWith("\n"))
          strVal = strVal.substring(0, strVal.length() - 1);
      if (strVal.isEmpty())
          strVal = "0";
      // A non-numeric attribute value makes parseInt throw out of this method before any license
      // is added.
      int casualHour = Integer.parseInt(strVal);

      TreeMap declaredLicenses = new TreeMap();
      for (int y = 0; y < _lLicenses.size(); y++) {
          String roleName = (String) _lLicenses.get(y);

          if (null != roleName && roleName.length() > 0) {
              if (!rolelicensesList.contains(roleName)) {
                  // A name with "-" after its first character is treated as a custom
                  // configuration. Declared products are loaded lazily without a locale, and a
                  // name not among them is first created with "add product".
                  if (roleName.indexOf("-") > 0) {
                      if (declaredLicenses.size() == 0)
                          LicenseInfo.getDeclaredLicenses(context, declaredLicenses, null);
                      if (declaredLicenses.get(roleName) == null) {
                          debug("creating: " + roleName + " (custom)");
                          try {
                              MQL.execWithArgs(context, "add product $1", new String[] { roleName });
                              result = 1;
                          } catch (Exception ex) {
                              if (catalog != null) {
                                  String[] args = new String[] {roleName, ex.getMessage()};
                                  _lErrorLog.add(catalog.getMessage("ERR_CouldNotCreateCustomConfig", args));
                              } else {
                                  _lErrorLog.add(ex.getMessage());
                              }
                          }
                      }
                  }
                  debug("adding  : " + roleName);
                  try {
                      LicenseInfo product = (LicenseInfo) allLicenses.get(roleName);
                      // The license is rejected unless the server's casual hours include the
                      // person's hour. For example, hour 8 against hours [0, 4] logs an error and
                      // assigns nothing.
                      if (!product.hasCasual(casualHour)) {                          
						throw new Exception("License " + roleName + " is not available as casual " + strVal + " for user " + _sPerson);
                      }
			
					if (null != olt && !olt.equals("")) {
						debug("| OnlineInstance " + olt);
						// The raw attribute text, or "0", is passed as the casual hour.
						MQL.execWithArgs(context, "mod product $1 add onlineinstance $2 casualhour $3 person $4", new String[] { roleName, olt, strVal, _sPerson });
                      } else {
                          MQL.execWithArgs(context, "mod product $1 add casualhour $2 person $3", new String[] { roleName, strVal, _sPerson });
                      }
                      result = 1;
                  } catch (Exception ex) {
                      if (catalog != null) {
                          String[] args = new String[] {_sPerson, roleName, ex.getMessage()};
                          _lErrorLog.add(catalog.getMessage("ERR_CouldNotAddLicenseToUser", args));
                      } else {
                          _lErrorLog.add(ex.getMessage());
                      }
                  }
              }
          }
      }
      return result;
   }

	/**
	 * Supplies the logger used by the inherited trace and debug calls.
	 */
	protected Logger trace() {
		return _trace;
	}

	/**
	 * Prints the list only when tracing is on, with one debug line per entry or a note when the
	 * list is empty.
	 */
	private void dbgList(String title, Vector list) {
		if (!isTraceOn())
			return;

		traceIn(title);
		if (list.size() == 0)
			debug("INFO: list is empty");
		for (Iterator i = list.iterator(); i.hasNext();) {
			debug((String) i.next());
		}
		traceOut();
	}

	/**
	 * Rights are checked when the object is built. push and pop switch to and from the user-agent
	 * context only when a security manager was created, and at most once each.
	 */
	class PrivilegedContext {
		PLMSecurityManager _scm;
		boolean _pushed = false;

		public PrivilegedContext(Context context) throws IllegalAccessException {
			// -------------------------
			// System Administrator => No check
			// -------------------------
			boolean checkSecu = true;
			try {
				// For a system admin no security manager is created, so push and pop do nothing.
				// If reading the person fails, the caller is treated as not a system admin and the
				// admin checks below still apply.
				PLMPosPerson p = new PLMPosPerson(context, context.getUser());
				if (p.isSystemAdmin()) {
					checkSecu = false;
					debug("PrivilegedContext => system admin");
				}
			} catch (MatrixException me) {

			}
			_scm = null;
			if (checkSecu) {
				_scm = new PLMSecurityManager(context);
				// Either the admin-access check or the currently-admin check is enough; if both
				// fail, construction throws and the calling operation changes nothing.
				if (_scm.checkAdminAccess() || _scm.checkCurrentlyAdmin(true))
					debug("PrivilegedContext => admin role");
				else {
					debug("PrivilegedContext => *** not admin user");
					throw new IllegalAccessException("User has no Administration privilege");
				}
			}
		}

		public void push() throws MatrixException {
			// The _pushed flag stops a second push from stacking contexts and lets pop run only
			// after a push.
			if (_scm != null && !_pushed) {
				_scm.pushUserAgentContext();
				_pushed = true;
			}
		}

		public void pop() throws MatrixException {
			if (_scm != null && _pushed) {
				_scm.popUserAgentContext();
				_pushed = false;
			}
		}
	}
}
