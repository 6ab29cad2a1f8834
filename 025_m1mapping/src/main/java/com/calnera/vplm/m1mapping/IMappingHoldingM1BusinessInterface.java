/*
 * Exposes the M1 business interface held by a mapping, for a context.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.BusinessInterface;
import matrix.db.Context;

public interface IMappingHoldingM1BusinessInterface {
    BusinessInterface getM1Interface(Context ctx);
}
