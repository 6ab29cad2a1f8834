package com.calnera.vplm.posws.stubs;

import matrix.db.Context;

/**
 * This class is the abstract class used by all web service classes.
 */

public abstract class BaseService {

  // The web-service runtime creates the service without a context: the typed operations then
  // build it from the ServiceKey.
  protected BaseService() {
  }

  /**
   * A context given here is kept as is. Subclasses only build one from the service key when this
   * is null.
   */
  protected BaseService(Context context) {
    _context = context;
  }

  // Stores the context used for the web service call.
  protected Context _context = null;

  /**
   * Returns the context given at construction.
   * 
   * @return matrix.db.Context The context used for the web service call
   * @throws Exception
   *           If the context cannot be provided
   */
  public final Context getContextFromRequest() throws Exception {

    // Nothing here throws. The result is null when no context was given and no subclass has set
    // one.
    return _context;
  }

}
