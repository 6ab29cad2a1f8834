/*
 * Runs a release upgrade across the parameterization handlers named by the definition categories.
 * launchUpgrade reads each category's HANDLERIMPLEMENTATION property, creates a handler for every
 * usable name that passes the optional filter, and gives it the admin user. It then asks
 * getPrereqMapping for an order of indexes into that handler array and calls upgrade on each
 * handler in that order. Failures are traced and turn the result into -1, but they do not stop the
 * remaining handlers from running.
 */
package com.calnera.vplm.parameterizationUpgrade;

import com.calnera.vplm.ParameterizationImportExport.ParameterizationImportExport;
import com.calnera.vplm.ParameterizationInfrastructure.IXPHandler;
import com.calnera.vplm.ParameterizationInfrastructure.XPHandlerBase;
import com.calnera.vplm.parameterizationDefinition.ParameterizationDefinition;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import matrix.db.Context;

public class ParameterizationUpgrade extends ParameterizationImportExport {

  private final static String STR_HANDLERIMPLEMENTATION = "HANDLERIMPLEMENTATION";

  private final static ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationUpgrade");

  public ParameterizationUpgrade() {
    super();
  }

  public ParameterizationUpgrade(Context context) {
    super(context);
  }

  /**
   * Passes a null filter, so every category with a usable implementation gets a handler.
   */
  public int launchUpgrade(Context context, String releaseSpec, String adminUser, String upgradeDir) {
    return this.launchUpgrade(context, releaseSpec, adminUser, upgradeDir, null);
  }

  public int launchUpgrade(Context context, String releaseSpec, String adminUser, String upgradeDir, String[] implementations) {
    final String methodName = this.debug(_trace, "launchUpgrade");
    // 0 means success, -1 means at least one handler failed
    int errCode = 0;
    // Step 1 : set up handlers list
    IXPHandler[] handlers = new IXPHandler[0];

    ParameterizationDefinition[] categories = ParameterizationDefinition.getFirstDefinitions(context, -2);
    for (ParameterizationDefinition eachCategory : categories) {
      String implementation = eachCategory.getPropertiesItemValue(context, ParameterizationUpgrade.STR_HANDLERIMPLEMENTATION);
      // Categories without the property, or naming the import/export base class itself, yield no
      // handler.
      if (implementation != null && !(implementation.equals(ParameterizationImportExport.class.getName()))) {
        // A null array keeps every implementation. Otherwise only names listed in the array are
        // kept.
        if (implementations == null || StringUtilities.stringIsIn(implementation, implementations)) {
          IXPHandler newHandler = XPHandlerBase.getInstance(context, implementation);
          // A handler that cannot be instantiated is traced and skipped, and turns the result
          // into -1.
          if (newHandler == null) {
            this.debug(_trace, methodName, "Handler for category " + eachCategory.getID() + " could not be instanciated");
            errCode = -1;
          } else {
            newHandler.setAdminUser(adminUser);
            // Add to the list
            IXPHandler[] newHandlers = new IXPHandler[handlers.length + 1];
            for (int i = 0; i < handlers.length; i++) {
              newHandlers[i] = handlers[i];
            }
            newHandlers[handlers.length] = newHandler;
            handlers = newHandlers;
          }
        }
      }
    }

    // Step 2 : order handlers according to their prereqs
    int[] prereqMapping = getPrereqMapping(handlers);
    // Step 3 : do the job !
    for (int i : prereqMapping) {
      this.debug(_trace, methodName, "Proceeding with handler: " + handlers[i].getClass().getName());
      try {
        // A nonzero code or an exception from one handler is recorded in errCode, and the loop
        // moves on to the next index.
        int upgradeCode = handlers[i].upgrade(releaseSpec);
        if (upgradeCode != 0) {
          this.debug(_trace, methodName, "    -> ERROR : code " + upgradeCode);
          errCode = -1;
        }
        this.debug(_trace, methodName, "    -> OK");
      } catch (Exception ex) {
        this.debug(_trace, methodName, "    -> ERROR : exception");
        ex.printStackTrace();
        errCode = -1;
      }
    }

    return errCode;
  }

}
